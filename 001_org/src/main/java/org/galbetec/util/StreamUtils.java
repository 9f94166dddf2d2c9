/*
 * The copy methods read into a buffer until read answers -1, write each chunk at the size actually
 * read, and flush the target at the end; getBytes and both toString methods build on the byte copy
 * through an in-memory stream.
 */
package org.galbetec.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Copies of streams and readers; none of them closes what it is given.
 */
public class StreamUtils {

	public static final int BUFFER_SIZE = 8 * 1024;

	public static void copy(InputStream in, OutputStream out) throws IOException {
		copy(in, out, BUFFER_SIZE);
	}

	public static void copy(InputStream in, OutputStream out, int bufferSize) throws IOException {
		byte[] buffer = new byte[bufferSize];
		int read;
		// Only the count just read is written; a short read is normal and the loop goes on until
		// -1.
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		out.flush();
	}

	public static void copy(Reader in, Writer out) throws IOException {
		char[] buffer = new char[BUFFER_SIZE];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		out.flush();
	}

	public static byte[] getBytes(InputStream in) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		copy(in, bout);
		return bout.toByteArray();
	}

	/** Reads the whole stream as text in the platform's encoding. */
	public static String toString(InputStream in) throws IOException {
		return new String(getBytes(in));
	}

	public static String toString(InputStream in, String encoding) throws IOException {
		// An unknown encoding name raises UnsupportedEncodingException, an IOException, only after
		// the whole stream has been read.
		return new String(getBytes(in), encoding);
	}
}
