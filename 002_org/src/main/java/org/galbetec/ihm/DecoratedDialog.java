package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Cette classe représente une fenêtre de type Dialog décoré par un thème.
 * 
 */
public abstract class DecoratedDialog extends JDialog {

	DecoratedPanel innerPanel;

	JButton closeBtn;

	/**
	 * Constructeur d'instance
	 */
	public DecoratedDialog(Frame frame) {
		// initialize() must run before initComponents(), because subclasses use getInnerPanel()
		// there.
		super(frame);

		// Initilisation des composants.
		initialize();

		initComponents();
	}

	/**
	 * Méthode devant être implementé dans les classes filles et permettant de
	 * définir les composants.
	 * 
	 */
	abstract protected void initComponents();

	/**
	 * Cette méthode inialise le pannel et le bouton de fermeture. On définit un
	 * comportement lors du redimensionnement de la fenêtre.
	 */
	private void initialize() {

		//
		// Panel interne
		//
		innerPanel = new DecoratedPanel();

		//
		// Mise en place du bouton de fermeture de la fenêtre en haut à droite
		//
		closeBtn = new JButton();
		closeBtn.setIcon(new ThemeIcon("close.gif"));
		// These are placeholder bounds. Each resize moves the button to 32 pixels from the right
		// edge.
		closeBtn.setBounds(680, 10, 20, 20);
		closeBtn.setBorderPainted(false);
		closeBtn.setToolTipText("Fermer");
		closeBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The close button only hides the dialog; the dialog is not disposed and can be
				// shown again.
				SwingUtilities.getWindowAncestor(closeBtn).setVisible(false);
			}
		});
		innerPanel.add(closeBtn);

		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				// For a width of 500, x is 468, which leaves 12 pixels to the right of the
				// 20-pixel button.
				closeBtn.setBounds(getBounds().width - 32, 10, 20, 20);
			}
		});

		//
		// Ajout du composants.
		//
		setUndecorated(true);

		// The content pane holds only the inner panel, because the window has no system
		// decorations.
		getContentPane().add(innerPanel, BorderLayout.CENTER);

		//
		// Déclaration du composant depuis lequel on peut déplacer la fenêtre
		//
		FrameDragDrop dragdrop = new FrameDragDrop(this);
		// With no title bar, dragging the inner panel is the way to move the dialog.
		dragdrop.addSite(innerPanel);
	}

	/**
	 * Cette méthode permet de définir la taille maximale de la fenêtre de
	 * dialogue décorée.
	 */
	public Dimension getMaximumSize() {
		// The maximum size is taken from the inner panel, which subclasses may fix.
		return innerPanel.getMaximumSize();
	}

	/**
	 * Cette méthode permet de récupérer le panel interne associé à la fenêtre
	 * décorée.
	 */
	public DecoratedPanel getInnerPanel() {
		return innerPanel;
	}

}
