/*
 * Daily task that refreshes the TV listings at most once per 24 hours, tracked by the time of an
 * empty marker file. It downloads the listing XML to a temp dir, feeds it to XMLTV and deletes it.
 */
package org.galbetec.cache;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.galbetec.undistributed.DistributeUtil;
import org.galbetec.util.IOUtil;
import org.galbetec.util.XMLTV;

public class XMLTVUpdateTask extends RandomDailyUpdateTask {

	private boolean updateOnStartup;

	public XMLTVUpdateTask() {
		this(true);
	}

	public XMLTVUpdateTask(boolean updateOnStartup) {
		this.updateOnStartup = updateOnStartup;
	}

	public boolean isToUpdateOnStratup() {
		return updateOnStartup;
	}

	/**
	 * First launch falls between 8:00:00 and 11:59:59.
	 */
	public int getMinPreferedHourOfDay() {
		return 8;
	}

	public int getMaxPreferedHourOfDay() {
		return 12;
	}

	public void update() {

		System.out
				.println("[AUTO_UPDATE] check if tv program need to be updated "
						+ new SimpleDateFormat("yyyy/MM/dd HH:mm")
								.format(new Date()));
		File lastUpadateFile = new File(IOUtil.getCachePath(), ".progtvupdate");

		// 24*3600*1000 = 86,400,000 ms, one day since the marker was last written.
		if (!lastUpadateFile.exists()
				|| new Date().getTime() - lastUpadateFile.lastModified() > 24 * 3600 * 1000) {
			update(lastUpadateFile);
		}
	}

	private void update(File lastUpadateFile) {
		try {

			long time = System.currentTimeMillis();

			File tmpDir = IOUtil.getTempDir();
			DistributeUtil.httpGet("tvProg", tmpDir);

			File xmltvfrfile = new File(tmpDir, "xmltvfr.xml");
			XMLTV.update(xmltvfrfile, true);
			xmltvfrfile.delete();

			System.out.println("TV program updated successfully in "
					+ (System.currentTimeMillis() - time) + " ms");

			// The marker is recreated only after a successful import, so any exception above
			// leaves the old time and the next check tries again.
			lastUpadateFile.delete();
			lastUpadateFile.createNewFile();

		} catch (Exception e) {
			System.out
					.println("Une erreur est survenue durant la mise à jour du programme TV : "
							+ e.getMessage());
		}
	}

	public static void main(String[] args) {
		new XMLTVUpdateTask().update();
	}
}
