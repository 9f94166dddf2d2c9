/*
 * Holds a snapshot of a local VLC instance's playback status, plus static helpers that format play
 * times. load() reads the status from VLC's HTTP interface and XStream maps it onto these fields.
 * The getters then expose the snapshot, and getCurrentMedia() ties the reported node ids to the
 * playlist and media stored in HPSession. The first playlist node id comes from a separate
 * playlist page; it is fetched on first demand and then cached in the instance.
 */
package org.galbetec.util;

import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.data.MediaItem;

public class VLCInfo {
	/**
	 * No DOTALL flag, so a match can't span lines: it starts on the first line that holds both
	 * tags, and the greedy groups make group 2 the text inside the last <id> on that line.
	 */
	private static Pattern firstItemIDPat = Pattern
			.compile("(.*)<id>(.*)</id>(.*)");

	public static String STATE_LOADING = "loading";
	public static String STATE_PLAYING = "playing";
	public static String STATE_STOP = "stop";
	public static String STATE_UNKNOWN = "unknown";
	public static String STATE_PAUSED = "paused";

	/**
	 * Stays unknown when load() falls back to a default snapshot.
	 */
	protected String state = STATE_UNKNOWN;
	protected String currentNodeName = "";
	protected String currentNodeID = "0";
	protected String nextNodeID = "0";
	protected String prevNodeID = "0";
	/**
	 * Null means not fetched yet; getFirstNodeID fills it lazily.
	 */
	protected String firstNodeID = null;
	protected int currentPlayTime = 0; // In sec
	protected int currentPlayLength = 0; // In sec

	/**
	 * Filled by XStream from the element names aliased in load().
	 */
	protected Vector<AudioInfo> audioInfos = new Vector<AudioInfo>();
	protected Vector<SubTitleInfo> subTitleInfos = new Vector<SubTitleInfo>();
	protected Vector<ChapterInfo> chapterInfos = new Vector<ChapterInfo>();
	protected Vector<TitleInfo> titleInfos = new Vector<TitleInfo>();

	/**
	 * load() uses this constructor for its fallback snapshot, which keeps every default value.
	 */
	protected VLCInfo() {
	}

	static VLCInfo load() throws VLCControl.VLCException {
		try {
			URL infoURl = new URL("http://127.0.0.1:"
					+ VLCControl.getPort() + "/getinfo.html");
			ByteArrayOutputStream bout = new ByteArrayOutputStream();

			// The whole response is buffered in memory before parsing.
			StreamUtils.copy(infoURl.openStream(), bout);
			ByteArrayInputStream bin = new ByteArrayInputStream(bout
					.toByteArray());

			// The aliases map the XML element names onto these classes.
			XStream xstream = new XStream(new XstreamFixedDomDriver());
			xstream.alias("VLCInfo", VLCInfo.class);
			xstream.alias("AudioInfo", AudioInfo.class);
			xstream.alias("SubTitleInfo", SubTitleInfo.class);
			xstream.alias("ChapterInfo", ChapterInfo.class);
			xstream.alias("TitleInfo", TitleInfo.class);

			VLCInfo info = (VLCInfo) xstream.fromXML(bin);

			// If the name is still the literal placeholder text, VLC has no current item yet, so
			// the snapshot is marked loading and the name is cleared.
			if (info.currentNodeName.equals("current_node_name")) {
				info.state = STATE_LOADING;
				info.currentNodeName = "";
			}

			return info;
		} catch (Exception e) {
			System.out.println("Error to get VLC Info.");
		}
		return new VLCInfo();
	}

	/*
	 * return the first Id after the main playlist.
	 */
	public static String getActuelFirstNodeID() throws VLCControl.VLCException {
		String pllist = null;
		int cpt = 0;
		// Up to 10 attempts. The 300 ms pause runs after every attempt, a successful one included,
		// so each call takes at least 300 ms.
		while (pllist == null && cpt++ < 10) {
			pllist = IOUtil
					.loadURLPage("http://127.0.0.1:"
							+ VLCControl.getPort()
							+ "/vlccontrol.html?action=playlist");
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and stops retrying; pllist may still be null, which
				// yields "-1".
				Thread.currentThread().interrupt();
				break;
			}
		}
		// "-1" means the page never loaded; "0" below means it loaded but held no id.
		if (pllist == null)
			return "-1";
		Matcher matcher = firstItemIDPat.matcher(pllist);
		if (matcher.find()) {
			return matcher.group(2);
		}

