/*
 * Looks up album cover images by putting the URL-encoded artist and album into a search address,
 * loading the result page through IOUtil and pulling image addresses out of its HTML with a
 * regular expression. getImages does all the work on each call, using only the stored search terms
 * and an optional cap on how many URLs to return.
 */
package org.galbetec.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoverFromSlothRadio implements ImageSource {
	private static final MessageFormat URL = new MessageFormat(
			"http://www.slothradio.com/covers/?adv=1&artist={0}&album={1}&imgsize=m&sort=orig-rel-date"); //$NON-NLS-1$

	/**
	 * Because the pattern starts and ends with .*, which stops at line breaks, each line gives at
	 * most one match, the last image tag of that form on the line.
	 */
	private static Pattern pat = Pattern
			.compile(".*<div class=\"album.{1,2}\"><img src=\"(.{1,200})\" width=.*"); //$NON-NLS-1$

	private String artist;

	private String album = ""; //$NON-NLS-1$

	private int maxImage = -1;

	public CoverFromSlothRadio(String artist, String album) {
		super();
		this.artist = artist;
		this.album = album;
	}

	public CoverFromSlothRadio(String artist, String album, int maxImage) {
		super();
		this.artist = artist;
		// Only this constructor replaces the album value "Inconnu" with an empty string; the
		// two-argument constructor keeps the album as given and leaves maxImage at -1, meaning no
		// cap.
		this.album = album.equals("Inconnu") ? "" : album; //$NON-NLS-1$ //$NON-NLS-2$
		this.maxImage = maxImage;
	}

	public URL[] getImages() {
		String googleImageSearchUrl = URL
				.format(new Object[] { WebUtil.urlEncode(artist), WebUtil.urlEncode(album) });

		String page = IOUtil.loadURLPage(googleImageSearchUrl);

		if ((page == null) || (page.indexOf("<!-- RESULT ITEM START -->") == -1)) { //$NON-NLS-1$
			return new URL[] {};
		} else {
			// Cutting off everything before the first result marker keeps image tags above the
			// results out of the matches.
			page = page.substring(page.indexOf("<!-- RESULT ITEM START -->")); //$NON-NLS-1$

			Collection<URL> col = new ArrayList<URL>();
			Matcher m = pat.matcher(page);
			while (m.find()) {
				String imgUrl = m.group(1);
				System.out.println(imgUrl);

				try {
					col.add(new URL(imgUrl));
					// A malformed URL is logged and skipped and does not count toward the cap;
					// with maxImage 3 the loop stops right after the third valid URL.
					if ((maxImage != -1) && (col.size() == maxImage))
						break;
				} catch (MalformedURLException e) {
					System.out.println("Google image url malformed : " + imgUrl); //$NON-NLS-1$
					e.printStackTrace();
				}
			}

			return col.toArray(new URL[col.size()]);
		}
	}

	public static void main(String[] args) throws Exception {
		new CoverFromSlothRadio("Abba", "").getImages(); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
