/*
 * Wraps another BACine and keeps what its two list-parsing calls return as serialized files in
 * IOUtil's cache directory. FLV URL lookups pass straight through to the wrapped BACine.
 * parseActually and parseWeek each build a file key and ask getFromCache for a valid copy. On a
 * miss they call the wrapped BACine and store the answer with addToCache. Freshness comes from the
 * shared wednesdayUpdate rule, applied to each file's last-modified time.
 */
package org.galbetec.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.galbetec.cache.CacheValidity;
import org.galbetec.cache.EverySpecifiedWeekDate;
import org.galbetec.util.java.DateUtil;

public class BaCineWithCache implements BACine {

	private BACine bacine;

	/**
	 * Judges each cache file by its last-modified time; getFromCache treats a stale file as a
	 * miss, so the next call refetches and rewrites it.
	 */
	private CacheValidity wednesdayUpdate = new EverySpecifiedWeekDate(
			Calendar.WEDNESDAY, 0); // update every wednesday

	public BaCineWithCache(BACine bacine) {
		this.bacine = bacine;
	}

	public String getFLVUrl(String id, String baid) {
		return bacine.getFLVUrl(id, baid);
	}

	public List<BACine.FilmDated> parseActually() {
		String cacheId = "bacine2_actualy";
		@SuppressWarnings("unchecked")
		List<BACine.FilmDated> list = (List) getFromCache(cacheId,
				wednesdayUpdate);
		if (list == null) {
			list = bacine.parseActually();
			addToCache(cacheId, list);
		}
		return list;
	}

	public List<BACine.FilmShortDesc> parseWeek(Calendar date) {
		Calendar c = DateUtil.getLastDayFrom(Calendar.WEDNESDAY, date);
		// The key uses the day DateUtil.getLastDayFrom returns for Wednesday, formatted ddMMyyyy,
		// so every date mapping to that day shares one file.
		String cacheId = "bacine2_week_"
				+ new SimpleDateFormat("ddMMyyyy").format(c.getTime());
		@SuppressWarnings("unchecked")
		List<BACine.FilmShortDesc> list = (List) getFromCache(cacheId,
				wednesdayUpdate);
		if (list == null) {
			list = bacine.parseWeek(date);
			addToCache(cacheId, list);
		}
		return list;
	}

	/**
	 * Returns null for every kind of miss (no cache directory, no file, a stale file, a read or
	 * class error), which callers take as a signal to fetch afresh.
	 */
	private synchronized Object getFromCache(String cacheId,
			CacheValidity cacheVal) {
		File cacheDir = IOUtil.getCachePath();
		if (cacheDir == null)
			return null;
		File cacheFile = new File(cacheDir, cacheId + ".ser");
		if (!cacheFile.isFile())
			return null;

		if (!cacheVal.isUpToDate(new Date(cacheFile.lastModified()))) {
			return null;
		}

		try {
			ObjectInputStream ois = new ObjectInputStream(
					new FileInputStream(cacheFile));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (IOException e) {
			System.out
					.println("Erreur lors de la lecture d'une bande-annonce depuis le cache ("
							+ cacheFile + "): " + e.getMessage());
			return null;
		} catch (ClassNotFoundException e) {
			System.out
					.println("Erreur lors de la lecture d'une bande-annonce depuis le cache ("
							+ cacheFile + "): " + e.getMessage());
			return null;
		}
	}

	/**
	 * Overwrites any file with the same key; with no cache directory or on a write error the
	 * result is simply not kept.
	 */
	private synchronized void addToCache(String cacheId, Object obj) {
		File cacheDir = IOUtil.getCachePath();
		if (cacheDir == null)
			return;
		File cacheFile = new File(cacheDir, cacheId + ".ser");

		try {
			ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(cacheFile));
			try {
				oos.writeObject(obj);
			} finally {
				oos.close();
			}
		} catch (IOException e) {
			System.out
					.println("Erreur lors de la mise en cache de la bande-annonce : "
							+ e.getMessage());
		}
	}

}
