/*
 * Scrapes music video listing pages into an XML file of Clip elements. update first runs
 * parseTop100, which fills top100 keyed by video path. Each enabled genre pass then writes the
 * clips not in that map and, for those that are, only overwrites the stored genre, so each ranked
 * clip is written once at the end with its rank. Artist icons are fetched at most once per artist
 * through imageCache, which all passes share. Every page load goes through getPage, which retries
 * with a pause between attempts.
 */
package org.galbetec.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.galbetec.cache.CacheUtils;
import org.galbetec.data.WEBClip;

public class YahooClipParser {

	/**
	 * Sent with every page request.
	 */
	private static String cookie = "YAHOO_COOKIE_PLACEHOLDER";

	/**
	 * Maps an artist name to an icon URL; setImageCache lets a caller supply a prefilled map.
	 */
	private Map<String, String> imageCache = new HashMap<String, String>();

	/**
	 * Filled by parseTop100 and read by parseGenre and update; keyed by the video path taken from
	 * the listing.
	 */
	private Map<String, WEBClip> top100 = new HashMap<String, WEBClip>();

	/**
	 * Makes at most five loads with four pauses between failed ones. A null or empty reply counts
	 * as failure, and after the fifth attempt the last result is returned, which may still be null
	 * or empty.
	 */
	public String getPage(String url) {
		String page = ""; //$NON-NLS-1$
		int tryp = 0;
		while (page == null || page.equals("")) { //$NON-NLS-1$
			page = IOUtil.loadURLPage(url, cookie);
			if (++tryp == 5) {
				break;
			}
			if (page == null || page.equals("")) { //$NON-NLS-1$
				CacheUtils.sleep(1000, 2000);
			}
		}
		return page;
	}

	String extractImage(String urlimage) {
		String pageimage = getPage(urlimage);
		// Takes the text from the image cell marker up to the width attribute, then everything
		// after src=". If either marker is missing the result is empty. A null page throws, and
		// the callers catch that and leave the image unset.
		String image = extract(pageimage, "<td valign=\"top\" width=\"135\" align=\"center\">", "\" wi"); //$NON-NLS-1$
		image = extract(image, "src=\"", ""); //$NON-NLS-1$

		return image;
	}

	public void parseTop100() {
		long time = System.currentTimeMillis();
		System.out.println("Start parseTop100"); //$NON-NLS-1$
		int topPos = 1;
		// Reads five list pages; topPos keeps counting across them, so ranks continue from one
		// page to the next.
		for (int i = 0; i < 5; i++) {
			String page = getPage("http://fr.music.yahoo.com/musicvideos/lists/top.asp?p=" + (i + 1)); //$NON-NLS-1$
			if (page == null) {
				continue;
			}

			String[] sections = page.split("<td class=\"listitem\">"); //$NON-NLS-1$
			// Element 0 is the text before the first list item, so parsing starts at 1.
			for (int s = 1; sections != null && s < sections.length; s++) {
				String url = extract(sections[s], "Video(", ")"); //$NON-NLS-1$

				// With an empty begin marker, extract reads from the start of the section to the
				// first </td>.
				String artist = StringUtil.removeHTMLCode(extract(sections[s], "", "</td>")).trim(); //$NON-NLS-1$
				String title = StringUtil.removeHTMLCode(extract(sections[s], "<td class=\"listheader\">", "</a></td>")).trim(); //$NON-NLS-1$
				String image = imageCache.get(artist);
				if (image == null) {
					String urlimage = extract(sections[s], "href=\"", "\""); //$NON-NLS-1$
					try {
						image = extractImage(urlimage);
						imageCache.put(artist, image);
					} catch (Exception e) {
						// don't care it means no image for the moment
					}
				}

				WEBClip clip = new WEBClip();
				clip.setArtist(artist);
				clip.setTitle(title);
				clip.setPath(url);
				clip.setIcon(image == null ? "" : image); //$NON-NLS-1$
				clip.setTopPosition(topPos);
				clip.setGenre("New"); //$NON-NLS-1$
				// A later clip with the same path replaces the earlier one, but topPos still
				// advances.
				top100.put(url, clip);

				System.out.print("."); //$NON-NLS-1$
				topPos++;
			}
		}
		// One more than the number of items parsed.
		System.out.println(topPos);
		System.out.println("Finished parseTop100 in " + (System.currentTimeMillis() - time) + "ms"); //$NON-NLS-1$
	}

