/*
 * Holds one collection of media items as a list plus refBook, a GUID index that lookups go
 * through. Alongside these it keeps search filters and two playlist managers. A static current
 * manager is switched with setCurrentMediaManager, which releases the previous one and loads the
 * new one through HPDB before rebuilding the index. Subclasses supply initFilters, which sets the
 * item class used by createMediaItem. addMediaItem and removeMediaItem keep the list and the index
 * in step; setMediaItems does not, so rehashBook must follow it.
 */
package org.galbetec.data;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import org.galbetec.database.HPDB;
import org.galbetec.playlist.DynaParam;
import org.galbetec.playlist.DynamicPlaylist;
import org.galbetec.playlist.Operation;
import org.galbetec.playlist.operators.Contains;
import org.galbetec.util.ImageUtil;
import org.galbetec.util.collections.MediaItemCollection;
import org.galbetec.util.java.StringList;

/**
 *  Classe abstraite qui permet de gérer les collections de medias.
 *  Cette classe permet de mémoriser et charger une collection de media
 */
public abstract class MediaManager
{
	/**
	 * GUID-to-item index. It is transient and may be null after deserialization, which is why
	 * release and rehashBook recreate it.
	 */
	transient Hashtable<String,MediaItem> refBook = new Hashtable<String,MediaItem>();

	private Vector<MediaItem> mediaItems = new Vector<MediaItem>();
	private transient Vector<MediaItemFilter> filters = new Vector<MediaItemFilter>();
	private PlayListManager playListManager = new PlayListManager();
	private DynamicPlaylistManager dynamicPlaylistManager = new DynamicPlaylistManager();
	private transient Class<?> mediaItemClass;
	/**
	 * Transient, so a deserialized manager always counts as unloaded and is loaded again when made
	 * current.
	 */
	private transient boolean loaded=false;
	public static final String DOWNLOAD_PLAYLIST = "Mes Téléchargements";
	
	private static MediaManager currentMediaManager=null;
	public static MediaManager getCurrentMediaManager()
	{
		return currentMediaManager;
	}
	/**
	 * Does nothing only when the same, already loaded manager is passed. Otherwise it releases the
	 * old one, switches, and loads the new one if it is not loaded yet. When loading fails, loaded
	 * stays false, so the next call tries again. Passing null releases the current manager and
	 * clears it.
	 */
	public static void setCurrentMediaManager(MediaManager mgr)
	{
		if (mgr==currentMediaManager && currentMediaManager!=null && currentMediaManager.loaded)
			return;
		
		if (currentMediaManager!=null)
			currentMediaManager.release();
		currentMediaManager=mgr;
		if (currentMediaManager!=null && !currentMediaManager.loaded)
		{
			try
			{
				// Releasing first means the load starts from empty lists and playlists. For a
				// FilmManager, release also re-runs initFilters.
				currentMediaManager.release();
				HPDB.loadManager(currentMediaManager);
				currentMediaManager.rehashBook();
				currentMediaManager.loaded=true;
			}
			catch (Exception e)
			{
				System.out.println("Unable to load manager.");
				e.printStackTrace();
			}
		}
	}
	
	public boolean isLoaded()
	{
		return loaded;
	}
	public void setLoaded(boolean loaded)
	{
		this.loaded=loaded;
	}
	
	protected MediaManager()
	{
	}
	
	public abstract void initFilters();
	
	/**
	 * Filters and the item class are kept; the items, the playlists and the index are emptied.
	 */
	public void release()
	{
		mediaItems.clear();
		playListManager.release();
		dynamicPlaylistManager.release();
		if (refBook!=null)
			refBook.clear();
		else
			refBook = new Hashtable<String,MediaItem>();
		loaded=false;
	}
	
	public void rehashBook()
	{
		if (refBook==null)
			refBook = new Hashtable<String,MediaItem>();
		else
			refBook.clear();
		Vector<MediaItem> items = getMediaItems();
		for (int i=0;i<items.size();i++)
		{
			MediaItem item = items.elementAt(i);
			// With a duplicate GUID, the later item replaces the earlier one in the index. A null
			// GUID makes Hashtable.put throw.
			refBook.put(item.getGUID(), item);
		}
	}
	
	/** 
	 *  Retourne la liste des MediaItems.
	 *  Renvoie une collection de MediaItems
	 */
	public Vector<MediaItem> getMediaItems()
	{
		return mediaItems;
	}

