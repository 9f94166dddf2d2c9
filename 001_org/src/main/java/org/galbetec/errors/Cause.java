/*
 * Error causes, each carrying a French user message wrapped in html tags, which toString returns
 * in place of the constant name.
 */
package org.galbetec.errors;

public enum Cause {
	NO_INTERNET("<html>La connexion internet semble perdue.</html>"),
	UNKOWN("<html>Cause inconnue.</html>"),
	FILE_NOT_FOUND("<html>Le fichier n'existe pas</html>"),
	NO_PORT("<html>Le port d'écoute est déjà utilisé.</html>");
	
	private String libelle="";
	
	private Cause(String label){
		this.libelle=label;
		
	}
	@Override
	public String toString(){
		return this.libelle;
	}
	
}
