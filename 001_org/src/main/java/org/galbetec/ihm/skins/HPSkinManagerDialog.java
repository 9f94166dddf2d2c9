package org.galbetec.ihm.skins;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.ihm.DecoratedFrame;
import org.galbetec.ihm.HPSkinTheme;
import org.galbetec.ihm.MediaFileFilter;
import org.galbetec.skin.HPSkin;
import org.galbetec.skin.HPSkinCollection;
import org.galbetec.skin.HPSkinManager;
import org.galbetec.skin.HPSkinXMLManager;
import org.galbetec.util.IOUtil;

/**
 * <p>Titre : Gestionnaire d'apparences</p>
 * <p>Description : Gestion des apparences disponibles</p>
 */
public class HPSkinManagerDialog extends DecoratedFrame {
	public static final long serialVersionUID = 0;
	public static final Dimension DEFAULT_SIZE = new Dimension(650, 610);

	/**
	 * Single instance, created lazily by shareInstance or showFrame.
	 */
	private static HPSkinManagerDialog managerDialog = null;

	/**
	 * Permet de locker le HPSkinManagerDialog au moment de l'instanciation
	 */
	private static boolean locked = false;

	/** Panneau principal					 */
	private HPSkinManagerDialogPanel mainPanel = null;
	private JLabel infosSkinsPC = null;
	private JLabel infosSkinsTV = null;
	private JButton addSkin = null;

	/** Singleton */
	private HPSkinManagerDialog() {
		//Instanciation du gestionnaire de skins (=> toujours en premier !!!)
		HPSkinManager.setInstance(new HPSkinXMLManager());

		thisInitComponents();

		/* Ajuste la taille de cette fenetre aux composants qui la compose */
		pack();
	}

	/**
	 * Methode retournant l'instance du gestionnaire d'apparences.
	 *
	 * @return HPSkinManagerDialog
	 */
	public static HPSkinManagerDialog shareInstance() {
		if (managerDialog == null)
			managerDialog = new HPSkinManagerDialog();
		return managerDialog;
	}

	/**
	 * Affiche la fenetre
	 */
	public static void showFrame() {
		// The locked flag stops re-entry while the constructor runs: a nested showFrame call
		// returns without showing anything. A construction failure exits the JVM.
		if (managerDialog == null) {
			if (locked)
				return;
			locked = true;
			try {
				managerDialog = new HPSkinManagerDialog();
			} catch (Exception e) {
				System.out.println("Unable to launch HPSkinManager");
				e.printStackTrace();
				System.exit(-1);
			}
			locked = false;
		}
		managerDialog.setVisible(true);
		managerDialog.toFront();
	}

	/** Initialisation des composants
	 * Ne rien mettre ici, charger l'initComponents de la véritable classe
	 */
	@Override
	public void initComponents() {}

	public void thisInitComponents() {
		JPanel panel = new JPanel(new BorderLayout());

		/* Ajoute la barre de messages */
		JPanel listeSkinsMessages = new JPanel();
		TitledBorder border = new TitledBorder("Apparences disponibles");
		border.setTitleColor(Color.white);
		border.setBorder(new LineBorder(Color.white));
		listeSkinsMessages.setBorder(border);
		listeSkinsMessages.setBackground(Color.black);
		Box messagesPanel = Box.createVerticalBox();
		messagesPanel.setBackground(Color.black);
		Font f = new Font("Times new roman", Font.PLAIN, 14);
		//message du PC
		infosSkinsPC = new JLabel();
		infosSkinsPC.setFont(f);
		infosSkinsPC.setForeground(Color.white);
		messagesPanel.add(infosSkinsPC);
		//message du TV
		infosSkinsTV = new JLabel();
		infosSkinsTV.setFont(f);
		infosSkinsTV.setForeground(Color.white);
		messagesPanel.add(infosSkinsTV);
		//les 2 messages ensembles
		listeSkinsMessages.add(messagesPanel);
		//bouton telecharger
		JButton telecharger = new JButton("Mettre à jour");
		telecharger.setToolTipText("Télécharger la liste des apparences disponibles");
		telecharger.addActionListener(
			new ActionListener () {
				public void actionPerformed(ActionEvent ae) {
					majListeSkins();
				}
			}
		);

		if (IOUtil.isWin())
			telecharger.setBorderPainted(false);
		listeSkinsMessages.add(telecharger);

		panel.add(listeSkinsMessages, BorderLayout.NORTH);

		/* Ajoute le panneau de gestion */
		mainPanel = new HPSkinManagerDialogPanel(this);
		panel.add(mainPanel, BorderLayout.CENTER);

		/* Ajoute la barre de boutons pour gerer les apparences */
		panel.add(makeBoutonsManagerPanel(), BorderLayout.SOUTH);

		// Min and max are pinned to the preferred size computed from DEFAULT_SIZE, so the window
		// keeps one fixed size.
		getInnerPanel().setViewPort(panel);
		getInnerPanel().getViewPort().setPreferredSize(DEFAULT_SIZE);
		getInnerPanel().setMinimumSize(getInnerPanel().getPreferredSize());
		getInnerPanel().setMaximumSize(getInnerPanel().getPreferredSize());
		getInnerPanel().setHeaderImage(HPSkinTheme.getCurrentTheme().getImage("skintitle.png"));
		setIconImage(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/homeplayer.gif")).getImage());
		setTitle("Gestionnaire d'apparences");

		updateSkinListDisplay();

	}

	/** Cache la fenetre */
	public static void hideFrame() {
		// shareInstance never returns null, so this builds the dialog if it does not exist yet,
		// even when the aim is only to hide it.
		if (shareInstance() != null)
			shareInstance().setVisible(false);
	}

	/** Cree la barre d'outils pour gerer les apparences */
	private JPanel makeBoutonsManagerPanel() {
		JPanel boutonsManagerPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		boutonsManagerPanel.setOpaque(false);

		// Bouton ajouter une apparence
		addSkin = new JButton("Installer une nouvelle apparence");
		// Reacts to the mouse press, not an action event, and builds a fresh popup each time at
		// the press coordinates. Keyboard activation of the button therefore opens no menu.
		addSkin.addMouseListener(
			new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent ae) {
					//Construction dynamique du menu contextuel
					JPopupMenu popup = new JPopupMenu();

					//un item pour ajouter un fichier local
					JMenuItem fromDisk = new JMenuItem("Depuis un fichier en local");
					popup.add(fromDisk);
					fromDisk.addActionListener(
						new ActionListener() {
							public void actionPerformed(ActionEvent ae) {
								installNewSkinFromDisk();
							}
						}
					);

					//un item pour ajouter un fichier distant
					JMenuItem fromInternet = new JMenuItem("Depuis internet");
					popup.add(fromInternet);
					fromInternet.addActionListener(
						new ActionListener() {
							public void actionPerformed(ActionEvent ae) {
								installNewSkinFromInternet();
							}
						}
					);

					// The coordinates are relative to addSkin but are applied to the panel, so the
					// popup is offset by the button's position inside the panel.
					popup.show(boutonsManagerPanel, ae.getX(), ae.getY());
				}
			}
		);

