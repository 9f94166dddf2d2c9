/*
 * Shows the application in the system tray through AWT's TrayIcon, using the popup menu held by
 * the superclass. Its action listener forwards to the balloon listener while one is set. Otherwise
 * it opens the media player or manager window once the tray has been activated.
 */
package org.galbetec.ihm;

import java.awt.AWTException;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Barre système de l'application.
 */
public class AWTSystray extends SystrayMenu { 
	TrayIcon trayIcon;

	public AWTSystray() {
		super();
		
		// Starts with the loading image; setActivated later swaps in the activated one.
		trayIcon = new TrayIcon(SYSTRAY_LOADING_ICON.getImage(), "HomePlayer", hpmenu.getPopupMenu());
		trayIcon.setImageAutoSize(true);		
		trayIcon.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
		      // While a balloon listener is set, it receives the action instead of any window
		      // being opened.
		      if (lastBalloonListener != null){
		    	  lastBalloonListener.actionPerformed(ae);
		      }
		      else {
			      if (activated) {
				      	// Before activation, actions do nothing. Afterwards the player frame is
				      	// shown only if allowed and not already visible; otherwise the manager
				      	// frame opens.
				      	if (MediaPlayerFrame.isAllowed()){
							if (MediaPlayerFrame.getFrame() == null ||
								!MediaPlayerFrame.getFrame().isVisible())
								MediaPlayerFrame.showFrame();
						}
						else 
							MultiMediaManagerFrame.showFrame();
						
				  	}
		      }
		    }
		  });

		try {
			SystemTray.getSystemTray().add(trayIcon);
		} catch (AWTException e1) {
			// If the tray rejects the icon, the error is only printed and the application keeps
			// running without a tray icon.
			e1.printStackTrace();
		}
	}
	
	public void setSystrayIcon(javax.swing.ImageIcon icon){
		trayIcon.setImage(icon.getImage());
	}

	public void setSystrayToolTip(String txt){
		trayIcon.setToolTip(txt);
	}
	
	public void setActivated(boolean activated){
		super.setActivated(activated);
		hpmenu.setActivated(activated);
		
		trayIcon.setImage(SYSTRAY_ACTIVATED_ICON.getImage());
	}
	
	public void setDisplayMessage(String txt){		
		trayIcon.displayMessage("HomePlayer", txt, TrayIcon.MessageType.INFO);
	}
	
	public void setActionBallon(ActionListener listener){
		lastBalloonListener = listener;
	}
}
