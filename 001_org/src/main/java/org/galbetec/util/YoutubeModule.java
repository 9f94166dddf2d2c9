/*
 * Supplies YouTube videos as media items through one shared module: two automatic cached playlists
 * plus an on-demand tag search. Each YoutubePlaylist downloads its REST url as UTF-8, splits the
 * reply at video elements, pulls out title, thumbnail and url by regex, and turns each entry that
 * has a url into a WEBVideoStream. search builds a throwaway playlist with zero cache validity and
 * reads it through getFullMediaItems.
 */
package org.galbetec.util;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.data.MediaItem;
import org.galbetec.data.WEBVideoStream;

public class YoutubeModule extends VideoWebModule {

	/**
	 * Created when the class loads; the private constructor keeps outside code to this one
	 * instance.
	 */
	static YoutubeModule instance = new YoutubeModule();

	public static YoutubeModule shareInstance() {
		return instance;
	}

	private YoutubeModule() {
		super();
	}

	@Override
	protected void initPlaylists() {
		// Cache validity is in milliseconds: 3600 * 1000 is one hour, and 24 * 3600 * 1000 is one
		// day for the weekly popular list.
		addPlaylist(new YoutubePlaylist("Les plus r\u00e9centes", "http://www.youtube.com/api2_rest?method=youtube.videos.list_featured&dev_id=YOUR_DEV_ID", 3600
				* 1000));
		addPlaylist(new YoutubePlaylist("Les plus regard\u00e9es", "http://www.youtube.com/api2_rest?method=youtube.videos.list_popular&dev_id=YOUR_DEV_ID&time_range=week",
				24 * 3600 * 1000));
	}

	public class YoutubePlaylist extends CachePlaylist {
		String url = null;

		public YoutubePlaylist(String name, String url, long timeCacheValid) {
			super(timeCacheValid);
			setName(name);
			setAutomatic(true);
			this.url = url;
		}

		private String getValue(String text, String tag) {
			// The greedy leading .* makes find land on the last opening tag in a line, and the
			// group runs to the last closing tag in that line; no match gives the empty string.
			Pattern patImg = Pattern.compile(".*<" + tag + ">(.*)</" + tag + ">");
			Matcher m1 = patImg.matcher(text);
			if (m1.find()) {
				return m1.group(1);
			} else {
				return "";
			}
		}

		@Override
		protected Vector<MediaItem> getMedias() {
			Vector<MediaItem> medias = new Vector<MediaItem>();
			try {
				String page = new String(IOUtil.readURLBytes(url), "UTF-8");
				// Piece 0 is the text before the first video element, so the loop starts at 1.
				String[] tab = page.split("<video>");
				for (int i = 1; i < tab.length; i++) {
					String title = getValue(tab[i], "title");
					String img = getValue(tab[i], "thumbnail_url");
					String mediaurl = getValue(tab[i], "url");
					if (!mediaurl.equals("")) {
						mediaurl = StringUtil.gsub(mediaurl, "www.youtube.com/", "youtube.com/watch");
						WEBVideoStream media = new WEBVideoStream();
						media.setPath(mediaurl);
						media.setTitle(title);
						media.setChannel("YouTube");
						media.setIcon(img);
						medias.add(media);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return medias;
		}
	}

	public Vector<MediaItem> search(String tag) {
		YoutubePlaylist search = new YoutubePlaylist("search", "http://www.youtube.com/api2_rest?method=youtube.videos.list_by_related&dev_id=YOUR_DEV_ID&tag="
				+ WebUtil.urlEncode(tag) + "&per_page=100", 0);
		return search.getFullMediaItems(null);
	}

	public static void main(String args[]) {
		long time = System.currentTimeMillis();
		new org.galbetec.util.YoutubeModule().search("Cissé");
		System.out.println((System.currentTimeMillis() - time) + " ms");
	}

}
