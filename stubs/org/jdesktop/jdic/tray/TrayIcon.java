/*
 * Replacement, written for this project, of the JDIC tray library (no registry serves it): a tray
 * icon with a Swing pop-up menu, on java.awt.TrayIcon. AWT reports a click on a balloon message
 * as the icon's action, so balloon listeners are action listeners of the AWT icon.
 */
package org.jdesktop.jdic.tray;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.Icon;
import javax.swing.JPopupMenu;

public class TrayIcon {

	final java.awt.TrayIcon awtIcon;

	public TrayIcon(Icon icon, String caption, final JPopupMenu popup) {
		awtIcon = new java.awt.TrayIcon(((ImageIcon) icon).getImage(), caption);
		awtIcon.setImageAutoSize(true);
		if (popup != null) {
			awtIcon.addMouseListener(new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					if (e.isPopupTrigger()) {
						popup.setLocation(e.getX(), e.getY());
						popup.setInvoker(popup);
						popup.setVisible(true);
					}
				}

				public void mousePressed(MouseEvent e) {
					mouseReleased(e);
				}
			});
		}
	}

	public void addActionListener(ActionListener listener) {
		awtIcon.addActionListener(listener);
	}

	/**
	 * AWT raises one action for both icon and balloon clicks, so these listeners also hear icon
	 * actions, which JDIC keeps apart.
	 */
	public void addBalloonActionListener(ActionListener listener) {
		awtIcon.addActionListener(listener);
	}

	public void removeBalloonActionListener(ActionListener listener) {
		awtIcon.removeActionListener(listener);
	}

	public void setIcon(Icon icon) {
		awtIcon.setImage(((ImageIcon) icon).getImage());
	}

	public void setToolTip(String tip) {
		awtIcon.setToolTip(tip);
	}

	/** type: 0 information, 1 warning, 2 error, any other none. */
	public void displayMessage(String caption, String text, int type) {
		java.awt.TrayIcon.MessageType[] types = { java.awt.TrayIcon.MessageType.INFO, java.awt.TrayIcon.MessageType.WARNING,
				java.awt.TrayIcon.MessageType.ERROR };
		awtIcon.displayMessage(caption, text, type >= 0 && type < types.length ? types[type] : java.awt.TrayIcon.MessageType.NONE);
	}
}
