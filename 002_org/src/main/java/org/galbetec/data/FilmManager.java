/*
 * Film manager that sets Film as the item class and adds a genre filter, two automatic playlists,
 * the film dynamic-playlist type and a bookmark playlist. release reinstalls all of them. search
 * matches the title, genre or director.
 */
package org.galbetec.data;

import java.io.File;
import java.util.Vector;

import org.galbetec.database.HPDB;
import org.galbetec.playlist.DynaParam;
import org.galbetec.playlist.DynamicPlaylist;
import org.galbetec.playlist.Operation;
import org.galbetec.playlist.operators.Contains;
import org.galbetec.util.BookmarkManager;
import org.galbetec.util.Bookmarks;
import org.galbetec.util.collections.MediaItemCollection;

public class FilmManager extends MediaManager {
	public static final String RECORD_PLAYLIST = "Mes Enregistrements";

	public static final String BOOKMARK_PLAYLIST = "Lecture en cours";

	public FilmManager() {
		super();
		initFilters();
	}

	public void initFilters() {
		this.setMediaItemClass(Film.class);
		Vector<MediaItemFilter> filters = new Vector<MediaItemFilter>();
		filters.addElement(new MediaItemFilter("BY_GENRE"));
		setFilters(filters);
		this.createAutoPlaylist(RECORD_PLAYLIST);
		this.createAutoPlaylist("Mes Téléchargements");

		// type used to load the dynamic playlists
		getDynamicPlaylistManager().setType(Film.nomType);
		// Added on each initFilters call, including after release.
		getPlayListManager().addPlaylist(new BookmarkPlaylist(BOOKMARK_PLAYLIST));
	}

	/**
	 * Automatic playlist built on demand from the manager's items; only items whose bookmarks have
	 * a stop point are kept.
	 */
	public class BookmarkPlaylist extends MediaPlayList {

		public BookmarkPlaylist(String name) {
			this.setName(name);
			this.setAutomatic(true);
		}

		@Override
		public Vector<MediaItem> getFullMediaItems(MediaManager mm) {
			Vector<MediaItem> allitems = mm.getMediaItems();
			Vector<MediaItem> items = new Vector<MediaItem>();
			for (MediaItem item : allitems) {
				try {
					Bookmarks bm = BookmarkManager.getInstance().getBookmarks(
							new File(item.getPath()));
					// Items whose bookmarks cannot be read are skipped silently.
					if (bm.hasStopItem()) {
						items.add(item);
					}
				} catch (Exception e) {
				}
			}
			return items;
		}

	}

	@Override
	public void release() {
		super.release();

		// recreate filters and auto playlists
		initFilters();
	}

	@Override
	public MediaItemCollection search(String pattern) {
		DynamicPlaylist playlist = new DynamicPlaylist();
		playlist.setMediaManager(this);
		// With the OR aggregate, an item matches when its title, genre or director contains the
		// pattern.
		playlist.setAggregate("OR");
		playlist.addOperation(Operation.build(DynaParam.TITLE, Contains.class,
				pattern));
		playlist.addOperation(Operation.build(DynaParam.GENRE, Contains.class,
				pattern));
		playlist.addOperation(Operation.build(DynaParam.DIRECTOR,
				Contains.class, pattern));

		return playlist.getMediaItems();
	}

	public boolean readFilmBA(Film film) {
		try {
			// Any database error reads as false.
			return HPDB.readFilmBA(film);
		} catch (Exception e) {
			return false;
		}
	}

}
