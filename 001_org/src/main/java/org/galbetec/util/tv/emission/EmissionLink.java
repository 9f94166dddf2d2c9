/*
 * Pairs a stream url with its broadcast date and formats that date for display.
 */
package org.galbetec.util.tv.emission;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EmissionLink {

	public static final SimpleDateFormat dayFormat = new SimpleDateFormat("dd/MM");

	/**
	 * Same dd/MM pattern as dayFormat, so both title getters return the same text.
	 */
	public static final SimpleDateFormat dayFormatLong = new SimpleDateFormat("dd/MM");

	private String url = null;

	private Calendar date = null;

	private EmissionLink() {

	}

	/**
	 * d is stored as passed, so later changes to it show in the titles; it must be non-null for
	 * the getters.
	 */
	public EmissionLink(String u, Calendar d) {
		url = u;
		date = d;
	}

	public String getURL() {
		return url;
	}

	public String getDateTitle() {
		return dayFormat.format(date.getTime());
	}

	public String getDateLongTitle() {
		return dayFormatLong.format(date.getTime());
	}
}
