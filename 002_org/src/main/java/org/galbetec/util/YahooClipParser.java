/*
 * Fetches video listing pages over HTTP with a shared cookie, pulls clip attributes out of each
 * page with one regular expression, and writes each clip as an XML Clip element to a stream the
 * caller supplies. getPage retries fetches; each parse method walks numbered pages, runs CLIP_PAT
 * over them and passes the artist, title, id and image groups to writeClip, which escapes them
 * through toXML. The parse methods emit only Clip elements with no root element, while update
 * writes a complete but empty Medias document.
 */
package org.galbetec.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.cache.CacheUtils;

/**
 * Use to get the main clips urls on yahoo music
 *
 */
public class YahooClipParser {
	
	/**
	 * Sent with every request that getPage makes.
	 */
	private static String cookie = "YAHOO_COOKIE_PLACEHOLDER";

	public YahooClipParser() {
		
	}

	/** Load then return requested url page */
	public String getPage(String url) {
		// Starting from an empty page makes the loop run at least once. The break at five attempts
		// comes before the sleep, so there is no pause after the last attempt, and the result may
		// still be null or empty.
		String page = "";
		int tryp = 0;
		while (page == null || page.equals("")) {
			page = IOUtil.loadURLPage(url, cookie);
			tryp++;
			if (tryp == 5)
				break;
			if (page == null || page.equals(""))
				CacheUtils.sleep(1000, 2000);
		}
		return page;
	}

	/** Find image url in a diffrent page using a string between specified strings */
	String extractImage(String urlimage) {
		// Links containing "javascr" are not fetched and yield an empty image.
		if (urlimage.indexOf("javascr") != -1)
			return "";
		String pageimage = getPage(urlimage);
		// Two passes: the first keeps the text from that cell up to the next quote followed by
		// "wi", and the second keeps everything after src=". For example, `<img src="a.jpg" width`
		// becomes `<img src="a.jpg` and then `a.jpg`.
		String image = extract(pageimage, "<td valign=\"top\" width=\"135\" align=\"center\">", "\" wi");
		image = extract(image, "src=\"", "");
		return image;
	}

	/**
	 * Groups are vid, vname, aid, aname, img130 and img73 in order. Because the leading and
	 * trailing `.*` do not cross newlines, each find covers a whole line and so matches at most
	 * once per line.
	 */
	static Pattern CLIP_PAT = Pattern.compile(".*<div class=\"ymusic_mediaInfo\" vid=\"(.*)\" vname=\"(.*)\" aid=\"(.*)\" aname=\"(.*)\" img130=\"(.*)\" img73=\"(.*)\">.*");
	
	/** parse top 100 page (http://new.fr.music.yahoo.com/videos/charts) 
	 * @throws IOException */
	public void parseTop100(PrintStream out) throws IOException {
		long time = System.currentTimeMillis();
		System.out.println("Start parseTop100");
		String page;
		Matcher m;
		// Positions continue across pages, so the first clip on page two follows the last one on
		// page one; the value printed at the end is one more than the number of clips written.
		int topPos = 1;
		// A fixed five pages are read, stopping early at the first failed fetch.
		for (int i = 0; i < 5; i++) {
			page = getPage("http://new.fr.music.yahoo.com/videos/charts/?cat=popular&page=" + (i + 1));
			if (page == null || page.equals(""))
				break;

			m = CLIP_PAT.matcher(page);
			while (m.find()) {
				String url = m.group(1);
				String title = m.group(2);
				String artist = m.group(4);
				String img = m.group(5);
				// Double quotes are stripped from the title here because toXML does not escape
				// them.
				writeClip(out, artist, StringUtil.gsub(title, "\"", ""), url, img, "Top100", Integer.toString(topPos));
				System.out.print(".");
				topPos ++;
			}
		}		
		System.out.println(topPos);
		System.out.println("Finished parseTop100 in " + (System.currentTimeMillis() - time) + "ms");
	}

