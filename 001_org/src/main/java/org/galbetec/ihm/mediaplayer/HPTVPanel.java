/*
 * Draws a skinned frame around a video area and positions every child inside it. The video area
 * holds a picture-in-picture panel, an overlay panel and the player screen. Two control bars and
 * the playlist, universe, channel and OSD overlays are placed around it. recomputeLayout reads
 * margins from the skin images, fits the player to a 734-pixel-wide reference picture in the
 * current aspect format, and then places each child; resizing, format changes, setFullMode and
 * setAudioMode all end by calling it. In full mode the bars move into AWT Panel windows that an
 * application-wide mouse-motion listener shows again and hides after three idle seconds. The
 * fields fullMode, audioMode and controlPanelsTimer are the state these paths share.
 */
package org.galbetec.ihm.mediaplayer;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.galbetec.ihm.HPSkinTheme;
import org.galbetec.ihm.MediaPlayerFrame;
import org.galbetec.util.HPConf;

/**
 * Skinned video panel holding the player screen, the control bars and the
 * overlay panels.
 */

public class HPTVPanel extends JPanel {

	public static final long serialVersionUID = 1L;

	/**
	 * Action to zoom in
	 */
	public static final String ACTION_ZOOMPLUS = "ACTION_ZOOMPLUS";

	/**
	 * Action to zoom out
	 */
	public static final String ACTION_ZOOMMINUS = "ACTION_ZOOMMINUS";

	/**
	 * Static, so shared by every instance; recomputeLayout overwrites them with the left.gif width
	 * and the bgwin.gif height, so 16 and 60 only apply until its first call.
	 */
	public static int TOPX = 16;
	public static int TOPY = 60;

	/**
	 * Overwritten by recomputeLayout with the right.gif width and the bgtitle.gif height.
	 */
	public static int BOTTOMX = 16;
	public static int BOTTOMY = 60;

	/**
	 * Null-layout container placed inside the margins; its children are added as pipScreen,
	 * blackPanel, playerScreen, so in AWT z-order the PIP is topmost and the player is at the
	 * bottom.
	 */
	JPanel viewPort;

	JPanel titlePanel;

	OSDPanel osdPanel;

	JPanel windowPanel;

	PlaylistPanel playlistPanel;

	UniverslistPanel universPanel;

	ChannelPanel channelPanel;

	/**
	 * AWT Panel that hosts titlePanel while in full mode; it is shown and hidden by
	 * toggleControlPanelsVisible.
	 */
	Panel titlePanelWindow;

	Panel windowPanelWindow;

	TVPlayerPanel playerScreen;

	/**
	 * OverlayPanel that covers the player while stopped or in audio mode; recomputeLayout always
	 * gives it the player's bounds.
	 */
	Panel blackPanel;
	/**
	 * Audio mode (no video)
	 */
	boolean audioMode = false;

	PIPPanel pipScreen;

	public HPTVPanel() {
		super();
		initComponents();
		addListeners();
		initPopupMenu();
	}

