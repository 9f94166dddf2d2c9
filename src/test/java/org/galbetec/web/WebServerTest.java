package org.galbetec.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.galbetec.HPArgs;
import org.galbetec.HomePlayer;
import org.galbetec.MediaFiles;
import org.galbetec.VlcFixture;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StreamUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import tomcat.EmbeddedTomcat;

/**
 * The web server as the program starts it: its filters, servlets and pages.
 */
class WebServerTest {

	@TempDir
	static File home;

	static int port;

	static HttpServer site;

	@BeforeAll
	static void start() throws Exception {
		// The home, the arguments and the port are all set before startTomcat is called.
		IOUtil.setHPUserHome(home.getAbsolutePath());
		HomePlayer.hpArgs = new HPArgs(new String[] { "-serveronly" });
		port = VlcFixture.freePort();
		// The chosen port is also kept in the static field, so requests can reach it and a test
		// can restore the setting after changing it.
		HPConf.set(HPConf.OPTIONS_HTTPPORT, port);
		HomePlayer.startTomcat();
		// a site of the TV browser: a page and a video description
		site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/page.html", exchange -> {
			byte[] page = "<html><head><title>Site</title></head><body><p>Bonjour du site</p></body></html>".getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/html");
			// Passing the exact length sends a fixed-length body, and close() ends the exchange so
			// the client stops reading.
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		site.createContext("/video", exchange -> {
			// The application/contentinfo answer is what the browser test expects to turn into the
			// loading page.
			byte[] info = ("<hj:page xmlns:hj=\"http://www.homejukebox.org/xml/ns/common-content\"><content><contentInfo>"
					+ "<tvc:videoInfo xmlns:tvc=\"http://telesite.free.fr/xml/ns/common-content\"><title>Film</title>"
					+ "<source><url>http://127.0.0.1/film.avi</url></source><configuration/></tvc:videoInfo>"
					+ "</contentInfo></content></hj:page>").getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/contentinfo");
			exchange.sendResponseHeaders(200, info.length);
			exchange.getResponseBody().write(info);
			exchange.close();
		});
		site.start();
	}

	@AfterAll
	static void stop() {
		HomePlayer.stopTomcat();
		site.stop(0);
	}

	static HttpURLConnection get(String path) throws Exception {
		// Redirects are not followed, so tests see this server's own status codes; Connection:
		// close avoids reusing sockets between tests.
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		http.setInstanceFollowRedirects(false);
		http.setRequestProperty("Connection", "close");
		return http;
	}

	static String body(HttpURLConnection http) throws Exception {
		// For a status of 400 or more, getInputStream throws, so the error stream is read instead;
		// it can be null, which yields "".
		InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
		return in == null ? "" : StreamUtils.toString(in, "UTF-8");
	}

