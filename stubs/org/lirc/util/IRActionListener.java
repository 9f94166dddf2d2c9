/*
 * Plain stand-in, written for this project, of the LIRC Java client (no registry serves it; LIRC is
 * a device daemon): receives the command a remote control button is bound to.
 */
package org.lirc.util;

public interface IRActionListener {

	void action(String command);
}
