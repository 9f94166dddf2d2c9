/*
 * Configures a MediaManager for films. It sets the item class and a genre filter, ensures the
 * record and download automatic playlists exist, sets the dynamic playlist type, and adds a
 * playlist of films with a playback stop bookmark. Because release clears the playlist managers,
 * it re-runs initFilters to rebuild this setup. Search here also matches the director.
 */
package org.galbetec.data;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.galbetec.database.HPDB;
import org.galbetec.playlist.DynaParam;
import org.galbetec.playlist.DynamicPlaylist;
import org.galbetec.playlist.Operation;
import org.galbetec.playlist.operators.Contains;
import org.galbetec.util.BookmarkManager;
import org.galbetec.util.Bookmarks;
import org.galbetec.util.collections.MediaItemCollection;

public class FilmManager extends MediaManager
{
	public FilmManager()
	{
		super();
		initFilters();
	}

	public static final String RECORD_PLAYLIST = "Mes Enregistrements";
	public static final String BOOKMARK_PLAYLIST = "Lecture en cours";

	public void initFilters()
	{
		// createMediaItem builds items reflectively from this class, which is why Film needs its
		// public no-argument constructor.
		setMediaItemClass(Film.class);
		Vector<MediaItemFilter> filters = new Vector<MediaItemFilter>();
		filters.addElement(new MediaItemFilter("BY_GENRE"));
		setFilters(filters);

		// Playlists enregistrements et téléchargements
		createAutoPlaylist(RECORD_PLAYLIST);
		createAutoPlaylist(MediaManager.DOWNLOAD_PLAYLIST);

		// Gestionnaire des lectures dynamiques de films
		getDynamicPlaylistManager().setType(Film.nomType);

		// UTILISATION DE BOOKMARKS
		getPlayListManager().addPlaylist(new BookmarkPlaylist(BOOKMARK_PLAYLIST));
	}

	public void release()
	{
		super.release();
		// The base release empties the playlist managers, so the Film setup has to be applied
		// again.
		initFilters();
	}

	/**
	 * Same OR search as the base class, with a third condition on the director.
	 */
	public MediaItemCollection search(String pattern)
	{
		DynamicPlaylist playlist = new DynamicPlaylist();
		playlist.setMediaManager(this);
		playlist.setAggregate("OR");
		playlist.addOperation(Operation.build(DynaParam.TITLE,Contains.class,pattern));
		playlist.addOperation(Operation.build(DynaParam.GENRE,Contains.class,pattern));
		playlist.addOperation(Operation.build(DynaParam.DIRECTOR,Contains.class,pattern));
		return playlist.getMediaItems();
	}

	public boolean readFilmBA(Film film)
	{
		try
		{
			// Any exception from the database read is reported as false.
			return HPDB.readFilmBA(film);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public class BookmarkPlaylist extends MediaPlayList
	{
		public BookmarkPlaylist(String name)
		{
			super();
			setName(name);
			setAutomatic(true);
		}

		/**
		 * Computed on each call from bookmarks rather than stored: an item is included when its
		 * file's bookmarks record a stop point. An item whose lookup throws is skipped.
		 */
		public Vector<MediaItem> getFullMediaItems(MediaManager mediaManager)
		{
			Vector<MediaItem> allitems = mediaManager.getMediaItems();
			Vector<MediaItem> items = new Vector<MediaItem>();

			for (MediaItem item : allitems)
			{
				try
				{
					Bookmarks bm = BookmarkManager.getInstance().getBookmarks(new File(item.getPath()));
					if (bm.hasStopItem())
						items.add(item);
				}
				catch (Exception e) {}
			}
			
			return items;
		}
		
		public void removeMediaItem(String refs)
		{
			try
			{
				// An IOException is ignored, so the caller cannot tell whether the bookmarks were
				// removed.
				BookmarkManager.getInstance().removeBookmarks(refs);
			}
			catch (IOException e){}
		}
	}
}
