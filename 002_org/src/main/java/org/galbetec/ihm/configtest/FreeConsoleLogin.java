/*
 * Logs in to a remote console by sending the credentials as query parameters to a fixed login URL,
 * then takes the id and idt parameters from the URL the connection reports after the response is
 * read. It keeps them on one shared instance, and isIdentified and addLoginParams depend on a
 * prior login that found both.
 */
package org.galbetec.ihm.configtest;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.galbetec.tsbrowser.URLContent;
import org.galbetec.util.WebUtil;

public class FreeConsoleLogin {
	static FreeConsoleLogin instance = new FreeConsoleLogin();
	public static FreeConsoleLogin shareInstance() {
		return instance;
	}
	
	final String LOGINURL = "http://subscribe.free.fr/login/login.pl";

	String id = null;
	String idt = null;
	public boolean login(String ident, String passwd) throws IOException {
	    String url = LOGINURL;
	    
	    
	    url = WebUtil.addParam(url, "login=" + ident);		    
	    url = WebUtil.addParam(url, "pass=" + passwd);	    
	    
	    URLContent conn = new URLContent(url);
	    HttpURLConnection httpConn = conn.connect();
	    conn.read();	    
		// This runs after read, so the URL reflects where the request ended up, which is where id
		// and idt are looked for.
		String location = httpConn.getURL().toString();
		
		if (location != null) {
			id = WebUtil.getParam(location, "id", null);
			idt = WebUtil.getParam(location, "idt", null);				
		}
		if (id != null && idt != null){
			return true;
		} 
		return false;
	}

	public boolean isIdentified() {
		if (id != null && idt != null){
			return true;
		} 
		return false;
	}
	
	/**
	 * If either value is missing, the URL is returned unchanged.
	 */
	public String addLoginParams(String url) {
		if (id != null && idt != null) {
			url = WebUtil.addParam(url, "id=" + id);
			url = WebUtil.addParam(url, "idt=" + idt);
		}
		return url;
	}
	
}
