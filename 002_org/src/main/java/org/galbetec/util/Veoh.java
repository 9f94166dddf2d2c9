/*
 * Resolves a video page address on one video site to a playable URL through the site's REST
 * search, keyed by the last path segment. main is a manual check with a sample address.
 */
package org.galbetec.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Veoh {

	public static boolean isVeoh(String url) {
		return url.toLowerCase().startsWith("http://www.veoh.com/videos");
	}

	public static void main(String[] args) {
		System.out.println(getVideoURL("http://www.veoh.com/videos/v1675482A4t5MJtR"));
	}
	
	public static String getVideoURL(String url) {
		try {
			// http://www.veoh.com/videos/v1675482A4t5MJtR
			String id = url.substring(url.lastIndexOf("/") + 1);

			String response = IOUtil
					.loadURLPage("http://www.veoh.com/rest/v2/execute.xml?method=veoh.search.search&type=video&permalink="
							+ id + "&apiKey=YOUR_API_KEY");

			Pattern pat1 = Pattern.compile(".*fullPreviewHashPath=\"(.*)\".*");
			// If the attribute is absent, indexOf gives -1 and substring throws; the catch then
			// returns the input url unchanged.
			Matcher m1 = pat1.matcher(response.substring(response.indexOf("fullPreviewHashPath")));

			if (m1.find()) {
				String playURL = m1.group(1);
				return playURL;
			}
		} catch (Exception e) {
			System.out.println("Veoh.getVideoURL error : " + url);
			e.printStackTrace();
		}

		return url;
	}

}
