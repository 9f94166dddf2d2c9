/*
 * Replacement, written for this project, of CyberLink's UPnP media server (no registry serves it):
 * what a format reads from one file.
 */
package org.cybergarage.upnp.media.server.object;

import org.cybergarage.xml.AttributeList;

public interface FormatObject {

	String getTitle();

	String getCreator();

	/** The attributes of the item's resource (size...). */
	AttributeList getAttributeList();
}
