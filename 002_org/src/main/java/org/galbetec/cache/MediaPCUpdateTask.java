/*
 * Synchronises local media, run at startup and then every SERVICES_UPDATE_TIME minutes. It rescans
 * the configured video, music and image directories, deletes database rows whose files under those
 * directories are gone, and then trims the image cache to its size limit.
 */
package org.galbetec.cache;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import org.galbetec.data.MediaManager;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.database.HPDB;
import org.galbetec.util.GUIDGenerator;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;

public class MediaPCUpdateTask implements UpdateTask {
	
	public boolean isToUpdateOnStratup() {
		return true;
	}

	public long getPeriod() {
		// The setting is in minutes: 5 gives 300,000 ms.
		return 60000 * HPConf.getInt(HPConf.SERVICES_UPDATE_TIME);
	}

	
	public void update() {	
		System.out.println("[AUTO_UPDATE] refresh media directories to synchronize "+new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
		// refresh directories and suppress unused media
		String[] videodirs = StringUtil.split(HPConf.getString(HPConf.SERVICES_VIDEO_DIRS),",");
		// The null check in the loop condition skips a missing setting, and empty entries are
		// skipped.
		for (int i=0;videodirs != null && i < videodirs.length;i++) {
			if (!videodirs[i].equals("")) {
				MultiMediaManager.shareInstance().scanLocalDisk(new File(videodirs[i]), false, true, false);
			}
		}
	
		String[] musicdirs = StringUtil.split(HPConf.getString(HPConf.SERVICES_MUSIC_DIRS),",");
		for (int i=0;musicdirs != null && i < musicdirs.length;i++) {
			if (!musicdirs[i].equals("")) {
				MultiMediaManager.shareInstance().scanLocalDisk(new File(musicdirs[i]), true, false, false);
			}
		}
		
		String[] photodirs = StringUtil.split(HPConf.getString(HPConf.SERVICES_IMAGE_DIRS),",");
		for (int i=0;photodirs != null && i < photodirs.length;i++) {
			if (!photodirs[i].equals("")) {
				MultiMediaManager.shareInstance().scanLocalDisk(new File(photodirs[i]), false, false, true);
			}
		}
		
		if (videodirs != null && videodirs.length > 0) {
			testMediaManager(MultiMediaManager.shareInstance().getFilmManager(), videodirs);
		}
		
		if (musicdirs != null && musicdirs.length > 0) {
			testMediaManager(MultiMediaManager.shareInstance().getMusicManager(), musicdirs);
		}
		
		if (photodirs != null && photodirs.length > 0) {
			testMediaManager(MultiMediaManager.shareInstance().getPhotoManager(), photodirs);
		}
		
		cleanImageCache();
	}
	
	
	
	/**
	 * For each stored path, only the first configured directory that is a string prefix of it
	 * counts. If the file no longer exists, the row is deleted by the GUID made from the path.
	 * Paths outside every directory are left alone, and read or delete errors are only printed.
	 */
	private void testMediaManager(MediaManager mgr,String[] dirs) {
		try {
			Vector<String> medias = HPDB.readMediaPath(mgr.getMediaItemClass());
			for (int i=0;i<medias.size();i++) {
				String path = medias.get(i);
				for (int j=0;dirs != null && j < dirs.length;j++) {
					if (!dirs[j].equals("") && path.startsWith(dirs[j])) {
						if (!new File(path).exists()) {
							try {
								HPDB.deleteMedia(mgr.getMediaItemClass(),GUIDGenerator.makeGUID(path));
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
						break;
					}
					
				}
				
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void cleanImageCache() {
		File cacheDir = IOUtil.getImageCachePath();
		// The limit is configured in megabytes: 100 gives 104,857,600 bytes.
		long maxSize = HPConf.getInt(HPConf.SERVICES_IMAGE_CACHE_SIZE) * 1024L * 1024L;
		File[] files = cacheDir.listFiles();
		Vector<File> vfiles = new Vector<File>();
		for (int i=0;files != null && i < files.length;i++) {
			vfiles.add(files[i]);
		}
		
		// most recently modified first
		Collections.sort(vfiles,new Comparator<File>() {
			public int compare(File o1, File o2) {
				long m1 = o1.lastModified();
				long m2 = o2.lastModified();
				return (m1 > m2 ? -1 : (m1 < m2 ? 1 : 0));
			}
		});
		
		long length = 0;
		// Files stay, newest first, while the running total before them is within the limit, so
		// the cache may exceed it by one file. With a 10 MB limit and files of 6, 5 and 4 MB, the
		// totals are 6 and then 11, so the 4 MB file is deleted.
		for (int i=0;i<vfiles.size();i++) {
			File f = (File)vfiles.get(i);
			if (length > maxSize) {
				f.delete();
			} else {
				length += f.length();
			}
		}
		
	}
	
	public Date getFirstLaunch() {
		return new Date();
	}

	
	

}
