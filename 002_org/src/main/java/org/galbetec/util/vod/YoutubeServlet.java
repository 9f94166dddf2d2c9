/*
 * Fetches the feed URL given in the "url" parameter, pages through it and returns its entries as
 * VODStream XML. getStreams requests the feed again and again with a start-index that grows by 25.
 * It splits each page on media:group and pulls out the title, thumbnail, player URL and updated
 * date with plain string searches, not an XML parser. Paging stops when a page gives no entry with
 * a player URL, or once 100 or more streams are collected. A fetch error ends paging but keeps the
 * streams already gathered.
 */
package org.galbetec.util.vod;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;
import org.galbetec.util.WebUtil;

public class YoutubeServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String url = WebUtil.getParam(request, "url", null);
		try {
			response.setContentType("text/xml");
			ArrayList<VODStream> streams = getStreams(url);
			IOUtil.saveXML(VODManager.getXMLFormatter(), response.getWriter(), streams, "ISO-8859-1");
		} catch (Exception e) {
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "PlaylistConverterServlet error:");
		}
	}

	/**
	 * Returns the text between the end of the first opening tag and the next matching closing tag,
	 * or "" if any part is missing; for example "<media:title type='plain'>Foo</media:title>"
	 * gives "Foo".
	 */
	private String getValue(String str, String tag) {
		int idx = str.indexOf("<" + tag);
		if (idx == -1) {
			return "";
		}
		idx = str.indexOf(">", idx);
		if (idx == -1) {
			return "";
		}
		int idx2 = str.indexOf("</" + tag, idx);
		if (idx2 == -1) {
			return "";
		}
		return str.substring(idx + 1, idx2);
	}

	/**
	 * Reads only single-quoted values; for example "<media:thumbnail url='a.jpg'/>" gives "a.jpg".
	 * The attribute search starts at the tag but may run on into later tags.
	 */
	private String getAttribute(String str, String tag, String attr) {
		int idx = str.indexOf("<" + tag);
		if (idx == -1) {
			return "";
		}
		idx = str.indexOf("" + attr + "='", idx);
		if (idx == -1) {
			return "";
		}
		int idx2 = str.indexOf("'", idx + new String(attr + "='").length());
		if (idx2 == -1) {
			return "";
		}
		return str.substring(idx + new String(attr + "='").length(), idx2);
	}

	SimpleDateFormat parser = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z");
	SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy à HH:mm");

	private ArrayList<VODStream> getStreams(String url) {
		parser.setDateFormatSymbols(new DateFormatSymbols(Locale.ENGLISH));
		// Spaces are escaped here because the URL is used as-is with a query suffix added below.
		url = StringUtil.gsub(url, " ", "%20");
		ArrayList<VODStream> streams = new ArrayList<VODStream>();
		try {

			boolean added = true;
			int index = 1;
			// The 100 limit is checked only before each fetch, so the last page can push the count
			// past it.
			while (added && streams.size() < 100) {
				String pageUrl = url + ((url.indexOf("?") != -1) ? "&" : "?") + "start-index=" + index;
				String page = new String(IOUtil.readURLBytes(pageUrl), "UTF-8");
				added = false;
				String[] tab = page.split("<media:group>");
				for (int i = 1; i < tab.length; i++) {
					String title = getValue(tab[i], "media:title");
					String img = getAttribute(tab[i], "media:thumbnail", "url");
					String mediaurl = getAttribute(tab[i], "media:player", "url");
					String date = getValue(tab[i], "updated");
					try {
						// Keeps the first 16 characters, which are the date plus hours and
						// minutes, and puts " à " in place of the T separator. A shorter or empty
						// date throws here and is kept unchanged.
						date = date.substring(0, 16);
						date = StringUtil.gsub(date, "T", " à ");
					} catch (Exception e) {
						// nothing to do
					}

					// Entries with no player URL are skipped and do not keep paging going.
					if (!mediaurl.equals("")) {
						VODStream media = new VODStream();
						media.setPath(mediaurl);
						media.setTitle(title);
						media.setIcon(img);
						media.setDescription(date);
						streams.add(media);
						added = true;
					}
				}
				index += 25;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return streams;
	}
}
