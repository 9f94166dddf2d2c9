/*
 * Root "Explorer" container with two modes, chosen at each update by the SERVICES_EXPLORER_MEDIA
 * setting. When the setting is false, it lists the folders FreeNavService.getDirectory returns for
 * a null path, each as a FileDirectory child. When it is true, it holds three VirtualFolder
 * children for videos, photos and music, each listing the configured service directories.
 * Switching modes clears every child, so nodes from the two modes never mix, and in both modes
 * entries whose folder has vanished are pruned.
 */
package org.galbetec.upnpserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.media.server.Directory;
import org.cybergarage.upnp.media.server.object.ContentNode;
import org.galbetec.util.FreeNavService;
import org.galbetec.util.HPConf;

/**
 * Explore directory or service directory according to the conf
 *
 */
public class HPMediaFileExplorer  extends Directory {
	
	/** 
	 * Virtual folder to hold user tag. This folder is NOT mark to be updated
	 *
	 */
	public class VirtualFolder extends Directory
	{
		
		public VirtualFolder(String name)
		{
			super(name);
		}
		
	
		/**
		 * update() is left empty because the explorer's updateFolder fills these folders.
		 */
		@Override
		public void update()
		{
			//DO NOT UPDATE : update is managed elswhere
		}
	
	}
	
	
	
	public HPMediaFileExplorer()
	{
		super("Explorer");
	}
	
	/**
	 * Matches by title and casts every child to VirtualFolder, so it is only used while the
	 * explorer is in tag mode.
	 */
	VirtualFolder getVirtualFolderChild(String title)
	{
		for (int i = 0; i < getNContentNodes(); i++)
		{
			VirtualFolder node = (VirtualFolder)getContentNode(i);
			if (node.getTitle().equals(title))
				return node;
		}
		
		return null;
	}
	
	/**
	 * Casts every child of parent to FileDirectory and returns the first whose stored file equals
	 * the argument, or null.
	 */
	public static FileDirectory getFileDirectory(Directory parent, File file)
	{
		for (int i = 0; i < parent.getNContentNodes(); i++)
		{
			FileDirectory node = (FileDirectory)parent.getContentNode(i);
			if (node.getFile().equals(file))
				return node;
	    }	
		return null;
	}

	/**
	 * Creates the named virtual folder on first use, removes its folders that no longer exist,
	 * then adds a container for each configured directory not already present.
	 */
	void updateFolder(String name, HPConf.Param dirNames)
	{
		VirtualFolder folder =  getVirtualFolderChild(name);
		if (folder == null)
		{
			folder = new VirtualFolder(name);
			folder.setID(getContentDirectory().getNextContainerID());
			addContentNode(folder);
		}
		
		
		//
		//Remove items which have no entry in the file system anymore 
		//
		int nContents = folder.getNContentNodes();
		// The children are copied before removal so the loop indexes are not shifted by
		// removeContentNode.
		ContentNode cnode[] = new ContentNode[nContents];
		for (int n=0; n<nContents; n++)
			cnode[n] = folder.getContentNode(n);
		for (int n=0; n<nContents; n++) {
			
			FileDirectory itemNode = (FileDirectory)cnode[n];
			File itemFile = itemNode.getFile();		
			
			if (itemFile.exists() == false) {
				folder.removeContentNode(cnode[n]);
			}
		}
		
		
		//
		//Create folder items 
		//
		ArrayList<File> files = FreeNavService.getServiceDirectories(dirNames);
		for (File file : files) {
			FileDirectory fileDir = getFileDirectory(folder, file);
			if (fileDir == null) {					// Add File
				fileDir = new FileDirectory(file);
				fileDir.setID(getContentDirectory().getNextContainerID());
				folder.addContentNode(fileDir);
			}
			folder.setChildCount(folder.getNContentNodes());
		}
	}
	
	
	/**
	 * Records the mode used by the last update; it starts true, so a first update in tag mode
	 * clears the children.
	 */
	boolean fullExplorer = true;
	@Override
	public void update() {
		
		// The stored mode is compared with the current setting, and any change removes all
		// children before rebuilding.
		if (fullExplorer != !HPConf.getBool(HPConf.SERVICES_EXPLORER_MEDIA))
			removeAllContentNodes();
	
		//
		// Mode Full File Explorer 
		//
		fullExplorer = !HPConf.getBool(HPConf.SERVICES_EXPLORER_MEDIA);
		
		if (fullExplorer){
			
			//
			//Remove items which have no entry in the file system anymore 
			//
			int nContents = getNContentNodes();
			ContentNode cnode[] = new ContentNode[nContents];
			for (int n=0; n<nContents; n++)
				cnode[n] = getContentNode(n);
			for (int n=0; n<nContents; n++) {
				
				FileDirectory itemNode = (FileDirectory)cnode[n];
				File itemFile = itemNode.getFile();		
				
				if (itemFile.exists() == false) {
					removeContentNode(cnode[n]);
				}
			}
			
			//
			//Create Folder items
			//
			FreeNavService nav = new FreeNavService();
			List<File> files = nav.getDirectory(null);
			for (File f : files) {
				FileDirectory fileDir = getFileDirectory(this, f);
				if (fileDir == null) {					// Add File
					fileDir = new FileDirectory(f);
					fileDir.setID(getContentDirectory().getNextContainerID());
					addContentNode(fileDir);
				}
			}
			

			setChildCount(getNContentNodes());
			// Returning here keeps the full-explorer mode from also building the tag folders.
			return;
		}		
	
		//
		// Mode Tag Video/music/photo
		//		
		updateFolder("Vidéos", HPConf.SERVICES_VIDEO_DIRS);
		updateFolder("Photos", HPConf.SERVICES_IMAGE_DIRS);
		updateFolder("Musiques", HPConf.SERVICES_MUSIC_DIRS);
		
		setChildCount(getNContentNodes());

	

	}
}
