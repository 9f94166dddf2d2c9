/*
 * Looks up song lyrics on a lyrics web site by building a printer-friendly page address from the
 * music's artist and title, downloading that page and cutting the lyrics out of it. All the work
 * happens in the constructor, so getLyrics only returns the stored result. That result stays the
 * empty string when the artist or title is unknown, the download fails or the page has no lyrics
 * block. The static loadURLPage can be used on its own and decodes the reply by its declared
 * character set.
 */
package org.galbetec.util.lyrics;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.galbetec.data.Music;
import org.galbetec.util.StreamUtils;
import org.galbetec.util.StringUtil;

/**
 * Recherche des paroles sur le site www.seekalyric.com
 * 
 */
public class LyricsSourceFromSearchLyrics extends LyricsSource {
	private String lyrics = "";

	private Music music = null;

	/**
	 * Downloaded page text; it stays empty when no request is made and becomes null when
	 * loadURLPage fails, which findLyricsPages checks for.
	 */
	private String page = "";

	public LyricsSourceFromSearchLyrics(Music m) {
		this.music = m;
		// The page must be fetched first because extraction reads the page field.
		getSearchLyricsPage();

		findLyricsPages();
	}

	private void findLyricsPages() {
		// on extrait les paroles du bloc style2 de la page
		if (page != null && !page.equals("")) {
			// Only the first matching span is used, and its text ends at the next closing span
			// tag.
			String tableauDepart = "<span class=\"style2\">";
			int depart = page.indexOf(tableauDepart);
			if (depart != -1) {
				depart += tableauDepart.length();
				String l = page.substring(depart, page.length());
				String link = "</span>";
				// Nothing is extracted if no "</span>" follows the opening tag.
				if (l.indexOf(link) == -1)
					return;
				String lyr = l.substring(0, l.indexOf(link));
				lyrics = transformHTMLIntoLyrics(lyr);
				// Line endings are unified first so that pairs of newlines can then be collapsed,
				// e.g. "a\r\n\r\nb" becomes "a\n\nb" and then "a\nb".
				lyrics = lyrics.replaceAll("\r\n", "\n");
				lyrics = lyrics.replaceAll("\n\n", "\n");
			}

		}
	}

	/**
	 * Recupere la page du site de recherche
	 */
	private void getSearchLyricsPage() {
		String url = "";
		url = "http://www.seekalyric.com/printer_friendly/";
		// The placeholder "Inconnu", null and the empty string all count as unknown; with an
		// unknown artist or title no request is sent and page is set to empty.
		if (music.getArtist() != null && !music.getArtist().equals("Inconnu")
				&& !music.getArtist().equals("")) {
			String art = music.getArtist();
			// Artist accents become plain letters while title accents become underscores, e.g. the
			// artist "Céline Dion" gives "Celine_Dion".
			art = transformStringForSearch(art);
			art = transformSpecificArtist(art);

			url += art + "/";

			if (music.getTitle() != null && !music.getTitle().equals("Inconnu")
					&& !music.getTitle().equals("")) {
				String title = music.getTitle();
				title = transformStringForSearch(title);
				title = transformSpecificTitle(title);
				url += title;

				page = loadURLPage(url);
			} else {
				page = "";
			}
		} else {
			page = "";
		}
	}

	/**
	 * Download a page
	 */
	public static String loadURLPage(String url) {
		try {
			HttpURLConnection http = (HttpURLConnection) new URL(url)
					.openConnection();

			http.addRequestProperty("User-Agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322");
			// A connection attempt gives up after 4000 ms, and any failure ends in the catch
			// below, which returns null.
			http.setConnectTimeout(4000);
			http.connect();

			String enc = http.getContentEncoding();
			String type = http.getContentType();

			// Without a Content-Encoding header the charset is taken from Content-Type, e.g.
			// "text/html; charset=utf-8" yields "UTF-8".
			if (enc == null && type != null) {
				Pattern p = Pattern.compile(".*[cC]harset=([^;]*).*");
				Matcher m = p.matcher(type);

				if (m.find())
					enc = m.group(1).toUpperCase();
			}

			InputStream in = http.getInputStream();
			String page;

			// A gzip body is unzipped and then read with the default decoding, as is a reply with
			// no known charset.
			if (enc != null && enc.equalsIgnoreCase("gzip"))
				in = new GZIPInputStream(in);

			if (enc != null && !enc.equalsIgnoreCase("gzip")) {
				try {
					page = StreamUtils.toString(in, enc);
				} catch (UnsupportedEncodingException e) {
					page = StreamUtils.toString(in);
				}
			} else
				page = StreamUtils.toString(in);

			in.close();
			http.disconnect();

			return page;
		} catch (Exception e) {
			System.out.println("Error loading " + url + " : " + e.getMessage());
			return null;
		}
	}

	/**
	 * Correction des caracteres (accent et autres) pour le lien de recherche
	 */
	private String transformStringForSearch(String s) {
		s = StringUtil.gsub(s, " ", "_");
		s = StringUtil.gsub(s, "'", "_");

		return s;
	}

	/**
	 * Correction des caracteres (accent et autres) pour le lien de recherche
	 */
	private String transformSpecificTitle(String s) {
		// Speciaux pour les titres
		s = StringUtil.gsub(s, "é", "_");
		s = StringUtil.gsub(s, "è", "_");
		s = StringUtil.gsub(s, "ê", "_");
		s = StringUtil.gsub(s, "ë", "_");
		s = StringUtil.gsub(s, "à", "_");
		s = StringUtil.gsub(s, "â", "_");

		return s;
	}

	/**
	 * Correction des caracteres (accent et autres) pour le lien de recherche
	 */
	private String transformSpecificArtist(String s) {
		s = StringUtil.gsub(s, "é", "e");
		s = StringUtil.gsub(s, "è", "e");
		s = StringUtil.gsub(s, "ê", "e");
		s = StringUtil.gsub(s, "ë", "e");
		s = StringUtil.gsub(s, "à", "a");
		s = StringUtil.gsub(s, "â", "a");

		return s;
	}

	private String transformHTMLIntoLyrics(String s) {
		s = StringUtil.gsub(s, "<br />", "\n");
		return s;
	}

	@Override
	public String getLyrics() {
		return lyrics;
	}
}
