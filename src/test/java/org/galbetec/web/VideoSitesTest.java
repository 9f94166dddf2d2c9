/*
 * Starts the embedded Tomcat once, in server-only mode on a free port, over a fresh temporary home
 * and database, then calls its servlets over HTTP. Each test first registers canned pages with
 * Sites for the host names and paths a servlet fetches, calls the servlet, and decodes the XML
 * answer with the VOD formatter into "title|path" strings or playlists. Each site is also given a
 * broken page, and the test checks that the servlet then answers with an empty list, an empty body
 * or an error status. Registering the same host and path again must replace the earlier page,
 * since the tests rely on that to switch from a good page to a broken one.
 */
package org.galbetec.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.galbetec.HPArgs;
import org.galbetec.HomePlayer;
import org.galbetec.Sites;
import org.galbetec.VlcFixture;
import org.galbetec.data.MediaItem;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.PodcastChannel;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.database.HPDB;
import org.galbetec.database.MigrateDB;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.vod.VODManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The video sites as the web server's servlets read them for the TV box, against stand-ins of the
 * sites (Sites) reached by their own names.
 */
public class VideoSitesTest {

	@TempDir
	static File home;

	@BeforeAll
	static void start() throws Exception {
		// The home, arguments and migrated database are set up first, so the server starts over
		// the temporary home.
		IOUtil.setHPUserHome(home.getAbsolutePath());
		HomePlayer.hpArgs = new HPArgs(new String[] { "-serveronly" });
		MigrateDB.migrateHPDB(MigrateDB.determineHPDBCurrentVersion());
		// The chosen port is kept in WebServerTest.port, which the tivimi check compares against,
		// and in the HTTP port setting used for the server.
		WebServerTest.port = VlcFixture.freePort();
		HPConf.set(HPConf.OPTIONS_HTTPPORT, WebServerTest.port);
		HomePlayer.startTomcat();
	}

	@AfterAll
	static void stop() {
		HomePlayer.stopTomcat();
	}

	static String get(String path) throws Exception {
		return WebServerTest.body(WebServerTest.get(path));
	}

	static int status(String path) throws Exception {
		return WebServerTest.get(path).getResponseCode();
	}

	static String encode(String text) throws Exception {
		return URLEncoder.encode(text, "UTF-8");
	}

	/** The items of a VOD list the servlet answers, as "title|path". */
	static List<String> vod(String path) throws Exception {
		// Parses the servlet's XML into a list and joins each item's title and path with "|"; a
		// null path prints as "null", which the tivimi check strips. An answer that is not a list,
		// or an item that is not a MediaItem, fails with ClassCastException.
		List<String> items = new ArrayList<String>();
		for (Object item : (List<?>) VODManager.getXMLFormatter().fromXML(get(path))) {
			items.add(((MediaItem) item).getTitle() + "|" + ((MediaItem) item).getPath());
		}
		return items;
	}

	@Test
	void youtubeFeedsAndVideos() throws Exception {
		// The page with start-index=1 holds the only entry, while the address without that
		// parameter answers an empty feed.
		Sites.serve("gdata.youtube.com", "/feeds/api/standardfeeds/top_rated?start-index=1", "application/atom+xml", "<feed><entry>"
				+ "<media:group><media:title type='plain'>Clip un</media:title><media:thumbnail url='http://i.ytimg.com/1.jpg'/>"
				+ "<media:player url='http://www.youtube.com/watch?v=AAA'/></media:group><updated>2008-05-01T10:20:00.000Z</updated></entry></feed>");
		Sites.serve("gdata.youtube.com", "/feeds/api/standardfeeds/top_rated", "application/atom+xml", "<feed></feed>");
		assertEquals(List.of("Clip un|http://www.youtube.com/watch?v=AAA"),
				vod("/youtube?url=" + encode("http://gdata.youtube.com/feeds/api/standardfeeds/top_rated")));

		// The watch page carries an encoded stream map whose url points at the videoplayback
		// address; getwebclip must answer with the bytes served there.
		Sites.serve("www.youtube.com", "/watch", "text/html", "<script>var swfArgs = {}; "
				+ "fmt_stream_map=url%3Dhttp%253A%252F%252Fmedia.youtube.com%252Fvideoplayback%253Fitag%253D35%26quality%3Dlarge&amp;t=1</script>");
		Sites.serve("media.youtube.com", "/videoplayback", "video/x-flv", "FLV 35");
		assertEquals("FLV 35", get("/getwebclip?ID=" + encode("http://www.youtube.com/watch?v=AAA")));

		// a feed without its entries gives an empty list
		Sites.serve("gdata.youtube.com", "/feeds/api/standardfeeds/top_rated?start-index=1", "text/html", "<html>maintenance</html>");
		assertEquals(List.of(), vod("/youtube?url=" + encode("http://gdata.youtube.com/feeds/api/standardfeeds/top_rated")));
	}

