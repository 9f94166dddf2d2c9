/*
 * Stores media items, playlists, TV listings, play history and film BAIDs in a SmallSQL database
 * through one static JDBC connection. openDB must run before the other calls, because most methods
 * synchronize on that connection and synchronizing on a null connection throws
 * NullPointerException. Media tables are named after the item class without its package. Their
 * columns come from the class's JavaBeans properties: path, GUID, and each non-transient property
 * with a setter that ClassUtil.isPersistentField accepts. Each media table T has companion tables
 * PlayListT and MediaRefT, which the delete, playlist and load methods keep in step by GUID and
 * playlist id.
 */
package org.galbetec.database;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.galbetec.data.Film;
import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaItemFilter;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;
import org.galbetec.util.XMLTVChannel;
import org.galbetec.util.XMLTVProgram;
import org.galbetec.util.collections.MediaItemCollection;
import org.galbetec.util.java.ClassUtil;
import org.galbetec.util.java.StringList;

public class HPDB
{
	public static final int HPDB_VERSION = 7;
	/**
	 * Single connection used by all methods and also their lock object, so the synchronized blocks
	 * run statements one thread at a time; closeDB sets it back to null.
	 */
	static Connection connection;
	/**
	 * Gates the timing messages written by println; error messages go to System.out directly and
	 * are printed regardless.
	 */
	static boolean debug = true;
	/**
	 * Set by openDB, cleared by closeDB and returned by isOpened().
	 */
	private static boolean isOpened = false;
	/**
	 * Directory given to openDB; dropTable deletes table files inside it.
	 */
	static String dbpath = null;

	/**
	 * Loads the SmallSQL driver class so DriverManager can resolve the jdbc:smallsql URL used by
	 * openDB; if the class is missing this is only printed.
	 */
	static
	{
		try
		{

			Class.forName("smallsql.database.SSDriver");
		} catch (Exception exc)
		{
			System.out.println("Unable to find DB Driver");
		}
	}

	private static void println(String txt)
	{
		if (debug)
			System.out.println(txt);
	}
	/**
	 * Lock on the .lock file, held from lockDB until unlock releases it.
	 */
	static FileLock lock;

