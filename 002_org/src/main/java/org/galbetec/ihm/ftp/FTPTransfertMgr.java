/*
 * Runs queued FTP transfers one at a time on a single background thread. Callers add
 * FTPTransfertAction objects to the shared instance, and start() must be called once for run() to
 * begin polling. Each poll looks for the first PENDING action and processes it synchronously over
 * its own FTP connection before searching again. The list is guarded by synchronizing on itself,
 * and readers get a copy or a single element, so the lock is never held while they use the result.
 */
package org.galbetec.ihm.ftp;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import org.apache.commons.net.io.CopyStreamAdapter;
import org.apache.commons.net.io.Util;
import org.galbetec.util.FTPBrowser;
import org.galbetec.util.HPConf;

public class FTPTransfertMgr implements Runnable {

	private static FTPTransfertMgr instance = new FTPTransfertMgr();

	public static FTPTransfertMgr shareInstance() {
		return instance;
	}

	private Vector<FTPTransfertAction> transfertActions = new Vector<FTPTransfertAction>();

	private FTPTransfertMgr() {
	}

	public void start() {
		new Thread(this, "FTPTRANSFERT").start();
	}

	public void add(FTPTransfertAction act) {
		synchronized (transfertActions) {
			transfertActions.add(act);
		}
	}

	public void remove(FTPTransfertAction act) {
		synchronized (transfertActions) {
			transfertActions.remove(act);
		}
	}
	
	/**
	 * Returns a snapshot, so later additions or removals do not show in the returned vector.
	 */
	public Vector<FTPTransfertAction> getTransfertActions() {
		Vector<FTPTransfertAction> rtrn = null;
		synchronized (transfertActions) {
			rtrn = new Vector<FTPTransfertAction>();
			rtrn.addAll(transfertActions);
		}
		return rtrn;
	}

	public FTPTransfertAction getTransfertAction(int index) {
		FTPTransfertAction rtrn = null;
		synchronized (transfertActions) {
			rtrn = transfertActions.get(index);
		}
		return rtrn;
	}

	public int getTransfertActionsCount() {
		int count = 0;
		synchronized (transfertActions) {
			count = transfertActions.size();
		}
		return count;
	}

	public void run() {

		while (true) {

			FTPTransfertAction toTransfert = null;

			// find
			synchronized (transfertActions) {
				// Actions are taken in insertion order; finished, failed or cancelled ones stay in
				// the list but are skipped.
				for (int i = 0; i < transfertActions.size(); i++) {
					FTPTransfertAction act = transfertActions.get(i);
					if (act.getState() == FTPTransfertAction.PENDING) {
						toTransfert = act;
						break;
					}
				}
			}

			// process
			if (toTransfert != null) {

				process(toTransfert);
			}

			// wait
			else {
				try {
					// With nothing pending the thread checks again every half second; an interrupt
					// only cuts one wait short.
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}

		}

	}

	public void process(FTPTransfertAction act) {

		FTPBrowser ftpClient = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			ftpClient = new FTPBrowser();

			// Each transfer logs into its own connection, so a failed login marks only this action
			// as ERROR.
			ftpClient.login(HPConf.getString(HPConf.FTP_HOST), "freebox", HPConf.getString(HPConf.FTP_PASSWD));

			int bufferSize = 32 * 1024;

			in = (act.getDirection() == FTPTransfertAction.UPLOAD) ? new FileInputStream(act.getLocalFile()) : ftpClient.getInputStream(act
					.getFtpPath());
			out = (act.getDirection() == FTPTransfertAction.UPLOAD) ? new BufferedOutputStream(ftpClient.getOutputStream(act.getFtpPath()),
					bufferSize) : new FileOutputStream(act.getLocalFile());

			act.setState(FTPTransfertAction.IN_PROGRESS);
			act.setStartTime(System.currentTimeMillis());

			// A stream size of -1 means the length is unknown, and the final false stops
			// copyStream from flushing after every chunk.
			Util.copyStream(in, out, bufferSize, -1, new CopyStreamAdapter() {
				long lastUpdate = 0;

				public void bytesTransferred(long totalTransferred, int bytesRead, long streamSize) {
					act.setTransfertLength(totalTransferred);

					// setTransfertLength marks the action changed on every chunk, but observers
					// are notified at most about once per second.
					if (System.currentTimeMillis() - lastUpdate > 1000) {
						act.notifyObservers(act);
						lastUpdate = System.currentTimeMillis();
					}

				}
			}, false);

			out.flush();

			out.close();
			in.close();

			// Must be called to finalize PUT or GET command
			ftpClient.completePendingCommand();
			ftpClient.close();

			// succès
			if (act.getState() == FTPTransfertAction.IN_PROGRESS) {
				act.setState(FTPTransfertAction.FINISHED);
			}

		}

		catch (Exception e) {
			e.printStackTrace();
			act.setState(FTPTransfertAction.ERROR);
			try { if (out != null) out.close(); } catch (Exception ignore) {}
			try { if (in != null) in.close(); } catch (Exception ignore) {}
			try { if (ftpClient != null) ftpClient.close(); } catch (Exception ignore) {}
		}

		// This last call delivers the final state, FINISHED or ERROR, since setState only marked
		// the action changed.
		act.notifyObservers(act);
	}
}
