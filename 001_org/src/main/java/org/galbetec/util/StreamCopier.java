package org.galbetec.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream to another until its end, in the thread that runs it (used to drain the output
 * of child processes such as VLC).
 */
public class StreamCopier implements Runnable {

	private final InputStream in;

	private final OutputStream out;

	public StreamCopier(InputStream in, OutputStream out) {
		this.in = in;
		this.out = out;
	}

	public void run() {
		try {
			// Draining the child's output keeps the process from blocking on a full pipe.
			StreamUtils.copy(in, out);
		} catch (IOException e) {
			// the process ended or closed its stream
		}
	}
}