	/**
	 * Initialize the panel's sub components.
	 */
	protected void initComponents() {
		// With no layout manager, children only move through the setBounds and setLocation calls
		// here and in recomputeLayout.
		setOpaque(false);
		setLayout(null);
		// Panel pour le titlePanel
		titlePanelWindow = new Panel(new BorderLayout());
		// Un pannel avec background full
		JPanel titleContent = new JPanel(null) {
			public static final long serialVersionUID = 1L;

			public void paintComponent(Graphics g) {
				Image bgfull = HPSkinTheme.getCurrentTheme().getImage("bgfull.gif");
				// Refetches the theme image on every paint and stretches it one pixel past the
				// panel size in each direction.
				g.drawImage(bgfull, 0, 0, getWidth() + 1, getHeight() + 1, this);
			}
		};
		titlePanelWindow.add(titleContent, BorderLayout.CENTER);
		titlePanelWindow.setVisible(false);
		titlePanelWindow.setBackground(new Color(0, 0, 1));

		// Panel pour le window panel
		windowPanelWindow = new Panel(new BorderLayout());
		JPanel windowContent = new JPanel(null) {
			public static final long serialVersionUID = 1L;

			public void paintComponent(Graphics g) {
				Image bgfull = HPSkinTheme.getCurrentTheme().getImage("bgfull.gif");
				g.drawImage(bgfull, 0, 0, getWidth() + 1, getHeight() + 1, this);
			}
		};
		windowPanelWindow.add(windowContent, BorderLayout.CENTER);
		windowPanelWindow.setVisible(false);
		windowPanelWindow.setBackground(new Color(0, 0, 1));

		blackPanel = new OverlayPanel();
		blackPanel.setEnabled(false);
		blackPanel.setBackground(new Color(0, 0, 1));
		blackPanel.setVisible(true);
		channelPanel = new ChannelPanel();
		osdPanel = new OSDPanel();
		osdPanel.setVisible(false);
		playlistPanel = new PlaylistPanel();
		playlistPanel.setVisible(false);
		universPanel = new UniverslistPanel();
		universPanel.setVisible(false);
		pipScreen = new PIPPanel();
		// The z-order depends on the VM version: elsewhere the overlays are added before viewPort
		// and so sit above it, while on 1.4 they are added last (below) and end up beneath
		// viewPort and the bars.
		if (!System.getProperty("java.vm.version").startsWith("1.4")) {
			add(osdPanel);
			add(playlistPanel);
			add(universPanel);
			add(channelPanel);
			add(titlePanelWindow);
			add(windowPanelWindow);
		}

		viewPort = new JPanel(null);
		// The panel has no size yet, so this gives a negative size such as 0-16-16 = -32 wide; the
		// first recomputeLayout replaces it.
		viewPort.setBounds(TOPX, TOPY, getWidth() - BOTTOMX - TOPX, getHeight() - BOTTOMY - TOPY);
		viewPort.setBackground(new Color(19, 21, 18));
		playerScreen = new TVPlayerPanel();
		viewPort.add(pipScreen);
		viewPort.add(blackPanel);
		viewPort.add(playerScreen);
		add(viewPort);
		// Panel des boutons du milieu
		titlePanel = new JPanel() {
			public static final long serialVersionUID = 1L;

			public void paintComponent(Graphics g) {
				if (!isFullMode()) {
					Image bgtitle = HPSkinTheme.getCurrentTheme().getImage("bgtitle.gif");
					g.drawImage(bgtitle, 0, 0, this);
				}
			}
		};
		// Fetched only to size the bar here; the painter above refetches from the current theme on
		// each paint.
		Image bgtitle = HPSkinTheme.getCurrentTheme().getImage("bgtitle.gif");
		titlePanel.setOpaque(false);
		titlePanel.setLayout(null);
		titlePanel.setBounds((getWidth() - bgtitle.getWidth(null)) / 2, getHeight() - BOTTOMY, bgtitle.getWidth(null),
				bgtitle.getHeight(null));
		add(titlePanel);

		// Panel des boutons du haut
		windowPanel = new JPanel() {
			public static final long serialVersionUID = 1L;

			public void paintComponent(Graphics g) {
				if (!isFullMode()) {
					Image bgwin = HPSkinTheme.getCurrentTheme().getImage("bgwin.gif");
					g.drawImage(bgwin, 0, 0, this);
				}
			}
		};
		Image bgwin = HPSkinTheme.getCurrentTheme().getImage("bgwin.gif");
		windowPanel.setOpaque(false);
		windowPanel.setLayout(null);
		// Only a starting position; recomputeLayout sets the real bounds.
		windowPanel.setBounds(getWidth() - bgwin.getWidth(null) / 2, 0, bgwin.getWidth(null), bgwin.getHeight(null));
		add(windowPanel);

		if (System.getProperty("java.vm.version").startsWith("1.4")) {
			add(titlePanelWindow);
			add(windowPanelWindow);
			add(osdPanel);
			add(universPanel);
			add(playlistPanel);
			add(channelPanel);
		}
	}

