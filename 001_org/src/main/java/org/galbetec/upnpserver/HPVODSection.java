/*
 * Shows one named section of the "CatchUP TV" VOD module as a container of alphabetically grouped
 * playlists. The section is looked up by this container's title on the first update. Once cached,
 * it also marks the node as populated.
 */
package org.galbetec.upnpserver;

import java.util.ArrayList;

import org.cybergarage.upnp.media.server.Directory;
import org.galbetec.util.vod.VODManager;
import org.galbetec.util.vod.VODModule;
import org.galbetec.util.vod.VODPlaylist;
import org.galbetec.util.vod.VODSection;

public class HPVODSection extends Directory 
{
	VODSection	section;
	
	public HPVODSection(String name) 
	{
		super(name);
	}
	
	public void update()
	{
		if (section != null)
			return;
		
		VODModule mod = VODManager.shareInstance().getModule("CatchUP TV");
		// The lookup uses the current title, so the title must match a section name in the module.
		section = mod.getSection(getTitle());
		
		ArrayList<VODPlaylist> playlists = section.getPlaylists();
		
		for (VODPlaylist vodPlaylist : playlists) 
		{
			// Pattern-mode and reload playlists are left out.
			if ( vodPlaylist.isPatternMode() == false && vodPlaylist.isReload() == false )
			{
				HPVODAlphaPlaylist	node = new HPVODAlphaPlaylist(vodPlaylist);
				node.setID(getContentDirectory().getNextContainerID());
				addContentNode(node);
			}
		}
	}

}
