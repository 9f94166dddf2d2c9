/*
 * Lists directories and media files for a browser over local disks, Windows .lnk shortcuts and,
 * when enabled, an FTP server. Video, music and image suffixes come from HPConf at construction,
 * split on commas. Case-insensitive suffix matching on names then drives which files are selected,
 * which icon is chosen and which MediaItem subclass makeMediaItem builds. A path that starts with
 * the FTP server path, when FTP is activated, is listed through FTPBrowser and yields URL objects.
 * Other paths are listed with File and yield File or Shortcut objects, which
 * FileOrShortcutComparator sorts by name.
 */
package org.galbetec.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

import org.galbetec.data.Film;
import org.galbetec.data.MediaItem;
import org.galbetec.data.Music;
import org.galbetec.data.Photo;
import org.galbetec.data.Playlist;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.util.gif.GIFEncoder;
import org.galbetec.util.java.FilenameFilterByPattern;

public class FreeNavService  {
	
	/**
	 * Each entry is one comma-separated item of the configured value and is matched as a plain
	 * name suffix, ignoring case.
	 */
	String[] videoExt;
	String[] imageExt;
	String[] musicExt;
	String[] filters;


	public FreeNavService() {
		setVideoExt(HPConf.getString(HPConf.SERVICES_VIDEO_EXT).split(","));
		setMusicExt(HPConf.getString(HPConf.SERVICES_MUSIC_EXT).split(","));
		setImageExt(HPConf.getString(HPConf.SERVICES_IMAGE_EXT).split(","));
	}

	/**
	 * On Windows, a root is kept if it is not A: or B:, exists, is not a floppy, and is either
	 * readable but not writable or described by the system as a CD type. Elsewhere, the two
	 * configured drive paths are returned without any check.
	 */
	public Vector<File> getCDDVDDrive() {
		File drives[] = File.listRoots();		
		Vector<File>res = new Vector<File>();		
		
		if( IOUtil.isWin() ) {
			
			FileSystemView fsv = FileSystemView.getFileSystemView();
			for( int i = 0 ; i < drives.length ; i ++ ) {
				if(!drives[i].getAbsolutePath().startsWith("A:") && !drives[i].getAbsolutePath().startsWith("B:") && drives[i].exists()) {
					if(!fsv.isFloppyDrive(drives[i]) && 
							(( drives[i].canRead() && !drives[i].canWrite() ) || 
									( fsv.getSystemTypeDescription(drives[i]).indexOf("CD") != -1 )))
						res.addElement(drives[i]);
				}
			}
		} else {			
			res.addElement(new File(  HPConf.getString( HPConf.DVD_DRIVE) ) );			
			res.addElement(new File(  HPConf.getString( HPConf.CDDA_DRIVE ) ) );						
		}
		return res;
	}

	/**
	 * Counts path levels including the root by climbing through parents. Example: "/a/b" goes to
	 * "/a" (2), then "/" (3), then stops because "/" has no parent, giving 3. A null path gives 0.
	 */
	public int getDeep(String path) {	
		if(path==null) return 0;
		int deep=1;
		while ( new File(path).getParent() != null ) 
		{
			path=new File(path).getParentFile().getAbsolutePath();
			deep++;
		}
		return deep;
	}

	/**
	 * 
	 * @param path
	 * @return null if no parent path
	 */
	public String getParentPath(String path) {
		
		String ftprootpath = null;
		// An FTP lookup error is printed and leaves the root null, so the path is then handled as
		// a local one.
		try {
			ftprootpath = HPConf.getBool( HPConf.FTP_ACTIVATED ) ? FTPBrowser.getFBFTPBrowser().getServerPath() : null;
		} catch (Exception e) {
			System.out.println("FTP Connection error: " + e.getMessage());
		}
		if (ftprootpath != null && path.startsWith(ftprootpath)) {
			int index = path.lastIndexOf("/");
			String ppath = index==-1 ? null : path.substring(0, index);		
			return ppath != null && ppath.equals(ftprootpath) ? null : ppath;
		}

		File dir =new File(path).getParentFile(); 
		// A filesystem root has no parent and yields null.
		return dir==null ? null : dir.getAbsolutePath();
	}

