package org.galbetec.upnpserver;

import static org.galbetec.upnpserver.UPnPServerTest.browse;
import static org.galbetec.upnpserver.UPnPServerTest.child;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.galbetec.HPArgs;
import org.galbetec.HomePlayer;
import org.galbetec.Sites;
import org.galbetec.database.HPDB;
import org.galbetec.database.MigrateDB;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StreamUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A video of the VOD server's catch-up section, served by the UPnP media server from the stand-in
 * of the VOD server (Sites).
 */
class UPnPVodSitesTest {

	@TempDir
	File home;

	@Test
	void aVodVideoIsServedWithTheSitesBytes() throws Exception {
		byte[] video = new byte[300000];
		new Random(7).nextBytes(video);
		Sites.serve("vodserver.example", "/vod/modules.xml", "text/xml", "<Modules><ModuleDesc><name>CatchUP TV</name>"
				+ "<url>http://vodserver.example/vod/catchup.xml</url><defaultSection>true</defaultSection></ModuleDesc></Modules>");
		Sites.serve("vodserver.example", "/vod/catchup.xml", "text/xml", "<Module><title>CatchUP TV</title><sections><Section><title>Journaux</title>"
				+ "<playlists><Playlist><title>Le 20 heures</title><streamsURL>http://vodserver.example/vod/20h.xml</streamsURL></Playlist>"
				+ "</playlists></Section></sections></Module>");
		Sites.serve("vodserver.example", "/vod/20h.xml", "text/xml",
				"<list><Stream><title>Edition du soir</title><path>http://vodserver.example/vod/soir.avi</path></Stream></list>");
		Sites.serve("vodserver.example", "/vod/soir.avi", "video/x-msvideo", video);
		IOUtil.setHPUserHome(home.getAbsolutePath());
		HomePlayer.hpArgs = new HPArgs(new String[] { "-serveronly" });
		MigrateDB.migrateHPDB(MigrateDB.determineHPDBCurrentVersion());

		ControlPoint cp = new ControlPoint();
		try {
			Device server = UPnPServerTest.startAndFind(cp);
			String letter = child(server, child(server, child(server, "0", "Journaux"), "Le 20 heures"), "E (1)");
			String didl = browse(server, letter)[0];
			Matcher res = Pattern.compile("<item id=[^>]*><dc:title>Edition du soir</dc:title>.*?<res [^>]*>([^<]+)</res>").matcher(didl);
			assertTrue(res.find(), didl);
			assertArrayEquals(video, StreamUtils.getBytes(new URL(res.group(1).replace("&amp;", "&")).openStream()));
		} finally {
			cp.stop();
			HomePlayer.stopUPnPServer();
			HPDB.closeDB();
		}
	}
}
