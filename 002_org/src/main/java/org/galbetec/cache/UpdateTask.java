/*
 * Contract for a repeating job: whether to run at startup, its period, first launch date and the
 * work.
 */
package org.galbetec.cache;

import java.util.Date;

public interface UpdateTask {
	public boolean isToUpdateOnStratup();

	public long getPeriod();

	public void update();

	public Date getFirstLaunch();
}
