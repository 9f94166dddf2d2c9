package org.galbetec.upnpserver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.galbetec.HPArgs;
import org.galbetec.HomePlayer;
import org.galbetec.MediaFiles;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.database.HPDB;
import org.galbetec.database.MigrateDB;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StreamUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The UPnP media server, found and browsed by a control point on this machine (SSDP on the
 * loopback interface only).
 */
class UPnPServerTest {

	@TempDir
	File home;

	/** The children of the node: their DIDL-Lite and how many they are. */
	static String[] browse(Device server, String id) throws Exception {
		Action browse = server.getService("urn:schemas-upnp-org:service:ContentDirectory:1").getAction("Browse");
		browse.setArgumentValue("ObjectID", id);
		browse.setArgumentValue("BrowseFlag", "BrowseDirectChildren");
		browse.setArgumentValue("Filter", "*");
		browse.setArgumentValue("StartingIndex", 0);
		browse.setArgumentValue("RequestedCount", 0);
		browse.setArgumentValue("SortCriteria", "");
		assertTrue(browse.postControlAction(), "Browse " + id);
		return new String[] { browse.getArgumentValue("Result"), browse.getArgumentValue("NumberReturned") };
	}

	/** id of the child of that title. */
	static String child(Device server, String id, String title) throws Exception {
		Matcher m = Pattern.compile("<(container|item) id=\"([^\"]+)\"[^>]*><dc:title>" + Pattern.quote(title) + "</dc:title>")
				.matcher(browse(server, id)[0]);
		assertTrue(m.find(), title + " under " + id);
		return m.group(2);
	}

	/** Starts the program's media server on the loopback interface; the control point finds it. */
	static Device startAndFind(ControlPoint cp) throws Exception {
		HostInterface.setInterface("127.0.0.1");
		HomePlayer.startUPnPServer();
		cp.start();
		cp.search("urn:schemas-upnp-org:device:MediaServer:1");
		Device server = null;
		for (int i = 0; i < 50 && server == null; i++) {
			Thread.sleep(200);
			server = cp.getDevice("HomePlayer");
		}
		assertNotNull(server, "the media server is found");
		return server;
	}

	@Test
	void theLibraryIsFoundBrowsedAndServed() throws Exception {
		IOUtil.setHPUserHome(home.getAbsolutePath());
		HomePlayer.hpArgs = new HPArgs(new String[] { "-serveronly" });
		MigrateDB.migrateHPDB(MigrateDB.determineHPDBCurrentVersion());
		File music = new File(home, "Musique");
		File song = MediaFiles.mp3(new File(music, "chanson.mp3"), "Chanson", "Artiste", "Album", "Rock", "1");
		MultiMediaManager.shareInstance().scanLocalDisk(music, true, false, false);
		HPConf.set(HPConf.SERVICES_EXPLORER_MEDIA, true);
		HPConf.set(HPConf.SERVICES_MUSIC_DIRS, music.getAbsolutePath());

		ControlPoint cp = new ControlPoint();
		try {
			Device server = startAndFind(cp);

			String[] root = browse(server, "0");
			assertEquals("3", root[1]);
			assertTrue(root[0].contains("<dc:title>Media Manager</dc:title>") && root[0].contains("<dc:title>Explorer</dc:title>")
					&& root[0].contains("<dc:title>Favoris</dc:title>"), root[0]);

			String musiques = child(server, child(server, "0", "Media Manager"), "Musiques");
			String byArtist = child(server, child(server, musiques, "Artiste"), "Artiste");
			child(server, child(server, byArtist, "Album"), "Chanson");

			String folder = child(server, child(server, child(server, "0", "Explorer"), "Musiques"), "Musique");
			String didl = browse(server, folder)[0];
			Matcher res = Pattern.compile("<res [^>]*>([^<]+)</res>").matcher(didl);
			assertTrue(res.find(), didl);
			byte[] content = StreamUtils.getBytes(new URL(res.group(1).replace("&amp;", "&")).openStream());
			assertArrayEquals(Files.readAllBytes(song.toPath()), content);

			// stopped, the server no longer takes connections
			HPUPnpMediaServer.stop();
			assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", 4004).close());
		} finally {
			cp.stop();
			HPDB.closeDB();
		}
	}
}
