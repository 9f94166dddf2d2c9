package org.galbetec.playlist.operators;

import org.galbetec.data.MediaItem;
import org.galbetec.playlist.DynaParam;
import org.galbetec.util.collections.MediaItemCollection;

/**
 * 
 * Elle sera responsable du filtre LessOrEqual.
 * 
 */
public class LessOrEqual extends Operator {

	public LessOrEqual() {
		super.setNbChildren(2);
		super.setLibelle("Inférieur ou égale à");
		super.setOperatorType(NUMERIC_OPERATOR);
	}

	/**
	 * True when the media value is at most the Integer attribute. Numeric text is parsed.
	 * Non-numeric or null values give false.
	 */
	public boolean calculate(MediaItem media, DynaParam filter, Object attribute) {
		
		boolean retour = false;
		
		if (!(attribute instanceof Integer)) {
			return false;
		} else {
			Integer i = (Integer)attribute;
			Object returnValue = super.getMethodReturnValue(filter, media);
			Integer compareTo = null;
			
			if(returnValue instanceof Integer) {
				compareTo = (Integer)returnValue;
			}
			else if(returnValue instanceof String) {
				try {
					compareTo = Integer.valueOf((String)returnValue);
				}
				catch(NumberFormatException e) {
					// l'image attribut du media n'est pas un nombre
				}
			}
			if (compareTo != null) {
				try {
					retour = compareTo.intValue() <= i.intValue();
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
