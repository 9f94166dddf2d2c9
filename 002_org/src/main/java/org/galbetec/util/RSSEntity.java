/*
 * Parses an RSS or Atom feed from a URL with the ROME library and exposes its feed-level fields.
 * Any read, parse or not-a-feed failure leaves feed null, so isValid should be checked before the
 * getters, which all dereference feed. isItunes stores the iTunes module in a shared field that
 * getITunesAuthor then casts, so isItunes must be called first and must return true.
 */
package org.galbetec.util;

import com.sun.syndication.feed.module.Module;
import com.sun.syndication.feed.module.itunes.FeedInformation;
import com.sun.syndication.feed.synd.SyndCategory;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.feed.synd.SyndImage;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.XmlReader;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.List;

public class RSSEntity {
	SyndFeedInput input = null;
    SyndFeed feed = null;
    /**
     * Set only by isItunes and read by getITunesAuthor.
     */
    Module module = null;
    public static final String ITUNES_PODCAST_DTD = "http://www.itunes.com/dtds/podcast-1.0.dtd";

    
    public RSSEntity (URL feedUrl){
    	input = new SyndFeedInput();
    	feed = createRSSEntity(feedUrl);
    }
    
    public boolean isValid() {
    	 if (feed != null) {
    		 return true;
    	 }else{
    		 return false;
    	 }
    }

    /**
     * Returns null instead of throwing for IOException, FeedException and
     * IllegalArgumentException; the constructor stores that null as is.
     */
    public SyndFeed createRSSEntity(URL feedUrl) { 
        try { 
            return input.build(new XmlReader(feedUrl)); 
    } catch (IOException ex) { 
                    return null; 
    } catch (FeedException fex) { 
            return null; 
    } catch (IllegalArgumentException notAFeed) {
            return null;
    } 
    }

	  	  
	public String getFeedType(){
		return feed.getFeedType();
	}
	
	/*
	 * Tags RSS
	 */
	public SyndImage getFeedImage(){
		return feed.getImage();
	}
	
	public String getTitle(){
		return feed.getTitle();
	}
	
	public String getLink(){
		return feed.getLink();
	}
	
	public String getDescription(){
		return feed.getDescription();
	}

	public Date getPubDate(){
		return feed.getPublishedDate();
	}
	
	/*
	 * Tags Atom
	 */
	public List getAuthor(){
		return feed.getAuthors();
	}
	
	public String getUri(){
		return feed.getUri();
	}
	
	/*
	 * Tags RSS ET Atom
	 */
	public String getCopyright(){
		return feed.getCopyright();
	}

	//Entries
	public List getEntries(){
		return feed.getEntries();
	}
	
	//Categories
	public List getCategories(){
		return feed.getCategories();
	}
		
	public boolean isItunes() { 
    module = feed.getModule(ITUNES_PODCAST_DTD); 
    return (module != null); 
	}
	
	/**
	 * Scans entries in order and stops at the first one carrying the Media RSS module; a feed with
	 * no entries gives false. The local module shadows the field, so this call does not affect
	 * getITunesAuthor.
	 */
	public boolean isMediaRSS(){
		Module module = null;
		
		for(int i=0;i<feed.getEntries().size();i++){
			module = ((SyndEntry)feed.getEntries().get(i)).getModule("http://search.yahoo.com/mrss/");
			if (module != null) break;
		}
		
		return (module != null);			
		
	}
	
	public String getITunesAuthor(){
		String author = "";
		FeedInformation feedInfo = (FeedInformation)module;
        // Prefers the iTunes author and falls back to the owner name; gives "" when both are null.
        if (feedInfo.getAuthor() != null){
        	author = feedInfo.getAuthor();
        }else if (feedInfo.getOwnerName() != null){
        	author = feedInfo.getOwnerName();
        }
        return author;
	}
	
	public String getCategoryName(){
		String categoryName = "";
		SyndCategory categories = null;
		
		// Each pass overwrites categoryName, so the name of the last category is returned, or ""
		// when there are none.
		for(int i=0;i<getCategories().size();i++){ 
			categories = (SyndCategory) getCategories().get(i);
			categoryName = categories.getName();
		}
		
		return categoryName;
	}
}
