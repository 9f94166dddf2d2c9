/*
 * Tests how the media library is filled and read: folder scans into the database, tag filters on
 * music, playlist storage and the import of an external library file. Before each test, openBase
 * sets a new temporary home and migrates its database; after it, closeBase closes the database and
 * blanks the three folder settings a test may have set. Items are looked up by a GUID made from
 * their path, so a test finds what it created without reading ids from the database. Scans and
 * imports run synchronously through update().
 */
package org.galbetec.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Vector;

import org.galbetec.MediaFiles;
import org.galbetec.cache.ITunesSynchroTask;
import org.galbetec.cache.MediaPCUpdateTask;
import org.galbetec.database.HPDB;
import org.galbetec.database.MigrateDB;
import org.galbetec.util.GUIDGenerator;
import org.galbetec.util.HPConf;
import org.galbetec.util.ID3TagAccessor;
import org.galbetec.util.IOUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The media library as the program fills it: folder scans, playlists, iTunes synchronisation.
 */
class MediaLibraryTest {

	/**
	 * One folder per test, and the database is made under it.
	 */
	@TempDir
	File home;

	@BeforeEach
	void openBase() throws Exception {
		IOUtil.setHPUserHome(home.getAbsolutePath());
		MigrateDB.migrateHPDB(MigrateDB.determineHPDBCurrentVersion());
	}

	@AfterEach
	void closeBase() throws Exception {
		// The database is closed before the settings are blanked, and the next openBase opens a
		// new one under the next folder.
		HPDB.closeDB();
		HPConf.set(HPConf.SERVICES_MUSIC_DIRS, "");
		HPConf.set(HPConf.SERVICES_VIDEO_DIRS, "");
		HPConf.set(HPConf.SERVICES_IMAGE_DIRS, "");
	}

	@Test
	void scanningFoldersStoresMediaWithTagsAndFilters() throws Exception {
		File music = new File(home, "Musique");
		MediaFiles.mp3(new File(music, "a.mp3"), "Premier", "Alpha", "Disque", "Rock", "1");
		MediaFiles.mp3(new File(music, "b.mp3"), "Second", "Beta", "Disque", "Jazz", "2");
		// A text file among the songs: only two Music rows are expected, so files that are not
		// media are skipped.
		new FileWriter(new File(music, "notes.txt")).append("pas un média").close();
		File photos = new File(home, "Photos");
		// The photo sits in the subfolder Vacances and the video in Comedie; the asserts expect
		// these folder names as the album and the genre.
		MediaFiles.jpeg(new File(photos, "Vacances/plage.jpg"), 40, 20, 6);
		File videos = new File(home, "Videos");
		new File(videos, "Comedie").mkdirs();
		new FileWriter(new File(videos, "Comedie/film.avi")).append("avi").close();
		HPConf.set(HPConf.SERVICES_MUSIC_DIRS, music.getAbsolutePath());
		HPConf.set(HPConf.SERVICES_IMAGE_DIRS, photos.getAbsolutePath());
		HPConf.set(HPConf.SERVICES_VIDEO_DIRS, videos.getAbsolutePath());

		// One call scans all three configured folders.
		new MediaPCUpdateTask().update();

		// Uses the same key as the scanner: makeGUID of the absolute path.
		Music a = (Music) HPDB.readMedia(Music.class, GUIDGenerator.makeGUID(new File(music, "a.mp3").getAbsolutePath()));
		assertEquals("Premier", a.getTitle());
		assertEquals("Alpha", a.getArtist());
		assertEquals("Disque", a.getAlbum());
		assertEquals("Rock", a.getGenre());
		assertEquals("00:05", a.getTime());
		assertEquals(2, HPDB.readMedias(Music.class).size());
		assertEquals("Vacances", ((Photo) HPDB.readMedias(Photo.class).get(0)).getAlbum());
		assertEquals("Comedie", HPDB.readMedias(Film.class).get(0).getGenre());

		MusicManager manager = new MusicManager();
		// loadManager fills the manager from the database, and only then can its filters be
		// queried.
		HPDB.loadManager(manager);
		// Filter tags come back sorted and without duplicates: both songs share one album, so
		// BY_ALBUM lists Disque once, and the genres come out as Jazz before Rock.
		assertEquals(Arrays.asList("Alpha", "Beta"), manager.getMediaItemFilterTag(manager.getFilter("BY_ARTIST")));
		assertEquals(Arrays.asList("Disque"), manager.getMediaItemFilterTag(manager.getFilter("BY_ALBUM")));
		assertEquals(Arrays.asList("Jazz", "Rock"), manager.getMediaItemFilterTag(manager.getFilter("BY_GENRE")));
		assertEquals(1, manager.getMediaItems(manager.getFilter("BY_GENRE"), "Jazz").size());

		// a second scan adds nothing
		assertEquals(0, MultiMediaManager.shareInstance().scanLocalDisk(music, true, false, false));
	}

	@Test
	void aFileThatIsNotAudioHasNoTag() throws Exception {
		File bad = new File(home, "bad.mp3");
		new FileWriter(bad).append("not audio").close();
		// A file with an mp3 name but no audio data gives no tag accessor, and updateInfoFromID3
		// then returns false.
		assertNull(ID3TagAccessor.load(bad.getAbsolutePath()));
		Music music = new Music();
		music.setPath(bad.getAbsolutePath());
		assertFalse(music.updateInfoFromID3());
	}

