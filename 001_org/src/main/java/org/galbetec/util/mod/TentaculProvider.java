/*
 * Queries a music search page for a pattern and prints each title and link pair that a regular
 * expression finds in the returned HTML; the main method runs one sample search.
 */
package org.galbetec.util.mod;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.data.MediaItem;
import org.galbetec.util.IOUtil;
import org.galbetec.util.WebUtil;

public class TentaculProvider implements MusicStreamProvider {
	/**
	 * Group 1 captures the alt attribute of a list item and group 2 the link text that follows it.
	 */
	Pattern PAT = Pattern.compile(".*<li.*alt=\"(.*)\" onclick=\".*\">(.*)</a></li>.*");

	public static void main(String[] args) {
		TentaculProvider provider = new TentaculProvider();
		Vector<MediaItem> musics = new Vector<MediaItem>();
		provider.getPlaylist(musics, "acdc", 100);
	}

	public boolean getPlaylist(Vector<MediaItem> musics, String pattern, int max) {
		String page = IOUtil.loadURLPage("http://tentacul.us/search.php?q=" + WebUtil.urlEncode(pattern) + "&debug=1&primer=1");
		Matcher m = PAT.matcher(page);
		while (m.find()) {
			String url = m.group(1);
			String title = m.group(2);
			System.out.println(title + " " + url);
		}
		return true;
	}

}
