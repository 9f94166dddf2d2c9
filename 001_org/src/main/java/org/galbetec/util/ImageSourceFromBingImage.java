/*
 * Fetches a web image search results page for a term and pulls image addresses out of its text.
 * getImages fills in the query address, loads the page through IOUtil, then walks each ;furl=
 * marker up to the next double quote. Each value found becomes a URL, and the walk can stop at
 * maxImage. A page that fails to load gives an empty array, and malformed addresses are skipped.
 */
package org.galbetec.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

public class ImageSourceFromBingImage implements ImageSource {
	private static final MessageFormat BING_IMAGE_URL = new MessageFormat("http://www.bing.com/images/search?q={0}");
	
	private String search;
	/**
	 * -1 means no limit; a limit of zero or below never equals a size of one or more, so no cap
	 * applies either.
	 */
	private int maxImage = -1;
	
	public ImageSourceFromBingImage(final String search) {
		super();
		this.search = StringUtil.gsub(search, "Inconnu ", "");
	}
	
	public ImageSourceFromBingImage(final String search, final int maxImage) {
		super();
		this.search = StringUtil.gsub(search, "Inconnu ", "");
		this.maxImage = maxImage;
	}
	
	public URL[] getImages() {
		final String bingImageSearchUrl = BING_IMAGE_URL.format(new Object[] { WebUtil.urlEncode(search) });
		final String page = IOUtil.loadURLPage(bingImageSearchUrl);
		if (page == null) {
			System.out.println("Erreur lors de la récupération des images de Bing.");
			return new URL[0];
		}
		final Collection<URL> col = new ArrayList<URL>();
		int idx = page.indexOf(";furl=");
		while (idx >= 0) {
			final int end = page.indexOf("\"", idx + 1);
			final String imagDesc = page.substring(idx + ";furl=".length(), end);
			idx = page.indexOf(";furl=", end);
			String imgUrl = imagDesc;
			
			if (!imgUrl.startsWith("http://")) {
				imgUrl = "http://" + WebUtil.urlDecode(imgUrl);
			}
			
			try {
				col.add(new URL(imgUrl));
				if (maxImage != -1) {
					if (col.size() == maxImage) {
						break;
					}
				}
			} catch (MalformedURLException e) {
				System.out.println("Bing image url malformed : " + imgUrl);
				e.printStackTrace();
			}
		}
		return col.toArray(new URL[col.size()]);
	}
	
	/**
	 * Runs one search for a sample term and discards the result, so it prints only on load or
	 * address errors.
	 */
	public static void main(String[] args) throws Exception {
		new ImageSourceFromBingImage("paysages").getImages();
	}
}
