package org.galbetec.data;

import java.util.Vector;

import org.galbetec.playlist.DynaParam;
import org.galbetec.playlist.DynamicPlaylist;
import org.galbetec.playlist.Operation;
import org.galbetec.playlist.operators.Contains;
import org.galbetec.util.collections.MediaItemCollection;

/**
 * Media manager for music, filtered by artist, album and genre.
 */
public class MusicManager extends MediaManager {

	public MusicManager() {
		initFilters();
	}

	@Override
	public void initFilters() {
		setMediaItemClass(Music.class);
		Vector<MediaItemFilter> filters = new Vector<MediaItemFilter>();
		filters.addElement(new MediaItemFilter("BY_ARTIST"));
		filters.addElement(new MediaItemFilter("BY_ALBUM"));
		filters.addElement(new MediaItemFilter("BY_GENRE"));
		setFilters(filters);
		getDynamicPlaylistManager().setType(Music.nomType);
	}

	@Override
	public MediaItemCollection search(String pattern) {
		DynamicPlaylist playlist = new DynamicPlaylist();
		playlist.setMediaManager(this);
		playlist.setAggregate("OR");
		playlist.addOperation(Operation.build(DynaParam.TITLE, Contains.class, pattern));
		playlist.addOperation(Operation.build(DynaParam.ARTIST, Contains.class, pattern));
		playlist.addOperation(Operation.build(DynaParam.ALBUM, Contains.class, pattern));
		playlist.addOperation(Operation.build(DynaParam.GENRE, Contains.class, pattern));
		return playlist.getMediaItems();
	}
}
