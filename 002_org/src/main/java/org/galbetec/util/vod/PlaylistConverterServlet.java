/*
 * Converts external media sources into VOD XML lists, chosen by the request's format parameter.
 * The source can be an RSS feed, a remote XML list of web video streams, a remote XML list of
 * media items turned into RSS-backed playlists, or the saved web-video favorites. Each format has
 * one builder method, and doGet writes the returned list through VODManager's XML formatter in
 * ISO-8859-1. The builders other than the RSS one catch their own exceptions and return whatever
 * they collected, so a bad source usually yields a short or empty list rather than status 500.
 */
package org.galbetec.util.vod;

import com.sun.syndication.feed.synd.SyndEntry;
import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.PodcastChannel;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.util.Favorite;
import org.galbetec.util.FavoriteManager;
import org.galbetec.util.IOUtil;
import org.galbetec.util.RSSEntity;
import org.galbetec.util.StreamUtils;
import org.galbetec.util.WebUtil;

public class PlaylistConverterServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		String url = WebUtil.getParam(request, "url", null);
		// format defaults to RSS when absent, and the comparisons are exact. An unrecognised value
		// gets a 200 with the XML content type and no body. url is passed on unchecked, null
		// included.
		String format = WebUtil.getParam(request, "format", "RSS");

		try {
			response.setContentType("text/xml");

			if(format.equals("RSS")) {
				/* get rss streams */
				ArrayList<VODStream> streams = getStreamsFromRSS(url);

				IOUtil.saveXML(VODManager.getXMLFormatter(), response.getWriter(), streams, "ISO-8859-1");
			} else if(format.equals("HP")) {
				/* get HP streams */
				ArrayList<VODStream> streams = getStreamsFromHP(url);

				IOUtil.saveXML(VODManager.getXMLFormatter(), response.getWriter(), streams, "ISO-8859-1");				
			} else if(format.equals("RSSPLAYLIST")) {
				/* get rss playlists */
				ArrayList<VODPlaylist> streams = getRSSPlaylistsFromHP(url);

				IOUtil.saveXML(VODManager.getXMLFormatter(), response.getWriter(), streams, "ISO-8859-1");				
			} else if(format.equals("FAVORISPLAYLIST")) {
				/* get favoris video playlists */
				ArrayList<VODPlaylist> streams = getFavorisPlaylists();

				IOUtil.saveXML(VODManager.getXMLFormatter(), response.getWriter(), streams, "ISO-8859-1");				
			}				
		} catch(Exception e) {
			e.printStackTrace();
			
			// Only exceptions that escape a builder reach this point. In practice that means the
			// RSS path and the XML writing, because the other builders catch their own.
			response.sendError(500, "PlaylistConverterServlet error:");
		}
	}

	private ArrayList<VODStream> getStreamsFromRSS(String url) {
		// A new SimpleDateFormat is created per call because that class is not safe to share
		// between threads, and servlet requests can run concurrently. The pattern gives
		// day/month/year and 24-hour time.
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		ArrayList<VODStream> streams = new ArrayList<VODStream>();		
		PodcastChannel rssch = new PodcastChannel();

		rssch.setPath(url);
		rssch.load();

		RSSEntity parsedFeed = rssch.getRSSEntity();

		// An invalid feed yields an empty list, not an error. Each entry becomes one stream: the
		// title comes from the entry, the description is its publication date (or empty when the
		// feed gives none), and the path is the channel's media URL for that entry. No icon is
		// set.
		if(parsedFeed.isValid()) {
			List<?> entries = parsedFeed.getEntries();

			for(int i = 0; i < entries.size(); i++) {
				SyndEntry thenews = (SyndEntry)entries.get(i);
				Date pubDate = thenews.getPublishedDate();
				VODStream media = new VODStream();

				media.setTitle(thenews.getTitle());
				media.setDescription(pubDate != null ? df.format(pubDate) : "");
				media.setPath(rssch.getMediaURL(thenews));

				streams.add(media);
			}
		}

		return streams;
	}

	ArrayList<VODStream> getStreamsFromHP(String url) {
		ArrayList<VODStream> streams = new ArrayList<VODStream>();		

		try {
			XStream xmlParser = MultiMediaManager.getExternalXMLFormatter();
			// The description is fetched through VODManager's cache helper rather than opened
			// directly as in getRSSPlaylistsFromHP. The parsed root must be a Vector of
			// WEBVideoStream. An element of another type throws ClassCastException, which is
			// caught below, and the streams converted before it are kept.
			ByteArrayInputStream bin = VODManager.getCacheDesc(new URL(url));
			Vector medias = (Vector)xmlParser.fromXML(bin);
			
			for(int i = 0; i < medias.size(); i++) {
				WEBVideoStream item = (WEBVideoStream)medias.elementAt(i);
				VODStream stream = new VODStream();
				
				stream.setTitle(item.getDisplayTitle());
				stream.setIcon(item.getIcon());
				stream.setPath(item.getPath());
				// The channel name serves as the description, and lastDate is carried over, which
				// the RSS path never sets.
				stream.setDescription(item.getChannel());
				stream.setLastDate(item.getLastDate());
				
				streams.add(stream);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return streams;
	}
	
	ArrayList<VODPlaylist> getRSSPlaylistsFromHP(String url) {
		ArrayList<VODPlaylist> streams = new ArrayList<VODPlaylist>();		

		try {
			XStream xmlParser = MultiMediaManager.getExternalXMLFormatter();
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			// The whole response body is buffered in memory before XStream parses it.
			StreamUtils.copy(new URL(url).openStream(), bout);
			ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());		
			Vector medias = (Vector)xmlParser.fromXML(bin);
			
			for(int i = 0; i < medias.size(); i++) {
				MediaItem item = (MediaItem)medias.elementAt(i);
				VODPlaylist stream = new VODPlaylist();
		
				stream.setTitle(item.getDisplayTitle());
				stream.setDescription(item.getGenre());
				stream.setIcon(item.getIcon());
				stream.setReload(true);
				// 1800000 ms is 30 minutes.
				stream.setCacheTime(1800000L);
				// Each playlist points back to this servlet's RSS format on the homeplayer host,
				// with the item's path URL-encoded as the url parameter. Opening the playlist
				// therefore runs getStreamsFromRSS on that feed.
				stream.setStreamsURL("http://homeplayer/playlistconv?format=RSS&url=" + WebUtil.urlEncode(item.getPath()));								
				
				streams.add(stream);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return streams;
	}

	ArrayList<VODPlaylist> getFavorisPlaylists() {
		ArrayList<VODPlaylist> playlists = new ArrayList<VODPlaylist>();		

		try {
			FavoriteManager favman = FavoriteManager.getInstance();
			// Only favorites of type WEBVIDEO are read. Each one's URL is expected to carry
			// MODULE, SECTION and PLAYLIST query parameters, which are URL-decoded after
			// extraction.
			List<?> favs = favman.getFavorites("WEBVIDEO");			
			
			for (Iterator it2 = favs.iterator(); it2.hasNext();) {
				Favorite fav = (Favorite)it2.next();
				
				if(fav.getUrl() != null) {
					String vod = WebUtil.urlDecode(WebUtil.getParam(fav.getUrl(), "MODULE", ""));
					String sect = WebUtil.urlDecode(WebUtil.getParam(fav.getUrl(), "SECTION", ""));
					String playl = WebUtil.urlDecode(WebUtil.getParam(fav.getUrl(), "PLAYLIST", ""));
									
					// A favorite missing any of the three parameters is skipped without notice,
					// since each one defaults to an empty string.
					if(vod.equals("") || sect.equals("") || playl.equals("")) {
						continue;
					}
					
					// Lookup goes from module to section to playlist by name. An exception at any
					// step ends the whole loop through the outer catch, and the favorites gathered
					// so far are returned.
					VODModule module = VODManager.shareInstance().getModule(vod);
					VODSection section = module.getSection(sect);
					VODPlaylist playlist = section.getPlaylist(playl);
	
					// The playlist obtained from VODManager gets the favorite's full URL as its
					// content URL before it is listed.
					playlist.setContentURL(fav.getUrl());
	
					playlists.add(playlist);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return playlists;
	}
}
