/*
 * Scrapes a remote video site's XML pages with regular expressions and re-serves them as VOD XML.
 * A request with section lists that channel's playlists via parseChannel, and each playlist points
 * back to this servlet on the local HTTP port. A request with playlist lists that playlist's
 * videos via getStreams. Playlist takes precedence when both parameters are given, and with
 * neither the response is an empty 200.
 */
package org.galbetec.util.vod;

import org.galbetec.HomePlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.util.IOUtil;
import org.galbetec.util.WebUtil;

public class TivimiServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		String sectionID = WebUtil.getParam(request, "section", null);
		String playlistID = WebUtil.getParam(request, "playlist", null);

		try {
			response.setContentType("text/xml");

			if(playlistID != null) {
				ArrayList<VODStream> streams = getStreams(playlistID);

				IOUtil.saveXML(VODManager.getXMLFormatter(), response.getWriter(), streams, "ISO-8859-1");

			} else if(sectionID != null) {
				ArrayList<VODPlaylist> playlists = parseChannel(sectionID);

				IOUtil.saveXML(VODManager.getXMLFormatter(), response.getWriter(), playlists, "ISO-8859-1");
			}
		} catch(Exception e) {
			e.printStackTrace();
			
			response.sendError(500, "TivimiServlet error:");
		}
	}

	// playlist entry: id, name and poster image
	static final Pattern PAT2 = Pattern.compile(".*<playlist id=\"(.*)\" nom=\"(.*)\" de.* affichette=\"(.*)\" x.*");
	// video entry: title, thumbnail and HD file
	static final Pattern PAT3 = Pattern.compile(".*<video id=\".*\" titre=\"(.*)\" vignette=\"(.*)\" fichierLD.* fichierHD=\"(.*)\" refLabel=.*");
	/**
	 * Captured image paths are relative, and this prefix is prepended to them.
	 */
	static final String rootUrlImg = "http://a69.g.akamai.net/n/69/10688/v1/img5.allocine.fr/acmedia";
	/**
	 * Prefix for captured video file paths, which also get ".flv" appended.
	 */
	static final String rootUrlPath = "http://a69.g.akamai.net/n/69/31971/v1/mediaplayer.allocine.fr";

	public ArrayList<VODPlaylist> parseChannel(String cid) {
		ArrayList<VODPlaylist> playlists = new ArrayList<VODPlaylist>();
		String playlistsPage = IOUtil.loadURLPage("http://www.tivimi.fr/playlists.xml?cchannel=" + WebUtil.urlEncode(cid));

		// A failed download, returned as null, gives an empty list rather than an error.
		if(playlistsPage == null) return playlists;

		// Turning each "/>" into a newline puts every self-closing element on its own line.
		// Because . does not match line breaks here, each find stays within one element, and the
		// greedy groups cannot run into the next one. A line lacking the fixed fragments around
		// the groups produces no entry.
		playlistsPage = playlistsPage.replaceAll("/>", "\n");

		Matcher m1 = PAT2.matcher(playlistsPage);

		while (m1.find()) {
			String pid = m1.group(1);
			String pname = m1.group(2);
			String vimg = m1.group(3);
			VODPlaylist playlist = new VODPlaylist();
			
			playlist.setTitle(pname);
			playlist.setStreamsURL("http://127.0.0.1:" + HomePlayer.getHttpPort() + "/tivimi?playlist=" + pid);
			playlist.setIcon(rootUrlImg + vimg);
			
			playlists.add(playlist);
		}

		return playlists;
	}

	protected ArrayList<VODStream> getStreams(String id) {
		ArrayList<VODStream> streams = new ArrayList<VODStream>();
		String videosURL = "http://www.tivimi.fr/videos.xml?cplaylist=" + WebUtil.urlEncode(id);
		String videos = IOUtil.loadURLPage(videosURL);

		if(videos == null) return streams;

		videos = videos.replaceAll("/>", "\n");

		Matcher m1 = PAT3.matcher(videos);

		while (m1.find()) {
			String vname = m1.group(1);
			String vimg = m1.group(2);
			String vurl = m1.group(3);
			VODStream video = new VODStream();

			video.setTitle(vname);
			video.setChannel("");
			video.setIcon(rootUrlImg + vimg);
			// Only the HD file attribute is used, and the path is built as rootUrlPath + captured
			// value + ".flv". The channel is set to an empty string and no description is set.
			video.setPath(rootUrlPath + vurl + ".flv");

			streams.add(video);
		}

		return streams;
	}	
}