	/**
	 * Tries a non-blocking exclusive lock on path + ".lock", creating the file if needed and
	 * opening it in append mode so any existing content is kept. tryLock returns null when another
	 * process holds the lock, which gives false. Any exception is printed and the method then
	 * returns true. The stream stays open while the lock is held.
	 */
	public static boolean lockDB(String path)
	{
		try
		{
			File file = new File(path + ".lock");

			FileOutputStream fos = new FileOutputStream(file, true);
			FileChannel channel = fos.getChannel();
			lock = channel.tryLock();
			if (lock != null)
				return true;
			else
				return false;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Releases the lock taken by lockDB and returns true in every case; a failure, including when
	 * no lock was ever taken, is only printed.
	 */
	public static boolean unlock()
	{
		try
		{
			lock.release();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Closes any current connection first, so a second call switches databases without keeping the
	 * old connection. The create=true option makes SmallSQL create the database at path when it
	 * does not exist.
	 */
	public static void openDB(String path) throws Exception
	{
		closeDB();
		HPDB.dbpath = path;
		connection = DriverManager.getConnection("jdbc:smallsql:" + path + "?create=true");
		isOpened = true;
	}

	/**
	 * Closes the connection before IOUtil.deleteDir removes the database directory, so no open
	 * connection is still using it.
	 */
	public static void destroyDB(String path) throws Exception
	{
		closeDB();
		File dir = new File(path);
		IOUtil.deleteDir(dir);
	}

	public static boolean isOpened()
	{
		return isOpened;
	}

	/**
	 * The null check comes before the synchronized block because synchronizing on null throws
	 * NullPointerException; a call after the database is already closed returns at once.
	 */
	public static void closeDB() throws Exception
	{
		if (connection == null)
			return;
		synchronized (connection)
		{
			if (connection != null)
			{
				connection.close();
			}
			connection = null;
			isOpened = false;
		}
	}

	/**
	 * The statement is closed only on failure. Closing a JDBC Statement closes its ResultSet, so
	 * on success the caller gets an open ResultSet and becomes responsible for it and its
	 * statement.
	 */
	public static ResultSet executeQuery(String query) throws SQLException
	{
		ResultSet retour = null;
		synchronized (connection)
		{
			Statement stmt = null;
			try
			{
				stmt = connection.createStatement();
				retour = stmt.executeQuery(query);
			}
			catch (SQLException e)
			{
				if (stmt != null)
					stmt.close();
				throw e;
			}
		}
		return retour;
	}

	/**
	 * The statement is closed in every case, because no result outlives the call.
	 */
	public static void executeUpdate(String query) throws SQLException
	{
		synchronized (connection)
		{
			Statement stmt = null;
			try
			{
				stmt = connection.createStatement();
				stmt.executeUpdate(query);
			}
			finally
			{
				if (stmt != null)
					stmt.close();
			}
		}
	}

	/**
	 * Opens the hp_db database in IOUtil.getHPUserHome(), prints the time between two consecutive
	 * clock reads, then closes it.
	 */
	public static void main(String[] args) throws Exception
	{
		File db = new File(IOUtil.getHPUserHome(), "hp_db");
		openDB(db.getAbsolutePath());

		long time = System.currentTimeMillis();
		System.out.println(System.currentTimeMillis() - time + " ms");

		closeDB();
	}

	/**
	 * Rebuilds the media table of classType when reading all its GUIDs fails.
	 */
	public static void verifyAndRepair(Class classType)
	{
		if (!verify(classType))
		{
			repair(classType);
		}
	}

	/**
	 * A successful read of every GUID is taken to mean the table exists with a GUID column. The
	 * keys are discarded, and any exception gives false.
	 */
	private static boolean verify(Class classType)
	{
		try
		{
			Hashtable keys = HPDB.readKeyMedias(classType);
			keys.clear();
			keys = null;
			return true;
		} catch (Exception e)
		{
		}
		return false;
	}

	/**
	 * Saves the current rows, drops the table, recreates it from the class's current properties
	 * and reinserts the rows, so the columns follow the class. If reading the rows throws, the
	 * drop in the same try block is skipped, and only the creation runs with nothing to reinsert.
	 * Any later failure is only printed.
	 */
	private static void repair(Class classType)
	{
		try
		{
			Vector medias = null;
			try
			{
				medias = HPDB.readMedias(classType);
				String tableName = getTableName(classType);
				HPDB.dropTable(tableName);
			} catch (Exception e)
			{
			}
			HPDB.createMediaTable(classType);
			if (medias != null)
			{
				HPDB.insertMedias(medias);
			}
		} catch (Exception e)
		{
			System.out.println("Error during repair media table '" + classType.getName() + "'");
		}
	}

	/**
	 * Synchronized on the HPDB class, not on the connection. The manager is emptied first and then
	 * filled with every stored item and every playlist that has references. initFilters runs first
	 * when getMediaItemClass() returns null, because the reads below need that class.
	 */
	public static synchronized void loadManager(MediaManager mgr) throws Exception
	{
		mgr.release();
		if (mgr.getMediaItemClass() == null)
			mgr.initFilters();
		Vector medias = readMedias(mgr.getMediaItemClass());
		for (int i = 0; i < medias.size(); i++)
		{
			MediaItem item = (MediaItem) medias.get(i);
			mgr.addMediaItem(item);
		}
		Vector playlists = readPlaylists(mgr.getMediaItemClass());
		mgr.getPlayListManager().addPlaylists(playlists);
	}

	/**
	 * Creates the media table, then the PlayList and MediaRef tables for the same class.
	 */
	public static void createTables(Class classType) throws Exception
	{
		createMediaTable(classType);
		createPlaylistTables(classType);
	}

	public static String getTableName(Class classType)
	{
		if (classType == null)
		{
			System.out.println("HPDB.getTableName() error : classType null");
		}
		// The package prefix is stripped to form the table name. For example,
		// org.galbetec.data.Film gives Film. A null classType is reported and then fails on the
		// next call.
		String tableName = classType.getName().replaceAll(classType.getPackage().getName() + "\\.", "");
		return tableName;
	}

	/**
	 * Collects the distinct comma-separated values stored in column prop across all rows. Each
	 * piece is trimmed, and an empty value becomes "Inconnu". For rows "Drame, Comédie", "" and
	 * "Drame" the sorted result is [Comédie, Drame, Inconnu]. prop is placed into the SQL
	 * unchanged.
	 */
	public static Vector getMediaTags(Class classType, String prop) throws Exception
	{
		synchronized (connection)
		{
			long time = System.currentTimeMillis();
			Hashtable lref = new Hashtable();
			String tableName = getTableName(classType);
			String sql = "SELECT ";
			sql += prop;
			sql += " FROM ";
			sql += tableName;
			String[] tags;
			Statement stmt = connection.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next())
			{
				String tag = rs.getString(1);
				// An empty column gives one "Inconnu" tag instead of being split.
				tags = tag.equals("") ? new String[]{"Inconnu"} : tag.split(",");

				for (int t = 0; tags != null && t < tags.length; t++)
				{
					tags[t] = tags[t].trim();
					tags[t] = tags[t].equals("") ? "Inconnu" : tags[t];
					tags[t] = tags[t].trim();
					// Each key is stored with itself as the value, so this value check also tests
					// the key and keeps each tag only once.
					if (!lref.contains(tags[t]))
						lref.put(tags[t], tags[t]);
				}
			}
			rs.close();
			stmt.close();
			Vector tags1 = StringUtil.toVectorKeys(lref);
			Collections.sort(tags1);
			println("getMediaTag '" + prop + "' (" + tags1.size() + ") in " + (System.currentTimeMillis() - time) + " ms");
			return tags1;
		}
	}

	/**
	 * sqlCondition is appended after WHERE unchanged; null or empty means all rows. count(GUID)
	 * returns one row, and the loop keeps its value, or 0 when no row comes back.
	 */
	public static int getMediaCount(Class classType, String sqlCondition) throws Exception
	{
		synchronized (connection)
		{
			long time = System.currentTimeMillis();
			String tableName = getTableName(classType);
			String sql = "SELECT count(GUID)";
			sql += " FROM ";
			sql += tableName;
			if (sqlCondition != null && !sqlCondition.equals(""))
				sql += " WHERE " + sqlCondition;
			int count = 0;
			Statement stmt = connection.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next())
			{
				count = rs.getInt(1);
			}
			rs.close();
			stmt.close();
			println("getMediaCount '" + count + "' in " + (System.currentTimeMillis() - time) + " ms");
			return count;
		}
	}

	public static Vector<MediaItem> readMedias(Class classType) throws Exception
	{
		// Start position 0 and count -1 select every row, with no condition and no ordering.
		return readMedias(classType, 0, -1, "", "");
	}

	/**
	 * Builds "SELECT path, p1, p2 ... FROM Table" with the same property filter that
	 * createMediaItemFromResultSet uses, so each column that method reads by name is selected.
	 * path is added first and skipped in the loop, so it appears only once.
	 */
	private static String createDBSelectMediaRequest(Class classType)
	{
		String sql = "";
		try
		{
			String tableName = getTableName(classType);
			sql = "SELECT path";
			BeanInfo info = Introspector.getBeanInfo(classType);
			PropertyDescriptor[] propertyDescriptors = info.getPropertyDescriptors();
			for (int i = 0; i < propertyDescriptors.length; i++)
			{
				java.beans.PropertyDescriptor pd = propertyDescriptors[i];
				// Properties whose descriptor has the attribute transient set to TRUE are never
				// stored.
				if (pd.getValue("transient") == null || !pd.getValue("transient").equals(Boolean.TRUE))
				{
					if (pd.getWriteMethod() != null)
					{
						if (!pd.getName().equals("path"))
						{
							String sqlAttr = pd.getName();
							if (ClassUtil.isPersistentField(classType, sqlAttr))
							{
								sql += "," + sqlAttr;
							}
						}
					}
				}
			}
			sql += " FROM ";
			sql += tableName;

		} catch (IntrospectionException exc)
		{
			System.out.println(exc);
		}
		return sql;
	}

	/**
	 * Creates an instance with the no-argument constructor. It then fills each persistent writable
	 * property by name from the current row, passing the JDBC object value to the setter. Any
	 * reflection or SQL error is printed, and null is returned instead of the item.
	 */
	private static MediaItem createMediaItemFromResultSet(ResultSet rs, Class classType)
	{
		MediaItem retour = null;
		try
		{
			BeanInfo info = Introspector.getBeanInfo(classType);
			PropertyDescriptor[] propertyDescriptors = info.getPropertyDescriptors();
			Object item = classType.newInstance();
			for (int i = 0; i < propertyDescriptors.length; i++)
			{
				java.beans.PropertyDescriptor pd = propertyDescriptors[i];
				if (pd.getValue("transient") == null || !pd.getValue("transient").equals(Boolean.TRUE))
				{
					if (pd.getWriteMethod() != null)
					{
						String sqlAttr = pd.getName();
						if (ClassUtil.isPersistentField(classType, sqlAttr))
						{
							Method setMethod = pd.getWriteMethod();
							Object val = rs.getObject(sqlAttr);
							setMethod.invoke(item, val);
						}
					}
				}
			}
			retour = (MediaItem) item;
		} catch (IntrospectionException exc)
		{
			System.out.println(exc);
		} catch (SQLException exc)
		{
			System.out.println(exc);
		} catch (IllegalAccessException exc)
		{
			System.out.println(exc);
		} catch (InvocationTargetException exc)
		{
			System.out.println(exc);
		} catch (InstantiationException exc)
		{
			System.out.println(exc);
		}
		return retour;
	}

	/**
	 * Loads the playlist named plname, then every item whose GUID is in its reference list;
	 * returns null when no playlist has that name. The list starts with '' so the IN clause stays
	 * valid for an empty playlist: references a and b give GUID IN ('','a','b').
	 */
	public static Vector<MediaItem> readMediasFormPlaylist(Class classType, String plname) throws Exception
	{
		MediaPlayList playList = readPlaylist(classType, plname);
		if (playList == null)
			return null;
		StringBuffer keys = new StringBuffer(playList.getMediaItems().size() * 32);
		keys.append("''");
		for (int i = 0; i < playList.getMediaItems().size(); i++)
		{
			String item = (String) playList.getMediaItems().get(i);
			keys.append(",'");
			keys.append(escapeSQL(item));
			keys.append("'");
		}

		Vector<MediaItem> medias = HPDB.readMedias(classType, 0, -1, "GUID IN (" + keys.toString() + ")", "");
		return medias;
	}

	/**
	 * Runs the select with optional WHERE and ORDER BY text, skips startPos rows, and builds at
	 * most count items, with -1 meaning no limit. For startPos 2 and count 3 over ten rows: rows 1
	 * and 2 only lower startPos to 0, rows 3 to 5 become items while count falls to 0, and rows 6
	 * to 10 are read but not built. Play counts and last access times from MediaHistory are then
	 * merged into the items by GUID.
	 */
	public static Vector<MediaItem> readMedias(Class classType, int startPos, int count, String sqlCondition, String order) throws Exception
	{
		synchronized (connection)
		{
			long time = System.currentTimeMillis();

			String sql = createDBSelectMediaRequest(classType);
			if (sqlCondition != null && !sqlCondition.equals(""))
				sql += " WHERE " + sqlCondition;
			if (order != null && !order.equals(""))
				sql += " ORDER BY " + order;
			Statement stmt = connection.createStatement();
			ResultSet rs;
			try
			{
				rs = stmt.executeQuery(sql);
			} catch (SQLException e)
			{
				// The failing SQL is printed before the exception is rethrown to the caller.
				System.out.println("Error in SQL statement : " + sql);
				throw e;
			}
			Vector<MediaItem> items = new Vector<MediaItem>();
			// GUID index that updateMediaItemHistory uses to match history rows to items.
			Hashtable<String, MediaItem> mis = new Hashtable<String, MediaItem>();
			int i = 0;
			while (true)
			{
				// a failing rs.next() ends the reading
				boolean last = false;
				try
				{
					last = rs.next();
				} catch (Exception exc)
				{
				}
				if (!last)
					break;
				i++;
				// Items are built only once startPos is 0 and while count is positive or -1.
				// Otherwise startPos keeps decreasing, so rows past the limit are also treated as
				// skips.
				if (startPos == 0 && (count > 0 || count == -1))
				{
					MediaItem mi = createMediaItemFromResultSet(rs, classType);
					items.add(mi);
					mis.put(mi.getGUID(), mi);
					if (count != -1)
						count--;
				} else
				{
					startPos--;
				}
			}
			rs.close();
			stmt.close();
			// updateMediaItemHistory synchronizes on the same connection; Java monitors are
			// reentrant, so calling it while holding the lock does not block.
			HPDB.updateMediaItemHistory(mis);
			println("readMedias " + items.size() + " '" + classType.getName() + "' in " + (System.currentTimeMillis() - time) + " ms");
			return items;
		}
	}

	/**
	 * Returns the path column of every row, without building items or reading history.
	 */
	public static Vector<String> readMediaPath(Class classType) throws Exception
	{
		synchronized (connection)
		{
			long time = System.currentTimeMillis();

			String tableName = getTableName(classType);
			String sql = "SELECT path ";
			sql += " FROM ";
			sql += tableName;
			Statement stmt = connection.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			Vector<String> items = new Vector<String>();
			while (rs.next())
			{
				String path = rs.getString(1);
				items.add(path);
			}
			rs.close();
			stmt.close();
			println("readMediaPath " + items.size() + " '" + classType.getName() + "' in " + (System.currentTimeMillis() - time) + " ms");
			return items;
		}
	}

	/**
	 * Returns the first row with this GUID as an item, or null when no row matches.
	 */
	public static MediaItem readMedia(Class classType, String GUID) throws Exception
	{
		synchronized (connection)
		{
			long time = System.currentTimeMillis();

			String sql = createDBSelectMediaRequest(classType);
			sql += " WHERE GUID='" + escapeSQL(GUID) + "'";
			Statement stmt = connection.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			MediaItem found = null;
			if (rs.next())
			{
				found = createMediaItemFromResultSet(rs, classType);
			}
			rs.close();
			stmt.close();
			println("readMedia '" + classType.getName() + "' in " + (System.currentTimeMillis() - time) + " ms");
			return found;
		}
	}

	/**
	 * The table is taken from the first element's class, so every item must be of that class. Rows
	 * are removed from the media table and from MediaRef<Table>, which also takes them out of
	 * every playlist. The leading '' keeps the IN list well formed. An empty vector returns before
	 * any SQL runs, but the connection must still be open to enter the block.
	 */
	public static void deleteMedias(Vector items) throws Exception
	{
		synchronized (connection)
		{
			if (items.isEmpty())
				return;
			String tableName = getTableName(items.firstElement().getClass());
			StringBuffer keys = new StringBuffer(items.size() * 32);
			keys.append("''");
			for (int i = 0; i < items.size(); i++)
			{
				MediaItem item = (MediaItem) items.get(i);
				keys.append(",'");
				keys.append(escapeSQL(item.getGUID()));
				keys.append("'");
			}
			String sql = "DELETE FROM " + tableName + " WHERE GUID IN ( " + keys.toString() + " )";
			Statement stmt = connection.createStatement();
			stmt.executeUpdate(sql);
			sql = "DELETE FROM MediaRef" + tableName + " WHERE GUID IN ( " + keys.toString() + " )";
			stmt.executeUpdate(sql);
			stmt.close();
		}
	}

	/**
	 * Same deletion as deleteMedias(Vector), with an explicit class and raw GUID strings.
	 */
	public static void deleteMedias(Class mediaClass, Vector<String> guids) throws Exception
	{
		synchronized (connection)
		{
			if (guids.isEmpty())
				return;
			String tableName = getTableName(mediaClass);
			StringBuffer keys = new StringBuffer(guids.size() * 32);
			keys.append("''");
			for (int i = 0; i < guids.size(); i++)
			{
				String item = guids.get(i);
				keys.append(",'");
				keys.append(escapeSQL(item));
				keys.append("'");
			}
			String sql = "DELETE FROM " + tableName + " WHERE GUID IN ( " + keys.toString() + " )";
			Statement stmt = connection.createStatement();
			stmt.executeUpdate(sql);
			sql = "DELETE FROM MediaRef" + tableName + " WHERE GUID IN ( " + keys.toString() + " )";
			stmt.executeUpdate(sql);
			stmt.close();
		}
	}

	/**
	 * Deletes one item by GUID from the media table and from every playlist of that class.
	 */
	public static void deleteMedia(Class classType, String GUID) throws Exception
	{
		synchronized (connection)
		{
			String tableName = getTableName(classType);
			String sql = "DELETE FROM " + tableName + " WHERE GUID = '" + escapeSQL(GUID) + "'";
			Statement stmt = connection.createStatement();
			stmt.executeUpdate(sql);
			sql = "DELETE FROM MediaRef" + tableName + " WHERE GUID = '" + escapeSQL(GUID) + "'";
			stmt.executeUpdate(sql);
			stmt.close();
		}
	}

	/**
	 * Same as deleteMedia(Class, String), with the table and GUID taken from the item.
	 */
	public static void deleteMedia(MediaItem item) throws Exception
	{
		synchronized (connection)
		{
			String tableName = getTableName(item.getClass());
			String sql = "DELETE FROM " + tableName + " WHERE GUID = '" + escapeSQL(item.getGUID()) + "'";
			Statement stmt = connection.createStatement();
			stmt.executeUpdate(sql);
			sql = "DELETE FROM MediaRef" + tableName + " WHERE GUID = '" + escapeSQL(item.getGUID()) + "'";
			stmt.executeUpdate(sql);
			stmt.close();
		}
	}

	/**
	 * Empties everything for the class: drops the media table and its files, deletes all playlist
	 * references and playlist rows, then recreates an empty media table. Failures of the two
	 * playlist deletions, such as missing tables, are ignored. createMediaTable runs after the
	 * lock is released and takes it again.
	 */
	public static void deleteAllMedias(Class classType) throws Exception
	{
		synchronized (connection)
		{
			String tableName = getTableName(classType);
			dropTable(tableName);
			Statement stmt = connection.createStatement();
			String sql = "DELETE FROM MediaRef" + tableName;
			try
			{
				stmt.executeUpdate(sql);
			} catch (Exception exc)
			{
			}
			sql = "DELETE FROM PlayList" + tableName;
			try
			{
				stmt.executeUpdate(sql);
			} catch (Exception exc)
			{
			}
			stmt.close();
		}
		createMediaTable(classType);
	}

	/**
	 * True when at least one row has this GUID.
	 */
	public static boolean existMedia(String GUID, Class classType) throws Exception
	{
		synchronized (connection)
		{
			String tableName = getTableName(classType);
			String sql = "SELECT GUID FROM " + tableName + " WHERE GUID='" + escapeSQL(GUID) + "'";
			Statement stmt = connection.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			boolean exists = rs.next();
			rs.close();
			stmt.close();
			return exists;
		}
	}

	/**
	 * Maps every GUID to itself. It runs without taking the connection lock, and verify relies on
	 * it succeeding to accept the table.
	 */
	public static Hashtable<String, String> readKeyMedias(Class classType) throws Exception
	{
		String tableName = getTableName(classType);
		String sql = "SELECT GUID FROM " + tableName;
		Statement stmt = connection.createStatement();
		Hashtable<String, String> keys = new Hashtable<String, String>();
		ResultSet rs = stmt.executeQuery(sql);
		while (rs.next())
		{
			String guid = rs.getString(1);
			keys.put(guid, guid);
		}
		rs.close();
		stmt.close();

		return keys;
	}

	/**
	 * Row count of the whole table, or 0 when no row comes back; runs without the connection lock.
	 */
	public static int readMediaCount(Class classType) throws Exception
	{
		String tableName = getTableName(classType);
		String sql = "SELECT count(GUID) FROM " + tableName;
		Statement stmt = connection.createStatement();
		int count = 0;
		ResultSet rs = stmt.executeQuery(sql);
		if (rs.next())
			count = rs.getInt(1);

		rs.close();
		stmt.close();
		return count;
	}

	public static void updateMedia(MediaItem item) throws Exception
	{
		synchronized (connection)
		{
			Statement stmt = connection.createStatement();
			updateMedia(stmt, item);
			stmt.close();
		}
	}

	/**
	 * Reuses one statement for all items under a single lock, so statements from other threads
	 * cannot run between the updates. An exception stops the loop at the failing item.
	 */
	public static void updateMedias(Vector items) throws Exception
	{
		synchronized (connection)
		{
			Statement stmt = connection.createStatement();
			for (int i = 0; i < items.size(); i++)
			{
				MediaItem item = (MediaItem) items.get(i);
				updateMedia(stmt, item);
			}
			stmt.close();
		}
	}

	/**
	 * Null becomes the empty string, then each quote is doubled, so O'Neil gives O''Neil.
	 */
	private static String getSQLString(String str)
	{
		if (str == null)
			return "";
		str = StringUtil.gsub(str, "'", "''");
		return str;
	}

	// Doubles the quotes of a value put inside an SQL string literal; null gives "null"
	private static String escapeSQL(Object value)
	{
		return StringUtil.gsub(String.valueOf(value), "'", "''");
	}

	/**
	 * Builds "UPDATE Table SET a=..,b=.. WHERE GUID='..'" from the item's persistent writable
	 * properties except GUID, which is the key. Strings are quoted with doubled quotes, and null
	 * gives ''. int and boolean values are written as literals. For a String property title
	 * holding L'Ours and an int property year of 1988, the SET part is title='L''Ours',year=1988.
	 */
	private static void updateMedia(Statement stmt, MediaItem item) throws Exception
	{
		String sql = "";
		String tableName = getTableName(item.getClass());
		BeanInfo info = Introspector.getBeanInfo(item.getClass());
		PropertyDescriptor[] propertyDescriptors = info.getPropertyDescriptors();
		sql = "UPDATE " + tableName + " SET ";
		for (int i = 0; i < propertyDescriptors.length; i++)
		{
			java.beans.PropertyDescriptor pd = propertyDescriptors[i];
			if (pd.getValue("transient") == null || !pd.getValue("transient").equals(Boolean.TRUE))
			{
				if (pd.getWriteMethod() != null)
				{
					if (!pd.getName().equals("GUID"))
					{
						String sqlAttr = pd.getName();
						if (ClassUtil.isPersistentField(item.getClass(), sqlAttr))
						{
							sql += sqlAttr + "=";
							Method getMethod = pd.getReadMethod();
							Object val = getMethod.invoke(item, null);
							if (pd.getPropertyType().equals(String.class))
							{
								sql += val == null ? "''" : ("'" + getSQLString(val.toString()) + "'");
							} else if (pd.getPropertyType().equals(int.class))
							{
								sql += val == null ? "0" : val.toString();
							} else if (pd.getPropertyType().equals(boolean.class))
							{
								sql += val == null ? "false" : val.toString();
							}
							sql += ",";
						}
					}
				}
			}
		}
		// Removes the comma left after the last assignment.
		sql = sql.substring(0, sql.length() - 1);
		sql += " WHERE GUID='" + escapeSQL(item.getGUID()) + "'";
		try
		{
			stmt.executeUpdate(sql);
		} catch (SQLException e)
		{
			System.out.println("Error in SQL statement : " + sql);
			throw e;
		}
	}

	/**
	 * Inserts all items with one statement under one lock; an exception stops the loop at the
	 * failing item.
	 */
	public static void insertMedias(Vector items) throws Exception
	{
		synchronized (connection)
		{
			Statement stmt = connection.createStatement();
			for (int i = 0; i < items.size(); i++)
			{
				MediaItem item = (MediaItem) items.get(i);
				insertMedia(stmt, item);
			}
			stmt.close();
		}
	}

	public static void insertMedia(MediaItem item) throws Exception
	{
		synchronized (connection)
		{
			Statement stmt = connection.createStatement();
			insertMedia(stmt, item);
			stmt.close();
		}
	}

	/**
	 * Builds an INSERT that lists path first, taken from getPath, then each persistent writable
	 * property other than path. GUID is always included, even when isPersistentField rejects it,
	 * to match the GUID column that createMediaTable always creates. Values follow the same
	 * String, int and boolean rules as updateMedia, so the column and value lists stay in the same
	 * order. The caller supplies the statement and any locking.
	 */
	public static void insertMedia(Statement stmt, MediaItem item) throws Exception
	{
		String sql = "";
		String tableName = getTableName(item.getClass());
		BeanInfo info = Introspector.getBeanInfo(item.getClass());
		PropertyDescriptor[] propertyDescriptors = info.getPropertyDescriptors();
		sql = "INSERT INTO " + tableName;
		String attrs = "path";
		String values = "'" + getSQLString(item.getPath()) + "'";
		for (int i = 0; i < propertyDescriptors.length; i++)
		{
			java.beans.PropertyDescriptor pd = propertyDescriptors[i];
			if (pd.getValue("transient") == null || !pd.getValue("transient").equals(Boolean.TRUE))
			{
				if (pd.getWriteMethod() != null)
				{
					if (!pd.getName().equals("path"))
					{
						String sqlAttr = pd.getName();
						if (ClassUtil.isPersistentField(item.getClass(), sqlAttr) || sqlAttr.equals("GUID"))
						{
							Method getMethod = pd.getReadMethod();
							Object val = getMethod.invoke(item, null);
							attrs += ", " + sqlAttr;
							values += ",";
							if (pd.getPropertyType().equals(String.class))
							{
								values += val == null ? "''" : ("'" + getSQLString(val.toString()) + "'");
							} else if (pd.getPropertyType().equals(int.class))
							{
								values += val == null ? "0" : val.toString();
							} else if (pd.getPropertyType().equals(boolean.class))
							{
								values += val == null ? "false" : val.toString();
							}
						}
					}
				}
			}
		}
		sql += " (" + attrs + ") VALUES (" + values + ")";
		try
		{
			stmt.executeUpdate(sql);
		} catch (SQLException e)
		{
			System.out.println("Error in SQL statement : " + sql);
			throw e;
		}
	}

	/**
	 * Issues CREATE TABLE with path VARCHAR(65535) first, then GUID and each persistent writable
	 * property. String maps to VARCHAR(65535), int to INT and boolean to BOOLEAN, all nullable.
	 * The columns are fixed when the table is created; repair drops the table and recreates it
	 * from the current properties.
	 */
	public static void createMediaTable(Class classType) throws Exception
	{
		if (classType == null)
		{
			System.out.println("HPDB.createMediaTable() error : classType null");
		}
		synchronized (connection)
		{
			String tableName = getTableName(classType);
			BeanInfo info = Introspector.getBeanInfo(classType);
			PropertyDescriptor[] propertyDescriptors = info.getPropertyDescriptors();
			String sql = "CREATE TABLE " + tableName;
			sql += " ( path VARCHAR(65535) NULL";
			for (int i = 0; i < propertyDescriptors.length; i++)
			{
				java.beans.PropertyDescriptor pd = propertyDescriptors[i];
				if (pd.getValue("transient") == null || !pd.getValue("transient").equals(Boolean.TRUE))
				{
					if (pd.getWriteMethod() != null)
					{
						if (!pd.getName().equals("path"))
						{
							String sqlAttr = pd.getName();
							if (sqlAttr.equals("GUID") || ClassUtil.isPersistentField(classType, sqlAttr))
							{
								if (pd.getPropertyType().equals(String.class))
								{
									sqlAttr += " VARCHAR(65535) NULL";
								} else if (pd.getPropertyType().equals(int.class))
								{
									sqlAttr += " INT NULL";
								} else if (pd.getPropertyType().equals(boolean.class))
								{
									sqlAttr += " BOOLEAN NULL";
								}
								sql += ", " + sqlAttr;
							}
						}
					}
				}
			}

			sql += " )";
			Statement stmt = connection.createStatement();
			println(sql);
			stmt.executeUpdate(sql);
			stmt.close();
		}
	}

	/**
	 * Removes the playlist row from PlayList<Table> and its item references from MediaRef<Table>,
	 * both matched by playlist id.
	 */
	public static void deletePlaylist(MediaPlayList playlist, Class classType) throws Exception
	{
		synchronized (connection)
		{
			String tableName = HPDB.getTableName(classType);
			Statement stmt = connection.createStatement();
			String sql = "DELETE FROM PlayList" + tableName + " WHERE id=" + playlist.getId();
			stmt.executeUpdate(sql);
			sql = "DELETE FROM MediaRef" + tableName + " WHERE id=" + playlist.getId();
			stmt.executeUpdate(sql);
			stmt.close();
		}
	}

	/**
	 * Rewrites the playlist in full: the old rows are deleted, then the playlist row and one
	 * MediaRef row per item are inserted. An id of 0 or less is replaced by MAX(id)+1, so ids 1, 2
	 * and 5 give 6. An empty table gives 1, because getInt reads a NULL maximum as 0. Each
	 * reference gets its index as rank, so the readers can restore the order. The delete and the
	 * inserts take the lock separately.
	 */
	public static void updatePlaylist(MediaPlayList playlist, Class classType) throws Exception
	{
		HPDB.deletePlaylist(playlist, classType);
		synchronized (connection)
		{
			String tableName = HPDB.getTableName(classType);
			Statement stmt = connection.createStatement();
			// si l'id de la playlist n'a pas encore ete initialisee on le fait
			if (playlist.getId() <= 0)
			{
				ResultSet rs = stmt.executeQuery("SELECT MAX(id) FROM PlayList" + tableName);
				int id = 1;
				if (rs.next())
				{
					id = rs.getInt(1) + 1;
				}
				playlist.setId(id);
				rs.close();
			}
			String sql = "INSERT INTO PlayList" + tableName + "( id, name, automatic) VALUES (" + playlist.getId() + ",'" + StringUtil.gsub(playlist.getName(), "'", "''") + "'," + (playlist.isAutomatic() ? "true" : "false") + ")";
			stmt.executeUpdate(sql);

			Vector itemrefs = playlist.getMediaItems();
			for (int i = 0; i < itemrefs.size(); i++)
			{
				String ref = itemrefs.get(i).toString();
				sql = "INSERT INTO MediaRef" + tableName + "( id, rank, GUID ) VALUES (" + playlist.getId() + "," + i + ",'" + StringUtil.gsub(ref, "'", "''") + "')";
				stmt.executeUpdate(sql);
			}
			stmt.close();
		}
	}

	/**
	 * Creates the class's two playlist tables: PlayList<Table> with one row per playlist, and
	 * MediaRef<Table> with one row per item reference, linked by id and ordered by rank.
	 */
	public static void createPlaylistTables(Class classType) throws Exception
	{
		synchronized (connection)
		{
			String tableName = HPDB.getTableName(classType);
			String sql = "CREATE TABLE PlayList" + tableName + " ( id INT NULL, name VARCHAR(256) NULL, automatic BOOLEAN NULL )";
			Statement stmt = connection.createStatement();
			stmt.executeUpdate(sql);
			sql = "CREATE TABLE MediaRef" + tableName + " ( id INT NULL, rank INT NULL, GUID VARCHAR(256) NULL )";
			stmt.executeUpdate(sql);
			stmt.close();
		}
	}

	/**
	 * Finds a playlist by exact name; when several rows have that name, the last one read wins.
	 * Its references are then loaded with the same statement, after the first result set is
	 * closed. Returns null when no playlist has that name.
	 */
	public static MediaPlayList readPlaylist(Class classType, String plname) throws Exception
	{
		synchronized (connection)
		{
			String tableName = HPDB.getTableName(classType);

			String sql = "SELECT id,name,automatic FROM PlayList" + tableName + " WHERE Name='" + StringUtil.gsub(plname, "'", "''") + "'";
			Statement stmt = connection.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			MediaPlayList playlist = null;
			while (rs.next())
			{
				int id = rs.getInt(1);
				String name = rs.getString(2);
				boolean automatic = rs.getBoolean(3);
				// creation de la playlist
				playlist = new MediaPlayList();
				playlist.setId(id);
				playlist.setName(name);
				playlist.setAutomatic(automatic);
			}
			rs.close();
			if (playlist != null)
				readPlaylist(stmt, classType, playlist);
			stmt.close();

			return playlist;
		}
	}

	/**
	 * Fills pl with the GUIDs referenced by its id, in rank order.
	 */
	private static void readPlaylist(Statement stmt, Class classType, MediaPlayList pl) throws Exception
	{
		String tableName = HPDB.getTableName(classType);
		// lecture contenu playlist
		String sql = "SELECT GUID FROM MediaRef" + tableName + " WHERE id=" + pl.getId() + " ORDER by rank";
		ResultSet rsp = stmt.executeQuery(sql);
		Vector<String> itemrefs = new Vector<String>();
		while (rsp.next())
		{
			String itemref = rsp.getString(1);
			itemrefs.add(itemref);
		}
		pl.setMediaItems(itemrefs);
		rsp.close();
	}

	/**
	 * Reads every reference of the class in one query and groups the GUIDs by playlist id text.
	 * Ordering the whole result by rank keeps each group in rank order.
	 */
	private static Hashtable<String, Vector<String>> readAllPlaylist(Statement stmt, Class classType) throws Exception
	{
		String tableName = HPDB.getTableName(classType);
		// lecture contenu playlist
		String sql = "SELECT id,GUID FROM MediaRef" + tableName + " ORDER by rank";
		Hashtable<String, Vector<String>> res = new Hashtable<String, Vector<String>>();
		ResultSet rsp = stmt.executeQuery(sql);
		while (rsp.next())
		{
			String id = rsp.getString(1);
			Vector<String> itemrefs = res.get(id);
			if (itemrefs == null)
			{
				itemrefs = new Vector<String>();
				res.put(id, itemrefs);
			}
			String itemref = rsp.getString(2);
			itemrefs.add(itemref);
		}
		rsp.close();
		return res;
	}

	/**
	 * Reads all playlist rows, then attaches references from one grouped query instead of one
	 * query per playlist. The map key is the id as text, which matches getString on the id column.
	 * Playlists with no reference are left out of the returned vector, but their rows stay in the
	 * table.
	 */
	public static Vector<MediaPlayList> readPlaylists(Class classType) throws Exception
	{
		synchronized (connection)
		{
			Vector<MediaPlayList> playlists = new Vector<MediaPlayList>();
			String tableName = HPDB.getTableName(classType);
			String sql = "SELECT id,name,automatic FROM PlayList" + tableName;
			Statement stmt = connection.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next())
			{
				int id = rs.getInt(1);
				String name = rs.getString(2);
				boolean automatic = rs.getBoolean(3);
				// creation de la playlist
				MediaPlayList playlist = new MediaPlayList();
				playlist.setId(id);
				playlist.setName(name);
				playlist.setAutomatic(automatic);
				playlists.add(playlist);
			}
			rs.close();
			// lecture contenu playlist
			Hashtable<String, Vector<String>> res = readAllPlaylist(stmt, classType);
			Vector<MediaPlayList> validplaylists = new Vector<MediaPlayList>();
			// On supprime la/les PlayLists si elle est vide
			for (int i = 0; i < playlists.size(); i++)
			{
				MediaPlayList pl = (MediaPlayList) playlists.get(i);
				Vector<String> itemrefs = res.get(Integer.toString(pl.getId()));
				if (itemrefs != null && itemrefs.size() > 0)
				{
					validplaylists.add(pl);
					pl.setMediaItems(itemrefs);
				}
			}

			stmt.close();
			return validplaylists;
		}
	}

	//
	//---------------------------- TVProgram DB Management  -----------------------------
	//
	public static void dropTable(String table) throws Exception
	{
		// Drops the table, then deletes the files table.sdb and table.lob in the directory set by
		// openDB; the results of the file deletions are ignored.
		HPDB.executeUpdate("DROP TABLE " + table);
		new File(dbpath, table + ".sdb").delete();
		new File(dbpath, table + ".lob").delete();
	}

	/**
	 * Drop failures, such as tables that do not exist yet, are ignored, so a first run still
	 * creates the tables.
	 */
	public static void resetTVProgram() throws Exception
	{
		try
		{
			HPDB.dropTable("TVProgram");
			HPDB.dropTable("TVChannel");
		} catch (Exception exc)
		{
		}
		createTVProgramTable();
	}

	/**
	 * start and stop are stored as text of up to 16 characters, so readPrograms compares them as
	 * strings.
	 */
	public static void createTVProgramTable() throws Exception
	{
		synchronized (connection)
		{
			String sql;
			sql = "CREATE TABLE TVChannel ( id VARCHAR(256) NULL, name VARCHAR(256) NULL, icon VARCHAR(256) NULL )";
			Statement stmt = connection.createStatement();
			stmt.executeUpdate(sql);
			sql = "CREATE TABLE TVProgram ( cid VARCHAR(256) NULL, title TEXT NULL, start VARCHAR(16) NULL, stop VARCHAR(16) NULL, categories VARCHAR(256) NULL, progid VARCHAR(256) NULL, description TEXT NULL, casting TEXT NULL )";
			stmt.executeUpdate(sql);
			stmt.close();
		}
	}

	/**
	 * Inserts one channel row; every value is quoted, with its quotes doubled.
	 */
	public static void insertChannel(XMLTVChannel channel) throws Exception
	{
		synchronized (connection)
		{
			String sql = "INSERT INTO TVChannel (id,name,icon) VALUES (";
			sql += "'" + escapeSQL(channel.getId()) + "',";
			sql += "'" + StringUtil.gsub(channel.getName(), "'", "''") + "',";
			sql += "'" + StringUtil.gsub(channel.getIcon(), "'", "''") + "')";
			Statement stmt = connection.createStatement();
			stmt.executeUpdate(sql);
			stmt.close();
		}
	}

	/**
	 * Inserts one program row linked to its channel through cid; all eight values are stored as
	 * quoted text.
	 */
	public static void insertProgram(XMLTVProgram prog) throws Exception
	{
		synchronized (connection)
		{
			String sql = "INSERT INTO TVProgram (cid,title,start,stop,categories,progid,description,casting) VALUES (";
			sql += "'" + escapeSQL(prog.getChannelId()) + "',";
			sql += "'" + StringUtil.gsub(prog.getTitle(), "'", "''") + "',";
			sql += "'" + escapeSQL(prog.getStart()) + "',";
			sql += "'" + escapeSQL(prog.getStop()) + "',";
			sql += "'" + StringUtil.gsub(prog.getCategories(), "'", "''") + "',";
			sql += "'" + escapeSQL(prog.getInfoProgID()) + "',";
			sql += "'" + StringUtil.gsub(prog.getDescription(), "'", "''") + "',";
			sql += "'" + StringUtil.gsub(prog.getCasting(), "'", "''") + "')";
			Statement stmt = connection.createStatement();
			stmt.executeUpdate(sql);
			stmt.close();
		}
	}

	/**
	 * Returns every channel sorted by name, without its programs.
	 */
	public static Vector<XMLTVChannel> readChannels() throws Exception
	{
		synchronized (connection)
		{
			Vector<XMLTVChannel> channels = new Vector<XMLTVChannel>();
			String sql = "SELECT id,name,icon FROM TVChannel ORDER BY name";
			Statement stmt = connection.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next())
			{
				XMLTVChannel ch = new XMLTVChannel();
				ch.setId(rs.getString(1));
				ch.setName(rs.getString(2));
				ch.setIcon(rs.getString(3));
				channels.add(ch);
			}
			stmt.close();
			return channels;
		}
	}

