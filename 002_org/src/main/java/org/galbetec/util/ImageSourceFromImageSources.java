/*
 * Concatenates the image lists of several sources into one array, in array order. Each child's
 * getImages is called once per call, and duplicates across sources are kept.
 */
package org.galbetec.util;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

public class ImageSourceFromImageSources implements ImageSource {

	private final ImageSource[] imagesSources;
	
	public ImageSourceFromImageSources(ImageSource[] imageSources) {
		this.imagesSources = imageSources;
	}
	
	public URL[] getImages() {
		Collection<URL> col = new ArrayList<URL>();
		for (int i=0; i<this.imagesSources.length;i++) {
			ImageSource cur = this.imagesSources[i];
			URL[] urls = cur.getImages();
			for (int j=0;j<urls.length;j++) {
				col.add(urls[j]);
			}
		}
		return col.toArray(new URL[col.size()]);
	}

}