	/**
	 * The three format items are kept as fields so the popup listener can sync their check marks
	 * each time the menu opens.
	 */
	JCheckBoxMenuItem item43 = null;

	JCheckBoxMenuItem item169 = null;
	
	JCheckBoxMenuItem itemsuper43 = null;

	/**
	 * Builds the format popup; format codes 1, 2 and 3 match the labels 4/3, 16/9 and Super 4/3.
	 * Each item sets the format, relays out, then asks the enclosing frame to fit the player,
	 * which requires that frame to be a MediaPlayerFrame or the cast fails.
	 */
	private void initPopupMenu() {
		JPopupMenu menu = new JPopupMenu();
		// A heavyweight popup, so the AWT Panel children such as blackPanel do not cover it.
		menu.setLightWeightPopupEnabled(false);
		item43 = new JCheckBoxMenuItem("Format 4/3");
		item43.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				playerScreen.setFormat(1);
				recomputeLayout();
				((MediaPlayerFrame) SwingUtilities.getWindowAncestor(playerScreen)).adjustToPlayerScreen();
			}
		});

		item169 = new JCheckBoxMenuItem("Format 16/9");
		item169.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				playerScreen.setFormat(2);
				recomputeLayout();
				((MediaPlayerFrame) SwingUtilities.getWindowAncestor(playerScreen)).adjustToPlayerScreen();
			}
		});
		
		itemsuper43 = new JCheckBoxMenuItem("Format Super 4/3");
		itemsuper43.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				playerScreen.setFormat(3);
				recomputeLayout();
				((MediaPlayerFrame) SwingUtilities.getWindowAncestor(playerScreen)).adjustToPlayerScreen();
			}
		});

		menu.add(item43);
		menu.add(item169);
		menu.add(itemsuper43);
		menu.addSeparator();
		JMenuItem ajustSize = new JMenuItem("Ajuster \u00e0 la dimension");
		ajustSize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((MediaPlayerFrame) SwingUtilities.getWindowAncestor(playerScreen)).adjustToPlayerScreen();
			}
		});
		menu.add(ajustSize);
		menu.addPopupMenuListener(new PopupMenuListener() {


			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// Exactly one item is checked when the format is 1 to 3; any other value leaves
				// all three unchecked.
				item43.setSelected(playerScreen.getFormat() == 1);
				item169.setSelected(playerScreen.getFormat() == 2);
				itemsuper43.setSelected(playerScreen.getFormat() == 3);

			}



			public void popupMenuCanceled(PopupMenuEvent e) {
			}
			
		});
		setPopupMenu(menu);
	}

	private void addListeners() {
		// Zoom steps by 2 per action, e.g. zoom 10 becomes 12 or 8; exposed through getListener
		// and replaceable with setListener.
		listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getActionCommand().equals(ACTION_ZOOMPLUS)) {
					playerScreen.setZoom(playerScreen.getZoom() + 2);
				} else if (e.getActionCommand().equals(ACTION_ZOOMMINUS)) {
					playerScreen.setZoom(playerScreen.getZoom() - 2);
				}
			}
		};

		// Receives every mouse-motion event of the application; the listener itself filters to
		// events inside this panel's window.
		Toolkit.getDefaultToolkit().addAWTEventListener(getAutoHideControlMouseMotionListener(), AWTEvent.MOUSE_MOTION_EVENT_MASK);

		// garder les barres window/title visibles tant que la souris est dessus
		windowPanelWindow.addMouseListener(getAutoHideControlMouseListener());
		titlePanelWindow.addMouseListener(getAutoHideControlMouseListener());

		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				// Shows the resize cursor in the bottom-right 30-pixel square, e.g. for an 800x600
				// panel the square (770,570,30,30).
				int bsize = 30;
				Rectangle bounds = new Rectangle(getBounds().width - bsize, getBounds().height - bsize, bsize, bsize);
				SwingUtilities.getWindowAncestor(viewPort).setCursor(bounds.contains(e.getPoint()) ? Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR) : Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});

		playerScreen.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				// The corner zone shrinks to 10 pixels in full mode.
				int bsize = isFullMode() ? 10 : 30;
				Rectangle bounds = new Rectangle(getBounds().width - bsize, getBounds().height - bsize, bsize, bsize);
				SwingUtilities.getWindowAncestor(playerScreen).setCursor(bounds.contains(e.getPoint()) ? Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR) : Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});

		// The popup trigger is checked on both press and release because platforms differ on which
		// of the two reports it.
		playerScreen.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					HPTVPanel.this.showInnerPopup(e);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showInnerPopup(e);
				}
			}
		});

		blackPanel.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					HPTVPanel.this.showInnerPopup(e);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showInnerPopup(e);
				}
			}
		});

		// Listeners permettant d'adapter la vidéo si le frame change de taille.
		addComponentListener(new ComponentAdapter() {

			// Any resize reruns the whole layout, including the video aspect fit.
			public void componentResized(ComponentEvent e) {
				recomputeLayout();
			}
		});
	}

	/**
	 * Set by initPopupMenu; while null, showInnerPopup does nothing.
	 */
	JPopupMenu popupMenu = null;

	/**
	 * Non-null only while an auto-hide countdown is pending; the AWT motion listener reads null as
	 * no countdown running.
	 */
	Timer controlPanelsTimer;

	private void showInnerPopup(MouseEvent e) {
		if (popupMenu != null) {
			try {
				// Any exception from show is ignored, such as the one JPopupMenu raises when the
				// invoker is not showing on screen.
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * AWT Panel that, when empty, paints the skin's bg.png over black; once it has children it
	 * paints normally.
	 */
	class OverlayPanel extends Panel {
		
		/**
		 * For the empty case it skips AWT's default update, which clears the background, and
		 * paints directly.
		 */
		public void update(Graphics g){
			if (getComponentCount() == 0) {
				paint(g);
				
			} else
				super.update(g);
		}

		public static final long serialVersionUID = 1L;

		public void paint(Graphics g) {
			if (getComponentCount() == 0) {
				// Assumes the theme returns bg.png as a BufferedImage.
				BufferedImage image = (BufferedImage) HPSkinTheme.getCurrentTheme().getImage("bg.png");
				// Drawn off-screen then copied in one drawImage; BufferedImage needs a positive
				// width and height.
				BufferedImage buffer = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2 = (Graphics2D) buffer.getGraphics();
				g2.setColor(Color.black);
				g2.fillRect(0, 0, getWidth(), getHeight());

				// For a 400x300 panel and an 800x400 image, scale = min(0.5, 0.75) = 0.5, so the
				// image is stretched to the whole panel; for 1000x800 it is 1.25, so the image is
				// drawn at natural size at (100,200).
				float scale = (float) Math.min((double) getWidth() / image.getWidth(), (double) getHeight() / image.getHeight());
				if (scale < 1) {
					g2.drawImage(image, 0, 0, getWidth(), getHeight(), null);
				} else
					g2.drawImage(image, (getWidth() - image.getWidth()) / 2, (getHeight() - image.getHeight()) / 2, null);
				g2.dispose();
				g.drawImage(buffer, 0, 0, this);
			} else {
				super.paint(g);
			}
		}
	}

	MouseListener getAutoHideControlMouseListener() {
		return new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				stopAutoHide();
			}

		};
	}

	/**
	 * Stops any pending countdown first so at most one timer is live, then starts a one-shot
	 * 3-second timer that toggles the bars.
	 */
	void startAutoHide() {
		stopAutoHide();
		controlPanelsTimer = new Timer(3000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controlPanelsTimer.stop();
				// Cleared before toggling so the motion listener sees no pending countdown once
				// the bars are hidden.
				controlPanelsTimer = null;
				toggleControlPanelsVisible();
			}
		});
		controlPanelsTimer.setRepeats(false);
		controlPanelsTimer.start();
	}

	void stopAutoHide() {
		if (controlPanelsTimer != null) {
			controlPanelsTimer.stop();
			controlPanelsTimer = null;
		}
	}

	/**
	 * Only MOUSE_MOVED events from components in this panel's window count. In full mode, a move
	 * with hidden bars and no timer shows them; any later move restarts the countdown. So with
	 * hidden bars, one move shows them, a second move starts three seconds, and stillness then
	 * hides them again.
	 */
	AWTEventListener getAutoHideControlMouseMotionListener() {
		return new AWTEventListener() {
			public void eventDispatched(AWTEvent event) {
				if (event instanceof MouseEvent) {
					MouseEvent e = (MouseEvent) event;
					if (e.getComponent() != null && e.getID() == MouseEvent.MOUSE_MOVED && SwingUtilities.getWindowAncestor(e.getComponent()) != null
							&& SwingUtilities.getWindowAncestor(e.getComponent()).isAncestorOf(HPTVPanel.this)) {
						if (e.getComponent() == getPlayerScreen()) {
							// Assumes the window is a JFrame.
							JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(e.getComponent());
							frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						}
						if (isFullMode()) {
							if (!isControlPanelsVisible() && controlPanelsTimer == null) {
								toggleControlPanelsVisible();
							} else {
								startAutoHide();
							}
						}
					}
				}
			}
		};
	}

	/**
	 * Show the channelPanel.
	 * 
	 * @param txt
	 *            The text to show (null for hiding the panel).
	 */
	public void showChannel(String txt) {
		// Places a 60x25 label at the player's top-right, 20 pixels down, offset by the viewport
		// origin: viewport (16,60) and player (50,10,600,337) give x = 16+50+600-60 = 606 and y =
		// 60+10+20 = 90.
		if (txt == null) {
			channelPanel.setVisible(false);
		} else {
			Rectangle bounds = playerScreen.getBounds();
			channelPanel.setBounds(viewPort.getBounds().x + bounds.x + bounds.width - 60, viewPort.getBounds().y + bounds.y + 20, 60, 25);
			channelPanel.setText(txt);
			channelPanel.setVisible(true);
			channelPanel.repaint();
		}
	}

	boolean fullMode = false;

	/**
	 * Recompute the layout in order to have the image ratio adjusted to the
	 * swing component size.
	 */
	public void recomputeLayout() {
		setVisible(false);
		// May be null outside a window; it is only dereferenced in full mode, inside the ternaries
		// below.
		JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(this);
		Image bgtitle = HPSkinTheme.getCurrentTheme().getImage("bgtitle.gif");
		Image bgwin = HPSkinTheme.getCurrentTheme().getImage("bgwin.gif");

		Image left = HPSkinTheme.getCurrentTheme().getImage("left.gif");
		Image right = HPSkinTheme.getCurrentTheme().getImage("right.gif");
		
		TOPX = left.getWidth(null);
		TOPY = bgwin.getHeight(null);
		
		BOTTOMX = right.getWidth(null);
		BOTTOMY = bgtitle.getHeight(null);
		
		// In full mode the margin is 2 pixels in a normal frame and 0 when maximized or iconified;
		// otherwise the skin margins apply.
		int topx = fullMode ? frame.getExtendedState() == JFrame.NORMAL ? 2 : 0: TOPX;
		int topy = fullMode ? frame.getExtendedState() == JFrame.NORMAL ? 2 : 0: TOPY;
		int bottomx = fullMode ? frame.getExtendedState() == JFrame.NORMAL ? 2 : 0: BOTTOMX;
		int bottomy = fullMode ? frame.getExtendedState() == JFrame.NORMAL ? 2 : 0: BOTTOMY;

		int imageWidth = 734;
		// Format 1 gives 734*3/4 = 550; any other format, including 3, gives 734*9/16 = 412.
		int imageHeight = playerScreen.getFormat() == 1 ? imageWidth * 3 / 4 : imageWidth * 9 / 16;

		int newWidth = getBounds().width;
		int newHeight = getBounds().height;

		// The fit factor is the smaller of the two axis ratios; an 800x600 panel with margins 16,
		// 16, 60, 60 leaves 768x480, and 16/9 gives min(1.046, 1.165), so the player is roughly
		// 768x431 and centered 24 pixels down.
		float scale = (float) Math.min((double) (newWidth - bottomx - topx) / imageWidth, (double) (newHeight - bottomy - topy) / imageHeight);

		viewPort.setBounds(topx, topy, newWidth - bottomx - topx, newHeight - bottomy - topy);
		playerScreen.recomputeLayout();
		// In audio mode, or when the player is hidden, player and overlay fill the whole viewport
		// instead.
		if (!isAudioMode() && playerScreen.isVisible()) {

			int newWiewportWidth = (int) ((double) imageWidth * scale);
			int newWiewportHeight = (int) ((double) imageHeight * scale);
			playerScreen.setBounds((newWidth - bottomx - topx - newWiewportWidth) / 2, (newHeight - bottomy - topy - newWiewportHeight) / 2, newWiewportWidth, newWiewportHeight);
			blackPanel.setBounds((newWidth - bottomx - topx - newWiewportWidth) / 2, (newHeight - bottomy - topy - newWiewportHeight) / 2, newWiewportWidth, newWiewportHeight);

		} else {
			playerScreen.setBounds(0, 0, newWidth - bottomx - topx, newHeight - bottomy - topy);
			blackPanel.setBounds(0, 0, newWidth - bottomx - topx, newHeight - bottomy - topy);
		}
		// The PIP is 33% of the player size, sits at the player's bottom-left and is 10 pixels
		// taller; full mode in a normal frame raises it 24 more, so a 768x431 player gives a
		// 253x152 PIP.
		int pipWidth = playerScreen.getWidth() * 33 / 100;
		int pipHeight = playerScreen.getHeight() * 33 / 100;
		pipScreen.setBounds(playerScreen.getX(), playerScreen.getY() + playerScreen.getHeight() - (pipHeight + 10 + (fullMode ? frame.getExtendedState() == JFrame.NORMAL ? 24: 0 : 0)), pipWidth, pipHeight + 10);
		// Replacer les composants
		if (isFullMode()) {
			// In full mode the bars are 25-pixel strips inset 2 pixels at the bottom and top; the
			// inner panels sit at small negative offsets within them.
			titlePanelWindow.setBounds(2, newHeight - 25 - 2, newWidth - 4, 25);
			windowPanelWindow.setBounds(2, 2, newWidth - 4, 25);
			titlePanel.setLocation((newWidth - bgtitle.getWidth(null)) / 2, -3);
			windowPanel.setLocation(newWidth - bgwin.getWidth(null) - 3, -6);

		} else {
			// Windowed: the title bar is centered in the bottom margin and the window bar is
			// centered at the top.
			titlePanel.setBounds((newWidth - bgtitle.getWidth(null)) / 2, newHeight - bottomy, bgtitle.getWidth(null), bgtitle.getHeight(null));
			windowPanel.setBounds((newWidth - bgwin.getWidth(null)) / 2, 0, bgwin.getWidth(null), bgwin.getHeight(null));
		}

		// Cacher l'osd panel
		osdPanel.setVisible(false);
		// Ajuster la playlist
		if (playlistPanel.isVisible()) {
			playlistPanel.setVisible(false);
			// The playlist starts at the viewport's right edge, is 244 wide, and in full mode
			// gives up 26 pixels above and below to clear the bars; it is hidden first and
			// re-shown with the new bounds.
			int x = (int) (getViewPort().getWidth() + getViewPort().getX());
			int y = (int) (getViewPort().getY() + (isFullMode() ? 26 : 0));
			int width = 244;
			int height = (int) (getViewPort().getHeight() - (isFullMode() ? 52 : 0));
			Rectangle bounds = new Rectangle(x, y, width, height);
			playlistPanel.setVisible(true, bounds);

		}
		// Cacher le channelpanel

		channelPanel.setVisible(false);
		setVisible(true);
		if (universPanel.isVisible()) {
			int x = (int) (getViewPort().getX());
			int y = (int) (getViewPort().getY() + (isFullMode() ? 26 : 0));
			// Width is 144 or the viewport width minus 4, whichever is smaller.
			int width = (int)Math.min(144, getViewPort().getWidth()- 4);			
			int height = (int) (getViewPort().getHeight() - (isFullMode() ? 52 : 0));
			Rectangle bounds = new Rectangle(x, y, width, height);
			universPanel.setVisible(true, bounds);

		}

		// Windowed minimum is 330x322; in full mode the skin margins are taken off and 4 added,
		// e.g. margins 16, 16, 60, 60 give 302x206.
		setMinimumSize(isFullMode() ? (new Dimension(330 - BOTTOMX - TOPX  + 4, 322 - BOTTOMY - TOPY + 4)) : new Dimension(330, 322));

	}

	public void paintComponent(Graphics g) {

		// Full mode paints a plain sunken gray rectangle; otherwise the four corner images are
		// drawn and the edges are tiled between them.
		if (isFullMode()) {
			g.setColor(Color.gray);
			g.fill3DRect(0, 0, getWidth(), getHeight(), false);
		} else {
			Image lefttop = HPSkinTheme.getCurrentTheme().getImage("lefttop.gif");
			Image righttop = HPSkinTheme.getCurrentTheme().getImage("righttop.gif");
			Image leftbottom = HPSkinTheme.getCurrentTheme().getImage("leftbottom.gif");
			Image rightbottom = HPSkinTheme.getCurrentTheme().getImage("rightbottom.gif");

			g.drawImage(lefttop, 0, 0, this);
			g.drawImage(righttop, getWidth() - righttop.getWidth(null), 0, this);
			g.drawImage(leftbottom, 0, getHeight() - leftbottom.getHeight(null), this);
			g.drawImage(rightbottom, getWidth() - rightbottom.getWidth(null), getHeight() - rightbottom.getHeight(null), this);

			Image left = HPSkinTheme.getCurrentTheme().getImage("left.gif");
			Image right = HPSkinTheme.getCurrentTheme().getImage("right.gif");
			Image top = HPSkinTheme.getCurrentTheme().getImage("top.gif");
			Image bottom = HPSkinTheme.getCurrentTheme().getImage("bottom.gif");
			// Each edge strip's length leaves out the corner images at both of its ends.
			Rectangle leftBounds = new Rectangle(0, lefttop.getHeight(null), left.getWidth(null), (getHeight() - leftbottom.getHeight(null) - lefttop.getHeight(null)));
			paintBorder(g, left, leftBounds);
			Rectangle rightBounds = new Rectangle(getWidth() - right.getWidth(null), righttop.getHeight(null), right.getWidth(null), (getHeight() - rightbottom.getHeight(null) - righttop.getHeight(null)));
			paintBorder(g, right, rightBounds);
			Rectangle topBounds = new Rectangle(lefttop.getWidth(null), 0, (getWidth() - lefttop.getWidth(null) - righttop.getWidth(null)), top.getHeight(null));
			paintBorder(g, top, topBounds);
			Rectangle bottomBounds = new Rectangle(leftbottom.getWidth(null), getHeight() - bottom.getHeight(null), getWidth() - leftbottom.getWidth(null) - rightbottom.getWidth(null), bottom.getHeight(null));
			paintBorder(g, bottom, bottomBounds);
		}
	}

	/**
	 * Tiles img over bounds, anchoring the texture at the strip origin so tiles start at its edge;
	 * img must be a BufferedImage.
	 */
	private void paintBorder(Graphics g, Image img, Rectangle bounds) {
		TexturePaint paint = new TexturePaint((BufferedImage) img, new Rectangle(bounds.x, bounds.y, img.getWidth(null), img.getHeight(null)));
		((Graphics2D) g).setPaint(paint);
		g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		((Graphics2D) g).setPaint(null);
	}

	/**
	 * Plays a stream.
	 * 
	 * @param url
	 *            The stream's URL to play.
	 * @param options
	 *            The media options to use.
	 */
	public void play(String url, Object[] options) {
		// The overlay stays visible only in audio mode, so in video mode the player is uncovered
		// before playback starts.
		getPlayerScreen().setOverlay(HPConf.getBool(HPConf.VLC_OVERLAY_ACTIVATED));
		blackPanel.setVisible(isAudioMode());
		getPlayerScreen().play(url, options);
	}

	/**
	 * Stop the playing media session.
	 */
	public void stop() {
		// The overlay is shown before the player is stopped.
		blackPanel.setVisible(true);
		getPlayerScreen().stop();
	}

	public OSDPanel getOsdPanel() {
		return osdPanel;
	}

	public JPanel getTitlePanel() {
		return titlePanel;
	}

	public JPanel getWindowPanel() {
		return windowPanel;
	}

	public PlaylistPanel getPlaylistPanel() {
		return playlistPanel;
	}

	public boolean isFullMode() {
		return fullMode;
	}

	public boolean isControlPanelsVisible() {
		// Only the title window is read, since toggleControlPanelsVisible always flips both
		// windows together.
		return titlePanelWindow.isVisible();
	}

	Cursor transparentCursor = null;

	/**
	 * Flips both bar windows; the cursor is the default when they are shown and a blank cursor
	 * when they are hidden.
	 */
	public void toggleControlPanelsVisible() {

		titlePanelWindow.setVisible(!titlePanelWindow.isVisible());
		windowPanelWindow.setVisible(!windowPanelWindow.isVisible());
		JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(titlePanelWindow);
		if (titlePanelWindow.isVisible()) {
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		} else {
			// The blank cursor is built once from a 32x32 pixel array and then reused.
			if (transparentCursor == null) {
				int[] pixels = new int[32 * 32];
				Image image = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(32, 32, pixels, 0, 32));
				transparentCursor = Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(0, 0), "invisiblecursor");
			}
			frame.setCursor(transparentCursor);
		}
	}

	/**
	 * Make a full screen display within a frame or not
	 */
	public void setFullMode(boolean fullMode) {
		// Entering full mode moves titlePanel and windowPanel into the bar windows' content
		// panels; leaving cancels any countdown and puts both back on this panel. Both windows end
		// up hidden either way, then the layout is recomputed.
		this.fullMode = fullMode;
		if (this.fullMode) {
			// Ajout à la barre
			((JPanel) titlePanelWindow.getComponent(0)).add(titlePanel);
			titlePanelWindow.setVisible(false);
			((JPanel) windowPanelWindow.getComponent(0)).add(windowPanel);
			windowPanelWindow.setVisible(false);
		} else {
			if (controlPanelsTimer != null) {
				controlPanelsTimer.stop();
				controlPanelsTimer = null;
			}
			titlePanelWindow.setVisible(false);
			add(titlePanel);
			windowPanelWindow.setVisible(false);
			add(windowPanel);
		}
		recomputeLayout();
		validate();
		requestFocus();
	}

	public TVPlayerPanel getPlayerScreen() {
		return playerScreen;
	}

	public boolean isAudioMode() {
		return audioMode;
	}

	/**
	 * The overlay is always shown and the player is hidden in audio mode, so recomputeLayout takes
	 * its full-viewport branch.
	 */
	public void setAudioMode(boolean audioMode) {
		this.audioMode = audioMode;
		blackPanel.setVisible(true);
		playerScreen.setVisible(!audioMode);
		recomputeLayout();

	}

	public Panel getBlackPanel() {
		return blackPanel;
	}

	public UniverslistPanel getUniversPanel() {
		return universPanel;
	}

	public JPanel getViewPort() {
		return viewPort;
	}

	public PIPPanel getPipPanel() {
		return pipScreen;
	}

	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	public void setPopupMenu(JPopupMenu popupMenu) {
		this.popupMenu = popupMenu;
	}

	/**
	 * Zoom action handler built in addListeners.
	 */
	ActionListener listener;

	public ActionListener getListener() {
		return listener;
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	public Panel getWindowPanelWindow() {
		return windowPanelWindow;
	}

	public Panel getTitlePanelWindow() {
		return titlePanelWindow;
	}
}
