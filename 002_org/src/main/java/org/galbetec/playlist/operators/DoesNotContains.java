/*
 * Tests, ignoring case, whether a media value lacks a given text. It is a two-child literal filter
 * operator. Only the per-media calculate does any work, and the collection form returns null.
 */
package org.galbetec.playlist.operators;

import org.galbetec.data.MediaItem;
import org.galbetec.playlist.DynaParam;
import org.galbetec.util.collections.MediaItemCollection;

/**
 * Elle sera responsable du filtre DoesNotContains.
 * 
 */
public class DoesNotContains extends Operator {

	public DoesNotContains() {
		super.setNbChildren(2);
		super.setLibelle("Ne contient pas");
		super.setOperatorType(LITTERAL_OPERATOR);
	}

	public boolean calculate(MediaItem media, DynaParam filter, Object attribute) {
		
		boolean retour = false;
		
		if (!(attribute instanceof String)) {
			return false;
		} else {
			String attr = (String)attribute;
			String returnValue = (String)super.getMethodReturnValue(filter, media);
			// A null media value gives false, not true. For example, value "Live Mix" and
			// attribute "mix" lowercase to "live mix" and "mix", indexOf returns 5, and so the
			// result is false.
			if (returnValue != null) {
				retour = returnValue.toLowerCase().indexOf(attr.toLowerCase()) == -1;
			}
		}
		return retour;
	}

	public MediaItemCollection calculate(String filter, Object attribute) {
		// C'est un opérateur qui ne s'applique pas sur ce genre de filtre...
		return null;
	}
	
}
