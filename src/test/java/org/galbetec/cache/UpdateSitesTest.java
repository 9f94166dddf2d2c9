/*
 * Runs the background cache updater and several single update tasks against HTTP content
 * registered with Sites.serve, then checks what they store in the database, write to the cache
 * folder and print to standard output. One temporary home, set once in start, holds the migrated
 * database and cache for every test in the class, so rows stored by one test stay visible to the
 * next. The printed helper captures System.out while an action runs and then polls a condition,
 * which lets a test wait for updater threads that keep working after the call returns. Each test
 * serves good content first, then replaces it with an error page and checks the failure message.
 */
package org.galbetec.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;

import org.galbetec.HPArgs;
import org.galbetec.HomePlayer;
import org.galbetec.Sites;
import org.galbetec.data.Film;
import org.galbetec.data.MediaItem;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.WEBRadio;
import org.galbetec.database.HPDB;
import org.galbetec.database.MigrateDB;
import org.galbetec.util.BACine;
import org.galbetec.util.BACineImpl;
import org.galbetec.util.BaCineWithCache;
import org.galbetec.util.IOUtil;
import org.galbetec.util.java.DateUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The cache tasks and services that read the maker's server and the guide and cinema sites, against
 * stand-ins of those sites (Sites); the tasks whose addresses only come encrypted (/data/net.dat,
 * absent) report it while the others go on.
 */
class UpdateSitesTest {

	@TempDir
	static File home;

	@BeforeAll
	static void start() throws Exception {
		// The home is set first, then the arguments, and only then is the database brought to its
		// current version for all the tests.
		IOUtil.setHPUserHome(home.getAbsolutePath());
		// The program runs with the server-only flag for these tests.
		HomePlayer.hpArgs = new HPArgs(new String[] { "-serveronly" });
		MigrateDB.migrateHPDB(MigrateDB.determineHPDBCurrentVersion());
	}

	/** What the code prints while it runs, and after until the condition holds (20 s at most). */
	static String printed(Runnable run, Predicate<String> until) throws Exception {
		// The real console is kept so the finally block can put it back even when run or the wait
		// throws; without that, every later print in the JVM would go into this buffer.
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush is on so each println reaches the buffer at once and the poll below sees it.
		System.setOut(new PrintStream(out, true));
		try {
			run.run();
			// Checks every 100 ms, at most 200 times, so the wait ends after about 20 s even if
			// the condition never holds.
			for (int i = 0; i < 200 && !until.test(out.toString("UTF-8")); i++) {
				Thread.sleep(100);
			}
		} finally {
			System.setOut(console);
		}
		// The capture also holds whatever the updater printed during the wait, not only what run
		// printed.
		return out.toString("UTF-8");
	}

	static String printed(Runnable run) throws Exception {
		// The condition is true at once, so this form returns only what run prints before it
		// returns.
		return printed(run, text -> true);
	}

