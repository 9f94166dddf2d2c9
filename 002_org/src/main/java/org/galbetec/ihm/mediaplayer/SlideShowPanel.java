/*
 * Displays one slide at a time, scaled to fit and optionally rotated by a multiple of 90 degrees.
 * setSlides replaces the SlideShowLoader and restarts a 300 ms timer. The timer polls the loader
 * until it yields its first image, hands that image to paint through firstImage, and stops. Later
 * paints pull the next image from the loader themselves. A rotated copy of the current image is
 * cached in dstBuffer, and a rotation, resize or single-slide change clears it so paint rebuilds
 * it.
 */
package org.galbetec.ihm.mediaplayer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.net.URL;

import javax.swing.JPanel;
import javax.swing.Timer;

public class SlideShowPanel extends JPanel {
	public static final long serialVersionUID = 1L;
	int timeRepeat = 1;
	Timer timer;

	SlideShowLoader loader = null;

	public SlideShowPanel() {
		timer = new Timer(300, new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Polling stops at the first non-null image; until then each tick retries, since
				// the loader may still be reading that file.
				if (loader != null && (firstImage = loader.nextImage()) != null) {
					repaint();
					timer.stop();
				}
			}
		});
		timer.setRepeats(true);
		timer.start();
		addComponentListener(new ComponentAdapter(){
			public void componentResized(ComponentEvent e) {
				dstBuffer = null;
			}
		});
	}

	public void turnRight() {
		// Kept in the range 0 to 270: 270 + 90 wraps to 0.
		rotate += 90;
		if (rotate >= 360) {
			rotate -= 360;
		}
		dstBuffer = null;
		repaint();
	}

	public void turnLeft() {
		rotate -= 90;
		if (rotate < 0) {
			rotate += 360;
		}
		dstBuffer = null;
		repaint();
	}

	int rotate = 0;

	public void paint(Graphics g) {
		// Each paint advances the loader to the next slide, once the first image taken by the
		// timer has been shown.
		BufferedImage loadimg = firstImage != null ? (BufferedImage) firstImage : loader == null ? null : (BufferedImage) loader.nextImage();
		firstImage = null;
		g.setColor(Color.black);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// At 90 or 270 degrees the image's width must fit the panel's height, and its height the
		// panel's width.
		double maxWidth = rotate % 180 == 0 ? getWidth() : getHeight();
		double maxHeight = rotate % 180 == 0 ? getHeight() : getWidth();
		
		if (loadimg != null) {
			Graphics2D g2d = (Graphics2D) g;
			double imageWidth = loadimg.getWidth(null);
			double imageHeight = loadimg.getHeight(null);
			// Fit scale: a 1000x500 image in an 800x600 panel gives min(0.8, 1.2) = 0.8, so it is
			// drawn at 800x400 and centred.
			double scale = Math.min(maxWidth / imageWidth, maxHeight / imageHeight);

			// The rotation is recomputed only when the cache was cleared or a different image
			// arrived.
			if (dstBuffer == null || loadimg != srcBuffer) {
				dstBuffer = rotate(loadimg, rotate);
				srcBuffer = loadimg;
			}
			int newWidth = (int) (dstBuffer.getWidth(null) * scale);
			int newHeight = (int) (dstBuffer.getHeight(null) * scale);

			g2d.drawImage(dstBuffer, (getWidth() - newWidth) / 2, (getHeight() - newHeight) / 2, newWidth, newHeight, this);
		}
	}

	private Dimension getSize(Image img) {
		return new Dimension(img.getWidth(this), img.getHeight(this));
	}

	private int[] getPixels(Image img) {
		Dimension size = getSize(img);

		int buffer[] = new int[size.width * size.height];

		PixelGrabber grabber = new PixelGrabber(img, 0, 0, size.width, size.height, buffer, 0, size.width);
		grabPixels(grabber);
		return (buffer);
	}

	private void grabPixels(PixelGrabber grabber) {
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public Image rotate(Image img, int angle) {
		// Angle 90 gives 1, 180 gives 2 and 270 gives 3; the & 3 also maps 360 to 0.
		int angletype = (angle / 90) & 3;

		// No rotation required...
		if (angletype == 0)
			return (img);

		Dimension size = getSize(img);

		int buffer[] = getPixels(img);
		int rotate[] = new int[size.width * size.height];

		// Clockwise quarter turn into an image height wide and width high: in a 2x3 source, pixel
		// (0,0) goes to index 2, the top-right of the 3x2 result.
		if (angletype == 1) {
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.width; x++)
					rotate[(x * size.height) + (size.height - 1 - y)] = buffer[(y * size.width) + x];
			}
			return (createImage(new MemoryImageSource(size.height, size.width, rotate, 0, size.height)));
		}

		// Counter-clockwise quarter turn: in the same 2x3 source, pixel (0,0) lands at index 3,
		// the bottom-left of the result.
		if (angletype == 3) {
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.width; x++)
					rotate[((size.width - x - 1) * size.height) + y] = buffer[(y * size.width) + x];
			}
			return (createImage(new MemoryImageSource(size.height, size.width, rotate, 0, size.height)));
		}

		// A half turn keeps the dimensions and reverses both the pixels within each row and the
		// order of the rows.
		if (angletype == 2) {
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.width; x++) {
					rotate[((size.height - y - 1) * size.width) + (size.width - x - 1)] = buffer[(y * size.width) + x];
				}
			}
		}

		buffer = rotate;

		return (createImage(new MemoryImageSource(size.width, size.height, buffer, 0, size.width)));
	}
	Image dstBuffer = null;	
	Image srcBuffer = null;
	Object firstImage = null;

	public void setSlides(URL[] slides) {
		// The timer and the old loader are stopped first so they deliver no image from the
		// previous slides.
		timer.stop();
		firstImage = null;
		if (loader != null) {
			loader.stop();
		}
		System.gc();
		// With a null array the old loader stays in place, but stopped and with its cache cleared.
		if (slides != null) {
			loader = new SlideShowLoader(slides);
			loader.start();
		}
		timer.start();
		repaint();
	}

	public void setSlide(URL slide) {
		// A single slide always starts unrotated.
		rotate = 0;
		dstBuffer = null;
		setSlides(new URL[] { slide });
	}

}
