/*
 * A playlist that is also a stream, holding its own colour and background overrides and a list of
 * streams. The list is either given in the XML or fetched lazily from streamsURL. With reload set,
 * it is dropped and fetched again once cacheTime milliseconds have passed since the last
 * successful load. In pattern mode the URL carries a search pattern.
 */
package org.galbetec.util.vod;

import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.galbetec.util.StreamUtils;
import org.galbetec.util.StringUtil;
import org.galbetec.util.WebUtil;

/**
 * Playlist  group on streams (on demand) 
 */

public class VODPlaylist extends VODStream  
{
	
	String streamsURL;
	String bgImage;
	String textColor;
	String alinkColor;
	String slinkColor;
	ArrayList<VODStream> streams;
	/**
	 * In milliseconds; with reload set, the default of -1 makes the age test pass on every call,
	 * so the list is fetched each time.
	 */
	long cacheTime=-1;
	boolean reload=false;
	boolean patternMode=false;
	transient long lastLoadTime=0;
	transient String pattern;
	

	
	String contentURL = null;
	
	
	
	public ArrayList<VODStream> getStreams() 
	{
		if (streams==null)
		{
			if (getStreamsURL()!=null)
			{
				streams=loadStreams();
			}
			else
			{
				//Empty stream
				streams=new ArrayList<VODStream>();
			}
		}
		else
		{
			if (reload)
			{
				// Example: with cacheTime 60000 and a load at time 1,000,000, the list is kept at
				// 1,050,000 (age 50000) and fetched again at 1,070,000 (age 70000); the recursive
				// call then takes the null branch once.
				if (System.currentTimeMillis()-lastLoadTime > cacheTime)
				{
					streams=null;
					return getStreams();
				}
			}
		}	
		
		return streams;
	}
	
	public boolean mustBeReload()
	{
		if (reload)
		{
			if (System.currentTimeMillis()-lastLoadTime > cacheTime)
			{
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isDefaultStream()
	{
		// True when the playlist has a non-empty path of its own, so it can be played as a stream.
		if (this.getPath()!=null && (!this.getPath().equals(""))) return true;
		return false;
	}
	
	public void setStreams(ArrayList<VODStream> streams) {
		this.streams = streams;
	}
	
	public String getStreamsURL() {
		if (isPatternMode())
		{
			// Each "$PATTERN" in streamsURL is replaced by the pattern after WebUtil.urlEncode.
			String patternedURL=StringUtil.gsub(streamsURL,"$PATTERN",WebUtil.urlEncode(pattern));
			return patternedURL;
		}
		return streamsURL;
	}
	
	public void setStreamsURL(String streamsURL) {
		this.streamsURL = streamsURL;
	}
	
	private ArrayList<VODStream> loadStreams() {
		try{
			XStream xmlParser = VODManager.getXMLFormatter();
			ByteArrayInputStream bin =null;
			URL playlistUrl = new URL(VODManager.getTrueURL(getStreamsURL()));
			// Reloaded, pattern-mode and loopback URLs are read straight from the network, since
			// their content changes between calls; only other URLs go through the disk cache.
			if (reload || isPatternMode() || playlistUrl.toString().startsWith("http://127."))
			{
				ByteArrayOutputStream bout=new ByteArrayOutputStream();
				StreamUtils.copy(playlistUrl.openStream(),bout);
				bin=new ByteArrayInputStream(bout.toByteArray());
			}
			else
			{
				bin=VODManager.getCacheDesc(playlistUrl);
			}
			
			ArrayList<VODStream> streams = (ArrayList<VODStream>) xmlParser
					.fromXML(bin);
			// Set only after a successful parse; on failure an empty list is returned and
			// getStreams stores it.
			lastLoadTime=System.currentTimeMillis();
		
			return streams;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			System.out.println("VOD Playlist '"+getTitle()+"' loading error");
		}
		return new ArrayList<VODStream>();
	}

	public String getBgImage() {
		return bgImage;
	}

	public void setBgImage(String bgImage) {
		this.bgImage = bgImage;
	}

	public String getAlinkColor() {
		return alinkColor;
	}

	public void setAlinkColor(String alinkColor) {
		this.alinkColor = alinkColor;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public String getSlinkColor() {
		return slinkColor;
	}

	public void setSlinkColor(String slinkColor) {
		this.slinkColor = slinkColor;
	}

	public long getCacheTime() {
		return cacheTime;
	}

	public void setCacheTime(long cacheTime) {
		this.cacheTime = cacheTime;
	}

	public boolean isReload() {
		return reload;
	}

	public void setReload(boolean reload) {
		this.reload = reload;
	}

	public boolean isPatternMode() {
		return patternMode;
	}

	public void setPatternMode(boolean patternMode) {
		this.patternMode = patternMode;
	}

	

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		if (this.pattern != null && this.pattern.equals(pattern)) return;
		// A different pattern zeroes the load time, so the age test in getStreams and mustBeReload
		// passes when reload is set; an equal pattern leaves the load time alone.
		lastLoadTime=0; //force reloading on demand
		this.pattern = pattern;
	}
	public String getContentURL() {
		return contentURL;
	}
	public void setContentURL(String contentURL) {
		this.contentURL = contentURL;
	}

}
