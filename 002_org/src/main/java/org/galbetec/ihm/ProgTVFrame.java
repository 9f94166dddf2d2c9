/*
 * Manages a single shared TV guide window that hosts a ProgTVPanel inside the decorated frame's
 * inner panel. The static showFrame creates it lazily, restores its bounds and bouquet mode from
 * the user configuration, then shows it; hideFrame only hides it, so the instance and its state
 * survive. saveContext and loadContext persist its visibility, bounds and bouquet flag, so a
 * window saved as visible is reopened by the next static loadContext call. A popup menu opens on
 * the platform popup trigger over the inner panel, or from a small button kept near the top-right
 * corner.
 */
package org.galbetec.ihm;

import java.awt.Dimension;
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

import org.galbetec.util.Config;
import org.galbetec.util.UserConfig;

public class ProgTVFrame extends DecoratedFrame {
	public static final long serialVersionUID = 1L;
	/**
	 * Set while the instance is being built, so a nested showFrame call during construction or
	 * context loading returns instead of creating a second frame.
	 */
	static boolean locked = false;
	static ProgTVFrame instance = null;
	ProgTVPanel provTVPanel;
	JButton closeBtn;

	public static ProgTVFrame getFrame() {
		return instance;
	}

	public static void showFrame() {
		if (instance == null) {
			if (locked == true) { // garantie qu'il n'y a qu'une seule instance !
				// Reached only while another showFrame call is still building the frame; instance
				// is null here, so returning also skips the setVisible call below.
				return;
			}

			locked = true;

			try {
				instance = new ProgTVFrame();
				instance.loadContext(UserConfig.shareInstance());
			}
			catch (Exception e) {
				System.out.println("Unable to launch ProgTVFrame");
				e.printStackTrace();
				System.exit(-1);
			}

			locked = false;
		}

		instance.setVisible(true);
		instance.toFront();
	}

	public static void hideFrame() {
		if (getFrame() != null) {
			getFrame().setVisible(false);
		}
	}

	/**
	 * Constructor
	 */
	public ProgTVFrame() {
		pack();
	}

	/**
	 * Initialise la fenètre
	 */
	protected void initComponents() {
		provTVPanel = new ProgTVPanel();
		getInnerPanel().setViewPort(provTVPanel);
		getInnerPanel().getViewPort().setPreferredSize(new Dimension(680, 600));
		// Width is fixed at the preferred width, while height may shrink to 300 and grow without
		// limit.
		getInnerPanel().setMinimumSize(new Dimension(getInnerPanel().getPreferredSize().width, 300));
		getInnerPanel().setMaximumSize(new Dimension(getInnerPanel().getPreferredSize().width, Integer.MAX_VALUE));

		setIconImage(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/homeplayer.gif")).getImage());
		setTitle("Guide TV");
		getInnerPanel().setHeaderImage(HPSkinTheme.getCurrentTheme().getImage("guidetvtitle.png"));
		initPopupMenu();
	}

	void initPopupMenu() {
		final JPopupMenu popupmenu = new HPMenu(this, null);

		getInnerPanel().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Both press and release are checked because platforms differ on which of the two
				// is the popup trigger.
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
		// Initial position only; the resize listener below moves the button whenever the frame is
		// resized.
		menuBtn.setBounds(680, 10, 20, 20);
		menuBtn.setIcon(new ThemeIcon("menu.gif"));
		menuBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Opens the menu just below the 20-pixel-high button.
				showPopup(popupmenu, menuBtn.getX(), menuBtn.getY() + 20);
			}

		});

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// Keeps the button 54 pixels from the frame's right edge; for example, a
				// 700-pixel-wide frame puts it at x = 646.
				menuBtn.setBounds(ProgTVFrame.this.getBounds().width - 32 - 22, 10, 20, 20);
			}
		});

		innerPanel.add(menuBtn);
	}

	/**
	 * Display popup menu on target position
	 * 
	 * @param popupmenu
	 * @param x
	 * @param y
	 */
	private void showPopup(JPopupMenu popupmenu, int x, int y) {
		popupmenu.show(getInnerPanel(), x, y);
	}

	/**
	 * Sets the context to given config
	 * @param config
	 */
	public void loadContext(Config config) {
		// Without stored bounds, the frame sits at the origin with the inner panel's preferred
		// width and a height of 600.
		setBounds(config.get("ProgTVFrame", "Bounds", new Rectangle(getInnerPanel().getPreferredSize().width, 600)));
		provTVPanel.setBouquetProgram(config.get("ProgTVFrame", "Bouquet", false));
	}

	/**
	 * Saves the current context to given config
	 * @param config
	 */
	public void saveContext(Config config) {
		config.set("ProgTVFrame", "Bounds", getBounds());
		config.set("ProgTVFrame", "Bouquet", provTVPanel.isBouquetProgram());
	}

	/**
	 * Saves the context
	 */
	public static void saveContext() {
		// Visible is stored as false when no frame was ever created, so the next start leaves it
		// closed.
		UserConfig.shareInstance().set("ProgTVFrame", "Visible", getFrame() != null ? getFrame().isVisible() : false);

		if (getFrame() != null) {
			getFrame().saveContext(UserConfig.shareInstance());
		}
	}

	/**
	 * Restores context
	 */
	public static void loadContext() {
		// Opens the frame only if the last save recorded it as visible; the false default keeps it
		// closed on a first run.
		if (UserConfig.shareInstance().get("ProgTVFrame", "Visible", false) == true) {
			showFrame();
		}
	}

}
