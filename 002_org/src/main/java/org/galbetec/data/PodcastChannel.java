/*
 * A podcast feed channel that classifies a feed entry by its first enclosure and turns that
 * enclosure into a playable item. Classification reads the enclosure's declared MIME type. Only
 * when no type is given does it ask FreeNavService to judge the URL.
 */
package org.galbetec.data;

import com.sun.syndication.feed.synd.SyndEnclosure;
import com.sun.syndication.feed.synd.SyndEntry;

import java.util.List;

import org.galbetec.util.FreeNavService;

public class PodcastChannel extends XMLChannel {
	
	
	public final static String nomType = "PODCAST";
	
	public final static int MEDIATYPE_UNKNOW = -1;
	public final static int MEDIATYPE_AUDIO = 1;
	public final static int MEDIATYPE_VIDEO = 2;
	
	public PodcastChannel(){
		super();
		this.setTypeMedia(PodcastChannel.nomType);
	}
    @Override
    public String getIcon(){
    	// icon is the inherited field; an empty value falls back to the bundled podcast image.
    	return icon.equals("")? "./media/images/defaultpodcast.gif" : icon;
    }
	
    public int getMediaType(SyndEntry entry){
    	SyndEnclosure enclosure = getFirtEnclosure(entry);
    	if (enclosure == null){
    		return MEDIATYPE_UNKNOW;
    	}
    	else if (isAudio(enclosure)){
    		return MEDIATYPE_AUDIO;
    	}
    	else if (isVideo(enclosure)){
    		return MEDIATYPE_VIDEO;
    	}
    	else{
    		return MEDIATYPE_UNKNOW;
    	}
    }
    
	private boolean isVideo(SyndEnclosure enclosure){
    	String enclosuretype = enclosure.getType();
	    // Any declared type containing "video/" counts. A declared type without it is final and is
	    // not checked against the URL.
	    if (enclosuretype != null && enclosuretype.indexOf("video/") != -1){
	    	return true;
	    }else{
	    	if (enclosuretype == null){
	    		return new FreeNavService().isVideoFile(enclosure.getUrl());
	    	}else{
	    		return false;
	    	}
	    }
       
	}
	private boolean isAudio(SyndEnclosure enclosure){
    	String enclosuretype = enclosure.getType();
    	
	    if (enclosuretype != null && enclosuretype.indexOf("audio/") != -1){
	    	return true;
	    }else{
	    	if (enclosuretype == null){
	    		return new FreeNavService().isMusicFile(enclosure.getUrl());
	    	}else{
	    		return false;
	    	}
	    }
	}   
    
	public String getMediaURL(SyndEntry entry){
		SyndEnclosure enclosure = getFirtEnclosure(entry);
    	// An entry with no enclosure gives an empty URL instead of null.
    	if (enclosure == null){
    		return "";
    	}else{
    		return enclosure.getUrl();
    	}
	}
	public MediaItem getMediaItem(SyndEntry entry){
		SyndEnclosure enclosure = getFirtEnclosure(entry);
    	if (enclosure == null){
    		return null;
    	}else{
    		// The enclosure is wrapped as a web video stream whatever its media type, and the
    		// stream is titled after the entry.
    		WEBVideoStream stream = new WEBVideoStream();
    		stream.setPath(enclosure.getUrl());
    		stream.setTitle(entry.getTitle());
    		return stream;
    	}
		
	}
	
	private SyndEnclosure getFirtEnclosure(SyndEntry entry){
    	List enclosures = entry.getEnclosures();
    	// Only the first enclosure is considered. An empty list gives null, which the methods
    	// above treat as no media.
    	return enclosures.size() == 0? null : (SyndEnclosure)enclosures.get(0);
	}
	
}