	@Test
	void theUpdaterReadsThePortalPlaylistsAndTheTrailersAndReportsTheEncryptedTasks() throws Exception {
		// The index points to a second served file, and the assertions below expect it to be
		// stored as a web-radio playlist named Radios du portail.
		Sites.serve("media-portal.example", "/playlist/playlists.xml", "text/xml", "<Playlists><Playlist>"
				+ "<playlistURl>http://media-portal.example/playlist/radios.xml</playlistURl><name>Radios du portail</name>"
				+ "<mediaType>WEBRADIO</mediaType><autolist>true</autolist></Playlist></Playlists>");
		WEBRadio radio = new WEBRadio();
		radio.setTitle("Radio du portail");
		radio.setPath("http://radio.example/stream");
		radio.setGUID("portail1");
		// The radio list is written in the program's own external XML format, built from the radio
		// above.
		Sites.serve("media-portal.example", "/playlist/radios.xml", "text/xml",
				MultiMediaManager.getExternalXMLFormatter().toXML(new Vector<MediaItem>(List.of(radio))));

		// the trailers of this week from the cinema site
		Calendar wednesday = DateUtil.getLastDayFrom(Calendar.WEDNESDAY, Calendar.getInstance());
		// The agenda page address holds the last Wednesday as dd/MM/yyyy, so it changes every week
		// and is computed here the same way at each run.
		Sites.serve("www.allocine.fr", "/film/agenda_gen_date=" + new SimpleDateFormat("dd/MM/yyyy").format(wednesday.getTime()) + ".html", "text/html",
				"<table><tr><td valign=\"top\"><a class=\"link1\" href=\"/film/fichefilm_gen_cfilm=130203.html\"><img src=\"http://images.allocine.fr/a.jpg\" border=\"0\" class=\"affichette\" /></a>"
						+ "<h2><a class=\"link1\" href=\"/film/fichefilm_gen_cfilm=130203.html\">Le film</a></h2>"
						+ "<a href=\"/video/player_gen_cmedia=19117783&cfilm=130203.html\">BA</a></td></tr>"
						+ "<tr><td><h4>De Quelqu'un Avec Personne</a></h4></td></tr></table></td></tr>");
		// This answer gives the hd_path that getFLVUrl below turns into the final .flv address.
		Sites.serve("www.allocine.fr", "/video/xml/videos.asp", "text/xml", "<media hd_path=\"/nmedia/ba/130203\" hd_x=\"1\"/>");
		// Cloned so that wednesday stays as it is for parseWeek below.
		Calendar next = (Calendar) wednesday.clone();
		next.add(Calendar.DAY_OF_MONTH, 7);
		// The name uses the Wednesday after the last one in ddMMyyyy form; for example, a last
		// Wednesday on the 3rd of a month puts 10 in the day part of the name.
		File nextWeek = new File(IOUtil.getCachePath(), "bacine2_week_" + new SimpleDateFormat("ddMMyyyy").format(next.getTime()) + ".ser");

		// the program's updater: the guide and the clip list come from addresses kept in
		// /data/net.dat, which is absent
		String log = printed(() -> HomePlayer.startCacheUpdater(), text -> {
			try {
				// The wait ends only when all three effects are seen: the guide error printed, a
				// radio stored and next week's file written. An exception while reading the
				// database counts as not yet.
				return text.contains("du programme TV") && !HPDB.readMedias(WEBRadio.class).isEmpty() && nextWeek.exists();
			} catch (Exception e) {
				return false;
			}
		});
		// Through the caching wrapper, parseWeek gives the film listed on the served agenda page.
		List<BACine.FilmShortDesc> week = new BaCineWithCache(new BACineImpl()).parseWeek(wednesday);
		assertEquals("Le film", week.get(0).getName());
		assertEquals("http://a69.g.akamai.net/n/69/31971/v1/mediaplayer.allocine.fr/nmedia/ba/130203.flv", new BACineImpl().getFLVUrl("130203", week.get(0).getIdBA()));
		// The guide task fails, yet the wait above also saw the radio and the week file, so the
		// other tasks still ran.
		assertTrue(log.contains("Une erreur est survenue durant la mise à jour du programme TV"), log);
		assertEquals("Radio du portail", HPDB.readMedias(WEBRadio.class).get(0).getTitle());
		assertEquals(1, HPDB.readPlaylist(WEBRadio.class, "Radios du portail").getMediaItems().size());

		// The index is now an HTML page, and the task prints that the list is not found instead of
		// throwing.
		Sites.serve("media-portal.example", "/playlist/playlists.xml", "text/html", "<html>maintenance</html>");
		assertTrue(printed(() -> new PlaylistUpdateTask().update()).contains("est introuvable"));
	}

	@Test
	void newVersionOfTheProgramIsAnnounced() throws Exception {
		Sites.serve("media-portal.example", "/lastversion3.txt", "text/plain", "20130115");
		Sites.serve("media-portal.example", "/changelog.txt", "text/plain",
				"= HomePlayer 3.1 =\nLecture plus rapide\n= HomePlayer 3.0 =\nPremiere version\n");
		assertTrue(printed(() -> new HPAutoUpdateTask().update()).contains("Une nouvelle version de HomePlayer est disponible."));
		assertEquals("Lecture plus rapide\n", new HPAutoUpdateTask().getChangelog());

		Sites.serve("media-portal.example", "/lastversion3.txt", "text/html", "<html>erreur</html>");
		assertTrue(printed(() -> new HPAutoUpdateTask().update()).contains("needUpdate error"));
	}

	@Test
	void filmInformationFromTheCinemaSite() throws Exception {
		Sites.serve("www.allocine.fr", "/recherche/1/", "text/html", "<h2>Films</h2><a href='/film/fichefilm_gen_cfilm=42.html'>x</a><div>Le Diner de cons (1998)</div>");
		Sites.serve("www.allocine.fr", "/film/fichefilm_gen_cfilm=42.html", "text/html",
				"<div class=\"titlebar_01 margin_10b\"><h1>Le Diner de cons</h1></div><div>Genre : Comédie</div><div>Réalisé par Francis Veber</div>");
		String[] found = Film.getEntryForTitle("Le Diner");
		assertEquals("42.html|Le Diner de cons (1998) ", found[0]);
		Film film = new Film();
		film.updateInfo(found[0].split("\\|")[0]);
		assertEquals("Le Diner de cons", film.getTitle());
		assertEquals("Comédie", film.getGenre().replace(":", ""));

		Sites.serve("www.allocine.fr", "/recherche/1/", "text/html", "<html>aucun resultat</html>");
		assertNull(Film.getEntryForTitle("Le Diner"));
	}
}
