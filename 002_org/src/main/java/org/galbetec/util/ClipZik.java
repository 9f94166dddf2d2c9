/*
 * Resolves a clip page to a video address. It fetches the page through an HTTP proxy set in the
 * system properties, then looks for an embedded Dailymotion player link, which it rebuilds as a
 * video page URL. Failing that, it takes a file= parameter, strips "&rel=1" from it and
 * URL-decodes it.
 */
package org.galbetec.util;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClipZik {

	public static boolean isClipZik(String url) {
		if (url.toLowerCase().indexOf("www.clipzik.com") != -1) {
			return true;
		}
		return false;
	}

	static Pattern PATCLIP1 = Pattern
			.compile(".*<embed src=\"http://www.dailymotion.com/swf/(.*)\" type=.*");
	static Pattern PATCLIP2 = Pattern.compile(".*file=(.*)&logo=.*");

	public static String getVideoURL(String url) {

		// These properties are JVM-wide, so any connection opened before they are removed below
		// also goes through the proxy.
		Properties systemSettings = System.getProperties();
		systemSettings.put("http.proxyHost", "proxy.free.fr");
		systemSettings.put("http.proxyPort", "3128");

		String page = IOUtil.loadURLPage(url);

		systemSettings.remove("http.proxyHost");
		systemSettings.remove("http.proxyPort");

		try {
			Matcher mc1 = PATCLIP1.matcher(page);

			if (mc1.find()) {
				String clipurl = mc1.group(1);
				// Keeps the id up to the first '&'; with no '&', substring throws and the catch
				// turns that into a null result.
				clipurl = clipurl.substring(0, clipurl.indexOf("&"));

				return "http://www.dailymotion.com/video/" + clipurl;
			} else {
				Matcher mc2 = PATCLIP2.matcher(page);
				if (!mc2.find())
					return null;

				String clipurl = mc2.group(1);
				clipurl = StringUtil.gsub(clipurl, "&rel=1", "");
				clipurl = WebUtil.urlDecode(clipurl);

				return clipurl;
			}

		} catch (Exception e) {
			System.out.println(url);
			System.out.println("ClipZik.getVideoURL error: " + e.getMessage());
		}
		return null;

	}

}
