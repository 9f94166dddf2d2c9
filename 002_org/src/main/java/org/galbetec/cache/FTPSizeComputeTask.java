/*
 * Hourly task, run at startup and every 3,600,000 ms from now, that refreshes the used size
 * FTPBrowser reports when FTP is enabled. It shows a tray message once usage passes 95% of a fixed
 * capacity, and socket and I/O errors are only logged.
 */
package org.galbetec.cache;

import java.io.IOException;
import java.net.SocketException;
import java.util.Date;

import org.galbetec.HomePlayer;
import org.galbetec.ihm.SystrayMenu;
import org.galbetec.util.FTPBrowser;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;

/**
 * Task qui permet de calculer la taille disque utilisé sur la FREEBOX 
 * et envoi des notifications à l'utilisateur.
 *
 */
public class FTPSizeComputeTask implements UpdateTask {
	
	
	@Override
	public boolean isToUpdateOnStratup() {
		return true;
	}

	@Override
	public long getPeriod() {
		return 3600000L; // toutes les heurs
	}
	
	@Override
	public void update() {
		if (HPConf.getBool(HPConf.FTP_ACTIVATED)) {
			try {
				FTPBrowser ftp = FTPBrowser.getFBFTPBrowser();
				ftp.updateFbhdSize();
				long size = ftp.getFbhdSize();
				
				long maxSize = 39113981952L;
				// Double division keeps the fraction: 37,158,282,854 bytes gives just under 0.95
				// and stays silent, while one byte more triggers the message.
				if ((size/(double)(maxSize)) > 0.95) {
					if (!HomePlayer.hpArgs.isServerOnly()){
						SystrayMenu.displayMessage("Disque Freebox HD rempli à plus de 95% :\nTaille totale occupée "+IOUtil.getDiskSpaceValue(size));
					}
				}
				
			} catch (SocketException e) {
				System.out.println("error in FTPSizeComputeTask: " + e.getMessage());
			} catch (IOException e) {
				System.out.println("error in FTPSizeComputeTask: " + e.getMessage());
			}		
		}
	}
	
	@Override
	public Date getFirstLaunch() {
		return new Date();
	}

	
}
