/*
 * Manages web radio items, filterable by genre and by country. updateFreeBoxRadio keeps only the
 * box playlist entries that carry an audio track id and hands them to PlaylistUpdateTask.
 * URLPatternPlaylist is an automatic playlist of the manager's items whose path matches a regex.
 */
package org.galbetec.data;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gestion des webradio
 */
public class WEBRadioManager extends MediaManager {
	
	public static final String FREEBOX_PLAYLIST = "FreeBox Radios";
	
	public WEBRadioManager(){
		super();
		initFilters();
	}
	
	/**
	 * Runs at construction and again after super.release(), so the item class and both filters are
	 * in place after a release.
	 */
	public void initFilters(){		
		setMediaItemClass(WEBRadio.class);
		Vector<MediaItemFilter> filters = new Vector<MediaItemFilter>();		
		filters.addElement(new MediaItemFilter("BY_GENRE"));
		filters.addElement(new MediaItemFilter("BY_COUNTRY"));
		setFilters(filters);
	}
	
	/** Makes the radios of the box's playlist the content of the FREEBOX_PLAYLIST list. */
	public void updateFreeBoxRadio() throws java.io.IOException {
		Vector<MediaItem> radios = new Vector<MediaItem>();
		for (String[] entry : FreeBoxTVManager.readBoxPlaylist()) {
			// Each entry holds a display name, then a URL. Only URLs with an audio track id count
			// as radios, and a name like "12 - Radio X" becomes the title "Radio X".
			if (entry[1].indexOf("&audio-track-id=") != -1) {
				WEBRadio radio = new WEBRadio();
				int dash = entry[0].indexOf(" - ");
				radio.setTitle(dash == -1 ? entry[0] : entry[0].substring(dash + 3));
				radio.setPath(entry[1]);
				// The GUID is built from the stream URL alone.
				radio.setGUID(org.galbetec.util.GUIDGenerator.makeGUID(entry[1]));
				radios.add(radio);
			}
		}
		org.galbetec.cache.PlaylistUpdateTask.update(FreeBoxTVManager.boxList(FREEBOX_PLAYLIST, WEBRadio.nomType), radios, null, true);
	}
	
	public void release(){
		super.release();
		initFilters();
	}
	
	/**
	 * As an inner class, each instance needs an enclosing manager. Its content is computed on
	 * demand from the manager passed to getFullMediaItems.
	 */
	public class URLPatternPlaylist extends MediaPlayList {
		Pattern pattern;
		public URLPatternPlaylist(String name, String patternStr){
			super();
			setName(name);
			setAutomatic(true);
			
			pattern = Pattern.compile(patternStr);
		}
		
		public java.util.Vector<MediaItem> getFullMediaItems(MediaManager mm) {
			 java.util.Vector<MediaItem> allitems = mm.getMediaItems();
			 java.util.Vector<MediaItem> items = new java.util.Vector<MediaItem>();
			 
			 for (MediaItem item : allitems){
				 Matcher m = pattern.matcher(item.getPath());
				 // matches() requires the whole path to fit, so ".*\\.ogg" keeps a path ending in
				 // .ogg but not one with text after it.
				 if (m.matches()) items.add(item);
			 }
			 
			 return items;
		 }
	}
}
