/*
 * Synchronizes the media database with remote playlist feeds once a day. The no-argument update
 * downloads a catalogue of ExternPlaylist entries with a restricted XStream parser and passes each
 * entry to update(ExternPlaylist). That method uses a per-playlist cache file to decide whether
 * the feed changed, then downloads it, stores it and hands the parsed media to the static update.
 * The static update inserts, updates or deletes items and rebuilds the named playlist. Cache files
 * are dot-prefixed names ending in "update", which deleteAllCacheFile and cleanCacheFiles remove.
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
import java.io.FileInputStream;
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
	 * One catalogue entry mapped from a Playlist element. It holds the feed URL, the playlist
	 * name, the media type used to pick a MediaManager, and autolist, which selects whether the
	 * stored playlist's previous media are replaced.
	 */
	public static class ExternPlaylist {
		public ExternPlaylist() {
		}

		public String playlistURl;

		public String name;

		public String mediaType;

		public boolean autolist;
	}

	static final String PLAYLISTUPDATE = "http://media-portal.example/playlist/playlists.xml";

	/**
	 * Permissions start from no allowed types and then admit only null, primitives, Vector,
	 * ExternPlaylist and String. The aliases map the Playlists and Playlist elements onto Vector
	 * and ExternPlaylist.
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
			// The whole catalogue is read into memory before parsing. A network or parse error
			// aborts every entry and prints one message.
			StreamUtils.copy(new URL(PLAYLISTUPDATE).openStream(), bout);
			ByteArrayInputStream bin = new ByteArrayInputStream(bout
					.toByteArray());
			XStream xmlParser = getExternalXMLFormatter();
			Vector list = (Vector) xmlParser.fromXML(bin);
			// Each entry's errors are caught inside update(ExternPlaylist), so one failing feed
			// does not stop the others.
			for (int i = 0; i < list.size(); i++) {
				ExternPlaylist playlist = (ExternPlaylist) list.get(i);
				update(playlist);
			}
		} catch (Exception e) {
			System.out
					.println("Le flux http://media-portal.example/playlist/playlists.xml est introuvable : "
							+ e.getMessage());
		}
	}
	static long getPlaylistDate(String playlistURl) throws Exception{
		URLContent content = new URLContent(playlistURl) ;
		content.connect();
		// Returns the Last-Modified time in milliseconds. A server that omits the header gives 0,
		// which any existing cache file beats, so the feed is skipped.
		return content.getHttpConnect().getLastModified() ;
	}
	
	private void deleteAllCacheFile(final String pattern) {
		File dir = IOUtil.getCachePath();
		FileFilter fileFilter = new FileFilter() {
			public boolean accept(File file) {
				// Matches cache files containing the given media type in their name, for example
				// ".top50musicupdate" for the pattern "music".
				if (file.getName().startsWith(".") && file.getName().indexOf(pattern) != -1 && file.getName().endsWith("update")) {
					return true;
				}
				return false;
			}
		};
		File[] files = dir.listFiles(fileFilter);
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}
	
	public void update(ExternPlaylist playlist) {
		try {
			MediaManager mgr = MultiMediaManager.shareInstance()
					.getMediaManagerFor(playlist.mediaType);
			int count=HPDB.readMediaCount(mgr.getMediaItemClass());
			// cache system
			boolean update=true;
			// The cache name is the playlist name plus the media type, with spaces removed,
			// lower-cased and slashes replaced. For example, "Top 50" with "Music" gives
			// ".top50musicupdate".
			File filecache= new File(IOUtil.getCachePath(), "."+StringUtil.gsub(playlist.name+playlist.mediaType," ","").toLowerCase().replace('/','_').replace('\\','_')+"update");
			Vector cacheMedia=null;
			// With no stored media of this type, every cache file for the type is dropped and the
			// feed is always reloaded, so the table gets refilled.
			if(count!=0){
				if (filecache.exists()) {
					// test si update est necessaire
					long playlistDate = getPlaylistDate(playlist.playlistURl);
					// The feed is skipped when the cache file is at least as new as the server's
					// modification time.
					if(filecache.lastModified()>=playlistDate) 
						update=false;
					else if(!playlist.autolist){
						try {
							XStream xmlParser = MultiMediaManager.getExternalXMLFormatter();
							FileInputStream bin = new FileInputStream(filecache);
							cacheMedia = (Vector) xmlParser.fromXML(bin);
							bin.close();
						} catch (Exception e) {
							System.out.println("Impossible to read old cache: "+e.getMessage());
						}
					}
				}
			}else{
				// on efface tous les cache car il n'y a pas de media
				deleteAllCacheFile(playlist.mediaType.toLowerCase());
			}
			if (update) {
				System.out.println("[AUTO_UPDATE] update playlist :" + playlist.mediaType +" ("+ playlist.name+")");
				XStream xmlParser = MultiMediaManager.getExternalXMLFormatter();
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				StreamUtils.copy(new URL(playlist.playlistURl).openStream(), bout);
				// The bytes are written to the cache before parsing, so the cache's modification
				// time marks this download for the next comparison.
				FileOutputStream cacheout = new FileOutputStream(filecache); 
				StreamUtils.copy(new ByteArrayInputStream(bout.toByteArray()), cacheout);
				cacheout.close();
				ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());
				Vector medias = (Vector) xmlParser.fromXML(bin);
				update(playlist, medias,cacheMedia,true);
			}
		} catch (Exception e) {
			System.out.println("update playlist error:" + playlist.playlistURl);
			e.printStackTrace();
		}
	}


	/**
	 * Applies parsed media to the database and returns false at the first database error in the
	 * playlist or item steps. For a named automatic list, it loads or creates the playlist and
	 * deletes its old media; with an empty name, it deletes all media of the type. It then deletes
	 * the items of oldmedias that are absent from medias. Each item is updated or inserted, or
	 * deleted when its title is empty. Finally the playlist is saved, or deleted if it is empty.
	 */
	public static boolean update(ExternPlaylist playlist, Vector medias,Vector oldmedias,boolean auto) {
		try {
			MediaPlayList mplaylist = null;
			MediaManager mgr = MultiMediaManager.shareInstance()
					.getMediaManagerFor(playlist.mediaType);
			if (playlist.autolist) {
				if (!playlist.name.equals("")) {
					mplaylist = HPDB.readPlaylist(mgr.getMediaItemClass(),
							playlist.name);
					if (mplaylist == null) {
						mplaylist = new MediaPlayList();
						mplaylist.setName(playlist.name);
						mplaylist.setAutomatic(auto);
						// on ajoute la playlist que si c'est le gestionnaire courant
						if (MediaManager.getCurrentMediaManager() == mgr)
							MediaManager.getCurrentMediaManager()
									.getPlayListManager().addPlaylist(mplaylist);
					} else {
						// When auto is true the stored flag is kept; otherwise it is forced to
						// false.
						mplaylist.setAutomatic(auto?mplaylist.isAutomatic() : false); // if true on conserve
						// playlist existe déjà on efface toutes les medias
						try {
							HPDB.deleteMedias(mgr.getMediaItemClass(),
									mplaylist.getMediaItems());
						} catch (Exception e) {
							e.printStackTrace();
							return false;
						}
						mplaylist.getMediaItems().clear();
					}
				} else {
					// la liste n'a pas de nom : on efface toutes les medias de
					// ce type.
					try {
						HPDB.deleteAllMedias(mgr.getMediaItemClass());
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
				}
			}
			// suppression des medias que n'ont plus besoins d'exister	
			if(oldmedias!=null){
				try {
					Vector<MediaItem> toDelete=new Vector<MediaItem>();
					Hashtable<String,Boolean> newH=new Hashtable<String,Boolean>();
					// The new GUIDs are collected so that, for example, old {A,B} and new {B,C}
					// delete only A.
					for (int i = 0; i < medias.size(); i++) {
						MediaItem item = (MediaItem) medias.elementAt(i);
						newH.put(item.getGUID(),true);
					}
					for (int i = 0; i < oldmedias.size(); i++) {
						MediaItem item = (MediaItem) oldmedias.elementAt(i);
						if(!newH.containsKey(item.getGUID())){
							toDelete.add(item);
						}
					}
					HPDB.deleteMedias(toDelete);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// mise à jour
			MediaItem item;
			Hashtable<String,String> keys=HPDB.readKeyMedias(mgr.getMediaItemClass());
			for (int i = 0; i < medias.size(); i++) {
				item  = (MediaItem) medias.elementAt(i);
				try {
					// An empty title marks a removal: a stored item is deleted and a new one is
					// skipped.
					if(keys.containsKey(item.getGUID())){
						// un update
						if (item.getTitle().equals("")) {
							// il faut delete
							HPDB.deleteMedia(item);
						}else
							HPDB.updateMedia(item);
					}else{
						// un insert
						if (!item.getTitle().equals("")){
							HPDB.insertMedia(item);								
							// Recording the GUID right after insert turns a repeated item later in
							// the same list into an update rather than a second insert.
							keys.put(item.getGUID(),item.getGUID());
						}
					}
					// The item is added to the playlist whichever branch ran, including when it
					// was deleted or skipped.
					if (mplaylist != null)
						mplaylist.addMediaItem(item);
				} catch (Exception e) {
					System.out.println(item.getPath());
					e.printStackTrace();
					return false;
				}
			}
			// On enregistre la playlist en base
			try {
				if (mplaylist != null){
				    if(mplaylist.getMediaItems().size() ==0)
				        HPDB.deletePlaylist(mplaylist, mgr.getMediaItemClass());
				    else
				        HPDB.updatePlaylist(mplaylist, mgr.getMediaItemClass());
		        }
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} catch (Exception e) {
			System.out.println("update playlist error:" + playlist.playlistURl);
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Deletes every dot-prefixed file ending in "update" in the cache directory, which makes every
	 * feed download again on its next run. The pattern also matches the ".itunesupdate" marker.
	 */
	public static void cleanCacheFiles() {
		// effacement de tous les cache ( media autolist)
		File dir = IOUtil.getCachePath();
		FileFilter fileFilter = new FileFilter() {
			public boolean accept(File file) {
				if (file.getName().startsWith(".")
						&& file.getName().endsWith("update")) {
					return true;
				}
				return false;
			}
		};
		File[] files = dir.listFiles(fileFilter);
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}

	}

	public static void main(String[] args) {
		new PlaylistUpdateTask().update();
		
	}
}
