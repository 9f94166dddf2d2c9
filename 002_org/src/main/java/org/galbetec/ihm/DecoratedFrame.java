package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Cette classe représente une fenêtre décoré par un thème et ne possédant pas
 * la barre de fermeture par défaut.
 * 
 */
public abstract class DecoratedFrame extends JFrame {

	/**
	 * Panel principal
	 */
	DecoratedPanel innerPanel;

	/**
	 * Bouton de fermeture.
	 */
	JButton closeBtn;

	/**
	 * Building the base components first lets initComponents() in subclasses use getInnerPanel().
	 */
	public DecoratedFrame() {
		// Création des composants.
		initialize();

		// Initialisation des composants.
		initComponents();
	}

	/**
	 * Définition des composants, à implémenter dans les classes filles.
	 * 
	 */
	abstract protected void initComponents();

	/**
	 * Initialise le panel interne et le bouton de fermeture.
	 * 
	 */
	private void initialize() {

		//
		// Définition du panel interne.
		//
		innerPanel = new DecoratedPanel();

		//
		// Mise en place du bouton de fermeture de la fenêtre en haut à droite
		//
		closeBtn = new JButton();
		closeBtn.setIcon(new ThemeIcon("close.gif"));
		// These are placeholder bounds. The resize listener places the button 32 pixels from the
		// right edge; for a width of 484, x is 452.
		closeBtn.setBounds(680, 10, 20, 20);
		closeBtn.setBorderPainted(false);
		closeBtn.setToolTipText("Fermer");
		closeBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				close();
			}
		});
		// The close button goes in the inner panel, because an undecorated window has no system
		// close button.
		innerPanel.add(closeBtn);

		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				closeBtn.setBounds(getBounds().width - 32, 10, 20, 20);
			}
		});

		//
		// Ajout du composants.
		//
		setUndecorated(true);

		// The inner panel fills the window, and subclasses put their content in its viewport.
		getContentPane().add(innerPanel, BorderLayout.CENTER);

		//
		// Déclaration du composant depuis lequel on peut déplacer la fenêtre
		//
		FrameDragDrop dragdrop = new FrameDragDrop(this);
		// With no title bar, dragging the inner panel is the way to move the window.
		dragdrop.addSite(innerPanel);
	}

	public Dimension getMaximumSize() {
		return innerPanel.getMaximumSize();
	}

	public DecoratedPanel getInnerPanel() {
		return innerPanel;
	}

	/**
	 * Cette méthode permet de fermer la fenêtre si on clique su la croix de
	 * fermetuture.
	 */
	public void close() {
		// The window is hidden, not disposed, so a shared instance can be shown again later.
		SwingUtilities.getWindowAncestor(closeBtn).setVisible(false);
	}
}
