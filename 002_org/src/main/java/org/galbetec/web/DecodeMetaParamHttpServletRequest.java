/*
 * Wraps a request so that every parameter accessor returns names and values first meta-decoded by
 * FBPageContext and then URL-decoded with Tomcat's URI encoding. The decoded map is built on the
 * first accessor call and kept in params as an unmodifiable map for the rest of the request.
 */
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

public class DecodeMetaParamHttpServletRequest extends HttpServletRequestWrapper
{

    /**
     * Stays null until the first accessor call builds it.
     */
    private Map<String,String[]>     params = null;

    public DecodeMetaParamHttpServletRequest(HttpServletRequest request)
    {
        super(request);
    }

    public String getParameter(String name)
    {
        if (params == null)
            loadParams();
        String[] values = params.get(name);
        if (values == null)
            return null;
        // Only the first value is returned, as the standard getParameter does.
        return values[0];
    }

    public Map getParameterMap()
    {
        if (params == null)
            loadParams();
        return params;
    }

    public Enumeration getParameterNames()
    {
        if (params == null)
            loadParams();
        return Collections.enumeration(params.keySet());
    }

    public String[] getParameterValues(String name)
    {
        if (params == null)
            loadParams();
        return params.get(name);
    }

    private void loadParams()
    {
        Map originalParameters = getRequest().getParameterMap();
        params = new HashMap<String,String[]>();
        try
        {
            for (Iterator iter = originalParameters.entrySet().iterator(); iter.hasNext();)
            {
                Map.Entry entry = (Map.Entry) iter.next();
                String name = (String) entry.getKey();
                String[] values = (String[]) entry.getValue();
                name = URLDecoder.decode(FBPageContext.metaDecode(name), EmbeddedTomcat.TOMCAT_URI_ENCODING);
                for (int i = 0; i < values.length; i++)
                    values[i] = URLDecoder.decode(FBPageContext.metaDecode(values[i]), EmbeddedTomcat.TOMCAT_URI_ENCODING);
                // If two raw names decode to the same key, the later entry replaces the earlier
                // one.
                params.put(name, values);
            }
            params = Collections.unmodifiableMap(params);
        }
        catch (UnsupportedEncodingException e)
        {
           // A failed encoding lookup is rethrown unchecked, because the overridden accessors
           // cannot declare it.
           throw new RuntimeException("meta decoding failed", e); 
        }
        
    }
}
