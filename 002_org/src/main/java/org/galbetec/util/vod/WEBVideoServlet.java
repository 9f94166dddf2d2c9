/*
 * Serves three GET actions chosen by the "action" parameter: a GIF icon, an XML list of playlists,
 * and an XML list of the streams in one playlist. PLAYLIST builds a synthetic entry covering every
 * media item, followed by each non-automatic playlist. Each entry points back to this servlet's
 * STREAMS action on the local HTTP port, with the playlist title URL-encoded. STREAMS resolves
 * that title to either all items or the named playlist, sorts the items and turns each one into a
 * VODStream. Both list actions make the WEBVIDEO media manager current before reading, and any
 * exception becomes a 500 response; an unknown action writes nothing.
 */
package org.galbetec.util.vod;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.HomePlayer;
import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaItemSorter;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.util.IOUtil;
import org.galbetec.util.ImageUtil;
import org.galbetec.util.WebUtil;
import org.galbetec.util.gif.AnimatedGifEncoder;

public class WEBVideoServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Title of the synthetic all-items playlist. STREAMS checks for it first, so a user playlist
	 * with this same name would be served the full item list instead of its own items.
	 */
	private static final String ALLPLAYLISTNAME = "Toutes";

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String action = WebUtil.getParam(request, "action", "");
		try {
			if (action.equals("ICON")) {
				String icon = WebUtil.getParam(request, "icon", null);
				response.setContentType("image/gif");
				sendIcon(response.getOutputStream(), icon);
			} else if (action.equals("PLAYLIST")) {
				response.setContentType("text/xml");
				ArrayList<VODPlaylist> playlists = new ArrayList<VODPlaylist>();
				MediaManager mgr = MultiMediaManager.shareInstance().getMediaManagerFor("WEBVIDEO");
				MediaManager.setCurrentMediaManager(mgr);
				// recherche la liste generale
				Vector allmedias = mgr.getMediaItems();
				VODPlaylist allvodpl = new VODPlaylist();
				allvodpl.setTitle(ALLPLAYLISTNAME);
				allvodpl.setStreamsURL("http://127.0.0.1:" + HomePlayer.getHttpPort()
						+ "/webvideo?action=STREAMS&playlist=" + WebUtil.urlEncode(allvodpl.getTitle()));
				allvodpl.setReload(true);
				// The first item's icon stands for the whole list; an empty list leaves the icon
				// unset so the default below applies.
				if (allmedias.size() > 0) {
					allvodpl.setIcon(((MediaItem) allmedias.firstElement()).getIcon());
				}
				if (allvodpl.getIcon() == null) {
					allvodpl.setIcon("./media/images/defaultwebtv.gif");
				}
				playlists.add(allvodpl);
				Vector myPlaylists = mgr.getPlayListManager().getPlaylists();
				for (int i = 0; i < myPlaylists.size(); i++) {
					MediaPlayList pl = (MediaPlayList) myPlaylists.get(i);
					Vector medias = pl.getFullMediaItems(mgr);
					// Automatic playlists are left out of the returned list.
					if (!pl.isAutomatic()) {
						VODPlaylist vodpl = new VODPlaylist();
						vodpl.setTitle(pl.getName());
						vodpl.setStreamsURL("http://127.0.0.1:" + HomePlayer.getHttpPort()
								+ "/webvideo?action=STREAMS&playlist=" + WebUtil.urlEncode(vodpl.getTitle()));
						if (medias.size() > 0) {
							vodpl.setIcon(((MediaItem) medias.firstElement()).getIcon());
						}
						if (vodpl.getIcon() == null) {
							vodpl.setIcon("./media/images/defaultwebtv.gif");
						}
						vodpl.setReload(true);
						playlists.add(vodpl);
					}
				}
				// The whole list is written as ISO-8859-1 XML through the VOD formatter.
				IOUtil.saveXML(VODManager.getXMLFormatter(), response.getWriter(), playlists, "ISO-8859-1");
			} else if (action.equals("STREAMS")) {
				String playlist = WebUtil.getParam(request, "playlist", null);
				response.setContentType("text/xml");
				MediaManager mgr = MultiMediaManager.shareInstance().getMediaManagerFor("WEBVIDEO");
				MediaManager.setCurrentMediaManager(mgr);
				ArrayList<VODStream> streams = new ArrayList<VODStream>();
				// Recherche la playlist demande
				Vector medias = null;
				// A missing playlist parameter leaves this null, so the call throws and ends in
				// the 500 response below.
				if (playlist.equals(ALLPLAYLISTNAME)) {
					medias = mgr.getMediaItems();
				} else {
					MediaPlayList pl = mgr.getPlayListManager().getMediaPlayList(playlist);
					medias = pl.getFullMediaItems(mgr);
				}
				// Items are sorted on getTitle, although each stream is labelled with
				// getDisplayTitle.
				MediaItemSorter.sort(medias, "getTitle");
				for (int i = 0; i < medias.size(); i++) {
					MediaItem media = (MediaItem) medias.get(i);
					VODStream stream = new VODStream();
					stream.setTitle(media.getDisplayTitle());
					stream.setIcon(media.getIcon());
					stream.setPath(media.getPath());
					streams.add(stream);
				}
				IOUtil.saveXML(VODManager.getXMLFormatter(), response.getWriter(), streams, "ISO-8859-1");
			}
		} catch (Exception e) {
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "EurosportServlet error:");
		}
	}

	/**
	 * Background image loaded on the first icon request and kept for the life of the class.
	 */
	static Image bg = null;
	static BufferedImage buffer = null;

	private void sendIcon(OutputStream out, String text) {
		if (bg == null) {
			bg = ImageUtil.loadImage(ImageUtil.toUrl("./videotv/images/webvideo.gif"));
		}
		// Draws the background onto a new image of the same size and encodes it as a single-frame
		// GIF straight into the response stream.
		BufferedImage buffer = ImageUtil.makeImage(bg.getWidth(null), bg.getHeight(null));
		Graphics2D g = (Graphics2D) buffer.getGraphics();
		g.drawImage(bg, 0, 0, null);
		AnimatedGifEncoder e = new AnimatedGifEncoder();
		e.start(out);
		e.addFrame(buffer);
		e.finish();
	}

}
