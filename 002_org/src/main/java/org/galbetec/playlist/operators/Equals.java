package org.galbetec.playlist.operators;

import org.galbetec.data.MediaItem;
import org.galbetec.playlist.DynaParam;
import org.galbetec.util.collections.MediaItemCollection;

/**
 * 
 * Elle sera responsable du filtre Equals.
 * 
 */
public class Equals extends Operator {

	public Equals() {
		super.setNbChildren(2);
		super.setLibelle("Egale à");
		super.setOperatorType(BOTH_TYPE);
	}

	/**
	 * Compares text case-insensitively, or numbers when the attribute is an Integer. Any other
	 * attribute type gives false.
	 */
	public boolean calculate(MediaItem media, DynaParam filter, Object attribute) {
		
		boolean retour = false;
		
		if (attribute instanceof String) {
			String attr = (String)attribute;
			String returnValue = (String)super.getMethodReturnValue(filter, media);
			if (returnValue != null) {
				retour = returnValue.toLowerCase().equals(attr.toLowerCase());
			}
		} else if(attribute instanceof Integer) {
			Integer i = (Integer)attribute;
			Object returnValue = super.getMethodReturnValue(filter, media);
			Integer compareTo = null;
			
			// The media value may be an Integer or numeric text; "42" compares equal to 42.
			if(returnValue instanceof Integer) {
				compareTo = (Integer)returnValue;
			}
			else if(returnValue instanceof String) {
				try {
					compareTo = Integer.valueOf((String)returnValue);
				}
				catch(NumberFormatException e) {
					// l'image attribut du media n'est pas un nombre
					// mais on n'affiche pas d'erreur. A voir si cela doit être fait...
				}
			}
			if (compareTo != null) {
				try {
					retour = compareTo.equals(i);
				}
				catch(NumberFormatException e) {
				}
			}
		}
		return retour;
	}

	public MediaItemCollection calculate(String filter, Object attribute) {
		// C'est un opérateur qui ne s'applique pas sur ce genre de filtre...
		return null;
	}
	
}
