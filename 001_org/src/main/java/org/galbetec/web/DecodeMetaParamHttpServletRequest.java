package org.galbetec.web;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import tomcat.EmbeddedTomcat;

/**
 * An httpServletRequest wrapper that decodes the request parameters with the
 * strategy detailed in {@link FBPageContext#metaEncode(String)}
 * 
 */
public class DecodeMetaParamHttpServletRequest extends HttpServletRequestWrapper {
  /**
   * Decoded parameters, built on first use and then read-only.
   */
  private Map<String, String[]> params = null;

/**
 * Wraps the request so every parameter accessor returns names and values passed through
 * FBPageContext.metaDecode and, where that changed them, URL-decoded.
 */
public DecodeMetaParamHttpServletRequest(HttpServletRequest request) {
	super(request);
}

@Override
public String getParameter(String name) {
	if(params == null){
		loadParams();
	}
	String[] values = this.params.get(name);
	if(values== null){
		return null;
	}
	// Only the first value of a repeated parameter is returned.
	return values[0];
}

@Override
public Map getParameterMap() {
	if(params == null){
		loadParams();
	}
	return params;
}

@Override
public Enumeration getParameterNames() {
	if(params == null){
		loadParams();
	}
       return Collections.enumeration(params.keySet());
}

@Override
public String[] getParameterValues(String name) {
	if(params == null){
		loadParams();
	}
	return params.get(name);
}

/**
 * load the decoded parameter
 */
private void loadParams() {
      // Reading the wrapped request's map forces the container to parse parameters with its own
      // encoding first.
      Map realParameters = getRequest().getParameterMap();
      params = new HashMap<String, String[]>();
      try {
	 Iterator iter = realParameters.entrySet().iterator();
	while (iter.hasNext()) {
	     Map.Entry entry = (Map.Entry) iter.next();
	     String name = (String) entry.getKey();
	     String[] values = (String[]) entry.getValue();
	     // metaDecode must run before URL decoding: "_p" becomes "%" and only then forms a "%xx"
	     // escape. Example: "a_p20b" gives "a%20b", then "a b".
	     name = decode(name);
	     for (int i = 0; i < values.length; i++) {
		// The value arrays come from the wrapped request's map and are overwritten in place.
		values[i] = decode(values[i]);
	    }
	   // Two raw names that decode to the same name keep only the later entry.
	   params.put(name, values);
	}
       // Callers get an unmodifiable map, but the value arrays inside can still be changed.
       params = Collections.unmodifiableMap(params);
      } catch (UnsupportedEncodingException e) {
	//can't throw a checked exception from the servlet api methods
       throw new RuntimeException("meta decoding failed", e);
     }
}

/**
 * The container has already URL-decoded the request, so only a text that metaDecode changes is
 * URL-decoded again; any other "%" or "+" in it is kept as sent.
 */
private static String decode(String text) throws UnsupportedEncodingException {
	String metaDecoded = FBPageContext.metaDecode(text);
	return metaDecoded.equals(text) ? text : URLDecoder.decode(metaDecoded, EmbeddedTomcat.TOMCAT_URI_ENCODING);
}
}
