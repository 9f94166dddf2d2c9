/*
 * Daily task that downloads an XML index of external playlists and, for each entry, refreshes its
 * media in the database. Each entry's list is downloaded when its type has no stored items or its
 * marker file is older than the remote copy; a copy saved as the marker records the download.
 * Timing comes from RandomDailyUpdateTask over hours 0 to 24, with a startup run by default. The
 * static merge method is public and takes an auto flag.
 */
package org.galbetec.cache;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.database.HPDB;
import org.galbetec.tsbrowser.URLContent;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StreamUtils;
import org.galbetec.util.StringUtil;
import org.galbetec.util.XstreamFixedDomDriver;

public class PlaylistUpdateTask extends RandomDailyUpdateTask {

	private boolean updateOnStartup;
	static final String PLAYLISTUPDATE = "http://media-site.example/playlist/playlists.xml";
	
	
	public PlaylistUpdateTask() {
		this(true);
	}

	public PlaylistUpdateTask(boolean updateOnStartup) {
		this.updateOnStartup = updateOnStartup;
	}

	public boolean isToUpdateOnStratup() {
		return this.updateOnStartup;
	}

	@Override
	public int getMinPreferedHourOfDay() {
		return 0;
	}
	
	@Override
	public int getMaxPreferedHourOfDay() {
		return 24;
	}
	
