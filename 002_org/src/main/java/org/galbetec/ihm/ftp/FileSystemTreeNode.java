/*
 * Base tree node that loads its children lazily: the first getChildCount call runs
 * defineChildNodes, and reset() clears them so the next count loads them again. Subclasses supply
 * the path, listing, text and icon.
 */
package org.galbetec.ihm.ftp;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public abstract class FileSystemTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1;

	boolean areChildrenDefined = false;

	public FileSystemTreeNode(Object data) {
		super(data);
	}

	public void reset() {
		removeAllChildren();
		areChildrenDefined = false;
	}

	public int getChildCount() {
		if (!areChildrenDefined) {
			defineChildNodes();
		}

		return super.getChildCount();
	}

	public String toString() {
		return getFileSystemPath();
	}

	public FileSystemTreeNode getChildNode(String path) {
		// Depth-first search by exact path over children already loaded; a path inside a subtree
		// that was never expanded returns null.
		if (getFileSystemPath().equals(path)) {
			return this;
		}

		if (areChildrenDefined) {
			for (int i = 0; i < getChildCount(); i++) {
				FileSystemTreeNode node = (FileSystemTreeNode)getChildAt(i);
				FileSystemTreeNode gnode = node.getChildNode(path);
				if (gnode != null) {
					return gnode;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	public abstract String getFileSystemPath();

	protected abstract void defineChildNodes();

	public abstract String getText();

	public abstract Icon getIcon();
}