	public void parseNew(PrintStream out) throws IOException {
		long time = System.currentTimeMillis();
		System.out.println("Start parseNew"); //$NON-NLS-1$

		int count = 0;
		for (int i = 0; i < 5; i++) {
			String page = getPage("http://fr.music.yahoo.com/musicvideos/lists/new.asp?p=" + (i + 1)); //$NON-NLS-1$
			if (page == null) {
				continue;
			}

			String[] sections = page.split("<td class=\"listitem\">"); //$NON-NLS-1$
			for (int s = 1; sections != null && s < sections.length; s++) {
				String url = extract(sections[s], "Video(", ")"); //$NON-NLS-1$

				String artist = StringUtil.removeHTMLCode(extract(sections[s], "", "</td>")).trim(); //$NON-NLS-1$
				String title = StringUtil.removeHTMLCode(extract(sections[s], "<td class=\"listheader\">", "</a></td>")).trim(); //$NON-NLS-1$
				String image = imageCache.get(artist);
				if (image == null) {
					String urlimage = extract(sections[s], "href=\"", "\""); //$NON-NLS-1$
					try {
						image = extractImage(urlimage);
						imageCache.put(artist, image);
					} catch (Exception e) {
						// don't care it means no image for the moment
					}
				}
				// New clips are written at once with rank 0 and are not checked against top100.
				writeClip(out, artist, title, url, image, "New", "0"); //$NON-NLS-1$
				count++;
				System.out.print("."); //$NON-NLS-1$
			}
		}
		System.out.println(" " + count);
		System.out.println("Finished parseNew in " + (System.currentTimeMillis() - time) + "ms"); //$NON-NLS-1$
	}

	public void parseGenre(String genreID, String genreName, PrintStream out) throws IOException {
		int i = 0;
		int count = 0;
		boolean status = true;
		// status is reset to false for each page and set back to true after each handled item. A
		// page with no list items therefore ends the loop, as do an empty page and reaching the
		// limit.
		while (status) {
			i++;
			String page = getPage("http://fr.music.yahoo.com/musicvideos/genrehub.asp?genreID=" + genreID + "&p=" + i); //$NON-NLS-1$
			if (page == null || page.equals("")) { //$NON-NLS-1$
				break; // no more videos
			}
			status = false;
			String[] sections = page.split("<td class=\"listitem\">"); //$NON-NLS-1$
			for (int s = 1; sections != null && s < sections.length; s++) {
				String url = extract(sections[s], "Video(", ")"); //$NON-NLS-1$
				// Ranked clips are not written here. Their genre is overwritten, so a clip listed
				// in several enabled genres keeps the last one, and update writes it.
				WEBClip topPos = top100.get(url);
				if (topPos == null) {
					String artist;
					artist = StringUtil.removeHTMLCode(extract(sections[s], "", "</td>")).trim(); //$NON-NLS-1$
					String title = StringUtil.removeHTMLCode(extract(sections[s], "<td class=\"listheader\">", "</a></td>")).trim(); //$NON-NLS-1$
					String image = imageCache.get(artist);
					if (image == null) {
						String urlimage = extract(sections[s], "href=\"", "\""); //$NON-NLS-1$
						try {
							image = extractImage(urlimage);
							imageCache.put(artist, image);
						} catch (Exception e) {
							// don't care it means no image for the moment
						}
					}

					writeClip(out, artist, title, url, image, genreName, "0"); //$NON-NLS-1$
					count++;
				} else {
					// Already a top100 category
					topPos.setGenre(genreName);
				}
				// Also true while count is still 0 or stays at a multiple of 100, so repeated
				// ranked items trigger it again.
				if (count % 100 == 0) {
					System.gc();
				}
				// The per-genre limit is read from the WEBCLIP settings under genreName + ".Max",
				// with 500 passed as the fallback.
				if (count >= UserConfig.shareInstance().get("WEBCLIP", genreName + ".Max", 500)) { //$NON-NLS-1$
					status = false;
					break;
				}
				status = true;
			}
			System.out.println(genreName + " Page " + i + " - " + count); //$NON-NLS-1$
		}
	}

