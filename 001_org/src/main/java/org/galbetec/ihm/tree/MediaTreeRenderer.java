/*
 * Each call lets DefaultTreeCellRenderer set the colours and default icon, then, for a
 * MediaManagerNode only, replaces the text and, when the resource loads, the icon; icons are
 * cached by path so each resource is loaded once per renderer.
 */
package org.galbetec.ihm.tree;

import java.awt.Component;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows each node of the library tree with its text and icon (a resource path).
 */
public class MediaTreeRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Keyed by resource path; a path whose resource is missing is never stored, so it is looked up
	 * again on every paint.
	 */
	private final Hashtable<String, Icon> icons = new Hashtable<String, Icon>();

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if (value instanceof MediaManagerNode) {
			MediaManagerNode node = (MediaManagerNode) value;
			setText(node.getText());
			Icon icon = getIcon(node.getIcon());
			if (icon != null) {
				setIcon(icon);
			}
		}
		return this;
	}

	private Icon getIcon(String path) {
		if (path == null) {
			return null;
		}
		Icon icon = icons.get(path);
		if (icon == null) {
			URL url = getClass().getResource(path);
			if (url == null) {
				return null;
			}
			icon = new ImageIcon(url);
			icons.put(path, icon);
		}
		return icon;
	}
}
