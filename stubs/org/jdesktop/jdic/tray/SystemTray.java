/*
 * Replacement, written for this project, of the JDIC tray library (no registry serves it): the
 * members the program calls, handed on to java.awt.SystemTray.
 */
package org.jdesktop.jdic.tray;

import java.awt.AWTException;

public class SystemTray {

	private static final SystemTray instance = new SystemTray();

	public static SystemTray getDefaultSystemTray() {
		return instance;
	}

	/** @throws UnsupportedOperationException where the desktop has no tray */
	public void addTrayIcon(TrayIcon icon) {
		try {
			java.awt.SystemTray.getSystemTray().add(icon.awtIcon);
		} catch (AWTException e) {
			throw new IllegalStateException(e);
		}
	}

	public void removeTrayIcon(TrayIcon icon) {
		java.awt.SystemTray.getSystemTray().remove(icon.awtIcon);
	}
}
