/*
 * Replacement, written for this project, of CyberLink's UPnP media server (no registry serves it):
 * a node of the shared content tree, written out as DIDL-Lite.
 */
package org.cybergarage.upnp.media.server.object;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.cybergarage.upnp.media.server.ContentDirectory;
import org.cybergarage.upnp.media.server.Directory;
import org.cybergarage.xml.Attribute;
import org.cybergarage.xml.AttributeList;

public abstract class ContentNode {

	private String id = "-1";

	private ContentNode parentNode;

	private String title = "";

	private String creator = "";

	private String upnpClass = "";

	private Object userData;

	private long date = 0;

	private long storageUsed = -1;

	private String resourceURL;

	private String protocolInfo;

	private AttributeList resourceAttributes;

	private ContentDirectory contentDirectory;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public void setID(int id) {
		this.id = Integer.toString(id);
	}

	public ContentNode getParentNode() {
		return parentNode;
	}

	public void setParentNode(ContentNode parentNode) {
		this.parentNode = parentNode;
	}

	/** The content directory of the tree this node belongs to (that of its root). */
	public ContentDirectory getContentDirectory() {
		return contentDirectory != null || parentNode == null ? contentDirectory : parentNode.getContentDirectory();
	}

	public void setContentDirectory(ContentDirectory contentDirectory) {
		this.contentDirectory = contentDirectory;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setUPnPClass(String upnpClass) {
		this.upnpClass = upnpClass;
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setStorageUsed(long storageUsed) {
		this.storageUsed = storageUsed;
	}

	public void setResource(String url, String protocolInfo, AttributeList attributes) {
		this.resourceURL = url;
		this.protocolInfo = protocolInfo;
		this.resourceAttributes = attributes;
	}

	public String getProtocolInfo() {
		return protocolInfo;
	}

	public abstract boolean isContainerNode();

	/** This node as a DIDL-Lite container or item element. */
	public String toDIDL() {
		String parentID = parentNode == null ? "-1" : parentNode.getID();
		StringBuilder xml = new StringBuilder();
		if (isContainerNode()) {
			xml.append("<container id=\"").append(escape(id)).append("\" parentID=\"").append(escape(parentID)).append("\" childCount=\"")
					.append(((Directory) this).getChildCount()).append("\" restricted=\"1\">");
			xml.append("<dc:title>").append(escape(title)).append("</dc:title>");
			xml.append("<upnp:class>object.container.storageFolder</upnp:class></container>");
			return xml.toString();
		}
		xml.append("<item id=\"").append(escape(id)).append("\" parentID=\"").append(escape(parentID)).append("\" restricted=\"1\">");
		xml.append("<dc:title>").append(escape(title)).append("</dc:title>");
		if (creator.length() > 0) {
			xml.append("<dc:creator>").append(escape(creator)).append("</dc:creator>");
		}
		xml.append("<upnp:class>").append(escape(upnpClass)).append("</upnp:class>");
		if (date > 0) {
			xml.append("<dc:date>").append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(date))).append("</dc:date>");
		}
		if (resourceURL != null) {
			xml.append("<res protocolInfo=\"").append(escape(protocolInfo)).append('"');
			if (resourceAttributes != null) {
				for (Object attr : resourceAttributes) {
					xml.append(' ').append(((Attribute) attr).getName()).append("=\"").append(escape(((Attribute) attr).getValue())).append('"');
				}
			}
			xml.append('>').append(escape(resourceURL)).append("</res>");
		}
		xml.append("</item>");
		return xml.toString();
	}

	public static String escape(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
