/*
 * Downloads a URL over HTTP in two steps: connect() opens the connection with the stored request
 * headers and cookies, and records the response's content encoding, content type and final URL.
 * Then read() or read(OutputStream) pulls the body and closes the connection. read() keeps the
 * body in contents, which getStringContents() later decodes as text, either through gzip or with
 * the charset taken from the content type. Cookies are loaded, sent, received and saved through
 * the shared CookieManager only when it has a cookie file.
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

/**
 * 
 * Download the content of an URL.
 * 
 *
 */
public class URLContent
{
    URL url;

    /**
     * Headers added to each connection made by connect(); Hashtable accepts no null keys or
     * values.
     */
    Hashtable<String, String> requestHeaders = new Hashtable<String, String>();

    /**
     * Holds the Content-Encoding header after connect(); getStringContents() may later overwrite
     * it with the upper-cased charset found in the content type.
     */
    String encoding = null;

    String contentType = null;

    /**
     * Body bytes filled by read() or setContents(); getStringContents() needs them to be non-null.
     */
    byte[] contents = null;

    /**
     * Open connection from connect() until a read call, which sets it back to null.
     */
    HttpURLConnection httpConnect = null;

    public URLContent(URL url)
    {
        this.url = url;
    }

    public URLContent(String url) throws MalformedURLException
    {
        this(new URL(url));
    }

    public void setRequestHeader(String name, String value)
    {
        // A null value removes the header instead, because Hashtable.put throws
        // NullPointerException on a null value.
        if (value == null)
            requestHeaders.remove(name);
        else
            requestHeaders.put(name, value);
    }

    public HttpURLConnection connect() throws IOException
    {
        httpConnect = (HttpURLConnection)url.openConnection();
        boolean setuseragent = false;
        for (Enumeration<String> e = requestHeaders.keys(); e.hasMoreElements();)
        {
            String name = e.nextElement();
            String value = requestHeaders.get(name);
            // The check is case-sensitive: only the exact name User-Agent stops the default below
            // from being added.
            if (name.equals("User-Agent"))
                setuseragent = true;
            httpConnect.addRequestProperty(name, value);
        }

        if (!setuseragent)
            httpConnect
                    .addRequestProperty("User-Agent",
                            "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322");

        // Cookies are loaded and attached before connecting so that they go out with the request.
        if(CookieManager.shareInstance().getCookieFile()!=null)
        {
	        CookieManager.shareInstance().load();
	        CookieManager.shareInstance().sendCookie(httpConnect);
        }
        httpConnect.connect();
        
        encoding = httpConnect.getContentEncoding();
        contentType = httpConnect.getContentType();
        url = httpConnect.getURL(); // change if redirection

        // Response cookies are taken and written back only after connecting, once the response
        // headers exist.
        if(CookieManager.shareInstance().getCookieFile()!=null)
        {
        	CookieManager.shareInstance().receiveCookie(httpConnect);
        	CookieManager.shareInstance().save();
        }
        return httpConnect;

    }

    public void read() throws IOException
    {
        // Requires a prior connect(); afterwards httpConnect is null, so reading again needs a new
        // connect().
        InputStream in = httpConnect.getInputStream();

        contents = StreamUtils.getBytes(in);

        in.close();
        httpConnect.disconnect();
        httpConnect = null;
    }

    /**
     * Copies the body to out without keeping it, so contents is left unchanged and
     * getStringContents() does not see this body.
     */
    public void read(OutputStream out) throws IOException
    {
        InputStream in = httpConnect.getInputStream();

        StreamUtils.copy(in, out);

        in.close();
        httpConnect.disconnect();
        httpConnect = null;
    }

    /**
     * Permet l'obtention des données avec un flux d'octet brut. Permet l'utilisation d'encodage connu.
     * 
     * @return le contenu sous forme de texte
     * @throws IOException
     *             TODO traiter encodage disparu.
     */
    public String getStringContents() throws IOException
    {

        // A Content-Encoding header takes precedence; only without one is the charset read from
        // the content type, e.g. "text/html; charset=utf-8" gives UTF-8.
        if (encoding == null && contentType != null)
        {

            Pattern p = Pattern.compile(".*[cC]harset=([^;]*).*");
            Matcher m = p.matcher(contentType);
            if (m.find())
            {
                encoding = m.group(1).toUpperCase();
            }

        }
        InputStream in = new ByteArrayInputStream(contents);

        // With gzip the bytes are decompressed and then converted without a charset, since
        // encoding then names no charset.
        if (encoding != null && encoding.equalsIgnoreCase("gzip"))
        {
            in = new GZIPInputStream(in);
        }
        String page = null;
        if (encoding != null && (!encoding.equalsIgnoreCase("gzip")))
        {
            try
            {
                page = StreamUtils.toString(in, encoding);
            }
            catch (UnsupportedEncodingException uee)
            {
                // If the charset name is rejected, the text is converted without a charset instead
                // of the call failing.
                page = StreamUtils.toString(in);
            }
        }
        else
        {
            page = StreamUtils.toString(in);
        }

        in.close();
        return page;
    }

    /**
     * Lecture de propriété contents
     * 
     * @return contents
     */
    public byte[] getContents()
    {
        return contents;
    }

    /**
     * Défini le tableau d'octets.
     * 
     * @param contents
     *            contents à définir
     */
    public void setContents(byte[] contents)
    {
        this.contents = contents;
    }

    /**
     * Lecture de propriété contentType
     * 
     * @return contentType
     */
    public String getContentType()
    {
        return contentType;
    }

    /**
     * Lecture de propriété encoding
     * 
     * @return encoding
     */
    public String getEncoding()
    {
        return encoding;
    }

    /**
     * Lecture de propriété url
     * 
     * @return url
     */
    public URL getUrl()
    {
        return url;
    }

    /**
     * Lecture de propriété httpConnect
     * 
     * @return httpConnect
     */
    public HttpURLConnection getHttpConnect()
    {
        return httpConnect;
    }

}
