/*
 * Shows a fixed HTML label, in French, listing what the configuration wizard checks. It runs no
 * check and keeps no state, so its wizard callbacks answer true without condition.
 */
package org.galbetec.ihm.configtest.panels;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;

/**
 * First page of the configuration wizard: what the wizard checks.
 */
public class IntroPanel extends WizardPanel {

	private static final long serialVersionUID = 1L;

	public IntroPanel() {
		setLayout(new BorderLayout());
		// 500 by 175 pixels, the same preferred size as the report page.
		setPreferredSize(new Dimension(500, 175));
		add(new JLabel("<html>Cet assistant vérifie la configuration de HomePlayer sur cet ordinateur :"
				+ "<ul><li>le réseau et la connexion à la box,</li><li>le routeur de la box,</li>"
				+ "<li>VLC et son interface HTTP.</li></ul>Cliquez sur « Suivant » pour commencer.</html>"), BorderLayout.CENTER);
	}

	public boolean doNext() {
		return true;
	}

	public String getTitle() {
		return "Assistant de configuration";
	}

	public boolean updateContents() {
		return true;
	}
}
