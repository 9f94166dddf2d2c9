package org.galbetec.ihm.configtest.panels;

import javax.swing.JPanel;

public abstract class WizardPanel extends JPanel {
	/**
	 * Called when the user moves on; returning false is meant to keep the wizard on this page.
	 */
	public abstract boolean doNext();
	
	/**
	 * Titre 
	 */
	public abstract String getTitle();
	
	/**
	 * Met à jour le contenu de la page.
	 */
	public abstract boolean updateContents();
}
