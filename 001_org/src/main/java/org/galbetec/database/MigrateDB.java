package org.galbetec.database;

import java.io.File;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.galbetec.data.Film;
import org.galbetec.data.FreeBoxTV;
import org.galbetec.data.Music;
import org.galbetec.data.Photo;
import org.galbetec.data.PodcastChannel;
import org.galbetec.data.RSSChannel;
import org.galbetec.data.TeleSite;
import org.galbetec.data.WEBClip;
import org.galbetec.data.WEBRadio;
import org.galbetec.data.WEBTV;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.util.IOUtil;

/**
 * Opens the program's database (hp_db in the user home) and keeps its schema at
 * HPDB.HPDB_VERSION: a fresh base gets every table the program reads and writes; an older base
 * gets the tables it lacks, its data kept. The version is kept in the HPDBVersion table.
 */
public class MigrateDB {

	/** The media kinds, each with its table and its PlayList/MediaRef tables. */
	static final Class<?>[] MEDIA_CLASSES = { Music.class, Film.class, Photo.class, WEBClip.class, WEBTV.class, WEBRadio.class,
			WEBVideoStream.class, FreeBoxTV.class, RSSChannel.class, PodcastChannel.class, TeleSite.class };

	static File getDBFile() {
		return new File(IOUtil.getHPUserHome(), "hp_db");
	}

	/**
	 * Opens the base if needed and tells its version: 0 for a base with no table, the stored
	 * version, or 1 for an older base that has tables but no version.
	 */
	public static int determineHPDBCurrentVersion() {
		try {
			openDB();
			if (tableExists("HPDBVersion")) {
				Statement stmt = HPDB.connection.createStatement();
				ResultSet rs = stmt.executeQuery("SELECT MAX(version) FROM HPDBVersion");
				int version = rs.next() ? rs.getInt(1) : 1;
				stmt.close();
				return version;
			}
			// With no version table, the Music table tells an older base (1) from an empty one
			// (0).
			return tableExists(HPDB.getTableName(Music.class)) ? 1 : 0;
		} catch (Exception e) {
			System.out.println("MigrateDB : cannot read the version of the base : " + e);
			// A failure reads as 0; migrateHPDB only creates missing tables, so existing data is
			// kept.
			return 0;
		}
	}

	/** Brings the base from that version to HPDB.HPDB_VERSION, creating what it lacks. */
	public static void migrateHPDB(int fromVersion) throws Exception {
		openDB();
		System.out.println("Migration de la base de la version " + fromVersion + " à la version " + HPDB.HPDB_VERSION);
		for (Class<?> mediaClass : MEDIA_CLASSES) {
			// Every step creates a table only when it is missing, so migrating any version, again
			// or twice, leaves existing tables and rows alone.
			if (!tableExists(HPDB.getTableName(mediaClass))) {
				HPDB.createMediaTable(mediaClass);
			}
			// Only the PlayList table is tested before createPlaylistTables runs for this media
			// kind.
			if (!tableExists("PlayList" + HPDB.getTableName(mediaClass))) {
				HPDB.createPlaylistTables(mediaClass);
			}
		}
		if (!tableExists("TVChannel")) {
			HPDB.createTVProgramTable();
		}
		if (!tableExists("FilmBA")) {
			HPDB.executeUpdate("CREATE TABLE FilmBA ( GUID VARCHAR(256) NULL, BAID VARCHAR(256) NULL )");
		}
		if (!tableExists("MediaHistory")) {
			// column order of the INSERT in playlist.operators.LastPlayed
			HPDB.executeUpdate("CREATE TABLE MediaHistory ( guid VARCHAR(256) NULL, lastAccess BIGINT NULL, playCount INT NULL, typeMedia VARCHAR(64) NULL )");
		}
		if (!tableExists("HPDBVersion")) {
			HPDB.executeUpdate("CREATE TABLE HPDBVersion ( version INT NULL )");
		}
		// Delete then insert under the connection's lock, so afterwards the table holds the single
		// row HPDB_VERSION.
		synchronized (HPDB.connection) {
			HPDB.connection.createStatement().executeUpdate("DELETE FROM HPDBVersion");
			PreparedStatement insert = HPDB.connection.prepareStatement("INSERT INTO HPDBVersion (version) VALUES (?)");
			insert.setInt(1, HPDB.HPDB_VERSION);
			insert.executeUpdate();
			insert.close();
		}
	}

	/** Drops the base and makes a fresh one. */
	public static void recreateHPDB() throws Exception {
		HPDB.destroyDB(getDBFile().getAbsolutePath());
		// With the base dropped every table is missing, so all of them are created.
		migrateHPDB(0);
	}

	private static void openDB() throws Exception {
		if (!HPDB.isOpened()) {
			HPDB.openDB(getDBFile().getAbsolutePath());
		}
	}

	static boolean tableExists(String name) throws Exception {
		DatabaseMetaData meta = HPDB.connection.getMetaData();
		// Names are matched upper-cased: "MediaHistory" is looked up as "MEDIAHISTORY".
		ResultSet rs = meta.getTables(null, null, name.toUpperCase(), null);
		boolean exists = rs.next();
		rs.close();
		return exists;
	}
}
