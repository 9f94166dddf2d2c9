/*
 * Window-control button bar for the media player: a universe button, then always-on-top,
 * decoration, minimize, maximize, close and menu buttons placed at fixed pixel bounds. Six buttons
 * forward their clicks to the single listener given to setListener. Each click becomes a new
 * ActionEvent with this panel as source, id 0 and an ACTION_ constant, and is dropped when no
 * listener is set. The menu button gets no listener here and is exposed through getMenuBtn. The
 * setters change only icons, tooltips or enabled state, so the owner must call them to keep the
 * buttons in step with the window.
 */
package org.galbetec.ihm.mediaplayer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.galbetec.ihm.ThemeIcon;

public class WindowPanel extends JPanel {
	
	public final static long serialVersionUID = 1L;
	public final static String ACTION_HPUNIVERS = "ACTION_HPUNIVERS";
	public final static String ACTION_WINICONIFIED = "ACTION_WINICONIFIED";
	public final static String ACTION_WINMAXIMIZE = "ACTION_WINMAXIMIZE";
	public final static String ACTION_WINOPENCLOSE = "ACTION_WINOPENCLOSE";
	public final static String ACTION_WINDECORED = "ACTION_WINDECORED";
	public final static String ACTION_WINALWAYSONTOP = "ACTION_WINALWAYSONTOP";
	
	
	JButton universBtn;
	JButton menuBtn;
	JButton onTheTopBtn;
	JButton decoBtn;
	JButton iconifiedBtn;
	JButton maximizedBtn;
	JButton exitBtn;
	ActionListener listener;
	
    /**
     * Returned so the owner can attach its own handling, since addListeners leaves this button
     * without a listener.
     */
    public JButton getMenuBtn() {
		return menuBtn;
	}

	public WindowPanel() {
		initComponents();
		addListeners();
	}
	

	public Dimension getPreferredSize() {
	        // Fixed size for the null layout; the last button, menuBtn, ends at 200 + 20 = 220,
	        // leaving room up to 250.
	        return new Dimension(250,25);
	        }
	
	
	private void initComponents() {
		setLayout(null);
		setOpaque(false);
		setBackground(Color.black);

		universBtn = new JButton();
		universBtn.setIcon(new ThemeIcon("univers.gif"));
		universBtn.setBounds(15, 2, 56, 20);
		universBtn.setBorderPainted(false);
		universBtn.setToolTipText("Afficher les univers");
		universBtn.setOpaque(false);
		
		// Offset for every button after universBtn, which spans x 15 to 71. The small buttons sit
		// at shift plus 0, 22, 54, 76, 98 and 120, with a wider gap between the decoration and
		// minimize buttons.
		int shift = 80;
		
		onTheTopBtn = new JButton();
		onTheTopBtn.setIcon(new ThemeIcon("noalwaysontop.gif"));
		onTheTopBtn.setBounds(0 + shift, 2, 20, 20);
		onTheTopBtn.setBorderPainted(false);
		onTheTopBtn.setToolTipText("Afficher au premier plan");
		onTheTopBtn.setOpaque(false);

		decoBtn = new JButton();
		decoBtn.setIcon(new ThemeIcon("nodecowin.gif"));
		decoBtn.setBounds(22 + shift, 2, 20, 20);
		decoBtn.setBorderPainted(false);
		decoBtn.setToolTipText("Afficher/cacher les décorations");
		decoBtn.setOpaque(false);
		
		iconifiedBtn = new JButton();
		iconifiedBtn.setIcon(new ThemeIcon("iconwin.gif"));
		iconifiedBtn.setBounds(54 + shift, 2, 20, 20);
		iconifiedBtn.setBorderPainted(false);
		iconifiedBtn.setToolTipText("Réduire");
		iconifiedBtn.setOpaque(false);

		maximizedBtn = new JButton();
		maximizedBtn.setIcon(new ThemeIcon("maxwin.gif"));
		maximizedBtn.setBounds(76 + shift, 2, 20, 20);
		maximizedBtn.setBorderPainted(false);
		maximizedBtn.setToolTipText("Agrandir");
		maximizedBtn.setOpaque(false);
		
		exitBtn = new JButton();
		exitBtn.setIcon(new ThemeIcon("close.gif"));
		exitBtn.setBounds(98 + shift, 2, 20, 20);
		exitBtn.setBorderPainted(false);
		exitBtn.setToolTipText("Fermer le MediaPlayer");
		exitBtn.setOpaque(false);

		menuBtn = new JButton();
		menuBtn.setBounds(120 + shift, 2, 20, 20);
		menuBtn.setIcon(new ThemeIcon("menu.gif"));
		menuBtn.setBorderPainted(false);
		menuBtn.setOpaque(false);

		add(universBtn);
		add(onTheTopBtn);
		add(decoBtn);
		add(maximizedBtn);
		add(iconifiedBtn);
		add(exitBtn);
		add(menuBtn);
	}
	
