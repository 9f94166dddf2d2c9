/*
 * Checks that migration brings an early database up to the current schema without losing its
 * media, and that a database file that cannot be read gets replaced. The home is set before each
 * test and the database closed after it, so each test starts in its own empty folder.
 */
package org.galbetec.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import org.galbetec.data.MediaItem;
import org.galbetec.data.Music;
import org.galbetec.util.GUIDGenerator;
import org.galbetec.util.IOUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MigrateDBTest {

	@TempDir
	File home;

	@BeforeEach
	void setHome() {
		IOUtil.setHPUserHome(home.getAbsolutePath());
	}

	@AfterEach
	void close() throws Exception {
		HPDB.closeDB();
	}

	@Test
	void olderBaseIsCompletedAndKeepsItsMedia() throws Exception {
		// Builds a database that has only the music table, which determineHPDBCurrentVersion then
		// reports as version 1.
		HPDB.openDB(MigrateDB.getDBFile().getAbsolutePath());
		HPDB.createMediaTable(Music.class);
		Music song = new Music();
		song.setPath("/music/a.mp3");
		song.setTitle("Song");
		song.setGUID(GUIDGenerator.makeGUID(song.getPath()));
		HPDB.insertMedia(song);
		HPDB.closeDB();

		assertEquals(1, MigrateDB.determineHPDBCurrentVersion());
		// Migrating from 1 reaches version 7 and adds the MediaHistory table, while the row stored
		// before is kept.
		MigrateDB.migrateHPDB(1);
		assertEquals(7, MigrateDB.determineHPDBCurrentVersion());
		assertTrue(MigrateDB.tableExists("MediaHistory"));
		Vector<MediaItem> songs = HPDB.readMedias(Music.class);
		assertEquals(1, songs.size());
		assertEquals("Song", songs.get(0).getTitle());
	}

	@Test
	void baseThatCannotBeOpenedIsRecreated() throws Exception {
		// getDBFile is used as a folder here; a db.mv.db file holding plain text makes the open
		// fail.
		File dir = MigrateDB.getDBFile();
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "db.mv.db"));
		out.write("not a database".getBytes());
		out.close();
		assertThrows(Exception.class, () -> MigrateDB.migrateHPDB(MigrateDB.determineHPDBCurrentVersion()));
		// recreateHPDB replaces the broken database with a new one at the current version.
		MigrateDB.recreateHPDB();
		assertEquals(7, MigrateDB.determineHPDBCurrentVersion());
	}
}