	/** parse musique page (http://new.fr.music.yahoo.com/videos/new) 
	 * @throws IOException */
	public void parseNew(PrintStream out) throws IOException {
		long time = System.currentTimeMillis();
		System.out.println("Start parseNew");
		String page;
		boolean added = true;
		Matcher m;
		int count = 0;
		int p = 0;
		// Paging goes on while the previous page produced at least one match. The 200 limit is
		// checked only after a whole page, so 190 clips plus a page of 20 ends at 210.
		while (added) {
			page = getPage("http://new.fr.music.yahoo.com/videos/new/?cat=new&page=" + (p + 1));
			if (page == null || page.equals(""))
				break;
			m = CLIP_PAT.matcher(page);
			added = false;
			while (m.find()) {
				String url = m.group(1);
				String title = m.group(2);
				String artist = m.group(4);
				String img = m.group(5);
				writeClip(out, artist, StringUtil.gsub(title, "\"", ""), url, img, "New", "0");
				count++;
				System.out.print(".");
				added = true;
			}
			if (count > 200)
				break;
			p++;
		}
		System.out.println(" " + count);
		System.out.println("Finished parseNew in " + (System.currentTimeMillis() - time) + "ms");
	}	
	
	/** parse a genre page (http://new.fr.music.yahoo.com/videos/top) 
	 * @throws IOException */
	public void parseGenre(String genreID, String genreName, PrintStream out) throws IOException {
		long time = System.currentTimeMillis();
		System.out.println("Start parse" + genreName);
		String page;
		int p = 0;		
		int count = 0;
		boolean added = true;
		Matcher m;
		while (added) {
			// The genre id is used both as the path segment and as the cat parameter.
			String pageUrl = "http://new.fr.music.yahoo.com/videos/" + genreID + "?cat=" + genreID + "&page=" + (p + 1);
			page = getPage(pageUrl);
			if (page == null || page.equals(""))
				break;

			added = false;
			m = CLIP_PAT.matcher(page);
			added = false;
			while (m.find()) {
				String url = m.group(1);
				String title = m.group(2);
				String artist = m.group(4);
				String img = m.group(5);
				writeClip(out, artist, StringUtil.gsub(title, "\"", ""), url, img, genreName, "0");
				count++;
				System.out.print(".");
				added = true;
			}
			if (count > 200)
				break;
			p++;
		}
		System.out.println(" " + count);
		System.out.println("Finished parse" + genreName + " in " + (System.currentTimeMillis() - time) + "ms");
	}

	void writeClip(PrintStream out, String artist, String title, String url, String image, String genreName, String topPosition) throws IOException {
		// Anything after the first semicolon is dropped, so "a.jpg;x" becomes "a.jpg".
		int index = image.indexOf(";");
		if (index != -1)
			image = image.substring(0, index);

		out.println("  <Clip>");
		out.println("    <icon>" + (image == null ? "" : toXML(image)) + "</icon>");
		out.println("    <artist>" + toXML(artist) + "</artist>");
		out.println("    <title>" + toXML(title) + "</title>");
		out.println("    <path>" + toXML(url) + "</path>");
		out.println("    <genre>" + toXML(genreName) + "</genre>");
		// Written without escaping; the callers pass only digit strings.
		out.println("    <topPosition>" + topPosition + "</topPosition>");
		out.println("  </Clip>");
	}

	/** 关键字替换 */
	String toXML(String txt) {
		// The ampersand is replaced first, so the entities added by the later replacements are not
		// escaped a second time.
		txt = txt.replaceAll("&", "&amp;");
		txt = txt.replaceAll("<", "&lt;");
		txt = txt.replaceAll(">", "&gt;");
		txt = txt.replaceAll("'", "&apos;");
		return txt;
	}

	/** find the substring somewhere between the 2 strings */
	String extract(String str, String begin, String end) {
		// An empty begin marker means the start of the string, and an empty end marker means its
		// end. The result is empty if a marker is missing or nothing lies between them; for
		// example, extract("src=\"a.jpg", "src=\"", "") returns "a.jpg".
		int index1 = begin.equals("") ? 0 : str.indexOf(begin);
		if (index1 == -1)
			return "";
		int index2 = end.equals("") ? str.length() : str.indexOf(end, index1 + begin.length());
		if (index2 == -1)
			return "";
		if (index2 - (index1 + begin.length()) < 1)
			return "";
		return str.substring(index1 + begin.length(), index2);
	}
	
	/** Write an empty clips file */
	public void update(String clipFile) throws IOException {
		// Auto-flush is on and the text is encoded as UTF-8.
		PrintStream out = new PrintStream(new FileOutputStream(clipFile), true, "UTF-8");
		try {
			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.println("<Medias>");
			out.println("</Medias>");
		} finally {
			// Runs even if writing fails, so the file handle is released.
			IOUtil.silentlyClose(out); 
		}
	}

	public static void main(String[] args) throws IOException {
		new YahooClipParser().update("d:\\newclips.xml");
	}
}
