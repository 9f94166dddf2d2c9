/*
 * Runs a TV-style media player in an undecorated Swing window, kept as one lazily built instance
 * that static methods create, show, hide and query. A fixed list of univers pairs a name with a
 * player mode. Playing a media item picks the first univers whose mode accepts it, shows the
 * frame, installs that univers and hands its mode the playlist. Keyboard accelerators from
 * keys.ini and, when hp.lirc exists, infrared commands are sent to the same listeners: the current
 * mode's command panel, the volume, TV and window panels, and the channel-number listener. Window
 * geometry, volume, format and last univers go into a Config through saveContext and come back
 * through loadContext.
 */
package org.galbetec.ihm;

import com.l2fprod.gui.nativeskin.NativeSkin;
import com.l2fprod.gui.region.Region;
import com.l2fprod.gui.region.RegionBuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaManager;
import org.galbetec.data.Playlist;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.ihm.mediaplayer.HPTVPanel;
import org.galbetec.ihm.mediaplayer.KeyChannelListener;
import org.galbetec.ihm.mediaplayer.OSDPanel;
import org.galbetec.ihm.mediaplayer.VolumeCommandPanel;
import org.galbetec.ihm.mediaplayer.VolumeRenderer;
import org.galbetec.ihm.mediaplayer.WindowPanel;
import org.galbetec.ihm.univers.ClipMode;
import org.galbetec.ihm.univers.DVDMode;
import org.galbetec.ihm.univers.FreeboxTVMode;
import org.galbetec.ihm.univers.HPUnivers;
import org.galbetec.ihm.univers.MusicMode;
import org.galbetec.ihm.univers.PhotoMode;
import org.galbetec.ihm.univers.RadioMode;
import org.galbetec.ihm.univers.VideoMode;
import org.galbetec.ihm.univers.WEBStreamMode;
import org.galbetec.ihm.univers.WEBTVMode;
import org.galbetec.util.Config;
import org.galbetec.util.IOUtil;
import org.galbetec.util.UserConfig;
import org.lirc.util.IRActionListener;
import org.lirc.util.SimpleLIRCClient;

public class MediaPlayerFrame extends JFrame {

	public static final long serialVersionUID = 1L;

	/**
	 * Returns null until showFrame has built the frame, and again after a build that threw.
	 */
	public static MediaPlayerFrame getFrame() {
		return instance;
	}

	static MediaPlayerFrame instance = null;

	public static boolean isAllowed() {
		return (IOUtil.isWin() || IOUtil.isLinux());
	}

