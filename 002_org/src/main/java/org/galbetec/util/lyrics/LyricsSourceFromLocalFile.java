package org.galbetec.util.lyrics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.galbetec.data.Music;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;

/** 
 * Cette classe permet de récupérer les paroles d'une musique sur le disque dur.
 * 
 * Les paroles sont conservées dans un fichier par musique, dans le répertoire configuré
 * (ou le répertoire par défaut).
 * 
 * Il est ainsi possible d'obtenir "simplement" les paroles d'une musique
 */ 
public class LyricsSourceFromLocalFile extends LyricsSource {

	private Music music = null;
	private String lyrics = ""; 
	
	
	public LyricsSourceFromLocalFile(Music m) {
		this.music = m;
	
		// Loads at construction. A missing or rejected file leaves lyrics as "".
		this.getLyricsFromDir();
	}
	
	
	/** Charge les paroles correspondantes à la Music */
	private void getLyricsFromDir(){
		File lyricsFile = getLyricsFile();
		
		if ( lyricsFile != null && lyricsFile.exists() ) {
			try{
				FileReader fr = new FileReader(lyricsFile);
				BufferedReader br = new BufferedReader(fr);
				String line = null;
				while (( line = br.readLine()) != null){
					// Every line gets "\n", so a file with at least one line always yields
					// non-empty lyrics.
					lyrics += line + "\n";
				}
				br.close();
				fr.close();
			}
			catch(IOException exc){
				System.out.println("Erreur lors de la récupération de paroles.");
			}
		}
	}
	
	
	/** Retourne le fichier contenant les paroles (crée si nécessaire les répertoires) */
	private File getLyricsFile(){
		// Loading and saving build the same name from artist, album and title, so a save is found
		// again by the next load.
		String filename = this.music.getArtist() + "-" + this.music.getAlbum() + "-" + this.music.getTitle() + ".hplyr";
		
		String pathLyricsDirectory = HPConf.getString(HPConf.OPTIONS_MUSIC_LYRICS_DIR);
		if ( pathLyricsDirectory.equals("") ) {
			pathLyricsDirectory = IOUtil.getDefaultLyricsDirectoryPath();
		}
		String completeFilename = pathLyricsDirectory + "/" + filename;
		
		File dir = new File(pathLyricsDirectory);
		if ( dir == null || dir.exists() == false ) {
			dir.mkdirs();
		}
		
		File lyricsFile = new File( completeFilename );
		try {
			String basePath = dir.getCanonicalPath();
			// The trailing separator keeps a sibling such as "lyrics2" from passing the prefix
			// test for "lyrics".
			if ( !basePath.endsWith(File.separator) ) {
				basePath += File.separator;
			}
			// A name whose parts lead outside the directory yields null, so both loading and
			// saving then do nothing.
			if ( !lyricsFile.getCanonicalPath().startsWith(basePath) ) {
				return null;
			}
		}
		catch (IOException exc) {
			return null;
		}
		
		return lyricsFile;
	}
	
	
	/**
	 * Retourne les paroles de la Music
	 */
	@Override
	public String getLyrics() {
		return this.lyrics;
	}
	
	
	/** Sauvegarde les paroles */
	public void saveLyrics(String lyrics){
		File lyricsFile = getLyricsFile();
		
		if ( lyricsFile != null ) {
			try {
				// An existing file for this music is overwritten.
				FileWriter fw = new FileWriter(lyricsFile);
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(lyrics);
				bw.close();
				fw.close();
			}
			catch (IOException exc) {
				System.out.println("Erreur lors de la sauvegarde des paroles.");
			}
		}
	}
	
}
