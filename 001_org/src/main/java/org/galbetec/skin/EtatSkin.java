package org.galbetec.skin;

/**
 * Les différents état d'un Skin
 */
public enum EtatSkin {
	/**
	 * UNKNOWN is set by suppressSkinFromDisk once the skin's directory has been deleted.
	 */
	UNKNOWN, 
	NOT_INSTALLED, 
	INSTALLED,
	UPGRADABLE,
	NEW_SKIN,
	DEVELOP;
}
