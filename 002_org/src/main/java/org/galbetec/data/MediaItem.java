/*
 * Base type for a playable media entry that holds a title, a path and a genre, plus play
 * statistics and an identifier derived lazily from the path. The identifier returned by getGUID
 * drives equals and is the key other classes use to look items up, so it should be settled before
 * the path changes. Subclasses may override the icon, display title and updateInfo hooks, which
 * here return empty or false values.
 */
package org.galbetec.data;

import java.util.Date;

import org.galbetec.util.GUIDGenerator;

public abstract class MediaItem {
	// Tant que l'album n'est pas déclaré GUID teste null et si oui essaye à nouveau suivant nom du dossier
	
	private transient String GUID = "";
    private String title = "";	
    
    private String path = ""; 
    private String genre = "";
    private transient String typeMedia = "";
    private transient Date lastTimePlayed = null;
    private transient int playCount = 0;
    
    public String getIcon() {
        return "";
    }
    
    public void setIcon(String icon) {
        
    }
    
    public String getTitle() {
        return title;
    }
    
    public String getDisplayTitle() {
        return getTitle();
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getPath() {
        return path;
    }
    
    public void setPath(String path) {
        this.path = path;
    }

    public String getGenre() {
        // An empty genre reads as "Inconnu", the same label the filters use for a missing tag.
        return genre.equals("") ? "Inconnu" : genre;
    }
    
    public void setGenre(String genre) {
        this.genre = genre;
    }
    
    public boolean updateInfo() {
        return false;
    }
    
    public String getPlayPath() {
        return this.getPath();
    }
    
    public String getGUID() {
    	// Generated once and then cached, so a later setPath does not change the identifier unless
    	// setGUID first resets it to empty.
    	if( this.GUID == null || this.GUID.equals("")) {
    		this.setGUID( org.galbetec.util.GUIDGenerator.makeGUID(this.getPath()));
    	}
        return GUID;
    }
    
    public void setGUID(String album) {
        this.GUID = album;
    }
    
    public String getTypeMedia() {
        return typeMedia;
    }
    
    public void setTypeMedia(String typeMedia) {
        this.typeMedia = typeMedia;
    }
    
    public Date getLastTimePlayed() {
        return this.lastTimePlayed;
    }
    
    public void setLastTimePlayed(Date date) {
        this.lastTimePlayed = date;
    }
    
    public int getPlayCount() {
        return this.playCount;
    }
    
    public void setPlayCount(int count) {
        this.playCount = count;
    }
    
    public boolean equals(MediaItem mi) {
        return (getGUID().equals(mi.getGUID()));
    }
    /**
     * 
     * @return nombre de jour écoulé depuis la dernière lecture (depuis le 01/01/1970 si jamais lu)
     */
    public int getDaysNumberSinceLastPlayed() {
    	int retour = 0;
    	Date from= this.getLastTimePlayed();
		if( from == null ) from = new Date(0) ;  // On se base sur le 01/01/1970
		Date now = new Date();
		// The milliseconds are divided by 86,400,000 and truncated, so 36 hours since the last
		// play gives 1; an item never played counts from Date(0).
		long diff = (now.getTime() - from.getTime());
		retour = (int)(diff / (1000*60*60*24));
    		
    	return retour;
    }

}
