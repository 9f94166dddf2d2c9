/*
 * Fetches an HTTP resource and exposes its body as bytes, a copied stream or decoded text. connect
 * must run first: it sends the stored headers, adding a default User-Agent when none was given,
 * and cookies from CookieManager when a cookie file is set. It then records the encoding, content
 * type, final URL and length, and saves the received cookies. read buffers the body into contents
 * (or read(out) copies it out) and drops the connection. getStringContents then decodes the
 * buffered bytes.
 */
package org.galbetec.tsbrowser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.galbetec.util.StreamUtils;

public class URLContent {
	URL url;
	/**
	 * Hashtable rejects null values, so setRequestHeader removes the entry when given null.
	 */
	Hashtable<String, String> requestHeaders = new Hashtable<String, String>();
	String encoding = null;
	String contentType = null;
	/**
	 * Stays -1 until connect, and is also -1 when the response has no length.
	 */
	int contentLength = -1;
	byte[] contents = null;
	HttpURLConnection httpConnect = null;

	public URLContent(URL url) {
		this.url = url;
	}

	public URLContent(String url) throws MalformedURLException {
		this(new URL(url));
	}

	public void setRequestHeader(String name, String value) {
		if (value == null) {
			requestHeaders.remove(name);
		} else {
			requestHeaders.put(name, value);
		}
	}

	public HttpURLConnection connect() throws IOException {

		httpConnect = (HttpURLConnection) url.openConnection();

		boolean setuseragent = false;
		Enumeration<String> e = requestHeaders.keys();
		while (e.hasMoreElements()) {
			String name = e.nextElement();
			String value = requestHeaders.get(name);
			// The match is case-sensitive, so a key spelled "user-agent" does not stop the default
			// from being added as well.
			if (name.equals("User-Agent")) {
				setuseragent = true;
			}
			httpConnect.addRequestProperty(name, value);
		}

		if (!setuseragent) {
			httpConnect.addRequestProperty("User-Agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322");
		}

		if (CookieManager.shareInstance().getCookieFile() != null) {
			// The cookie file is loaded before sending so that cookies saved by earlier requests
			// are included.
			CookieManager.shareInstance().load();
			CookieManager.shareInstance().sendCookie(httpConnect);
		}

		httpConnect.connect();

		encoding = httpConnect.getContentEncoding();
		contentType = httpConnect.getContentType();
		// Taken after connecting, so it can differ from the requested URL when a redirect was
		// followed.
		url = httpConnect.getURL();
		contentLength = httpConnect.getContentLength();
		
		if (CookieManager.shareInstance().getCookieFile() != null) {
		CookieManager.shareInstance().receiveCookie(httpConnect);
		CookieManager.shareInstance().save();
		}
		
		return httpConnect;
	}

	public InputStream getInputStream() throws IOException {
		return httpConnect.getInputStream();
	}

	/**
	 * Requires a prior connect. The connection is nulled afterwards, so a second read needs a new
	 * connect.
	 */
	public void read() throws IOException {
		InputStream in = getInputStream();
		contents = StreamUtils.getBytes(in);
		in.close();
		httpConnect.disconnect();
		httpConnect = null;
	}

	public void read(OutputStream out) throws IOException {
		InputStream in = httpConnect.getInputStream();
		StreamUtils.copy(in, out);
		in.close();
		httpConnect.disconnect();
		httpConnect = null;
	}

	/**
	 * Requires contents to be set by read or setContents.
	 */
	public String getStringContents() throws IOException {

		// fall back to the charset declared in the Content-Type header
		if (encoding == null && contentType != null) {
			// For example, "text/html; charset=utf-8" yields "UTF-8".
			Pattern p = Pattern.compile(".*[cC]harset=([^;]*).*");
			Matcher m = p.matcher(contentType);
			if (m.find()) {
				encoding = m.group(1).toUpperCase();
			}
		}

		String page;
		InputStream in = new ByteArrayInputStream(contents);

		if (encoding != null) {
			// A gzip content encoding unwraps the bytes, which are then decoded with the default
			// charset.
			if (encoding.equalsIgnoreCase("gzip")) {
				in = new GZIPInputStream(in);
			}
		}

		if (encoding != null && !encoding.equalsIgnoreCase("gzip")) {
			try {
				page = StreamUtils.toString(in, encoding);
			} catch (UnsupportedEncodingException e) {
				// A charset Java does not support falls back to the default decoding.
				page = StreamUtils.toString(in);
			}
		} else {
			page = StreamUtils.toString(in);
		}

		in.close();

		return page;
	}

	public byte[] getContents() {
		return contents;
	}

	public void setContents(byte[] contents) {
		this.contents = contents;
	}

	public String getContentType() {
		return contentType;
	}

	public String getEncoding() {
		return encoding;
	}

	public URL getUrl() {
		return url;
	}

	public HttpURLConnection getHttpConnect() {
		return httpConnect;
	}

	public int getContentLength() {
		return contentLength;
	}

}
