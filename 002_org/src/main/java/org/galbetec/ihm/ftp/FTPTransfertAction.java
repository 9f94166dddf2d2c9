/*
 * Holds one queued FTP transfer: the local file, remote path, direction, byte counts, start time,
 * and a state from PENDING to FINISHED. Observers follow its progress. setState and
 * setTransfertLength only mark the object changed; the notification itself is left to whoever
 * drives the transfer.
 */
package org.galbetec.ihm.ftp;

import java.io.File;
import java.util.Observable;

public class FTPTransfertAction extends Observable {

	/**
	 * State values are used as indexes into the table model's state names, so their order must
	 * match that array.
	 */
	public static final int PENDING = 0;

	public static final int IN_PROGRESS = 1;

	public static final int CANCELLED = 2;

	public static final int ERROR = 3;

	public static final int FINISHED = 4;

	public static final int UPLOAD = 0;

	public static final int DOWNLOAD = 1;

	int state = PENDING;

	File localFile;

	String ftpPath;

	int direction = UPLOAD;

	long totalLength = 0;

	long transfertLength = 0;

	long startTime = 0;

	public FTPTransfertAction() {
		super();
	}

	/**
	 * Argument order picks the direction: file then path is an upload, and path then file (below)
	 * is a download.
	 */
	public FTPTransfertAction(File src, String dest) {
		super();
		setLocalFile(src);
		setFtpPath(dest);
		setDirection(UPLOAD);
	}

	public FTPTransfertAction(String dest, File src) {
		super();
		setLocalFile(src);
		setFtpPath(dest);
		setDirection(DOWNLOAD);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;

		setChanged();
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public String getFtpPath() {
		return ftpPath;
	}

	public void setFtpPath(String ftpPath) {
		this.ftpPath = ftpPath;
	}

	public File getLocalFile() {
		return localFile;
	}

	public void setLocalFile(File localFile) {
		this.localFile = localFile;
	}

	public long getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
	}

	public long getTransfertLength() {
		return transfertLength;
	}

	public void setTransfertLength(long transfertLength) {
		this.transfertLength = transfertLength;

		setChanged();
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

}
