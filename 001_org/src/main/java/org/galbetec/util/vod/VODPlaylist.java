/*
 * A playlist that is itself a VODStream and lazily holds child VODElements, loaded from streamsURL
 * as XStream XML. In reload mode the loaded list expires after cacheTime milliseconds. In pattern
 * mode a search term is substituted into the URL. Its own colours and background supply the
 * playlist step of VODModule's fallback getters, and getActionURL chooses the page that opens it.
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

public class VODPlaylist extends VODStream 
{
    String streamsURL;
	
	String bgImage;
	String textColor;
	String alinkColor;
	String slinkColor;
	ArrayList<VODElement> streams;
	/**
	 * Milliseconds; it is checked only when reload is true. With the default of -1 any elapsed
	 * time exceeds it, so every access reloads.
	 */
	long cacheTime=-1;
	boolean reload=false;
	
	boolean patternMode=false;
	/**
	 * These are transient, so they are not part of the XStream-serialised playlist description.
	 */
	transient long lastLoadTime=0;
	transient String pattern;
	String contentURL=null;
	
	/**
	 * A null list is filled from streamsURL, or with an empty list if there is no URL. With reload
	 * set and cacheTime 60000, a call 30s after loading returns the cached list, while one at 61s
	 * clears it and recurses once to load it again.
	 */
	public ArrayList<VODElement> getStreams()
	{
	  if (streams==null)
	  {
	    if (getStreamsURL()!=null) streams=loadStreams();
	    else streams=new ArrayList<VODElement>();
	  }
	  else if (reload)
	  {
	    long currentTime=System.currentTimeMillis();
	    if (currentTime-lastLoadTime>cacheTime)
	    {
		  streams=null;
	      return getStreams();
	    }
	  }
	      
	  return streams;
	}
	
	/**
	 * Uses the same expiry test as getStreams but only reports the result, leaving the cached list
	 * intact.
	 */
	public boolean mustBeReload()
	{
	  if (reload)
	  {
	    long currentTime=System.currentTimeMillis();
	    if (currentTime-lastLoadTime>cacheTime)
		  return true;
	  }
	  return false;
	}
	
	public boolean isDefaultStream()
	{
	 if (getPath()!=null && !getPath().equals("")) return true;
	 return false;
	}
	
	public void setStreams(ArrayList<VODElement> streams)
	{
	  this.streams=streams;
	}
	
	public void addStream(VODElement stream)
	{
	  if (streams==null) streams=new ArrayList<VODElement>();
	  streams.add(stream);
	}
	
	public String getStreamsURL()
	{
	  if (isPatternMode())
	  {
		// Replaces "$PATTERN" with the URL-encoded search term. A null pattern is passed to
		// urlEncode unchanged.
		String patternedURL=StringUtil.gsub(streamsURL,"$PATTERN",WebUtil.urlEncode(pattern));
		return patternedURL;  
	  }
	  
      return streamsURL;
	}
	
	public void setStreamsURL(String streamsURL)
	{
      this.streamsURL=streamsURL;
	}

	private ArrayList<VODElement> loadStreams()
    { 
	  try 
	  {
	      XStream xmlParser = VODManager.getXMLFormatter();
	      ByteArrayInputStream bin = null;
	      URL playlistUrl=new URL(VODManager.getTrueURL(getStreamsURL()));
	      if (reload || isPatternMode() || playlistUrl.toString().startsWith("http://127."))
	      {
		      ByteArrayOutputStream bout = new ByteArrayOutputStream();
		      StreamUtils.copy(playlistUrl.openStream(),bout);
		      bin = new ByteArrayInputStream(bout.toByteArray());
	      }
	      else
	      {
	    	  bin = VODManager.getCacheDesc(playlistUrl);
	      }
	      ArrayList<VODElement> streams = (ArrayList<VODElement>)xmlParser.fromXML(bin);
		  // Set only after a successful parse. On failure, lastLoadTime keeps its previous value
		  // and an empty list is returned.
		  lastLoadTime=System.currentTimeMillis();
	      return streams;
	  } 
	  catch (Exception e)
	  {
		e.printStackTrace();
		System.out.println("VOD Playlist '"+getTitle()+"' loading error");
		return new ArrayList<VODElement>();
	  }
    }

	public String getBgImage()
	{
	  return bgImage;
	}
	
	public void setBgImage(String bgImage)
	{
	  this.bgImage=bgImage;
	}

    public String getAlinkColor()
    {
      return alinkColor;
    }
    
    public void setAlinkColor(String alinkColor)
    {
      this.alinkColor=alinkColor;
    }

	public String getTextColor()
	{
	  return textColor;
	}
	
	public void setTextColor(String textColor)
	{
	  this.textColor=textColor;
	}

	public String getSlinkColor()
	{
	  return slinkColor;
	}

	public void setSlinkColor(String slinkColor)
	{
	  this.slinkColor=slinkColor;
	}

	public long getCacheTime() 
	{
	  return cacheTime;
	}

	public void setCacheTime(long cacheTime)
	{
	  this.cacheTime = cacheTime;
	}

	public boolean isReload() 
	{
	  return reload;
	}

	public void setReload(boolean reload) 
	{
	  this.reload = reload;
	}
	
	public boolean isPatternMode()
	{
	  return patternMode;
	}
	
	public void setPatternMode(boolean patternMode)
	{
	  this.patternMode=patternMode;
	}
	
	public String getPattern()
	{
	  return pattern;
	}  
	
	public void setPattern(String pattern)
	{
	  // The same term leaves the cache alone. A new term resets lastLoadTime to 0, so a reloadable
	  // playlist counts as expired on its next access.
	  if (this.pattern!=null && this.pattern.equals(pattern)) return;
	
	  lastLoadTime=0;
  	  this.pattern=pattern;
	}
	
	public String getContentURL()
	{
	  return contentURL;
	}
	
	public void setContentURL(String contentURL)
	{
	  this.contentURL=contentURL;
	}

	@Override
	public String getActionURL(String module,String section,String playlist)
	{
	   String actionURL=null;
	   // The checks run in a fixed order: a non-empty path plays directly; otherwise, without a
	   // contentURL, the page is search or list depending on pattern mode; otherwise contentURL is
	   // used. PLAYLIST always comes from getTitle, and the playlist argument is never read.
	   if (isDefaultStream()) actionURL="/videotv/play.jsp?MODULE="+WebUtil.urlEncode(module)+"&SECTION="+WebUtil.urlEncode(section)+"&PLAYLIST="+WebUtil.urlEncode(getTitle());
	   else if (getContentURL()==null)	   
	   {
	     if (isPatternMode()) actionURL="/videotv/vodsearch.jsp?MODULE="+WebUtil.urlEncode(module)+"&SECTION="+WebUtil.urlEncode(section)+"&PLAYLIST="+WebUtil.urlEncode(getTitle());
         else actionURL="/videotv/vodplaylist.jsp?MODULE="+WebUtil.urlEncode(module)+"&SECTION="+WebUtil.urlEncode(section)+"&PLAYLIST="+WebUtil.urlEncode(getTitle());
       } 
       else actionURL=getContentURL();
	   return actionURL;
	}
}
