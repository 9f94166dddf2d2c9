/*
 * A video stream entry with an optional description, where an empty icon string counts as no icon.
 * It also has a static helper that reports a viewed item to a remote statistics page on a
 * background thread. Each of the helper's four values has its single quotes doubled and is
 * URL-encoded before being added as a query parameter.
 */
package org.galbetec.util.vod;

import org.galbetec.data.WEBVideoStream;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;
import org.galbetec.util.WebUtil;

public class VODStream extends WEBVideoStream implements VODElement {
	String description;

	public String getDescription() {
		// Returns "" rather than null, so callers can show or concatenate it without a null check.
		return description == null ? "" : description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getIcon() {
		return icon != null && !icon.equals("") ? icon : null;
	}

	public static void notifyCount(final String section, final String playlist, final String title, final String url) {
		// A new thread is used so the caller is not held up by the network request; the response
		// is only printed.
		new Thread(new Runnable() {
			public void run() {
				String urlrequest = "http://stats.example/vod/vodstat.php?";
				urlrequest += "SECTION=" + WebUtil.urlEncode(StringUtil.gsub(section, "'", "''"));
				urlrequest += "&PLAYLIST=" + WebUtil.urlEncode(StringUtil.gsub(playlist, "'", "''"));
				urlrequest += "&TITLE=" + WebUtil.urlEncode(StringUtil.gsub(title, "'", "''"));
				urlrequest += "&URL=" + WebUtil.urlEncode(StringUtil.gsub(url, "'", "''"));
				System.out.println(IOUtil.loadURLPage(urlrequest));
			}
		}).start();
	}
	public static void main(String[] args)  {
		notifyCount("HomePlayer VOD", "Films", "Bee movie", "http://www.megavideo.com/?v=EE08G30A");
	}
}
