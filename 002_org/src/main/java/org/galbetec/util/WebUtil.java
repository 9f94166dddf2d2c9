/*
 * Static helpers for the web layer: editing query strings on raw URL strings, typed reads of
 * servlet request parameters, URL encoding and decoding in UTF-8 or the platform encoding,
 * request-relative paths, and refresh markup. It also converts VLC subtitle color and size values
 * into another player's notation. The string-based parameter helpers return values still encoded.
 */
package org.galbetec.util;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

public class WebUtil {
	public static final String displayPhotoNameSlideshow = "HP_PHOTO_TITLE";
	
	/**
	 * Read once at class load; only the Sys variants use it.
	 */
	static String sysEncName = null;
	static {
		sysEncName = (String) System.getProperty("file.encoding");
	}
	
	
	
	/**
	 * True when the URL's host is this machine or on the local network: the server fetches no
	 * such address for a client.
	 */
	public static boolean isLocalAddress(URL url) throws UnknownHostException {
		// Checks every address the host resolves to and returns true if any one is local; an
		// unresolvable host throws UnknownHostException.
		for (InetAddress address : InetAddress.getAllByName(url.getHost())) {
			if (address.isLoopbackAddress() || address.isAnyLocalAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress())
				return true;
		}
		return false;
	}

	public static String addParam(String url, String param) {
		if (url.indexOf('?') < 0) return url + "?" + param;
		else return url + "&" + param;
	}

	public static String removeParam(String url, String paramName) {
		// Looks for '?name' first, then '&name'. Example: removing x from "a?x=1&y=2" gives idx 1
		// and end 5, so "a?y=2". Removing y finds idx 5 with no later '&', so "a?x=1".
		int idx = url.indexOf('?' + paramName);
		if (idx < 0) idx = url.indexOf('&' + paramName);
		if (idx < 0) return url;
		
		int end = url.indexOf('&', idx+1);
		if (end < 0) return url.substring(0, idx);
		return url.substring(0, idx + 1) + url.substring(end + 1);
	}

	public static String setParam(String url, String param) {
		// param must be name=value; the "name=" prefix is located in url and replaced up to the
		// next '&'. Example: "p?a=1&b=2" with "a=5" gives "p?a=5&b=2".
		int idx = param.indexOf('=');
		String begin = param.substring(0, idx + 1);
		idx = url.indexOf(begin);
		if (idx < 0) return addParam(url, param);
		
		int idx2 = url.indexOf('&', idx);
		if (idx2 < 0) return url.substring(0, idx) + param;
		return url.substring(0, idx) + param + url.substring(idx2);
	}

	public static String getParam(String url, String paramName, String defaultValue) {
		String value = defaultValue;
		// Example: "p?a=1&b=2" with b finds "b=2" with no '&' after it, so "2", returned raw and
		// undecoded.
		int idx = url.indexOf(paramName + '=');
		if (idx != -1) {
			String param = "";
			int idx2 = url.indexOf('&', idx);
			if (idx2 < 0) param = url.substring(idx); 
			else param = url.substring(idx, idx2);
			value = param.substring(param.indexOf('=') + 1);
		}
		return value;
	}

	public static String getParam(ServletRequest req, String paramName, String defaultValue) {
		String value = req.getParameter(paramName);
		return (value != null) ? value : defaultValue;
	}
	public static int getParam(ServletRequest req, String paramName, int defaultValue) throws NumberFormatException {
		String value = req.getParameter(paramName);
		// An empty string counts as missing; a non-numeric value throws NumberFormatException.
		return (value != null) && !value.equals("") ? Integer.parseInt(value) : defaultValue;
	}

	public static boolean getParam(ServletRequest req, String paramName, boolean defaultValue) throws NumberFormatException {
		String value = req.getParameter(paramName);
		if (value != null) {
			// Case-insensitive; any other value throws IllegalArgumentException.
			if (value.equalsIgnoreCase("true")) {
				return true;
			} else if (value.equalsIgnoreCase("false")) {
				return false;
			}
			throw new IllegalArgumentException("unexpected value for '" + paramName +"' value : true or false expected. found '" + value + "'");
		}
		return defaultValue;
	}
	
	public static String urlEncodeSys(String url) {
		try {
			return URLEncoder.encode(url, sysEncName);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(sysEncName + " shoud be supported", e);
		}
	}
	
	public static String urlDecodeSys(String url)  {
		try {
			return URLDecoder.decode(url, sysEncName);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(sysEncName + " shoud be supported", e);
		}
	}
	
	public static String urlEncode(String url)  {
		try {
			// A null input gives "" rather than an exception.
			return url == null ? "" : URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("UTF-8 shoud be supported", e);
		}
	}
	
	public static String urlDecode(String url)  {
		try {
			return url == null ? "" : URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("UTF-8 shoud be supported", e);
		}
	}
	
	public static String getLocalUrl(HttpServletRequest request) {
		String qs = request.getQueryString();
		return request.getRequestURI() + (qs == null ? "" : "?" + qs);
	}
	
	public static String getLocalUrl(HttpServletRequest request, String url) {
		// A relative url resolves against the request's directory. Example: "/app/x/page.jsp" with
		// "img.png" gives "/app/x/img.png".
		if (url.startsWith("/")) return url;
		String localUrl = request.getRequestURI();
		int idx = localUrl.lastIndexOf('/');
		return localUrl.substring(0, idx + 1) + url;
	}
	
	public static String refreshTag(String url, int seconds) {
		// The meta tag takes seconds and the script takes milliseconds. Example: 5 gives 5000.
		return "<meta name=refresh content=\"" + seconds + ";url=" + url + "\"> " 
		+ "<script>setTimeout(\"location='" + url + "'\", " + (seconds * 1000) + ");</script>";
	}
	
	
	public static String convertColorFromVLCToFreebox(String vlc) {
		// Only five exact values are recognized; anything else gives "".
		String color = "";
		 if(vlc.equals("16711680")) 	// rouge
			color = "#ff00003f";
		else if(vlc.equals("16777215"))	// blanc
			color = "#ffffff3f";
		else if(vlc.equals("16776960"))	// jaune
			color = "#ffff003f";
		else if(vlc.equals("65535"))	// bleu cyan
			color = "#00ffff3f";
		else if(vlc.equals("32768"))	// vert fonce
			color = "#00ff003f";
	
		return color;
	}
	
	/**
	 * The listed sizes map to an offset and other custom sizes to the offset of their range;
	 * anything else gives "".
	 */
	public static String convertSizeFromVLCToFreebox(String vlc) {
		String size = "";
		if(vlc.equals("12"))			// tres petit
			size = "-4";
		else if(vlc.equals("16"))
			size = "-2";
		else if(vlc.equals("20"))
			size = "0";
		else if(vlc.equals("32"))
			size = "+2";
		else if(vlc.equals("36"))
			size = "+4";
		else if(vlc.matches("[0-9]+")){
			// Example: "14" gives "-3" and "5" gives "-5". "40" gives "" because no range lies
			// above 36.
			int taille = new Integer (vlc) ;
			if	    ( taille < 12 )						size = "-5"; // tres petit
			else if ( taille > 12 && taille < 16 )		size = "-3"; // petit
			else if ( taille > 16 && taille < 20 )		size = "-1"; // medium
			else if ( taille > 20 && taille < 32 )		size = "+1"; // grand
			else if ( taille > 32 && taille < 36 )		size = "+3"; // tres grand						
		}
		return size;
	}
}
