/*
 * Supplies video listings from the site's RSS feeds and turns a video page into a direct video
 * address. The shared instance registers three fixed playlists. Each DailymotionPlaylist.getMedias
 * call walks several numbered feed pages, cuts them into items and turns each item with a guid
 * into a WEBVideoStream. search builds a one-off playlist for a tag and keeps its result for the
 * next identical call. getVideoURL scrapes a video page, ranks the offered encodings by suffix and
 * returns the best one as an absolute URL.
 */
package org.galbetec.util;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.data.MediaItem;
import org.galbetec.data.WEBVideoStream;

public class DailymotionModule extends VideoWebModule {

	static Pattern patImg = Pattern.compile(".*url=\"(.*)\" height=.*"); //$NON-NLS-1$

	static DailymotionModule instance = new DailymotionModule();

	public static DailymotionModule shareInstance() {
		return instance;
	}

	private DailymotionModule() {
		super();
	}

	protected void initPlaylists() {
		addPlaylist(new DailymotionPlaylist("Les plus récentes",
				"http://www.dailymotion.com/rss/", 10, 3600000L)); //$NON-NLS-1$ //$NON-NLS-2$
		addPlaylist(new DailymotionPlaylist("Les plus regardées",
				"http://www.dailymotion.com/rss/visited-week/", 5, 86400000L)); //$NON-NLS-1$ //$NON-NLS-2$
		addPlaylist(new DailymotionPlaylist("Les mieux notées",
				"http://www.dailymotion.com/rss/rated-week/", 5, 86400000L)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	Vector<MediaItem> lastSearchMedias = null;

	String lastSearchTag = null;

	public Vector<MediaItem> search(String tag) {
		String url = "http://www.dailymotion.com/rss/relevance/search/" + WebUtil.urlEncode(tag) //$NON-NLS-1$
				+ "/"; //$NON-NLS-1$

		// A repeated tag returns the same Vector produced last time, without fetching again; a
		// different tag replaces both cached fields.
		if ((lastSearchTag != null) && lastSearchTag.equals(tag))
			return lastSearchMedias;

		lastSearchTag = tag;

		DailymotionPlaylist search = new DailymotionPlaylist("search", url, 5, 0); //$NON-NLS-1$

		search.setWebModule(this);

		lastSearchMedias = search.getFullMediaItems(null);

		return lastSearchMedias;
	}

	public class DailymotionPlaylist extends VideoWebModule.CachePlaylist {
		String url = null;

		int nbPage = 0;

		public DailymotionPlaylist(String name, String url, int nbPage, long timeCacheValid) {
			super(timeCacheValid);
			setName(name);
			setAutomatic(true);

			this.url = url;
			this.nbPage = nbPage;
		}

		private String getValue(String str, String tag) {
			String res = ""; //$NON-NLS-1$
			int index1 = str.indexOf("<" + tag + ">"); //$NON-NLS-1$ //$NON-NLS-2$
			if (index1 != -1) {
				int index2 = str.indexOf("</" + tag + ">"); //$NON-NLS-1$ //$NON-NLS-2$
				if (index2 != -1) {
					// Takes the text between the first opening tag and the first closing tag; if
					// either tag is absent the result is "".
					res = str.substring(index1 + tag.length() + 2, index2);
				}
			}
			return res;
		}

		private String getThumb(String str) {
			String res = ""; //$NON-NLS-1$
			int index1 = str.indexOf("thumbnail"); //$NON-NLS-1$
			if (index1 != -1) {

				// Matching starts at the first "thumbnail", so earlier url attributes are ignored;
				// the greedy group runs to the last '" height=' on that line.
				Matcher m = patImg.matcher(str.substring(index1));
				if (m.find()) {
					res = m.group(1);
				}
			}
			return res;
		}

		protected Vector<MediaItem> getMedias() {
			Vector<MediaItem> medias = new Vector<MediaItem>();

			try {
				for (int i = 0; i < nbPage; i++) {

					// Page numbers start at 1, so with nbPage 5 the addresses url1 to url5 are
					// read; a null page is skipped and the loop goes on.
					String rsscontents = IOUtil.loadURLPage(url + (i + 1));

					if (rsscontents != null) {

						String[] tabs = StringUtil.split(rsscontents, "<item>"); //$NON-NLS-1$
						// Index 0 holds the feed text before the first <item>, so parsing starts
						// at 1. The local url below holds the item's guid and shadows the playlist
						// field.
						for (int e = 1; (tabs != null) && (e < tabs.length); e++) {

							String url = getValue(tabs[e], "guid"); //$NON-NLS-1$
							if (!url.equals("")) { //$NON-NLS-1$

								String icon = getThumb(tabs[e]);

								String title = getValue(tabs[e], "title"); //$NON-NLS-1$

								WEBVideoStream media = new WEBVideoStream();

								media.setChannel("Dailymotion"); //$NON-NLS-1$
								media.setPath(url);
								media.setTitle(title);
								media.setIcon(icon);

								medias.add(media);
							}
						}

					}
				}
				return medias;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return medias;
		}
	}

	/**
	 * Lower numbers rank better. A URL with no known suffix gets 6, which getVideoURL never picks
	 * because it only accepts a rank below its starting value of 6.
	 */
	static int getQuality(String url) {
		if (url.endsWith("vp6-hd")) //$NON-NLS-1$
			return 0;
		if (url.endsWith("vp6-hq")) //$NON-NLS-1$
			return 1;
		if (url.endsWith("h264")) //$NON-NLS-1$
			return 2;
		if (url.endsWith("vp6")) //$NON-NLS-1$
			return 3;
		if (url.endsWith("spark")) //$NON-NLS-1$
			return 4;
		if (url.endsWith("spak-mini")) //$NON-NLS-1$
			return 5;
		return 6;
	}

	static Pattern PAT_DM = Pattern.compile(".*addVariable\\(\"video\", \"(.*)\".*"); //$NON-NLS-1$

	public static String getVideoURL(String url) {
		String page = IOUtil.loadURLPage(url);
		if ((page != null) && (page.indexOf("addVariable(\"video") != -1)) { //$NON-NLS-1$
			page = page.substring(page.indexOf("addVariable(\"video")); //$NON-NLS-1$

			Matcher m = PAT_DM.matcher(page);
			if (m.find()) {
				String str = m.group(1);
				str = WebUtil.urlDecode(str);

				String[] t = StringUtil.split(str, "||"); //$NON-NLS-1$

				String video = ""; //$NON-NLS-1$
				int quality = 6;
				for (int i = 0; i < t.length; i++) {
					int tq = getQuality(t[i]);
					if (tq < quality) {
						video = t[i];
						quality = tq;
					}
				}

				// Returns an empty string when no variant ranked below 6 or the chosen one lacks
				// "@@", because indexOf then returns -1.
				int sep = video.indexOf("@@"); //$NON-NLS-1$
				if (sep == -1)
					return ""; //$NON-NLS-1$
				video = video.substring(0, sep);

				video = "http://www.dailymotion.com" + video; //$NON-NLS-1$
				return video;
			}
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Returns true for any string that contains "dailymotion" anywhere in it.
	 */
	public static boolean isDailymotionVideo(String vid) {
		if (vid.indexOf("dailymotion") != -1) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

}