	public MediaItem createMediaItem()
	{
		try
		{
			// Requires a public no-argument constructor. It returns null if instantiation fails,
			// including when no item class has been set.
			Object mediaitem =  getMediaItemClass().newInstance();
			return (MediaItem)mediaitem;
		}
		catch (Exception e)
		{
			System.out.println("error to create MediaItem.");
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 *  Affecte la liste des MediaItem.
	 */
	public void setMediaItems(Vector<MediaItem> mediaItems)
	{
		// The index is not rebuilt here; call rehashBook afterwards.
		this.mediaItems = mediaItems;
	}

	public void addMediaItem(MediaItem item)
	{
		getMediaItems().addElement(item);
		refBook.put(item.getGUID(), item);
	}
	
	public void removeMediaItem(MediaItem item)
	{
		// The item is looked up again by GUID so that the indexed instance is the one removed
		// everywhere. An unknown GUID does nothing.
		item = getMediaItem(item.getGUID());
		if (item!=null)
		{
			getMediaItems().removeElement(item);
			getPlayListManager().removeMediaItem(item);
			refBook.remove(item.getGUID());
		}
	}
	
	public StringList getMediaItemFilterTag(MediaItemFilter filter)
	{
		StringList retour = new StringList();
		for (MediaItem item : getMediaItems())
		{
			String tag = filter.getMediaItemFilterTag(item);
			// Tags are comma-separated; an empty tag or blank part counts as "Inconnu". Example:
			// items tagged "Comédie,Animation" and "" yield the sorted list "Animation",
			// "Comédie", "Inconnu".
			String[] tags = tag.equals("")?new String[]{"Inconnu"}:tag.split(",");
			for (int t=0;tags!=null && t<tags.length;t++)
			{
				tags[t] = tags[t].trim();
				tags[t] = tags[t].equals("")?"Inconnu":tags[t];
				if (!retour.contains(tags[t]))
					retour.add(tags[t]);
			}
		}
		
		Collections.sort(retour);
		
		return retour;
	}
	
	public StringList getMediaItemFilterTag(MediaItemFilter filter, MediaItemCollection coll)
	{
		// An empty collection is filled in place with every item, so the caller's collection is
		// changed.
		if (coll.isEmpty())
			coll.fromVector(getMediaItems());
		
		StringList sl = new StringList();
		for (MediaItem item : coll)
		{
			String tag = filter.getMediaItemFilterTag(item);
			String[] tags = tag.equals("")?new String[]{"Inconnu"}:tag.split(",");
			for (int t=0;tags!=null && t<tags.length;t++)
			{
				tags[t] = tags[t].trim();
				if (tags[t].equals(""))
					tags[t] = "Inconnu";
				if (!sl.contains(tags[t]))
					sl.add(tags[t]);
			}
		}
		Collections.sort(sl);
		return sl;
	}
	
	public Vector<MediaItem> getMediaItems(MediaItemFilter filter, String tag)
	{
		Vector<MediaItem> items = new Vector<MediaItem>();
		for (int i=0;i<getMediaItems().size();i++)
		{
			MediaItem item = (MediaItem)getMediaItems().elementAt(i);
			if (filter.acceptMediaItem(item, tag))
				items.addElement(item);
		}
		return items;
	}

	public Vector<MediaItem> getMediaItems(MediaItemFilter filter, String tag, MediaItemCollection coll)
	{
		Vector<MediaItem> items = new Vector<MediaItem>();
		for (int i=0;i<coll.size();i++)
		{
			MediaItem item = coll.get(i);
			if (filter.acceptMediaItem(item, tag))
				items.addElement(item);
		}
		return items;
	}

	/**
	 * Matches on the filter name; returns null when no filter has that name.
	 */
	public MediaItemFilter getFilter(String name)
	{
		for (int i=0;i<getFilters().size();i++)
		{
			if (getFilters().get(i).getFilter().equals(name))
				return getFilters().get(i);
		}
		return null;
	}

	/**
	 *  Retourne la liste des filtres de recherche
	 */
	public Vector<MediaItemFilter> getFilters()
	{
		return filters;
	}

	/**
	 * Affecte la liste des filtres de recherche
	 */
	public void setFilters(Vector<MediaItemFilter> filters)
	{
		this.filters = filters;
	}

	public MediaItem getMediaItem(String keyRef)
	{
		return (MediaItem)refBook.get(keyRef);
	}

	public Vector<String> getMediaItemRefs(Vector<MediaItem> items)
	{
		Vector<String> refs = new Vector<String>();
		for (int i=0;i<items.size();i++)
		{
			MediaItem item = items.elementAt(i);
			refs.addElement(item.getGUID());
		}
		return refs;
	}

	/**
	 * GUIDs with no indexed item are skipped silently.
	 */
	public Vector<MediaItem> getMediaItems(Vector<String> refs)
	{
		Vector<MediaItem> items = new Vector<MediaItem>();
		for (int i=0;i<refs.size();i++)
		{
			Object obj = refs.elementAt(i);
			if (obj instanceof String)
			{
				MediaItem item = getMediaItem(obj.toString());
				if (item!=null)
					items.add(item);
			}
			else if (obj instanceof MediaItem)
				items.add((MediaItem)obj);
		}
		return items;
	}
	
	public MediaItemCollection getMediaItemCollection(MediaPlayList playlist)
	{
		MediaItemCollection items = new MediaItemCollection();
		items.fromVector(playlist.getFullMediaItems(this));
		return items;
	}
	
	public MediaItemCollection getMediaItemCollection(Vector<String> refs)
	{
		MediaItemCollection items = new MediaItemCollection();
		for (int i=0;i<refs.size();i++)
		{
			Object obj = refs.elementAt(i);
			if (obj instanceof String)
			{
				MediaItem item = getMediaItem(obj.toString());
				if (item!=null)
					items.add(item);
			}
			else if (obj instanceof MediaItem)
				items.add((MediaItem)obj);
		}
		return items;
	}
	
	public PlayListManager getPlayListManager()
	{
		return playListManager;
	}
	
	public void setPlayListManager(PlayListManager playListMananger)
	{
		this.playListManager = playListMananger;
	}
	
	public Class<?> getMediaItemClass()
	{
		return mediaItemClass;
	}
	
	public void setMediaItemClass(Class<?> mediaItemClass)
	{
		this.mediaItemClass = mediaItemClass;
	}
	
	/**
	 * Only an automatic playlist with the same name counts as existing; a manual one with that
	 * name does not stop a new one being added.
	 */
	public void createAutoPlaylist(String name)
	{
		// Recherche de la playlist
		for (int i=0;i<getPlayListManager().getPlaylists().size();i++)
		{
			MediaPlayList plist = (MediaPlayList)getPlayListManager().getPlaylists().get(i);
			if (plist.isAutomatic() && plist.getName().equals(name))
				return;
		}
		
		MediaPlayList plist = new MediaPlayList();
		plist.setName(name);
		plist.setAutomatic(true);
		getPlayListManager().getPlaylists().add(plist);
	}
	
	public synchronized void makeThumbs()
	{
		try
		{
			// Items are read from the database, not from the in-memory list. An icon that cannot
			// be loaded as a cached 80x80 thumbnail is cleared on the item that was read.
			Vector<MediaItem> items = HPDB.readMedias(getMediaItemClass());
			for (int i=0;i<items.size();i++)
			{
				MediaItem item = items.get(i);
				ImageUtil.ImageInfo info = ImageUtil.getSilentCachedResizedImageInfo(ImageUtil.toUrl(item.getIcon()), 80, 80);
				if (info==null)
					item.setIcon("");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public DynamicPlaylistManager getDynamicPlaylistManager()
	{
		// Created lazily because the field can be set to null through the setter.
		if (dynamicPlaylistManager==null)
			dynamicPlaylistManager = new DynamicPlaylistManager();
		return dynamicPlaylistManager;
	}
	
	public void setDynamicPlaylistManager(DynamicPlaylistManager dynamicPlaylistManager)
	{
		this.dynamicPlaylistManager = dynamicPlaylistManager;
	}
	
	/**
	 * An item matches when its title or its genre contains the pattern.
	 */
	public MediaItemCollection search(String pattern)
	{
		DynamicPlaylist playlist = new DynamicPlaylist();
		playlist.setMediaManager(this);
		playlist.setAggregate("OR");
		playlist.addOperation(Operation.build(DynaParam.TITLE,Contains.class,pattern));
		playlist.addOperation(Operation.build(DynaParam.GENRE,Contains.class,pattern));
		return playlist.getMediaItems();
	}
}
