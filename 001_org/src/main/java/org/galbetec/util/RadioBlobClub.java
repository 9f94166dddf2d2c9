/*
 * Builds a music playlist by scraping search result pages for a pattern. For each hit it fetches
 * that hit's playlist page and looks for the stream whose title equals the hit text exactly. Each
 * match becomes a Music item, split into artist and title when the text has a hyphen. Hits with no
 * match, or whose page fails to load, are skipped.
 */
package org.galbetec.util;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.data.MediaItem;
import org.galbetec.data.Music;

public class RadioBlobClub {

	public Vector<MediaItem> getPlaylist(String pattern, int max) {
		Vector<MediaItem> playlist = new Vector<MediaItem>();
		// max becomes a page count at 50 per page: max 300 gives ceil(6.0) = 6 pages, numbered 0
		// to 5. The result is not trimmed to max.
		for (int i = 0; i < Math.ceil(max / 50.0); i++) {
			String urlSearch = "http://www.radioblogclub.com/search/" + i + "/" + pattern.replaceAll(" ", "_").toLowerCase();
			String page = IOUtil.loadURLPage(urlSearch);
			if (page != null) {
				java.util.regex.Pattern pat = java.util.regex.Pattern.compile(".*</td>.*<a href=\"/open/(.*)/.*/.*\">(.*)</a></td>.*");
				java.util.regex.Pattern pat2 = java.util.regex.Pattern.compile(".*title=\"(.*)\" path=\".*url=(.*)\".*");
				Matcher m = pat.matcher(page);
				while (m.find()) {
					String path = m.group(1);
					String title_art = m.group(2);

					String page2 = IOUtil.loadURLPage("http://www.radioblogclub.com/radio.blog.3.0/sounds/playlist.php?idradio=" + path + "?r=1");
					if (page2 == null) {
						continue;
					}
					Matcher m2 = pat2.matcher(page2);
					String foundurl = null;
					// Stops at the first stream whose title equals the hit text.
					while (m2.find() && foundurl == null) {
						String title = m2.group(1);
						String url = m2.group(2);
						if (title.equals(title_art)) {
							foundurl = WebUtil.urlEncode(url);
						}
					}
					
					if(foundurl != null){
						title_art = StringUtil.gsub(title_art, "&amp;", "&");
						Music music = new Music();
						music.setPath(StringUtil.gsub(foundurl.replaceAll(" ", "%20"), "\\", ""));
						// With two or more pieces, the first is the artist and the second the
						// title, and any further pieces are dropped. A text with no hyphen becomes
						// the title alone.
						String[] tab = StringUtil.split(title_art, "-");
						if (tab.length > 1) {
							music.setArtist(tab[0].trim());
							music.setTitle(tab[1].trim());
						} else {
							music.setTitle(title_art);
						}
						playlist.add(music);
					}  
				}
			}
		}

		return playlist;
	}

	public static void main(String[] args) throws Exception {
		RadioBlobClub rbc = new RadioBlobClub();
		rbc.getPlaylist("u2", 300);
	}
}
