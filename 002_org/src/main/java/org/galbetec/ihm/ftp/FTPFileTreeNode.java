/*
 * Tree node for browsing a remote FTP tree, where the root node's user object is the FTPBrowser
 * and every other node wraps an FTPFile. Paths are built by walking up to the root. Children are
 * loaded from the browser the first time the inherited child count is asked for, and the root's
 * browser is reached through the node path. Text and icon come from the wrapped FTPFile; for the
 * icon, the platform is asked about a same-named temporary file or directory.
 */
package org.galbetec.ihm.ftp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

import org.apache.commons.net.ftp.FTPFile;
import org.galbetec.util.FTPBrowser;
import org.galbetec.util.IOUtil;

public class FTPFileTreeNode extends FileSystemTreeNode {

	public static final long serialVersionUID = 1;

	public FTPFileTreeNode(Object data) {
		super(data);
	}

	@Override
	public boolean isLeaf() {
		// Only plain files are leaves, so the root and directories report children and the tree
		// offers to expand them.
		if (getUserObject() instanceof FTPFile) {
			if (((FTPFile)getUserObject()).isFile()) {
				return true;
			}

		}
		return false;
	}

	@Override
	public String getFileSystemPath() {
		Object userObject = getUserObject();

		// The root gives an empty segment, so a top-level entry gets "/name", and a folder "Video"
		// under "Disque dur" gets "/Disque dur/Video".
		if (userObject instanceof FTPBrowser) {
			return "";

		}

		if (userObject instanceof FTPFile) {
			// The parent is cast to FTPFileTreeNode; the recursion stops at the root, which holds
			// the browser.
			FTPFileTreeNode parent = (FTPFileTreeNode)getParent();

			return parent.getFileSystemPath() + "/" + ((FTPFile)userObject).getName();
		}

		return "";
	}

	public FTPBrowser getFTPBrowser() {
		// The root node holds the FTPBrowser
		FTPFileTreeNode topNode = (FTPFileTreeNode) getPath()[0];
		return (FTPBrowser) topNode.getUserObject();
	}

	@Override
	protected void defineChildNodes() {
		// The flag is set before adding because DefaultMutableTreeNode.add asks getChildCount,
		// which would otherwise call this method again. It also means a failed listing is not
		// retried until reset().
		areChildrenDefined = true;

		FTPBrowser browser = getFTPBrowser();

		try {
			// Directories are added before files, so they come first among the children.
			Vector<FTPFile> dirs = browser.listFTPDirectories(getFileSystemPath());

			for (int i = 0; i < dirs.size(); i++) {
				add(new FTPFileTreeNode(dirs.get(i)));
			}

			Vector<FTPFile> files = browser.listFTPFiles(getFileSystemPath());

			for (int i = 0; i < files.size(); i++) {
				add(new FTPFileTreeNode(files.get(i)));
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Renames the underlying FTP file entry of this node.
	 * 
	 * @param name
	 */
	public void setName(String name) {
		Object userObject = getUserObject();
		if (userObject instanceof FTPFile) {
			((FTPFile)userObject).setName(name);
		}
	}

	@Override
	public String getText() {
		Object userObject = getUserObject();

		if (userObject instanceof FTPBrowser) {
			// The root node shows a fixed label rather than a path.
			return "FreeBoxHD";
		}

		if (((FTPFile)userObject).isDirectory()) {
			if (((FTPFile)userObject).getName().toLowerCase().equals("disque dur")) {
				try {
					// The size shown for this folder comes from the shared browser, not from this
					// node's own entry.
					return ((FTPFile)userObject).getName() + " - " + IOUtil.getDiskSpaceValue(FTPBrowser.getFBFTPBrowser().getFbhdSize());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return ((FTPFile)userObject).getName();
		} else {
			// Files show name, last-modified time as day/month/year hours:minutes, and size
			// formatted by IOUtil.
			return ((FTPFile)userObject).getName() + " - " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(((FTPFile)userObject).getTimestamp().getTime()) + " - "
					+ IOUtil.getDiskSpaceValue(((FTPFile)userObject).getSize());
		}
	}

	Icon icon = null;

	public Icon getIcon() {

		// A found icon is cached; while it stays null, every call tries again.
		if (icon == null) {

			try {
				Object userObject = getUserObject();

				// RootNode
				if (userObject instanceof FTPBrowser) {
					return null;
				}
				FTPFile file = (FTPFile)userObject;

				// A temporary local entry with the same name lets FileSystemView pick the icon for
				// that extension or folder type.
				File f = new File(System.getProperty("java.io.tmpdir"), file.getName());
				boolean created = false;
				if (file.isDirectory()) {
					// Top-level directory: use a drive icon
					if (((FTPFileTreeNode)getParent()).getUserObject() instanceof FTPBrowser) {
						File tmpFile = null;
						// Top-level directories get the icon of the Windows system drive or,
						// elsewhere, the home directory. If that path is missing, nothing is
						// created, and the icon comes from the temp entry only if it already
						// exists.
						if (IOUtil.isWin()) {
							tmpFile = new File("c:\\");
						} else {
							tmpFile = new File(System.getProperty("user.home"));
						}
						if (tmpFile.exists()) {
							icon = FileSystemView.getFileSystemView().getSystemIcon(tmpFile);
							return icon;
						}
					}

					// FS item
					else {
						created = f.mkdir();
					}
				} else {
					created = f.createNewFile();
				}
				if (f.exists()) {
					icon = FileSystemView.getFileSystemView().getSystemIcon(f);
					// Only an entry this method created is deleted, so a same-named file already
					// in the temp directory is left in place.
					if (created) {
						f.delete();
					}
				}

			} catch (Exception e) {
			}
		}
		return icon;

	}

	@Override
	public String toString() {
		return getFileSystemPath();
	}

	public boolean canRename() {
		// Top-level directories, and any entry whose path ends in "/Video" or "/Enregistrements",
		// cannot be renamed.
		if (((FTPFileTreeNode)getParent()).getUserObject() instanceof FTPBrowser)
			return false;

		if (getFileSystemPath().endsWith("/Video"))
			return false;

		if (getFileSystemPath().endsWith("/Enregistrements"))
			return false;

		return true;
	}

}
