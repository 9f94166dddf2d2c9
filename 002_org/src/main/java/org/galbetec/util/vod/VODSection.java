/*
 * A section of a module, with its own colour and background overrides and a list of playlists. The
 * list is either given in the module XML or read lazily from playlistsURL. With reload set, it is
 * fetched again once cacheTime milliseconds have passed since the last successful load.
 */
package org.galbetec.util.vod;

import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.galbetec.util.StreamUtils;

/**
 * Section composed of playlists 
 */

public class VODSection  implements VODElement
{
	String title;
	String description;
	String icon;
	String playlistsURL;
	String bgImage;
	String textColor;
	String alinkColor;
	String slinkColor;
	long cacheTime=-1;
	boolean reload=false;
	
	transient long lastLoadTime=0;
	
	/**
	 * Starts as an empty list, so playlistsURL is fetched only after the list is set to null or
	 * the reload timer runs out.
	 */
	ArrayList<VODPlaylist> playlists=new ArrayList<VODPlaylist>();
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public VODPlaylist getPlaylist(String name) 
	{
		// Goes through getPlaylists, so a lookup can trigger a load; returns the first title
		// match, or null.
		ArrayList<VODPlaylist> playLists=getPlaylists();
		for (VODPlaylist playlist: playLists)
		{
			if (playlist.getTitle().equals(name))
			{
				return playlist;
			}
		}
		return null;
	}
	
	public ArrayList<VODPlaylist> getPlaylists() 
	{
		if (playlists==null)
		{
			if (getPlaylistsURL()!=null)
			{
				playlists=loadPlaylist();
			}
			else
			{
				//Empty playlist
				playlists=new ArrayList<VODPlaylist>();
			}
		}
		else
		{
			if (reload)
			{
				// With the default cacheTime of -1 this test passes on every call, so a reloaded
				// section fetches its playlists each time; after the field is cleared, the
				// recursive call loads once.
				if (System.currentTimeMillis()-lastLoadTime > cacheTime)
				{
					playlists=null;
					return getPlaylists();
				}
			}
		}
		
		return playlists;
	}
	
	/**
	 * Applies the same test as getPlaylists without changing anything, so a caller can tell
	 * whether the next getPlaylists call will fetch.
	 */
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
	
	public void setPlaylists(ArrayList<VODPlaylist> playlists) {
		this.playlists = playlists;
	}
	public String getPlaylistsURL() {
		return playlistsURL;
	}
	public void setPlaylistsURL(String playlistsURL) {
		this.playlistsURL = playlistsURL;
	}
	private ArrayList<VODPlaylist> loadPlaylist() 
	{
		try{
			XStream xmlParser = VODManager.getXMLFormatter();
			ByteArrayInputStream bin =null;
			// playlistsURL may use the homeplayer prefix, which getTrueURL maps to the local
			// server.
			URL playlistUrl = new URL(VODManager.getTrueURL(getPlaylistsURL()));
			// Reloaded sections and loopback URLs skip the disk cache and read the network
			// directly; other URLs go through getCacheDesc.
			if (reload || playlistUrl.toString().startsWith("http://127."))
			{
				ByteArrayOutputStream bout=new ByteArrayOutputStream();
				StreamUtils.copy(playlistUrl.openStream(),bout);
				bin=new ByteArrayInputStream(bout.toByteArray());
			}
			else
			{
				bin=VODManager.getCacheDesc(playlistUrl);
			}
			
			ArrayList<VODPlaylist> playlists = (ArrayList<VODPlaylist>) xmlParser
					.fromXML(bin);
			// Set only after a successful parse; on failure the empty list returned below is
			// stored and, without reload, kept.
			lastLoadTime=System.currentTimeMillis();
		
			return playlists;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			
			System.out.println("VOD Section '"+getTitle()+"' loading error");
			
		}
		return new ArrayList<VODPlaylist>();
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
}
