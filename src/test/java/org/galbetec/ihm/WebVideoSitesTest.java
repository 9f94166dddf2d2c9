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
 * server, read from a stand-in of that server (Sites).
 */
class WebVideoSitesTest {

	/**
	 * One live stream, used by the "Le 20 heures" playlist and by the clip pages.
	 */
	static String live;

	@BeforeAll
	static void start() throws Exception {
		File home = MediaPlayerTest.openHome();
		live = VlcFixture.liveStream(VlcFixture.video(new File(home, "soir.ts")), 40000);
		// The module leads to section "Journaux" with two playlists. These are listed as "Section
		// - Playlist", e.g. "Journaux - Le 20 heures".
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

		// The port must be set before the server starts; the search test reads it back with
		// getHttpPort.
		HPConf.set(HPConf.OPTIONS_HTTPPORT, VlcFixture.freePort());
		org.galbetec.HomePlayer.startTomcat();
	}

	/**
	 * Waits for the playlist name to be offered before selecting it. The overlay's first combo box
	 * is taken as the playlist chooser.
	 */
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
	void theWebVideoUniverseListsTheVodPlaylistsAndPlaysTheirVideos() throws Exception {
		PlayerMode web = MediaPlayerTest.universe("WEBSTREAM");
		assertTrue(MediaPlayerTest.overlay().isVisible());
		// The playlist whose page is HTML yields an empty list rather than an error.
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
		// titles() needs the overlay's combo box, so the playlist command is sent only when the
		// overlay is hidden.
		if (!MediaPlayerTest.overlay().isVisible()) {
			MediaPlayerTest.command(clips, "ACTION_PLAYLIST");
		}
		assertEquals(List.of("Le clip"), titles("Tous"));
		MediaPlayerTest.choose(MediaPlayerTest.overlay(), MediaPlayerTest.entry("Le clip"));
		assertTrue(MediaPlayerTest.playing("Le clip"));
		// Checks that the video time actually advances, not only that the clip is marked playing.
		assertTrue(MediaPlayerTest.waitFor(() -> MediaPlayerTest.screen().getPlayer().getTime() >= 1));
		SwingUtilities.invokeAndWait(() -> clips.stop());
	}

	@Test
	void theLibraryAndTheSearchOfTheServerReadTheVodModules() throws Exception {
		SwingUtilities.invokeAndWait(() -> MultiMediaManagerFrame.showFrame());
		LibraryWindowTest.select("Vidéo WEB", "Journaux", "Le 20 heures");
		assertEquals(List.of("Edition du soir"), LibraryWindowTest.column("Titre"));

		// The server's search takes a section and a pattern and answers with the matching streams'
		// XML.
		String found = org.galbetec.util.IOUtil.loadURLPage("http://127.0.0.1:" + org.galbetec.HomePlayer.getHttpPort() + "/vodsearch?section=Journaux&pattern=soir");
		assertTrue(found.contains("<title>Edition du soir</title>"), found);
	}
}
