/*
 * Refreshes the BACine cache by parsing a range of weeks and then calling parseActually. Its daily
 * timing comes from RandomDailyUpdateTask over hours 0 to 24, with a startup run by default.
 */
package org.galbetec.cache;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.galbetec.util.BACineImpl;
import org.galbetec.util.BaCineWithCache;
import org.galbetec.util.java.DateUtil;

public class BACineUpdateTask extends RandomDailyUpdateTask {

	
	private boolean updateOnStartup;
	
	
	public BACineUpdateTask() {
		this(true);
	}


	public BACineUpdateTask(boolean updateOnStartup) {
		this.updateOnStartup = updateOnStartup;
	}

	public boolean isToUpdateOnStratup() {
		return this.updateOnStartup;
	}

	@Override
	public int getMaxPreferedHourOfDay() {
		return 24;
	}
	
	@Override
	public int getMinPreferedHourOfDay() {
		return 0;
	}
	
	
	public void update() {		
		System.out.println("[AUTO_UPDATE] check if bacine cache need to be updated " + 
				new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
		BaCineWithCache bacine = new BaCineWithCache(new BACineImpl());
		Calendar c = DateUtil.getLast(4);
		// Steps back three weeks from the calendar that DateUtil.getLast(4) returns, so the seven
		// weekly parses fall at offsets -21, -14, -7, 0, +7, +14 and +21 days.
		c.add(Calendar.DATE, -21);
		for (int i=0;i<7;i++) {
			bacine.parseWeek(c);
			c.add(Calendar.DATE, 7);
		}
		bacine.parseActually();		
	}
	
	
	public static void main(String[] args) {
		for (int i=0;i<100;i++) {
			
			System.out.println(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format( new BACineUpdateTask().getFirstLaunch()));
		}
	}
}
