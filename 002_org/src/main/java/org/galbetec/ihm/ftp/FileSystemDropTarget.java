/*
 * Drop target for a JTree of FileSystemTreeNode objects. While dragging, it rejects data in none
 * of the given flavors and positions outside any row. Otherwise it selects and expands the
 * directory under the pointer and accepts a copy. On drop it resolves that same directory and
 * passes the data to transfertDrop.
 */
package org.galbetec.ihm.ftp;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

public class FileSystemDropTarget extends DropTarget {

	public static final long serialVersionUID = 1;

	DataFlavor[] flavorSupported;

	public FileSystemDropTarget(DataFlavor[] flavorSupported) {
		this.flavorSupported = flavorSupported;
	}

	private void testDrag(DropTargetDragEvent dtde) {

		boolean dfOk = false;
		// One supported flavor is enough for the drag to be accepted.
		for (int i = 0; i < flavorSupported.length; i++) {
			if (dtde.isDataFlavorSupported(flavorSupported[i])) {
				dfOk = true;
				break;
			}
		}

		if (!dfOk) {
			dtde.rejectDrag();
			return;
		}

		Point pt = dtde.getLocation();
		final JTree tree = (JTree)getComponent();
		TreePath path = tree.getPathForLocation(pt.x, pt.y);

		if (path == null) {
			dtde.rejectDrag();
			return;
		}

		FileSystemTreeNode dropNode = (FileSystemTreeNode)path.getLastPathComponent();
		// Hovering over a leaf targets the folder that contains it, so both the node and the path
		// move up one level.
		if (dropNode.isLeaf()) {
			dropNode = (FileSystemTreeNode)dropNode.getParent();
			path = path.getParentPath();
		}

		final TreePath fpath = path;

		tree.setSelectionPath(path);
		dtde.acceptDrag(DnDConstants.ACTION_COPY);

		// The expansion itself is posted to the event dispatch thread; this extra thread only does
		// the posting.
		new Thread(new Runnable() {
			public void run() {

				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						tree.expandPath(fpath);
					}
				});

			}
		}, "TREEEXPANDPATH").start();

		return;
	}

	public void dragEnter(DropTargetDragEvent dtde) {
		testDrag(dtde);
	}

	public void dragExit(DropTargetEvent dtde) {
	}

	public void dragOver(DropTargetDragEvent dtde) {
		testDrag(dtde);
	}

	public void drop(DropTargetDropEvent dtde) {
		Transferable tr = dtde.getTransferable();
		// The drop is accepted as a copy before the target is resolved, using the same
		// leaf-to-parent rule as while dragging.
		dtde.acceptDrop(DnDConstants.ACTION_COPY);

		Point p = dtde.getLocation();
		JTree tree = (JTree)getComponent();
		TreePath path = tree.getPathForLocation(p.x, p.y);
		FileSystemTreeNode dropNode = (FileSystemTreeNode)path.getLastPathComponent();
		if (dropNode.isLeaf()) {
			dropNode = (FileSystemTreeNode)dropNode.getParent();
		}
		transfertDrop(tr, dropNode);
	}

	/**
	 * Does nothing here; it receives the transferred data and the directory node it was dropped
	 * on.
	 */
	public void transfertDrop(Transferable tr, FileSystemTreeNode dropNode) {

	}

	public void dropActionChanged(DropTargetDragEvent dtde) {

	}

}
