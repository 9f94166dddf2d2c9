/*
 * Recognizes files whose suffix starts with "mp3" and creates per-file format objects for them
 * that parse ID3 headers and report audio/mpeg. The no-argument instance acts only as a detector;
 * createObject builds per-file instances with header loading turned on.
 */
package org.galbetec.upnpserver;

import java.io.File;

import org.cybergarage.upnp.media.server.object.FormatObject;
import org.cybergarage.upnp.media.server.object.format.Header;
import org.cybergarage.upnp.media.server.object.format.ID3Format;

public class MP3Format extends ID3Format 
{
	boolean loadHeader = false;
	
	public MP3Format() 
	{
	}
	
	public boolean equals(File file) 
    {
        String ext = Header.getSuffix(file);
        
        if (ext == null)
            return false;
                
        // Any suffix beginning with "mp3" matches, e.g. "mp3" or "mp3x".
        if (ext.startsWith("mp3") == true)
        	return true;
        
        return false;
    }

	public MP3Format(File file, boolean loadHeader) 
	{
		super(file);
		this.loadHeader = loadHeader;
		if (loadHeader == true)
			loadHeader(file);
	}
	
	public FormatObject createObject(File file) 
	{
		return new MP3Format(file, true);
	}
	
    public boolean loadHeader(File file) 
    {
    	// When loadHeader is false, the parent parser is skipped and success is reported.
    	if (loadHeader == true)
    		return super.loadHeader(file);
    	return true;
    }
	
    public String getMimeType() 
    {
    	return "audio/mpeg";
    }

    public String getMediaClass()
    {
    	return "object.item.videoItem.movie";
    }
	
}
