/*
 * Wraps a local File, or a non-File root object, as a node of a file-browser tree. Children are
 * built lazily by defineChildNodes from two lists that FreeNavService returns for the node's path.
 * Display text and icon are computed on first request and then cached in fields. A non-File user
 * object maps to an empty path and the fixed label "Poste de Travail".
 */
package org.galbetec.ihm.ftp;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

import org.galbetec.util.FreeNavService;
import org.galbetec.util.IOUtil;

import sun.awt.shell.ShellFolder;

public class LocalFileTreeNode extends FileSystemTreeNode {

	public static final long serialVersionUID = 1L;

	public LocalFileTreeNode(Object o) {
		super(o);
	}

	public boolean isLeaf() {
		if (getUserObject() instanceof File) {
			File f = (File) getUserObject();
			// Floppy drives count as non-leaf whatever isFile reports.
			if (FileSystemView.getFileSystemView().isFloppyDrive(f))
				return false;
			return f.isFile();
		} else
			return false;
	}

	public String getFileSystemPath() {
		Object o = this.getUserObject();
		if (o instanceof File)
			return ((File) o).getAbsolutePath();
		else
			return "";
	}

	protected void defineChildNodes() {
		// The flag is set first, so if listing throws, the node still counts as defined and keeps
		// any children added before the exception, which is silently swallowed.
		areChildrenDefined = true;
		try {
			FreeNavService fns = new FreeNavService();
			String path = getFileSystemPath();
			List<?> list = fns.getDirectory(path);
			for (int i = 0; i < list.size(); i++) {
				// At the root (empty path), entries that get no system icon are skipped; this
				// casts each root entry to File.
				if (path.equals("") && getIcon((File) list.get(i)) == null)
					continue;
				FileSystemTreeNode ftn = new LocalFileTreeNode(list.get(i));
				add(ftn);
			}
			list = fns.getMediaFile(path);
			for (int i = 0; i < list.size(); i++) {
				FileSystemTreeNode ftn = new LocalFileTreeNode(list.get(i));
				add(ftn);
			}
		} catch (Exception nfex) {
		}
	}

	String name = null;

	public String getText() {
		// The name is computed once and cached, so it does not follow later changes to the user
		// object.
		if (name == null) {
			Object o = this.getUserObject();
			if (o instanceof File) {
				File f = (File) o;
				File parent = f.getParentFile();
				if (parent == null) {
					if (FileSystemView.getFileSystemView().isFloppyDrive(f))
						name = f.getAbsolutePath();
					else {
						name = FreeNavService.getDisplayString(f);
						// A root with an empty display string, or one starting with "Disque
						// local", falls back to its absolute path.
						if (name.equals("") || name.startsWith("Disque local"))
							name = f.getAbsolutePath();
					}
				} else
					name = f.getName();
			} else
				name = "Poste de Travail";
		}
		return name;
	}

	Icon icon = null;

	public Icon getIcon() {
		if (icon == null) {
			Object o = this.getUserObject();
			if (o instanceof File)
				icon = getIcon((File) o);
			if (icon == null)
				icon = new ImageIcon(IOUtil.getRessourceFilePath("/images/unknown.gif"));
		}
		return icon;
	}

	/**
	 * Determines the file's icon.
	 */
	private Icon getIcon(File f) {
		Icon icon = null;
		try {
			// The call is made only for its exceptions: if it throws, getSystemIcon is skipped and
			// null is returned.
			ShellFolder.getShellFolder(f);
			icon = FileSystemView.getFileSystemView().getSystemIcon(f);
		} catch (FileNotFoundException | InternalError e) {
		}
		return icon;
	}

}
