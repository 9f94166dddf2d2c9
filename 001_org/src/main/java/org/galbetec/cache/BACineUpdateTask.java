/*
 * Schedules a daily refresh of the cinema cache, with the inherited scheduling limited by the hour
 * window declared here. Each run re-parses seven consecutive weeks through a caching wrapper.
 */
package org.galbetec.cache;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.galbetec.util.BACineImpl;
import org.galbetec.util.BaCineWithCache;
import org.galbetec.util.java.DateUtil;

public class BACineUpdateTask  extends RandomDailyUpdateTask{
	private boolean updateOnStartup ;

	public BACineUpdateTask(){
		this(true);
	}
	public BACineUpdateTask(boolean updateOnStartup){
		this.updateOnStartup=updateOnStartup;
	}
	public boolean isToUpdateOnStratup() {
		return this.updateOnStartup;
	}

	@Override
	public int getMaxPreferedHourOfDay() {
		// Together with the minimum of 0, the preferred window covers the whole day.
		return 24 ;
	}

	@Override
	public int getMinPreferedHourOfDay() {
		return 0;
	}

	public void update() {
		//on update uniquement le cache des cinemas
		System.out.println("[AUTO_UPDATE] check if bacine cache need to be updated "+new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
		BaCineWithCache bacine =new BaCineWithCache(new BACineImpl());
		// Anchors on the last Wednesday and then steps back 21 days. The seven passes of the loop
		// then cover weeks -3 through +3 around that Wednesday.
		Calendar c = DateUtil.getLast(Calendar.WEDNESDAY);
		c.add(Calendar.DAY_OF_MONTH, -3*7);
		// trois semaines passees, la semaine courante et trois semaines a venir
		for (int i = 0; i < 7; i++) {
			bacine.parseWeek(c);
			c.add(Calendar.DAY_OF_MONTH, 7);
		}
	}
	
	public static void main(String[] args) {
		// Prints the first-launch time of 100 fresh instances, to compare the values computed by
		// the inherited scheduling.
		for (int i = 0; i < 100; i++)
			System.out.println(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new BACineUpdateTask().getFirstLaunch()));

	}
}
