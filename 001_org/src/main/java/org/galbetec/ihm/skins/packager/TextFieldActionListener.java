/*
 * Reruns the development wizard's validation whenever text is inserted into or removed from a
 * watched field; attribute changes, reported through changedUpdate, are ignored.
 */
package org.galbetec.ihm.skins.packager;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class TextFieldActionListener implements DocumentListener { 

	HPSkinPackagerWizardDevelop parent = null;

	public TextFieldActionListener(HPSkinPackagerWizardDevelop parent) {
		this.parent = parent;
	}

	/**
	 * Modification du texte saisi : juste enclenchement de la validation.
	 */
	public void insertUpdate(DocumentEvent ae) {
		parent.validation();
	}
	
	public void removeUpdate(DocumentEvent ae) {
		parent.validation();
	}
	
	public void 	changedUpdate(DocumentEvent ae) {

	}
}
