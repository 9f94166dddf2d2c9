/*
 * Exercises the program's web lookups against pages served locally by Sites for each host and
 * path. The tests cover lyrics and picture sources for a playing song, cover updates started from
 * the library window, radio directory browsing into the library, and a music search service. Setup
 * scans one generated song into the library. Each test serves the expected page, checks the parsed
 * result, then serves a page without the expected markup and checks the lookup returns nothing.
 */
package org.galbetec.ihm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.galbetec.MediaFiles;
import org.galbetec.Sites;
import org.galbetec.data.MediaItem;
import org.galbetec.data.Music;
import org.galbetec.data.WEBRadio;
import org.galbetec.database.HPDB;
import org.galbetec.ihm.mediaplayer.MusicPanel;
import org.galbetec.util.HPConf;
import org.galbetec.util.ImageSourceFromBingImage;
import org.galbetec.util.MusicSlideshowUtil;
import org.galbetec.util.SeeqpodService;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Music on the web: lyrics, pictures and covers of the songs, the SHOUTcast directory and the music
 * search site, read from stand-ins of those sites (Sites).
 */
class MusicSitesTest {

	/**
	 * Set once by start() and used to find the lyrics folder under the home.
	 */
	static File home;

	@BeforeAll
	static void start() throws Exception {
		home = MediaPlayerTest.openHome();
		File music = new File(home, "Musique");
		MediaFiles.mp3(new File(music, "a.mp3"), "Premier", "Alpha", "Disque", "Rock", "1");
		HPConf.set(HPConf.SERVICES_MUSIC_DIRS, music.getAbsolutePath());
		new org.galbetec.cache.MediaPCUpdateTask().update();
	}

	static String texts(List<URL> urls) {
		return urls.toString();
	}

	@Test
	void lyricsAndPicturesOfTheSongPlaying() throws Exception {
		// Both options must be on: lyrics for the music panel and song-matched pictures for the
		// slideshow.
		HPConf.set(HPConf.OPTIONS_MUSIC_LYRICS, true);
		HPConf.set(HPConf.SLIDESHOW_ADAPTED_TO_MUSIC, true);
		Sites.serve("www.seekalyric.com", "/printer_friendly/Alpha/Premier", "text/html",
				"<html><span class=\"style2\">Premier couplet<br />et la suite</span></html>");
		Sites.serve("images.google.fr", "/images", "text/html",
				"<a href=\"/imgres?imgurl=http://photos.example/alpha1.jpg&imgrefurl=x\"></a><a href=\"/imgres?imgurl=photos.example/alpha2.jpg&h=1\"></a>");
		Sites.serve("www.bing.com", "/images/search", "text/html", "<a m=\"{ns:x;furl=http://photos.example/bing1.jpg\">");

		Music first = LibraryWindowTest.song("Premier");
		MusicPanel panel = new MusicPanel();
		SwingUtilities.invokeAndWait(() -> panel.setMusicPanel(first));
		JTextArea lyrics = DesktopTest.find(panel, JTextArea.class).get(0);
		// The "<br />" in the served span is expected to become a line break, with the markup
		// around it dropped.
		assertTrue(MediaPlayerTest.waitFor(() -> lyrics.getText().equals("Premier couplet\net la suite")), lyrics.getText());
		// kept in the lyrics folder, they are read from there once the site has them no more
		File saved = new File(home, "lyrics/Alpha-Disque-Premier.hplyr");
		assertTrue(MediaPlayerTest.waitFor(() -> saved.length() > 0));
		// From now on the site has no lyrics. The next panel can only get them from the saved
		// file.
		Sites.serve("www.seekalyric.com", "/printer_friendly/Alpha/Premier", "text/html", "<html>introuvable</html>");
		MusicPanel again = new MusicPanel();
		SwingUtilities.invokeAndWait(() -> again.setMusicPanel(first));
		// Read back from the file, the text ends with a newline the fresh lookup did not have.
		assertEquals("Premier couplet\net la suite\n", DesktopTest.find(again, JTextArea.class).get(0).getText());

		List<String> pictures = new ArrayList<String>();
		for (Object url : MusicSlideshowUtil.getSlideFormMusic(first)) {
			pictures.add(url.toString());
		}
		pictures.sort(null);
		assertEquals(List.of("http://photos.example/alpha1.jpg", "http://photos.example/alpha2.jpg"), pictures);
		assertEquals("[http://photos.example/bing1.jpg]", Arrays.toString(new ImageSourceFromBingImage("Alpha Premier").getImages()));

		// pages without what the sites used to hold
		assertEquals("", new org.galbetec.util.lyrics.LyricsSourceFromSearchLyrics(first).getLyrics());
		Sites.serve("images.google.fr", "/images", "text/html", "<html>rien</html>");
		// Once the image page has no links, the song yields an empty list rather than an error.
		assertEquals(List.of(), MusicSlideshowUtil.getSlideFormMusic(first));
	}