	@Test
	void playlistsKeepTheirOrderAcrossReopening() throws Exception {
		Music[] songs = new Music[3];
		for (int i = 0; i < songs.length; i++) {
			songs[i] = new Music();
			songs[i].setPath("/m/" + i + ".mp3");
			// The GUID comes from the path, which gives each song a fixed key for the playlist
			// rows.
			songs[i].setGUID(GUIDGenerator.makeGUID(songs[i].getPath()));
			HPDB.insertMedia(songs[i]);
		}
		MediaPlayList list = new MediaPlayList();
		list.setName("Soirée");
		// Adds 1, 2 and then 1 again, then inserts 0; the read-back below is 0, 1, 2, so the
		// second 1 is dropped and insertMediaItem puts its item first.
		list.addMediaItem(songs[1]);
		list.addMediaItem(songs[2]);
		list.addMediaItem(songs[1]);
		list.insertMediaItem(songs[0]);
		HPDB.updatePlaylist(list, Music.class);
		// A second list that shares songs[2] checks that deleting one list leaves the other's rows
		// in place.
		MediaPlayList other = new MediaPlayList();
		other.setName("Autre");
		other.addMediaItem(songs[2]);
		HPDB.updatePlaylist(other, Music.class);

		// Closes the database and calls determineHPDBCurrentVersion before the read, which checks
		// that order and content survive the close.
		HPDB.closeDB();
		MigrateDB.determineHPDBCurrentVersion();
		MediaPlayList read = HPDB.readPlaylist(Music.class, "Soirée");
		assertEquals(Arrays.asList(songs[0].getGUID(), songs[1].getGUID(), songs[2].getGUID()), read.getMediaItems());
		MusicManager manager = new MusicManager();
		HPDB.loadManager(manager);
		// getFullMediaItems resolves the stored GUIDs through the manager; index 1 is songs[1],
		// with path /m/1.mp3.
		assertEquals("/m/1.mp3", read.getFullMediaItems(manager).get(1).getPath());

		read.removeMediaItem(songs[1].getGUID());
		read.setName("Soirée d'été");
		// Saving under the new name leaves no list under the old one, as the next assert checks.
		HPDB.updatePlaylist(read, Music.class);
		assertNull(HPDB.readPlaylist(Music.class, "Soirée"));
		assertEquals(Arrays.asList(songs[0].getGUID(), songs[2].getGUID()), HPDB.readPlaylist(Music.class, "Soirée d'été").getMediaItems());

		HPDB.deletePlaylist(read, Music.class);
		assertNull(HPDB.readPlaylist(Music.class, "Soirée d'été"));
		assertEquals(Arrays.asList(songs[2].getGUID()), HPDB.readPlaylist(Music.class, "Autre").getMediaItems());
	}

	@Test
	void iTunesLibraryTracksAndPlaylistsLand() throws Exception {
		File song = MediaFiles.mp3(new File(home, "iTunes/un titre.mp3"), "x", "y", "z", "Pop", "1");
		String location = song.toURI().toString().replace("file:/", "file:///");
		File library = new File(home, "iTunes/iTunes Music Library.xml");
		FileWriter xml = new FileWriter(library);
		xml.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE plist PUBLIC \"-//Apple Computer//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
				+ "<plist version=\"1.0\"><dict><key>Major Version</key><integer>1</integer><key>Tracks</key><dict>"
				+ "<key>42</key><dict><key>Track ID</key><integer>42</integer><key>Name</key><string>Titre iTunes</string>"
				+ "<key>Artist</key><string>Artiste iTunes</string><key>Album</key><string>Album iTunes</string>"
				+ "<key>Genre</key><string>Pop</string><key>Total Time</key><integer>185000</integer>"
				+ "<key>Location</key><string>" + location + "</string></dict></dict>"
				+ "<key>Playlists</key><array><dict><key>Name</key><string>Favoris</string><key>Playlist Items</key><array>"
				+ "<dict><key>Track ID</key><integer>42</integer></dict></array></dict></array></dict></plist>");
		xml.close();
		// The setting takes the folder that holds the library file, not the file itself.
		HPConf.set(HPConf.SERVICES_ITUNES_PATH, library.getParent());
		String os = System.getProperty("os.name");
		// the program reads an iTunes library on the systems that have one
		System.setProperty("os.name", "SunOS");
		try {
			new ITunesSynchroTask().update();
		} finally {
			System.setProperty("os.name", os);
		}
		Vector<MediaItem> songs = HPDB.readMedias(Music.class);
		assertEquals(1, songs.size());
		assertEquals("Titre iTunes", songs.get(0).getTitle());
		assertEquals("Artiste iTunes", ((Music) songs.get(0)).getArtist());
		// The GUID comes from the canonical path of the song, and the imported list gets the
		// ITunes - prefix before its name.
		assertEquals(Arrays.asList(GUIDGenerator.makeGUID(song.getCanonicalPath())),
				HPDB.readPlaylist(Music.class, "ITunes - Favoris").getMediaItems());
		// After it runs, the task leaves a marker file in the cache folder.
		assertTrue(new File(IOUtil.getCachePath(), ".itunesupdate").exists());
	}
}
