/*
 * Serves a remote URL through ranged HTTP transfers rather than single-byte reads. Each
 * transfertTo call opens a fresh connection for the requested byte range and copies the response
 * into the output stream, after closing the previous transfer's stream.
 */
package org.galbetec.upnpserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.galbetec.tsbrowser.URLContent;
import org.galbetec.util.StreamUtils;

public class StreamInputStream extends InputStream 
{
	URLContent urlContent = null;
	String url;
	
	public StreamInputStream(String url)
	{
		this.url = url;
	}
	
	public void transfertTo(long contentOffset, 
            long contentLength, OutputStream out) throws IOException 
  {
		if (urlContent != null)
		{
			urlContent.getInputStream().close();
		}
		
		urlContent = new URLContent(url);
		// Example: offset 100 and length 50 request "bytes=100-149".
		urlContent.setRequestHeader("Range", "bytes=" + contentOffset + "-" + (contentOffset +  contentLength - 1) );
		urlContent.connect();

		try 
		{
			// Exceptions during the copy are caught and ignored, so the method returns normally
			// even if the transfer stopped part way.
			StreamUtils.copy(urlContent.getInputStream(), out);
		} catch (Exception e) 
		{
		}
  }
	
	// Data is delivered through transfertTo, not read
	public int read() throws IOException 
	{
		return 0;
	}
	
	public void close() throws IOException 
	{
		// Null until the first transfer, so closing before any transfer does nothing.
		if (urlContent != null)
		{
			urlContent.getInputStream().close();
		}
	}
}
