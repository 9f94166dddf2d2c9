package org.galbetec.ihm.skins.packager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Listener pour les actions maniant la JCombobox de choix des types d'apparence
 * de l'écran de livraison.
 */
class ComboBoxPackageActionListener implements ActionListener {

	HPSkinPackagerWizardPackage parent = null;

	public ComboBoxPackageActionListener(HPSkinPackagerWizardPackage parent) {
		this.parent = parent;
	}

	/**
	 * Gestion des actions du choix du type d'apparence : calcul du type de la
	 * skin puis remplissage de la liste.
	 */
	public void actionPerformed(ActionEvent ae) {
		JComboBox combo = (JComboBox) ae.getSource();
		String t = (String) combo.getSelectedItem();
		// Null when nothing is selected; the type then stays as it was and the list is not
		// refilled.
		if (t != null) { 
			if (HPSkinPackagerWizardPackage.LABEL_PC_SKIN.equals(t)) {
				// Type codes are 1 for PC and 2 for TV, the same codes getTypeSkin returns and
				// that remplirListe compares with skin.getType(). An unknown label keeps the
				// previous type.
				parent.typeSkinToPackage = 1;
			} else 
			if (HPSkinPackagerWizardPackage.LABEL_TV_SKIN.equals(t)) {
				parent.typeSkinToPackage = 2;
			}
			parent.remplirListe();
		}
	}
}
