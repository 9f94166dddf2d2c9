package org.galbetec.ihm.skins.packager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener pour les actions maniant la JCombobox de choix des types d'apparence
 * de l'écran de développement.
 */
class ComboBoxDevelopActionListener implements ActionListener {

	/**
	 * Type choice on the develop screen: any change re-runs the parent's validation, because the
	 * duplicate-name key includes the skin type.
	 */
	HPSkinPackagerWizardDevelop parent = null;

	public ComboBoxDevelopActionListener(HPSkinPackagerWizardDevelop parent) {
		this.parent = parent;
	}

	/**
	 * Gestion des actions du choix du type d'apparence : juste enclenchement de
	 * la validation.
	 */
	public void actionPerformed(ActionEvent ae) {
		parent.validation();
	}

}
