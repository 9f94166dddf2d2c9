package org.galbetec.tsbrowser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The cookies of the TV browser, kept in one file: each is stored under its domain and name, sent
 * back to the hosts of that domain and updated from the Set-Cookie headers of their answers.
 */
public class CookieManager {

	private static final CookieManager instance = new CookieManager();

	private File cookieFile;

	/** key: domain TAB name, value: the cookie's value */
	private final Properties cookies = new Properties();

	public static CookieManager shareInstance() {
		return instance;
	}

	public File getCookieFile() {
		return cookieFile;
	}

	public void setCookieFile(File cookieFile) {
		this.cookieFile = cookieFile;
	}

	public synchronized void load() {
		if (cookieFile == null || !cookieFile.exists()) {
			return;
		}
		try {
			InputStream in = new FileInputStream(cookieFile);
			try {
				// Cleared only once the file is open, so a failed open keeps the cookies in
				// memory.
				cookies.clear();
				cookies.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			System.out.println("CookieManager.load : " + e.getMessage());
		}
	}

	public synchronized void save() {
		if (cookieFile == null) {
			return;
		}
		try {
			OutputStream out = new FileOutputStream(cookieFile);
			try {
				// Properties escapes the TAB in keys, so the file reads back to the same
				// domain-name keys.
				cookies.store(out, "TV browser cookies");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			System.out.println("CookieManager.save : " + e.getMessage());
		}
	}

	/** Adds to the request the cookies of the domains the host belongs to. */
	public synchronized void sendCookie(HttpURLConnection connection) {
		String host = connection.getURL().getHost().toLowerCase();
		StringBuilder header = new StringBuilder();
		for (String key : cookies.stringPropertyNames()) {
			// Keys are domain TAB name, as receiveCookie builds them.
			int tab = key.indexOf('\t');
			String domain = key.substring(0, tab);
			if (host.equals(domain) || host.endsWith(domain.startsWith(".") ? domain : "." + domain)) {
				if (header.length() > 0) {
					header.append("; ");
				}
				// Pairs are joined as name=value with "; ", the Cookie header form.
				header.append(key.substring(tab + 1)).append('=').append(cookies.getProperty(key));
			}
		}
		if (header.length() > 0) {
			connection.setRequestProperty("Cookie", header.toString());
		}
	}

	/** Keeps the cookies that the answer sets, under their Domain attribute or else the host. */
	public synchronized void receiveCookie(HttpURLConnection connection) {
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			// The status line comes under a null key and is skipped.
			if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie")) {
				continue;
			}
			for (String setCookie : header.getValue()) {
				String[] parts = setCookie.split(";");
				int eq = parts[0].indexOf('=');
				// A cookie with no '=' (-1) or an empty name (0) is skipped.
				if (eq <= 0) {
					continue;
				}
				String domain = connection.getURL().getHost().toLowerCase();
				for (int i = 1; i < parts.length; i++) {
					String attr = parts[i].trim();
					if (attr.toLowerCase().startsWith("domain=")) {
						// The last Domain attribute wins; a leading dot is kept, and sendCookie
						// accepts either form.
						domain = attr.substring("domain=".length()).toLowerCase();
					}
				}
				// The same domain and name replace the earlier value; Path, Expires and other
				// attributes are not kept.
				cookies.setProperty(domain + "\t" + parts[0].substring(0, eq).trim(), parts[0].substring(eq + 1).trim());
			}
		}
	}
}
