/*
 * Replacement, written for this project, of CyberLink's UPnP media server (no registry serves it):
 * an item whose content is a local file.
 */
package org.cybergarage.upnp.media.server.object.item.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cybergarage.upnp.media.server.object.item.ItemNode;
import org.cybergarage.util.Debug;

public class FileItemNode extends ItemNode {

	private File file;

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public long getFileTimeStamp() {
		return file == null ? 0 : file.lastModified();
	}

	public boolean equals(File other) {
		return file != null && file.equals(other);
	}

	public long getContentLength() {
		return file.length();
	}

	public InputStream getContentInputStream() {
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			Debug.warning(e);
			return null;
		}
	}
}
