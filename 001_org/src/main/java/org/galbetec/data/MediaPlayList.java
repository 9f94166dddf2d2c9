package org.galbetec.data;

import java.util.Vector;

/**
 * A named, ordered list of media GUIDs. HPDB stores it in the PlayList and MediaRef tables of its
 * media type; an automatic list is one the program fills itself.
 */
public class MediaPlayList {

	private int id;

	private String name;

	private boolean automatic;

	private Vector<String> mediaItems = new Vector<String>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isAutomatic() {
		return automatic;
	}

	public void setAutomatic(boolean automatic) {
		this.automatic = automatic;
	}

	/** The GUIDs in order; the list itself, not a copy. */
	public Vector<String> getMediaItems() {
		return mediaItems;
	}

	public void setMediaItems(Vector<String> mediaItems) {
		this.mediaItems = mediaItems;
	}

	/** Appends the references not yet in the list. */
	public void addMediaItems(Vector<String> refs) {
		// Each add is checked against the growing list, so duplicates inside refs itself are also
		// skipped.
		for (String ref : refs) {
			if (!mediaItems.contains(ref)) {
				mediaItems.add(ref);
			}
		}
	}

	public void addMediaItem(MediaItem item) {
		// The GUID, not the item, is stored; an item already present leaves the order unchanged.
		if (!mediaItems.contains(item.getGUID())) {
			mediaItems.add(item.getGUID());
		}
	}

	/** Puts the item first, moving it there if it was already in the list. */
	public void insertMediaItem(MediaItem item) {
		// Removing first keeps the GUID in the list once; remove drops only its first occurrence.
		mediaItems.remove(item.getGUID());
		mediaItems.insertElementAt(item.getGUID(), 0);
	}

	public void removeMediaItem(String guid) {
		while (mediaItems.remove(guid)) {
			// every occurrence
		}
	}

	/** The items of the list that the manager holds, in order; none without a manager. */
	public Vector<MediaItem> getFullMediaItems(MediaManager mediaManager) {
		if (mediaManager == null) {
			return new Vector<MediaItem>();
		}
		return mediaManager.getMediaItems(mediaItems);
	}

	public String toString() {
		return name;
	}
}
