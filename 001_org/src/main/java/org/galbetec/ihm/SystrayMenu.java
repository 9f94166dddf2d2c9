package org.galbetec.ihm;

import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

import org.galbetec.util.IOUtil;
import org.galbetec.util.java.JavaUtils;

/**
 * System tray menu for HomePlayer graphic mode.
 * 
 * This class provides services for simple integration of HomePlayer in systray.
 * The implementation is chosen from the Java version: the java SystemTray API
 * from Java 6, JDIC before.
 * 
 */
public abstract class SystrayMenu {
	public final static ImageIcon SYSTRAY_ACTIVATED_ICON = new ImageIcon(SystrayMenu.class.getResource("/org/galbetec/ihm/images/homeplayer.gif"));
	public final static ImageIcon SYSTRAY_ERROR_ICON = new ImageIcon(SystrayMenu.class.getResource("/org/galbetec/ihm/images/errorsPresent.gif"));
	public final static ImageIcon SYSTRAY_LOADING_ICON = new ImageIcon(SystrayMenu.class.getResource("/org/galbetec/ihm/images/loading.gif"));
	
	public final static String SYSTRAY_ACTIVATED_MESSAGE = "HomePlayer";
	public final static String SYSTRAY_ERROR_MESSAGE = "HomePlayer - Des erreurs sont survenues.";
	
	static SystrayMenu instance = null;

	
	public static void initialize() {
		try {
			// Picked by class name so that neither implementation is linked unless it is chosen;
			// on Java 6 or later the AWT SystemTray is used.
			String className = JavaUtils.getJavaVersion() >= 6? "org.galbetec.ihm.AWTSystray" : "org.galbetec.ihm.JDICSystray"; 
			instance = (SystrayMenu) Class.forName(className).newInstance();
		} catch(Exception ex) {
			ex.printStackTrace();
		} catch(Error er) {
			er.printStackTrace();
		}
	}
	
	public static boolean isActif() {
		if(instance!=null)
			return true;
		return false;
	}
	
	boolean activated = false;
	
	protected SystrayMenu(){
		hpmenu = new HPMenu();
	}
	
	public static void activate() {
		if(instance!=null)
			instance.setActivated(true);
	}
	
	public void setActivated(boolean activated) {
		this.activated = activated;
		// Passes true to the menu whatever value was given; only the field takes the argument.
		hpmenu.setActivated(true);
	}
	
	HPMenu hpmenu;

	public abstract void setActionBallon(ActionListener balloonListener_);
	ActionListener lastBalloonListener = null;
	
	static {
		// jawt is loaded on Windows only, and any load failure is ignored.
		if (IOUtil.isWin()){
			try {
				System.loadLibrary("jawt");
			} catch(Exception e) {
			} catch(Error err) {
			}
		}
	}
	
	/**
	 * Display a balloon message for the systray.
	 * 
	 * @param msg Message to display
	 * @param balloonListener Action of the balloon
	 */
	public static void showBallon(String msg,ActionListener balloonListener) {
		// On Mac no balloon is shown and the message is dropped.
		if(instance!=null && !IOUtil.isMac()){
			instance.setActionBallon(balloonListener);
			instance.setDisplayMessage(msg);
		}
	}
	
	public abstract void setDisplayMessage(String msg);

	/**
	 * Display message in the systray, without balloon action.
	 * On Mac the message is printed to the console.
	 * 
	 * @param txt Message
	 */
	public static void displayMessage(String txt) {
		// Null or empty text is ignored, which lets callers pass an empty message with no visible
		// effect.
		if(instance!=null && txt!=null && !txt.equals("")){
			if(!IOUtil.isMac()){
				instance.setDisplayMessage(txt);
				// Clears the balloon action after showing the text, so clicking the balloon does
				// not run a listener left by an earlier showBallon call.
				instance.setActionBallon(null);
			}else{
				System.out.println(txt);
			}
		}
	}

	public abstract void setSystrayToolTip(String txt);

	public abstract void setSystrayIcon(ImageIcon icon);

	/**
	 * Turns the systray icon and tooltip to their error state.
	 */
	public static void showHasErrors() {
		if(instance!=null){
			instance.setSystrayIcon(SYSTRAY_ERROR_ICON);
			instance.setSystrayToolTip(SYSTRAY_ERROR_MESSAGE);
		}
	}

	/**
	 * Displays the text into the systray tooltip
	 * 
	 * @param txt Tooltip text
	 */
	public static void setToolTip(String txt) {
		if(instance!=null){
			instance.setSystrayToolTip(txt);
		}
	}

}