	/**
	 * Matches the name with LIKE, so % and _ in chname act as wildcards, and keeps the first
	 * match. Its programs are then loaded in start order, and each one gets the channel id.
	 * Returns null when no channel matches.
	 */
	public static XMLTVChannel readChannel(String chname) throws Exception
	{
		synchronized (connection)
		{
			XMLTVChannel found = null;
			String sql = "SELECT id,name,icon FROM TVChannel WHERE name like '" + StringUtil.gsub(chname, "'", "''") + "'";
			Statement stmt = connection.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			if (rs.next())
			{
				found = new XMLTVChannel();
				found.setId(rs.getString(1));
				found.setName(rs.getString(2));
				found.setIcon(rs.getString(3));
			}
			rs.close();
			if (found != null)
			{
				sql = "SELECT title,start,stop,categories,progid,description,casting FROM TVProgram WHERE cid='" + escapeSQL(found.getId()) + "' ORDER BY start";
				rs = stmt.executeQuery(sql);
				while (rs.next())
				{
					XMLTVProgram prog = new XMLTVProgram();
					prog.setTitle(rs.getString(1));
					prog.setStart(rs.getString(2));
					prog.setStop(rs.getString(3));
					prog.setCategories(rs.getString(4));
					prog.setInfoProgID(rs.getString(5));
					prog.setDescription(rs.getString(6));
					prog.setCasting(rs.getString(7));
					prog.setChannelId(found.getId());
					found.getPrograms().add(prog);
				}
				rs.close();
			}
			stmt.close();
			return found;
		}
	}