	/**
	 * get subdirectories
	 * @param path absolute path of the retreive the subdirectories
	 * @return List containing the Shortcut and File object representing the subdirectories. 
	 */
	public List getDirectory(String path) {
		
		// Raw list that may hold File, Shortcut or URL objects, depending on the branch taken
		// below.
		List subDirs = new ArrayList();
		
		/* FTP */
		String ftprootpath = null;
		try {
			ftprootpath = HPConf.getBool( HPConf.FTP_ACTIVATED ) ? FTPBrowser.getFBFTPBrowser().getServerPath() : null;
		} catch (Exception e) {
			System.out.println("FTP Connection error: " + e.getMessage());
		}
		// FTP branch: child names are joined to the path with "/", sorted as strings, then turned
		// into URLs. On an error, the URLs built before it are returned.
		if (path!=null && ftprootpath != null && path.startsWith(ftprootpath)) {		
			try {
				java.net.URL url = new java.net.URL(path);
				org.galbetec.util.FTPBrowser ftp = org.galbetec.util.FTPBrowser.getFBFTPBrowser();		       		       
				Vector<String> dirs = ftp.listDirectories(url.getFile());
				List<String> subDirsNames = new ArrayList<String>();
				// dirs name
				for( int i = 0 ; i < dirs.size() ; i ++ ) subDirsNames.add(path + "/" + dirs.get(i).toString());				
				// sort dirs name
				java.util.Collections.sort(subDirsNames);				
				// add dirs
				for( int i = 0 ; i < subDirsNames.size() ; i++ ) subDirs.add(new java.net.URL(subDirsNames.get(i).toString()));
			} catch (IOException e1) {
				System.out.println("Erreur lors de la récupération des répertoires de " + path + ": " + e1.getMessage());
				return subDirs;
			}
			return subDirs;			
		}

		File[] dirs = (File[])null;
		// A null or empty path means the top level. That is either every filesystem root or only
		// the configured video, music and image directories, depending on SERVICES_EXPLORER_MEDIA.
		if (path == null || path.equals("")) {			
			
			// determine whether all file system must be providen			
			boolean fullExplorer = ! HPConf.getBool( HPConf.SERVICES_EXPLORER_MEDIA );			

			if (fullExplorer ) {
				dirs = File.listRoots();
			} else {
				ArrayList<File> arrayDirs = new ArrayList<File>();
				arrayDirs.addAll( getServiceDirectories( HPConf.SERVICES_VIDEO_DIRS ) );				
				arrayDirs.addAll( getServiceDirectories( HPConf.SERVICES_MUSIC_DIRS ) );				
				arrayDirs.addAll( getServiceDirectories( HPConf.SERVICES_IMAGE_DIRS) );
				dirs = new File[ arrayDirs.size() ];
				dirs = arrayDirs.toArray(dirs);
			}
		} else {			
			dirs = new File(path).listFiles();
			
			// listFiles returns null when the path is not a readable directory.
			if( dirs == null ) {			
				System.out.println("Impossible to get directores of " + path + " : this path do not exists");			
				return subDirs;
			}
		}

		for (int i=0; dirs!=null && i<dirs.length; i++) {
			
			boolean isDrive = false;			
			if( IOUtil.isWin() ) {
				// On Windows, floppy letters and entries that do not exist are skipped. Drives are
				// accepted even when isDirectory would not report them.
				if(dirs[i].getAbsolutePath().startsWith("A:") || dirs[i].getAbsolutePath().startsWith("B:") || !dirs[i].exists()) continue;
				isDrive = FileSystemView.getFileSystemView().isDrive(dirs[i]);
			}

			if (isDrive || (dirs[i].isDirectory() && !dirs[i].isHidden()) ) {
				subDirs.add(dirs[i]);
			} else if ( dirs[i].isFile() && dirs[i].getName().endsWith(".lnk") ) {
				Shortcut shortcut; 
				try {
					shortcut = Shortcut.getShortcutFromLnkFile(dirs[i]);
				} catch (IOException e) {
					System.out.println("Erreur lors de la récupération du raccourci " + dirs[i].getAbsolutePath());
					continue;
				}
				if (shortcut.getFile().isDirectory()) {
					subDirs.add(shortcut);
				}
			}			
		}
		
		if( IOUtil.isWin() ) Collections.sort( subDirs, new FileOrShortcutComparator() );		
		else {
			// Outside Windows, the user home is offered as an extra entry. It is dropped again
			// when browsing inside home or at "/". Example: a null path lists the roots plus home,
			// while "/" lists only its children.
			if( ! subDirs.contains( new File( IOUtil.getUserHome() ) ) )  subDirs.add( new File( IOUtil.getUserHome() ) );
			if( path != null && ( path.startsWith( IOUtil.getUserHome() ) || path.equals("/") ) ) subDirs.remove(new File( IOUtil.getUserHome() ) );			
			Collections.sort( subDirs );
		}
		
		return subDirs;
	}
	
