/*
 * Hosts the preferences panel in one shared undecorated window, with buttons to save the settings,
 * reset them to defaults, or rebuild the database. showFrame creates the instance on first use,
 * restores its location from the user config, and re-initializes the panel at each showing. The
 * static saveContext and loadContext record whether the window was open and reopen it at the next
 * start.
 */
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
 * Fenetre des preferences de HomePlayer (instance singleton).
 */
public class ConfigFrame extends DecoratedFrame {

	public static final long serialVersionUID = 1;

	/**
	 * Set while the instance is being built, so a nested showFrame call during construction
	 * returns instead of building a second window.
	 */
	static boolean locked = false;
	static ConfigFrame instance = null;
	public static ConfigFrame getFrame(){ return instance; }	
	public static void showFrame(){
		if (instance == null){
			if (locked) return;
			locked = true;
			try{				
				instance = new ConfigFrame();				
				instance.loadContext(UserConfig.shareInstance());
				instance.pack(); //Impose le layout
			}
			catch(Exception e){
				// Any failure to build the window ends the whole process with status -1, so locked
				// is never left set on a live instance.
				System.out.println("Unable to launch ConfigFrame");
				e.printStackTrace();
				
				//Kill everything
				System.exit(-1);
			}
			
			locked = false;
		}
		
		// The panel is re-initialized at each showing, not only when it is created.
		instance.prefPanel.initialize();
		instance.setVisible(true);
		instance.toFront();
	}
	public static void hideFrame(){
		if (getFrame() != null) getFrame().setVisible(false);
	}
		
  
	public ConfigFrame() {
			initComponents();			
	}

	ConfigPanel prefPanel;
	
	/**
	 * Gives 484 by 500 pixels. It is the viewport's preferred size and also the default bounds
	 * when none are saved.
	 */
	private static final Dimension DEFAULT_SIZE = new Dimension(455+29, 510-10);
	
	protected void initComponents() {
		//Panneau avec le content et les boutons
				
		prefPanel = new ConfigPanel();	
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(Color.black);
		panel.add(prefPanel, BorderLayout.CENTER);
		prefPanel.setBackground(Color.black);
		
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		btnPanel.setOpaque(false);
		
		JButton validateBtn = new JButton("Valider");
		JButton reinitBtn = new JButton("Rétablir options");
		
		if (IOUtil.isWin()){
			validateBtn.setBorderPainted(false);
			reinitBtn.setBorderPainted(false);
		}
		
		validateBtn.setToolTipText("Valider les modifications.");
				
		//bouton pour valider les modifs
		validateBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Panel values are copied into the config and saved before the window is hidden.
				prefPanel.updateConfig();				
				HPConf.saveSilently();
				
				SwingUtilities.getWindowAncestor(prefPanel).setVisible(false);
			}
		});
		
		//bouton pour reset aux valeurs par defaut
		reinitBtn.setToolTipText("Rétablir les options par défaut.");
		reinitBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {	
				String title = "Rétablir les options ?";
				String message = "Voulez-vous vraiment rétablir les options par défaut de HomePlayer ?";
				int response = JOptionPane.showConfirmDialog(prefPanel, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (response == JOptionPane.YES_OPTION) {
					// Clears every stored user setting, then re-initializes the panel from the
					// emptied config.
					UserConfig.shareInstance().clear();					
					prefPanel.initialize();
				}
			}
		});
		
		//bouton pour reset la BD aux valeurs par defaut 
		JButton resetDBBtn = new JButton("Rétablir DB");
		if (IOUtil.isWin()) resetDBBtn.setBorderPainted(false);
		resetDBBtn.setToolTipText("Reinitialisation de la base de données.");
		resetDBBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {	
				String title = "Rétablir la base de données ?";
				String message = "Voulez-vous vraiment rétablir la base de données par défaut de HomePlayer ?";
				int response = JOptionPane.showConfirmDialog(prefPanel, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (response == JOptionPane.YES_OPTION) {
					// The rebuild runs inside WaitDialog, whose text is updated between the steps.
					WaitDialog.show(ConfigFrame.this, "Création de la base de données.", new Runnable(){
						public void run(){
							//Suppression de la BD existante
							File dbFile = new File(IOUtil.getHPUserHome(), "hp_db");
							if (dbFile.exists()) {
								try {
									HPDB.destroyDB(dbFile.getAbsolutePath());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
				
							//On vérifie si la BD d'HomePlayer est à jour et on la met à jour si nécessaire.
							int dbNumber = MigrateDB.determineHPDBCurrentVersion();
							// The version is read again after destruction and migrated when it is
							// below 7, before the download tasks below run.
							if (dbNumber < 7) {
								try {
									MigrateDB.migrateHPDB(dbNumber);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}			
							
							//On télécharge les listes de lecture distantes
							WaitDialog.updateText("Téléchargement des playlists");
							// Playlists, video clips and the TV guide are then downloaded, in that
							// order.
							new PlaylistUpdateTask().update();	
					
							//On met à jour le clips vidéos
							WaitDialog.updateText("Téléchargement des clips vidéos");
							new WEBClipUpdateTask().update();
							
							//On met à jour le programme TV
							WaitDialog.updateText("Téléchargement du programmes TV");
							new XMLTVUpdateTask().update();
						}
					});
				}
			}
		});
		
		btnPanel.add(resetDBBtn);
		btnPanel.add(reinitBtn);
		btnPanel.add(validateBtn);
		
		panel.add(btnPanel, BorderLayout.SOUTH);
		
		getInnerPanel().setViewPort(panel);
		
		getInnerPanel().getViewPort().setPreferredSize(DEFAULT_SIZE);
		// Minimum and maximum equal the preferred size. DecoratedFrame's double-click maximize
		// needs a maximum larger than the current size, so it does not trigger while the panel is
		// at this size.
		getInnerPanel().setMinimumSize(getInnerPanel().getPreferredSize());
		getInnerPanel().setMaximumSize(getInnerPanel().getPreferredSize());
		
		getInnerPanel().setHeaderImage(HPSkinTheme.getCurrentTheme().getImage("preftitle.png"));
		
		setIconImage(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/homeplayer.gif")).getImage());
		
		this.setTitle("Préférences");
	}	
	
	public void loadContext(Config config) { 
		// Only the saved location is applied; the size comes from the layout. Without saved
		// bounds, the default rectangle places the window at 0,0.
		this.setLocation(config.get("ConfigFrame", "Bounds", new Rectangle(DEFAULT_SIZE)).getLocation());
	}
	public void saveContext(Config config) { 
		config.set("ConfigFrame", "Bounds", getBounds());
	}
	public static void saveContext() { 
		// Stores false when the window was never created, so it is not reopened at the next start.
		UserConfig.shareInstance().set("ConfigFrame", "Visible", getFrame() != null ? getFrame().isVisible() : false);
		if (getFrame() != null) getFrame().saveContext(UserConfig.shareInstance());
	}
	public static void loadContext() { 
		// Reopens the window only if it was visible when the context was last saved.
		if (UserConfig.shareInstance().get("ConfigFrame", "Visible", false)) showFrame();
	}
}
