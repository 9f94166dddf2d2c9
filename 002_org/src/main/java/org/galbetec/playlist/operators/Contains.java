package org.galbetec.playlist.operators;

import org.galbetec.data.MediaItem;
import org.galbetec.playlist.DynaParam;
import org.galbetec.util.collections.MediaItemCollection;

/**
 * 
 * Elle sera responsable du filtre Contains.
 * 
 */
public class Contains extends Operator {

	public Contains() {
		super.setNbChildren(2);
		super.setLibelle("Contient");
		super.setOperatorType(LITTERAL_OPERATOR);
	}

	/**
	 * Matches when the attribute text occurs anywhere in the media's value, ignoring case. A
	 * non-String attribute or a null media value gives false.
	 */
	public boolean calculate(MediaItem media, DynaParam filter, Object attribute) {
		
		boolean retour = false;
		
		if (!(attribute instanceof String)) {
			return false;
		} else {
			String attr = (String)attribute;
			String returnValue = (String)super.getMethodReturnValue(filter, media);
			if (returnValue != null) {
				// An empty attribute always matches, since indexOf("") returns 0.
				retour = returnValue.toLowerCase().indexOf(attr.toLowerCase()) != -1;
			}
		}
		return retour;
	}

	public MediaItemCollection calculate(String filter, Object attribute) {
		// C'est un opérateur qui ne s'applique pas sur ce genre de filtre...
		return null;
	}
	
}
