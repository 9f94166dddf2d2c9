/*
 * Wraps another source and returns its images in random order. Arrays.asList is a fixed-size view
 * of the wrapped array, so shuffle reorders it in place before it is copied out.
 */
package org.galbetec.util;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ImageSourceRandomizer implements ImageSource {

	private final ImageSource imageSource;
	
	public ImageSourceRandomizer(ImageSource imageSource) {
		this.imageSource = imageSource;
	}

	public URL[] getImages() {
		List<URL> list = Arrays.asList(this.imageSource.getImages());
		Collections.shuffle(list);
		return list.toArray(new URL[list.size()]);
	}

}