	/**
	 * Reads a comma-separated directory setting. Empty items are skipped and only directories that
	 * exist and can be read are kept. Any exception is printed and ends the scan, returning what
	 * was collected so far.
	 */
	public static ArrayList<File> getServiceDirectories( HPConf.Param paramdirs ) {
		
		ArrayList<File> arrayDirs = new ArrayList<File>();
		
		try {
			
			String[] dirs = StringUtil.split( HPConf.getString( paramdirs ), "," );
			
			if( dirs!= null && dirs.length > 0 ) {				
				for( int i = 0 ; dirs != null && i < dirs.length ; i ++ ) {
					
					if( dirs[i].equals("") ) continue;
					
					File dir = new File(dirs[i]);
					
					if( dir.exists() && dir.canRead() ) arrayDirs.add( dir );			
				}				
			}
			
		} catch (Exception e) {
			System.out.println("getServiceDirectories error: " + e.getMessage());
		}
		
		return arrayDirs;		
	}

	/** True when the file lies inside one of the video, music or image directories of the services. */
	public static boolean isInServiceDirectories( File file ) throws IOException {
		String path = file.getCanonicalPath();
		for( HPConf.Param dirs : new HPConf.Param[] { HPConf.SERVICES_VIDEO_DIRS, HPConf.SERVICES_MUSIC_DIRS, HPConf.SERVICES_IMAGE_DIRS } ) {
			for( File dir : getServiceDirectories( dirs ) ) {
				// Appending the separator means "/m/videos2" is not inside "/m/videos", and the
				// directory itself does not count as inside itself.
				if( path.startsWith( dir.getCanonicalPath() + File.separator ) ) return true;
			}
		}
		return false;
	}

	/**
	 * Shared FileSystemView, created on the first Windows call to getDisplayString and reused
	 * after that.
	 */
	static javax.swing.filechooser.FileSystemView fs = null;
	
	public static String getDisplayString(File file) {
	
		if( IOUtil.isWin() ) {
			if(fs == null)  fs = FileSystemView.getFileSystemView();
			return fs.getSystemDisplayName(file);
		}
		
		return file.getName();
	}
	
	/**
	 * @param path
	 * @return the media files of the given directory or FTP path
	 */
	public List getMediaFile(String path) {
				

		/* FTP */
		String ftprootpath = null;
		
		
		
		try {
			ftprootpath = HPConf.getBool( HPConf.FTP_ACTIVATED ) ? FTPBrowser.getFBFTPBrowser().getServerPath() : null;
		} catch (Exception e) {
			System.out.println("FTP Connection error: " + e.getMessage());
		}
		
		
		
		// FTP files are inserted at index 0, so the Vector holds URLs in reverse listing order and
		// is not sorted.
		if (path!=null && ftprootpath != null && path.startsWith(ftprootpath)) {
			
			java.util.Vector subFiles = new java.util.Vector();			
			try {
				java.net.URL url = new java.net.URL(path);
				org.galbetec.util.FTPBrowser ftp = org.galbetec.util.FTPBrowser.getFBFTPBrowser();		       
		        
		        Vector dirs = ftp.listFiles(url.getFile());
		        for( int i = 0 ; i < dirs.size() ; i ++ ) subFiles.insertElementAt(new java.net.URL(path + "/" + dirs.get(i).toString()), 0);		     
		        
			} catch (IOException e1) {
				System.out.println("Erreur lors de la récupération du média " + path + ": " + e1.getMessage());
				return subFiles;
			}
			return subFiles;			
		}
		
		// Local paths are listed non-recursively, with every media kind selected and no filters.
		return getMediaFile( new File(path), false,true,true,true,true,null);
	}
	
	/**
	 * get media files
	 * @param dir directory to retrieve the media files from
	 * @return List containing the Shortcut and File objects of the selected media, sorted by name
	 */
	public List getMediaFile(File dir, boolean recursive,boolean selectMusic,boolean selectVideo,boolean selectImage,boolean selectPlayList, FilenameFilterByPattern[] filters) {
		List medias = new ArrayList();
		if (dir==null) return medias;
		// Recursion is switched on by passing a table of scanned absolute paths; null means
		// subdirectories are not entered.
		addMediaFile(medias,dir,recursive?new Hashtable<String,Boolean>():null,selectMusic,selectVideo,selectImage,selectPlayList,filters);
		Collections.sort(medias, new FileOrShortcutComparator());
		return medias;
	}
	
