/*
 * Keeps, for each service name, a list of favorites (name and URL pairs) in memory and mirrors the
 * whole map to an XML file through XStream. getInstance creates one shared manager on first use,
 * with favorites.xml in the user directory from IOUtil as its file. If that directory is null, it
 * gets no file, so changes live only in memory. The constructor loads the file once. Each method
 * that changes the map then rewrites the entire file through silentSave, which prints I/O errors
 * and carries on.
 */
package org.galbetec.util;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FavoriteManager {
	private static FavoriteManager INSTANCE = null;
	
	/**
	 * Synchronized so that two threads making the first call cannot build two managers that each
	 * load and later overwrite the same file.
	 */
	public static synchronized FavoriteManager getInstance() {
		if (INSTANCE==null) {
			File hpdir = IOUtil.getHPUserHome();
			if (hpdir==null) {
				System.out.println("HomePlayer user directory is unavailable. Favorites won't be saved");
				INSTANCE = new FavoriteManager(null);
			} else {
				INSTANCE = new FavoriteManager(new File(hpdir,"favorites.xml"));
			}
		}
		return INSTANCE;
	}
	
	/** Map associating service names with list of favorites */
	private Map<String,List<Favorite>> serviceFavorites;
	/** XML file the favorites are stored in */
	private final File saveFile;
	
	/**
	 * Load failures never escape, so a manager always exists. If the read fails before anything is
	 * assigned, the map stays the empty one created above. A RuntimeException, such as from
	 * parsing a malformed file, explicitly resets it to empty.
	 */
	private FavoriteManager(File saveFile) {
		this.serviceFavorites = new HashMap<String,List<Favorite>>();
		this.saveFile = saveFile;
		try {
			load();
		} catch (IOException e) {
			System.out.println("Erreur lors du chargement des favoris depuis "
					+ saveFile
					+ ": "
					+ e.getMessage());
		} catch (RuntimeException e) {
			this.serviceFavorites = new HashMap<String,List<Favorite>>();
			System.out.println("Erreur lors du chargement des favoris depuis "
					+ saveFile
					+ ": "
					+ e.getMessage());
		}
	}
	
	public void addFavorite(String serviceName, String favName, String favUrl) {
		addFavorite(serviceName, new Favorite(favName, favUrl));
	}
	public void addFavorite(String serviceName, Favorite fav) {
		
		List<Favorite> favorites = (List<Favorite>) serviceFavorites.get(serviceName);
		if (favorites==null) {
			favorites = new ArrayList<Favorite>();
			serviceFavorites.put(serviceName, favorites);
		}
		// The new favorite goes to the front, and any older entry with the same URL further down
		// is dropped. Example: [A(u1), B(u2)] plus C(u1) gives [C, B].
		favorites.add(0,fav);
		
		// remove duplicates
		// note : it removes only duplicates of the current item
		// to remove any duplicate, use LinkedHashSet
		Iterator<?> iter = favorites.iterator();
		// Skips the element just inserted, so it is not compared with itself and removed.
		iter.next();
		while(iter.hasNext()) {
			Favorite fav2 = (Favorite) iter.next();
			if (fav2!=null && fav!=null) {
				if (fav.getUrl().equals(fav2.getUrl())) {
					iter.remove();
				}
			}
		}

		silentSave();
	}
	
	public Set<?> getServiceNames() {
		return Collections.unmodifiableSet(serviceFavorites.keySet());
	}
	
	public List<Favorite> getFavorites(String serviceName) {
		List<Favorite> favs = serviceFavorites.get(serviceName);
		// Returns a read-only view of the stored list. For an unknown service it returns a fresh
		// list that is not stored, so adding to it changes nothing here.
		return (favs!=null) ? Collections.unmodifiableList(favs) : new ArrayList<Favorite>();
	}
	
	/** Supprime le nième favoris du service donné */
	public void removeFavorite(String serviceName, int favIdx) {
		List<Favorite> favs = serviceFavorites.get(serviceName);
		if (favs==null) {
			System.out.println("[FavoriteManager.removeFavorite] No favorite registered for service " + serviceName);
			return;
		}
		// An index at or past the end is reported and ignored rather than thrown.
		if (favs.size() <= favIdx) {
			System.out.println("[FavoriteManager.removeFavorite] no " + favIdx + "th favorite : favorite list ="+ favs);
			return;
		}
		favs.remove(favIdx);
		// Dropping the service key once its list empties keeps getServiceNames from listing
		// services that have no favorites.
		if (favs.isEmpty()) serviceFavorites.remove(serviceName);
		silentSave();
	}
	
	public void removeAllFavorites(String serviceName) {
		serviceFavorites.remove(serviceName);
		silentSave();
	}
	
	
	private synchronized void load() throws IOException {
		// A missing file leaves the current map unchanged; this is the normal first-run case.
		if (saveFile==null || !saveFile.exists()) return; // give up
			
		XStream xstream = getXstream();
		
		FileInputStream instream = new FileInputStream(saveFile); 
	    serviceFavorites = (Map<String,List<Favorite>>) xstream.fromXML(instream);
	    
	    // A document whose root deserializes to null is treated as an empty database.
	    if (serviceFavorites == null) serviceFavorites =  new HashMap<String,List<Favorite>>();
	    
	    instream.close();
	}
	
	private void silentSave() {
		try {
			save();
		} catch (IOException e) {
			System.out.println("Erreur lors de la sauvegarde des favoris : " + e.getMessage());
		}
	}
	
	private synchronized void save() throws IOException {
		if (saveFile==null) return; // give up
		IOUtil.saveXML(getXstream(), saveFile, serviceFavorites);
	}
	
	/**
	 * These aliases fix the tag names written to and expected in favorites.xml, so renaming one
	 * changes which stored files load can read back. The wildcard permits deserializing classes
	 * from the org.galbetec packages.
	 */
	private static XStream getXstream() {
		XStream xstream = new XStream(new XstreamFixedDomDriver());
		xstream.allowTypesByWildcard(new String[] { "org.galbetec.**" });
		xstream.alias("favorites-database", Map.class); // use our own start tag
		xstream.alias("service", Map.Entry.class); // rename Map.Entry tag
		xstream.alias("service-name", String.class); // rename String tag
		xstream.alias("favorite-list", List.class); // rename List tag
		
		
		xstream.alias("favorite", Favorite.class); // rename Favorite tag
        xstream.aliasField("name", Favorite.class, "name"); // rename name
        xstream.aliasField("url", Favorite.class, "url"); // rename url
        return xstream;
	}


}
