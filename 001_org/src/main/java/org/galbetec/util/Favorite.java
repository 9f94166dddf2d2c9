package org.galbetec.util;

/** A named link of the user's favourites (a folder, a VOD section...). */
public class Favorite {

	private String name;

	private String url;

	/**
	 * Both values are kept as given, null included.
	 */
	public Favorite(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
