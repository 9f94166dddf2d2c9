/*
 * Daily refresh job whose update reloads the web radio list and then the TV list through the
 * shared MultiMediaManager. It logs a timestamped line before and after each step. The no-argument
 * constructor turns updating on startup on, and 8 is reported as the preferred hour.
 */
package org.galbetec.cache;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.galbetec.data.MultiMediaManager;

public class FBTVUpdateTask extends DailyUpdateTask {
	
	private boolean updateOnStartup;
	
	public FBTVUpdateTask() {
		this(true);
	}

	public FBTVUpdateTask(boolean updateOnStartup) {
		super();
		this.updateOnStartup = updateOnStartup;
	}

	public boolean isToUpdateOnStratup() {
		return this.updateOnStartup ;
	}

	@Override
	public int getPreferedHourOfDay() {
		return 8;
	}

	
	public void update() {
		try{
			System.out.println("[AUTO_UPDATE] update Freebox Radios. "
					+ new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));

			MultiMediaManager.shareInstance().getWebRadioManager().updateFreeBoxRadio();
			
			System.out.println("[AUTO_UPDATE] Freebox Radios updated "
					+ new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
			
			
			System.out.println("[AUTO_UPDATE] update Freebox TV. "
					+ new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));

			MultiMediaManager.shareInstance().getFBTVManager().updateFreeBoxTV();
			
			System.out.println("[AUTO_UPDATE] Freebox TV updated "
					+ new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
			
		}catch(Throwable e){
			// Throwable is caught so that a failure in either manager is logged rather than
			// thrown. Both steps share one try, so a failure while updating the radios skips the
			// TV update.
			System.out.println("Error refreshing Freebox TV/Radios :"+e);
			e.printStackTrace();
		}
	}


}