	private static final String DAILYMOTION_RSS = "<rss><channel><title>Top</title>\n<item>\n<title>Le clip</title>\n"
			+ "<guid>http://www.dailymotion.com/video/x1</guid>\n<pubDate>Mon, 05 May 2008 10:20:00 GMT</pubDate>\n"
			+ "<media:thumbnail url=\"http://ak2.static.dailymotion.com/1.jpg\" height=\"90\"/>\n</item>\n</channel></rss>";

	@Test
	void dailymotionFeedsAndVideos() throws Exception {
		// The servlet is asked for /rss/top, but the page is registered at /rss/top/1, so the
		// servlet must read the numbered page; the item's guid becomes its path.
		Sites.serve("www.dailymotion.com", "/rss/top/1", "application/rss+xml", DAILYMOTION_RSS);
		assertEquals(List.of("Le clip|http://www.dailymotion.com/video/x1"), vod("/dailymotion?url=" + encode("http://www.dailymotion.com/rss/top")));

		// The video page holds a URL-encoded JSON sequence with an hqURL, built here with the same
		// encode(); getwebclip must answer with the content at that address.
		Sites.serve("www.dailymotion.com", "/video/x1", "text/html", "<script>so.addVariable(\"sequence\",  \""
				+ encode("{\"hqURL\":\"http:\\/\\/media.dailymotion.com\\/x1.flv\"}") + "\");</script>");
		Sites.serve("media.dailymotion.com", "/x1.flv", "video/x-flv", "FLV x1");
		assertEquals("FLV x1", get("/getwebclip?ID=" + encode("http://www.dailymotion.com/video/x1")));

		Sites.serve("www.dailymotion.com", "/rss/top/1", "text/html", "<html>rien</html>");
		assertEquals(List.of(), vod("/dailymotion?url=" + encode("http://www.dailymotion.com/rss/top")));
		// the feeds of no other site are read
		assertEquals(403, status("/dailymotion?url=" + encode("http://video.eurosport.fr/rss/top")));
	}

	@Test
	void newsOfFrance2AndTf1() throws Exception {
		// Each of the three editions gets a player page with its own mms address.
		for (String edition : new String[] { "20h", "13h", "8h" }) {
			Sites.serve("jt.france2.fr", "/player/" + edition + "/index-fr.php", "text/html",
					"<object><param name=\"url\" value=\"mms://media.france2.fr/jt" + edition + ".wmv\"/></object>");
		}
		List<String> france2 = vod("/france2?playlist=JT");
		assertTrue(france2.stream().anyMatch(s -> s.endsWith("|mms://media.france2.fr/jt20h.wmv")), france2.toString());
		// The second entry must end with meteo_GT.wmv, although no registered page serves that
		// address.
		assertTrue(france2.get(1).endsWith("meteo_GT.wmv"), france2.toString());

		List<String> tf1 = vod("/tf1?playlist=JT");
		// No page is registered for this list; its entry keeps the braced date template in its
		// path as it is.
		assertTrue(tf1.stream().anyMatch(s -> s.contains("http://s.tf1.fr/FluxJt/jt20d{ddMMyyyy,d,1}")), tf1.toString());

		// a news page without its stream leaves that news out, the rest of the list still comes
		Sites.serve("jt.france2.fr", "/player/20h/index-fr.php", "text/html", "<html>pas de video</html>");
		// A page without its stream still gives status 200.
		assertEquals(200, status("/france2?playlist=JT"));
	}

