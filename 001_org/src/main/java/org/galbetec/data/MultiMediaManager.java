/*
 * Routes media items to per-type manager objects and exposes one shared instance through
 * shareInstance. Each manager is created by its getter on first use, with initFilters called once
 * at creation. scanLocalDisk walks a directory, compares each file's path-derived GUID with keys
 * read from HPDB, and inserts the unseen ones. importMediaList parses an XML list with a
 * restricted XStream and inserts or updates each item by GUID. addMediaItem and removeMediaItem
 * dispatch on the item's runtime class, and getMediaManagerFor and getLibelleFromMediaType map
 * type codes to managers and display labels.
 */
package org.galbetec.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.galbetec.database.HPDB;
import org.galbetec.ihm.WaitDialog;
import org.galbetec.util.FreeNavService;
import org.galbetec.util.GUIDGenerator;
import org.galbetec.util.HPConf;
import org.galbetec.util.StreamUtils;
import org.galbetec.util.StringUtil;
import org.galbetec.util.XstreamFixedDomDriver;
import org.galbetec.util.java.FilenameFilterByPattern;

public class MultiMediaManager {
	/**
	 * Each manager field stays null until its getter first runs; the getters are the only code
	 * here that assigns them, so other code should go through the getters rather than read the
	 * fields.
	 */
	MusicManager musicManager = null;
	FilmManager filmManager = null;
	PhotoManager photoManager = null;
	WEBClipManager webClipManager = null;
	WEBTVManager webTVManager = null;
	WEBRadioManager webRadioManager = null;
	WEBVideoStreamManager webVideoManager = null;
	FreeBoxTVManager FBTVManager = null;
	RSSChannelManager RSSManager = null;
	PodcastChannelManager podcastManager = null;
	TeleSiteManager telesiteManager = null;

	/**
	 * Transient, so it is left out when this object is serialized; getCurrentPlaylist creates it
	 * on demand.
	 */
	transient MediaPlayList currentPlaylist ;

	/** The share instance. Only one MultiMediaManager instance is required */
	static transient MultiMediaManager instance;

	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static MultiMediaManager shareInstance(){
		if (instance == null){
			MultiMediaManager mm = new MultiMediaManager();
			setShareInstance(mm);
		}		
		return instance;
	}
	
	private static void setShareInstance(MultiMediaManager mm){
		instance = mm;
	}
	
