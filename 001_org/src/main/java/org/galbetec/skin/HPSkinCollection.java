package org.galbetec.skin;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * List of skins whose add refuses duplicates. The test uses ArrayList.contains, which calls
 * Object.equals (reference identity), not HPSkin.equals(HPSkin).
 */
public class HPSkinCollection extends ArrayList<HPSkin> {
	public static final long serialVersionUID = 0l;

	/**
	 * Permet de récupérer l'apparence dont le nom est passé à la méthode, pour un type de skin connu
	 */
	public HPSkin getSkin(String name, int typeSkin) {
		HPSkin retour = null;
		Iterator it = this.iterator();
		while (it.hasNext()) {
			HPSkin hpi = (HPSkin)it.next();
			if (hpi.getType()== typeSkin) {
				if (hpi.getName().equals(name)) {
					retour = hpi;
					break;
				}
			}
		}
		return retour;
	}
	
	/**
	 * Indique si une apparence nommée a été installée depuis le disque
	 */
	public boolean isFromDisk(String name, int typeSkin) {
		boolean retour = false;
		Iterator it = this.iterator();
		while (it.hasNext()) {
			HPSkin hpi = (HPSkin)it.next();
			if (hpi.getType()== typeSkin) {
				if (hpi.getName().equals(name)) {
					retour = hpi.getEtat() == EtatSkin.INSTALLED || 
						hpi.getEtat() == EtatSkin.UPGRADABLE || hpi.getEtat() == EtatSkin.DEVELOP; 
					break;
				}
			}
		}
		return retour;
	}
	
	@Override
	public boolean add(HPSkin s) {
		if (!contains(s)) {
			super.add(s);
			return true;
		}
		return false;
	}
	

}
