package org.galbetec.cache;

import java.util.Random;

/**
 * Pauses of the update tasks.
 */
public class CacheUtils {

	private static final Random random = new Random();

	public static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The interrupt flag is set again so the caller's thread still sees the interruption.
			Thread.currentThread().interrupt();
		}
	}

	/** A pause of a random length between min and max milliseconds, not to hammer a site. */
	public static void sleep(int min, int max) {
		// The bound stays at least 1, so a max below min sleeps exactly min; 1000..3000 waits 1000
		// to 3000 ms.
		sleep(min + random.nextInt(Math.max(1, max - min + 1)));
	}
}
