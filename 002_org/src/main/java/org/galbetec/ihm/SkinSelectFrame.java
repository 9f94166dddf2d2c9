/*
 * Keeps a single window holding a SkinSelectPanel, created on first display and reused afterwards.
 * showFrame builds it, places it at the location stored in UserConfig, reinitializes the panel and
 * brings it to front. The Valider button writes the panel's choices back into the configuration,
 * saves it and hides the window. The static saveContext and loadContext persist whether the window
 * was visible and its bounds, so a window that was open at save time is shown again at load.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.galbetec.util.Config;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.UserConfig;

public class SkinSelectFrame extends DecoratedFrame {
	
	public static final long serialVersionUID = 1L;
	/**
	 * Set while the instance is being built, so a reentrant showFrame call returns instead of
	 * building a second frame.
	 */
	static boolean locked = false;
	static SkinSelectFrame instance = null;
	private static final Dimension DEFAULT_SIZE = new Dimension(484, 420);
	
	SkinSelectPanel skinPanel;
	
	/**
	 * Forwards changes to the panel only while the window is showing; a hidden or not yet built
	 * frame is skipped.
	 */
	public static void notifyModify() {
		if( instance != null && instance.isVisible() ) {
			instance.skinPanel.notifyModify();
		}
	}
	
	public static SkinSelectFrame getFrame() {
		return instance;
	}
	
	public static void showFrame() {
		if( instance == null ) {
			if( locked ) return;
			locked = true;
			try {
				instance = new SkinSelectFrame();			
				instance.loadContext( UserConfig.shareInstance() );
				instance.pack();
			} catch (Exception e) {
				System.out.println("Unable to launch SkinSelectFrame");
				e.printStackTrace();
				// Failure to build the window ends the whole process with status -1.
				System.exit(-1);
			}
			locked=false;
		}
		// Runs on every call, so reopening the window reloads the panel state.
		instance.skinPanel.initialize();
		instance.setVisible(true);
		instance.toFront();
	}
	
	public static void hideFrame() {
		if( getFrame() != null )
			getFrame().setVisible(false);
	}
	
	public SkinSelectFrame() {
		super();
		initComponents();
	}	
	
	protected void initComponents() {
		skinPanel = new SkinSelectPanel();
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(Color.black);
		panel.add( skinPanel, BorderLayout.CENTER );
		skinPanel.setBackground(Color.black);
		
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		btnPanel.setOpaque(false);
		JButton validateBtn = new JButton("Valider");
		if( IOUtil.isWin() )
			validateBtn.setBorderPainted(false);
		validateBtn.setToolTipText("Valider les modifications.");
		validateBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// The panel's choices go into the configuration before it is saved, so the save
				// includes them.
				skinPanel.updateConfig();
				HPConf.saveSilently();
				SwingUtilities.getWindowAncestor(skinPanel).setVisible(false);
			}
		});
		btnPanel.add(validateBtn);
		panel.add(btnPanel, BorderLayout.SOUTH);
		
		getInnerPanel().setViewPort(panel);
		getInnerPanel().getViewPort().setPreferredSize( DEFAULT_SIZE );
		getInnerPanel().setMinimumSize(getInnerPanel().getPreferredSize());
		getInnerPanel().setMaximumSize(getInnerPanel().getPreferredSize());
		getInnerPanel().setHeaderImage( HPSkinTheme.getCurrentTheme().getImage("preftitle.png") );
		setIconImage(new ImageIcon( getClass().getResource("/org/galbetec/ihm/images/homeplayer.gif") ).getImage());
		setTitle("Skin TV & PC");
	}
	
	public void loadContext(Config config) {
		// Only the location is taken from the stored bounds; the size comes from DEFAULT_SIZE via
		// the inner panel. With nothing stored, the default rectangle sits at (0,0).
		setLocation( config.get("SkinSelectFrame", "Bounds", new Rectangle(DEFAULT_SIZE) ).getLocation() );
	}
	
	public void saveContext(Config config) {
		config.set("SkinSelectFrame", "Bounds", getBounds() );
	}
	
	public static void saveContext() {
		// Records false when the frame was never built, so the next loadContext does not open it.
		UserConfig.shareInstance().set("SkinSelectFrame", "Visible", getFrame() != null ? getFrame().isVisible() : false);
		if( getFrame() != null )
			getFrame().saveContext( UserConfig.shareInstance() );
	}
	
	public static void loadContext() {
		// Opens the window only if it was recorded as visible; the default is false.
		if( UserConfig.shareInstance().get("SkinSelectFrame", "Visible", false)) {
			showFrame();
		}
	}
}
