package org.galbetec.playlist.operators;

import org.galbetec.data.MediaItem;
import org.galbetec.playlist.DynaParam;
import org.galbetec.util.collections.MediaItemCollection;

/**
 * 
 * Elle sera responsable du filtre More.
 * 
 */
public class More extends Operator {

	public More() {
		super.setNbChildren(2);
		super.setLibelle("Supérieur à");
		super.setOperatorType(NUMERIC_OPERATOR);
	}

	/**
	 * True when the media value is strictly above the Integer attribute. Numeric text is parsed.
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
					retour = compareTo.intValue() > i.intValue();
				}
				catch(NumberFormatException exc) {
					System.out.println(exc);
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
