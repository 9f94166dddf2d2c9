/*
 * Builds the application's popup menu. It has entries that open the player and playlist frames, a
 * Tools submenu (PVR, TV guide, FTP and addon extras), a Settings submenu, an about entry, an
 * optional restart entry on Windows, and a quit or close entry. Most actions do something only
 * while activated is true. The no-argument constructor starts inactive and serves the whole
 * application. The frame constructor starts active and makes the last entry close that frame.
 * getPopupMenu rebuilds the same structure as an AWT PopupMenu that shares the Swing items'
 * listeners.
 */
package org.galbetec.ihm;

import java.awt.Component;
import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.galbetec.HomePlayer;
import org.galbetec.ihm.configtest.HomePlayerConfigurator;
import org.galbetec.ihm.error.RapportDialogue;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;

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

	JMenuItem restartItem = new JMenuItem();
	
	/**
	 * Gates the actions of most items; menus built with the no-argument constructor stay inert
	 * until setActivated(true).
	 */
	boolean activated = false;
	
	/**
	 * Null means the menu belongs to the application, so the last entry quits; otherwise it closes
	 * this frame.
	 */
	DecoratedFrame frame = null;

	public HPMenu() {
		// The addon manager is initialised first because initComponents asks it for the extras
		// submenu.
		AddonManager.shareInstance().initialize();
		initComponents(null);
	}

	/**
	 * Constructeur
	 */
	public HPMenu(DecoratedFrame frame, JMenu editMenu) {
		this.frame = frame;
		activated = true;
		initComponents(editMenu);
	}
	
	/**
	 * Initialisation des composants
	 */
	void initComponents(JMenu editmenu) {
		// Makes the popup open in its own heavyweight window instead of being drawn inside the
		// owner's layered pane.
		setLightWeightPopupEnabled(false);

		showWindow.setMnemonic('M');
		showWindow.setText("Media Player...");
		showWindow.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The Media Player also requires MediaPlayerFrame.isAllowed, and the entry is
				// disabled on macOS.
				if (activated && MediaPlayerFrame.isAllowed()) {
					MediaPlayerFrame.showFrame();
				}
			}
		});
		showWindow.setEnabled(!IOUtil.isMac());
		add(showWindow);

		showMgrWindow.setMnemonic('P');
		showMgrWindow.setText("Playlist Manager...");
		showMgrWindow.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (activated) {
					MultiMediaManagerFrame.showFrame();
				}
			}
		});

		add(showMgrWindow);

		addSeparator();

		// An optional edit submenu sits between the player entries and Tools, with its own
		// separator after it.
		if (editmenu != null) {
			add(editmenu);
			addSeparator();
		}
		
		JMenu tools = new JMenu("Outils");
		
		showRecorderWindow.setMnemonic('V');
		showRecorderWindow.setText("PVR...");
		showRecorderWindow.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (activated) {
					RecorderFrame.showFrame();
				}
			}
		});

		tools.add(showRecorderWindow);
		

		showGuideTVWindow.setMnemonic('G');
		showGuideTVWindow.setText("Guide TV...");
		showGuideTVWindow.addActionListener(new java.awt.event.ActionListener() {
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
		showFTPWindow.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (activated) {
					// The FTP window opens only when FTP is enabled in the configuration;
					// otherwise a tray message tells the user to enable it in the preferences.
					if (HPConf.getBool(HPConf.FTP_ACTIVATED))
						FTPFreeboxFrame.showFrame();
					else {
						SystrayMenu.displayMessage("Activez le FTP dans les Préférences.");
					}
				}
			}
		});
		
		tools.add(showFTPWindow);

		JMenu extrasMenu = AddonManager.shareInstance().getJMenu();
		// The extras submenu and its separator appear only when the addon manager supplies one.
		if (extrasMenu != null) {
			tools.addSeparator();
			tools.add(extrasMenu);
		}
		
		add(tools);
		
		addSeparator();

		JMenu params = new JMenu("Paramètres");
		
		showConfigWindow.setMnemonic('P');
		showConfigWindow.setText("Préférences...");
		showConfigWindow.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (activated) {
					ConfigFrame.showFrame();
				}
			}
		});

		showSkinWindow.setMnemonic('A');
		showSkinWindow.setText("Gestionnaire d'apparences...");
		showSkinWindow.addActionListener(new java.awt.event.ActionListener() {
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
		stopVLC.setText("Arrêter VLC");
		stopVLC.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (activated) {
					HomePlayer.stopVLC();
				}
			}
		});

		params.add(stopVLC);
		params.addSeparator();
		
		
		errors.setMnemonic('E');
		errors.setText("Afficher les messages...");
		errors.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// This entry checks its own enabled state rather than activated, so it works on an
				// inactive menu; it also resets the tray tooltip.
				if (errors.isEnabled()) {
					RapportDialogue.showFrame();
					SystrayMenu.setToolTip("HomePlayer");
				}
			}
		});
		params.add(errors);
		
		diagnostic.setMnemonic('D');
		diagnostic.setText("Assistant...");
		diagnostic.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (activated)
					HomePlayerConfigurator.start();
			}
		});
		
		params.addSeparator();
		params.add(diagnostic);
		
		add(params);
		addSeparator();


		aboutItem.setMnemonic('Q');
		aboutItem.setText("A propos de HomePlayer...");
		aboutItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (activated) {
					new AboutDialog(null);
				}
			}
		});
		add(aboutItem);
		addSeparator();

		// The restart entry exists only on Windows and only when HomePlayer.exe sits in the parent
		// folder of the webapps resource. Clicking it closes the application, launches the
		// executable and exits with status 0 even if the launch fails.
		if (IOUtil.isWin()) {
			File hproot = new File(IOUtil.getRessourceFilePath("/webapps")).getParentFile();
			File hpExeFile =new File(hproot,"HomePlayer.exe");
			
			if (hpExeFile.exists()) {
				final String hpPath=hpExeFile.getAbsolutePath();
				restartItem.setMnemonic('R');
				restartItem.setText("Redémarrer HomePlayer");
				restartItem.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						HomePlayer.closeHP();
						
						try {
							IOUtil.exec(hpPath);
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						System.exit(0);
					}
				});
				add(restartItem);
				
				addSeparator();
			}
		}
		
		quitItem.setMnemonic('Q');
		quitItem.setText(frame==null?"Quitter":"Fermer");
		quitItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (activated) {
					if (frame==null)
						HomePlayer.quit();
					else
						frame.close();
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

	/**
	 * Creates a new AWT menu on each call from the current Swing components, so entries added
	 * later are picked up.
	 */
	public PopupMenu getPopupMenu() {
		PopupMenu menu = new PopupMenu();
		Component[] items = this.getComponents();
		updateMenu(menu, items);
		
		return menu;
	}

	/**
	 * Works recursively: a JMenu becomes an AWT Menu filled from its own components, any other
	 * JMenuItem becomes a MenuItem with the same text and action listeners, and every other
	 * component becomes a separator. Only text, font and listeners are carried over.
	 */
	private void updateMenu(Menu menu, Component[] items) {
		Font defaultFont = new JLabel().getFont();
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof JMenuItem) {
				JMenuItem menuItem = (JMenuItem) items[i];
				
				if (menuItem instanceof JMenu) {
					Menu item = new Menu(menuItem.getText());
					item.setFont(defaultFont);
					updateMenu(item, ((JMenu)menuItem).getMenuComponents());
					
					menu.add(item);
				} else {
					MenuItem item = new MenuItem(menuItem.getText());
					item.setFont(defaultFont);
					
					ActionListener[] listeners = menuItem.getActionListeners();
					for (int j = 0; listeners != null && j < listeners.length; j++) {
						item.addActionListener(listeners[j]);
					}
					
					menu.add(item);
				}
			} else {
				menu.addSeparator();
			}
		}
	}
}
