/*
 * Builds a video module with three automatic RSS playlists and a keyword search. Each is a
 * DailymotionPlaylist that reads numbered feed pages and turns each entry into a WEBVideoStream.
 * The single shared instance is created when the class loads, and the superclass constructor calls
 * initPlaylists to register the playlists. Results pass through CachePlaylist.getFullMediaItems,
 * which calls getMedias only when no valid cache entry exists under the playlist name. search
 * keeps the last tag and its result in fields, so repeating the tag returns the same Vector
 * without a fetch.
 */
package org.galbetec.util;

import com.sun.syndication.feed.synd.SyndEntry;

import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.data.MediaItem;
import org.galbetec.data.PodcastChannel;
import org.galbetec.data.WEBVideoStream;

/**
 * 
 * USAGE: get singleton instance with DailymotionModule.shareInstance()
 */
public class DailymotionModule extends VideoWebModule {

	/**
	 * Created eagerly at class load and returned by shareInstance; the private constructor keeps
	 * other classes from making more.
	 */
	static DailymotionModule instance = new DailymotionModule();

	public static void main(String[] args) {
		long time = System.currentTimeMillis();
		new DailymotionModule().search("dany boon");
		System.out.println((System.currentTimeMillis() - time) + " ms");
	}

	public static DailymotionModule shareInstance() {
		return instance;
	}

	private DailymotionModule() {

	}

	@Override
	protected void initPlaylists() {
		// Lifetimes are in milliseconds: 60 * 60000 is one hour for the recent feed and 24 * 60 *
		// 60000 is one day for the weekly feeds. The third argument is how many feed pages are
		// fetched.
		addPlaylist(new DailymotionPlaylist("Les plus récentes", "http://www.dailymotion.com/rss/", 10, 60 * 60000));
		addPlaylist(new DailymotionPlaylist("Les plus regardées", "http://www.dailymotion.com/rss/visited-week/", 5, 24 * 60 * 60000));
		addPlaylist(new DailymotionPlaylist("Les mieux notées", "http://www.dailymotion.com/rss/rated-week/", 5, 24 * 60 * 60000));
	}

	Vector<MediaItem> lastSearchMedias = null;
	String lastSearchTag = null;

	/**
	 * The check is a plain equals, so a tag that differs only in case or spacing causes a new
	 * fetch. The search playlist has a lifetime of 0, so getFullMediaItems never stores it, and
	 * these two fields are the only memory of a result.
	 */
	public Vector<MediaItem> search(String tag) {
		String url = "http://www.dailymotion.com/rss/relevance/search/" + WebUtil.urlEncode(tag) + "/";
		if (lastSearchTag != null && lastSearchTag.equals(tag)) {
			return lastSearchMedias;
		} else {
			lastSearchTag = tag;
			DailymotionPlaylist search = new DailymotionPlaylist("search", url, 5, 0);
			lastSearchMedias = search.getFullMediaItems(null);
			return lastSearchMedias;
		}
	}

	/**
	 * Captures the src value of an img tag in an entry's HTML description, used as the icon.
	 * Without DOTALL the match stays on one line, and the greedy groups favour the last candidate
	 * on it.
	 */
	static Pattern patImg = Pattern.compile(".*<img .* src=\"(.*)\" style.*");

	static Pattern patCat = Pattern.compile(".*>user-category:(.*)</a>.*");

	public class DailymotionPlaylist extends CachePlaylist {

		String url = null;
		int nbPage = 0;

		public DailymotionPlaylist(String name, String url, int nbPage, long timeCacheValid) {
			super(timeCacheValid);
			setName(name);
			setAutomatic(true);
			this.url = url;
			this.nbPage = nbPage;
		}

		/**
		 * Reads pages 1 to nbPage by appending the page number to url; with nbPage 5 that is url+1
		 * through url+5. Entries with an empty URI are skipped. The try wraps the whole loop, so
		 * an exception stops reading and the items collected so far are returned.
		 */
		protected Vector<MediaItem> getMedias() {
			Vector<MediaItem> medias = new Vector<MediaItem>();
			try {
				PodcastChannel rssch = new PodcastChannel();
				for (int i = 0; i < nbPage; i++) {
					rssch.setPath(url + (i + 1)); //$NON-NLS-1$
					rssch.load();
					RSSEntity parsedFeed = rssch.getRSSEntity();
					if (parsedFeed != null) {
						List entries = parsedFeed.getEntries();
						for (int e = 0; e < entries.size(); e++) {

							SyndEntry n = (SyndEntry) entries.get(e);
							final String mediaurl = n.getUri();
							if (!mediaurl.equals("")) { //$NON-NLS-1$
								final String title = n.getTitle();
								WEBVideoStream media = new WEBVideoStream();
								media.setPath(mediaurl);
								media.setTitle(title);
								media.setChannel("Dailymotion");
								String desc = n.getDescription().toString();
								Matcher m1 = patImg.matcher(desc);
								if (m1.find()) {
									media.setIcon(m1.group(1));
								}
								Matcher m2 = patCat.matcher(desc);
								if (m2.find()) {
									media.setGenre(m2.group(1));
								}

								medias.add(media);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return medias;
		}
	}

}
