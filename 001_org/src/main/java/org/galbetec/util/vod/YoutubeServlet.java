/*
 * Turns a feed URL into an XML list of VODStream items, and separately scrapes a watch page for a
 * direct media URL. doGet passes the "url" parameter to getStreams, which fetches the feed in
 * pages, splits each page at "<media:group>" and pulls out title, thumbnail, player URL and update
 * time with plain string searches rather than an XML parser. getVideoURL reads a stream map from
 * the page source and picks one URL by a fixed preference.
 */
package org.galbetec.util.vod;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;
import org.galbetec.util.WebUtil;

public class YoutubeServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
 throws ServletException, IOException {

	String url = WebUtil.getParam(request, "url", null);

	try {

	    response.setContentType("text/xml");
	    ArrayList<VODStream> streams = getStreams(url);
	    IOUtil.saveXML(VODManager.getXMLFormatter(), response.getWriter(), streams, "ISO-8859-1");
	} catch (Exception e) {
	    e.printStackTrace();
	    response.sendError(500, "PlaylistConverterServlet error:");
	}
    }

    private String getValue(String str, String tag) {

	// Returns the text between the ">" that closes the first "<tag" and the next "</tag";
	// "<media:title type='plain'>Clip</media:title>" gives "Clip", and any missing piece gives "".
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

    private String getAttribute(String str, String tag, String attr) {

	int idx = str.indexOf("<" + tag);
	if (idx == -1) {
	    return "";
	}
	// Only single-quoted values are found; for "<media:thumbnail url='a.jpg'/>" with attr "url",
	// the value starts five characters after the match and ends at the next quote, giving "a.jpg".
	idx = str.indexOf(attr + "='", idx);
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
	url = StringUtil.gsub(url, " ", "%20");

	ArrayList<VODStream> streams = new ArrayList<VODStream>();
	try {
	    boolean added = true;
	    int index = 1;
	    // The 100-stream limit is checked per page, so the final list can exceed 100 by up to one
	    // page's worth.
	    while (added && streams.size()<100) {
		// Adds "&" or "?" as needed; start-index takes the values 1, 26, 51 and so on.
		String pageUrl = url + ((url.indexOf("?")!=-1)?"&":"?")+"start-index=" + index;
		String page = new String(IOUtil.readURLBytes(pageUrl),"UTF-8");
		added = false;
		// tab[0] holds the text before the first group and is skipped.
		String[] tab = page.split("<media:group>");
		for (int i = 1; i < tab.length; i++) {
		    String title = getValue(tab[i], "media:title");
		    String img = getAttribute(tab[i], "media:thumbnail", "url");
		    String mediaurl = getAttribute(tab[i], "media:player", "url");
		    String date = getValue(tab[i], "updated");
		    try {
			// A value shaped like "yyyy-MM-ddTHH:mm:ss..." becomes "yyyy-MM-dd à HH:mm"; a value
			// shorter than 16 characters throws and is kept as it was.
			date = date.substring(0,16);
			date = StringUtil.gsub(date, "T", " à ");
		    } catch (Exception e){
			// keep the raw date
		    }
		    
		    // Entries without a player URL are dropped and do not count as added, so a page with
		    // none of them ends the loop.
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
	    // Streams collected before the error are still returned.
	    e.printStackTrace();
	}
	return streams;
    }

    public static void main(String[] args) {
	System.out.println(getVideoURL("http://www.youtube.com/watch?v=qrO4YZeyl0I"));

    }

    /**
     * Both markers are used as regular expressions by split; the result is the text between the
     * first start marker and the next end marker, or null when the start marker is absent or ends
     * the source.
     */
    private static String inbtwn(String source, String startMarker, String endMarker) {
	try {
	    String[] arr1 = source.split(startMarker);
	    String[] arr2 = arr1[1].split(endMarker);
	    if (arr2[0] == null) {
		return arr1[1];
	    } else {
		return arr2[0];
	    }
	} catch (Exception e) {
	    return null;
	}
    }


     public static String getVideoURL(String url) {
	try {
	    // The "&fmt=18" suffix assumes the URL already has a query string.
	    String pageSource = IOUtil.loadURLPage(url + "&fmt=18");

	    String video_id = inbtwn(pageSource, "\"video_id\": \"", "\"");
	    if (video_id == null) {
		video_id = inbtwn(pageSource, "&video_id=", "&");
	    }

	    String fmt_url_map = "";
	    // The URL-encoded form is tried first; if that is absent, the JSON form is read with
	    // escaped slashes restored, and if both are absent the null result throws and the catch
	    // returns "".
	    String encoded_map = inbtwn(pageSource, "fmt_stream_map=", "&");
	    fmt_url_map = encoded_map == null ? null : URLDecoder.decode(encoded_map,
		    "UTF-8");

	    if (fmt_url_map == null) {
		fmt_url_map = inbtwn(pageSource, "fmt_stream_map\": \"", "\"").replace(
			"\\/", "/");
	    }
	    System.out.println("fmt_url_map: " + fmt_url_map + "\r\n");
	    String dl_flvmed = null;
	    String dl_flvhigh = null;
	    String dl_mp4hd = null;
	    // Each "url=" piece is cut at "&qual" and decoded; a URL is sorted by whether "34", "35"
	    // or "22" appears anywhere in it, later pieces overwrite earlier ones, and "35" is
	    // preferred over "34" over "22", else "" is returned.
	    String[] fmt_arr = fmt_url_map.split("url=");
	    for (String fmt : fmt_arr) {
		String[] parts = fmt.split(Pattern.quote("&qual"));
		String m_url = URLDecoder.decode(parts[0], "UTF-8");
		if (m_url.contains("34")) {
		    dl_flvmed = m_url;
		}
		if (m_url.contains("35")) {
		    dl_flvhigh = m_url;
		}
		if (m_url.contains("22")) {
		    dl_mp4hd = m_url;
		}
	    }
	    if (dl_flvhigh != null && !dl_flvhigh.equals("")) {
		return dl_flvhigh;
	    } else if (dl_flvmed != null && !dl_flvmed.equals("")) {
		return dl_flvmed;
	    } else if (dl_mp4hd != null && !dl_mp4hd.equals("")) {
		return dl_mp4hd;
	    } else {
		return "";
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    return "";
	}
    }

    public static boolean isYoutubeVideo(String vid) {
	// The test is a case-sensitive substring match anywhere in the string.
	if (vid.indexOf("youtube") != -1) {
	    return true;
	}
	return false;
    }
}