	@Test
	void coversOfTheLibraryFromTheCoverSite() throws Exception {
		Sites.serve("www.slothradio.com", "/covers/", "text/html", "<html>\n<!-- RESULT ITEM START -->\n"
				+ "<div class=\"album0\"><img src=\"http://covers.example/disque.jpg\" width=\"150\"></div>\n</html>");
		// The window is shown on the event thread. The update dialog is reached through the
		// library table's context menu, as a user does.
		SwingUtilities.invokeAndWait(() -> MultiMediaManagerFrame.showFrame());
		LibraryWindowTest.select("Ma Musique");
		LibraryWindowTest.selectRows("Premier");
		LibraryWindowTest.menu(LibraryWindowTest.table(), "Mettre à jour les informations...");
		javax.swing.AbstractButton cover = SkinPackagerTest.button("Mettre à jour la pochette");
		SwingUtilities.invokeAndWait(() -> cover.setSelected(true));
		SkinPackagerTest.click("Valider");
		// The cover update finishes in the background, so the song is re-read until its icon is
		// the served image URL.
		assertTrue(MediaPlayerTest.until(() -> LibraryWindowTest.song("Premier").getIcon().equals("http://covers.example/disque.jpg")));
	}

	@Test
	void shoutcastDirectoryAddsRadiosToTheLibrary() throws Exception {
		Sites.serve("www.shoutcast.com", "/sbin/newxml.phtml", "text/xml", "<genrelist>\n<genre name=\"Jazz\"/>\n<genre name=\"Rock\"/>\n</genrelist>");
		Sites.serve("www.shoutcast.com", "/sbin/newxml.phtml?genre=Jazz", "text/xml", "<stationlist>\n"
				+ "<station name=\"Smooth &amp; Jazz\" mt=\"audio/mpeg\" id=\"1234\" br=\"128\" genre=\"Jazz Smooth\" ct=\"x\" lc=\"42\"></station>\n"
				+ "<station name=\"Petit debit\" mt=\"audio/mpeg\" id=\"99\" br=\"24\" genre=\"Jazz\" ct=\"x\" lc=\"1\"></station>\n</stationlist>");
		SwingUtilities.invokeAndWait(() -> MultiMediaManagerFrame.showFrame());
		SkinPackagerTest.click("SHOUTcast");
		// Two genres are served, yet the list is awaited with three entries, with "Jazz" at index
		// 1.
		JList<?> genres = SkinPackagerTest.await(JList.class, l -> l.isShowing() && l.getModel().getSize() == 3);
		assertEquals("Jazz", genres.getModel().getElementAt(1));
		SwingUtilities.invokeAndWait(() -> genres.setSelectedIndex(1));
		JList<?> radios = SkinPackagerTest.await(JList.class, l -> l != genres && l.isShowing() && l.getModel().getSize() > 0);
		// Of two served stations, only one is listed: the one at bitrate 128 remains, while the
		// one at 24 is left out.
		assertEquals(1, radios.getModel().getSize());
		// The listed title joins the decoded station name and its bitrate. The stored title keeps
		// the name only.
		assertEquals("Smooth & Jazz --> bitrate=128", ((MediaItem) radios.getModel().getElementAt(0)).getTitle());
		SwingUtilities.invokeAndWait(() -> radios.setSelectedIndex(0));
		SkinPackagerTest.click("Ajouter dans 'Mes Radios'");
		assertEquals("1 radio(s) ont été ajoutée(s).", LibraryWindowTest.answer(JOptionPane.OK_OPTION));
		SkinPackagerTest.click("Fermer");
		WEBRadio added = (WEBRadio) HPDB.readMedias(WEBRadio.class).get(0);
		assertEquals("Smooth & Jazz", added.getTitle());
		// The path is built from the station id, pointing at the directory's tune-in playlist.
		assertEquals("http://www.shoutcast.com/sbin/tunein-station.pls?id=1234&filename=playlist.pls", added.getPath());
		// The genre stored is "Jazz", not the station's own "Jazz Smooth".
		assertEquals("Jazz", added.getGenre());

		// a directory that answers something else lists no genre
		Sites.serve("www.shoutcast.com", "/sbin/newxml.phtml", "text/html", "<html>maintenance</html>");
		// A page that is not the genre list yields an empty list, not an error.
		assertEquals(List.of(), org.galbetec.util.ShoutcastParser.getGenres());
	}

	@Test
	void seeqpodSearchGivesSongs() throws Exception {
		// Seeqpod, as its module and the /seeqpod servlet read it
		Sites.serve("www.seeqpod.com", "/api/music/anonSearchPaginationFlash", "text/xml", "<playlist total=\"1\" prev=\"0\" next=\"None\">"
				+ "<trackList><track><title>Chanson</title><creator>Groupe</creator><album>Album</album><mp3_url_id>77</mp3_url_id></track></trackList>");
		Sites.serve("www.seeqpod.com", "/api/youtube.com/results", "text/plain", "http://music.example/77.mp3");
		Vector<MediaItem> found = new SeeqpodService().getPlaylist("groupe");
		assertEquals(1, found.size());
		assertEquals("Groupe", ((Music) found.get(0)).getArtist());
		// Search results point at the program's own "/seeqpod" address with the track id, not at
		// the song itself.
		assertEquals("http://homeplayer/seeqpod?ID=77", found.get(0).getPath());
		// Resolving the id fetches the second page and returns its text as the play URL.
		assertEquals("http://music.example/77.mp3", new SeeqpodService().getPlayPath("77"));

		// a site that answers something else gives nothing
		Sites.serve("www.seeqpod.com", "/api/music/anonSearchPaginationFlash", "text/html", "<html>erreur</html>");
		// A page without the expected XML gives an empty result.
		assertEquals(0, new SeeqpodService().getPlaylist("groupe").size());
	}
}
