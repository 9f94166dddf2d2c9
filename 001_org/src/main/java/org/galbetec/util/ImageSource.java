package org.galbetec.util;

import java.net.URL;

/** A source of images: a folder, a list, a web search, a tag... */
public interface ImageSource {

	URL[] getImages();
}
