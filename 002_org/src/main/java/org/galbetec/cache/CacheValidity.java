/*
 * Decides whether cached data created at a given date is still usable.
 */
package org.galbetec.cache;

import java.util.Date;

public interface CacheValidity {
	public boolean isUpToDate(Date creationDate);
}
