package org.galbetec.ihm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.galbetec.Sites;
import org.galbetec.VlcFixture;
import org.galbetec.data.MediaItem;
import org.galbetec.ihm.univers.PlayerMode;
import org.galbetec.util.HPConf;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The web-video universe and the library's "Vidéo WEB" filled by the VOD modules of the program's
 * server and by the video sites' modules, read from stand-ins of those sites (Sites).
 */
class WebVideoSitesTest {

	static String live;

	@BeforeAll
	static void start() throws Exception {
		File home = MediaPlayerTest.openHome();
		live = VlcFixture.liveStream(VlcFixture.video(new File(home, "soir.ts")), 40000);
		Sites.serve("vodserver.example", "/vod/modules.xml", "text/xml", "<Modules><ModuleDesc><name>CatchUP TV</name>"
				+ "<description>Les emissions en rattrapage</description><url>http://vodserver.example/vod/catchup.xml</url>"
				+ "<defaultSection>true</defaultSection></ModuleDesc></Modules>");
		Sites.serve("vodserver.example", "/vod/catchup.xml", "text/xml", "<Module><title>CatchUP TV</title><sections><Section><title>Journaux</title>"
				+ "<playlists><Playlist><title>Le 20 heures</title><streamsURL>http://vodserver.example/vod/20h.xml</streamsURL></Playlist>"
				+ "<Playlist><title>Le 13 heures</title><streamsURL>http://vodserver.example/vod/13h.xml</streamsURL></Playlist></playlists>"
				+ "</Section></sections></Module>");
		Sites.serve("vodserver.example", "/vod/20h.xml", "text/xml", "<list><Stream><title>Edition du soir</title><path>" + live
				+ "</path><description>12/05</description></Stream></list>");
		// a playlist of the server that is not one
		Sites.serve("vodserver.example", "/vod/13h.xml", "text/html", "<html>erreur 500</html>");

		Sites.serve("gdata.youtube.com", "/feeds/api/standardfeeds/recently_featured?start-index=1", "application/atom+xml", "<feed><entry>"
				+ "<media:group><media:title type='plain'>Clip du jour</media:title><media:player url='http://www.youtube.com/watch?v=BBB'/>"
				+ "</media:group></entry></feed>");
		Sites.serve("gdata.youtube.com", "/feeds/api/standardfeeds/recently_featured", "application/atom+xml", "<feed></feed>");
		Sites.serve("gdata.youtube.com", "/feeds/api/standardfeeds/most_viewed", "text/html", "<html>hors service</html>");
		Sites.serve("www.dailymotion.com", "/rss/1", "application/rss+xml", org.galbetec.web.VideoSitesTest.DAILYMOTION_RSS);
		Sites.serve("www.dailymotion.com", "/rss/visited-week/1", "text/html", "<html>hors service</html>");
		Sites.serve("www.canalplus.fr", "/index.php?pid=1784", "text/html", org.galbetec.web.VideoSitesTest.canalPage("LES_GUIGNOLS_EMISSION_"));
		Sites.serve("www.canalplus.fr", "/c-infos-documentaires/pid1830-c-zapping.html", "text/html", "<html>en travaux</html>");
		Sites.serve("www.tivimi.fr", "/channels.xml", "text/xml", "<channels><channel id=\"12\" nom=\"Cinema\" description=\"d\"/></channels>");
		Sites.serve("www.tivimi.fr", "/playlists.xml?cchannel=12", "text/xml",
				"<playlists><playlist id=\"p1\" nom=\"Bandes annonces\" description=\"d\" affichette=\"/a/1.jpg\" x=\"1\"/></playlists>");
		Sites.serve("www.tivimi.fr", "/videos.xml?cplaylist=p1", "text/xml",
				"<videos><video id=\"v1\" titre=\"Film un\" vignette=\"/v/1.jpg\" fichierLD=\"/ld/1\" fichierHD=\"/hd/1\" refLabel=\"r\"/></videos>");
		HPConf.set(HPConf.OPTIONS_HTTPPORT, VlcFixture.freePort());
		org.galbetec.HomePlayer.startTomcat();
	}

