/*
 * Imports local music tracks and playlists from the iTunes library into the media database, at
 * startup and then every configured number of minutes. update locates the library file through
 * getMusicItunesFile and loads it as nested Hashtables. It inserts each local music file whose
 * path-derived GUID is not yet stored. It then rebuilds one playlist per named iTunes playlist,
 * saving it only when its set of items changed and deleting it when empty. After a successful run
 * it recreates a marker file in the cache directory.
 */
package org.galbetec.cache;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.galbetec.data.MediaPlayList;
import org.galbetec.data.Music;
import org.galbetec.database.HPDB;
import org.galbetec.util.FreeNavService;
import org.galbetec.util.GUIDGenerator;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.itunes.ITunesDictionnary;

public class ITunesSynchroTask implements UpdateTask {
	@Override
	public boolean isToUpdateOnStratup() {
		return true;
	}
	
	@Override
	public long getPeriod() {
		// The setting is in minutes; for example, 30 gives 1000*60*30 = 1,800,000 ms.
		return 1000 * 60 * HPConf.getInt(HPConf.SERVICES_UPDATE_TIME);
	}
	
	@Override
	public Date getFirstLaunch() {
		return new Date(); // now
	}
	
	@Override
	public void update() {
		System.out.println("[AUTO_UPDATE] refresh media from Itunes "+new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
		File lastUpadateFile = new File(IOUtil.getCachePath(), ".itunesupdate"); 
		File musicFile=getMusicItunesFile();
		// On Linux no library path is returned, and an unreadable file is treated the same way.
		// Either case ends the run without touching the database or the marker file.
		if(musicFile==null || !musicFile.canRead()){
			System.out.println("Synchro ITunes : pas besoin de mise \u00e0 jour");
			return ;
		}
		try {
			// The existing music GUIDs are read once up front, so checking each track needs no
			// database query.
			Hashtable<String,String> mkeys=HPDB.readKeyMedias(Music.class);
			Hashtable<String,Object> iTunesLib= ITunesDictionnary.instance().load(musicFile);
			Hashtable<String,Object> Tracks= (Hashtable<String,Object>)iTunesLib.get("Tracks");
			Set keySet=Tracks.keySet();
			Hashtable<String,Object> track=null;
			Object key= null;
			URI mURI = null;
			int countAdded=0;
			FreeNavService fns = new FreeNavService();
			for (Iterator iter = keySet.iterator(); iter.hasNext();) {
				key = iter.next();
				track=(Hashtable<String,Object>)Tracks.get(key);
				// seules les pistes locales (file://) sont prises en compte
				if(track.get("Location")!=null && track.get("Location").toString().startsWith("file://")){
					mURI= new URI(track.get("Location").toString());
					String path= new File(URLDecoder.decode(mURI.toURL().getFile(),"UTF-8")).getCanonicalPath();
					if(fns.isMusicFile(path)){
						String keyPath=GUIDGenerator.makeGUID(path);
						if(!mkeys.containsKey(keyPath)){
							// c'est un fichier musical
							Music music = new Music();
							music.setPath(path);
							if(track.get("Name")!=null)
								music.setTitle(track.get("Name").toString());
							if(track.get("Artist")!=null)
								music.setArtist(track.get("Artist").toString());
							if(track.get("Album")!=null)
								music.setAlbum(track.get("Album").toString());
							if(track.get("Genre")!=null)
								music.setGenre(track.get("Genre").toString());
							if(track.get("Total Time")!=null){
								// Total Time holds milliseconds as a Long. Integer division keeps
								// whole seconds, so 215940 becomes 215.
								long totalTime = (Long) track.get("Total Time");
								music.setTime((int) (totalTime / 1000));
							}
							if(track.get("Track Number")!=null){
								music.setNumber(track.get("Track Number").toString());
							}
							// An insert failure is logged and skipped, so one bad track does not
							// stop the import.
							try {
								music.setGUID(keyPath);
								HPDB.insertMedia(music);
								countAdded++;
							} catch (Exception e) {
								System.out.println("HPDB.insertMedia error: " + e.getMessage());
							}
						}						
					}
				}
			}
				System.out.println("Synchro ITunes : " + countAdded + " Média(s) ajouté(s).");
			// The counter is reused to count the playlists that get saved.
			countAdded=0;
			ArrayList playlists=(ArrayList)iTunesLib.get("Playlists");
			if(playlists!=null){
				Hashtable<String,Object> playlist;
				for (Object object : playlists) {
					playlist=(Hashtable<String,Object>)object;
					if(playlist.get("Name")!=null){
						// The prefixed name, for example "ITunes - Library", is the one used to
						// find the stored playlist again on the next run.
						String playlistName="ITunes - "+playlist.get("Name").toString();
						ArrayList playlistTracks=(ArrayList)playlist.get("Playlist Items");
						MediaPlayList mplaylist= HPDB.readPlaylist(Music.class, playlistName);
						// oldref ends up holding the GUIDs present in only one of the old and new
						// lists. Each old item is added here; each new item is then removed if
						// present and added if absent. For example, old {A,B} and new {B,C} leave
						// {A,C}. The same items in a different order leave it empty.
						Hashtable<String,Boolean> oldref=new Hashtable<String,Boolean>();
						if(mplaylist!=null){
							// recuperation des anciens
							for (String ref : mplaylist.getMediaItems()) {
								oldref.put(ref, true);
							}
							// The stored list is cleared, so that a playlist with no "Playlist
							// Items" entry ends up empty and is deleted below.
							mplaylist.getMediaItems().clear();
						}else{
							mplaylist = new MediaPlayList();
							mplaylist.setName(playlistName);
							mplaylist.setAutomatic(false);
						}
						
						if(playlistTracks!=null){
							// les nouveaux
							Vector<String> itemsKeys=new Vector<String>();
							for (Object t : playlistTracks) {
								Hashtable<String,Object> td=(Hashtable<String,Object>)t;
								if(td.get("Track ID")!=null){
									// Items refer to tracks by Track ID, which is looked up as a
									// string key in the Tracks dictionary. Only tracks that are
									// local music files enter the playlist.
									track=(Hashtable<String,Object>)Tracks.get(td.get("Track ID").toString());
									if( track!=null && track.get("Location")!=null && track.get("Location").toString().startsWith("file://")){
										mURI= new URI(track.get("Location").toString());
										String path= new File(URLDecoder.decode(mURI.toURL().getFile(),"UTF-8")).getCanonicalPath();
										if(fns.isMusicFile(path)){
											String keyPath=GUIDGenerator.makeGUID(path);
											if(oldref.containsKey(keyPath))
												oldref.remove(keyPath);
											else
												oldref.put(keyPath, true);
											itemsKeys.add(keyPath);
										}
									}
								}
							}
							mplaylist.setMediaItems(itemsKeys);
						}
						// sauvegarde de la playlist
						try {
							// An empty playlist is deleted. Otherwise it is written only when
							// oldref shows a change, and save errors are silently ignored.
							if(mplaylist.getMediaItems().size()==0){
								HPDB.deletePlaylist(mplaylist, Music.class);
							}else if(oldref.size()!=0){
								HPDB.updatePlaylist(mplaylist, Music.class);
								countAdded++;
							}
						} catch (Exception e) {}
						oldref.clear();
					}
				}
			}
			System.out.println("Synchro ITunes : " + countAdded + " Playlist(s) mis a jour.");
			iTunesLib.clear();
			mkeys.clear();
			System.gc();
			// The marker is deleted and created again, so its modification time records the end of
			// this run. An exception anywhere earlier skips this step.
			lastUpadateFile.delete();
			lastUpadateFile.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * On Mac, asks the defaults tool for the recent-databases list and takes the second output
	 * line with its first and last characters dropped. That text is read as a file URL and decoded
	 * with the platform encoding. If the output has a single line, trim throws and the method
	 * returns null. On Linux it returns null; on other systems it uses the configured iTunes
	 * folder.
	 */
	static File getMusicItunesFile(){
		if(IOUtil.isMac()){
			try {
				Process prc=Runtime.getRuntime().exec("defaults read com.apple.iapps iTunesRecentDatabases");
				BufferedReader in = new BufferedReader(new InputStreamReader(prc.getInputStream()));
				String line=null;
				if((line=in.readLine())!=null){
					line=in.readLine();
					line=line.trim();
					line=line.substring(1, line.length()-1);
				}
				in.close();
				if(line==null)
					return null;
				URI tURI= new URI(line);
				return new File(URLDecoder.decode(tURI.toURL().getFile(),System.getProperty("file.encoding")));
			} catch (Exception e) {
				System.out.println("Unable to get Itunes Music database file");
			}
			return null;
		}else if(!IOUtil.isLinux())
			return new File(HPConf.getString(HPConf.SERVICES_ITUNES_PATH),"iTunes Music Library.xml");
		return null;
	}
	
}
