/*
 * Keeps a single shared set of playlists, each stored as its own XML file in a "seekpod_db"
 * directory under the user home that IOUtil reports. The constructor reads every .xml file there
 * through XStream and registers each result with the inherited PlayListManager. savePlaylist
 * writes a playlist back under its file key, and removePlaylist drops both the entry and its file.
 * search wraps SeeqpodService with an in-memory cache per tag, and each cached entry expires one
 * hour after it is stored.
 */
package org.galbetec.util;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.Hashtable;
import java.util.Vector;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.Music;
import org.galbetec.data.PlayListManager;

public class SeeqpodModule extends PlayListManager{

	/**
	 * Created eagerly when the class is loaded, so the directory scan in the constructor runs at
	 * that moment.
	 */
	static SeeqpodModule instance=new SeeqpodModule();
	public static SeeqpodModule shareInstance(){
		return instance;
	}
	protected SeeqpodModule(){
		initPlaylists();
	}

	/**
	 * Creates the directory on first use. Reads, writes and deletes all build their paths from it.
	 */
	private File getSeekpodDB(){
		File dir = new File(IOUtil.getHPUserHome(),"seekpod_db");
		if(!dir.exists()){
			dir.mkdirs();
		}
		return dir;
	}
	protected void initPlaylists() {
		try{
			File dir = getSeekpodDB();		
			File [] files = dir.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith(".xml");
				}
			});

			// listFiles returns null when the directory cannot be listed, and the guard then skips
			// the loop. A file that fails to parse comes back null and is skipped, so the
			// remaining files still load.
			for(int f=0;files!=null && f<files.length;f++){
				SeeqpodPlaylist playlist = readPlaylist(files[f]);
				if(playlist!=null) addPlaylist(playlist);
			}



		}catch (Exception e) {
			System.out.println("SeeqpodModule initPlaylists error:"+e.getMessage());
		}
	}

	@Override
	public MediaPlayList createPlayList(){
		return new SeeqpodPlaylist();
	}

	/**
	 * Flattens the entries of the playlists in list order; an item found in two playlists appears
	 * twice. The cast requires every registered playlist to be a SeeqpodPlaylist.
	 */
	public Vector<MediaItem> getAllMedias(){
		Vector<MediaItem> allmedias=new Vector<MediaItem>();
		for (int i = 0; i < getPlaylists().size(); i++) {
			SeeqpodPlaylist playlist=(SeeqpodPlaylist)getPlaylists().get(i);
			Vector<Music>medias = playlist.getMedias();
			for (Music music : medias) {
				allmedias.add(music);
			}			
		}
		return allmedias;
	}

	@Override
	public void removePlaylist(MediaPlayList playlist){
		super.removePlaylist(playlist);
		// The name is rebuilt from the file key exactly as savePlaylist builds it, so the two must
		// stay in step.
		File file = new File(getSeekpodDB(),((SeeqpodPlaylist)playlist).getFileKey()+".xml");
		file.delete();
	}

	private SeeqpodPlaylist readPlaylist(File file){
		try{
			XStream xstream = new XStream(new XstreamFixedDomDriver());		
			// The allowed types and aliases must match those in savePlaylist, or files written
			// there will not read back here.
			xstream.allowTypesByWildcard(new String[] { "org.galbetec.**" });
			xstream.alias("PlayList",SeeqpodPlaylist.class);
			xstream.alias("Music",Music.class);	

			FileInputStream is = new FileInputStream(file);
			SeeqpodPlaylist playlist =(SeeqpodPlaylist)xstream.fromXML(is);			
			is.close();
			return playlist;
		}catch (Exception e) {
			System.out.println("SeeqpodModule readPlaylist error:"+e.getMessage());
		}	
		return null;
	}



	public boolean savePlaylist(SeeqpodPlaylist playlist){
		try{
			XStream xstream = new XStream(new XstreamFixedDomDriver());
			xstream.allowTypesByWildcard(new String[] { "org.galbetec.**" });
			xstream.alias("PlayList",SeeqpodPlaylist.class);
			xstream.alias("Music",Music.class);			
			File file = new File(getSeekpodDB(),playlist.getFileKey()+".xml");
			IOUtil.saveXML(xstream, file, playlist);
			return true;
		}catch (Exception e) {
			System.out.println("SeeqpodModule savePlaylist error:"+e.getMessage());
		}
		return false;
	}

	/**
	 * Failures are only logged inside savePlaylist, so this returns true whatever happens.
	 */
	public boolean saveAllPlaylist(){
		for (int i = 0; i < getPlaylists().size(); i++) {
			SeeqpodPlaylist playlist=(SeeqpodPlaylist)getPlaylists().get(i);
			savePlaylist(playlist);
		}
		return true;
	}



	public static class SeeqpodPlaylist extends MediaPlayList{
		private Vector<Music> medias=new Vector<Music>();
		/**
		 * The key names the playlist's XML file. As an ordinary field it is written with the
		 * playlist, so a reloaded playlist keeps its key and removal finds the same file.
		 */
		private String filekey=GUIDGenerator.makeGUID(Long.toString(System.currentTimeMillis()));
		public SeeqpodPlaylist(){
			setAutomatic(false);
		}
		public Vector<MediaItem> getFullMediaItems(MediaManager mm) {
			Vector<MediaItem> items=new Vector<MediaItem>();
			for (MediaItem music : medias) {
				items.add(music);
			}
			return items;
		}

		/**
		 * Ignores an item whose GUID is already present. The cast means an item that is not a
		 * Music throws ClassCastException.
		 */
		public void addMediaItem(MediaItem item) {
			for (Music media : medias) {
				if(media.getGUID().equals(item.getGUID())){
					return;
				}
			}	
			medias.add((Music)item);
		}

		/**
		 * Uses the same duplicate check as addMediaItem but puts the new item at the front.
		 */
		public void insertMediaItem(MediaItem item){
			for (Music media : medias) {
				if(media.getGUID().equals(item.getGUID())){
					return;
				}
			}	
			medias.insertElementAt((Music)item,0);
		}

		public void addMusic(Music music) {
			for (MediaItem item : medias) {
				if(item.getGUID().equals(music.getGUID())){
					return;
				}
			}	
			medias.add(music);
		}

		/**
		 * Removes only the first entry with that GUID. The break leaves the loop before the
		 * iterator sees the modified vector.
		 */
		public void removeMediaItem(String refs) {
			for (MediaItem item : medias) {
				if(item.getGUID().equals(refs)){
					medias.remove(item);
					break;
				}
			}
		}

		public Vector<Music> getMedias() {
			return medias;
		}

		public void setMedias(Vector<Music> medias) {
			this.medias = medias;
		}

		public String getFileKey(){
			return filekey;
		}

	}

	/**
	 * time holds the expiry instant in milliseconds, and isValid is true only while that instant
	 * is still in the future.
	 */
	private class CacheObject{
		long time;
		Object object;
		boolean isValid(){
			if(time - System.currentTimeMillis()>0){
				return true;
			}
			return false;
		}
	}


	Hashtable<String, CacheObject> cacheSearch=new Hashtable<String, SeeqpodModule.CacheObject>();

	/**
	 * Example: a search at time t stores an expiry of t+3,600,000. A repeat within the hour
	 * returns the same cached vector, and a later one fetches again and replaces the entry.
	 * Results are capped at 100 items.
	 */
	public Vector<MediaItem> search(String tag){
		CacheObject cobj = cacheSearch.get(tag);
		if(cobj!=null){
			if(cobj.isValid()){
				return (Vector<MediaItem>)cobj.object;
			}
		}		
		SeeqpodService srv=new SeeqpodService();
		Vector<MediaItem> items= srv.getPlaylist(tag,100);
		cobj  = new CacheObject();
		cobj.object=items;
		cobj.time= System.currentTimeMillis()+3600000;
		cacheSearch.put(tag, cobj); 
		return items;
	}


}