		return "0";
	}

	/**
	 * Example: 3725 gives h=1, m=(3725-3600)/60=2, s=5, so "01:02:05". 125 gives h=0, so the hour
	 * is dropped: "02:05".
	 */
	public static String getVLCTime(int time) {
		DecimalFormat dformat = new DecimalFormat("00");

		int h = time / 3600;
		int m = (time - h * 3600) / 60;
		int s = time % 60;
		return (h != 0 ? dformat.format(h) + ":" : "") + dformat.format(m)
				+ ":" + dformat.format(s);
	}

	public static String getVLCResTimeLCD(int time, int currentime) {
		DecimalFormat dformat = new DecimalFormat("00");

		// A nonzero length shows remaining time, otherwise elapsed time. Example: time=3600,
		// currentime=600 gives 3000 s, so "00-50-00". Hours are always shown, separated by dashes.
		int h = (time != 0 ? (time - currentime) : currentime) / 3600;
		int m = ((time != 0 ? (time - currentime) : currentime) - h * 3600) / 60;
		int s = (time != 0 ? (time - currentime) : currentime) % 60;
		return dformat.format(h) + "-" + dformat.format(m) + "-"
				+ dformat.format(s);
	}

	public String getState() {
		return state;
	}

	public String getCurrentNodeName() {
		// Stored URL-encoded and decoded here as UTF-8; a null name gives "".
		return WebUtil.urlDecode(currentNodeName);
	}

	public String getCurrentNodeID() {
		return currentNodeID;
	}

	public String getNextNodeID() {
		return nextNodeID;
	}

	public String getPrevNodeID() {
		return prevNodeID;
	}

	public int getCurrentPlayTime() {
		return currentPlayTime;
	}

	public int getCurrentPlayLength() {
		return currentPlayLength;
	}

	public String getFirstNodeID() {
		// Cached once fetched, including "-1" or "0". A thrown VLCException leaves the field null,
		// so the next call retries.
		if (firstNodeID == null) {
			try {
				firstNodeID = getActuelFirstNodeID();
			} catch (VLCControl.VLCException e) {
				e.printStackTrace();
			}
		}

		return firstNodeID;
	}

	public MediaItem getCurrentMedia() {
		// a media stored in the session takes precedence over the playlist lookup
		MediaItem media = (MediaItem) HPSession.get("CURRENT_MEDIA");
		if (media != null)
			return media;
		// While VLC is loading, the node ids don't line up with the playlist.
		if (state.equals(STATE_LOADING))
			return null;
		List playlist = (List) HPSession.get("CURRENT_PLAYLIST");
		if (playlist == null)
			return null;

		try {
			// The position is the distance from the first node id. Example: first 4, current 10
			// gives 6, or 3 on 0.9.x.
			int firstPos = Integer.parseInt(getFirstNodeID());
			int currentPos = Integer.parseInt(getCurrentNodeID());

			// with VLC 0.9.x, node ids advance by two per playlist entry
			int playListPos = VLCControl.shareInstance().getVlcVersion()
					.indexOf("0.9.") != -1 ? (currentPos - firstPos) / 2
					: (currentPos - firstPos);

			// Out-of-range positions give null; this includes those computed from a "-1" first id.
			if (playListPos < 0 || playListPos >= playlist.size())
				return null;
			return (MediaItem) playlist.get(playListPos);
		} catch (NumberFormatException e) {
			System.out.println("Error : VLC info invalid");
			return null;
		}
	}

	public List getCurrentPlayList() {
		List playlist = (List) HPSession.get("CURRENT_PLAYLIST");
		// When the session has none, returns a fresh empty list that isn't stored back in the
		// session.
		return playlist == null ? new ArrayList() : playlist;
	}

	// Classes Generics Info

	public class GenericInfo {
		/**
		 * Common track entry: id, URL-encoded name, and whether the track is selected.
		 */
		int id;
		String name;
		boolean selected;

		GenericInfo() {
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return WebUtil.urlDecode(name);
		}

		public boolean isSelected() {
			return selected;
		}
	}

	/**
	 * The subclasses add no members; each only gives its own list a distinct XML alias.
	 */
	public class AudioInfo extends GenericInfo {
		AudioInfo() {
		}
	}

	public class SubTitleInfo extends GenericInfo {
		SubTitleInfo() {
		}
	}

	public class ChapterInfo extends GenericInfo {
		ChapterInfo() {
		}
	}

	public class TitleInfo extends GenericInfo {
		TitleInfo() {
		}
	}

	public Vector<AudioInfo> getAudioInfos() {
		return audioInfos;
	}

	public Vector<ChapterInfo> getChapterInfos() {
		return chapterInfos;
	}

	public Vector<SubTitleInfo> getSubTitleInfos() {
		return subTitleInfos;
	}

	public Vector<TitleInfo> getTitleInfos() {
		return titleInfos;
	}
}
