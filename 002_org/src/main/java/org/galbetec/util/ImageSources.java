/*
 * Builds image sources from HPConf settings. The screensaver uses the slideshow directory when one
 * is set. Otherwise it runs Google searches for comma-separated keys, merged and shuffled. With
 * neither set it gets an empty list source.
 */
package org.galbetec.util;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import org.galbetec.util.java.FilenameFilterByExtension;
import org.galbetec.util.java.FilenameFilterByPrefix;
import org.galbetec.util.java.FilenameFilterEx;
import org.galbetec.util.java.FilenameFilterList;

public class ImageSources {
	public static ImageSource getScreenSaverImageSource() {
		final String dir = HPConf.getString(HPConf.SLIDESHOW_PATH);
		// A non-empty directory setting wins even if search keys are also configured; the
		// directory is scanned recursively and shuffled.
		if (!dir.equals("")) {
			File dirFile = new File(dir);
			return getDirectoryImageSource(dirFile, true, true);
		} else {
			final String keys = HPConf.getString(HPConf.SLIDESHOW_GOOGLE);
			if (keys.equals("")) {
				return new ImageSourceFromList(new URL[0]);
			}
			// For example "sea,mountain" gives two Google sources whose results are concatenated
			// and then shuffled. The split keeps spaces, so "sea, mountain" searches " mountain".
			String[] searchKeys = keys.split(",");
			ImageSource[] imageSources = new ImageSource[searchKeys.length];
			for (int i = 0; i < searchKeys.length; i++) {
				imageSources[i] = new ImageSourceFromGoogleImage(searchKeys[i]);
			}
			ImageSource imageSource = new ImageSourceFromImageSources(imageSources);
			return new ImageSourceRandomizer(imageSource);
		}
	}

	public static ImageSource getDirectoryImageSource(File directory, boolean rec, boolean random) {
		Collection<FilenameFilterEx> filters = new ArrayList<FilenameFilterEx>();
		// The extension list and the excluded-prefix list both come from comma-separated settings.
		// The two filters are combined in one FilenameFilterList handed to the directory source.
		String[] fileExt = HPConf.getString(HPConf.SERVICES_IMAGE_EXT).split(",");
		filters.add(new FilenameFilterByExtension(fileExt));
		String[] filePrefs = HPConf.getString(HPConf.SLIDESHOW_EXCLUDE_PREFIX).split(",");
		filters.add(new FilenameFilterByPrefix(filePrefs));
		ImageSource imageSource = new ImageSourceFromDirectory(directory, rec, new FilenameFilterList(filters));
		// The shuffle runs inside getImages, so each call returns a fresh random order.
		if (random) {
			imageSource = new ImageSourceRandomizer(imageSource); 
		}
		return imageSource;
	}
}
