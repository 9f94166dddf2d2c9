/*
 * Base for tasks repeated every 86,400,000 ms (24 hours), starting at a preferred hour that a
 * subclass supplies, or at a random hour 0-23 when it returns -1.
 */
package org.galbetec.cache;

import java.util.Calendar;
import java.util.Date;

public abstract class DailyUpdateTask implements UpdateTask {

	
	public long getPeriod() {
		return 24 * 3600 * 1000;
	}
	
	public Date getFirstLaunch() {
		
		Calendar c = Calendar.getInstance();
		
		int hourOfDay = getPreferedHourOfDay();
		if (hourOfDay == -1) {
			hourOfDay = (int)(24 * Math.random());
		}
		
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		// Walks forward hour by hour from now; if the current hour already matches, the result is
		// this hour's start, slightly in the past.
		while((c.get(Calendar.HOUR_OF_DAY)) != hourOfDay) {
			c.add(Calendar.HOUR_OF_DAY, 1);
		}
		return c.getTime();	
	}

	/**
	 * should return the preffered hour of the day when update 
	 * must occurs. 
	 */
	public abstract int getPreferedHourOfDay();

	
	
}
