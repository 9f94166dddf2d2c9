package org.galbetec.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.galbetec.cache.UpdateTask;
import org.junit.jupiter.api.Test;

class HPCacheUpdaterTest {

	static final AtomicInteger runs = new AtomicInteger();

	public static class FailingTask implements UpdateTask {
		public boolean isToUpdateOnStratup() {
			return true;
		}

		public long getPeriod() {
			return 30;
		}

		public Date getFirstLaunch() {
			return new Date();
		}

		public void update() {
			throw new IllegalStateException("no /data/net.dat");
		}
	}

	public static class CountingTask extends FailingTask {
		public void update() {
			runs.incrementAndGet();
		}
	}

	@Test
	void aFailingTaskDoesNotStopTheOthers() throws Exception {
		HPCacheUpdater updater = new HPCacheUpdater();
		updater.activate(FailingTask.class);
		updater.activate(CountingTask.class);
		updater.start();
		Thread.sleep(500);
		updater.stop();
		assertTrue(runs.get() >= 3, "runs: " + runs.get());
	}
}
