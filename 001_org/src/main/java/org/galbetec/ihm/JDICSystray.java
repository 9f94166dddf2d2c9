/*
 * Shows the HomePlayer icon in the system tray through JDIC, using the inherited hpmenu as its
 * menu, and routes the SystrayMenu operations to that icon. These cover activation, balloon
 * messages and their click listener, icon changes and the tooltip. The icon starts as the loading
 * image and changes to the activated image when setActivated is called.
 */
package org.galbetec.ihm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.galbetec.util.IOUtil;
import org.jdesktop.jdic.tray.SystemTray;
import org.jdesktop.jdic.tray.TrayIcon;

/**
 * <p>Implémentation du traitement du systray JDIC.</p>
 */
public class JDICSystray extends SystrayMenu{

	/**
	 * Built when the instance initialisers run, which is after the SystrayMenu constructor, from
	 * that class's loading icon and hpmenu.
	 */
	TrayIcon trayIcon=new TrayIcon(SYSTRAY_LOADING_ICON, "HomePlayer", hpmenu);
	
	/**
	 * Constructeur.
	 */
	public JDICSystray() {
		trayIcon.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// A click does nothing while inactive. Otherwise it shows the media player if that
				// is allowed and the player is not already visible, and opens the playlist manager
				// if it is not allowed.
				if (activated) {
					if (MediaPlayerFrame.isAllowed()) {
						if (MediaPlayerFrame.getFrame() == null || !MediaPlayerFrame.getFrame().isVisible()) {
							MediaPlayerFrame.showFrame();
						}
					}
					else {
						MultiMediaManagerFrame.showFrame();
					}
				}
			}
		});
		
		SystemTray.getDefaultSystemTray().addTrayIcon(trayIcon);
		
		// On 64-bit Linux the icon is removed and added again, with 1 ms pauses between the steps.
		if(IOUtil.isLinux64()) {
			try {Thread.sleep(1);}catch(InterruptedException e) {}
			SystemTray.getDefaultSystemTray().removeTrayIcon(trayIcon);
			try {Thread.sleep(1);}catch(InterruptedException e) {}
			SystemTray.getDefaultSystemTray().addTrayIcon(trayIcon);
		}
	}
	
	public void setActivated(boolean activated) {
		super.setActivated(activated);
		
		// Besides updating the flag, this replaces the loading icon with the activated icon.
		trayIcon.setIcon(SYSTRAY_ACTIVATED_ICON);
	}
	
	public void setActionBallon(ActionListener listener) {
		// At most one balloon listener is attached at a time; a new one replaces the last, and
		// null only removes it.
		if (lastBalloonListener != null) {
			trayIcon.removeBalloonActionListener(lastBalloonListener);
			lastBalloonListener = null;
		}
		
		if (listener != null) {
			trayIcon.addBalloonActionListener(listener);
			lastBalloonListener = listener;
		}
	}
	
	/**
	 * Permet d'afficher un message textuel.
	 */
	public void setDisplayMessage(String txt) {
		trayIcon.displayMessage("HomePlayer", txt, 0);
	}
	
	/**
	 * Permet d'afficher une bulle indiquant la valeur de txt.
	 */
	public void setSystrayIcon(javax.swing.ImageIcon icon) {
		trayIcon.setIcon(icon);
	}

	public void setSystrayToolTip(String txt) {
		trayIcon.setToolTip(txt);
	}
}
