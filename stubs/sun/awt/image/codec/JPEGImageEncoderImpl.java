/*
 * Replacement, written for this project, of the JPEG encoder the JDK no longer has, on
 * javax.imageio.
 */
package sun.awt.image.codec;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGImageEncoderImpl {

	private final OutputStream out;

	public JPEGImageEncoderImpl(OutputStream out) {
		this.out = out;
	}

	public void encode(BufferedImage image) throws IOException {
		// the JPEG writer takes no alpha channel
		if (image.getColorModel().hasAlpha()) {
			BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
			image = rgb;
		}
		if (!ImageIO.write(image, "jpg", out)) {
			throw new IOException("No JPEG writer");
		}
	}
}
