/*
 * Fills the given list with items found for a search pattern, returning success.
 */
package org.galbetec.util.mod;

import java.util.Vector;

import org.galbetec.data.MediaItem;

public interface MusicStreamProvider {
	public boolean getPlaylist(Vector<MediaItem> musics, String pattern, int max);
}