	private void addMediaFile(List medias, File dir, Hashtable<String,Boolean> scannedDir, boolean selectMusic,boolean selectVideo,boolean selectImage,boolean selectPlayList, FilenameFilterByPattern[] filters) {
		if (scannedDir!=null) {
			// Marking a directory before scanning it stops repeated or cyclic visits, such as a
			// shortcut pointing back to an ancestor.
			if (scannedDir.containsKey(dir.getAbsolutePath())) return;
			scannedDir.put(dir.getAbsolutePath(), Boolean.TRUE);
		}
		
		File[] files = dir.listFiles();
		if (files==null) return;
		
		for (int i=0; i<files.length; i++) {
			File file = files[i];
			if (file.isHidden()) continue;
			
			// filter this file?
			if (filters!=null) {
				boolean goOn = true;
				for (int j = 0; j < filters.length && goOn; j++) {
					// A file matched by any filter is excluded from the results and is not
					// descended into.
					if (filters[j].acceptInto(file,file.getAbsolutePath())) {
						goOn=false;
					}
				}
				if (!goOn) continue;
			}
			
			if (file.isDirectory()) {
				if (scannedDir!=null) addMediaFile(medias,file, scannedDir, selectMusic, selectVideo, selectImage, selectPlayList,filters);
			} else if (file.getName().toLowerCase().endsWith(".lnk")) {
				// A shortcut is classified by its target's name, but the Shortcut itself is what
				// gets added. A shortcut to a directory is followed only when recursive, and an
				// unreadable one is silently skipped.
				Shortcut shortcut;
				try {
					shortcut = Shortcut.getShortcutFromLnkFile(file);
				} catch (IOException e) {
					continue;
				}
				file = shortcut.getFile();
				if (file.isFile()) {
					String fileName = file.getName();
					if (selectMusic && isMusicFile(fileName)) {
						medias.add(shortcut);
					} else if (selectVideo && isVideoFile(fileName)) {
						medias.add(shortcut);
					} else if (selectImage && isImageFile(fileName)) {
						medias.add(shortcut);
					} else if (selectPlayList && isPlaylistFile(fileName)) {
						medias.add(shortcut);
					}			
				} else if (file.isDirectory() && scannedDir!=null) {
					addMediaFile(medias,file, scannedDir, selectMusic, selectVideo, selectImage, selectPlayList, filters);
				}
			} else {
				String fileName = file.getName();
				// Kinds are tested in a fixed order, so a name is added at most once even if its
				// suffix appears in several lists.
				if (selectMusic && isMusicFile(fileName)) {
					medias.add(file);
				} else if (selectVideo && isVideoFile(fileName)) {
					medias.add(file);
				} else if (selectImage && isImageFile(fileName)) {
					medias.add(file);
				} else if (selectPlayList && isPlaylistFile(fileName)) {
					medias.add(file);
				}			
			}

		}
		
	}
	
	
	public boolean isVideoFile(String file) {
		return endsWidth( file, getVideoExt() );
	}
	
	public boolean isImageFile(String file) {
		return endsWidth( file, getImageExt() );
	}

	public boolean isMusicFile(String file) {
		return endsWidth( file, getMusicExt() );
	}
	
	public boolean isPlaylistFile(String file) {
		return endsWidth( file, new String[]{"m3u"} );
	}
	
	public boolean isShortcut(String file) {
		return endsWidth( file, new String[]{"lnk"} );
	}
	
	private boolean endsWidth(String file, String[] ext) {
		// A null suffix array matches nothing. Example: "Song.MP3" matches "mp3".
		for( int i = 0 ; ext != null && i < ext.length ;i ++ ) {
			if(file.toLowerCase().endsWith( ext[i].toLowerCase() )) return true;
		}
		return false;
	}
	
	public String getIcon(Shortcut shortcut) {
		if( IOUtil.isWin() ) {
			// on Windows the system icon of the .lnk file itself is used
			return getIcon(shortcut.getShortcutFile());
		}
		// elsewhere: icon of the pointed file, prefixed by "shortcut_"
		File file = shortcut.getFile(); 
		// Outside Windows, the target's icon path gets a "shortcut_" prefix on its last segment.
		// Example: "/freenav/images/videoicon.gif" becomes
		// "/freenav/images/shortcut_videoicon.gif".
		String icon = getIcon( file );
		int idx = icon.lastIndexOf("/");
		if( idx < 0 ) {
			return icon;
		} 
		return icon.substring(0,idx+1) + "shortcut_" + icon.substring(idx+1);
	}
	