	/**
	 * Returns the number of items actually inserted into HPDB, or 0 if anything outside the
	 * per-item insert and progress blocks throws.
	 */
	public int scanLocalDisk(File dir, boolean selectMusic, boolean selectVideo, boolean selectImage){
		try{
			FreeNavService fns = new FreeNavService();
			String listFilters = HPConf.getString(HPConf.SERVICES_FILTER_SYNCHRO);
			String[] filters = new String[]{};
			// A null or empty filter setting leaves filters empty, so tabFilters has length 0.
			if (listFilters != null && !listFilters.equals("")){
				filters = StringUtil.convertFilterStringToPatternString(listFilters, ";");	
			}
			FilenameFilterByPattern[] tabFilters = new FilenameFilterByPattern[filters.length];
			for(int i=0;i<filters.length;i++){
				tabFilters[i] = new FilenameFilterByPattern(filters[i]);
			}
			WaitDialog.updateText("Recherche des médias en cours...");
			List<?> mediaFiles = fns.getMediaFile(dir, true, selectMusic, selectVideo, selectImage, false, tabFilters);
			int countAdded = 0;
			// Keys are read once per selected type before the loop, so each file is checked with
			// an in-memory containsKey instead of a database query; an unselected type gets null.
			Hashtable<String, String> mkeys = selectMusic?HPDB.readKeyMedias(Music.class):null;
			Hashtable<String, String> vkeys = selectVideo?HPDB.readKeyMedias(Film.class):null;
			Hashtable<String, String> ikeys = selectImage?HPDB.readKeyMedias(Photo.class):null;
			for (int i=0; i < mediaFiles.size(); i++){
				File file;
				// Entries may be Shortcut objects, in which case the file they point to is used.
				if (mediaFiles.get(i) instanceof org.galbetec.util.Shortcut){
					file = ((org.galbetec.util.Shortcut)mediaFiles.get(i)).getFile();
				}
				else{
					file = (File)mediaFiles.get(i);					
				}
				String path = file.getAbsolutePath();
				// Types are tested in the order music, image, video; a path matching none of them,
				// or whose type was not selected, gets null keys and is skipped.
				Hashtable<String, String> keys=selectMusic&&fns.isMusicFile(path)?mkeys:(selectImage&&fns.isImageFile(path)?ikeys:(selectVideo&&fns.isVideoFile(path)?vkeys:null));
				// The GUID is derived from the absolute path, so a file already stored under the
				// same path is not inserted again.
				if (keys != null && !keys.containsKey(GUIDGenerator.makeGUID(path))){
					MediaItem item = fns.makeMediaItem(path);
					// Film genre and Photo album come from the parent directory name, so
					// /media/Comedies/x.avi gets the genre "Comedies".
					if (item instanceof Music){
						((Music)item).updateInfoFromID3();
					}
					else if (item instanceof Film){
						((Film)item).setGenre(file.getParentFile().getName());
					}
					else if (item instanceof Photo){
						((Photo)item).setAlbum(file.getParentFile().getName());
					}
					// An insert failure is logged and the loop moves on; countAdded grows only
					// after a successful insert.
					try{
						item.setGUID(GUIDGenerator.makeGUID(path));
						HPDB.insertMedia(item);
						countAdded++;
					}
					catch(Exception e){
						System.out.println("HPDB.insertMedia error: "+e.getMessage());
					}
				}
				try{
					// Runs for every file, skipped ones included, and has its own catch so a
					// progress-display error does not end the scan.
					WaitDialog.updateCounter("Ajout de médias en cours...", 2000L, countAdded, mediaFiles.size());
				}
				catch(Exception e){
					System.out.println("HPDB.insertMedia error: "+e.getMessage());
				}
			}
			return countAdded;
		}
		catch(Exception e){
			System.out.println("scanLocalDisk error: "+e.getMessage());
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * The whole stream is buffered in memory before parsing; a root that is not a Vector, or any
	 * parse error, ends in the catch and returns -1.
	 */
	public int importMediaList(InputStream stream){
		try{
			com.thoughtworks.xstream.XStream xmlParser = getExternalXMLFormatter();
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			StreamUtils.copy(stream, bout);
			ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());
			Vector list = (Vector)xmlParser.fromXML(bin);
			return importMediaList(list);
		}
		catch(Exception e){
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Keys are read from HPDB once per concrete class and cached in mediaKeys. A non-MediaItem
	 * element fails the cast outside the inner try and makes the method return -1.
	 */
	public int importMediaList(Vector<MediaItem> list){
		try{
			Hashtable<Class<?>, Hashtable<String, String>> mediaKeys = new Hashtable<Class<?>, Hashtable<String,String>>();
			for(int i=0;i<list.size();i++){
				MediaItem item = (MediaItem) list.elementAt(i);
				Hashtable<String, String> keys = mediaKeys.get(item.getClass());
				if (keys == null){
					keys = HPDB.readKeyMedias(item.getClass());
					mediaKeys.put(item.getClass(), keys);
				}
				try{
					// Newly inserted GUIDs are added to the cache below, so a GUID repeated later
					// in the same list becomes an update instead of a second insert.
					if (keys.containsKey(item.getGUID())){ // Media exists => update...
						HPDB.updateMedia(item);
					}
					else{ // Adding Media...
						HPDB.insertMedia(item);
						keys.put(item.getGUID(), item.getGUID());
					}
					
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			// Returns the list size even when some items failed individually inside the inner
			// catch.
			return list.size();
		}
		catch(Exception e){
			e.printStackTrace();	
		}
		return -1;
	}
	
	// Vérifie si un média a sa ressource sur le PC ou non...
	public boolean isMediaPC(MediaItem item){
		String path = item.getPath().toLowerCase();
		if (!(item instanceof WEBClip) && 
			!path.startsWith("http:") && 
			!path.startsWith("mms:") && 
			!path.startsWith("ftp:") && 
			!path.startsWith("rtsp:")){
			return true;
		}
		return false;
	}
	
	/**
	 * If the existence check throws, the item is silently not added.
	 */
	public void addMediaItem(MediaItem item){
		boolean exists = false;
		try{
			exists = HPDB.existMedia(item.getGUID(), item.getClass());
		}
		catch(Exception e){
			return;
		}
		
		// Removing an existing copy first makes this method act as a replace for a GUID already
		// stored.
		if (exists) { // update if exist
			removeMediaItem(item);
		}

		// Branches are tested in order and only the first matching one runs; an item of any other
		// class is ignored.
		if (item instanceof Music) {
			getMusicManager().addMediaItem(item);
		} else if (item instanceof Film) {
			getFilmManager().addMediaItem(item);
		} else if (item instanceof Photo) {
			((Photo) item).setAlbum(new File(item.getPath()).getParentFile().getName());
			getPhotoManager().addMediaItem(item);
		} else if (item instanceof WEBClip) {
			getWebClipManager().addMediaItem(item);
		} else if (item instanceof WEBTV) {
			getWebTVManager().addMediaItem(item);
		} else if (item instanceof WEBRadio) {
			getWebRadioManager().addMediaItem(item);
		} else if (item instanceof WEBVideoStream) {
			getWebVideoStreamManager().addMediaItem(item);
		}else if (item instanceof FreeBoxTV) {
			getFBTVManager().addMediaItem(item);
		}else if (item instanceof RSSChannel) {
			// RSS and podcast channels refresh their own information before being handed to their
			// manager.
			item.updateInfo();
			getRSSManager().addMediaItem(item);	
		}else if (item instanceof PodcastChannel) {
			item.updateInfo();
			getPodcastManager().addMediaItem(item);	
		}else if (item instanceof TeleSite) {
			getTeleSiteManager().addMediaItem(item);
		}		
	}
	
	/**
	 * Removes items one by one in list order through removeMediaItem.
	 */
	public void removeMediaItems(Vector<MediaItem> mediaItems){
		for(int i=0;i<mediaItems.size();i++){
			MediaItem item = (MediaItem)mediaItems.elementAt(i);
			removeMediaItem(item);
		}
	}
	
	/**
	 * Like addMediaItem, every branch goes through the lazy getters, so a manager that has not
	 * been created yet is created first.
	 */
	public void removeMediaItem(MediaItem item){
		if (item instanceof Music) {
			getMusicManager().removeMediaItem(item);
		} else if (item instanceof Film) {
			getFilmManager().removeMediaItem(item);
		} else if (item instanceof Photo) {
			getPhotoManager().removeMediaItem(item);
		} else if (item instanceof WEBClip) {
			getWebClipManager().removeMediaItem(item);
		} else if (item instanceof WEBTV) {
			getWebTVManager().removeMediaItem(item);
		} else if (item instanceof WEBRadio) {
			getWebRadioManager().removeMediaItem(item);
		} else if (item instanceof WEBVideoStream) {
			getWebVideoStreamManager().removeMediaItem(item);
		}else if (item instanceof FreeBoxTV) {
			getFBTVManager().removeMediaItem(item);
		}else if (item instanceof RSSChannel) {
			getRSSManager().removeMediaItem(item);	
		}else if (item instanceof PodcastChannel) {
			getPodcastManager().removeMediaItem(item);	
		}else if (item instanceof TeleSite) {
			getTeleSiteManager().removeMediaItem(item);	
		}
	}
	
	/**
	 * Permits any type under org.galbetec through the wildcard and maps short element names such
	 * as Video to Film and Selection to MediaPlayList.
	 */
	public static com.thoughtworks.xstream.XStream getXMLFormatter(){
		com.thoughtworks.xstream.XStream xstream = new com.thoughtworks.xstream.XStream(new XstreamFixedDomDriver());
		xstream.allowTypesByWildcard(new String[] { "org.galbetec.**" });
		xstream.alias("MultiMediaManager",MultiMediaManager.class);
		xstream.alias("PlayListManager",PlayListManager.class);
		xstream.alias("Music",Music.class);
		xstream.alias("Video",Film.class);
		xstream.alias("Photo",Photo.class);
		xstream.alias("Clip",WEBClip.class);
		xstream.alias("Radio",WEBRadio.class);
		xstream.alias("TV",WEBTV.class);
		xstream.alias("VOD",WEBVideoStream.class);
		xstream.alias("FreeBoxTV",FreeBoxTV.class);
		xstream.alias("RSSChannel",RSSChannel.class);
		xstream.alias("PodcastChannel",PodcastChannel.class);
		xstream.alias("TeleSite",TeleSite.class);
		xstream.alias("Selection",MediaPlayList.class);
		return xstream;
	}

	/**
	 * Starts from denying every type, then allows nulls, primitives, arrays, collections, maps,
	 * String, Date and this class's package tree. It uses the same item aliases as
	 * getXMLFormatter, plus Medias for the root Vector, but has no aliases for MultiMediaManager,
	 * PlayListManager or MediaPlayList.
	 */
	public static com.thoughtworks.xstream.XStream getExternalXMLFormatter(){
		com.thoughtworks.xstream.XStream xstream = new com.thoughtworks.xstream.XStream(new XstreamFixedDomDriver());
		xstream.addPermission(com.thoughtworks.xstream.security.NoTypePermission.NONE);
		xstream.addPermission(com.thoughtworks.xstream.security.NullPermission.NULL);
		xstream.addPermission(com.thoughtworks.xstream.security.PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(com.thoughtworks.xstream.security.ArrayTypePermission.ARRAYS);
		xstream.allowTypeHierarchy(java.util.Collection.class);
		xstream.allowTypeHierarchy(java.util.Map.class);
		xstream.allowTypeHierarchy(java.util.Map.Entry.class);
		xstream.allowTypes(new Class[]{String.class, java.util.Date.class});
		xstream.allowTypesByWildcard(new String[]{MultiMediaManager.class.getPackage().getName() + ".**"});
		xstream.alias("Medias",java.util.Vector.class);
		xstream.alias("Music",Music.class);
		xstream.alias("Video",Film.class);
		xstream.alias("Photo",Photo.class);
		xstream.alias("Clip",WEBClip.class);
		xstream.alias("Radio",WEBRadio.class);
		xstream.alias("TV",WEBTV.class);
		xstream.alias("VOD",WEBVideoStream.class);
		xstream.alias("FreeBoxTV",FreeBoxTV.class);
		xstream.alias("RSSChannel",RSSChannel.class);
		xstream.alias("PodcastChannel",PodcastChannel.class);
		xstream.alias("TeleSite",TeleSite.class);
		return xstream;
	}
	
	/**
	 * Like every manager getter below, it calls initFilters exactly once, right after construction
	 * and before the manager is first returned.
	 */
	public MusicManager getMusicManager() {
		if (musicManager== null){
			musicManager = new MusicManager();
			musicManager.initFilters();
		}
		return musicManager;
	}
	
	public FilmManager getFilmManager() {
		if (filmManager== null){
			filmManager = new FilmManager();
			filmManager.initFilters();
		}
		return filmManager;
	}
	
	public PhotoManager getPhotoManager() {
		if (photoManager== null){
			photoManager = new PhotoManager();
			photoManager.initFilters();
		}		
		return photoManager;
	}
	
	public WEBClipManager getWebClipManager() {
		if (webClipManager== null){
			webClipManager = new WEBClipManager();
			webClipManager.initFilters();
		}		
		return webClipManager;
	}

	public WEBTVManager getWebTVManager() {
		if (webTVManager== null){
			webTVManager = new WEBTVManager();
			webTVManager.initFilters();
		}		
		return webTVManager;
	}
	
	public WEBRadioManager getWebRadioManager() {
		if (webRadioManager== null){
			webRadioManager = new WEBRadioManager();
			webRadioManager.initFilters();
		}		
		return webRadioManager;
	}
	
	public WEBVideoStreamManager getWebVideoStreamManager() {
		if (webVideoManager== null){
			webVideoManager = new WEBVideoStreamManager();
			webVideoManager.initFilters();
		}		
		return webVideoManager;
	}
	
	/**
	 * The playlist is created empty and, unlike the managers, needs no filter setup.
	 */
	public MediaPlayList getCurrentPlaylist() {
		if (currentPlaylist== null){
			currentPlaylist = new MediaPlayList();
		}		
		return currentPlaylist;
	}

	public FreeBoxTVManager getFBTVManager() {
		if (FBTVManager== null){
			FBTVManager = new FreeBoxTVManager();
			FBTVManager.initFilters();
		}		
		return FBTVManager;
	}

	public RSSChannelManager getRSSManager() {
		if (RSSManager== null){
			RSSManager = new RSSChannelManager();
			RSSManager.initFilters();
		}		
		return RSSManager;
	}

	public PodcastChannelManager getPodcastManager() {
		if (podcastManager== null){
			podcastManager = new PodcastChannelManager();
			podcastManager.initFilters();
		}		
		return podcastManager;
	}

	public TeleSiteManager getTeleSiteManager() {
		if (telesiteManager== null){
			telesiteManager = new TeleSiteManager();
			telesiteManager.initFilters();
		}		
		return telesiteManager;
	}
	/**
	 * Codes are compared case-sensitively with equals; an unknown code or null returns null.
	 */
	public MediaManager getMediaManagerFor(String typeMedia){
		if ("FILM".equals(typeMedia)){
			return getFilmManager();
		}
		if ("FBTV".equals(typeMedia)){
			return getFBTVManager();
		}
		if ("MUSIC".equals(typeMedia)){
			return getMusicManager();
		}
		if ("PHOTO".equals(typeMedia)){
			return getPhotoManager();
		}
		if ("PODCAST".equals(typeMedia)){
			return getPodcastManager();
		}
		if ("RSS".equals(typeMedia)){
			return getRSSManager();
		}
		if ("WEBCLIP".equals(typeMedia)){
			return getWebClipManager();
		}
		if ("WEBRADIO".equals(typeMedia)){
			return getWebRadioManager();
		}
		if ("WEBTV".equals(typeMedia)){
			return getWebTVManager();
		}
		if ("WEBVIDEO".equals(typeMedia)){
			return getWebVideoStreamManager();
		}
		if ("TELESITE".equals(typeMedia)){
			return getTeleSiteManager();
		}
		return null;
	}
	
	/**
	 * Covers the same codes as getMediaManagerFor except WEBVIDEO, which returns null just as an
	 * unknown code does.
	 */
	public String getLibelleFromMediaType(String typeMedia){
		if ("FILM".equals(typeMedia)){
			return "Film";
		}
		if ("FBTV".equals(typeMedia)){
			return "FreeBoxTV";
		}
		if ("MUSIC".equals(typeMedia)){
			return "Musique";
		}
		if ("PHOTO".equals(typeMedia)){
			return "Photo";
		}
		if ("PODCAST".equals(typeMedia)){
			return "Podcast";
		}
		if ("RSS".equals(typeMedia)){
			return "RSS";
		}
		if ("WEBCLIP".equals(typeMedia)){
			return "WebClip";
		}
		if ("WEBRADIO".equals(typeMedia)){
			return "WebRadio";
		}
		if ("WEBTV".equals(typeMedia)){
			return "WebTV";
		}
		if ("TELESITE".equals(typeMedia)){
			return "TeleSite";
		}
		return null;
	}
}
