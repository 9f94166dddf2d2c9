/*
 * Holds the dynamic playlists of one media type. They are loaded lazily on the first getPlaylists
 * call from DynamicPlaylist.getAllDynamicPlaylists with the set type. release empties them and
 * rearms that load.
 */
package org.galbetec.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.galbetec.playlist.DynamicPlaylist;

public class DynamicPlaylistManager {

	// props

	private Vector<DynamicPlaylist> playlists;

	/**
	 * Set after the first lazy load so an empty result is not fetched again.
	 */
	private boolean loaded;

	private String type;

	// constructor

	public DynamicPlaylistManager() {
		playlists = new Vector<DynamicPlaylist>();
		loaded = false;
		type = null;
	}

	// methods

	public void release() {

		playlists.clear();
		loaded = false;
	}

	public void addPlaylist(DynamicPlaylist list) {

		// skip playlists which have no id
		if (list.getId() == null || list.getId().equals(""))
			return;
		this.playlists.addElement(list);
	}

	public void removePlaylist(DynamicPlaylist list) {
		this.playlists.removeElement(list);
	}

	public Vector<DynamicPlaylist> getPlaylists() {
		// Loads only while empty and not yet loaded; playlists added before the first call prevent
		// the load.
		if (playlists.isEmpty() && !loaded) {
			loadPlaylists();
			loaded = true;
		}

		return playlists;
	}

	/**
	 * Replaces the vector without changing the loaded flag.
	 */
	public void setPlaylists(Vector<DynamicPlaylist> playlists) {
		this.playlists = playlists;
	}

	public DynamicPlaylist getMediaPlayList(String id) {

		for (int i = 0; i < playlists.size(); i++) {
			DynamicPlaylist playList = playlists.elementAt(i);
			// Returns the first playlist whose id equals the given one, or null when none does.
			if (playList.getId().equals(id))
				return playList;
		}

		return null;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	private void loadPlaylists() {

		// load dynamicPlaylist
		ArrayList<DynamicPlaylist> dynaplay = DynamicPlaylist
				.getAllDynamicPlaylists(this.getType());

		if (dynaplay == null || dynaplay.isEmpty())
			return;

		Iterator<DynamicPlaylist> it = dynaplay.iterator();
		while (it.hasNext()) {
			DynamicPlaylist dp = it.next();
			if (dp != null)
				this.addPlaylist(dp);
		}
	}

}