	@Test
	void tivimiChannelsPlaylistsAndVideos() throws Exception {
		// The query strings are part of the registered paths, so the requests for cchannel=12 and
		// cplaylist=p1 get these two documents.
		Sites.serve("www.tivimi.fr", "/playlists.xml?cchannel=12", "text/xml",
				"<playlists><playlist id=\"p1\" nom=\"Bandes annonces\" description=\"d\" affichette=\"/a/1.jpg\" x=\"1\"/></playlists>");
		Sites.serve("www.tivimi.fr", "/videos.xml?cplaylist=p1", "text/xml",
				"<videos><video id=\"v1\" titre=\"Film un\" vignette=\"/v/1.jpg\" fichierLD=\"/ld/1\" fichierHD=\"/hd/1\" refLabel=\"r\"/></videos>");
		List<String> playlists = vod("/tivimi?section=12");
		// The playlist has no path, printed as "null", so it is blanked before comparing.
		assertEquals(List.of("Bandes annonces|"), List.of(playlists.get(0).replace("null", "")));
		Object playlist = ((List<?>) VODManager.getXMLFormatter().fromXML(get("/tivimi?section=12"))).get(0);
		String streamsURL = ((org.galbetec.util.vod.VODPlaylist) playlist).getStreamsURL();
		// Its streams address points back at this server with the playlist id, using the port
		// chosen in the setup.
		assertEquals("http://127.0.0.1:" + WebServerTest.port + "/tivimi?playlist=p1", streamsURL);
		// The video's path is built from its fichierHD value, with an .flv suffix on a fixed host
		// prefix.
		assertEquals(List.of("Film un|http://a69.g.akamai.net/n/69/31971/v1/mediaplayer.allocine.fr/hd/1.flv"), vod("/tivimi?playlist=p1"));

		Sites.serve("www.tivimi.fr", "/playlists.xml?cchannel=12", "text/xml", "<erreur/>");
		assertEquals(List.of(), vod("/tivimi?section=12"));
	}

	/** A page of Canal+ listing two shows of a programme, after some 100 characters of page. */
	private static String canalPage(String tag) {
		// Each image URL carries the tag followed by a number and _image_L.jpg; the GUIGNOLS check
		// expects each one to become a vod-flash address ending in _video_H.flv, titled with the
		// tag's words before EMISSION.
		return "<html><head><title>Canal+</title><meta name=\"description\" content=\"Les emissions de Canal+ en video sur le site de la chaine\"/></head><body>\n"
				+ "<a><img class=\"v\" src=\"http://img.canalplus.fr/" + tag + "080512_image_L.jpg\"/></a>\n"
				+ "<a><img class=\"v\" src=\"http://img.canalplus.fr/" + tag + "080513_image_L.jpg\"/></a>\n"
				+ "<p>fin de la liste des emissions, et encore un peu de texte pour finir la page</p></body></html>";
	}

	@Test
	void canalThemesShowsAndVideos() throws Exception {
		Sites.serve("www.canalplus.fr", "/flash/xml/module/video-player/getMosaic.php", "text/xml", "<mosaic>"
				+ "<thumbnail id=\"123\"><title><![CDATA[Le sketch]]></title><url>http://img.canalplus.fr/1.jpg</url><theme>4</theme>"
				+ "<publication_date>12/05/2008</publication_date></thumbnail></mosaic>");
		// A mosaic thumbnail becomes a path on the homeplayer host carrying its id; asking for
		// that id then returns an M3U listing the hi address.
		assertEquals(List.of("Le sketch|http://homeplayer/canal?video=123"), vod("/canal?theme=HUMOUR"));
		Sites.serve("www.canalplus.fr", "/flash/xml/module/embed-video-player/embed-video-player.php", "text/xml",
				"<video><hi>http://vod-flash.canalplus.fr/123_H.flv</hi></video>");
		// Carriage returns are removed before comparing, since the answer's lines may end in CRLF.
		assertEquals("#EXTM3U\nhttp://vod-flash.canalplus.fr/123_H.flv", get("/canal?video=123").replace("\r", "").trim());

		Sites.serve("www.canalplus.fr", "/index.php?pid=1784", "text/html", canalPage("LES_GUIGNOLS_EMISSION_"));
		assertEquals(List.of("LES GUIGNOLS|http://vod-flash.canalplus.fr/LES_GUIGNOLS_EMISSION_080512_video_H.flv",
				"LES GUIGNOLS|http://vod-flash.canalplus.fr/LES_GUIGNOLS_EMISSION_080513_video_H.flv"), vod("/canal?playlist=GUIGNOLS"));

		Sites.serve("www.canalplus.fr", "/index.php?pid=1784", "text/html", "<html>en travaux</html>");
		assertEquals(List.of(), vod("/canal?playlist=GUIGNOLS"));
	}

