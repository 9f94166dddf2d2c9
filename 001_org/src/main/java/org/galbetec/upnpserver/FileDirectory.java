/*
 * Exposes one file-system folder as a UPnP container whose children are built only when update()
 * runs. update() first empties the sibling folder containers under the same FileDirectory parent.
 * It then calls updateItemNodeList, which drops children whose files no longer exist, adds a
 * container for each subfolder listed by FreeNavService, and creates or refreshes item nodes for
 * media files. The folder's File is kept as the node's user data, so getFile and setFile share
 * that slot with anything else using getUserData. Each new item or container takes the next ID
 * from the content directory, and changes bump its system update ID.
 */
package org.galbetec.upnpserver;

import java.io.File;
import java.util.List;

import org.cybergarage.upnp.media.server.object.ContentNode;
import org.cybergarage.upnp.media.server.object.item.file.FileItemNode;
import org.cybergarage.util.Debug;
import org.cybergarage.xml.AttributeList;
import org.galbetec.util.FreeNavService;

public class FileDirectory extends org.cybergarage.upnp.media.server.Directory
{
	/**
	 * The title comes from FreeNavService's display string for the folder, and the File is then
	 * stored as user data.
	 */
	public FileDirectory(File file)
	{
		super(FreeNavService.getDisplayString(file));
		setFile(file);
	}

	public File getFile()
	{
		return (File)getUserData();
	}
	
	public void setFile(File file)
	{
		setUserData(file);
	}

	/**
	 * Fills an item's metadata and resource from the format the content directory picks for the
	 * file. It returns false, leaving the node untouched, when no format matches. Empty title,
	 * creator or class strings are skipped, so the node keeps whatever it had before.
	 */
	private boolean updateItemNode(FileItemNode itemNode, File file)
	{
		org.cybergarage.upnp.media.server.ContentDirectory contentDir = getContentDirectory();
		org.cybergarage.upnp.media.server.object.Format format = contentDir.getFormat(file);
		if (format == null) {
			return false;
		}

		org.cybergarage.upnp.media.server.object.FormatObject formatObj = format.createObject(file);

		itemNode.setFile(file);
		
		String title = formatObj.getTitle();
		if (0 < title.length())
			itemNode.setTitle(title);		

		String creator = formatObj.getCreator();
		if (0 < creator.length())
			itemNode.setCreator(creator);

		String mediaClass = format.getMediaClass();
		if (0 < mediaClass.length())
			itemNode.setUPnPClass(mediaClass);
			
		long lastModTime = file.lastModified();
		itemNode.setDate(lastModTime);

		// A failure reading the length is only logged, so the MIME and resource steps below still
		// run.
		try {
			long fileSize = file.length();
			itemNode.setStorageUsed(fileSize);
		}
		catch (Exception e) {
			Debug.warning(e);
		}

		String mimeType = format.getMimeType();

		// Matroska and MPEG audio types are announced as AVI video, so "audio/mpeg" yields
		// protocolInfo "http-get:*:video/x-msvideo:*".
		if(mimeType.indexOf("application/x-matroska")!=-1 || mimeType.indexOf("audio/mpeg")!=-1){
			mimeType = "video/x-msvideo";
		}
		String protocolInfo = "http-get:*:"+mimeType+":*";
		String id = itemNode.getID();
		// The export URL is derived from the item ID, so the ID must already be set;
		// updateItemNodeList sets it before calling here.
		String resURL = contentDir.getContentExportURL(id);
		// Any MIME type containing "jpeg" gets "DLNA.ORG_OP=01" as the fourth protocolInfo field
		// instead of "*".
		if(mimeType.indexOf("jpeg")!=-1){
			protocolInfo = "http-get:*:"+mimeType+":DLNA.ORG_OP=01";
		}
		
		AttributeList objAttrList = formatObj.getAttributeList();
		itemNode.setResource(resURL, protocolInfo, objAttrList);
		getContentDirectory().updateSystemUpdateID();
		
		return true;
	}

	
	
	/**
	 * Linear search over the children for the first FileItemNode that equals the file; returns
	 * null if there is none.
	 */
	private FileItemNode getFileItemNode(File file)
	{
		int nContents = getNContentNodes();
		for (int n=0; n<nContents; n++) {
			ContentNode cnode = getContentNode(n);
			if (cnode instanceof FileItemNode) {		
				FileItemNode itemNode = (FileItemNode)cnode;				
				if (itemNode.equals(file) == true)
					return itemNode;
			}
		}
		return null;
	}

	/**
	 * Same search for subfolder containers, matched by File.equals on their stored file.
	 */
	private FileDirectory getFileDirectory(File file)
	{
		int nContents = getNContentNodes();
		for (int n=0; n<nContents; n++) {
			ContentNode cnode = getContentNode(n);
			if (cnode instanceof FileDirectory) {
				FileDirectory itemNode = (FileDirectory)cnode;
				if (itemNode.getFile().equals(file) == true)
					return itemNode;
			}
		}
		return null;
	}
	
