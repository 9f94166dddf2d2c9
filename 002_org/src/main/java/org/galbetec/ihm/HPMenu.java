/*
 * Builds the application's popup menu: items for the player and playlist windows, an optional edit
 * submenu, a Tools submenu (PVR, TV guide, FTP, addon menu), a Parameters submenu, and about and
 * quit items. Every listener except the messages item acts only while activated is true. The
 * no-argument constructor initializes the addon manager and leaves the menu inactive; the frame
 * constructor sets frame and activates it. Whether frame is null decides both the quit item's
 * label and whether it quits the application or closes that frame.
 */
package org.galbetec.ihm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.galbetec.HomePlayer;
import org.galbetec.ihm.configtest.HomePlayerConfigurator;
import org.galbetec.ihm.error.RapportDialogue;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;

/**
 * Menu popup principal de l'application.
 */
public class HPMenu extends JPopupMenu {
	
	JMenuItem showWindow = new JMenuItem();
	JMenuItem showMgrWindow = new JMenuItem();
	JMenuItem showRecorderWindow = new JMenuItem();	
	JMenuItem showGuideTVWindow = new JMenuItem();
	JMenuItem showConfigWindow = new JMenuItem();
	JMenuItem showSkinWindow = new JMenuItem();
	JMenuItem showFTPWindow = new JMenuItem();

	JMenuItem stopVLC = new JMenuItem();
	JMenuItem quitItem = new JMenuItem();
	JMenuItem aboutItem = new JMenuItem();
	JMenuItem errors = new JMenuItem();
	JMenuItem diagnostic = new JMenuItem();

	boolean activated = false;
	/**
	 * Null selects quitting the application for the last item; otherwise that item closes this
	 * frame.
	 */
	DecoratedFrame frame = null;

	public HPMenu( ) {
		/* Chargement du gestionnaire d'extensions HomePlayer */
		AddonManager.shareInstance().initialize();
		
		// Passing null means the menu gets no edit submenu and keeps a single separator after the
		// playlist item.
		initComponents(null);
	}
	
	public HPMenu( DecoratedFrame frame, JMenu editMenu) {
		super( );
		// Field initializers run before this body, so frame must be assigned before
		// initComponents, which reads it for the quit item's label.
		this.frame = frame;
		this.activated = true;

		initComponents(editMenu);
		// Menu en poids lourd.
		this.setLightWeightPopupEnabled( false );
	}

	/**
	 * Initialise tous les composants du menu
	 */
	void initComponents( JMenu editmenu ) {
		 
		showWindow.setMnemonic('M');
		showWindow.setText("Media Player...");
		showWindow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (activated && MediaPlayerFrame.isAllowed()) {
					MediaPlayerFrame.showFrame();
				}
			}
		});
		// Disabled on Mac. Even when enabled, a click opens the player only if
		// MediaPlayerFrame.isAllowed also agrees.
		showWindow.setEnabled(! IOUtil.isMac() );
		add(showWindow);
		
		showMgrWindow.setMnemonic('P');
		showMgrWindow.setText("Playlist Manager...");
		showMgrWindow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (activated) {
					MultiMediaManagerFrame.showFrame();
				}
			}
		});
		add(showMgrWindow);
		
		addSeparator();
		if( editmenu != null ) {
			this.add( editmenu );
			addSeparator();			
		}
		
		JMenu tools = new JMenu("Outils");
		
		showRecorderWindow.setMnemonic('V');
		showRecorderWindow.setText("PVR...");
		showRecorderWindow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (activated) {
					RecorderFrame.showFrame();
				}
			}
		});
		tools.add(showRecorderWindow);
		
		
		showGuideTVWindow.setMnemonic('G');
		showGuideTVWindow.setText("Guide TV...");
		showGuideTVWindow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (activated) {
					ProgTVFrame.showFrame();
				}
			}
		});
		tools.add(showGuideTVWindow);
		
		
		tools.addSeparator();
		showFTPWindow.setMnemonic('F');
		showFTPWindow.setText("FTP Freebox HD...");
		showFTPWindow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (activated) {
					// The FTP setting is read at click time, so changing it in the preferences
					// takes effect without rebuilding the menu. When it is off, a message is shown
					// instead.
					if (HPConf.getBool(HPConf.FTP_ACTIVATED)) {
						FTPFreeboxFrame.showFrame();
					} else {
						SystrayMenu.displayMessage("Activez le FTP dans les Pr\u00e9f\u00e9rences.");
					}
				}
			}
		});

		tools.add(showFTPWindow);
		// Ajout des plugins sur le menu.
		JMenu extrasMenu = AddonManager.shareInstance().getJMenu();
		// Without addon menu there is no separator either, so Tools ends with the FTP item.
		if (extrasMenu != null) {
			tools.addSeparator();
			tools.add(extrasMenu);
		}
		
		
		add(tools);
		addSeparator();
		
		// parameters
		JMenu params = new JMenu("Param\u00e8tres");
		
		showConfigWindow.setMnemonic('P');
		showConfigWindow.setText("Pr\u00e9f\u00e9rences...");
		showConfigWindow.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent evt) {
				if (activated) {
					ConfigFrame.showFrame();
				}
			}
		});
		
		showSkinWindow.setMnemonic('A');
		showSkinWindow.setText("Gestionnaire d'apparences...");
		showSkinWindow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (activated) {
					SkinSelectFrame.showFrame();
				}
			}
		});
		params.add(showConfigWindow);
		params.add(showSkinWindow);
		params.addSeparator();
		
		stopVLC.setMnemonic('V');
		stopVLC.setText("Arr\u00eater VLC");
		stopVLC.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				if ( activated ) {
					HomePlayer.stopVLC();
				}
			}
		});
		
		params.add( stopVLC );
		
		params.addSeparator();
		errors.setMnemonic('E');
		errors.setText("Afficher les messages...");
		errors.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				// Tests the item's own enabled state instead of activated, so the message report
				// opens even from an inactive menu.
				if( errors.isEnabled() ) {
					RapportDialogue.showFrame();					
					// Remet le tooltip de l'icone systray a "HomePlayer" apres affichage du rapport.
					SystrayMenu.setToolTip("HomePlayer");
				}
			}
		});
		params.add(errors);
		
		diagnostic.setMnemonic('D');
		diagnostic.setText("Assistant...");
		diagnostic.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				if (activated) {
					HomePlayerConfigurator.start();
				}
			}
		});
		params.addSeparator();
		params.add(diagnostic);
		
		add(params);
		addSeparator();

		aboutItem.setMnemonic('Q');
		aboutItem.setText("A propos de HomePlayer...");
		aboutItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (activated) {
					new AboutDialog(null);
				}
			}
		});		
		add(aboutItem);
		addSeparator();
		quitItem.setMnemonic('Q');
		// "Quitter" for the application menu, "Fermer" when the menu is attached to a frame,
		// matching the action below.
		quitItem.setText( frame == null ? "Quitter" : "Fermer");
		quitItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (activated) {
					if(frame == null) {
						HomePlayer.quit();
					} else {
						frame.close();
					}
				}
			}
		});
		add(quitItem);
	}

	public boolean isActivated() {
		return activated;
	}



	public void setActivated(boolean activated) {
		this.activated = activated;
	}
}