		boutonsManagerPanel.add(addSkin);

		//bouton valider
		JButton validateBtn = new JButton("Fermer");
		validateBtn.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only hides the window. The singleton stays alive for the next showFrame.
					SwingUtilities.getWindowAncestor(mainPanel).setVisible(false);
				}
			}
		);
		boutonsManagerPanel.add(validateBtn);

		//Si windows, on enleve les bordures sur les boutons
		if (IOUtil.isWin()) {
			validateBtn.setBorderPainted(false);
			addSkin.setBorderPainted(false);
		}

		return boutonsManagerPanel;
	}

	/** Met a jour la liste des apparences */
	private void majListeSkins() {
		HPSkinManager.shareInstance().upgradeSkinList();
		updateSkinListDisplay();
	}

	/** Met a jour l'affichage des apparences */
	public void updateSkinListDisplay() {
		//met a jour les listes d'apparences
		mainPanel.majListesSkins();

		//est ce qu'il y a bien une liste de skins ?
		HPSkinCollection coll = HPSkinManager.shareInstance().getSkinCollection();
		if (coll != null) {
			//calcul du nb d'elements installes et installables
			int nbInstalles[] = new int[2];
			int nbInstallables[] = new int[2];
			int nbUpdatable[] = new int[2];
			Iterator it = coll.iterator();
			while (it.hasNext()) {
				HPSkin s = (HPSkin) it.next();
				// States not listed in the switch are not counted. If the collection is null, the
				// labels keep their previous text.
				switch (s.getEtat()) {
					case INSTALLED :
						nbInstalles[s.getType() - 1]++;
						break;
					case NOT_INSTALLED :
					case NEW_SKIN :
						nbInstallables[s.getType() - 1]++;
						break;
					case UPGRADABLE :
						nbUpdatable[s.getType() - 1]++;
						break;
				}
			}

			//affiche le resultat
			String txt = "Apparences PC : ";
			txt += nbInstalles[0] + " installée(s), ";
			txt += nbInstallables[0] + " installable(s), ";
			txt += nbUpdatable[0] + " mise(s) à jour disponible(s).";
			infosSkinsPC.setText(txt);

			txt = "Apparences TV : ";
			txt += nbInstalles[1] + " installée(s), ";
			txt += nbInstallables[1] + " installable(s), ";
			txt += nbUpdatable[1] + " mise(s) à jour disponible(s).";
			infosSkinsTV.setText(txt);
		}

	}

	private void installNewSkinFromDisk() {
		JFileChooser chooser = new JFileChooser();
		chooser.setApproveButtonText("Installer");
		chooser.setDialogTitle("Installer une nouvelle apparence");
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setFileFilter(new MediaFileFilter("hpxml", "Apparence HomePlayer (*.hpxml)"));
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			// si on selectionne un fichier
			File fichier = chooser.getSelectedFile();
			// A local absolute path is passed to the same URL installer used for internet
			// installs. A null result means the install failed.
			HPSkin retour = HPSkinManager.shareInstance().installSkinFromURL(fichier.getAbsolutePath());
			// on l'installe
			if (retour != null) {
				// si ca s'est bien passe
				updateSkinListDisplay();
			} else {
				Erreur.creationErreur("Impossible d'installer l'apparence", new Exception(), Cause.UNKOWN, 4, true);
			}
		}
	}

	private void installNewSkinFromInternet() {
		String inputValue = JOptionPane.showInputDialog(
			this,
			"Veuillez indiquer l'URL de l'apparence à installer",
			"Installer une apparence",
			JOptionPane.QUESTION_MESSAGE);

		//si on a bien recu une chaine de caractere
		if (inputValue != null) {
			System.out.println(inputValue);
			HPSkin s = HPSkinManager.shareInstance().installSkinFromURL(inputValue);
			if (s == null) {
				Erreur.creationErreur("Impossible d'installer l'apparence", new Exception(), Cause.UNKOWN, 4, true);
			} else {
				//affiche les nouvelles informations
				updateSkinListDisplay();
			}
		}
	}

}
