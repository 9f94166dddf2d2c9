/*
 * Base for web video modules. The constructor calls the subclass's initPlaylists, and playlists
 * built on CachePlaylist share a table of MediaCache entries, keyed by name and held by the
 * module. getFullMediaItems serves the cached Vector while its expiry time is still ahead.
 * Otherwise it calls getMedias and, when the lifetime is positive, stores the result to expire at
 * now plus that lifetime.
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
        // Runs before the subclass's field initialisers, so initPlaylists must not rely on the
        // subclass's own instance fields being set.
        initPlaylists();
    }

    protected abstract void initPlaylists();

    /**
     * Keyed by playlist name, so two playlists with the same name share one entry.
     */
    Hashtable<String, MediaCache> caches = new Hashtable<String, MediaCache>();

    MediaCache getCache(String name) {
        MediaCache cache = (MediaCache) caches.get(name);
        return cache;
    }

    void setCache(String name, MediaCache cache) {
        caches.put(name, cache);
    }

    public abstract class CachePlaylist extends MediaPlayList {

        long timeCacheValid = 0;

        public CachePlaylist(long timeCacheValid) {
            this.timeCacheValid = timeCacheValid;
        }

        public boolean isCacheValid() {
            MediaCache cache = getCache(getName());
            return cache != null && cache.isValid();
        }

        /**
         * A one-hour playlist fetched at time T is served from the cache until T + 3600000 ms.
         * With a lifetime of 0 or less nothing is stored, so every call fetches unless another
         * playlist has already stored an entry under that name.
         */
        public Vector<MediaItem> getFullMediaItems(MediaManager mm) {
            Vector<MediaItem> medias = null;
            MediaCache cache = getCache(getName());
            if (cache == null || !cache.isValid()) {
                medias = getMedias();
                if (timeCacheValid > 0) {
                    cache = new MediaCache(medias, System.currentTimeMillis() + timeCacheValid);
                    setCache(getName(), cache);
                }
            } else {
                medias = cache.getMedias();
            }
            return medias;
        }

        protected abstract Vector<MediaItem> getMedias();

    }

    public class MediaCache {

        Vector<MediaItem> medias;
        long validity;

        public MediaCache(Vector<MediaItem> medias, long validity) {
            super();
            this.medias = medias;
            this.validity = validity;
        }

        public boolean isValid() {
            // Strictly before the expiry, so at the exact expiry millisecond the entry is already
            // stale.
            if (System.currentTimeMillis() < this.validity) return true;
            return false;
        }

        public Vector<MediaItem> getMedias() {
            return medias;
        }

    }

}
