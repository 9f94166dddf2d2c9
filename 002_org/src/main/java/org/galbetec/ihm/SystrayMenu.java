/*
 * Singleton wrapper around a JDIC tray icon: initialize creates the one instance, and the static
 * methods do nothing when it is null. The icon starts with the loading image and ignores clicks
 * until activate switches it to the normal image and enables the menu. Clicks then open the media
 * player frame when allowed and not already visible, otherwise the multimedia manager frame.
 * showBallon keeps at most one balloon click listener registered; on macOS no balloon is shown.
 */
package org.galbetec.ihm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

import org.galbetec.util.IOUtil;
import org.jdesktop.jdic.tray.SystemTray;
import org.jdesktop.jdic.tray.TrayIcon;

public class SystrayMenu {
	
	public final static ImageIcon SYSTRAY_ACTIVATED_ICON = 
		new ImageIcon(SystrayMenu.class.getResource("/org/galbetec/ihm/images/homeplayer.gif"));
	
	public final static ImageIcon SYSTRAY_ERROR_ICON = 
		new ImageIcon(SystrayMenu.class.getResource("/org/galbetec/ihm/images/errorsPresent.gif"));

	public final static ImageIcon SYSTRAY_LOADING_ICON = 
		new ImageIcon(SystrayMenu.class.getResource("/org/galbetec/ihm/images/loading.gif"));

	public final static String SYSTRAY_ACTIVATED_MESSAGE = "HomePlayer";
	
	public final static String SYSTRAY_ERROR_MESSAGE = "HomePlayer - Des erreurs sont survenues.";
	
	static SystrayMenu instance;

	TrayIcon trayIcon;
	
	boolean activated = false;
	
	HPMenu hpmenu = new HPMenu();


	public static void initialize(){
	    try {
	    	// Errors are caught as well as exceptions, so a failing tray leaves instance null and
	    	// isActif returns false.
	    	SystrayMenu.instance = new SystrayMenu();
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (Error er) {
			er.printStackTrace();
		}
	}
	
	public static boolean isActif(){
		if(instance != null)
			return true;
		else
			return false;
	}

	private SystrayMenu(){
		trayIcon = new TrayIcon(SYSTRAY_LOADING_ICON, SYSTRAY_ACTIVATED_MESSAGE, hpmenu);
		trayIcon.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				if(activated)
					// Si MPF doit être appelé
					if(MediaPlayerFrame.isAllowed()){
						// Only reopens the player when no frame exists or it is hidden, so
						// repeated clicks on a visible frame do nothing.
						if(MediaPlayerFrame.getFrame() == null || !MediaPlayerFrame.getFrame().isVisible())
							MediaPlayerFrame.showFrame();
					} else {
						MultiMediaManagerFrame.showFrame();
					}
			}
		});
		SystemTray.getDefaultSystemTray().addTrayIcon(trayIcon);
	}
	
	public static void activate(){
		if(instance != null){
			instance.activated = true;
			instance.hpmenu.setActivated(true);
			instance.trayIcon.setIcon(SYSTRAY_ACTIVATED_ICON);
		}
	}

	public static void showBallon(String msg, final ActionListener listener){
		
		if(instance != null && !IOUtil.isMac()){
			
			// The old listener is removed even when the new one is null, so a stale action never
			// fires for a later message.
			if(lastBalloonListener != null){
				instance.trayIcon.removeBalloonActionListener(lastBalloonListener);
				lastBalloonListener = null;
			}
			
			if(listener != null){
				instance.trayIcon.addBalloonActionListener(listener);
				lastBalloonListener = listener;
			}
			displayMessage(msg);
		}
	}

	static ActionListener lastBalloonListener = null;

	public static void displayMessage(String txt){
		if(instance != null){
			if(!IOUtil.isMac()){
				instance.trayIcon.displayMessage(SYSTRAY_ACTIVATED_MESSAGE, txt, 0);
			} else {
				System.out.println(txt);
			}
		}
	}
	
	public static void setToolTip(String txt){
		if(instance != null)
			instance.trayIcon.setToolTip(txt);
	}

	// Chargement de la bibliothèque AWT native sous Windows
	static {
		// Attempted once at class load on Windows only; any failure is silently ignored.
		if(IOUtil.isWin()){
			try{
				System.loadLibrary("jawt");
			} catch (Exception e) {
			} catch (Error err) {
			}
		}
	}

	
}
