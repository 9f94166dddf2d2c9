/*
 * Keeps every media item of one kind in a list mirrored by a GUID-keyed table, together with
 * grouping filters, playlists and dynamic playlists. One static current manager is active at a
 * time: switching releases the previous one, loads the new one through HPDB and rebuilds the
 * table. Lookups by reference, tag listing and selection through filters, and search all read this
 * in-memory state, so an item must enter through addMediaItem, or be followed by rehashBook,
 * before it can be found by GUID.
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

public abstract class MediaManager {

    /**
     * Maps each item's GUID to the item; getMediaItem, removeMediaItem and the reference-based
     * lookups depend on it matching mediaItems.
     */
    transient Hashtable<String, MediaItem> refBook = new Hashtable<String, MediaItem>();

    private Vector<MediaItem> mediaItems = new Vector<MediaItem>();

    private transient Vector<MediaItemFilter> filters = new Vector<MediaItemFilter>();

    private PlayListManager playListManager = new PlayListManager();

    private DynamicPlaylistManager dynamicPlaylistManager = new DynamicPlaylistManager();

    private transient Class<?> mediaItemClass;

    private transient boolean loaded = false;

    public static final String DOWNLOAD_PLAYLIST = "Mes Téléchargements";

    static private MediaManager currentMediaManager = null;

    static public MediaManager getCurrentMediaManager() {
        return currentMediaManager;
    }

    static public void setCurrentMediaManager(MediaManager mgr) {

        // Selecting a manager that is already current and loaded does nothing, so it is not
        // reloaded.
        if (mgr == currentMediaManager && currentMediaManager != null
                && currentMediaManager.loaded) return;

        if (currentMediaManager != null) {
            currentMediaManager.release();
        }

        currentMediaManager = mgr;

        if (currentMediaManager != null && !currentMediaManager.loaded) {

            try {
                // The order matters: clear the manager, load it from the database, rebuild the
                // table from the loaded list, and only then mark it loaded.
                currentMediaManager.release();

                // Charge depuis la base ...
                HPDB.loadManager(currentMediaManager);

                // Reconstruit la table de hashage ...
                currentMediaManager.rehashBook();
                currentMediaManager.loaded = true;

            } catch (Exception e) {
                // On failure loaded stays false, so the next call with this manager tries the load
                // again; the manager stays current even though it is empty.
                System.out.println("Unable to load manager.");
                e.printStackTrace();
            }
        }
    }

    protected MediaManager() {

    }

    // Chaque concrete MediaManager doit initialiser ses filtres ...
    public abstract void initFilters();

    public void release() {
        this.mediaItems.clear();
        this.playListManager.release();
        this.dynamicPlaylistManager.release();
        // The table is recreated when null so that later puts and lookups have one to use.
        if (this.refBook != null) {
            this.refBook.clear();
        } else {
            this.refBook = new Hashtable<String, MediaItem>();
        }
        this.loaded = false;
    }

    // Utiliser pour construire la table de hashage lorsqu'on sait qu'on a toutes les donnees sous la main
    public void rehashBook() {
        if (this.refBook == null) {
            this.refBook = new Hashtable<String, MediaItem>();
        } else {
            this.refBook.clear();
        }
        Vector<MediaItem> items = this.getMediaItems();
        // When several items share a GUID, the table keeps only the last one; getGUID may also
        // generate missing identifiers from paths during this loop.
        for (int i = 0; i < items.size(); i++) {
            MediaItem item = items.elementAt(i);
            this.refBook.put(item.getGUID(), item);
        }
    }

    public Vector<MediaItem> getMediaItems() {
        return mediaItems;
    }

    public MediaItem createMediaItem() {
        try {
            // Requires setMediaItemClass with a class that has an accessible no-argument
            // constructor; any failure is printed and null is returned.
            Object mediaitem = this.getMediaItemClass().newInstance();
            return (MediaItem) mediaitem;
        } catch (Exception e) {
            System.out.println("error to create MediaItem.");
            e.printStackTrace();
            return null;
        }
    }

    public void setMediaItems(Vector<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
    }

    // Ajoute un item dans les mediaItems geres par le MediaManager ...
    public void addMediaItem(MediaItem item) {
        this.getMediaItems().addElement(item);
        // Adding the same GUID twice leaves two list entries but only one table entry, the latest.
        this.refBook.put(item.getGUID(), item);
    }

    public void removeMediaItem(MediaItem item) {

        // The item is resolved through the table first, so a copy with the same GUID removes the
        // registered instance from the list, the playlists and the table; an unknown GUID does
        // nothing.
        item = getMediaItem(item.getGUID());
        if (item != null) {
            this.getMediaItems().removeElement(item);
            this.getPlayListManager().removeMediaItem(item);
            this.refBook.remove(item.getGUID());
        }
    }

    /**
     * Retourne tous les genres (ou auteurs, ou artistes, type d'artiste) de mediaitems non classés dans une liste
     */
    public StringList getMediaItemFilterTag(MediaItemFilter filter) {

        StringList retour = new StringList();

        for (MediaItem item : getMediaItems()) {
            String tag = filter.getMediaItemFilterTag(item);

            // Items with no tag and blank comma parts both count as "Inconnu"; for example, tags
            // "Rock, ,Pop" and "" give Inconnu, Pop and Rock once each after sorting.
            String[] tags = tag.equals("") ? new String[] { "Inconnu" } : tag.split(",");
            for (int t = 0; tags != null && t < tags.length; t++) {
                tags[t] = tags[t].trim();
                tags[t] = tags[t].equals("") ? "Inconnu" : tags[t];
                if (!retour.contains(tags[t])) {
                    retour.add(tags[t]);
                }
            }

        }
        // Natural String order, so uppercase letters sort before lowercase ones.
        Collections.sort(retour);

        return retour;
    }

    /**
     * Retourne tous les genres (ou auteurs, ou artistes, type d'artiste) des mediaitems de la collection
     */
    public StringList getMediaItemFilterTag(MediaItemFilter filter, MediaItemCollection coll) {

        // An empty collection stands for the whole library: fromVector is called on the caller's
        // own collection with every item before the scan.
        if (coll.isEmpty()) coll.fromVector(this.getMediaItems());

        StringList sl = new StringList();

        for (MediaItem item : coll) {

            String tag = filter.getMediaItemFilterTag(item);

            String[] tags = tag.equals("") ? new String[] { "Inconnu" } : tag.split(",");
            for (int t = 0; tags != null && t < tags.length; t++) {
                tags[t] = tags[t].trim();
                if (tags[t].equals("")) tags[t] = "Inconnu";
                if (!sl.contains(tags[t])) {
                    sl.add(tags[t]);
                }
            }
        }
        Collections.sort(sl);

        return sl;
    }

    public Vector<MediaItem> getMediaItems(MediaItemFilter filter, String tag) {

        Vector<MediaItem> items = new Vector<MediaItem>();

        // Linear scan in list order; tags are matched as in acceptMediaItem, so "Inconnu" selects
        // untagged items.
        for (int i = 0; i < getMediaItems().size(); i++) {

            MediaItem item = getMediaItems().elementAt(i);

            if (filter.acceptMediaItem(item, tag)) {
                items.addElement(item);
            }
        }
        return items;
    }

    public Vector<MediaItem> getMediaItems(MediaItemFilter filter, String tag,
            MediaItemCollection coll) {
        Vector<MediaItem> items = new Vector<MediaItem>();

        // Unlike the tag listing, this method does not fill an empty collection, which simply
        // yields no items.
        for (int i = 0; i < coll.size(); i++) {

            MediaItem item = coll.get(i);

            if (filter.acceptMediaItem(item, tag)) {
                items.addElement(item);
            }
        }
        return items;

    }

    public MediaItemFilter getFilter(String name) {
        for (int i = 0; i < getFilters().size(); i++) {
            // Matches the mode constant, such as BY_GENRE, not the display label; the first match
            // wins, and null means there is no such filter.
            if (getFilters().get(i).getFilter().equals(name)) return getFilters().get(i);
        }

        return null;
    }

    public Vector<MediaItemFilter> getFilters() {
        return filters;
    }

    public void setFilters(Vector<MediaItemFilter> filters) {
        this.filters = filters;
    }

    // index le mediaItem correspondant à la ref
    public MediaItem getMediaItem(String keyRef) {
        // Returns null for an unknown GUID or while the table has not been built.
        return this.refBook.get(keyRef);
    }

    public Vector<String> getMediaItemRefs(Vector<MediaItem> items) {
        Vector<String> refs = new Vector<String>();
        for (int i = 0; i < items.size(); i++) {
            MediaItem item = items.elementAt(i);
            refs.addElement(item.getGUID());
        }
        return refs;
    }

    public Vector<MediaItem> getMediaItems(Vector<String> refs) {
        Vector<MediaItem> items = new Vector<MediaItem>();
        for (int i = 0; i < refs.size(); i++) {
            // Entries are tested at runtime: String references resolve through the table,
            // MediaItem objects pass through, and unknown references are dropped while the order
            // is kept.
            Object obj = refs.elementAt(i);
            MediaItem item = null;
            if (obj instanceof String) item = this.getMediaItem(obj.toString());
            if (item != null) {
                items.add(item);

            } else {
                if (obj instanceof MediaItem) {
                    items.add((MediaItem) obj);
                }
            }
        }
        return items;
    }

    public MediaItemCollection getMediaItemCollection(MediaPlayList playlist) {
        MediaItemCollection items = new MediaItemCollection();

        items.fromVector(playlist.getFullMediaItems(this));

        return items;
    }

    public MediaItemCollection getMediaItemCollection(Vector<String> refs) {

        MediaItemCollection items = new MediaItemCollection();
        for (int i = 0; i < refs.size(); i++) {
            // Uses the same resolution rules as getMediaItems(Vector), but collects the results
            // into a MediaItemCollection.
            Object obj = refs.elementAt(i);
            MediaItem item = null;
            if (obj instanceof String) item = this.getMediaItem(obj.toString());

            if (item != null) {
                items.add(item);
            } else {
                if (obj instanceof MediaItem) {
                    items.add((MediaItem) obj);
                }
            }
        }

        return items;
    }

    public PlayListManager getPlayListManager() {
        return playListManager;
    }

    public void setPlayListManager(PlayListManager playListMananger) {
        this.playListManager = playListMananger;
    }

    public Class<?> getMediaItemClass() {
        return mediaItemClass;
    }

    public void setMediaItemClass(Class<?> mediaItemClass) {
        this.mediaItemClass = mediaItemClass;
    }

    // Crée la playlist automatique si elle n'existe pas déjà
    public void createAutoPlaylist(String name) {

        for (int i = 0; i < this.getPlayListManager().getPlaylists().size(); i++) {
            MediaPlayList plist = (MediaPlayList) this.getPlayListManager().getPlaylists().get(i);

            // Only an automatic playlist with the same name counts, so a user playlist with that
            // name does not stop a new one from being created.
            if (plist.isAutomatic() && plist.getName().equals(name)) return;
        }
        MediaPlayList plist = new MediaPlayList();
        plist.setName(name);
        plist.setAutomatic(true);
        this.getPlayListManager().getPlaylists().add(plist);
    }

    public synchronized void makeThumbs() {
        try {
            // Reads a fresh set of items from the database instead of using mediaItems, so icon
            // changes apply to those read objects.
            Vector<MediaItem> items = HPDB.readMedias(this
            .getMediaItemClass());
            for (int i = 0; i < items.size(); i++) {
                MediaItem item = items.get(i);
                // Requests an 80x80 cached, resized copy of each icon; an icon that yields no
                // image info is cleared.
                ImageUtil.ImageInfo info = ImageUtil.getSilentCachedResizedImageInfo(ImageUtil.toUrl(item.getIcon()), 80, 80);

                if (info == null) {
                    item.setIcon("");
                }
            }
        } catch (Exception e) {
            // Any exception stops the remaining items, and it is only printed.
            e.printStackTrace();
        }

    }

    public DynamicPlaylistManager getDynamicPlaylistManager() {

        // Recreated on demand so callers never get null.
        if (this.dynamicPlaylistManager == null) {
            this.dynamicPlaylistManager = new DynamicPlaylistManager();
        }
        return dynamicPlaylistManager;
    }

    public void setDynamicPlaylistManager(DynamicPlaylistManager dynamicPlaylistManager) {
        this.dynamicPlaylistManager = dynamicPlaylistManager;
    }

    public MediaItemCollection search(String pattern) {
        // Builds a throwaway dynamic playlist with OR aggregation, so an item matches when either
        // its title or its genre contains the pattern.
        DynamicPlaylist playlist = new DynamicPlaylist();
        playlist.setMediaManager(this);
        playlist.setAggregate("OR");
        playlist.addOperation(Operation.build(
                DynaParam.TITLE,
                Contains.class, pattern));
        playlist.addOperation(Operation.build(
                DynaParam.GENRE,
                Contains.class, pattern));

        return playlist.getMediaItems();
    }

}
