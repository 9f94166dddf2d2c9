/*
 * Supplies a single shared YouTube video module that offers four automatic feed playlists and a
 * keyword search, each built from the inner YoutubePlaylist class. A playlist fetches paged GData
 * feed XML, splits it into entries at each media:group tag, and reads the title, thumbnail and
 * player URLs by plain string scanning rather than with an XML parser. getVideoURL works
 * separately: it scrapes a watch page for video_id and t values and builds a get_video link from
 * them.
 */
package org.galbetec.util;

import java.util.Vector;

import org.galbetec.data.MediaItem;
import org.galbetec.data.WEBVideoStream;

/**
 * Simple module for youtube video integration 
 *
 */
 public class YoutubeModule extends VideoWebModule {

	/**
	 * Created eagerly; the private constructor leaves this as the only instance.
	 */
	static YoutubeModule instance = new YoutubeModule();
	
	public static YoutubeModule shareInstance()
	{
		return instance;
	}
	
	private YoutubeModule()
	{}
	
	@Override
	protected void initPlaylists()
	{
		// Cache lifetimes are in milliseconds: 3600000 is one hour and 86400000 is 24 hours.
		addPlaylist(new YoutubePlaylist("Les plus récentes", "http://gdata.youtube.com/feeds/api/standardfeeds/recently_featured", 3600000L));
		addPlaylist(new YoutubePlaylist("Les plus regardées", "http://gdata.youtube.com/feeds/api/standardfeeds/most_viewed", 86400000L));
		addPlaylist(new YoutubePlaylist("Les mieux notées", "http://gdata.youtube.com/feeds/api/standardfeeds/top_rated", 86400000L));
		addPlaylist(new YoutubePlaylist("Les préférées", "http://gdata.youtube.com/feeds/api/standardfeeds/top_favorites", 86400000L));
	}
	
	/** Simple Youtube playlist with refresh cache support */
	public class YoutubePlaylist extends CachePlaylist {

		String url;
		
		/**
		 * Returns the text between the end of the first opening tag and the next closing tag, so
		 * `<media:title type='plain'>Foo</media:title>` gives "Foo"; it returns "" if any part is
		 * missing.
		 */
		private String getValue(String str, String tag)
		{
			int idx = str.indexOf("<" + tag);
			if (idx == -1)
				return "";
			idx = str.indexOf(">", idx);
			if (idx == -1)
				return "";
			int idx2 = str.indexOf("</" + tag, idx);
			if (idx2 == -1)
				return "";
			return str.substring(idx + 1, idx2);
		}

		/**
		 * Matches only single-quoted values. The search begins at the tag but is not bounded by
		 * the tag's end, so `<media:thumbnail url='x.jpg'/>` gives "x.jpg".
		 */
		private String getAttribute(String str, String tag, String attr)
		{
			int idx = str.indexOf("<" + tag);
			if (idx == -1)
				return "";
			idx = str.indexOf(attr + "='", idx);
			if (idx == -1)
				return "";
			int idx2 = str.indexOf("'", idx + (attr + "='").length());
			if (idx2 == -1)
				return "";
			return str.substring(idx + (attr + "='").length(), idx2);
		}
		
		public YoutubePlaylist(String name, String url, long timeCacheValid) {
			super(timeCacheValid);
			setName(name);
			setAutomatic(true);
			this.url = url;
		}
		
		@Override
		protected Vector<MediaItem> getMedias() {
			Vector<MediaItem> medias = new Vector<MediaItem>();
			try {
				boolean added = true;
				int index = 1;
				// Requests start-index 1, 26, 51 and so on. The size is checked only before each
				// page, so the total can pass 100, for example 90 plus 25 gives 115.
				while (added && medias.size() < 100)
				{
					// Uses & when the feed URL already has a query string, as the search URL does.
					String pageUrl = url + (url.indexOf("?") != -1 ? "&":"?") + ("start-index=" + index);
					String page = new String(IOUtil.readURLBytes(pageUrl), "UTF-8");
					added = false;
					// The first piece is the feed header before any entry, which is why the loop
					// starts at index 1.
					String[] tab = page.split("<media:group>");
					for (int i = 1; i < tab.length; i++)
					{
						String title = getValue(tab[i], "media:title");
						String img = getAttribute(tab[i], "media:thumbnail", "url");
						// This local variable shadows the field, so the page URL at the top of the
						// while loop still uses the feed address.
						String url = getAttribute(tab[i], "media:player", "url");
						if (!url.equals(""))
						{
							WEBVideoStream media = new WEBVideoStream();
							media.setPath(url);
							media.setTitle(title);
							media.setChannel("YouTube");
							media.setIcon(img);
							medias.add(media);
							added = true;
						}
					}
					index += 25;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return medias;
		}
	}
	
	public Vector<MediaItem> search(String tag) {
		// A cache lifetime of zero.
		YoutubePlaylist search = new YoutubePlaylist("search", "http://gdata.youtube.com/feeds/api/videos?vq="
				+ WebUtil.urlEncode(tag), 0);
		search.setWebModule(this);
		return search.getFullMediaItems(null);
	}
	
	public static void main(String[] args) {
		getVideoURL(WebUtil.urlDecode("http%3A%2F%2Fwww.youtube.com%2Fwatch%3Fv%3DdMH0bHeiRNg"));
	}

	/**
	 * Try get the video url from a youtube video page
	 * example: http://www.youtube.com/watch?v=YSy5XhT5Rpk
	 */
	public static String getVideoURL(String url) {
		String page = IOUtil.loadURLPage(url);
		// If the page has no "swfArgs" or no newline after it, an empty url is returned.
		int start = page.indexOf("swfArgs");
		if (start == -1)
			return "";
		page = page.substring(start);
		int end = page.indexOf("\n");
		if (end == -1)
			return "";
		page = page.substring(0, end);
		// Splitting on commas and colons puts each key next to its value. For example,
		// `"video_id": "abc", "t": "xyz"` yields vid abc and t xyz, and i++ skips over each value
		// token.
		String swfArgs[] = page.split(",|:");
		String vid = null;
		String t = null;
		for (int i = 0; i < swfArgs.length && (vid == null || t == null); i++) {
			String s = swfArgs[i];
			if (s.indexOf("video_id") != -1) {
				vid = swfArgs[i+1].replaceAll("\"", "").trim();
				i++;
			}
			if (s.indexOf("\"t\"") != -1) {
				t = swfArgs[i+1].replaceAll("\"", "").trim();
				i++;
			}
		}
		if (vid != null && t != null)
		{
			String video = "http://www.youtube.com/get_video?video_id=" + vid + "&t=" + t;
			System.out.println(video);
			return video;
		}
		return "";
	}
	
	/**
	 * A case-sensitive substring test anywhere in the string.
	 */
	public static boolean isYoutubeVideo(String vid)
	{
		if (vid.indexOf("youtube") != -1)
			return true;
		
		return false;
	}
}
