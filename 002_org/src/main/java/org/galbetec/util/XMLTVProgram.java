/*
 * Holds one scheduled programme as plain strings, with start and stop kept as yyyyMMddHHmmss
 * stamps. The time helpers reparse those stamps on every call with shared static formats and turn
 * them into calendars, display hours, a day string, a duration or a progress percentage. Parse
 * failures are swallowed, so these helpers fall back to null, an empty string or zero instead of
 * throwing.
 */
package org.galbetec.util;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import org.galbetec.recorder.TVRecord;

public class XMLTVProgram {

	private String start = "";
	private String stop = "";
	private boolean isFirstProgram = false;
	private boolean isLastProgram = false;
	private String channelId = "";
	private String title = "";
	private String categories = "";
	private String infoProgID = "";
	
	private String description = "";
	private String casting = "";

	public static final transient java.text.SimpleDateFormat datef = new java.text.SimpleDateFormat(
			"yyyyMMddHHmmss");
	public static final transient java.text.SimpleDateFormat hourf = new java.text.SimpleDateFormat("HH:mm");
	public static final transient java.text.SimpleDateFormat dayf = new java.text.SimpleDateFormat(
			"dd-MM-yyyy");

	/**
	 * Comparing the raw start strings orders by time only because every stamp has the same
	 * fixed-width yyyyMMddHHmmss form.
	 */
	public static Comparator<XMLTVProgram> getComparator() {
		return new Comparator<XMLTVProgram>() {

			public int compare(XMLTVProgram o1, XMLTVProgram o2) {
				return o1.getStart().compareTo(o2.getStart());
			}
		};
	}

	public String getCategories() {
		return categories;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getStop() {
		return stop;
	}

	public void setStop(String stop) {
		this.stop = stop;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns null when start is empty or malformed, so callers must check for null before using
	 * the result.
	 */
	public Calendar getStartDate() {
		try {
			Date date = datef.parse(getStart());
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			return cal;
		} catch (Exception e) {
		}
		return null;
	}

	public Calendar getStopDate() {
		try {
			Date date = datef.parse(getStop());
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			return cal;
		} catch (Exception e) {
		}
		return null;
	}

	public String getStartDayDate() {
		String retour = "";
		try {
			Date deb = datef.parse(getStart());
			retour = dayf.format(deb);
		} catch (Exception e) {
		}
		return retour;
	}

	public String getHours() {
		String retour = "";
		try {
			Date deb = datef.parse(getStart());
			Date end = datef.parse(getStop());
			retour = hourf.format(deb) + "-"
					+ hourf.format(end);
		} catch (Exception e) {
		}
		return retour;
	}
	
	public String getStartHour() {
		String retour = "";
		try {
			Date deb = datef.parse(getStart());
			retour = hourf.format(deb);
		} catch (Exception e) {
		}
		return retour;
	}

	public String getStopHour() {
		String retour = "";
		try {
			Date end = datef.parse(getStop());
			retour = hourf.format(end);
		} catch (Exception e) {
		}
		return retour;
	}

	/**
	 * The value is not clamped: starting at 20:00 and ending at 22:00, it gives 50 at 21:00, a
	 * negative value before the start and more than 100 after the end.
	 */
	public int getPercent() {
		int retour = 0;
		try {
			Date deb = datef.parse(getStart());
			Date end = datef.parse(getStop());
			Date now = new Date();
			retour = (int) (100.0 * ((double) now.getTime() - deb.getTime()) / ((double) end
					.getTime() - deb.getTime()));
		} catch (Exception e) {
		}
		return retour;
	}

	/**
	 * If either stamp fails to parse, the null calendar throws inside the try and the length stays
	 * 0.
	 */
	public long getLength() {
		long retour = 0;
		try {
			Calendar deb = getStartDate();
			Calendar end = getStopDate();
			retour = end.getTimeInMillis() - deb.getTimeInMillis();
		} catch (Exception e) {
		}
		return retour;
	}

	/**
	 * 5,400,000 ms becomes 5400 s, which is 1 hour plus 1800 s, so the result is 1h followed by 30
	 * formatted by TVRecord.format and min. Seconds are added only when nonzero, and a zero length
	 * gives just 0h.
	 */
	public String getFormattedLength() {
		String retour = "";
		long time = getLength() / 1000;
		long nbHours = time / (60 * 60);
		retour += "" + nbHours + "h";
		time = time - nbHours * 60 * 60;
		if (time != 0) {
			long nbMins = time / 60;
			retour += "" + TVRecord.format((int) nbMins)  + "min";
			time = time - nbMins * 60;
			if (time != 0) {
				retour += "" + TVRecord.format((int) time) + "s";
			}
		}
		return retour;
	}

	public String getInfoProgID() {
		return infoProgID;
	}

	public void setInfoProgID(String infoProgID) {
		this.infoProgID = infoProgID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCasting() {
		return casting;
	}

	public void setCasting(String casting) {
		this.casting = casting;
	}

	public boolean isLastProgram() {
		return isLastProgram;
	}

	public void setLastProgram(boolean isLastProgram) {
		this.isLastProgram = isLastProgram;
	}

	public boolean isFirstProgram() {
		return isFirstProgram;
	}

	public void setFirstProgram(boolean isFirstProgram) {
		this.isFirstProgram = isFirstProgram;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
}