	@Test
	void eurosportPlaylistsAndVideos() throws Exception {
		Sites.serve("video.eurosport.fr", "/video.shtml", "text/html", "<script>\nVideoListUne[0] = new VideoListItem('Le point gagnant', 'x', "
				+ "'http://img.eurosport.fr/1.jpg', 'http://video.eurosport.fr/v/1.shtml', 'y', '12/05', '20:00','Tennis', 'a', 'b', 'c', 'd');\n"
				+ "VideoListMostViewed[1] = null;\n</script>");
		// The list item becomes a playlist named after its sport field, Tennis, with one stream
		// whose path sends the encoded page address back through the servlet.
		List<?> playlists = (List<?>) VODManager.getXMLFormatter().fromXML(get("/eurosport"));
		org.galbetec.util.vod.VODPlaylist tennis = (org.galbetec.util.vod.VODPlaylist) playlists.get(0);
		assertEquals("Tennis", tennis.getTitle());
		MediaItem point = (MediaItem) tennis.getStreams().get(0);
		assertEquals("Le point gagnant", point.getTitle());
		assertEquals("http://homeplayer/eurosport?video=" + encode("http://video.eurosport.fr/v/1.shtml"), point.getPath());

		Sites.serve("video.eurosport.fr", "/v/1.shtml", "text/html", "<script>var videoUrl='http://media.eurosport.fr/1.flv';</script>");
		assertEquals("#EXTM3U\nhttp://media.eurosport.fr/1.flv", get("/eurosport?video=" + encode("http://video.eurosport.fr/v/1.shtml")).replace("\r", "").trim());
		// the pages of no other site are read
		assertEquals(403, status("/eurosport?video=" + encode("http://www.dailymotion.com/video/x1")));

		Sites.serve("video.eurosport.fr", "/video.shtml", "text/html", "<html>rien</html>");
		// A page without any list gives status 500 rather than an empty list.
		assertEquals(500, status("/eurosport"));
	}

	@Test
	void playlistConverterReadsFeedsAndMediaLists() throws Exception {
		Sites.serve("media-site.example", "/podcast.xml", "application/rss+xml", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>"
				+ "<title>Emission</title><link>http://media-site.example/</link><description>d</description>"
				+ "<item><title>Episode 1</title><enclosure url=\"http://media-site.example/1.mp4\" length=\"10\" type=\"video/mp4\"/></item>"
				+ "</channel></rss>");
		// With format=RSS, the item's enclosure URL becomes its path.
		assertEquals(List.of("Episode 1|http://media-site.example/1.mp4"), vod("/playlistconv?format=RSS&url=" + encode("http://media-site.example/podcast.xml")));

		// the media lists the library exports
		WEBVideoStream report = new WEBVideoStream();
		report.setTitle("Reportage");
		report.setPath("http://media-site.example/r.flv");
		report.setChannel("Arte");
		// The HP format reads the library's own export XML, produced here by the external
		// formatter.
		Sites.serve("media-site.example", "/videos.xml", "text/xml", MultiMediaManager.getExternalXMLFormatter().toXML(new Vector<MediaItem>(List.of(report))));
		assertEquals(List.of("Reportage|http://media-site.example/r.flv"), vod("/playlistconv?format=HP&url=" + encode("http://media-site.example/videos.xml")));

		PodcastChannel podcast = new PodcastChannel();
		podcast.setTitle("Emission");
		podcast.setPath("http://media-site.example/podcast.xml");
		Sites.serve("media-site.example", "/feeds.xml", "text/xml", MultiMediaManager.getExternalXMLFormatter().toXML(new Vector<MediaItem>(List.of(podcast))));
		// RSSPLAYLIST turns each exported podcast into a playlist whose streams address sends the
		// feed back to this servlet with format=RSS.
		org.galbetec.util.vod.VODPlaylist feed = (org.galbetec.util.vod.VODPlaylist) ((List<?>) VODManager.getXMLFormatter()
				.fromXML(get("/playlistconv?format=RSSPLAYLIST&url=" + encode("http://media-site.example/feeds.xml")))).get(0);
		assertEquals("Emission", feed.getTitle());
		assertTrue(feed.getStreamsURL().startsWith("http://homeplayer/playlistconv?format=RSS&url="));

		Sites.serve("media-site.example", "/podcast.xml", "text/html", "<html>ce n'est pas un flux</html>");
		assertEquals(List.of(), vod("/playlistconv?format=RSS&url=" + encode("http://media-site.example/podcast.xml")));
	}

