package org.galbetec.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.galbetec.cache.AutoUpdate;
import org.galbetec.cache.UpdateTask;

/**
 * Runs the program's background update tasks: each activated task is created and, on start(),
 * scheduled on one AutoUpdate. A task that throws is logged and does not stop the others.
 */
public class HPCacheUpdater {

	private final AutoUpdate autoUpdate = new AutoUpdate();

	private final List<UpdateTask> tasks = new ArrayList<UpdateTask>();

	public void activate(Class<? extends UpdateTask> taskClass) {
		try {
			// The task class needs a no-argument constructor; the wrapper catches whatever its
			// update throws.
			tasks.add(new SafeTask(taskClass.getDeclaredConstructor().newInstance()));
		} catch (Exception e) {
			System.err.println("HPCacheUpdater: cannot create the task " + taskClass.getName() + " : " + e);
		}
	}

	public void start() {
		// Tasks activated after start() are never scheduled.
		for (UpdateTask task : tasks) {
			autoUpdate.add(task);
		}
	}

	private static class SafeTask implements UpdateTask {
		private final UpdateTask task;

		SafeTask(UpdateTask task) {
			this.task = task;
		}

		public boolean isToUpdateOnStratup() {
			return task.isToUpdateOnStratup();
		}

		public long getPeriod() {
			return task.getPeriod();
		}

		public Date getFirstLaunch() {
			return task.getFirstLaunch();
		}

		public void update() {
			try {
				task.update();
			} catch (Throwable t) {
				System.err.println("Update task " + task.getClass().getName() + " failed : " + t);
				t.printStackTrace();
			}
		}
	}
}
