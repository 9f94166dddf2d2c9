package org.galbetec.util.gif;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes an image as a GIF; ImageIO's GIF writer reduces it to a palette.
 */
public class GIFEncoder {

	private final OutputStream out;

	public GIFEncoder(OutputStream out) {
		this.out = out;
	}

	/**
	 * @param colorBits the palette depth the callers ask for; ImageIO's writer chooses the palette
	 *            itself
	 */
	public void write(Image image, int colorBits) throws IOException {
		writeGIF(out, toBufferedImage(image), colorBits);
	}

	public static void writeGIF(OutputStream out, BufferedImage image, int colorBits) throws IOException {
		// ImageIO.write answers false when no installed writer takes the image.
		if (!ImageIO.write(toRGB(image), "gif", out)) {
			throw new IOException("No GIF writer");
		}
		out.flush();
	}

	static BufferedImage toBufferedImage(Image image) {
		if (image instanceof BufferedImage) {
			return (BufferedImage) image;
		}
		// Non-buffered images are drawn into an ARGB buffer so their transparency survives.
		BufferedImage buffer = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = buffer.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return buffer;
	}

	/** The GIF writer takes indexed and simple RGB images; other layouts are drawn into one. */
	static BufferedImage toRGB(BufferedImage image) {
		int type = image.getType();
		// These three types pass through as they are; a TYPE_3BYTE_BGR image, for example, is
		// redrawn as TYPE_INT_ARGB.
		if (type == BufferedImage.TYPE_BYTE_INDEXED || type == BufferedImage.TYPE_INT_RGB || type == BufferedImage.TYPE_INT_ARGB) {
			return image;
		}
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = rgb.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return rgb;
	}
}
