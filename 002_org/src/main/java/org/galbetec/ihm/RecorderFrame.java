package org.galbetec.ihm;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.ImageIcon;

import org.galbetec.util.Config;
import org.galbetec.util.UserConfig;

/**
 * PVR window around RecorderPanel, held as a single shared instance, with its bounds and
 * visibility kept in the user config.
 */
public class RecorderFrame extends DecoratedFrame {
	public static final long serialVersionUID = 1L;
	/**
	 * locked is true only while the frame is being built.
	 */
	static boolean locked = false;
	static RecorderFrame instance = null;
	RecorderPanel recorderPanel;

	public static RecorderFrame getFrame() {
		return instance;
	}

	public static void showFrame() {
		if (instance == null) {
			// one frame only, even when called again while it is being built
			if (locked) {
				// A call made during the build returns without showing anything, while instance is
				// still null.
				return;
			}
			locked = true;
			try {
				instance = new RecorderFrame();
				instance.loadContext(UserConfig.shareInstance());
			} finally {
				// The lock is cleared even when the build throws, so a later call can try again.
				locked = false;
			}
		}
		instance.setVisible(true);
		instance.toFront();
	}

	public static void hideFrame() {
		if (getFrame() != null) {
			getFrame().setVisible(false);
		}
	}

	/** Opens the PVR window with a new recording of that channel, dates as XMLTVProgram.datef. */
	public static void addRecord(String channel, String start, String stop) {
		showFrame();
		// instance is still null when showFrame() returned during a build. The record is then
		// dropped.
		if (instance != null) {
			instance.recorderPanel.addRecord(channel, start, stop);
		}
	}

	public RecorderFrame() {
		pack();
	}

	protected void initComponents() {
		recorderPanel = new RecorderPanel();
		getInnerPanel().setViewPort(recorderPanel);
		getInnerPanel().getViewPort().setPreferredSize(new Dimension(600, 400));
		setIconImage(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/homeplayer.gif")).getImage());
		setTitle("Enregistrements");
		getInnerPanel().setHeaderImage(HPSkinTheme.getCurrentTheme().getImage("pvrtitle.png"));
	}

	public void loadContext(Config config) {
		// By default the frame is at (0, 0), as wide as the inner panel's preferred width and 500
		// high.
		setBounds(config.get("RecorderFrame", "Bounds", new Rectangle(getInnerPanel().getPreferredSize().width, 500)));
	}

	public void saveContext(Config config) {
		config.set("RecorderFrame", "Bounds", getBounds());
	}

	public static void saveContext() {
		// Visibility is saved as false when there is no frame, so the next loadContext() does not
		// open one.
		UserConfig.shareInstance().set("RecorderFrame", "Visible", getFrame() != null ? getFrame().isVisible() : false);
		if (getFrame() != null) {
			getFrame().saveContext(UserConfig.shareInstance());
		}
	}

	public static void loadContext() {
		// The frame opens at start only if it was visible at the last save.
		if (UserConfig.shareInstance().get("RecorderFrame", "Visible", false)) {
			showFrame();
		}
	}
}
