package org.galbetec.ihm.autoupdate;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Boite de dialogue qui indique la possibilite d'effectuer une mise a jour de
 * HomePlayer
 */
public class HPAutoUpdateDialog extends JDialog
{
	public static final long serialVersionUID = 1200;

	/** Code du bouton choisi par l'utilisateur (0 = ok, 2 = cancel) */
	private int retour;

	/**
	 * Cree la boite de dialogue
	 * 
	 * @param message
	 *            : informations sur les ameliorations apportees par la nouvelle
	 *            version
	 */
	public HPAutoUpdateDialog(String message)
	{
		super();
		// Stays -1 when the window is closed with its title-bar button instead of one of the two
		// buttons.
		retour = -1;
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JPanel panelGlobal = new JPanel(new BorderLayout());
		JPanel pan = new JPanel();
		pan.add(new JLabel("Voici les améliorations apportées par la nouvelle version de HomePlayer :"));
		panelGlobal.add(pan, BorderLayout.NORTH);

		JTextArea ta = new JTextArea(message);
		ta.setEditable(false);
		JScrollPane scroll = new JScrollPane(ta);
		panelGlobal.add(scroll, BorderLayout.CENTER);

		JPanel buttons = new JPanel();

		JButton ok = new JButton("Télécharger la mise à jour");
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				retour = JOptionPane.OK_OPTION;
				// Hiding rather than disposing ends the modal wait and leaves the dialog alive;
				// quitter disposes it.
				setVisible(false);
			}
		});
		JButton cancel = new JButton("Ignorer la mise à jour");
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				retour = JOptionPane.CANCEL_OPTION;
				setVisible(false);
			}
		});
		buttons.add(ok);
		buttons.add(cancel);

		panelGlobal.add(buttons, BorderLayout.SOUTH);

		this.getContentPane().add(panelGlobal);
		this.setSize(600, 400);
		// Modal must be set before showing. setVisible(true) then blocks until a button hides the
		// dialog, so getRetour holds the choice as soon as the constructor returns.
		this.setModal(true);
		this.setVisible(true);
	}

	/** @return the retour */
	public int getRetour()
	{
		return retour;
	}

	/** @param retour */
	public void setRetour(int retour)
	{
		this.retour = retour;
	}

	/** Ferme la boite de dialogue */
	public void quitter()
	{
		this.dispose();
	}
}
