/*
 * Replacement, written for this project, of the JPEG codec the JDK no longer has, on
 * javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class JPEGImageDecoder {

	private final InputStream in;

	JPEGImageDecoder(InputStream in) {
		this.in = in;
	}

	public BufferedImage decodeAsBufferedImage() throws IOException, ImageFormatException {
		BufferedImage image = ImageIO.read(in);
		if (image == null) {
			throw new ImageFormatException("Not a readable image");
		}
		return image;
	}
}
