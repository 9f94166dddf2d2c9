/*
 * Formats lyrics for the remote as an HTML table, one page at a time, with pages numbered from 1.
 * The constructor keeps the trimmed, non-blank lines. getFormattedString fills nb_lines rows by
 * nbCols columns, column after column, and hasPreviousPage and hasNextPage use the same page size.
 */
package org.galbetec.util.lyrics;

import java.util.ArrayList;

import org.galbetec.util.StringUtil;

/** 
 * Cette classe permet de formater du texte (en particulier des paroles) qui seront venus sur la télécommande
 */ 
public class LyricsFormatForWeb {
	
	public int nb_lines = 10;
	public final static int MAX_WIDTH = 580;
	
	private String lyrics = "";
	private int currentPage = -1;
	private int nbCols = -1;
	private ArrayList<String> linesAL = null;
	
	
	public LyricsFormatForWeb(String lyrics, int currentPage, int nb_cols, int nb_lines) {
		this.lyrics = lyrics;
		this.currentPage = currentPage;
		this.nbCols = nb_cols;
		this.linesAL = new ArrayList<String>();
		this.nb_lines = nb_lines;
		
		this.createLines();
	}
	
	/** Transforme la liste de String en liste de lignes (1 ligne au plus par String) */
	private void createLines(){
		linesAL.clear();
		String[] lines = StringUtil.split(lyrics, "\n");
		for (int i = 0; i < lines.length; i++) {
			// Blank lines are dropped, so they take no cell.
			if ( ! lines[i].trim().equals("") ) {
				linesAL.add(lines[i].trim());
			}
		}
	}
	
	
	public String getFormattedString(String fontSize){
		if ( nbCols <= 0 ) {
			nbCols = 1;
		}
		// Integer division: 3 columns give cells 580 / 3 = 193 wide.
		int tailleColonne = MAX_WIDTH / nbCols;
		
		// First line of the page: 10 rows, 2 columns and page 2 give 10 * 2 * 1 = 20.
		int indiceDepart = nb_lines * nbCols * (currentPage - 1);
		
		String retour = "<table align=\"center\" width=\"" + MAX_WIDTH + "\">";
		for ( int i = 0; i < nb_lines; i++) {
			retour += "<tr>";		
			
			for ( int j = 0; j < nbCols; j++) {
				retour += "<td width=\"" + tailleColonne + "\">";

				if ( indiceDepart + j*nb_lines < linesAL.size() ) {
				
					retour += "<font size=\"" + fontSize + "\">";
					retour += escapeHtml( linesAL.get( indiceDepart + j*nb_lines ) );
					retour += "</font>";
				}
				else {
					retour += "&nbsp;";
				}
				
				retour += "</td>";				
			}
			retour += "</tr>";
			indiceDepart += 1;
		}
		retour += "</table>";
		
		return retour;
	}
	
	
	private static String escapeHtml(String s){
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	public boolean hasPreviousPage(){
		if ( currentPage > 1 ) return true;
		return false;
	}
	
	public boolean hasNextPage(){
		// A next page exists when its first index, here 2 * 2 * 10 = 40, is still within linesAL.
		int indiceDepartNext = currentPage * nbCols * nb_lines;
		
		if ( indiceDepartNext < linesAL.size() ) return true;
		return false;
	}
	
}