	/**
	 * Returns the programs that overlap the interval, grouped by channel id: a program is kept
	 * when it starts before endDate and ends after startDate. Both dates are formatted with
	 * XMLTVProgram.datef and compared as text, so that format must sort in time order.
	 */
	public static Hashtable<String, Vector<XMLTVProgram>> readPrograms(Calendar startDate, Calendar endDate) throws Exception
	{
		Hashtable<String, Vector<XMLTVProgram>> progs = new Hashtable<String, Vector<XMLTVProgram>>();
		synchronized (connection)
		{
			Statement stmt = connection.createStatement();
			String sql = "SELECT title,start,stop,categories,progid,description,casting,cid FROM TVProgram WHERE start<'" +
					XMLTVProgram.datef.format(endDate.getTime()) + "' AND stop>'" +
					XMLTVProgram.datef.format(startDate.getTime()) + "' ORDER BY start";
			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next())
			{
				XMLTVProgram prog = new XMLTVProgram();
				prog.setTitle(rs.getString(1));
				prog.setStart(rs.getString(2));
				prog.setStop(rs.getString(3));
				prog.setCategories(rs.getString(4));
				prog.setInfoProgID(rs.getString(5));
				prog.setDescription(rs.getString(6));
				prog.setCasting(rs.getString(7));
				prog.setChannelId(rs.getString(8));
				Vector<XMLTVProgram> cprogs = progs.get(prog.getChannelId());
				if (cprogs == null)
				{
					cprogs = new Vector<XMLTVProgram>();
					progs.put(prog.getChannelId(), cprogs);
				}
				cprogs.add(prog);
			}
			rs.close();
			stmt.close();
			return progs;
		}
	}

	//
	//-----------------------------  MediaItemHistory DB Management  ------------------------------
	//
	public static void updateMediaItemHistory(Hashtable<String, MediaItem> mis)
	{
		// Sets the play count, and the last access read as epoch milliseconds, on each item in mis
		// whose GUID has a MediaHistory row; rows for other GUIDs are skipped. Every history row
		// is read, whatever the size of mis. An SQL failure, such as a missing table, leaves the
		// items unchanged and prints nothing.
		String requete = "SELECT guid,playCount, lastAccess FROM MediaHistory";
		try
		{
			synchronized (HPDB.connection)
			{
				Statement stmt = HPDB.connection.createStatement();
				ResultSet rs = stmt.executeQuery(requete);
				while (rs.next())
				{
					String guid = rs.getString(1);
					MediaItem mi = (MediaItem) mis.get(guid);
					if (mi != null)
					{
						mi.setPlayCount(rs.getInt(2));
						mi.setLastTimePlayed(new Date(rs.getLong(3)));
					}
				}
				rs.close();
				stmt.close();
			}
		} catch (SQLException exc)
		{
		}
	}

	//
	//-----------------------------  MediaItemFilter DB Management  ------------------------------
	//
	public static MediaItemCollection getFilteredMediaItems(MediaManager mm, ArrayList<MediaItemFilter> mifs)
	{
		// Builds the select for the manager's item class and adds one clause per filter, joined by
		// AND, stopping at the first filter that has no value. Each clause accepts a column that
		// contains the value or equals it: the value Drame gives (col LIKE '%Drame%' OR col =
		// 'Drame'). A null manager gives an empty collection. An SQL error prints the query and
		// returns what was collected.
		MediaItemCollection retour = new MediaItemCollection();
		if (mm != null)
		{
			Class classType = mm.getMediaItemClass();
			String sql = createDBSelectMediaRequest(classType);
			if (mifs != null && mifs.size() > 0)
			{
				for (int i = 0; i < mifs.size(); i++)
				{
					MediaItemFilter mif = (MediaItemFilter) mifs.get(i);
					if (mif.getFilterValue() == null)
						break;
					// The first clause opens WHERE, and each later one joins with AND.
					sql += i == 0 ? " WHERE " : " AND ";
					String convert = mif.getFilterValue().replaceAll("'", "''");
					sql += "(";
					sql += mif.getMediaItemFilterDBColumn(classType) + " LIKE '%" + convert + "%'";
					sql += " OR ";
					sql += mif.getMediaItemFilterDBColumn(classType) + " = '" + convert + "'";
					sql += ")";
				}
			}
			try
			{
				synchronized (connection)
				{
					Statement stmt = HPDB.connection.createStatement();
					ResultSet rs = stmt.executeQuery(sql);
					Hashtable<String, MediaItem> mis = new Hashtable<String, MediaItem>();
					while (rs.next())
					{
						MediaItem mi = createMediaItemFromResultSet(rs, classType);
						retour.add(mi);
						mis.put(mi.getGUID(), mi);
					}
					HPDB.updateMediaItemHistory(mis);
					rs.close();
					stmt.close();
				}
			} catch (SQLException exc)
			{
				System.out.println("Erreurs lors de l'execution de " + sql);
			}
		}
		return retour;
	}

	/**
	 * Lists the distinct tag values of the first filter that has no value, limited by equality on
	 * the filters before it. With a year filter set to 1988 followed by a genre filter with no
	 * value, the query selects the distinct genre column values where the year column equals
	 * '1988'. Values are split on commas and trimmed as in getMediaTags, and empty ones become
	 * Inconnu. The result is empty when every filter has a value or the list is empty.
	 */
	public static StringList getMediaItemFilterTag(MediaManager mm, ArrayList<MediaItemFilter> mifs)
	{
		StringList retour = new StringList();
		if (mm != null)
		{
			Class classType = mm.getMediaItemClass();
			String whereClause = "";
			MediaItemFilter filter = null;
			if (mifs != null && mifs.size() > 0)
			{
				for (int i = 0; i < mifs.size(); i++)
				{
					MediaItemFilter mif = (MediaItemFilter) mifs.get(i);
					if (mif.getFilterValue() == null)
					{
						filter = mif;
						break;
					}
					if (i != 0)
						whereClause += "AND ";
					String convert = mif.getFilterValue().replaceAll("'", "''");
					whereClause += mif.getMediaItemFilterDBColumn(classType) + "='" + convert + "'";
				}
				// The WHERE prefix is added once, after the loop, and only when some clause was
				// built.
				if (!whereClause.equals(""))
					whereClause = " WHERE " + whereClause;
			}

			if (filter != null)
			{
				Hashtable<String, String> lref = null;
				String tableName = getTableName(classType);
				String sql = "SELECT DISTINCT(" + filter.getMediaItemFilterDBColumn(classType) + ") FROM " + tableName + whereClause;
				try
				{
					lref = new Hashtable<String, String>();
					String[] tags;
					synchronized (connection)
					{
						Statement stmt = connection.createStatement();
						ResultSet rs = stmt.executeQuery(sql);
						while (rs.next())
						{
							String tag = rs.getString(1);
							tags = tag.equals("") ? new String[]{"Inconnu"} : tag.split(",");
							for (int t = 0; tags != null && t < tags.length; t++)
							{
								tags[t] = tags[t].trim();
								tags[t] = tags[t].equals("") ? "Inconnu" : tags[t];
								tags[t] = tags[t].trim();
								if (!lref.contains(tags[t]))
								{
									lref.put(tags[t], tags[t]);
									retour.add(tags[t]);
								}
							}
						}
						rs.close();
						stmt.close();
					}
				} catch (SQLException exc)
				{
					System.out.println("Erreurs lors de l'execution de " + sql);
				}
			}
		}
		Collections.sort(retour);
		return retour;
	}

	//
	//-----------------------------  FilmBA DB Management  ------------------------------
	//
	public static void updateFilmBA(Film film) throws Exception
	{
		// Keeps one FilmBA row per film: the old row for the GUID is deleted before the new BAID
		// is inserted.
		synchronized (HPDB.connection)
		{
			Statement stmt = HPDB.connection.createStatement();
			stmt.executeUpdate("DELETE FROM FilmBA WHERE GUID='" + escapeSQL(film.getGUID()) + "'");
			String sql = "INSERT INTO FilmBA (GUID,BAID) VALUES (";
			sql += "'" + escapeSQL(film.getGUID()) + "',";
			sql += "'" + escapeSQL(film.getBAID()) + "')";
			stmt.executeUpdate(sql);
			stmt.close();
		}
	}

	/**
	 * Copies the stored BAID into the film when a row exists and leaves the film unchanged
	 * otherwise; the return value is true in every case.
	 */
	public static boolean readFilmBA(Film film) throws Exception
	{
		synchronized (HPDB.connection)
		{
			Statement stmt = HPDB.connection.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT BAID FROM FilmBA WHERE GUID='" + escapeSQL(film.getGUID()) + "'");
			if (rs.next())
			{
				film.setBAID(rs.getString("BAID"));
			}
			rs.close();
			stmt.close();
		}
		return true;
	}
}
