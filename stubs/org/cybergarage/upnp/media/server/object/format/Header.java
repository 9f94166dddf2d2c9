/*
 * Replacement, written for this project, of CyberLink's UPnP media server (no registry serves it).
 */
package org.cybergarage.upnp.media.server.object.format;

import java.io.File;

public class Header {

	/** The file's extension in lower case, without the dot; "" when it has none. */
	public static String getSuffix(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}
}
