/*
 * Copies a URL or local file to a destination file on its own thread and exposes progress figures.
 * A caller creates the object and calls start, which runs run on the internal thread. The caller
 * can then poll getState, getCurrentSize and getRemindingTime, and wait with join. Downloads
 * created from a URL are written to a temporary file first and copied to the destination at the
 * end; the File constructor writes straight to the destination.
 */
package org.galbetec.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class Downloader implements Runnable {
	public static final int DOWNLOAD_STATE_ERROR = 1;

	public static final int DOWNLOAD_STATE_PROCESS = 2;

	public static final int DOWNLOAD_STATE_UNKNOW = 3;

	public static final int DOWNLOAD_STATE_TERMINATED = 4;

	private URL url;

	private File destfile;

	private long totalSize = -1;

	private long currentSize = 0;

	private long remindingTime = -1;

	private long currentTime = -1;

	private int state = DOWNLOAD_STATE_UNKNOW;

	private boolean directDownload = false;

	private Thread thread = null;

	public Downloader(File file, File destfile) {
		try {
			url = file.toURL();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		this.destfile = destfile;
		thread = new Thread(this);

		setDirectDownload(true);
	}

	public Downloader(URL url, String destfile) {
		this(url, new File(destfile));
	}

	public Downloader(URL url, File destfile) {
		this.url = url;
		this.destfile = destfile;
		thread = new Thread(this);
	}

	/**
	 * A Thread can be started only once, so a second call throws IllegalThreadStateException.
	 */
	public void start() {
		thread.start();
	}

	public void run() {
		try {
			System.out.println("Start Download for " + url.toString());
			File tmpFile = destfile;
			if (!isDirectDownload())
				tmpFile = File.createTempFile("hpdl", "tmp");

			URLConnection http = url.openConnection();
			http.addRequestProperty("User-Agent", "Internet Explorer/6.0 (windows; U; NT 4.0)");
			http.connect();

			try {
				// getContentLength gives -1 when the length is unknown, and while totalSize is -1
				// none of the progress fields below are updated.
				totalSize = http.getContentLength();
			} catch (Exception e) {
			}

			state = DOWNLOAD_STATE_PROCESS;
			InputStream in = new BufferedInputStream(http.getInputStream());
			OutputStream bout;

			bout = isDirectDownload() ? new FileOutputStream(destfile)
					: new FileOutputStream(tmpFile);

			long btime = System.currentTimeMillis();
			int maxcount = 1024;
			int c = 0;
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				c += read;
				bout.write(buffer, 0, read);

				// Bytes build up in c until they pass 1024 and are then added to currentSize. For
				// example, with 2000 ms elapsed, 500000 bytes done and 1500000 in total, 0.004 ms
				// per byte times 1000000 remaining bytes gives remindingTime 4000 ms.
				if (c > maxcount) {
					if (totalSize != -1) {
						currentSize += c;

						long difft = (System.currentTimeMillis() - btime);
						double perevt = (double) difft / currentSize;
						remindingTime = (long) (perevt * (totalSize - currentSize));
						currentTime = difft;
						c = 0;
					}
				}
			}
			// Adds the bytes of the last partial batch, so currentSize ends at the full count.
			if (totalSize != -1) {
				currentSize += c;
				long difft = (System.currentTimeMillis() - btime);
				double perevt = (double) difft / currentSize;
				remindingTime = (long) (perevt * (totalSize - currentSize));
				currentTime = difft;
			}
			in.close();
			bout.close();

			if (!isDirectDownload()) {
				IOUtil.copyFile(tmpFile, destfile);
				tmpFile.delete();
			}
			state = DOWNLOAD_STATE_TERMINATED;
			// currentTime is in milliseconds, so 125000 gives 2 min 5 sec; if it was never set it
			// stays -1 and both parts come out as 0.
			long min = currentTime / 60000;
			long sec = (currentTime - min * 60000) / 1000;
			System.out.println("Finish Download for " + url.toString() + " in " + min + " min "
					+ sec + " sec");

		} catch (Exception e) {
			System.out.println("Download error for " + url.toString());
			System.out.println(e.getMessage());
			e.printStackTrace();
			// Any failure, including a failed copy from the temporary file, ends in the error
			// state.
			state = DOWNLOAD_STATE_ERROR;
		}
	}

	public long getCurrentSize() {
		return currentSize;
	}

	public long getRemindingTime() {
		return remindingTime;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public int getState() {
		return state;
	}

	public boolean isDirectDownload() {
		return directDownload;
	}

	public void setDirectDownload(boolean directDownload) {
		this.directDownload = directDownload;
	}

	/**
	 * Waits for the download thread to finish; an interrupt ends the wait silently.
	 */
	public void join() {
		try {
			thread.join();
		} catch (InterruptedException e) {
		}
	}
}
