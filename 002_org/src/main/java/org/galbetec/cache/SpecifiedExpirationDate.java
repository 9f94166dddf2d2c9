/*
 * Validity that holds for any date at or after the fixed date given to the constructor.
 */
package org.galbetec.cache;

import java.util.Date;

public class SpecifiedExpirationDate implements CacheValidity {
	private final Date date;

	public SpecifiedExpirationDate(Date date) {
		this.date = date;
	}

	public boolean isUpToDate(Date d) {
		return !d.before(date);
	}
}
