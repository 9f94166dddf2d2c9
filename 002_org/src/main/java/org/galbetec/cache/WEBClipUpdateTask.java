/*
 * Daily task that refreshes the web clip store. It acts when the store is empty or the marker file
 * is missing or older than a week. It then downloads the clip list, wipes the stored clips and
 * imports the XML. It drops a named playlist and turns the XML into the new marker.
 */
package org.galbetec.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.galbetec.data.MediaPlayList;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.WEBClip;
import org.galbetec.database.HPDB;
import org.galbetec.undistributed.CryptoException;
import org.galbetec.undistributed.DistributeUtil;
import org.galbetec.util.IOUtil;

public class WEBClipUpdateTask extends RandomDailyUpdateTask {
	private boolean updateOnStartup;

	public WEBClipUpdateTask() {
		this(true);
	}

	public WEBClipUpdateTask(boolean updateOnStartup) {
		this.updateOnStartup = updateOnStartup;
	}

	public boolean isToUpdateOnStratup() {
		return updateOnStartup;
	}

	public int getMinPreferedHourOfDay() {
		return 0;
	}

	public int getMaxPreferedHourOfDay() {
		// With 0 and 24 the first launch can fall at any second of the day.
		return 24;
	}

	public void update() {
		System.out
				.println("[AUTO_UPDATE] check if WebClip DB need to be updated "
						+ new SimpleDateFormat("yyyy/MM/dd HH:mm")
								.format(new Date()));

		File lastWebclipFile = new File(IOUtil.getCachePath(),
				".webclipupdate2");

		int count = 0;

		try {
			count = HPDB.getMediaCount(WEBClip.class, "");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// The marker file's modification time is the last successful update; 7*24*3600*1000 =
		// 604,800,000 ms, which is within int range.
		if (count == 0
				|| !lastWebclipFile.exists()
				|| new Date().getTime() - lastWebclipFile.lastModified() > 7 * 24 * 3600 * 1000) {
			try {

				long time = System.currentTimeMillis();

				DistributeUtil.httpGet("webClips", IOUtil.getHPUserHome());

				// remove these media from DB
				try {

					// Old clips are deleted before the import so the new list replaces them; a
					// delete failure is only printed and the import still runs.
					HPDB.deleteAllMedias(WEBClip.class);

				} catch (Exception e) {
					e.printStackTrace();
				}

				File xmlfile = new File(IOUtil.getHPUserHome(), "webclip2.xml");

				FileInputStream inStream = new FileInputStream(xmlfile);
				MultiMediaManager.shareInstance().getWebClipManager()
						.importMediaList(inStream);
				inStream.close();

				// remove playlist if present in DB
				try {
					MediaPlayList playlist = HPDB.readPlaylist(WEBClip.class,
							"Le Top 100");
					if (playlist != null) {
						HPDB.deletePlaylist(playlist, WEBClip.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The downloaded XML becomes the marker, and its time is reset to now so the next
				// week-long check counts from this update.
				lastWebclipFile.delete();
				xmlfile.renameTo(lastWebclipFile);
				lastWebclipFile.setLastModified(System.currentTimeMillis());
				System.out.println("WebClip DB updated successfully in "
						+ (System.currentTimeMillis() - time) + " ms");
			} catch (IOException e) {
				e.printStackTrace();
				System.out
						.println("Une erreur est survenue durant la mise à jour des webclips: "
								+ e.getMessage());
			} catch (CryptoException e) {
				// Crypto failures print only the message; the marker is untouched, so the next run
				// tries again.
				System.out
						.println("Une erreur est survenue durant la mise à jour des webclips: "
								+ e.getMessage());
			}
		}
	}

	public static void main(String[] args) {
		new WEBClipUpdateTask().update();
	}
}
