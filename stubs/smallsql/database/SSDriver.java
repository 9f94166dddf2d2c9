/*
 * Stand-in, written for this project, for the SmallSQL JDBC driver (no registry serves it): it
 * hands each jdbc:smallsql:PATH[?create=true] URL on to H2. Like SmallSQL, a database is a folder:
 * H2's file lives in PATH, which "create=true" makes when it is missing. A query's ResultSet is
 * read whole, so it stays readable after its Statement is closed.
 */
package smallsql.database;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

public class SSDriver implements Driver {

	static final String PREFIX = "jdbc:smallsql:";

	static {
		try {
			DriverManager.registerDriver(new SSDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String path = url.substring(PREFIX.length());
		boolean create = false;
		int query = path.indexOf('?');
		if (query >= 0) {
			create = path.substring(query + 1).contains("create=true");
			path = path.substring(0, query);
		}
		File dir = new File(path);
		if (!dir.isDirectory()) {
			if (!create || !dir.mkdirs()) {
				throw new SQLException("Database '" + path + "' does not exist");
			}
		}
		// A SmallSQL database already in PATH is not read. H2 opens or makes its own file there,
		// even without create=true, so the tables SmallSQL wrote are not seen.
		Connection h2 = DriverManager.getConnection("jdbc:h2:" + new File(dir, "db").getAbsolutePath(), info);
		return (Connection) wrap(h2, Connection.class);
	}

	/** A proxy whose statements answer queries with detached, fully read result sets. */
	static Object wrap(final Object target, Class<?> type) {
		return Proxy.newProxyInstance(SSDriver.class.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				Object result;
				try {
					result = method.invoke(target, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
				if (result instanceof PreparedStatement) {
					return wrap(result, PreparedStatement.class);
				}
				if (result instanceof Statement) {
					return wrap(result, Statement.class);
				}
				if (result instanceof ResultSet && target instanceof Statement) {
					CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
					rows.populate((ResultSet) result);
					((ResultSet) result).close();
					return rows;
				}
				return result;
			}
		});
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
