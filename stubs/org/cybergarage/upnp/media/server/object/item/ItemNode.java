/*
 * Replacement, written for this project, of CyberLink's UPnP media server (no registry serves it):
 * a leaf of the content tree whose content the server sends.
 */
package org.cybergarage.upnp.media.server.object.item;

import java.io.InputStream;

import org.cybergarage.upnp.media.server.object.ContentNode;

public abstract class ItemNode extends ContentNode {

	public abstract long getContentLength();

	public abstract InputStream getContentInputStream();

	/** The MIME type of its resource's protocol info ("http-get:*:TYPE:*"). */
	public String getMimeType() {
		String info = getProtocolInfo();
		String[] parts = info == null ? new String[0] : info.split(":");
		return parts.length > 2 ? parts[2] : "application/octet-stream";
	}

	public boolean isContainerNode() {
		return false;
	}
}