	@Test
	void clipsOfOtherSitesThroughGetwebclip() throws Exception {
		// KeepVid
		Sites.serve("keepvid.com", "/", "text/html", "<h2>Download links</h2>\n<br /><a href=\"http://media.megavideo.com/x.flv\" "
				+ "class=\"l\">&rsaquo;&rsaquo; Download &lsaquo;&lsaquo;</a></div>");
		Sites.serve("media.megavideo.com", "/x.flv", "video/x-flv", "FLV megavideo");
		// The video address is resolved through the keepvid page, whose Download link points at
		// the file.
		assertEquals("FLV megavideo", get("/getwebclip?ID=" + encode("http://www.megavideo.com/?v=EE08G30A")));
		// ClipZik, read through its proxy, points at a Dailymotion video
		Sites.serve("www.clipzik.com", "/clip/1", "text/html",
				"<object><embed src=\"http://www.dailymotion.com/swf/x1&related=1\" type=\"application/x-shockwave-flash\"></embed></object>");
		Sites.serve("www.dailymotion.com", "/video/x1", "text/html", "<script>so.addVariable(\"sequence\",  \""
				+ encode("{\"hqURL\":\"http:\\/\\/media.dailymotion.com\\/x1.flv\"}") + "\");</script>");
		Sites.serve("media.dailymotion.com", "/x1.flv", "video/x-flv", "FLV x1");
		assertEquals("FLV x1", get("/getwebclip?ID=" + encode("http://www.clipzik.com/clip/1")));
		// a clip of the library by its id, through the music site's player
		Sites.serve("launchtoday.fr.launch.yahoo.com", "/player/default.asp", "text/html", "<script>var mediaHash = 'h4sh';</script>");
		Sites.serve("launchtoday.fr.launch.yahoo.com", "/player/medialog.asp", "text/plain", "http://launchtoday.fr.launch.yahoo.com/clip/30658140.txt");
		Sites.serve("launchtoday.fr.launch.yahoo.com", "/clip/30658140.txt", "text/plain", "http://media.launch.yahoo.com/30658140.wmv\n");
		Sites.serve("media.launch.yahoo.com", "/30658140.wmv", "video/x-ms-wmv", "WMV clip");
		// A bare numeric ID is followed through the player page, the medialog address and the text
		// file that names the media.
		assertEquals("WMV clip", get("/getwebclip?ID=30658140"));

		// a page the resolver cannot read gives no video
		Sites.serve("keepvid.com", "/", "text/html", "<html>erreur</html>");
		// When the resolver page has no link, getwebclip answers with an empty body.
		assertEquals("", get("/getwebclip?ID=" + encode("http://www.megavideo.com/?v=EE08G30A")));
	}

	@Test
	void webVideosOfTheLibraryAsPlaylists() throws Exception {
		WEBVideoStream video = new WEBVideoStream();
		video.setTitle("Mon reportage");
		video.setPath("http://media-site.example/mine.flv");
		video.setGUID("mine");
		// A web video inserted straight into the database must appear in the Toutes playlist,
		// whose STREAMS answer lists it by title and path.
		HPDB.insertMedia(video);
		List<String> playlists = vod("/webvideo?action=PLAYLIST");
		assertTrue(playlists.get(0).startsWith("Toutes|"), playlists.toString());
		assertEquals(List.of("Mon reportage|http://media-site.example/mine.flv"), vod("/webvideo?action=STREAMS&playlist=Toutes"));
	}
}
