/*
 * Finds the most recent given weekday and hour at or before now, stepping back one hour and then
 * one day at a time, and hands that boundary to SpecifiedExpirationDate to judge the creation
 * date.
 */
package org.galbetec.cache;

import java.util.Calendar;
import java.util.Date;

public class EverySpecifiedWeekDate implements CacheValidity {
	
	private int dayOfWeek;
	private int hourOfDay;
	
	public EverySpecifiedWeekDate(int dayOfWeek,int hourOfDay) {
		this.dayOfWeek = dayOfWeek;
		this.hourOfDay = hourOfDay;
	}

	public boolean isUpToDate(Date d) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MINUTE,0);
		c.set(Calendar.SECOND,0);
		while(c.get(Calendar.HOUR_OF_DAY) != hourOfDay) {
			c.add(Calendar.HOUR_OF_DAY, -1);
		}
		
		while(c.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
			c.add(Calendar.DAY_OF_WEEK, -1);
		}
		
		return new SpecifiedExpirationDate(c.getTime()).isUpToDate(d);
	}
	
}