	/**
	 * Every value except topPosition goes through toXML, and a null image gives an empty icon
	 * element.
	 */
	void writeClip(PrintStream out, String artist, String title, String url, String image, String genreName, String topPosition) throws IOException {
		out.println("  <Clip>"); //$NON-NLS-1$
		out.println("    <icon>" + (image == null ? "" : toXML(image)) + "</icon>"); //$NON-NLS-1$ //$NON-NLS-2$
		out.println("    <artist>" + toXML(artist) + "</artist>"); //$NON-NLS-1$
		out.println("    <title>" + toXML(title) + "</title>"); //$NON-NLS-1$
		out.println("    <path>" + toXML(url) + "</path>"); //$NON-NLS-1$
		out.println("    <genre>" + toXML(genreName) + "</genre>"); //$NON-NLS-1$
		out.println("    <topPosition>" + topPosition + "</topPosition>"); //$NON-NLS-1$
		out.println("  </Clip>"); //$NON-NLS-1$
	}

	String toXML(String txt) {
		// & is replaced first so that the entities added by the later steps are not escaped twice.
		// Double quotes are left unchanged, which is enough for element text.
		txt = txt.replaceAll("&", "&amp;"); //$NON-NLS-1$
		txt = txt.replaceAll("<", "&lt;"); //$NON-NLS-1$
		txt = txt.replaceAll(">", "&gt;"); //$NON-NLS-1$
		txt = txt.replaceAll("'", "&apos;");
		return txt;
	}

	/**
	 * Returns the text strictly between begin and the next end after it. An empty begin means the
	 * start of the string and an empty end means its end. A missing marker or a zero-length span
	 * gives "". For example, extract("Video(12)", "Video(", ")") finds ")" at 8 and returns
	 * substring(6, 8), which is "12"; "Video()" returns "" because 6 - 6 < 1.
	 */
	String extract(String str, String begin, String end) {
		final int index1 = begin.equals("") ? 0 : str.indexOf(begin); //$NON-NLS-1$
		if (index1 == -1) {
			return ""; //$NON-NLS-1$
		}
		final int index2 = end.equals("") ? str.length() : str.indexOf(end, index1 + begin.length()); //$NON-NLS-1$
		if (index2 == -1) {
			return ""; //$NON-NLS-1$
		}
		if (index2 - (index1 + begin.length()) < 1) {
			return ""; //$NON-NLS-1$
		}
		return str.substring(index1 + begin.length(), index2);
	}

	public void update(String clipFile) throws IOException {

		// Must run before the genre passes, which check top100 to skip ranked clips.
		parseTop100();
		// The stream writes UTF-8 to match the declared encoding and flushes on each println. The
		// finally block closes it even when a pass throws.
		PrintStream out = new PrintStream(new FileOutputStream(clipFile), true, "UTF-8"); //$NON-NLS-1$
		try {
			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
			out.println("<Medias>"); //$NON-NLS-1$

			if (HPConf.getBool(HPConf.WEBCLIP_POP_ACTIVATED)) {
				parseGenre("7318647", "Pop", out); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (HPConf.getBool(HPConf.WEBCLIP_ROCK_ACTIVATED)) {
				parseGenre("7318650", "Rock", out); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (HPConf.getBool(HPConf.WEBCLIP_D_E_ACTIVATED)) {
				parseGenre("7318636", "Dance/Electro", out); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (HPConf.getBool(HPConf.WEBCLIP_RAP_ACTIVATED)) {
				parseGenre("7318638", "Rap", out); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (HPConf.getBool(HPConf.WEBCLIP_R_B_ACTIVATED)) {
				parseGenre("7318648", "R&B", out); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (HPConf.getBool(HPConf.WEBCLIP_REGGAE_ACTIVATED)) {
				parseGenre("7318637", "Reggae", out); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (HPConf.getBool(HPConf.WEBCLIP_NEW_ACTIVATED)) {
				parseNew(out);
			}
			// HashMap order is not by rank, so ranked clips come out in no fixed order. Each
			// carries the genre of the last enabled pass that listed it, or New if none did.
			Iterator it = top100.values().iterator();
			while (it.hasNext()) {
				WEBClip topPos = (WEBClip) it.next();
				// writeClip escapes the icon itself
				writeClip(out, topPos.getArtist(), topPos.getTitle(), topPos.getPath(), topPos.getIcon() == null ? "" : topPos.getIcon(), topPos.getGenre(), Integer.toString(topPos.getTopPosition())); //$NON-NLS-1$
			}

			out.println("</Medias>"); //$NON-NLS-1$
		} finally {
			IOUtil.silentlyClose(out);
		}
	}

	public void setImageCache(Map<String, String> imageCache) {
		this.imageCache = imageCache;
	}
}
