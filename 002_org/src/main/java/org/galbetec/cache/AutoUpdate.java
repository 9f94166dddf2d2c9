package org.galbetec.cache;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs registered update tasks on one daemon timer, so every task shares one background thread and
 * a slow task delays the others.
 */
public class AutoUpdate {

	private Timer timer;

	

	private Map<UpdateTask,TimerTask> tasks;

	private int waitingTimeBetweenTasks = 0;

	public AutoUpdate() {
		timer = new Timer(true);
		tasks = new HashMap<UpdateTask,TimerTask>();
	}

	public void stop(){
		timer.cancel();
	}

	/**
	 * lui dit quand les update doivent avoir lieu
	 */
	public void add(UpdateTask task) {
		TimerTask tt = tasks.get(task);
		if (tt != null) {
			System.out.println("AutoUpdate.add(UpdateTask) : The specified updatetask " + task + " is already registered");
			return;
		}

		tt = new UpdateTimerTask(task);
		tasks.put(task, tt);

		// A task updating on startup runs once now, and its periodic schedule starts one period
		// after its first launch, so there is no second run at the first launch time.
		if (task.isToUpdateOnStratup()) {
			// do it on startup
			timer.schedule(new UpdateTimerTask(task), 0);
			
			// do it as specified for the calness
			Date launch = new Date(task.getFirstLaunch().getTime() + task.getPeriod());
			timer.scheduleAtFixedRate(tt, launch, task.getPeriod());
			// Short pause after scheduling the startup run.
			CacheUtils.sleep(50);
		} else {
			// do it as specified
			timer.scheduleAtFixedRate(tt, task.getFirstLaunch(), task.getPeriod());
		}
	}

	

	public void remove(UpdateTask task) {
		TimerTask tt = tasks.get(task);
		if (tt == null) {
			System.out.println("AutoUpdate.remove(UpdateTask) : The specified updatetask " + task + " is not registered");
			return;
		}

		// Cancels the periodic timer task and drops the map entry, so the same task can be added
		// again afterwards.
		tasks.remove(task);
		tt.cancel();
	}

	private class UpdateTimerTask extends TimerTask {
		private UpdateTask task;

		public UpdateTimerTask(UpdateTask task) {
			this.task = task;
		}

		public void run() {
			try {				
				task.update();			
			} finally {
				// The pause runs even when update throws, spacing out tasks that share the timer
				// thread.
				try {
					Thread.sleep(waitingTimeBetweenTasks);
				} catch(InterruptedException ie) {
					// Restores the interrupt flag instead of swallowing it.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	public void setWaitingTimeBetweenTasks(int waitingTimeBetweenTasks) {
		this.waitingTimeBetweenTasks = waitingTimeBetweenTasks;
	}

	public int getWaitingTimeBetweenTasks() {
		return waitingTimeBetweenTasks;
	}

}
