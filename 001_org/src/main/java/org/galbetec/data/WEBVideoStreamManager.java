package org.galbetec.data;

import java.util.Vector;

/**
 * Media manager for the videos of web sites (VOD), filtered by channel and genre.
 */
public class WEBVideoStreamManager extends MediaManager {

	public WEBVideoStreamManager() {
		initFilters();
	}

	@Override
	public void initFilters() {
		setMediaItemClass(WEBVideoStream.class);
		Vector<MediaItemFilter> filters = new Vector<MediaItemFilter>();
		filters.addElement(new MediaItemFilter("BY_BROADCAST"));
		filters.addElement(new MediaItemFilter("BY_GENRE"));
		setFilters(filters);
		// The dynamic playlists are typed by the WEBVideoStream type name, matching the items this
		// manager holds.
		getDynamicPlaylistManager().setType(WEBVideoStream.nomType);
	}
}
