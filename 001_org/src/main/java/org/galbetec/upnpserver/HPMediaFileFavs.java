/*
 * "Favoris" container filled once from the favourites stored under "FreeNav". Each favourite URL
 * is parsed to a folder path, and folders that exist are added as FileDirectory children. The
 * updated flag turns later update() calls into no-ops, so favourites added afterwards do not
 * appear in this instance.
 */
package org.galbetec.upnpserver;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.cybergarage.upnp.media.server.Directory;
import org.galbetec.util.Favorite;
import org.galbetec.util.FavoriteManager;

/**
 * Explore favorites dirs
 *
 */
public class HPMediaFileFavs extends Directory {

	private static final String FOLDER = "folder=";

	private static final String FREENAV_PREFIX = "/freenav/freenav.jsp";

	public HPMediaFileFavs() {
		super("Favoris");
	}
	
	private boolean updated = false;
	
	@Override
	public void update() {
		if (!updated){
			FavoriteManager favman = FavoriteManager.getInstance();
			int cpt = 0;
			
			for (Favorite fav : favman.getFavorites("FreeNav"))
			{
				File dir = null;
				
				//récupère le nom du fichier
				try {
					// A URL that does not parse prints its trace and that favourite is skipped.
					dir = getFileFromFreeNavUrl(fav.getUrl());
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					continue;//favoris mal formé
				}
				
				if (!dir.exists()){
					System.out.println("The favorites '"+dir+"' doesn't exist anymore in the file systsem. Avoid this dir for upnp File Favs");
					continue;
				}
					
					
				FileDirectory fileDir = new FileDirectory(dir);
				fileDir.setID(getContentDirectory().getNextContainerID());
				addContentNode(fileDir);
				cpt++;
			}
			setChildCount(getNContentNodes());
			updated = true;
		}			
		
	}

	/**
	 * Extracts and URL-decodes the folder parameter. For example,
	 * "/freenav/freenav.jsp?folder=%2Fmedia%2Fvideo&x=1" gives "/media/video". It throws
	 * IllegalArgumentException when the prefix or the parameter is missing.
	 */
	private static File getFileFromFreeNavUrl(String url) throws IllegalArgumentException {
		if(!url.startsWith(FREENAV_PREFIX))
			throw new IllegalArgumentException("url should start with "+FREENAV_PREFIX);
		
		int begin = url.indexOf(FOLDER);
		if(begin<0)
			throw new IllegalArgumentException("url should cotains "+FOLDER);
			
		begin+=FOLDER.length();
		// The value runs to the next '&', or to the end of the URL when there is none.
		int end = url.indexOf('&',begin);
		if(end<0)
			end = url.length();
		String encodedPath = url.substring(begin, end);
		
		String path;
		try {
			path = URLDecoder.decode(encodedPath, "UTF-8");
			return new File(path);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a required charset on every Java platform, so this checked exception is
			// only rewrapped.
			throw new RuntimeException(e);
		}
		
	}
	
}
