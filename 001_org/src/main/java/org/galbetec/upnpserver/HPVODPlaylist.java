/*
 * Exposes a VOD playlist as a container of playable stream items, one per stream, each built from
 * the stream's display title and path. It either wraps an existing playlist or builds one from a
 * title and a stream list, which is how the alphabetical grouping creates its letter nodes. update
 * populates the children once. For each item, updateItemNode sets the item class, the date, a size
 * attribute and an HTTP resource at the directory's export URL for the item's ID.
 */
package org.galbetec.upnpserver;

import java.util.ArrayList;
import java.util.Date;

import org.cybergarage.upnp.media.server.Directory;
import org.cybergarage.util.Debug;
import org.cybergarage.xml.Attribute;
import org.cybergarage.xml.AttributeList;
import org.galbetec.util.vod.VODElement;
import org.galbetec.util.vod.VODPlaylist;
import org.galbetec.util.vod.VODStream;

public class HPVODPlaylist extends Directory
{
	VODPlaylist playlist; 
	
	/**
	 * Title without the count suffix, kept so that updateTitle can rebuild the displayed title
	 * each time.
	 */
	String smallTitle = "";
	
	public HPVODPlaylist(VODPlaylist playlist) 
	{
		super(playlist.getTitle());
		smallTitle = playlist.getTitle();
		this.playlist = playlist;
	}
	
	public HPVODPlaylist(String title, ArrayList<VODElement> streams) 
	{
		super(title);
		smallTitle = title;
		
		playlist = new VODPlaylist();
		
		playlist.setTitle(title);
		playlist.setStreams(streams);
	}
	
	public void updateTitle()
	{
		// For example, smallTitle "A" with four streams gives "A (4)".
		setTitle(smallTitle + " (" + playlist.getStreams().size() + ")");
	}
	
	private boolean updateItemNode(HPVODStream itemNode)
	{
		String mediaClass = "object.item.videoItem.movie";
		
        itemNode.setUPnPClass(mediaClass);
        
        // The date is the moment the node is built, not any time taken from the stream.
        long lastModTime = (new Date()).getTime();
		itemNode.setDate(lastModTime);

		try {
            itemNode.setStorageUsed(0);
        }
        catch (Exception e) {
            Debug.warning(e);
        }

        String mimeType = itemNode.getMimeType();
		// For the item's mime type "video/x-msvideo" this gives "http-get:*:video/x-msvideo:*".
		String protocol = "http-get:*:" + mimeType + ":*";
		String id = itemNode.getID();
		// Uses the item's ID, so update assigns the ID before calling this method.
		String url = getContentDirectory().getContentExportURL(id);
		AttributeList objAttrList = new AttributeList();

		// size
		try {
			// The size attribute is fixed at 0, whatever the stream's real length.
			Attribute sizeStr = new Attribute("size", Long.toString(0));
			objAttrList.add(sizeStr);
		}
		catch (Exception e) {
		    Debug.warning(e);
		}

		itemNode.setResource(url, protocol, objAttrList);

		getContentDirectory().updateSystemUpdateID();
		
		return true;
	}

	public void update()
	{
		// Children already exist, so repeated calls do not duplicate items.
		if (getNContentNodes() > 0)
			return;
		
		ArrayList<VODElement> streams = playlist.getStreams();
		
		for (VODElement elt : streams)
		{
			// The cast expects every playlist element to be a VODStream; any other type throws
			// ClassCastException.
			VODStream stream = (VODStream)elt;
			HPVODStream node = new HPVODStream(stream.getDisplayTitle(), stream.getPath());
	        int	newItemID = getContentDirectory().getNextItemID();
	        node.setID(newItemID);
	        updateItemNode(node);
			addContentNode(node);
		}
	}
}