	/**
	 * One index entry; XStream maps XML elements onto these fields by name.
	 */
	public static class ExternPlaylist {
		public String playlistURl;
		public String name;
		public String mediaType;
		public boolean autolist;
	}
	
	
	/**
	 * Denies every type, then allows null, primitives, Vector, ExternPlaylist and String, so the
	 * index parses only as a Playlists list of Playlist entries.
	 */
	public XStream getExternalXMLFormatter() {
		XStream xstream = new XStream(new XstreamFixedDomDriver());
		xstream.alias("Playlists", Vector.class);
		xstream.alias("Playlist", ExternPlaylist.class);	
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { Vector.class, ExternPlaylist.class, String.class });
		return xstream;
	}
	
	public void update() {
		
		System.out.println("[AUTO_UPDATE] check if Playlist DB need to be updated "+new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));		
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			// The whole index is buffered before parsing; any download or parse error is logged
			// and skips this run.
			StreamUtils.copy(new URL(PlaylistUpdateTask.PLAYLISTUPDATE).openStream(), bout);
			ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());			
			XStream xmlParser = getExternalXMLFormatter();		
			Vector list = (Vector)xmlParser.fromXML(bin);
			for(int i=0;i < list.size();i++) {
				ExternPlaylist playlist = (ExternPlaylist)list.get(i);		
				update(playlist);
			}			
		} catch(Exception e) {
			System.out.println("Le flux "+PLAYLISTUPDATE+" est introuvable : "+e.getMessage());
		}
	}
	
	static long getPlaylistDate(String playlistURl) throws Exception {
		URLContent content = new URLContent(playlistURl);
		content.connect();
		return content.getHttpConnect().getLastModified();
	}
	
	/**
	 * Deletes cache markers whose names start with '.', end with 'update' and contain pattern
	 * anywhere, so every playlist name of one media type is covered.
	 */
	private void deleteAllCacheFile(final String pattern) {
		File dir = IOUtil.getCachePath();
		FileFilter fileFilter = new FileFilter() {
			public boolean accept(File file) {
				if ( (file.getName().startsWith(".")) && 
						(file.getName().indexOf(pattern) != -1) &&
						file.getName().endsWith("update")) {
					return true;
				}
				return false;
			}
		};
		File[] files = dir.listFiles(fileFilter);
		for (int i=0;files != null && i < files.length;i++) {
			files[i].delete();
		}		
	}
	
	public void update(ExternPlaylist playlist) {
		try {
			MediaManager mgr = MultiMediaManager.shareInstance().getMediaManagerFor(playlist.mediaType);
			int count = HPDB.readMediaCount(mgr.getMediaItemClass());
			boolean update = true;
			// Marker file named "." + name + mediaType with spaces removed, lowercased, path
			// separators turned into "_", + "update". Its modification time records the last download.
			File filecache = new File(IOUtil.getCachePath(),"."+StringUtil.gsub(playlist.name+playlist.mediaType," ","").toLowerCase().replace('/','_').replace('\\','_')+"update");
			// With stored items, the download is skipped only if a marker exists and is at least
			// as new as the remote last-modified time. With none, all markers for the type are
			// removed and the download always happens.
			if (count != 0) {				
				if (filecache.exists()) {
					long playlistDate = getPlaylistDate(playlist.playlistURl);
					if (filecache.lastModified() >= playlistDate) {
						update = false;
					}
				}
			} else {
				deleteAllCacheFile(playlist.mediaType.toLowerCase());
			}
			
			if (update) {
				System.out.println("[AUTO_UPDATE] update playlist :"+playlist.mediaType+" ("+playlist.name+")");
				XStream xmlParser = MultiMediaManager.getExternalXMLFormatter();				
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				StreamUtils.copy(new URL(playlist.playlistURl).openStream(), bout);
				// Bytes are written to the marker before parsing, so its modification time becomes
				// the download time even if the merge later fails.
				FileOutputStream cacheout = new FileOutputStream(filecache);
				StreamUtils.copy(new ByteArrayInputStream(bout.toByteArray()),cacheout);
				cacheout.close();				
				ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());			
				Vector medias = (Vector)xmlParser.fromXML(bin);	
				update(playlist,medias,true);
			}			
		} catch(Exception e) {
			System.out.println("update playlist error:"+playlist.playlistURl);
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Merges medias for the playlist's media type and returns false on the first error. With
	 * autolist, an empty name wipes every stored item of that type, and a named playlist is reused
	 * after its items are deleted or created when missing. Known GUIDs are updated, or deleted
	 * when the title is empty; new items are inserted only with a title.
	 */
	public static boolean update(ExternPlaylist playlist,Vector medias,boolean auto) {
		try {
			MediaPlayList mplaylist = null;
			MediaManager mgr = MultiMediaManager.shareInstance().getMediaManagerFor(playlist.mediaType);
			if (playlist.autolist) {
				if (playlist.name.equals("")) {
					try {						
						HPDB.deleteAllMedias(mgr.getMediaItemClass());						
					} catch(Exception e) {
						e.printStackTrace();
						return false;
					}
				} else {
					mplaylist = HPDB.readPlaylist(mgr.getMediaItemClass(),playlist.name);
					if (mplaylist == null) {
						mplaylist = new MediaPlayList();
						mplaylist.setName(playlist.name);						
						mplaylist.setAutomatic(auto);
						// A new playlist joins the in-memory playlist manager only when mgr is the
						// current media manager.
						if (MediaManager.getCurrentMediaManager() == mgr) {
							MediaManager.getCurrentMediaManager().getPlayListManager().addPlaylist(mplaylist);
						}
					} else {
						// With auto true the stored automatic flag is kept; with auto false it is
						// cleared.
						mplaylist.setAutomatic(auto ? mplaylist.isAutomatic() : false);
						try {							
							HPDB.deleteMedias(mgr.getMediaItemClass(),mplaylist.getMediaItems());						
						} catch(Exception e) {
							e.printStackTrace();
							return false;
						}						
						mplaylist.getMediaItems().clear();
					}						
				}
			}
			Hashtable<String,String> keys = HPDB.readKeyMedias(mgr.getMediaItemClass());
			for (int i=0;i<medias.size();i++) {
				MediaItem item = (MediaItem)medias.elementAt(i);
				try {
					if (keys.containsKey(item.getGUID())) {
						if (item.getTitle().equals("")) {						
							HPDB.deleteMedia(item);							
						} else {
							HPDB.updateMedia(item);
						}
					} else if (!item.getTitle().equals("")){
						HPDB.insertMedia(item);						
						// Recording the GUID here means a GUID repeated later in the same list is
						// updated rather than inserted twice.
						keys.put(item.getGUID(),item.getGUID());
					}
					// Every item is added to the playlist, including one just deleted for an empty
					// title.
					if (mplaylist != null) {
						mplaylist.addMediaItem(item);
					}
				} catch(Exception e) {
					System.out.println(item.getPath());
					e.printStackTrace();
					return false;
				}
			}
			
			//	 ajoutonss les playlists
			try {
				if (mplaylist != null) {
					// A playlist that ends with no items is deleted rather than saved.
					if (mplaylist.getMediaItems().size() == 0) {
						HPDB.deletePlaylist(mplaylist,mgr.getMediaItemClass());
						return true;
					} else {
						HPDB.updatePlaylist(mplaylist,mgr.getMediaItemClass());
					}				
				}	
				return true;					
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		} catch(Exception e) {
			System.out.println("update playlist error:"+playlist.playlistURl);
			e.printStackTrace();
			return false;
		}
		
	}
	
	/**
	 * Removing every marker makes each playlist download again on its next check.
	 */
	public static void cleanCacheFiles() {
		File dir = IOUtil.getCachePath();
		FileFilter fileFilter = new FileFilter() {
			public boolean accept(File file) {
				if ( (file.getName().startsWith(".")) && 
						file.getName().endsWith("update")) {
					return true;
				}
				return false;
			}
		};
		
		File[] files = dir.listFiles(fileFilter);
		for (int i=0;files != null && i < files.length;i++) {
			files[i].delete();
		}		
	}
	
	public static void main(String[] args) {
		new PlaylistUpdateTask().update();
	}
}
