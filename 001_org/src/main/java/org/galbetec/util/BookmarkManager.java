/*
 * Keeps per-file bookmark lists in one in-memory map keyed by canonical File, and writes the whole
 * map with XStream to bookmarks.xml in the directory that IOUtil.getHPUserHome returns. The single
 * instance comes from getInstance, whose constructor loads the saved file once. Later changes go
 * through setBookmarks or removeBookmarks, and each of them saves at once. When that directory is
 * unavailable the save file is null, so load and save do nothing and bookmarks last only as long
 * as the process.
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
import java.util.Set;

/**
 * The BookmarkManager allow to save the bookmark of all movie watching in
 * database.
 */
public class BookmarkManager {

  /** Instance (singleton) */
  private static BookmarkManager INSTANCE = null;

  /** Format <file, bookmarks> */
  private Map<File, Bookmarks> bookmarksDB = new HashMap<File, Bookmarks>();

  /**
   * Null means bookmarks are kept in memory only.
   */
  private final File saveFile;

  /**
   * Creates the single instance on first use; it is synchronized so that concurrent first calls
   * cannot build two managers that each load the file.
   */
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

  /**
   * Constructor
   */
  private BookmarkManager(File saveFile) {
    this.saveFile = saveFile;
    // Load if possible
    try {
      // A failed load is only logged, which leaves the empty map so the manager stays usable.
      load();
    } catch (IOException e) {
      System.out.println("Erreur lors du chargement des favoris (" + saveFile
          + ") ;" + e.getMessage());
    }
  }

  /**
   * Return the bookmarks for one file
   * 
   * @param file
   *          the file
   * @return bookmarks (empty if not yet bookmarked)
   */
  public Bookmarks getBookmarks(File file) {
    try {
      // Canonical paths make different spellings of one file, such as relative paths or paths with
      // "..", map to the same key; if resolving fails, the File as given is used.
      file = file.getCanonicalFile();
    } catch (IOException e) {
      System.out.println("Erreur lors du chargement du favori "
          + file.getAbsolutePath() + ": " + e.getMessage());
    }

    Bookmarks bm = bookmarksDB.get(file);
    // The new empty Bookmarks is not stored; the caller must pass it to setBookmarks to keep it.
    if (bm == null) {
      bm = new Bookmarks();
    }
    return bm;
  }

  /**
   * Set the bookmarks for one file
   * 
   * @param file
   * @param bookmarks
   */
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

  public void removeBookmarks(String refs) throws IOException {
    Set<File> keys = bookmarksDB.keySet();
    for (File file : keys) {
      // Compares refs with the GUID built from each canonical path; an IOException from
      // getCanonicalPath ends the search and propagates.
      if (GUIDGenerator.makeGUID(file.getCanonicalPath()).equals(refs)) {
        bookmarksDB.remove(file);
        save();
        // Leaving the loop right after the removal stops iteration over a key set that was just
        // changed, where the next step could throw ConcurrentModificationException.
        break;
      }
    }
  }

  /**
   * Load the bookmarks from file
   */
  private synchronized void load() throws IOException {
    if (saveFile != null && saveFile.exists()) {

      XStream xstream = getXstream();
      FileInputStream instream = new FileInputStream(saveFile);

      // Decoding is tried on the byte stream first, then again through a FileReader that uses the
      // platform default charset; if both fail, the previous map is kept.
      try {
        bookmarksDB = (Map<File, Bookmarks>) xstream.fromXML(instream);
      } catch (StreamException e) {
        // retry through a character reader
        Reader reader = new FileReader(saveFile);
        try {
          bookmarksDB = (Map<File, Bookmarks>) xstream.fromXML(reader);
        } catch (StreamException e2) {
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
      // Guards against a null result, so later get and put calls always have a map.
      if (bookmarksDB == null) {
        bookmarksDB = new HashMap<File, Bookmarks>();
      }
    }
  }

  /**
   * Save the bookmarks to a file
   */
  private synchronized void save() throws IOException {
    if (saveFile != null) {
      // The whole map is rewritten on every change, not just the edited entry.
      IOUtil.saveXML(getXstream(), saveFile, bookmarksDB);
    }
  }

  /**
   * load and save both use this configuration, so changing an alias or the implicit collection
   * makes it stop matching files written before. The type permission limits decoding to classes
   * under org.galbetec, and the implicit collection writes each Item directly inside its bookmarks
   * element, with no items wrapper.
   */
  private static XStream getXstream() {
    XStream xstream = new XStream(new XstreamFixedDomDriver());
    xstream.allowTypesByWildcard(new String[] { "org.galbetec.**" });
    xstream.alias("bookmarks-database", Map.class);
    xstream.alias("file-bookmarks", Map.Entry.class);
    xstream.alias("bookmarks", Bookmarks.class);
    xstream.alias("bookmark", Bookmarks.Item.class);
    xstream.addImplicitCollection(Bookmarks.class, "items",
        Bookmarks.Item.class);
    return xstream;
  }

}
