/*
 * Copies a URL or a local file to a destination file on its own thread, tracking bytes received,
 * elapsed time and an estimate of the time left, which other threads can poll through the getters.
 * A Downloader is built together with its thread, started once with start, and join waits for the
 * thread to end. In non-direct mode the data first goes to a temporary file, which is copied to
 * the destination only after the transfer ends; the local-file constructor switches to direct mode
 * and writes straight to the destination. state moves from UNKNOW to PROCESS once connected, then
 * to TERMINATED or ERROR.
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

/**
 * Object to download files
 *
 * @note <p>This class is used to download remote files</p>
 */
public class Downloader implements Runnable {
    public static final int DOWNLOAD_STATE_ERROR = 1;
    public static final int DOWNLOAD_STATE_PROCESS = 2;
    public static final int DOWNLOAD_STATE_UNKNOW = 3;
    public static final int DOWNLOAD_STATE_TERMINATED = 4;
    private URL url;
    private File destfile;
    /**
     * Stays -1 while unknown; URLConnection.getContentLength also returns -1 when the server sends
     * no length, and that turns off every progress figure.
     */
    private long totalSize = -1;
    private long currentSize = 0;
    /**
     * Estimated milliseconds left, or -1 until the first estimate.
     */
    private long remindingTime = -1;
    /**
     * Milliseconds from the start of the transfer to the last progress update.
     */
    private long currentTime = -1;
    private int state = DOWNLOAD_STATE_UNKNOW;
    private boolean directDownload = false;
    private Thread thread = null;

    /**
     * Constructor for a direct copy of a local file. The download starts on start().
     *
     * @param file source file
     * @param destfile destination file
     */
    public Downloader(File file, File destfile) {
        try {
            url = file.toURI().toURL();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        this.destfile = destfile;
        // The thread is created here but runs only after start(); a Thread can be started once
        // only, so a Downloader cannot be restarted.
        thread = new Thread(this);
        setDirectDownload(true);
    }

    /**
     * Constructor for download. The download starts on start().
     *
     * @param url content
     * @param destfile destination file name
     */
    public Downloader(URL url, String destfile) {
        this(url, new File(destfile));
    }

    /**
     * Constructor for download. The download starts on start().
     *
     * @param url content
     * @param destfile destination file
     */
    public Downloader(URL url, File destfile) {
        this.url = url;
        this.destfile = destfile;
        thread = new Thread(this);
    }

    /**
     * Start download
     */
    public void start() {
        thread.start();
    }

    /**
     * Download method.
     */
    public void run() {
        try {
            System.out.println("Start Download for " + url.toString());
            File tmpFile = destfile;
            if (!isDirectDownload()) {
                tmpFile = File.createTempFile("hpdl", "tmp");
            }
            // Open the URL
            URLConnection http = url.openConnection();
            // Request headers must be set before connect(), which would otherwise reject them.
            http.addRequestProperty("User-Agent", "Internet Explorer/6.0 ("
                    + "windows;" + " U;" + " NT 4.0" + ")");
            http.connect();
            try {
                // Progress tracking below depends on this value; with -1 the loop skips every
                // estimate.
                totalSize = http.getContentLength();
            } catch (Exception e) {
            }
            state = DOWNLOAD_STATE_PROCESS;
            InputStream in = new BufferedInputStream(http.getInputStream());
            OutputStream bout = isDirectDownload() ? new FileOutputStream(
                    destfile) : new FileOutputStream(tmpFile);
            // Download with remaining time information
            long btime = System.currentTimeMillis();
            int read, maxcount = 1024, c = 0;
            byte[] buffer = new byte[1024];
            while ((read = in.read(buffer)) != -1) {
                c += read;
                bout.write(buffer, 0, read);
                // Bytes are counted in c and added to currentSize once more than 1024 have built
                // up, and the rate is elapsed milliseconds per byte so far. For example, 2048
                // bytes in 100 ms with totalSize 10240 gives 100/2048 ≈ 0.0488 ms per byte, so
                // about 0.0488 × 8192 = 400 ms are left.
                if (c > maxcount && totalSize != -1) {
                    currentSize += c;
                    long difft = System.currentTimeMillis() - btime;
                    double perevt = (double) difft / currentSize;
                    remindingTime = (long) (perevt * (totalSize - currentSize));
                    currentTime = difft;
                    c = 0;
                }
            }
            // Adds the bytes read since the last update, so the final figures cover the whole
            // transfer.
            if (totalSize != -1) {
                currentSize += c;
                long difft = System.currentTimeMillis() - btime;
                double perevt = (double) difft / currentSize;
                remindingTime = (long) (perevt * (totalSize - currentSize));
                currentTime = difft;
            }
            in.close();
            bout.close();
            // The destination is written only after the whole body has arrived, and the temporary
            // file is removed afterwards.
            if (!isDirectDownload()) {
                IOUtil.copyFile(tmpFile, destfile);
                tmpFile.delete();
            }
            state = DOWNLOAD_STATE_TERMINATED;
            // Splits the elapsed milliseconds, so 125000 ms gives 2 min 5 sec; with an unknown
            // size currentTime stays -1 and prints 0 min 0 sec.
            long min = currentTime / 60000;
            long sec = (currentTime - min * 60000) / 1000;
            System.out.println("Finish Download for " + url.toString() + " in "
                    + min + " min " + sec + " sec");
        } catch (Exception e) {
            System.out.println("Download error for " + url.toString());
            System.out.println(e.getMessage());
            e.printStackTrace();
            // Any exception, whether from connecting, reading, writing or copying, ends in ERROR.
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
     * Waits for the download thread; an interrupt ends the wait early and is ignored, so the
     * download may still be running when this returns.
     */
    public void join() {
        try {
            thread.join();
        } catch (InterruptedException e) {
        }
    }
}
