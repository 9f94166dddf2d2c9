/*
 * Models a photo item whose genre and title can come from the JPEG's IPTC Keywords tag or from its
 * file path. getIPTC reads the image metadata and is used by both updateGenreFromIPTC and the
 * static getTitle. updateInfoFromFileName turns a user pattern naming Genre, Album and Title into
 * a regex. It first learns the order of the fields from the pattern text, then fills those fields
 * from the file name.
 */
package org.galbetec.data;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;

/**
 * Represente une photo pour l'application HomePlayer,
 * basee sur une metadonnee IPTC pour extraire le genre
 */
public class Photo extends MediaItem {
	
	/**
	 * Tags each new instance with the PHOTO media type before any path is set.
	 */
	public Photo(){
		super();
		setTypeMedia(nomType);
	}
	
	String album = "";
	public String getAlbum(){
		return album;
	}
	public void setAlbum(String album){
		this.album = album;
	}
	
	/**
	 * The photo file itself serves as its icon, so the icon is simply the item's path.
	 */
	public String getIcon() {
		return getPath();
	}
	
	/**
	 * Met a jour le genre a partir des mots-cles IPTC du fichier
	 */
	public boolean updateGenreFromIPTC() {
		String path = getPath();
		
		String tag = getIPTC(path);
		if (tag != null){
			// The keywords arrive space separated in one description, so "beach sunset" becomes
			// the genre "beach,sunset". Without a keyword tag the genre is left untouched and
			// false is returned.
			setGenre(tag.replaceAll(" ", ","));
			return true;
		}
		return false;
	}
	
	/**
	 * @param : String chemin du fichier
	 * @return : Titre du fichier, base sur son chemin + annotation IPTC 
	 */
	public static String getTitle(String path) {
		try {
	        // Keeps the text after the last '/'; a path with no '/' is kept whole. Any exception,
	        // such as one from a null path, yields an empty title.
	        String title = path.substring(path.lastIndexOf('/') + 1, path.length());
	        title = IOUtil.getFileName(title);   
	        
			String tag = getIPTC(path);
			if (tag != null) {
				title += " - " + tag;
			}
			return title;
		} catch (Exception e) {
			return "";
		}
	}
	
	public static String getIPTC(String path){
		// Only names ending in .jpg or .jpe, in any case, are read. Other files and any read error
		// give null.
		if (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpe")) {
			try {
				File img = new File(path);
				Metadata data = JpegMetadataReader.readMetadata(img);
				
				for (Iterator ite = data.getDirectories().iterator(); ite.hasNext();) {
					Directory directory = (Directory) ite.next();
					for (Iterator tagite = directory.getTags().iterator(); tagite.hasNext();) {
						Tag tag = (Tag) tagite.next();
						
						// The first tag named Keywords found in any directory wins, and its whole
						// description is returned as one string.
						if (tag.getTagName().equals("Keywords")) {
							String desc = tag.getDescription();
							return desc;
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return null;
	}
	
	public boolean updateInfoFromFileName(String pattern){
		// {/} marks a folder break. oriPattern uses the real separator, while extractPattern
		// doubles a backslash so it stays a literal inside the regex.
		String oriPattern = StringUtil.gsub(pattern, "{/}", File.separator);
		String extractPattern = StringUtil.gsub(pattern, "{/}", File.separator.equals("\\") ? "\\\\" : File.separator);
		
		// Each field name becomes a greedy group, so "Genre{/}Title" on a '/' system gives the
		// regex (.*)/(.*).
		if (pattern.indexOf("Genre") != -1)
			extractPattern = extractPattern.replaceAll("Genre", "(.*)");
		if (pattern.indexOf("Album") != -1)
			extractPattern = extractPattern.replaceAll("Album", "(.*)");
		if (pattern.indexOf("Title") != -1)
			extractPattern = extractPattern.replaceAll("Title", "(.*)");
		
		//Extraction des propprietes depuis le chemin theorique
		Vector<String> properties = new Vector<String>(); 		
		Pattern pat1 = Pattern.compile(extractPattern);
		Matcher m1 = pat1.matcher(oriPattern);
		
		// Matching that regex against the pattern text itself captures the field names in their
		// order, here Genre then Title.
		if (m1.find()) {
		    int count = m1.groupCount();		    
		    for (int i = 0; i < count; i++)
		    	properties.addElement(m1.group(i+1));
		}
		
		//Extraction des valeurs depuis le chemin du fichier
		String path = IOUtil.getFileName(getPath());		
		// The leading .* is greedy, so the groups bind to the last folders. For ".../Rock/Beach",
		// Genre is Rock and Title is Beach.
		Pattern pat2 = Pattern.compile(".*" + (File.separator.equals("\\") ? "\\\\" : File.separator) + extractPattern);
		Matcher m2 = pat2.matcher(path);
		
		if (m2.find()) {
		    int count = m2.groupCount();
		    boolean titleset = false, genreset = false, albumset = false;
		    for (int i = 0; i < count; i++) {
		    	String value = m2.group(i+1);
		    	
		    	//Recherche de la valeur corresponsdante
		    	String name = properties.elementAt(i).toString();
		    	if (name.equals("Title")) {
		    		// When a field name occurs more than once, only its first group is applied.
		    		if (!titleset){
		    			setTitle(value);
		    			titleset = true;
		    		}
		    	}
		    	else if (name.equals("Genre")){
		    		if (!genreset){
		    			setGenre(value);
		    			genreset = true;
		    		}
		    	}
		    	else if (name.equals("Album")) {
	    			if (!albumset){
	    				setAlbum(value);
	    				albumset = true;
	    			}
		    	}
		    }
		    return true;
		}
		return false;
	}
	
	public final static String nomType = "PHOTO";
	
}
