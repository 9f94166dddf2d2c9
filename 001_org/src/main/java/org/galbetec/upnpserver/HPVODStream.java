/*
 * A playable item for a remote AVI stream at a URL. Content is served through a new
 * StreamInputStream on each request, and the length is fetched once over HTTP and cached.
 */
package org.galbetec.upnpserver;

import java.io.InputStream;

import org.cybergarage.upnp.media.server.object.item.ItemNode;
import org.galbetec.tsbrowser.URLContent;

public class HPVODStream extends ItemNode
{
	int contentLength = -1;
	String url = null;
	
	public HPVODStream(String title, String url)
	{
		setTitle(title);
		this.url = url;
	}
	
	/**
	 * Each request on this item gets its own stream object.
	 */
	public InputStream	getContentInputStream()
	{
		return new StreamInputStream(url);
	}

	
	public long getContentLength() 
	{
		// -1 means not yet known; after a failed fetch it stays -1 and the next call tries again.
		if (contentLength == -1)
		{
			try 
			{
				URLContent urlContent = new URLContent(url);
				urlContent.connect();
				contentLength = urlContent.getContentLength();
				urlContent.getHttpConnect().disconnect();
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		return contentLength;
	}
	
	public String getMimeType() 
	{
		return "video/x-msvideo";
	}

}
