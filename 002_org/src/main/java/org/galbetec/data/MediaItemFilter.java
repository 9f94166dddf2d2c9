/*
 * Describes how media items are grouped: one of the BY_* modes, chosen by string, plus an optional
 * value. Each mode becomes a getter name read reflectively from an item, a database column name, a
 * display label and an icon path, and fromString maps labels back to modes. MediaManager uses
 * getMediaItemFilterTag and acceptMediaItem to list the tags and to select the items that carry
 * one.
 */
package org.galbetec.data;

import org.galbetec.util.java.ClassUtil;

public class MediaItemFilter {
    
    /**
     * Aucun filtre
     */
    public final static String NONE = "NONE";
    /**
     * Filtre par Genre
     */
    public final static String BY_GENRE = "BY_GENRE";
    /**
     * Filtre par Artiste
     */
    public final static String BY_ARTIST = "BY_ARTIST";
    /**
     * Filtre par Album
     */
    public final static String BY_ALBUM = "BY_ALBUM";
    /**
     * Filtre par Pays
     */
    public final static String BY_COUNTRY = "BY_COUNTRY";
    /**
     * Filtre par Diffuseur pour une webradio
     */
    public final static String BY_BROADCAST = "BY_BROADCAST";
    /**
     * Filtre par Chaines pour une Web Video
     */
    public final static String BY_CHANNEL = "BY_CHANNEL";
    /**
     * Every method compares this with the constants by equals, so an unknown string behaves
     * exactly like NONE.
     */
    private String filter = NONE; // Le filtre par defaut
    private String filterValue = null;   // valeur de filtre si existe
    
    public MediaItemFilter() {
    }
    
    public MediaItemFilter(String filter) {
        setFilter(filter);
    }
    
    public String getFilter() {
        return filter;
    }
    
    public void setFilter(String filter) {
        this.filter = filter;
    }
    
    public String getMediaItemFilterTag(MediaItem item) {
        // BY_CHANNEL maps to getChannel, while NONE and unknown modes give an empty method name;
        // the result is cast to String, so the getter must return one.
        String methodName = getFilter().equals(BY_GENRE) ? "getGenre" :
            getFilter().equals(BY_ARTIST) ? "getArtist" :
                getFilter().equals(BY_ALBUM) ? "getAlbum" :
                    getFilter().equals(BY_COUNTRY) ? "getCountry" :
                        getFilter().equals(BY_BROADCAST) ? "getBroadcast" :
                            getFilter().equals(BY_CHANNEL) ? "getChannel" :
                                "";
        
        String retour = (String) ClassUtil.invokeMethod(item, methodName);
        
        // A getter that returns null is reported as "Inconnu", which matches getGenre's label for
        // an empty genre.
        if (retour == null) {
            retour = "Inconnu";
        }
        return retour;
    }
    public String getMediaItemFilterDBColumn(Class mediaType) {
        String retour = getFilter().equals(BY_GENRE) ? "genre" :
            getFilter().equals(BY_ARTIST) ? "artist" :
                getFilter().equals(BY_ALBUM) ? "album" :
                    getFilter().equals(BY_COUNTRY) ? "country" :
                        getFilter().equals(BY_BROADCAST) ? (mediaType.equals(WEBVideoStream.class)? "channel" : "broadcast") :
                                "GUID";
        
        return retour;
    }
    
    public boolean acceptMediaItem(MediaItem item, String tag) {
        String itemtag = getMediaItemFilterTag(item);
        // Blank tags count as "Inconnu", so callers can select untagged items with that label.
        if (itemtag.trim().length() == 0) {
            itemtag = "Inconnu";
        }
        // Each comma-separated part is trimmed and compared case-sensitively with the untrimmed
        // argument: "Rock, Pop" accepts "Pop" but not "pop" or " Pop".
        String[] itemtags = itemtag.split(",");
        for (int i = 0; itemtags != null && i < itemtags.length; i++) {
            if (itemtags[i].trim().equals(tag)) {
                return true;
            }
        }
        return false;
    }

    public String getName() {
        
        // BY_CHANNEL and NONE have no label and yield an empty string.
        String text = getFilter().equals(MediaItemFilter.BY_ALBUM) ? "Album" : (getFilter().equals(MediaItemFilter.BY_GENRE) ? "Genre" : getFilter().equals(MediaItemFilter.BY_ARTIST) ? "Artiste" : getFilter()
        .equals(MediaItemFilter.BY_COUNTRY) ? "Pays" : getFilter().equals(MediaItemFilter.BY_BROADCAST) ? "Diffuseur" : "");
        
        return text;
    }
    
    /**
     * Reverses getName for the five labelled modes; any other name, including null, returns null.
     */
    static public MediaItemFilter fromString(String n) {
        MediaItemFilter mif = null;
        if ("Album".equals(n)) mif = new MediaItemFilter(MediaItemFilter.BY_ALBUM);
        else if ("Artiste".equals(n)) mif = new MediaItemFilter(MediaItemFilter.BY_ARTIST);
        else if ("Diffuseur".equals(n)) mif = new MediaItemFilter(MediaItemFilter.BY_BROADCAST);
        else if ("Pays".equals(n)) mif = new MediaItemFilter(MediaItemFilter.BY_COUNTRY);
        else if ("Genre".equals(n)) mif = new MediaItemFilter(MediaItemFilter.BY_GENRE);
        return mif;
    }
    
    
    public String getIcon() {
        String icon = "";
        if (getFilter().equals(MediaItemFilter.BY_ALBUM)) {
            icon = "/org/galbetec/ihm/images/album.gif";
        } else if (getFilter().equals(MediaItemFilter.BY_GENRE)) {
            icon = "/org/galbetec/ihm/images/genre.gif";
        } else {
            icon = "/org/galbetec/ihm/images/artist.gif";
        }
        return icon;
    }

    /**
     * @return the filterValue
     */
    public String getFilterValue() {
        return this.filterValue;
    }

    /**
     * @param filterValue the filterValue to set
     */
    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }
    
    @Override
    public MediaItemFilter clone() {
        // Both fields are Strings, so sharing the references still gives an independent copy.
        MediaItemFilter retour = new MediaItemFilter();
        
        retour.setFilter(this.getFilter());
        retour.setFilterValue(this.getFilterValue());
        
        return retour;
    }
}
