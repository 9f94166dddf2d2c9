/*
 * Replacement, written for this project, of CyberLink's UPnP media server (no registry serves it):
 * a container of the content tree; update() fills it when a client browses it.
 */
package org.cybergarage.upnp.media.server;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.media.server.object.ContentNode;

public abstract class Directory extends ContentNode {

	private final List<ContentNode> nodes = new ArrayList<ContentNode>();

	private int childCount = 0;

	public Directory(String name) {
		setTitle(name);
	}

	/** Brings the children up to date; called before they are listed. */
	public abstract void update();

	public boolean isContainerNode() {
		return true;
	}

	public synchronized int getNContentNodes() {
		return nodes.size();
	}

	public synchronized ContentNode getContentNode(int n) {
		return nodes.get(n);
	}

	public synchronized void addContentNode(ContentNode node) {
		node.setParentNode(this);
		nodes.add(node);
		childCount = nodes.size();
	}

	public synchronized boolean removeContentNode(ContentNode node) {
		boolean removed = nodes.remove(node);
		childCount = nodes.size();
		return removed;
	}

	public synchronized void removeAllContentNodes() {
		nodes.clear();
		childCount = 0;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	/** The node of this id in this subtree, or null. */
	public synchronized ContentNode findContentNodeByID(String id) {
		if (getID().equals(id)) {
			return this;
		}
		for (ContentNode node : nodes) {
			if (node instanceof Directory) {
				ContentNode found = ((Directory) node).findContentNodeByID(id);
				if (found != null) {
					return found;
				}
			} else if (node.getID().equals(id)) {
				return node;
			}
		}
		return null;
	}
}
