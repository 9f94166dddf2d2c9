/*
 * Reads lyrics from the first USLT frame of a local audio file's tag through the entagged library.
 * The constructor runs extractFromMusicFile at once. getLyrics returns that text, or an empty
 * string when the music is null, the path is empty or a stream URL, the frame is absent, or the
 * file cannot be read.
 */
package org.galbetec.util.lyrics;

import entagged.audioformats.AudioFile;
import entagged.audioformats.AudioFileIO;
import entagged.audioformats.Tag;
import entagged.audioformats.exceptions.CannotReadException;
import entagged.audioformats.mp3.util.id3frames.GenericId3Frame;

import java.io.File;
import java.util.List;

import org.galbetec.data.Music;

/**
 * This class permit to obtain the lyrics from the USLT tag
 * of the music file.
 */
public class LyricsSourceFromTag extends LyricsSource {

	Music music;
	String lyric = "";
	
	public LyricsSourceFromTag(Music m) {
		this.music = m;
		
		this.extractFromMusicFile();
	}
	
	
	/** related to entagged api for ID3 tags */
	public void extractFromMusicFile() {
		
		if ( music == null ) {
			return;
		}
		
		// The play path is preferred; the stored path is used when it is null or empty.
		String filename = music.getPlayPath();
		if ( filename == null || filename.equals("") ) {
			filename = music.getPath();
		}
		
		if ( filename.equals("") ) return;
		// Network streams have no local file to read tags from.
		if ( filename.toLowerCase().startsWith("http:") )  return;
    	if ( filename.toLowerCase().startsWith("mms:") ) return;
    	if ( filename.toLowerCase().startsWith("rtsp:") ) return;
    	
        try {
            File oSourceFile = new File(filename);
            AudioFile afile = AudioFileIO.read(oSourceFile);
            Tag tag = afile.getTag();
            
            if ( tag.hasField("USLT") ) {
            	List<?> liste = tag.get("USLT");
            	if ( liste != null && liste.size() > 0 ) {
            		Object obj = liste.get(0);
            		if ( obj instanceof GenericId3Frame ) {
            			GenericId3Frame lyricsId3 = (GenericId3Frame)obj;
            			if ( lyricsId3 != null ) {
            				// The frame's raw bytes are decoded with the platform default charset.
            				this.lyric = new String(lyricsId3.getData());
                    	}
            		}
            	}
            }
            
        } catch (CannotReadException exc) {
        	// Read failures are only logged, and lyric stays empty.
        	System.out.println("ID3TagAccessor.init : Impossible de lire le fichier " + filename + ".\n" +
    			"Il est certainement corrompu.");
        }
	}
	
	
	/** Returns the lyrics from this source */
	@Override
	public String getLyrics(){
		return this.lyric;
	}
	
}
