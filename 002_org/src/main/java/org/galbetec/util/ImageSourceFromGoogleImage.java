/*
 * Fetches a Google Images results page for one search term and pulls image addresses out of its
 * raw text as URLs. The term is URL-encoded into a fixed query template and the page is loaded
 * whole. getImages then scans the page for each occurrence of a literal marker and takes the text
 * up to the next literal terminator. The second constructor sets a count limit that can stop the
 * scan early.
 */
package org.galbetec.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

public class ImageSourceFromGoogleImage implements ImageSource {
	private static final MessageFormat GOOGLE_IMAGE_URL = new MessageFormat("http://images.google.fr/images?q={0}");
	private String search;
	/**
	 * -1 means no limit; any other value stops the scan once that many URLs have been collected.
	 */
	private int maxImage = -1;
	public ImageSourceFromGoogleImage(String search) {
		this.search = search;
	}
	public ImageSourceFromGoogleImage(String search, int maxImage) {
		this.search = search;
		this.maxImage = maxImage;
	}
	
	public URL[] getImages() {
		String googleImageSearchUrl = GOOGLE_IMAGE_URL.format(new Object[] {WebUtil.urlEncode(this.search)});
		String page = IOUtil.loadURLPage(googleImageSearchUrl);
		if (page == null) {
			System.out.println("Erreur lors de la récupération des images de Google.");
			// A failed page load yields an empty array rather than null, so callers can loop over
			// the result directly.
			return (new URL[0]);
		}
		Collection<URL> col = new ArrayList<URL>();
		int idx = page.indexOf("imgurl\\x3d");
		while (idx >= 0) {
			int end1 = page.indexOf("\\x26", idx+1);
			String imagDesc = page.substring(idx + "imgurl\\x3d".length(), end1);
			String imgUrl = imagDesc;
			if (!imgUrl.startsWith("http://")) {
				imgUrl = "http://" + WebUtil.urlDecode(imgUrl);
			}
			try {
				col.add(new URL(imgUrl));
				// The limit is checked only after a successful add, so malformed entries don't
				// count; with maxImage 3, scanning stops right after the third valid URL.
				if ((maxImage != -1) && (col.size() == maxImage)) {
					break;
				}
			} catch (MalformedURLException e) {
				System.out.println("Google image url malformed : " + imgUrl);
				e.printStackTrace();
			}

			// Searching from end1 rather than idx skips the text just consumed.
			idx = page.indexOf("imgurl\\x3d", end1);
		}
		return col.toArray(new URL[col.size()]);
	}
	
	public static void main(String[] args) throws Exception {
		new ImageSourceFromGoogleImage("paysages").getImages();
	}
}