	/** A request sent from 127.0.0.2, an address that is not in the authorised list. */
	static String getFrom127002(String path, String authorization) throws Exception {
		try (Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), port, InetAddress.getByName("127.0.0.2"), 0)) {
			OutputStream out = socket.getOutputStream();
			// HTTP/1.0 makes the server close after answering, so reading to end of stream
			// finishes. Credentials such as "user:pass" are sent Base64-encoded as Basic
			// authorization.
			out.write(("GET " + path + " HTTP/1.0\r\n" + (authorization == null ? "" : "Authorization: Basic "
					+ Base64.getEncoder().encodeToString(authorization.getBytes("ISO-8859-1")) + "\r\n") + "\r\n").getBytes("ISO-8859-1"));
			out.flush();
			String answer = StreamUtils.toString(socket.getInputStream(), "ISO-8859-1");
			// Only the status line is returned, e.g. "HTTP/1.1 403 Forbidden", hence the callers'
			// contains(" 403").
			return answer.substring(0, answer.indexOf("\r\n"));
		}
	}

	@Test
	void serverStartsStopsAndRefusesATakenPort() throws Exception {
		assertEquals(200, get("/settings.html").getResponseCode());
		HomePlayer.stopTomcat();
		// Once the server is stopped, the connection is refused and the call throws.
		assertThrows(Exception.class, () -> get("/settings.html").getResponseCode());
		try (ServerSocket taken = new ServerSocket(0)) {
			HPConf.set(HPConf.OPTIONS_HTTPPORT, taken.getLocalPort());
			// A port held by another socket must make the start fail with StartException.
			assertThrows(EmbeddedTomcat.StartException.class, () -> HomePlayer.startTomcat());
		} finally {
			// The free port is restored even if the assertion fails, because the restart below and
			// the other tests depend on it.
			HPConf.set(HPConf.OPTIONS_HTTPPORT, port);
		}
		HomePlayer.startTomcat();
		assertEquals(200, get("/settings.html").getResponseCode());
	}

	@Test
	void accessFilterLetsTheAuthorisedAddressesAndTheConfiguredUserIn() throws Exception {
		// With remote access off, an unlisted address gets 403 whatever it sends.
		assertTrue(getFrom127002("/settings.html", null).contains(" 403"));
		HPConf.set(HPConf.REMOTE_ACCESS_ACTIVATED, true);
		HPConf.set(HPConf.REMOTE_ACCESS_LOGIN, "user");
		// The password contains a colon, so "user:se:cret" passes only if the header splits at the
		// first colon: login "user", password "se:cret".
		HPConf.set(HPConf.REMOTE_ACCESS_PASS, "se:cret");
		try {
			assertTrue(getFrom127002("/settings.html", null).contains(" 401"));
			assertTrue(getFrom127002("/settings.html", "user:wrong").contains(" 401"));
			assertTrue(getFrom127002("/settings.html", "user:se:cret").contains(" 200"));
		} finally {
			HPConf.set(HPConf.REMOTE_ACCESS_ACTIVATED, false);
			HPConf.set(HPConf.REMOTE_ACCESS_LOGIN, "");
			HPConf.set(HPConf.REMOTE_ACCESS_PASS, "");
		}
		// The local address is still let in without credentials once the settings are back.
		assertEquals(200, get("/settings.html").getResponseCode());
	}

	@Test
	void skinPagesComeFromTheSkinFolderOthersFromTheRoot() throws Exception {
		// A page placed in the skin folder is served at the root path /skinned.html.
		File skinPage = new File(IOUtil.getRessourceFilePath("/webapps/ROOT/skins/hpweb"), "skinned.html");
		new FileWriter(skinPage).append("page du skin").close();
		try {
			assertEquals("page du skin", body(get("/skinned.html")));
		} finally {
			// The page is deleted even on failure, so later runs see the same folder.
			skinPage.delete();
		}
		assertTrue(body(get("/settings.html")).contains("<h1>HomePlayer</h1>"));
	}

	@Test
	void servletsAnswerFromTheirInput() throws Exception {
		File photo = MediaFiles.jpeg(new File(home, "photo.jpg"), 400, 300, 1);
		// A 400x300 JPEG asked at 200x150 must come back as a GIF of exactly that size.
		HttpURLConnection img = get("/img2fb?image=" + URLEncoder.encode(photo.toURI().toString(), "UTF-8") + "&size=200x150");
		assertEquals("image/gif", img.getContentType());
		BufferedImage resized = ImageIO.read(new ByteArrayInputStream(StreamUtils.getBytes(img.getInputStream())));
		assertEquals(200, resized.getWidth());
		assertEquals(150, resized.getHeight());
		// A size that is not WxH gives 500.
		assertEquals(500, get("/img2fb?image=" + URLEncoder.encode(photo.toURI().toString(), "UTF-8") + "&size=big").getResponseCode());
		// a grey PNG with transparency, which decodes to an image of custom type, turned a quarter
		java.awt.image.ComponentColorModel grey = new java.awt.image.ComponentColorModel(java.awt.color.ColorSpace.getInstance(java.awt.color.ColorSpace.CS_GRAY), true, false,
				java.awt.Transparency.TRANSLUCENT, java.awt.image.DataBuffer.TYPE_BYTE);
		File greyPng = new File(home, "grey.png");
		ImageIO.write(new BufferedImage(grey, grey.createCompatibleWritableRaster(40, 30), false, null), "png", greyPng);
		// This source decodes to an image of custom type and is rotated, and it must still give
		// 200.
		assertEquals(200, get("/img2fb?image=" + URLEncoder.encode(greyPng.toURI().toString(), "UTF-8") + "&size=20x20&rotate=1").getResponseCode());

		File cachedPhoto = MediaFiles.jpeg(new File(IOUtil.getImageCachePath(), "photo.jpg"), 40, 30, 1);
		HttpURLConnection cached = get("/getcacheimg" + cachedPhoto.getAbsolutePath());
		assertEquals(cachedPhoto.length(), StreamUtils.getBytes(cached.getInputStream()).length);
		// Only files under the image cache path are served; a file elsewhere gives 404.
		assertEquals(404, get("/getcacheimg" + photo.getAbsolutePath()).getResponseCode());

		// files are sent from the shared media folders only, and pages of this machine are not fetched
		File music = new File(home, "musique");
		music.mkdirs();
		// Making this folder a shared music folder is what lets getstream send files from it.
		HPConf.set(HPConf.SERVICES_MUSIC_DIRS, music.getAbsolutePath());
		File text = new File(music, "media.txt");
		new FileWriter(text).append("0123456789abcdefghij").close();
		assertEquals("0123456789abcdefghij", body(get("/getstream?stream=" + URLEncoder.encode(text.getAbsolutePath(), "UTF-8"))));
		// A file outside the shared folders, or a page of this machine, is refused with 403.
		assertEquals(403, get("/getstream?stream=" + URLEncoder.encode(photo.getAbsolutePath(), "UTF-8")).getResponseCode());
		assertEquals(403, get("/directstream" + photo.getAbsolutePath()).getResponseCode());
		String page = "http://127.0.0.1:" + site.getAddress().getPort() + "/page.html";
		assertEquals(403, get("/getstream?stream=" + URLEncoder.encode(page, "UTF-8")).getResponseCode());
		assertEquals(403, get("/img2fb?image=" + URLEncoder.encode(page, "UTF-8")).getResponseCode());
		// nor the FTP disks of hosts other than the box's
		assertEquals(403, get("/getstream?stream=" + URLEncoder.encode("ftp://freebox:x@ftp.example/film.avi", "UTF-8")).getResponseCode());

		HttpURLConnection range = get("/directstream" + text.getAbsolutePath());
		// Ranges are inclusive, so bytes 10 to 14 of the 20-character file are the five characters
		// "abcde".
		range.setRequestProperty("Range", "bytes=10-14");
		assertEquals(206, range.getResponseCode());
		assertEquals("bytes 10-14/20", range.getHeaderField("Content-Range"));
		assertEquals("abcde", body(range));
		// The same request without a Range header gives 501.
		assertEquals(501, get("/directstream" + text.getAbsolutePath()).getResponseCode());
		HPConf.set(HPConf.SERVICES_MUSIC_DIRS, "");
	}

	@Test
	void playlistServletsAnswerFromTheirFilesAndRefuseBadNames() throws Exception {
		java.util.Vector<org.galbetec.data.MediaItem> songs = new java.util.Vector<org.galbetec.data.MediaItem>();
		org.galbetec.data.Music song = new org.galbetec.data.Music();
		song.setTitle("Titre");
		song.setArtist("Artiste");
		song.setPath("http://127.0.0.1/titre.mp3");
		songs.add(song);
		File radios = new File(home, "radioblog");
		radios.mkdirs();
		FileWriter xml = new FileWriter(new File(radios, "maradio.xml"));
		// The playlist is written as home/radioblog/maradio.xml, where getrbc looks it up by the
		// radio name.
		org.galbetec.data.MultiMediaManager.getExternalXMLFormatter().toXML(songs, xml);
		xml.close();
		String m3u = body(get("/getrbc?radio=maradio"));
		// Each entry becomes an EXTINF line with duration 0 and "1 - Artiste - Titre", its number
		// then artist and title.
		assertTrue(m3u.startsWith("#EXTM3U\n#EXTINF:0,1 - Artiste - Titre\n"), m3u);
		assertEquals(500, get("/getrbc?radio=absente").getResponseCode());
		// A name that climbs out of the radio folder is rejected like a missing one, with 500.
		assertEquals(500, get("/getrbc?radio=..%2F..%2Fhpuser1_3").getResponseCode());

		// getplaymrl sends back the freeplayer.m3u file from the user home as audio/x-mpegurl.
		new FileWriter(new File(home, "freeplayer.m3u")).append("#EXTM3U\nhttp://127.0.0.1/a.mp3\n").close();
		HttpURLConnection mrl = get("/getplaymrl");
		assertEquals("audio/x-mpegurl", mrl.getContentType());
		assertTrue(body(mrl).contains("http://127.0.0.1/a.mp3"));

		String siteUrl = "http://127.0.0.1:" + site.getAddress().getPort();
		// getimage fetches the URL that follows it in the path; nothing listens on port 1, so that
		// fetch gives 404.
		assertTrue(body(get("/getimage/" + siteUrl + "/page.html")).contains("Bonjour du site"));
		assertEquals(404, get("/getimage/http://127.0.0.1:1/absent.gif").getResponseCode());
	}

	@Test
	void browserShowsASiteAndPlaysItsVideoThroughTheLoadingPage() throws Exception {
		String siteUrl = "http://127.0.0.1:" + site.getAddress().getPort();
		String page = body(get("/browser?url=" + URLEncoder.encode(siteUrl + "/page.html", "UTF-8")));
		assertTrue(page.contains("Bonjour du site"), page);
		// The video description yields a loading page whose refresh points to /play.jsp.
		String loading = body(get("/browser?url=" + URLEncoder.encode(siteUrl + "/video", "UTF-8")));
		assertTrue(loading.contains("Chargement") && loading.contains("url=/play.jsp"), loading);
		assertTrue(body(get("/play.jsp")).contains("Lecture en cours"));
	}
}
