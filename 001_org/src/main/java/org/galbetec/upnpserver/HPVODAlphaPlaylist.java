/*
 * Splits a VOD playlist into child containers grouped by the first character of each stream's
 * display title. Titles that start with a digit share a "1..9" group. Only streams whose path ends
 * in "avi" go into a group, and the group's title is refreshed with its count each time one is
 * added. A new group opens whenever the first character changes from the previous stream's, so
 * titles A, B, A give two "A" groups.
 */
package org.galbetec.upnpserver;

import java.util.ArrayList;

import org.galbetec.util.vod.VODElement;
import org.galbetec.util.vod.VODPlaylist;
import org.galbetec.util.vod.VODStream;

public class HPVODAlphaPlaylist extends HPVODPlaylist
{
	public HPVODAlphaPlaylist(VODPlaylist playlist) 
	{
		super(playlist);
	}
	
	public HPVODAlphaPlaylist(String title, VODPlaylist playlist) 
	{
		super(playlist);
		setTitle(title);
	}
	
	public void update()
	{
		if (getNContentNodes() > 0)
			return;
		
		ArrayList<VODElement> streams = playlist.getStreams();
		
		// The seed "#" is not a digit, so the first stream opens a group unless its title also
		// starts with "#"; until a group opens, letterStreams stays null and those streams are
		// skipped.
		String lastLetter = "#";
		ArrayList<VODElement>	letterStreams = null;
		HPVODPlaylist lastnode = null; 
		
		for (VODElement elt : streams)
		{
			VODStream stream = (VODStream)elt;
			
			String firstLetter = stream.getDisplayTitle().toUpperCase().substring(0, 1);
	    	// A change from one digit to another, e.g. "2" after "1", opens no new group, so
	    	// consecutive digit-led titles share one "1..9" node.
	    	if ( firstLetter.equals(lastLetter) == false &&
	    		 !(Character.isDigit(firstLetter.charAt(0)) && Character.isDigit(lastLetter.charAt(0))) )
	    	{
	    		  lastLetter = firstLetter;
	    		  	    		  
	    		  letterStreams = new ArrayList<VODElement>();
				  
				  HPVODPlaylist node = new HPVODPlaylist((Character.isDigit(lastLetter.charAt(0)))?"1..9":lastLetter, letterStreams);
				  int	newItemID = getContentDirectory().getNextItemID();
		          node.setID(newItemID);
				  addContentNode(node);
				  
				  lastnode = node;
	    	}
    		  // The stream goes into its letter's group, the one it opened included ...
    		  if (letterStreams != null)
    		  {
    			  // Non-avi streams can still open a group, so a group may stay empty.
    			  if ( stream.getPath().toLowerCase().endsWith("avi") )
    			  {
    				  letterStreams.add(stream);
    				  // After the third matching stream, a group "B" is titled "B (3)".
    				  lastnode.updateTitle();
    			  }
    		  }
		}
	}

}
