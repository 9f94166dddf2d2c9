package org.galbetec.ihm.ftp;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows each node of the local and FTP file trees with its text and icon.
 */
public class FileSystemTreeRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// The super call sets selection colours and the default icon; the node's text and icon
		// then replace them.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if (value instanceof FileSystemTreeNode) {
			FileSystemTreeNode node = (FileSystemTreeNode) value;
			setText(node.getText());
			// A node without an icon keeps the default leaf or folder icon.
			if (node.getIcon() != null) {
				setIcon(node.getIcon());
			}
		}
		return this;
	}
}