	/**
	 * The first call builds the frame. locked is cleared only once the constructor returns, so a
	 * call made while construction is under way returns without building a second frame.
	 */
	public static void showFrame() {
		if (instance == null) {
			if (locked)
				return;
			locked = true;
			try {
				initUnivers();
				instance = new MediaPlayerFrame();
				locked = false;
				instance.setVisible(true);
				instance.loadContext(UserConfig.shareInstance());
			} catch (Throwable e) {
				System.out.println("Unable to launch Manager");
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, "Impossible de lancer le MediaPlayer.", "Erreur",
						JOptionPane.ERROR_MESSAGE);
				instance = null;
				return;
			}
		}
		// When a hidden frame is shown again with nothing playing, the current univers gets back
		// its preselected playlist name and its mode context. The key is the univers name plus
		// "Preselect", e.g. "VIDEOPreselect", and it defaults to "Tous".
		if (!instance.isVisible()) {
			instance.setVisible(true);
			if (!instance.getTvpanel().getPlayerScreen().isPlaying()) {
				if (instance.currentUnivers != null) {
					instance.getTvpanel().getPlaylistPanel()
							.setPreselectedPlayListName(UserConfig.shareInstance().get("PlayerFrame",
									(instance.currentUnivers.getName()) + "Preselect", "Tous"));
					instance.currentUnivers.getPlayerMode().loadContext(UserConfig.shareInstance());
					instance.getTvpanel().recomputeLayout();
				}
			}
		}
		instance.toFront();
	}

	public static void hideFrame() {
		if (getFrame() != null) {
			getFrame().setVisible(false);
		}
	}

	/**
	 * Order matters, because getUniversFromMediaItem returns the first mode that accepts an item,
	 * so FREEBOXTV is asked before VIDEO and DVD is asked last.
	 */
	static Vector<HPUnivers> univers = null;

	/**
	 * Called from every static lookup, so they work before any frame exists; the list is filled
	 * only once.
	 */
	private static void initUnivers() {
		if (univers == null) {
			univers = new Vector<HPUnivers>();
			univers.add(new HPUnivers("FREEBOXTV", new FreeboxTVMode()));
			univers.add(new HPUnivers("VIDEO", new VideoMode()));
			univers.add(new HPUnivers("MUSIC", new MusicMode()));
			univers.add(new HPUnivers("PHOTO", new PhotoMode()));
			univers.add(new HPUnivers("RADIO", new RadioMode()));
			univers.add(new HPUnivers("CLIP", new ClipMode()));
			univers.add(new HPUnivers("WEBSTREAM", new WEBStreamMode()));
			univers.add(new HPUnivers("WEBTV", new WEBTVMode()));
			univers.add(new HPUnivers("DVD", new DVDMode()));
		}
	}

	HPTVPanel tvpanel;
	VolumeCommandPanel volumePanel;
	WindowPanel winPanel;
	VolumeRenderer volRenderer;
	static private boolean locked = false;

	/**
	 * initComponents must run first, because addListeners and registerAccelerators both use the
	 * panels it creates.
	 */
	public MediaPlayerFrame() {
		initComponents();
		addListeners();
		registerAccelerators();

		setIconImage(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/homeplayer.gif")).getImage());
		setTitle("MediaPlayer");
	}

	/**
	 * Returns null when no mode accepts the item, and playMedia then does nothing.
	 */
	public static HPUnivers getUniversFromMediaItem(MediaItem item) {
		initUnivers();
		for (HPUnivers uni : univers) {
			if (uni.getPlayerMode().acceptMedia(item))
				return uni;
		}
		return null;
	}

	/**
	 * Exact, case-sensitive name match; an unknown name such as "" gives null, and
	 * setUnivers(String) then opens the univers list.
	 */
	public static HPUnivers getUnivers(String name) {
		initUnivers();
		for (HPUnivers uni : univers) {
			if (uni.getName().equals(name))
				return uni;
		}
		return null;
	}

	/**
	 * The caller's playlist Vector is changed in place. For a WEBVideoStream whose path ends in
	 * ".m3u" in any case, it is cleared and refilled with one stream per entry, titled "<title> -
	 * part 1", "- part 2" and so on, and the first of them becomes the item played. If reading the
	 * list throws, including firstElement on an empty list, the trace is printed and the original
	 * item is played with whatever entries were added.
	 */
	public static void playMedia(MediaItem item, Vector<MediaItem> playlist) {
		if (item instanceof WEBVideoStream) {
			String path = item.getPlayPath();
			if (path.toLowerCase().endsWith(".m3u")) {
				try {
					playlist.clear();
					Playlist plist = new Playlist();
					plist.setTitle(item.getTitle());
					plist.setPath(path);
					List<?> items = plist.getItems();
					int part = 1;
					for (Iterator<?> it = items.iterator(); it.hasNext();) {
						Playlist.Item plItem = (Playlist.Item) it.next();
						WEBVideoStream mediaItem = new WEBVideoStream();
						mediaItem.setPath(plItem.getPath());
						mediaItem.setGenre(item.getGenre());
						mediaItem.setTitle(item.getTitle() + " - part " + (part++));
						playlist.add(mediaItem);
					}
					item = playlist.firstElement();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The frame is shown and switched to the univers before the playlist is set, so the mode
		// is installed on the panel before it plays.
		HPUnivers univers = MediaPlayerFrame.getUniversFromMediaItem(item);
		if (univers != null) {
			MediaPlayerFrame.showFrame();
			MediaPlayerFrame frame = MediaPlayerFrame.getFrame();
			frame.setUnivers(univers);
			univers.getPlayerMode().setCurrentPlaylist(playlist);
			univers.getPlayerMode().getTvpanel().getPlaylistPanel().setVisible(false);
			univers.getPlayerMode().play(item);
		}
	}

	/**
	 * Both size limits come from the TV panel.
	 */
	@Override
	public Dimension getMaximumSize() {
		return tvpanel.getMaximumSize();
	}

	@Override
	public Dimension getMinimumSize() {
		return tvpanel.getMinimumSize();
	}

	private void initComponents() {
		tvpanel = new HPTVPanel();

		// The volume panel is right-aligned in the title panel, 10 px from its edge and 3 px down:
		// a 480 px title and a 100 px panel give x = 370.
		volumePanel = new VolumeCommandPanel();
		volumePanel.setBounds(tvpanel.getTitlePanel().getPreferredSize().width - 10
				- volumePanel.getPreferredSize().width, 3, volumePanel.getPreferredSize().width,
				volumePanel.getPreferredSize().height);
		tvpanel.getTitlePanel().add(volumePanel);

		winPanel = new WindowPanel();
		winPanel.setBounds(10, 6, winPanel.getPreferredSize().width, winPanel.getPreferredSize().height);
		tvpanel.getWindowPanel().add(winPanel);

		final HPMenu popupmenu = new HPMenu();
		popupmenu.setActivated(true);
		// A heavyweight popup can paint over native heavyweight components, where a lightweight
		// one would be hidden behind them.
		popupmenu.setLightWeightPopupEnabled(false);

		// The popup trigger is checked on both press and release because platforms differ on which
		// of the two events carries it.
		winPanel.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					popupmenu.show(winPanel, e.getX(), e.getY());
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					popupmenu.show(winPanel, e.getX(), e.getY());
				}
			}
		});

		final JButton menuBtn = winPanel.getMenuBtn();

		menuBtn.addActionListener(new ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Opens the menu 20 px below the button's top-left corner, in window-panel
				// coordinates.
				popupmenu.show(winPanel, menuBtn.getX(), menuBtn.getY() + 20);

			}
		});

		volRenderer = new VolumeRenderer();

		// 480x480 matches the default bounds used by loadContext and saveContext.
		tvpanel.setPreferredSize(new java.awt.Dimension(480, 480));
		getContentPane().setBackground(new Color(228, 231, 237));
		getContentPane().add(tvpanel, java.awt.BorderLayout.CENTER);

		// Must be set while the frame is not yet displayable, which holds because the constructor
		// runs before any setVisible.
		setUndecorated(true);

		// On autorise le drag'n'drop du player
		FrameDragDrop dragdrop = new FrameDragDrop(this);
		dragdrop.addSite(tvpanel);
		dragdrop.addSite(tvpanel.getPlayerScreen());
		dragdrop.addSite(tvpanel.getBlackPanel());
		dragdrop.addSite(tvpanel.getWindowPanelWindow());
		dragdrop.addSite(tvpanel.getTitlePanelWindow());

		// Tooltips are made heavyweight for the same reason as the popup menu.
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
	}

	/**
	 * Only runs when hp.lirc exists in the user home. Each IR command string becomes an
	 * ActionEvent with id 0 and is passed to every listener that the keyboard accelerators also
	 * feed. Any failure is only printed.
	 */
	public void initLIRC() {
		try {
			File fileLirc = new File(IOUtil.getHPUserHome(), "hp.lirc");
			if (fileLirc.exists()) {
				SimpleLIRCClient client = new SimpleLIRCClient("HomePlayer", fileLirc.getAbsolutePath());
				client.addIRActionListener(new IRActionListener() {
					public void action(String command) {
						ActionEvent e = new ActionEvent(this, 0, command);
						if (currentUnivers != null) {
							currentUnivers.getPlayerMode().getCommandPanel().getListener().actionPerformed(e);
						}
						volumePanel.getListener().actionPerformed(e);
						tvpanel.getListener().actionPerformed(e);
						winPanel.getListener().actionPerformed(e);
						keyChannel.actionPerformed(e);
					}
				});
			} else {
				System.out.println("Pas de fichier de config 'hp.lirc'.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Error to init LIRC.");
		}
	}

	/**
	 * A field initializer, so it already exists when the constructor calls registerAccelerators.
	 */
	KeyChannelListener keyChannel = new KeyChannelListener();

	/**
	 * A keys.ini in the user home takes precedence over the bundled /bases/keys.ini. On
	 * IOException only a message is printed, and the loop uses whatever the Config holds.
	 */
	public void registerAccelerators() {
		// Raccourcis clavier
		initLIRC();
		Config config = new Config();
		try {
			File fileKey = new File(IOUtil.getHPUserHome(), "keys.ini");
			if (fileKey.exists()) {
				FileInputStream fin = new FileInputStream(fileKey);
				config.load(fin);
				fin.close();
			} else {
				config.load(getClass().getResource("/bases/keys.ini").openStream());
			}
		} catch (IOException e) {
			System.out.println("Erreur lors du chargement de 'Keys.ini': " + e.getMessage());
		}
		for (Enumeration<String> e = config.names("ACCELERATOR"); e.hasMoreElements();) {
			String action = e.nextElement();

			// Turns each entry into KeyStroke syntax, and only the first matching modifier branch
			// applies. For example "ctrl P" becomes "ctrl pressed  P", "SPACE" becomes "pressed
			// SPACE", and "ctrl alt X" takes only the alt branch. shift is handled only when it
			// starts the string.
			String key = config.get("ACCELERATOR", action, "");
			if (key.indexOf("alt") != -1) {
				key = key.replaceAll("alt", "alt button2 pressed ");
			} else if (key.indexOf("ctrl") != -1) {
				key = key.replaceAll("ctrl", "ctrl pressed ");
			} else if (key.startsWith("shift")) {
				key = key.replaceAll("shift", "shift pressed ");
			} else {
				key = "pressed " + key;
			}
			if (!key.equals("")) {
				// The event's action command is the ini action name, and WHEN_IN_FOCUSED_WINDOW
				// fires it whenever the frame holds focus, whichever child has it.
				getRootPane().registerKeyboardAction(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (currentUnivers != null) {
							currentUnivers.getPlayerMode().getCommandPanel().getListener().actionPerformed(e);
						}
						volumePanel.getListener().actionPerformed(e);
						tvpanel.getListener().actionPerformed(e);
						winPanel.getListener().actionPerformed(e);
						keyChannel.actionPerformed(e);
					}
				}, action, KeyStroke.getKeyStroke(key), JComponent.WHEN_IN_FOCUSED_WINDOW);
			}
		}
		// "DISPLAY" only shows the digits typed so far; any other command from keyChannel plays
		// them through the current univers's mode.
		keyChannel.setListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getActionCommand().equals("DISPLAY")) {
					tvpanel.showChannel(keyChannel.getCurrentTyped());
				} else {
					currentUnivers.getPlayerMode().play(keyChannel.getCurrentTyped());
				}
			}
		});
	}

	public void addListeners() {
		volumePanel.setListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Volume moves one step per command, e.g. 20 to 21, and the OSD then shows the new
				// level.
				if (e.getActionCommand().equals("ACTION_VOLUMEDOWN")) {
					setVolume(tvpanel.getPlayerScreen().getVolume() - 1);
					showOSDVolume();
				} else if (e.getActionCommand().equals("ACTION_VOLUMEMUTE")) {
					toggleVolumeMute();
				} else if (e.getActionCommand().equals("ACTION_VOLUMEUP")) {
					setVolume(tvpanel.getPlayerScreen().getVolume() + 1);
					showOSDVolume();
				}
			}
		});
		tvpanel.getPlaylistPanel().setListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The panel's playlist is installed before playing, so the mode steps through the
				// list the user chose.
				currentUnivers.getPlayerMode().setCurrentPlaylist(tvpanel.getPlaylistPanel().getCurrentPlaylist());
				currentUnivers.getPlayerMode()
						.play((MediaItem) tvpanel.getPlaylistPanel().getSelected());
			}
		});
		tvpanel.getUniversPanel().setListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The old mode is stopped here, and setUnivers also saves it and uninstalls its
				// components.
				if (currentUnivers != null) {
					currentUnivers.getPlayerMode().stop();
				}
				setUnivers((HPUnivers) tvpanel.getUniversPanel().getSelected());
			}
		});
		winPanel.setListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getActionCommand().equals("ACTION_WINOPENCLOSE")) {
					// Closing stops playback and saves context before hiding; when the frame is
					// already hidden, the same command shows it again.
					if (MediaPlayerFrame.getFrame() != null && MediaPlayerFrame.getFrame().isVisible()) {
						if (currentUnivers != null) {
							currentUnivers.getPlayerMode().stop();
						}
						saveContext(UserConfig.shareInstance());
						setVisible(false);
					} else {
						showFrame();
					}
				} else if (e.getActionCommand().equals("ACTION_WINMAXIMIZE")) {
					toggleExtendedState();
				} else if (e.getActionCommand().equals("ACTION_WINICONIFIED")) {
					setVisible(false);
				} else if (e.getActionCommand().equals("ACTION_WINDECORED")) {
					// Ignored while maximized, because toggleExtendedState switches full mode on
					// and off by itself in that state.
					if (MediaPlayerFrame.this.getExtendedState() != JFrame.NORMAL)
						return;
					toggleFullMode();
				} else if (e.getActionCommand().equals("ACTION_WINALWAYSONTOP")) {
					setFrameAlwaysOnTop(!isFrameAlwaysOnTop());
				} else if (e.getActionCommand().equals("ACTION_HPUNIVERS")) {
					showUniverslist();
				}
			}
		});

		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				// The window shape depends on its bounds, so the native region is rebuilt after
				// every resize.
				updateNativeSkin();
			}
		});

		// A left double-click on the player screen or the panel resizes the window. Each click
		// also asks focus for the frame, which the focused-window accelerators need.
		tvpanel.getPlayerScreen().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
					mouseDoubleClicked(e);
				}
				requestFocus();
			}
		});

		tvpanel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
					mouseDoubleClicked(e);
				}
				requestFocus();
			}
		});

		// The frame is only hidden, so the static instance stays valid for the next showFrame.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (currentUnivers != null) {
					currentUnivers.getPlayerMode().stop();
				}
				saveContext(UserConfig.shareInstance());
				setVisible(false);
			}
		});
	}

	/**
	 * The hot spot is the bottom-right square, 10 px in full mode and 30 px otherwise. For a
	 * 480x480 normal window that is (450, 450, 30, 30): a double-click there fits the window to
	 * the screen, and anywhere else toggles maximize.
	 */
	private void mouseDoubleClicked(MouseEvent e) {
		int bsize = tvpanel.isFullMode() ? 10 : 30;
		Rectangle bounds = new java.awt.Rectangle(getBounds().width - bsize, getBounds().height - bsize, bsize, bsize);
		if (bounds.contains(e.getPoint()) && getExtendedState() == NORMAL) {
			adjustToPlayerScreen();
		} else {
			toggleExtendedState();
		}
	}

	public void adjustToPlayerScreen() {
		Dimension dim = tvpanel.getPlayerScreen().getSize();

		// Margins are 2 px per side in full mode with a normal window, 0 when maximized, and the
		// HPTVPanel border constants otherwise. A 400x300 screen in normal full mode gives
		// 405x305, counting the extra 1.
		int topx = tvpanel.isFullMode() ? getExtendedState() == NORMAL ? 2 : 0 : HPTVPanel.TOPX;
		int topy = tvpanel.isFullMode() ? getExtendedState() == NORMAL ? 2 : 0 : HPTVPanel.TOPY;
		int bottomx = tvpanel.isFullMode() ? getExtendedState() == NORMAL ? 2 : 0 : HPTVPanel.BOTTOMX;
		int bottomy = tvpanel.isFullMode() ? getExtendedState() == NORMAL ? 2 : 0 : HPTVPanel.BOTTOMY;

		dim.height += topy + bottomy + 1;
		dim.width += topx + bottomx + 1;

		Rectangle bounds = getBounds();
		bounds.setSize(dim);
		setBounds(bounds);
		validate();
		updateNativeSkin();
	}

	public void toggleFullMode() {
		// The size is worked out from the current screen size before the mode flips: entering full
		// mode adds 4 to each dimension, and leaving adds the panel borders. The bounds are
		// applied only in NORMAL state, so a maximized window keeps its size.
		Rectangle bounds = getBounds();
		if (!tvpanel.isFullMode()) {
			bounds.setSize(tvpanel.getPlayerScreen().getSize());
			bounds.setSize(bounds.getSize().width + 4, bounds.getSize().height + 4);
		} else {
			bounds.setSize(tvpanel.getPlayerScreen().getSize());
			bounds.setSize(bounds.getSize().width + HPTVPanel.TOPX + HPTVPanel.BOTTOMX, bounds.getSize().height
					+ HPTVPanel.TOPY + HPTVPanel.BOTTOMY);
		}
		setFullMode(!tvpanel.isFullMode());
		if (getExtendedState() == NORMAL) {
			setBounds(bounds);
			validate();
		}
		updateNativeSkin();
	}

	public void setFullMode(boolean fullmode) {
		tvpanel.setFullMode(fullmode);
		// The same flag drives both the TV panel layout and the window panel's decoration state.
		winPanel.setDecoreted(fullmode);
	}

	public void toggleVolumeMute() {
		tvpanel.getPlayerScreen().toggleVolumeMute();

		// The mute state is read back after the toggle so the volume panel shows what the screen
		// reports.
		volumePanel.setMute(tvpanel.getPlayerScreen().isMute());
	}

	public void loadContext(Config config) {
		// The default is 480x480 at the origin, and each side is clamped to at least 100, so a
		// stored 50x600 becomes 100x600.
		Rectangle rect = (Rectangle) config.get("PlayerFrame", "Bounds", new Rectangle(480, 480));
		rect.width = Math.max(rect.width, 100);
		rect.height = Math.max(rect.height, 100);
		setBounds(rect);

		// A stored non-NORMAL state is restored by toggling to maximized, which also enters full
		// mode, instead of reading FullMode.
		if (config.get("PlayerFrame", "ExtendedState", 0) == NORMAL) {
			setFullMode(config.get("PlayerFrame", "FullMode", false));
		} else {
			toggleExtendedState();
		}
		tvpanel.getPlayerScreen().setFormat(config.get("PlayerFrame", "Format", 1));
		// Visibility is read from the shared UserConfig, not from the config argument.
		setVisible(UserConfig.shareInstance().get("PlayerFrame", "Visible", false));
		// An empty or unknown name opens the univers list instead of installing a univers.
		setUnivers(config.get("PlayerFrame", "LastUnivers", ""));
		tvpanel.getPlayerScreen().setVolume(config.get("PlayerFrame", "Volume", 20));
		// The renderer takes the value read back from the screen, not the stored one.
		volRenderer.setValue(tvpanel.getPlayerScreen().getVolume());
		setFrameAlwaysOnTop(config.get("PlayerFrame", "AlwaysOnTop", false));
	}

	public void saveContext(Config config) {
		// A maximized window stores 480x480 instead of its screen-sized bounds.
		config.set("PlayerFrame", "Bounds", getExtendedState() == NORMAL ? getBounds() : new Rectangle(480, 480));
		config.set("PlayerFrame", "ExtendedState", getExtendedState());
		config.set("PlayerFrame", "Visible", isVisible());
		config.set("PlayerFrame", "AlwaysOnTop", isFrameAlwaysOnTop());
		config.set("PlayerFrame", "FullMode", tvpanel.isFullMode());
		config.set("PlayerFrame", "Format", tvpanel.getPlayerScreen().getFormat());
		config.set("PlayerFrame", "Volume", tvpanel.getPlayerScreen().getVolume());
		config.set("PlayerFrame", "LastUnivers", currentUnivers != null ? currentUnivers.getName() : "");
		if (currentUnivers != null) {
			currentUnivers.getPlayerMode().saveContext(config);
			// The preselected playlist name always goes to the shared UserConfig, whichever config
			// was passed.
			UserConfig.shareInstance().set("PlayerFrame", currentUnivers.getName() + "Preselect",
					tvpanel.getPlaylistPanel().getPreselectedPlayListName());
		}
	}

	/**
	 * Records Visible as false when no frame exists, and stops playback only after the context is
	 * written.
	 */
	public static void saveContext() {
		UserConfig.shareInstance().set("PlayerFrame", "Visible", getFrame() != null ? getFrame().isVisible() : false);
		if (getFrame() != null) {
			getFrame().saveContext(UserConfig.shareInstance());
			getFrame().getTvpanel().getPlayerScreen().stop();
		}
	}

	/**
	 * Opens the frame at startup only if it was visible when context was last saved.
	 */
	public static void loadContext() {
		if (UserConfig.shareInstance().get("PlayerFrame", "Visible", false)) {
			MediaPlayerFrame.showFrame();
		}
	}

	/**
	 * Windows only. Full mode or maximized gives a plain rectangle; otherwise corners are rounded
	 * with a 20x20 arc. Width and height are one larger than the bounds. Any Exception or Error
	 * from the native skin is discarded without a message.
	 */
	public void updateNativeSkin() {
		if (IOUtil.isWin())
			try {
				NativeSkin nativeWindowBuilder = NativeSkin.getInstance();
				Region roi = null;
				if (tvpanel.isFullMode() || getExtendedState() == MAXIMIZED_BOTH) {
					roi = new RegionBuilder().createRectangleRegion(0, 0, getBounds().width + 1, getBounds().height + 1);
				} else {
					int roundW = 20;
					int roundH = 20;
					roi = new RegionBuilder().createRoundRectangleRegion(0, 0, getBounds().width + 1,
							getBounds().height + 1, roundW, roundH);
				}
				nativeWindowBuilder.setWindowRegion(this, roi, true);
			} catch (Exception e1) {
			} catch (Error e) {
			}
	}

	/**
	 * True when maximizing switched full mode on by itself, so restoring to NORMAL switches it
	 * back off.
	 */
	boolean restoreDeco = false;

	/**
	 * From NORMAL without full mode: maximize, turn full mode on (no bounds applied, since the
	 * window is no longer NORMAL) and set restoreDeco. The next call turns full mode off while
	 * still maximized, then restores NORMAL. The decoration button is disabled while maximized.
	 */
	public void toggleExtendedState() {
		if (getExtendedState() == MAXIMIZED_BOTH && restoreDeco) {
			toggleFullMode();
		}
		setExtendedState(getExtendedState() == NORMAL ? MAXIMIZED_BOTH : NORMAL);
		winPanel.setMaximized(getExtendedState()==MAXIMIZED_BOTH);
		if (getExtendedState() == MAXIMIZED_BOTH && !tvpanel.isFullMode()) {
			toggleFullMode();
			restoreDeco = true;
		} else
			restoreDeco = false;
		winPanel.setEnabledDecoreted(getExtendedState() != MAXIMIZED_BOTH);
	}

	public void setFrameAlwaysOnTop(boolean alwaysOnTop) {
		setAlwaysOnTop(alwaysOnTop);
		// The window panel mirrors the state so its button matches.
		winPanel.setAlwaysOnTop(alwaysOnTop);
	}

	public boolean isFrameAlwaysOnTop() {
		return isAlwaysOnTop();
	}

	public void setVolume(int newvolume) {
		tvpanel.getPlayerScreen().setVolume(newvolume);
		// The renderer gets the value read back from the screen after setting.
		volRenderer.setValue(tvpanel.getPlayerScreen().getVolume());
	}

	public void showOSDVolume() {
		// Hides the univers and playlist overlays so only the volume OSD shows.
		tvpanel.getUniversPanel().setVisible(false);
		tvpanel.getPlaylistPanel().setVisible(false);
		tvpanel.getOsdPanel().setRenderer(volRenderer);
		// Height scales with the viewport, e.g. 364 / 4.8533… = 75, but never drops below
		// OSDPanel.OSDHEIGHT. The bar sits at the bottom of the player screen, raised 25 px when
		// the control panels are visible.
		int height = (int) (tvpanel.getViewPort().getHeight() / 4.8533333333333335);
		height = Math.max(OSDPanel.OSDHEIGHT, height);
		Rectangle bounds = new Rectangle(tvpanel.getViewPort().getX(), tvpanel.getViewPort().getY()
				+ tvpanel.getPlayerScreen().getY() + tvpanel.getPlayerScreen().getHeight()
				- (tvpanel.isControlPanelsVisible() ? 25 : 0), tvpanel.getViewPort().getWidth(), height);

		// The OSD is opaque unless the screen uses overlay, and it is always opaque in audio mode.
		tvpanel.getOsdPanel().setOpaque(!tvpanel.getPlayerScreen().isOverlay() || tvpanel.isAudioMode());
		tvpanel.getOsdPanel().setVisible(true, bounds, 2000);
		volumePanel.setMute(tvpanel.getPlayerScreen().isMute());
	}

	public void showUniverslist() {
		tvpanel.getOsdPanel().setVisible(false);
		tvpanel.getPlaylistPanel().setVisible(false);
		// Toggles the list. Width is at most 144 and at most the viewport width minus 4; full mode
		// moves it down 26 and takes 52 off the height. A 480x364 viewport in full mode gives
		// width 144 and height 312.
		if (tvpanel.getUniversPanel().isVisible()) {
			tvpanel.getUniversPanel().setVisible(false);
		} else {
			int x = tvpanel.getViewPort().getX();
			int y = tvpanel.getViewPort().getY() + (tvpanel.isFullMode() ? 26 : 0);
			int width = Math.min(144, tvpanel.getViewPort().getWidth() - 4);
			int height = tvpanel.getViewPort().getHeight() - (tvpanel.isFullMode() ? 52 : 0);

			Rectangle bounds = new Rectangle(x, y, width, height);
			tvpanel.getUniversPanel().setUniverslist(univers);
			tvpanel.getUniversPanel().setVisible(true, bounds);
			tvpanel.getUniversPanel().displayPage(currentUnivers);
		}
	}

	/**
	 * Null until the first setUnivers, which is why most listeners check it before use.
	 */
	HPUnivers currentUnivers;

	public void setUnivers(String universName) {
		HPUnivers univers = MediaPlayerFrame.getUnivers(universName);
		if (univers != null) {
			setUnivers(univers);
		} else {
			showUniverslist();
		}
	}

	public void setUnivers(HPUnivers univers) {
		// The outgoing univers is saved, stopped and has its components uninstalled before the new
		// one is installed.
		if (currentUnivers != null) {
			currentUnivers.getPlayerMode().saveContext(UserConfig.shareInstance());
			UserConfig.shareInstance().set("PlayerFrame", currentUnivers.getName() + "Preselect",
					tvpanel.getPlaylistPanel().getPreselectedPlayListName());
			currentUnivers.getPlayerMode().stop();
			currentUnivers.getPlayerMode().uninstallComponents();
		}
		try {
			// Assigned before the steps that can throw, so after a caught exception the new
			// univers stays current; a null argument leaves it null.
			currentUnivers = univers;
			// The global media manager changes only when the mode supplies one; otherwise the
			// previous one stays.
			if (currentUnivers.getPlayerMode().getMediaManager() != null)
				MediaManager.setCurrentMediaManager(currentUnivers.getPlayerMode().getMediaManager());
			// The panel must be set before initPlayerFrame, and the preselected name before the
			// mode's loadContext.
			currentUnivers.getPlayerMode().setTvpanel(tvpanel);
			currentUnivers.getPlayerMode().initPlayerFrame(this);
			tvpanel.getPlayerScreen().recomputeLayout();
			tvpanel.getPlaylistPanel().setPreselectedPlayListName(
					UserConfig.shareInstance().get("PlayerFrame", univers.getName() + "Preselect", "Tous"));
			currentUnivers.getPlayerMode().loadContext(UserConfig.shareInstance());
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Impossible to create Univers");
		}
	}

	public WindowPanel getWinPanel() {
		return winPanel;
	}

	public HPTVPanel getTvpanel() {
		return tvpanel;
	}

	public HPUnivers getCurrentUnivers() {
		return currentUnivers;
	}

}
