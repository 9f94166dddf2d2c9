package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.galbetec.cache.PlaylistUpdateTask;
import org.galbetec.cache.WEBClipUpdateTask;
import org.galbetec.cache.XMLTVUpdateTask;
import org.galbetec.database.HPDB;
import org.galbetec.database.MigrateDB;
import org.galbetec.util.Config;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.UserConfig;

/**
 * Cette classe représente la fenêtre de préférences qui permet de paramétrer le
 * comportement de l'application
 */
public class ConfigFrame extends DecoratedFrame {
	public static final long serialVersionUID = 1L;

	/**
	 * Set while the single instance is being built, so that a reentrant call to showFrame during
	 * construction returns instead of creating a second window.
	 */
	static boolean locked = false; // verrou utilisé lors de la construction

	static ConfigFrame instance = null;

	private static final Dimension DEFAULT_SIZE = new Dimension(484, 420);

	/**
	 * Conteneur des options de configuration
	 */
	ConfigPanel prefPanel;

	public static ConfigFrame getFrame() {
		return instance;
	}

	/**
	 * Affichage de la fenêtre de préférences. Cette méthode est utilisée par les autres
	 * fenêtres pour afficher les préférences.
	 * 
	 */
	public static void showFrame() {
		if (instance == null) {
			// Eviter de créer N dialogues...
			if (locked) {
				return;
			}

			locked = true;
			try {
				// Any failure while building the preferences window ends the application with
				// status -1.
				instance = new ConfigFrame();
				instance.loadContext(UserConfig.shareInstance());
				instance.pack();
			}
			catch (Exception e) {
				System.out.println("Unable to launch ConfigFrame");
				e.printStackTrace();
				System.exit(-1);
			}
			locked = false;
		}

		// Réinitialise le panneau à chaque affichage.
		instance.prefPanel.initialize();

		// Calling toFront after setVisible brings an already visible window to the front again.
		instance.setVisible(true);
		instance.toFront();
	}

	public static void hideFrame() {
		if (getFrame() != null) {
			getFrame().setVisible(false);
		}
	}

	public ConfigFrame() {
		// Initialisation des composants de l'interface.
		initComponents();
	}

