/*
 * Replacement, written for this project, of CyberLink's UPnP media server (no registry serves it;
 * its core, org.cybergarage.upnp, is served): a kind of media file the server shares.
 */
package org.cybergarage.upnp.media.server.object;

import java.io.File;

public interface Format {

	/** Whether the file is of this kind. */
	boolean equals(File file);

	FormatObject createObject(File file);

	String getMimeType();

	/** The UPnP class of its items, such as object.item.imageItem.photo. */
	String getMediaClass();
}
