/*
 * Lets a Swing file chooser show only files whose name ends in one of the given extensions,
 * compared without regard to case, while every folder stays visible so the user can walk into it.
 */
package org.galbetec.ihm;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter on a comma-separated list of extensions ("mp3,ogg"); folders always pass.
 */
public class MediaFileFilter extends FileFilter {

	private final String[] extensions;

	private final String description;

	public MediaFileFilter(String extensions, String description) {
		this.extensions = extensions.toLowerCase().split(",");
		this.description = description;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName().toLowerCase();
		for (String ext : extensions) {
			// Blank items, such as the one between ",," are skipped, and trimming lets " MP3"
			// match "song.mp3".
			if (!ext.trim().equals("") && name.endsWith("." + ext.trim())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
