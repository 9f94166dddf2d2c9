/*
 * Keeps one shared window that hosts the FTP browser panel and remembers its size and visibility
 * in the user configuration. showFrame creates the instance on first use and loads its bounds. On
 * every call it then reopens the FTP connection and brings the window forward. The static
 * saveContext records whether the window is visible, plus its bounds and maximised state, under
 * the "FTPBrowser" section. The static loadContext reopens the window through showFrame only when
 * it was visible at save time. A popup menu opens on a right-click in the inner panel or from a
 * small button that stays near the top-right corner.
 */
package org.galbetec.ihm;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

import org.galbetec.ihm.ftp.FTPBrowserPanel;
import org.galbetec.util.Config;
import org.galbetec.util.UserConfig;

/**
 * <p>Frame du navigateur FTP de la Freebox HD</p>
 */
public class FTPFreeboxFrame extends DecoratedFrame {
	
	public static final long serialVersionUID=1L;
	/**
	 * Set while the instance is being built, so a showFrame call made during construction returns
	 * instead of building a second frame.
	 */
	static boolean locked=false;
	/**
	 * Stays null until the first showFrame, so hideFrame and the static saveContext must check for
	 * null.
	 */
	static FTPFreeboxFrame instance=null;
	FTPBrowserPanel ftpPanel;

	public static FTPFreeboxFrame getFrame() {
		return instance;
	}

	/**
	 * Permet d'appeler la fenetre
	 */
	public static void showFrame() {
		if (instance == null) {
			// A call made while construction is under way returns without showing anything.
			if (locked)
				return;

			locked = true;
			try {
				instance = new FTPFreeboxFrame();
				instance.loadContext(UserConfig.shareInstance());
			}
			catch (Exception e) {
				// Any failure while creating the frame or loading its context ends the whole
				// process with status -1.
				System.out.println("Unable to launch FTPFreeboxFrame");
				e.printStackTrace();
				System.exit(-1);
			}
			locked = false;
		}
		
		// The FTP connection is set up again each time the window is shown, not only when it is
		// first created.
		instance.ftpPanel.initFTPConnection();
		instance.setVisible(true);
		instance.toFront();
	}

	/**
	 * Permet de masquer la fenetre
	 */
	public static void hideFrame() {
		if (getFrame() != null)
			getFrame().setVisible(false);
	}

	/**
	 * Constructeur
	 */
	public FTPFreeboxFrame() {
		pack();
	}

	/**
	 * Puts the icon and title in place, places the FTP panel in the inner panel's viewport, takes
	 * the header image from the current theme, and then attaches the popup menu.
	 */
	protected void initComponents() {
		this.setIconImage(new ImageIcon(getClass()
				.getResource("/org/galbetec/ihm/images/homeplayer.gif"))
				.getImage());
		setTitle("FTP Freebox HD");

		ftpPanel = new FTPBrowserPanel();
		getInnerPanel().setViewPort(ftpPanel);
		getInnerPanel().setHeaderImage(
				HPSkinTheme.getCurrentTheme().getImage("ftptitle.png"));
		
		initPopupMenu();
	}

	/**
	 * Menu popup qui permettra d'effectuer des actions.
	 */
	void initPopupMenu() {
		// The menu gets this frame and no edit submenu, so its last entry reads "Fermer" and
		// closes this frame instead of quitting the application.
		final JPopupMenu popupmenu = new HPMenu(this, null);

		getInnerPanel().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// The popup trigger is checked on both press and release because platforms differ
				// on which of the two events reports it.
				if (e.isPopupTrigger()) {
					showPopup(popupmenu, e.getX(), e.getY());
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopup(popupmenu, e.getX(), e.getY());
				}
			}
		});

		final JButton menuBtn = new JButton();

		menuBtn.setBounds(680, 10, 20, 20);
		menuBtn.setIcon(new ThemeIcon("menu.gif"));
		menuBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showPopup(popupmenu, menuBtn.getX(),
						menuBtn.getY() + 20);
			}
		});

		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				// Keeps the button 54 pixels from the right edge; a frame 800 wide puts it at x =
				// 746.
				menuBtn.setBounds(getBounds().width
						- 32 - 22, 10, 20, 20);
			}
		});
		
		innerPanel.add(menuBtn);
	}

	private void showPopup(JPopupMenu popupmenu, int x, int y) {
		popupmenu.show(getInnerPanel(), x, y);
	}


	/**
	 * Permet de charger les données de cette fenetre depuis un fichier de
	 * configuration.
	 * Utilisée pour conserver les préférences d'utilisation de l'utilisateur.
	 */
	public void loadContext(Config config) {
		
		// When FullScreen is false, the saved bounds are restored, defaulting to 800x600 at the
		// origin. Otherwise 800x600 is set as the normal size and the window is then maximised.
		if (!config.get("FTPBrowser", "FullScreen", false)) {
			setBounds(config.get("FTPBrowser", "Bounds", new Rectangle(800, 600)));
		}
		else {
			setBounds(new Rectangle(800, 600));
			setExtendedState(MAXIMIZED_BOTH);
		}
	}
	
	public void saveContext(Config config) {
		config.set("FTPBrowser", "Bounds", getBounds());
		// Any non-zero extended state, including maximised in one direction only, is stored as
		// FullScreen true.
		config.set("FTPBrowser", "FullScreen", getExtendedState()!=0);
	}


	/**
	 * Permet de sauvegarder les données de cette fenetre dans un fichier de
	 * configuration.
	 */
	public static void saveContext() {
		// Visible is stored as false when the frame was never created.
		UserConfig.shareInstance().set("FTPBrowser", "Visible", getFrame()!=null?getFrame().isVisible():false);
		
		if (getFrame()!=null)
			getFrame().saveContext(UserConfig.shareInstance());
	}

	/**
	 * Permet de recharger les données de cette fenetre depuis un fichier de
	 * configuration.
	 */
	public static void loadContext() {
		if (UserConfig.shareInstance().get("FTPBrowser", "Visible", false)) {
			showFrame();
		}
	}
}
