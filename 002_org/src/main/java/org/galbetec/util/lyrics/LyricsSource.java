package org.galbetec.util.lyrics;

import java.io.UnsupportedEncodingException;

import org.galbetec.data.Music;
import org.galbetec.util.HPConf;

/** 
 * Cette classe représente une source de Lyrics : le disque dur (fichier non musical), 
 * les tags du fichier musical ou un site Internet.
 */ 
public abstract class LyricsSource {

	public abstract String getLyrics();
	
	/** 
	 * Cette méthode pour un objet à partir duquel on veut les paroles, 
	 * utilise la méthode adéquate, sauvegarde les paroles si elles ne viennent pas du répertoire dédié.
	 */
	public static String getLyricsFromMusic(Music music) {
		// Etape 1 : recherche dans le répertoire dédié
		LyricsSourceFromLocalFile localSource = new LyricsSourceFromLocalFile(music);
		String llyrics = localSource.getLyrics();
		
		boolean fromFile = true;
		
		// Etape 2 : recherche dans les tags du fichier
		if ( llyrics.equals("") ) {
			// Once the local file gave nothing, anything found later is written back, so the next
			// call stops at step 1.
			fromFile = false;
			LyricsSourceFromTag tagSource = new LyricsSourceFromTag(music);
			try {
				// The tag text is encoded as cp1252 bytes and those bytes are read back as
				// ISO-8859-1.
				llyrics = new String(tagSource.getLyrics().getBytes("cp1252"), "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
			}
		}
		
		// Etape 3 : recherche sur Internet
		if ( llyrics.equals("") ) {
			// The web lookup runs only when this option is enabled.
			boolean searchInternetLyrics = HPConf.getBool(HPConf.OPTIONS_MUSIC_LYRICS);
			if ( searchInternetLyrics ) {
				LyricsSourceFromSearchLyrics searchSource = new LyricsSourceFromSearchLyrics(music);
				llyrics = searchSource.getLyrics();
			}
		}
		
		// Etape 4 : Sauvegarde si non trouvé dans le répertoire dédié
		if ( !fromFile && !llyrics.equals("") ) {
			LyricsSourceFromLocalFile saveSource = new LyricsSourceFromLocalFile(music);
			saveSource.saveLyrics(llyrics);
		}
			
		return llyrics;
	}
	
}