	static List<String> titles(String playlist) throws Exception {
		JComboBox<?> names = DesktopTest.find(MediaPlayerTest.overlay(), JComboBox.class).get(0);
		assertTrue(MediaPlayerTest.waitFor(() -> ((javax.swing.DefaultComboBoxModel<?>) names.getModel()).getIndexOf(playlist) != -1), playlist);
		SwingUtilities.invokeAndWait(() -> names.setSelectedItem(playlist));
		List<String> titles = new ArrayList<String>();
		for (MediaItem item : MediaPlayerTest.overlay().getCurrentPlaylist()) {
			titles.add(item.getTitle());
		}
		return titles;
	}

	@Test
	void theWebVideoUniverseListsTheModulesAndPlaysTheirVideos() throws Exception {
		PlayerMode web = MediaPlayerTest.universe("WEBSTREAM");
		assertTrue(MediaPlayerTest.overlay().isVisible());
		assertEquals(List.of("Clip du jour"), titles("Youtube - Les plus récentes"));
		assertEquals(List.of(), titles("Youtube - Les plus regardées"));
		assertEquals(List.of("Le clip"), titles("Dailymotion - Les plus récentes"));
		assertEquals(List.of(), titles("Dailymotion - Les plus regardées"));
		assertEquals(List.of("LES GUIGNOLS DU 12/05/08", "LES GUIGNOLS DU 13/05/08"), titles("EmissionTV - Les Guignols"));
		assertEquals(List.of(), titles("EmissionTV - Le Zapping"));
		assertTrue(titles("EmissionTV - Les JT").size() >= 10);
		assertEquals(List.of("Film un"), titles("Tivimi - Cinema - Bandes annonces"));

		assertEquals(List.of(), titles("Journaux - Le 13 heures"));
		assertEquals(List.of("Edition du soir"), titles("Journaux - Le 20 heures"));
		MediaPlayerTest.choose(MediaPlayerTest.overlay(), MediaPlayerTest.entry("Edition du soir"));
		assertTrue(MediaPlayerTest.playing("Edition du soir"));
		SwingUtilities.invokeAndWait(() -> web.stop());
	}

	@Test
	void theClipUniversePlaysAClipOfTheLibraryThroughTheServer() throws Exception {
		// the clip's id leads, through the music site's player, to the video
		Sites.serve("launchtoday.fr.launch.yahoo.com", "/player/default.asp", "text/html", "<script>var mediaHash = 'h4sh';</script>");
		Sites.serve("launchtoday.fr.launch.yahoo.com", "/player/medialog.asp", "text/plain", "http://launchtoday.fr.launch.yahoo.com/clip/555.txt");
		Sites.serve("launchtoday.fr.launch.yahoo.com", "/clip/555.txt", "text/plain", live);
		org.galbetec.data.WEBClip clip = new org.galbetec.data.WEBClip();
		clip.setTitle("Le clip");
		clip.setArtist("Groupe");
		clip.setGenre("Pop");
		clip.setPath("555");
		clip.setGUID("555");
		org.galbetec.database.HPDB.insertMedia(clip);
		PlayerMode clips = MediaPlayerTest.universe("CLIP");
		if (!MediaPlayerTest.overlay().isVisible()) {
			MediaPlayerTest.command(clips, "ACTION_PLAYLIST");
		}
		assertEquals(List.of("Le clip"), titles("Tous"));
		MediaPlayerTest.choose(MediaPlayerTest.overlay(), MediaPlayerTest.entry("Le clip"));
		assertTrue(MediaPlayerTest.playing("Le clip"));
		assertTrue(MediaPlayerTest.waitFor(() -> MediaPlayerTest.screen().getPlayer().getTime() >= 1));
		SwingUtilities.invokeAndWait(() -> clips.stop());
	}

	@Test
	void theLibraryAndTheSearchOfTheServerReadTheVodModules() throws Exception {
		SwingUtilities.invokeAndWait(() -> MultiMediaManagerFrame.showFrame());
		LibraryWindowTest.select("Vidéo WEB", "Journaux", "Le 20 heures");
		assertEquals(List.of("Edition du soir"), LibraryWindowTest.column("Titre"));

		String found = org.galbetec.util.IOUtil.loadURLPage("http://127.0.0.1:" + org.galbetec.HomePlayer.getHttpPort() + "/vodsearch?section=Journaux&pattern=soir");
		assertTrue(found.contains("<title>Edition du soir</title>"), found);
	}
}
