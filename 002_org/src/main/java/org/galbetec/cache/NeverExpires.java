/*
 * Validity policy under which cached data is always up to date.
 */
package org.galbetec.cache;

import java.util.Date;

public class NeverExpires implements CacheValidity {
	public boolean isUpToDate(Date date) {
		return true;		
	}
}
