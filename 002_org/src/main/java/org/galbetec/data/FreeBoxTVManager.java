package org.galbetec.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Vector;

import org.galbetec.cache.PlaylistUpdateTask;
import org.galbetec.util.GUIDGenerator;
import org.galbetec.util.IOUtil;
import org.galbetec.util.XMLTV;

public class FreeBoxTVManager extends MediaManager {

	public static final String PLAYLIST_URL = "http://mafreebox.freebox.fr/freeboxtv/playlist.m3u";

	public FreeBoxTVManager() {
		super();
		initFilters();
	}

	public void initFilters() {
		this.setMediaItemClass(FreeBoxTV.class);
		Vector<MediaItemFilter> filters=new Vector<MediaItemFilter>();
		filters.addElement(new MediaItemFilter("BY_GENRE"));
		setFilters(filters);
	}

	/**
	 * Reachable when the playlist URL returns any bytes.
	 */
	public boolean isAccessible() {
		byte[] res = IOUtil
				.readURLBytes("http://mafreebox.freebox.fr/freeboxtv/playlist.m3u");
		if (res != null)
			return true;
		return false;
	}

	/**
	 * The entries of the box's playlist as {"number - name", stream}: an "#EXTINF:0,number - name"
	 * line, then the stream. A radio is one audio track of a stream: its
	 * "#EXTVLCOPT:audio-track-id=N" line is kept at the end of the stream as "&audio-track-id=N",
	 * where the players read it back.
	 */
	static Vector<String[]> readBoxPlaylist() throws IOException {
		Playlist m3u = new Playlist();
		m3u.setPath(PLAYLIST_URL);
		BufferedReader reader = m3u.getBufferReader();
		Vector<String[]> entries = new Vector<String[]>();
		String title = null;
		String track = "";
		for (String line; (line = reader.readLine()) != null;) {
			if (line.startsWith("#EXTINF:")) {
				title = line.substring(line.indexOf(',') + 1).trim();
				track = "";
			} else if (line.startsWith("#EXTVLCOPT:audio-track-id=")) {
				track = "&" + line.substring("#EXTVLCOPT:".length());
			} else if (title != null && !line.startsWith("#") && line.trim().length() > 0) {
				entries.add(new String[] { title, line.trim() + track });
				title = null;
			}
		}
		reader.close();
		return entries;
	}

	/** A playlist of the media of a type, for PlaylistUpdateTask; no name stands for all of them. */
	static PlaylistUpdateTask.ExternPlaylist boxList(String name, String mediaType) {
		PlaylistUpdateTask.ExternPlaylist list = new PlaylistUpdateTask.ExternPlaylist();
		list.name = name;
		list.mediaType = mediaType;
		list.playlistURl = PLAYLIST_URL;
		list.autolist = true;
		return list;
	}

	/** Replaces the stored channels by the TV channels of the box's playlist. */
	public void updateFreeBoxTV() throws IOException {
		Vector<MediaItem> channels = new Vector<MediaItem>();
		for (String[] entry : readBoxPlaylist()) {
			int dash = entry[0].indexOf(" - ");
			if (entry[1].indexOf("&audio-track-id=") == -1 && dash > 0) {
				FreeBoxTV tv = new FreeBoxTV();
				try {
					tv.setChannel(entry[0].substring(0, dash));
				} catch (NumberFormatException e) {
					continue;
				}
				tv.setTitle(entry[0].substring(dash + 3));
				tv.setPath(entry[1]);
				tv.setGUID(GUIDGenerator.makeGUID(entry[1]));
				channels.add(tv);
			}
		}
		PlaylistUpdateTask.update(boxList("", FreeBoxTV.nomType), channels, null, true);
	}

	/**
	 * Sélectionne la Freeboxtv dont le title correspond au title de la chaine passé en parametre<br>
	 * return null if free tv not found
	 * @param channelName
	 * @return FreeBoxTV
	 */
	public FreeBoxTV getFreeBoxTV(String channelName) {

		for (int i = 0; i < getMediaItems().size(); i++) {
			FreeBoxTV tv = (FreeBoxTV) getMediaItems().get(i);
			String progChannel = XMLTV.getFreeboxChannelToProgChannel(tv
					.getTitle());
			// Compares the channel name after mapping each item's title to its program channel
			// name.
			if (progChannel.equals(channelName))
				return tv;
		}

		return null;
	}


}
