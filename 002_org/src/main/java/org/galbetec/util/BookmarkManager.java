/*
 * Keeps per-file bookmark lists in one lazily created shared instance, keyed by canonical file,
 * and mirrors the whole map to bookmarks.xml in the user directory from IOUtil.getHPUserHome,
 * using XStream. The constructor loads that file once. Each setBookmarks and removeBookmarks call
 * changes the map and then rewrites the whole file. With no user directory, saveFile is null, so
 * changes stay in memory only.
 */
package org.galbetec.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.StreamException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public class BookmarkManager {

	private static BookmarkManager INSTANCE = null;

	/**
	 * Keys are canonical Files, so different paths naming one file share an entry; if
	 * canonicalisation fails the caller's File is used as given.
	 */
	private Map<File, Bookmarks> bookmarksDB = new HashMap<File, Bookmarks>();

	private final File saveFile;

	public static synchronized BookmarkManager getInstance() {
		if (INSTANCE == null) {
			File hpdir = IOUtil.getHPUserHome();
			if (hpdir == null) {
				System.out
						.println("HomePlayer user directory is unavailable. Bookmarks won't be saved");
				INSTANCE = new BookmarkManager(null);
			} else {
				INSTANCE = new BookmarkManager(new File(hpdir, "bookmarks.xml"));
			}
		}
		return INSTANCE;
	}

	private BookmarkManager(File saveFile) {
		this.saveFile = saveFile;
		try {
			load();
		} catch (IOException e) {
			System.out.println("Erreur lors du chargement des favoris ("
					+ this.saveFile + ") ;" + e.getMessage());
		}
	}

	/**
	 * A miss returns a fresh empty Bookmarks that is not stored; changes to it persist only once
	 * passed to setBookmarks.
	 */
	public Bookmarks getBookmarks(File file) {
		try {
			file = file.getCanonicalFile();
		} catch (IOException e) {
			System.out.println("Erreur lors du chargement du favori "
					+ file.getAbsolutePath() + ": " + e.getMessage());
		}
		Bookmarks bm = bookmarksDB.get(file);
		if (bm == null)
			bm = new Bookmarks();
		return bm;
	}

	public void setBookmarks(File file, Bookmarks bookmarks) throws IOException {
		try {
			file = file.getCanonicalFile();
		} catch (IOException e) {
			System.out.println("Erreur lors du chargement du favori "
					+ file.getAbsolutePath() + ": " + e.getMessage());
		}
		bookmarksDB.put(file, bookmarks);
		save();
	}

	public void removeBookmarks(File file) throws IOException {
		try {
			file = file.getCanonicalFile();
		} catch (IOException e) {
			System.out.println("Erreur lors du chargement du favori "
					+ file.getAbsolutePath() + ": " + e.getMessage());
		}
		bookmarksDB.remove(file);
		save();
	}

	@SuppressWarnings("unchecked")
	private synchronized void load() throws IOException {
		if (saveFile != null && saveFile.exists()) {
			XStream xstream = getXstream();

			FileInputStream instream = new FileInputStream(saveFile);
			try {
				bookmarksDB = (Map) xstream.fromXML(instream);
			} catch (StreamException e) {
				// retry with the platform default encoding
				Reader reader = new FileReader(saveFile);
				try {
					bookmarksDB = (Map) xstream.fromXML(reader);
				} catch (StreamException e2) {
					// If we find a corrupted file we can't load the
					// bookmarks. This is not a big issue at all.
					System.out
							.println("The bookmark file is not readable ("
									+ e2.getMessage()
									+ ") => load an empty bookmark manager.");
					e.printStackTrace();
				} finally {
					reader.close();
				}
			} finally {
				instream.close();
			}
			if (bookmarksDB == null)
				bookmarksDB = new HashMap<File, Bookmarks>();
		}
	}

	private synchronized void save() throws IOException {
		if (saveFile != null) {
			IOUtil.saveXML(getXstream(), saveFile, bookmarksDB);
		}
	}

	/**
	 * Built fresh on each call; load and save both use it, so the aliases and implicit collection
	 * decide the XML element names on both sides and let saved files read back.
	 */
	private static XStream getXstream() {
		XStream xstream = new XStream(new XstreamFixedDomDriver());
		xstream.alias("bookmarks-database", Map.class);
		xstream.alias("file-bookmarks", Map.Entry.class);
		xstream.alias("bookmarks", Bookmarks.class);
		xstream.alias("bookmark", Bookmarks.Item.class);
		xstream.addImplicitCollection(Bookmarks.class, "items", Bookmarks.Item.class);
		return xstream;
	}

}