	public void setListener(ActionListener listener) {
		this.listener = listener;
	}
	
	public ActionListener getListener() {
		return listener;
	}

	/**
	 * A disabled button is greyed out and fires no action, so no ACTION_WINMAXIMIZE is sent.
	 */
	public void setEnabledMaximized(boolean enabled) {
		maximizedBtn.setEnabled(enabled);
	}
	
	/**
	 * true shows the restore icon and tooltip, false the maximize ones; no event is sent.
	 */
	public void setMaximized(boolean maximized) {
		maximizedBtn.setIcon(new ThemeIcon(maximized ? "normalwin.gif" : "maxwin.gif"));
		maximizedBtn.setToolTipText(maximized ? "Niveau inférieure" : "Agrandir");
	}

	/**
	 * A disabled button fires no action, so no ACTION_WINDECORED is sent while it is off.
	 */
	public void setEnabledDecoreted(boolean enabled) {
		decoBtn.setEnabled(enabled);
	}
	
	/**
	 * true shows nodecowin.gif and false shows decowin.gif; only the icon changes.
	 */
	public void setDecoreted(boolean maximized) {
		decoBtn.setIcon(new ThemeIcon(maximized ? "nodecowin.gif" : "decowin.gif"));
	}
	
	/**
	 * true shows alwaysontop.gif and false shows noalwaysontop.gif; the tooltip stays the same.
	 */
	public void setAlwaysOnTop(boolean maximized) {
		onTheTopBtn.setIcon(new ThemeIcon(maximized ? "alwaysontop.gif" : "noalwaysontop.gif"));
	}
	/**
	 * Each handler reads listener when clicked, so the listener may be set or replaced after
	 * construction.
	 */
	private void addListeners() {
		
		universBtn.addActionListener(new ActionListener() {
			
			public void actionPerformed(final ActionEvent ae) {
				if (listener != null) {
					ActionEvent newae = new ActionEvent(WindowPanel.this, 0, ACTION_HPUNIVERS);
					listener.actionPerformed(newae);
				}
			}
		});
		
		onTheTopBtn.addActionListener(new ActionListener() {
			
			public void actionPerformed(final ActionEvent ae) {
				if (listener != null) {
					ActionEvent newae = new ActionEvent(WindowPanel.this, 0, ACTION_WINALWAYSONTOP);
					listener.actionPerformed(newae);
				}
			}
		});
		
		decoBtn.addActionListener(new ActionListener() {
			
			public void actionPerformed(final ActionEvent ae) {
				if (listener != null) {
					ActionEvent newae = new ActionEvent(WindowPanel.this, 0, ACTION_WINDECORED);
					listener.actionPerformed(newae);
				}
			}
		});
		
		iconifiedBtn.addActionListener(new ActionListener() {
			
			public void actionPerformed(final ActionEvent ae) {
				if (listener != null) {
					ActionEvent newae = new ActionEvent(WindowPanel.this, 0, ACTION_WINICONIFIED);
					listener.actionPerformed(newae);
				}
			}
		});
		
		maximizedBtn.addActionListener(new ActionListener() {
			
			public void actionPerformed(final ActionEvent ae) {
				if (listener != null) {
					ActionEvent newae = new ActionEvent(WindowPanel.this, 0, ACTION_WINMAXIMIZE);
					listener.actionPerformed(newae);
				}
			}
		});
		
		// The close button sends ACTION_WINOPENCLOSE; the listener decides what closing does.
		exitBtn.addActionListener(new ActionListener() {
			
			public void actionPerformed(final ActionEvent ae) {
				if (listener != null) {
					ActionEvent newae = new ActionEvent(WindowPanel.this, 0, ACTION_WINOPENCLOSE);
					listener.actionPerformed(newae);
				}
			}
		});

	}
}
