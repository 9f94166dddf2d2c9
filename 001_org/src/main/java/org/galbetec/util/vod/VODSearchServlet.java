/*
 * Serves XML lists of streams from one section of the "CatchUP TV" module, either by a
 * case-insensitive text search over titles and descriptions or as the newest videos by last date.
 * doGet picks the mode from the "pattern" parameter, and both helpers read the section's playlists
 * through VODManager's shared instance, catch their own errors and return whatever they had
 * collected.
 */
package org.galbetec.util.vod;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.data.MediaItemSorter;
import org.galbetec.util.IOUtil;
import org.galbetec.util.WebUtil;

public class VODSearchServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {

	String sect = WebUtil.getParam(request, "section", "");

	try {
	    response.setContentType("text/xml");
	    // Without a section parameter the response gets only its content type and an empty body.
	    if (!sect.equals("")) {
		String pattern = WebUtil.getParam(request, "pattern", "");
		if (pattern.equals("NEWVIDEO")) {
		    // When the request has no count, 16 streams are returned.
		    int count = WebUtil.getParam(request, "count", 16);
		    ArrayList<VODElement> streams = getLastVideos(sect, count);
		    IOUtil.saveXML(VODManager.getXMLFormatter(), response
			    .getWriter(), streams, "ISO-8859-1");
		} else {

		    ArrayList<VODElement> streams = getStreams(sect, pattern);
		    IOUtil.saveXML(VODManager.getXMLFormatter(), response
			    .getWriter(), streams, "ISO-8859-1");
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    response.sendError(500, "VODSearchServlet error:");
	}
    }

    /**
     * Search for streams matching pattern in section
     */
    protected ArrayList<VODElement> getStreams(String sect, String pattern) {
	ArrayList<VODElement> streams = new ArrayList<VODElement>();
	try {
	    VODModule module = VODManager.shareInstance().getModule(
		    "CatchUP TV");
	    VODSection section = module.getSection(sect);
	    ArrayList<VODPlaylist> playlists = section.getPlaylists();

	    // The pattern is lower-cased once and each field is lower-cased before the test, so
	    // matching ignores case; an empty pattern matches every stream.
	    pattern = pattern.toLowerCase();
	    for (VODPlaylist playlist : playlists) {
		// Pattern-mode playlists are skipped.
		if (!playlist.isPatternMode()) {
		    ArrayList<VODElement> pstreams = playlist.getStreams();
		    for (VODElement stream : pstreams) {
			if (stream.getDisplayTitle().toLowerCase().indexOf(
				pattern) != -1
				|| stream.getDescription().toLowerCase()
					.indexOf(pattern) != -1) {
			    streams.add(stream);
			}
		    }
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    System.out.println("VODSearchServlet.getStreams error:");
	}
	return streams;
    }

    /**
     * Return the last new videos
     */
    protected ArrayList<VODElement> getLastVideos(String sect, int count) {
	ArrayList<VODElement> streams = new ArrayList<VODElement>();
	try {
	    VODModule module = VODManager.shareInstance().getModule(
		    "CatchUP TV");
	    VODSection section = module.getSection(sect);
	    ArrayList<VODPlaylist> playlists = section.getPlaylists();

	    ArrayList<VODElement> tmpstreams = new ArrayList<VODElement>();
	    for (VODPlaylist playlist : playlists) {
		// Playlists whose streams URL contains "vodsearch?section=" are left out, so results
		// served by this servlet are not gathered again as new videos.
		if (playlist.getStreamsURL() == null
			|| playlist.getStreamsURL().indexOf("vodsearch?section=") == -1) {
		    ArrayList<VODElement> pstreams = playlist.getStreams();
		    for (VODElement stream : pstreams) {
			tmpstreams.add(stream);
		    }
		}
	    }
	    MediaItemSorter.sort(tmpstreams, "getLastDate");
	    // get latest
	    for (int i = tmpstreams.size() - 1; i >= 0; i--) {
		// Walks backward from the end of the sorted list; with 40 collected and count 16, indices
		// 39 down to 24 are taken.
		streams.add(tmpstreams.get(i));
		// The test is equality, so a count of zero or below never matches and every collected
		// stream is returned.
		if (streams.size() == count) {
		    return streams;
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    System.out.println("VODSearchServlet.getStreams error:");
	}
	return streams;
    }

}
