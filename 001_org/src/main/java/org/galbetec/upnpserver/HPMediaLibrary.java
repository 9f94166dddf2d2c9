/*
 * Builds a top-level container holding three folders (videos, photos and music), each backed by a
 * manager taken from the shared multi-media manager. It also tracks one process-wide "current"
 * media manager. update fills the folders only once. setCurrentMediaManager releases the previous
 * manager, then loads the new one from the database and rehashes it if it is not yet marked
 * loaded.
 */
package org.galbetec.upnpserver;

import org.cybergarage.upnp.media.server.Directory;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.database.HPDB;

public class HPMediaLibrary extends Directory 
{
	public HPMediaLibrary() 
	{
		super("Media Manager");
	}
	
	public void update() 
	{
		// Children already exist, so returning here stops repeated calls from adding duplicate
		// folders.
		if (getChildCount() != 0)
			return;
		
		MultiMediaManager mgr = MultiMediaManager.shareInstance();
		
		HPMediaFolder	videoFolder = new HPMediaFolder(mgr.getFilmManager(),  "Vid\u00e9os");
		HPMediaFolder	photoFolder = new HPMediaFolder(mgr.getPhotoManager(),  "Photos");
		HPMediaFolder	musicFolder = new HPMediaFolder(mgr.getMusicManager(),  "Musiques");
		
		videoFolder.setID(getContentDirectory().getNextContainerID());
		photoFolder.setID(getContentDirectory().getNextContainerID());
		musicFolder.setID(getContentDirectory().getNextContainerID());
		
		addContentNode(videoFolder);
		addContentNode(photoFolder);
		addContentNode(musicFolder);
	}

	private static MediaManager currentMediaManager = null;
	
	public static MediaManager getCurrentMediaManager()
	{
		return currentMediaManager;
	}
		
	public static void setCurrentMediaManager(MediaManager mgr )
	{
		// Selecting the same manager again while it is loaded does nothing, so it is neither
		// released nor reloaded.
		if (mgr == currentMediaManager && currentMediaManager != null && currentMediaManager.isLoaded() == true)
			return;
		
		if (currentMediaManager != null) currentMediaManager.release();
		
		currentMediaManager = mgr;
		
		if (currentMediaManager != null && currentMediaManager.isLoaded() == false)
		{
			try 
			{
				currentMediaManager.release();
				HPDB.loadManager(currentMediaManager);
				currentMediaManager.rehashBook();
				// The manager is marked loaded only after the load and the rehash both succeed; if
				// either throws, the flag stays false and the next selection tries again.
				currentMediaManager.setLoaded(true);
			} catch (Exception e) 
			{
				System.out.println("Unable to load manager.");
				e.printStackTrace();
			}
		}
	}

}
