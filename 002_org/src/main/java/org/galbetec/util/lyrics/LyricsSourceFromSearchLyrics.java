/*
 * Fetches lyrics for a Music from the printer-friendly page of a lyrics web site. The constructor
 * builds the URL from the artist and title and loads the page. It then takes the text of the first
 * style2 span. getLyrics returns that text, or an empty string when the page is empty or holds no
 * such span.
 */
package org.galbetec.util.lyrics;

import org.galbetec.data.Music;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;

/** 
 * Cette classe permet de récupérer des paroles sur Internet en utilisant le site "SeekaLyric".
 * 
 * Le but de cette classe est donc d'obtenir les paroles d'un Objet Music en utilisant
 * les informations disponibles sur cet objet (artiste - titre)
 * 
 */ 
public class LyricsSourceFromSearchLyrics extends LyricsSource {

	private String lyrics = "";
	private Music music = null;
	private String page = "";
	
	
	public LyricsSourceFromSearchLyrics(Music m) {
		this.music = m;
		
		this.getSearchLyricsPage();
		this.findLyricsPages();
	}
	

	private void findLyricsPages(){
		// Nothing to parse when the download gave null or an empty page, so lyrics stays empty.
		if ( page == null || page.equals("") ) {
			return;
		}
		else {
			// Premier link
			String tableauDepart = "<span class=\"style2\">";
			int depart = page.indexOf(tableauDepart);
			
			if ( depart != -1 ){
				depart += tableauDepart.length();
				String rest = page.substring(depart, page.length());
				String link = "</span>";
				
				int fin = rest.indexOf(link);
				// Without a closing span tag the page is ignored.
				if ( fin == -1 ) {
					return;
				}
				String lyricsHtml = rest.substring(0, fin);
				
				// Transformation et ajout
				lyrics = this.transformHTMLIntoLyrics(lyricsHtml);
				// Windows line endings are normalised first, then each doubled newline is
				// collapsed once.
				lyrics = lyrics.replaceAll("\r\n", "\n");
				lyrics = lyrics.replaceAll("\n\n", "\n");
			}
		}
	}
	
	
	private void getSearchLyricsPage(){
		String url = "";
		url = "http://www.seekalyric.com/printer_friendly/";
		// The path is the artist, then the title, and each is added only if set. For example,
		// artist "Les Amis" and title "L'été" give .../Les_Amis/L__t_.
		if ( music.getArtist() != null && ! music.getArtist().equals("") ) {
			String art = music.getArtist();
			
			// Transformation
			art = this.transformStringForSearch(art);
			art = this.transformSpecificArtist(art);
			
			// Ajout au link
			url += art + "/";
		}
		if ( music.getTitle() != null && ! music.getTitle().equals("") ) {
			String title = music.getTitle();
			
			// Transformation
			title = this.transformStringForSearch(title);
			// Unlike the artist, accented letters in the title become underscores rather than
			// plain letters.
			title = this.transformSpecificTitle(title);
			
			// Ajout au link
			url += title;
		}
		
		page = IOUtil.loadURLPage(url);
	}
	
	
	private String transformStringForSearch(String s){
		s = StringUtil.gsub(s, " ", "_");
		s = StringUtil.gsub(s, "'", "_");
		return s;
	}
	
	
	private String transformSpecificTitle(String s){
		s = StringUtil.gsub(s, "é", "_");
		s = StringUtil.gsub(s, "è", "_");
		s = StringUtil.gsub(s, "ê", "_");
		s = StringUtil.gsub(s, "ë", "_");
		
		s = StringUtil.gsub(s, "à", "_");
		s = StringUtil.gsub(s, "â", "_");
		
		return s;
	}
	
	
	private String transformSpecificArtist(String s){
		s = StringUtil.gsub(s, "é", "e");
		s = StringUtil.gsub(s, "è", "e");
		s = StringUtil.gsub(s, "ê", "e");
		s = StringUtil.gsub(s, "ë", "e");
		
		s = StringUtil.gsub(s, "à", "a");
		s = StringUtil.gsub(s, "â", "a");
		
		return s;
	}
	
	
	private String transformHTMLIntoLyrics(String s){
		// Only <br /> tags become newlines; any other markup stays in the text.
		s = StringUtil.gsub(s, "<br />", "\n");
		
		return s;
	}
	
	
	@Override
	public String getLyrics() {
		return lyrics;
	}

}
