package org.galbetec.data;

import java.net.URL;

import org.galbetec.util.RSSEntity;

/**
 * A media item that is a feed (RSS or podcast): its path is the feed's URL, which load() reads and
 * parses.
 */
public abstract class XMLChannel extends MediaItem {

	protected String icon = "";

	private String broadcast = "";

	/**
	 * Transient, so the parsed feed is not serialised with the item and reads back null until
	 * load() runs.
	 */
	private transient RSSEntity rssEntity;

	@Override
	public String getIcon() {
		return icon;
	}

	@Override
	public void setIcon(String icon) {
		// Null becomes an empty text, which updateInfo tests to know the icon is still unset.
		this.icon = icon == null ? "" : icon;
	}

	public String getBroadcast() {
		return broadcast;
	}

	public void setBroadcast(String broadcast) {
		this.broadcast = broadcast == null ? "" : broadcast;
	}

	/** Reads the feed at the path; false when it cannot be read or parsed. */
	public boolean load() {
		try {
			rssEntity = new RSSEntity(new URL(getPath()));
		} catch (Exception e) {
			System.out.println("XMLChannel.load : cannot read the feed " + getPath() + " : " + e);
			rssEntity = null;
			return false;
		}
		// A feed that was read but is not valid answers false and stays in rssEntity.
		return rssEntity.isValid();
	}

	/** The feed as last loaded, null before load(). */
	public RSSEntity getRSSEntity() {
		return rssEntity;
	}

	/** Fills title, broadcaster, genre and icon from the feed, where the item has none. */
	@Override
	public boolean updateInfo() {
		if (!load()) {
			return false;
		}
		if (getTitle() == null || getTitle().equals("")) {
			setTitle(rssEntity.getTitle());
		}
		if (broadcast.equals("")) {
			// iTunes feeds give their author as the broadcaster, other feeds their link.
			setBroadcast(rssEntity.isItunes() ? rssEntity.getITunesAuthor() : rssEntity.getLink());
		}
		// an empty genre reads as "Inconnu"
		if (getGenre().equals("Inconnu")) {
			setGenre(rssEntity.getCategoryName());
		}
		if (icon.equals("") && rssEntity.getFeedImage() != null) {
			setIcon(rssEntity.getFeedImage().getUrl());
		}
		return true;
	}
}
