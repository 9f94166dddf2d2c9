/*
 * Calls go start, then addFrame for each frame, then finish: start takes the first GIF writer and
 * opens a sequence on the stream, each frame is converted by GIFEncoder.toRGB and appended, and
 * finish ends the sequence and releases the writer and the image stream. A null writer marks that
 * no sequence is open, so addFrame and finish answer false before start or after finish.
 */
package org.galbetec.util.gif;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes a sequence of frames as one (animated) GIF through ImageIO's GIF writer. Each call
 * answers false when it fails.
 */
public class AnimatedGifEncoder {

	private ImageWriter writer;

	private ImageOutputStream output;

	public boolean start(OutputStream out) {
		try {
			writer = ImageIO.getImageWritersByFormatName("gif").next();
			output = ImageIO.createImageOutputStream(out);
			writer.setOutput(output);
			writer.prepareWriteSequence(null);
			return true;
		} catch (IOException e) {
			writer = null;
			closeOutput();
			return false;
		}
	}

	private void closeOutput() {
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				// ignored
			}
			output = null;
		}
	}

	public boolean addFrame(BufferedImage image) {
		if (writer == null || image == null) {
			return false;
		}
		try {
			writer.writeToSequence(new IIOImage(GIFEncoder.toRGB(image), null, null), null);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public boolean finish() {
		if (writer == null) {
			return false;
		}
		try {
			writer.endWriteSequence();
			output.flush();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			// Runs even when endWriteSequence fails, so a new start is needed before any further
			// frame.
			writer.dispose();
			writer = null;
			closeOutput();
		}
	}
}