	public String getIcon(File file) {
        
		String name = null;
		
		try {
			// On Windows, the system icon is written once as a GIF into the image cache and a
			// 16x16 resized copy's path is returned. The cache name comes from the icon's
			// toString, plus the target's icon for a shortcut, with "/" replaced by "_" so it
			// stays a single file name.
			if( IOUtil.isWin() ) {
				Icon obj = FileSystemView.getFileSystemView().getSystemIcon(file);

				if (obj!=null && obj instanceof ImageIcon) {
					ImageIcon icon = (ImageIcon) obj;
					if( file.getName().toLowerCase().endsWith(".lnk") ) {
						// shortcut ?
						File pointedFile = Shortcut.getShortcutFromLnkFile(file).getFile();
						Icon obj2 = FileSystemView.getFileSystemView().getSystemIcon(pointedFile);
						ImageIcon icon2 = (ImageIcon) obj2;
						if (obj2!=null && obj2 instanceof ImageIcon) {
							name = icon.toString() + "_" + icon2.toString() + ".gif";
						} else {
							name = icon.toString() + ".gif";
						}
					} else {
						name = icon.toString() + ".gif";
					}
					name = StringUtil.gsub(name, "/", "_");
					
					File imagepath = new File( IOUtil.getImageCachePath(), name);
					
					if (!imagepath.exists()) {						
						try {
							FileOutputStream out = new FileOutputStream(imagepath);
							GIFEncoder  gif = new GIFEncoder(out);
							gif.write(icon.getImage(),6);
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
							// A failed GIF write skips resizing, so the suffix-based icon below is
							// used.
							imagepath = null;
						}
					}
					if (imagepath!=null) {
						ImageUtil.ImageInfo info = ImageUtil.getSilentCachedResizedImageInfo(ImageUtil.toUrl(imagepath.getAbsolutePath()), 16, 16);						
						if (info!=null) return info.getPath();
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Unable to get Icon for :" + file.getAbsolutePath());
			e.printStackTrace();
		}
		
		// Reached outside Windows, when no ImageIcon is available, or when any step above fails.
		name = file.getName();
		return getIcon(name);
	}

	public String getIcon(String name) {
				
		// The first matching kind wins; an unmatched name gets the unknown icon.
		if( isImageFile(name) ) {
			return "/freenav/images/imageicon.gif";
		} else if ( isVideoFile(name) ) {
			return "/freenav/images/videoicon.gif";
		} else if ( isMusicFile(name) ) {
			return "/freenav/images/musicicon.gif";
		} else if (isPlaylistFile(name)) {
			return "/freenav/images/playlisticon.gif";
		} 
		
		return "/images/unknown.gif";
	}
	
	/**
	 * @param file
	 * @return a media object given a file path
	 */
	public MediaItem makeMediaItem(String file)
	{
		// Image is tested first, then music, video and playlist. A path matching none of them
		// becomes a WEBVideoStream.
		MediaItem item = null;
		
		if( isImageFile( file ) ) {
			item = new Photo();
		} else if( isMusicFile( file ) ) {
			item = new Music();
		} else if( isVideoFile( file ) ) {
			item = new Film();
		} else if( isPlaylistFile( file ) ) {
			item = new Playlist();
		} else {
			item = new WEBVideoStream();
		}
		
		item.setPath( file );
		// The title comes from IOUtil.getFileName applied to the last path component only.
		item.setTitle(IOUtil.getFileName( new File( file ).getName() ) );
		
		return item;
	}
	
	public String[] getVideoExt() { return videoExt; }

	public void setVideoExt(String[] videoExt) { this.videoExt = videoExt; }	
	
	public String[] getImageExt() { return imageExt;  }

	public void setImageExt(String[] imageExt) { this.imageExt = imageExt; }

	public String[] getMusicExt() { return musicExt; }

	public void setMusicExt(String[] musicExt) { this.musicExt = musicExt; }

	
	
	/** Compares Shortcut, File or URL instances by their name (ignore case) */
	private static class FileOrShortcutComparator implements Comparator<Object> {
		public int compare(Object o1, Object o2) {
			// Sorts by display name, ignoring case. For a URL that is the part after its last "/",
			// so ".../pub/Song.mp3" sorts as "Song.mp3".
			return String.CASE_INSENSITIVE_ORDER.compare(getName(o1), getName(o2));
		}
		private String getName(Object o) {
			if (o instanceof File) {
				return ((File)o).getName();
			} 
			if (o instanceof URL) {
				String fullName = ((URL)o).getFile();
				int index = fullName.lastIndexOf("/");
				return fullName.substring(index+1, fullName.length());
			}
			if (o instanceof Shortcut) {
				return ((Shortcut)o).getName();
			}
			// Any other element type throws, which aborts the sort that called this comparator.
			throw new RuntimeException("Unexpected Object : "+o.getClass());
		}
	}

	public String[] getFilters() {
		return filters;
	}

	public void setFilters(String[] filters) {
		this.filters = filters;
	}
}
