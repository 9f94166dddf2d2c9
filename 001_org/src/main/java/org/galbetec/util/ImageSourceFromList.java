package org.galbetec.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The images of a given list; text that is not a URL is left out. */
public class ImageSourceFromList implements ImageSource {

	private final URL[] images;

	public ImageSourceFromList(URL[] images) {
		// The array is kept as given, not copied.
		this.images = images;
	}

	public ImageSourceFromList(String[] urls) {
		List<URL> list = new ArrayList<URL>();
		for (String url : urls) {
			try {
				list.add(new URL(url));
			} catch (MalformedURLException e) {
				System.out.println("ImageSourceFromList : not a URL : " + url);
			}
		}
		// Valid URLs keep their order; a list with no valid URL gives an empty array.
		images = list.toArray(new URL[list.size()]);
	}

	public URL[] getImages() {
		return images;
	}
}
