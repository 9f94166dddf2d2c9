package org.galbetec.data;

import java.util.Vector;

import org.galbetec.util.IOUtil;
import org.galbetec.util.XMLTV;

public class FreeBoxTVManager extends MediaManager {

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
