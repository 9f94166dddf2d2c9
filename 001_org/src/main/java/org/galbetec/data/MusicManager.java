/*
 * The constructor runs initFilters, which sets Music as the item class, installs three filters in
 * order and passes Music's type name to the dynamic playlist manager.
 */
package org.galbetec.data;

import java.util.Vector;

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
}
