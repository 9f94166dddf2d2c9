package org.galbetec;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Makes the media files the tests need: MP3 files of silent frames with an ID3v2.3 tag, JPEG files
 * with an EXIF orientation.
 */
public class MediaFiles {

	public static File mp3(File file, String title, String artist, String album, String genre, String track) throws IOException {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		frame(frames, "TIT2", title);
		frame(frames, "TPE1", artist);
		frame(frames, "TALB", album);
		frame(frames, "TCON", genre);
		frame(frames, "TRCK", track);
		int n = frames.size();
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// ID3v2.3 header: the tag size is four 7-bit bytes, counting frames only. A size of 300
		// gives 0, 0, 2, 44.
		out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, (byte) ((n >> 21) & 0x7f), (byte) ((n >> 14) & 0x7f), (byte) ((n >> 7) & 0x7f), (byte) (n & 0x7f) });
		frames.writeTo(out);
		// MPEG-1 layer III, 128 kbit/s, 44.1 kHz: 417 bytes a frame, about 5 s
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		frame[3] = (byte) 0x64;
		for (int i = 0; i < 200; i++) {
			out.write(frame);
		}
		out.close();
		return file;
	}

	private static void frame(ByteArrayOutputStream out, String id, String text) throws IOException {
		// Characters outside ISO-8859-1 are written as '?'.
		byte[] bytes = text.getBytes("ISO-8859-1");
		int size = bytes.length + 1;
		out.write(id.getBytes("ISO-8859-1"));
		// In v2.3 the frame size is a plain big-endian 32-bit value that counts the encoding byte.
		// Two zero flag bytes follow, then encoding 0, ISO-8859-1.
		out.write(new byte[] { (byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0, 0 });
		out.write(bytes);
	}

	/** A JPEG of that size whose EXIF orientation tag holds the value given. */
	public static File jpeg(File file, int width, int height, int orientation) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		byte[] data = jpeg.toByteArray();
		// APP1 "Exif": big-endian TIFF header, IFD0 with one entry, Orientation (0x0112, SHORT)
		byte[] exif = { (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0,
				1, 0, (byte) orientation, 0, 0, 0, 0, 0, 0 };
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// The EXIF segment goes right after the 2-byte SOI marker, before the encoder's own
		// segments.
		out.write(data, 0, 2);
		out.write(exif);
		out.write(data, 2, data.length - 2);
		out.close();
		return file;
	}
}