	/**
	 * Merges one freshly built node. If no child has its file yet, the node gets an ID, is filled
	 * and is added. Otherwise the existing child is refreshed only when the file timestamps
	 * differ, and the new node is dropped. Returns whether anything changed.
	 */
	private boolean updateItemNodeList(FileItemNode newItemNode)
	{
		File newItemNodeFile = newItemNode.getFile();

		FileItemNode currItemNode = getFileItemNode(newItemNodeFile);
		if (currItemNode == null) {
			int newItemID = getContentDirectory().getNextItemID();
			String ext = org.cybergarage.upnp.media.server.object.format.Header.getSuffix(newItemNodeFile);
			// The ID carries the file suffix, so next item ID 42 with suffix "mp4" gives "42.mp4",
			// and an empty suffix gives "42".
			if (ext.equals("") == true)
				newItemNode.setID(newItemID);
			else
				newItemNode.setID(newItemID + "." + ext);
			updateItemNode(newItemNode, newItemNodeFile);
			addContentNode(newItemNode);
			return true;
		}

		long currTimeStamp = currItemNode.getFileTimeStamp();
		long newTimeStamp = newItemNode.getFileTimeStamp();
		if (currTimeStamp == newTimeStamp)
			return false;
			
		updateItemNode(currItemNode, newItemNodeFile);

		return true;
	}
	
	/**
	 * Returns null when no format matches, so the caller skips the file; MP3Format files get a
	 * MultiFileItemNode instead of a plain FileItemNode.
	 */
	private FileItemNode createFileItemNode(File file)
	{
		org.cybergarage.upnp.media.server.ContentDirectory contentDir = getContentDirectory();
		org.cybergarage.upnp.media.server.object.Format format = contentDir.getFormat(file);
		if (format == null)
			return null;
		
		if (format instanceof MP3Format){		
			MultiFileItemNode itemNode = new MultiFileItemNode();
			itemNode.setFile(file);
			return itemNode;
		}else{
			FileItemNode itemNode = new FileItemNode();
			itemNode.setFile(file);
			return itemNode;
		}
		
	}
	
	/**
	 * Update the item noeud list according to the new file list
	 */
	private void updateItemNodeList()
	{
		boolean updateFlag = false;
		
		
		//
		//Remove items which have no entry in the file system anymore 
		//
		int nContents = getNContentNodes();
		// Children are copied first because removeContentNode shifts the live indexes this loop
		// would otherwise walk.
		ContentNode cnode[] = new ContentNode[nContents];
		for (int n=0; n<nContents; n++)
			cnode[n] = getContentNode(n);
		for (int n=0; n<nContents; n++) {
			File itemFile = null;
			if (cnode[n] instanceof FileItemNode){			
				FileItemNode itemNode = (FileItemNode)cnode[n];
				itemFile = itemNode.getFile();
			}else {
				FileDirectory itemNode = (FileDirectory)cnode[n];
				itemFile = itemNode.getFile();		
			}
			
			// Children with a null file are kept.
			if ((itemFile != null) && (itemFile.exists() == false)) {
				removeContentNode(cnode[n]);
				updateFlag = true;
			}
		}

		
		
		//
		//Create Folder items
		//
		FreeNavService nav = new FreeNavService();
		List<File> dirs = nav.getDirectory(getFile().getAbsolutePath());
		for (File dir : dirs) {
			// Existing subfolder containers are reused as they are, so their contents survive
			// until their own update.
			FileDirectory fdir = getFileDirectory(dir);
			if (fdir == null) {					// Add File
				fdir = new FileDirectory(dir);
				fdir.setID(getContentDirectory().getNextContainerID());
				getContentDirectory().updateSystemUpdateID();								
				addContentNode(fdir);
			}
		}
		
	
		
		//
		// Create file items
		//
		List<File> files = nav.getMediaFile(getFile(), false, true, true, true, false, null);
		for (File file : files)
		{
			// Files with no matching format give null and are skipped.
			FileItemNode itemNode = createFileItemNode(file);
			if (itemNode == null)
				continue;
			if (updateItemNodeList(itemNode) == true)
				updateFlag = true;
		}
		nContents = getNContentNodes();
		// The child count is reset to the real number of children after removals and additions.
		setChildCount(nContents);

		if (updateFlag == true)
			getContentDirectory().updateSystemUpdateID();
	}
	
	/**
	 * Emptying the siblings means that, under one parent, only the most recently updated folder
	 * keeps its children. A sibling is rebuilt when its own update runs, and its child count is
	 * set to the now-empty size so clients see it as empty.
	 */
	public void update()
	{		
		//Clear the content of the sibling directories
		if (getParentNode() instanceof FileDirectory)
		{
			FileDirectory parentNode =  (FileDirectory) getParentNode();
			int childCount = parentNode.getNContentNodes();
			for (int i = 0; i < childCount; i++)
			{
				if (parentNode.getContentNode(i) instanceof FileDirectory){
					FileDirectory child =  (FileDirectory) parentNode.getContentNode(i);
					
					if (child != this)
					{
						child.removeAllContentNodes();
						child.setChildCount(child.getNContentNodes());
					}
				}
			}
		}
		updateItemNodeList();
	}
		
}