	/**
	 * Création des composants de la fenêtre préférences.
	 * 
	 */
	protected void initComponents() {
		prefPanel = new ConfigPanel(); 
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(Color.black);
		panel.add(prefPanel, BorderLayout.CENTER);
		prefPanel.setBackground(Color.black);

		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		btnPanel.setOpaque(false);

		JButton validateBtn = new JButton("Valider");
		JButton reinitBtn = new JButton("Rétablir options");

		if( IOUtil.isWin() ) {
			validateBtn.setBorderPainted(false);
			reinitBtn.setBorderPainted(false);
		}
		
		validateBtn.setToolTipText("Valider les modifications.");
		validateBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Values are copied from the panel into the configuration before it is saved.
				prefPanel.updateConfig();
				HPConf.saveSilently();
				
				// Permet de fermer la fenêtre depuis ce bouton
				SwingUtilities.getWindowAncestor(prefPanel).setVisible(false);
			}
		});
		reinitBtn.setToolTipText("Rétablir les options par défaut.");
		reinitBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String title = "Rétablir les options ?";
				String message = "Voulez-vous vraiment rétablir les options par défaut de HomePlayer ?";
				int response = JOptionPane.showConfirmDialog(prefPanel, message, title,
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (response == JOptionPane.YES_OPTION) {
					// The user configuration is cleared, then the panel is reinitialized so it
					// shows the default values.
					UserConfig.shareInstance().clear();
					prefPanel.initialize();
				}
			}
		});

		JButton resetDBBtn = new JButton("Rétablir DB");

		if( IOUtil.isWin() ) {
			resetDBBtn.setBorderPainted(false);
		}
		resetDBBtn.setToolTipText("Reinitialisation de la base de données.");
		resetDBBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String title = "Rétablir la base de données ?";
				String message = "Voulez-vous vraiment rétablir la base de données par défaut de HomePlayer ?";
				int response = JOptionPane.showConfirmDialog(prefPanel, message, title,
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (response == JOptionPane.YES_OPTION) {
					// Mise à jour de la base de données.
					WaitDialog.show(ConfigFrame.this, "Création de la base de données.",
							new Runnable() {
								public void run() {
									// The work runs inside WaitDialog. The existing database file
									// is destroyed first, then the version is determined again, so
									// migration starts from whatever state remains.
									File dbFile = new File(IOUtil.getHPUserHome(), "hp_db");

									if( dbFile.exists() ) {
										try {
											HPDB.destroyDB(dbFile.getAbsolutePath());
										} catch(Exception e) {
											e.printStackTrace();
										}
									}
									
									int dbNumber = MigrateDB.determineHPDBCurrentVersion();
									
									// Format qu'il faut migrer
									if( dbNumber < 7 ) {
										try {
											MigrateDB.migrateHPDB(dbNumber);
										} catch(Exception e) {
											e.printStackTrace();
										}									
									}
									
									// The three downloads run one after another, and the wait text
									// is updated before each one. A failure in destroying or
									// migrating the database is printed and does not stop them.
									WaitDialog.updateText("Téléchargement des playlists");
									new PlaylistUpdateTask().update();
									
									WaitDialog.updateText("Téléchargement des clips vidéos");
									new WEBClipUpdateTask().update();
									
									WaitDialog.updateText("Téléchargement du programmes TV");
									new XMLTVUpdateTask().update();
								}
							}
					);
				}
			}
		});
		
		//
		// Mise en place des panneaux dans l'ordre où ils doivent apparaître
		// dans l'interface.
		//

		btnPanel.add(resetDBBtn);
		// The buttons appear left to right in the order they are added.
		btnPanel.add(reinitBtn);
		btnPanel.add(validateBtn);

		panel.add(btnPanel, BorderLayout.SOUTH);

		getInnerPanel().setViewPort(panel);
		// The viewport gets a fixed preferred size, and the minimum and maximum sizes are set to
		// the resulting preferred size, so the window keeps that size.
		getInnerPanel().getViewPort().setPreferredSize(DEFAULT_SIZE);
		getInnerPanel().setMinimumSize(getInnerPanel().getPreferredSize());
		getInnerPanel().setMaximumSize(getInnerPanel().getPreferredSize());
		getInnerPanel().setHeaderImage(HPSkinTheme.getCurrentTheme().getImage("preftitle.png"));
		setIconImage(new ImageIcon(getClass().getResource(
				"/org/galbetec/ihm/images/homeplayer.gif")).getImage());
		setTitle("Préférences");

	}

	/**
	 * Chargement des informations liées à la zone de préférences.
	 * 
	 * @param config
	 *            Fichier contenant les informations sur différents réglages et
	 *            en particulier ceux liés à la fenêtre d'édition.
	 */
	public void loadContext(Config config) {
		// Only the position is restored from the saved bounds; the size always comes from
		// DEFAULT_SIZE.
		setLocation(config.get("ConfigFrame", "Bounds", new Rectangle(DEFAULT_SIZE))
				.getLocation());
	}

	/**
	 * Sauvegarde les informations liées à la fenêtre de préférences.
	 * 
	 * @param config
	 */
	public void saveContext(Config config) {
		config.set("ConfigFrame", "Bounds", getBounds());
	}

	public static void saveContext() {
		// The visibility flag is stored even when no window was ever created, and in that case it
		// is false.
		UserConfig.shareInstance().set("ConfigFrame", "Visible",
				getFrame() != null ? getFrame().isVisible() : false);
		if (getFrame() != null) {
			getFrame().saveContext(UserConfig.shareInstance());
		}
	}

	public static void loadContext() {
		// The window is reopened at startup only if it was visible when the context was last
		// saved.
		if (UserConfig.shareInstance().get("ConfigFrame", "Visible", false)) {
			showFrame();
		}
	}
}
