package org.galbetec.playlist.operators;

import org.galbetec.data.MediaItem;
import org.galbetec.playlist.DynaParam;
import org.galbetec.util.collections.MediaItemCollection;

/**
 * 
 * Elle sera responsable du filtre NotEquals.
 * 
 */
public class NotEquals extends Operator {

	public NotEquals() {
		super.setNbChildren(2);
		super.setLibelle("Différent de");
		super.setOperatorType(BOTH_TYPE);
	}

	/**
	 * Case-insensitive text inequality, or numeric inequality for an Integer attribute. When the
	 * value is missing or unparsable the result is false, not true.
	 */
	public boolean calculate(MediaItem media, DynaParam filter, Object attribute) {
		
		boolean retour = false;
		
		if (attribute instanceof String) {
			String attr = (String)attribute;
			String returnValue = (String)super.getMethodReturnValue(filter, media);
			if (returnValue != null) {
				retour = !(returnValue.toLowerCase().equals(attr.toLowerCase()));
			}
		} else if(attribute instanceof Integer) {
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
					// mais on n'affiche pas d'erreur. A voir si cela doit être fait...
				}
			}
			if (compareTo != null) {
				try {
					// Compares int values, so unlike Equals only the numeric value matters.
					retour = !(compareTo.intValue() == i.intValue());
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
