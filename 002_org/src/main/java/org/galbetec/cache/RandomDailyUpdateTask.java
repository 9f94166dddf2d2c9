/*
 * Runs subclass tasks every 24 hours, first at a random time today between the subclass's hour
 * bounds.
 */
package org.galbetec.cache;

import java.util.Calendar;
import java.util.Date;

public abstract class RandomDailyUpdateTask implements UpdateTask {

	public long getPeriod() {
		return 24 * 3600 * 1000;
	}

	public Date getFirstLaunch() {
		Calendar c = Calendar.getInstance();

		int minHourOfDay = getMinPreferedHourOfDay();
		int maxHourOfDay = getMaxPreferedHourOfDay();

		int min = minHourOfDay * 60 * 60;
		int max = maxHourOfDay * 60 * 60;
		// Seconds after midnight in [min, max): hours 8 and 12 give 28800 to 43199, so the max
		// hour itself is never picked.
		int rand = (int) (Math.random() * (max - min)) + min;

		c.set(Calendar.HOUR_OF_DAY, rand / 3600);
		c.set(Calendar.MINUTE, rand / 60 % 60);
		c.set(Calendar.SECOND, rand % 60);

		return c.getTime();
	}

	public abstract int getMinPreferedHourOfDay();

	public abstract int getMaxPreferedHourOfDay();
}
