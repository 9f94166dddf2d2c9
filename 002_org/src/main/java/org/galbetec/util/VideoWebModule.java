/*
 * Base for playlist managers whose playlists fetch media from the web and keep the result in a
 * per-module cache keyed by name with an expiry time. Subclasses register CachePlaylist instances
 * in initPlaylists() through addPlaylist, which links each one back to this module.
 * getFullMediaItems then serves the cached media while the entry is valid; otherwise it calls
 * getMedias() and stores a fresh entry.
 */
package org.galbetec.util;

import java.util.Hashtable;
import java.util.Vector;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.PlayListManager;

public abstract class VideoWebModule extends PlayListManager {

	protected VideoWebModule() {
		// Runs inside the constructor: caches is already initialized here, but subclass fields are
		// not yet assigned.
		initPlaylists();
	}

	protected abstract void initPlaylists();

	public void addPlaylist(CachePlaylist list) {
		super.addPlaylist(list);
		// Without this back link, isCacheValid and getFullMediaItems throw NullPointerException.
		list.setWebModule(this);
	}
	
	/**
	 * Keyed by playlist name, so playlists with equal names share one entry.
	 */
	Hashtable<String, MediaCache> caches = new Hashtable<String, MediaCache>();
	
	MediaCache getCache(String name) {
		MediaCache cache = caches.get(name);
		return cache;
	}
	
	void setCache(String name, MediaCache cache) {
		caches.put(name, cache);
	}

	public static abstract class CachePlaylist extends MediaPlayList {
		VideoWebModule webModule;
		/**
		 * Milliseconds; 0 or less means fetched media aren't cached, though an existing valid
		 * entry is still used.
		 */
		long timeCacheValid = 0;
		
		public CachePlaylist() {
			// nop
		}
		public CachePlaylist(long timeCacheValid) {
			this.timeCacheValid = timeCacheValid;
		}
		
		
		public boolean isCacheValid() {
			MediaCache cache = getWebModule().getCache(getName());
			return cache != null && cache.isValid();
		}

		@Override
		public Vector<MediaItem> getFullMediaItems(MediaManager mm) {
			Vector<MediaItem> medias = null;
			MediaCache cache = getWebModule().getCache(getName());
			if (cache != null && cache.isValid()) {
				medias = cache.getMedias();
			} else {
				medias = getMedias();
				if (timeCacheValid > 0) {
					// Expiry is absolute: fetched at time t with 60000, the entry is valid until
					// t+60000.
					cache = new MediaCache(medias, System.currentTimeMillis() + timeCacheValid);
					getWebModule().setCache(getName(), cache);
				}
			}
			return medias;
		}
		
		protected abstract Vector<MediaItem> getMedias();		
		
		
		public VideoWebModule getWebModule() {
			return webModule;
		}

		public void setWebModule(VideoWebModule webModule) {
			this.webModule = webModule;
		}
	}
	
	public static class MediaCache {
		
		Vector<MediaItem> medias;
		long validity;
		
		public MediaCache(Vector<MediaItem> medias, long validity) {
			this.medias = medias;
			this.validity = validity;
		}
		
		public boolean isValid() {
			if (System.currentTimeMillis() < validity) return true;
			return false;
		}
		
		public Vector<MediaItem> getMedias() {
			return medias;
		}
	}
}
