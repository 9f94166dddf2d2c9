package org.galbetec.util;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A print stream whose writes are synchronised on the stream, so that lines written by several
 * threads (System.out and System.err share one log file) never mix.
 */
public class SyncPrintStream extends PrintStream {

	public SyncPrintStream(OutputStream out) {
		// Autoflush is on, so each println reaches the log file at once.
		super(out, true);
	}

	@Override
	public synchronized void write(int b) {
		super.write(b);
	}

	@Override
	public synchronized void write(byte[] buf, int off, int len) {
		super.write(buf, off, len);
	}
}
