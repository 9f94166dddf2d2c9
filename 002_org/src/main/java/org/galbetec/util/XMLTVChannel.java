/*
 * Holds one channel's identity and its programme list, and answers time-window queries over that
 * list. Times are compared as the strings produced by XMLTVProgram.datef, and getProgrammDays
 * reads their first eight characters as year, month and day. Several lookups also mark the
 * returned programmes as first or last, depending on whether another programme ends exactly at
 * their start or begins exactly at their stop.
 */
package org.galbetec.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class XMLTVChannel {

	private String id;

	private String name;

	private String icon;

	private Vector<XMLTVProgram> programs = new Vector<XMLTVProgram>();

	/**
	 * Orders channels by name, ignoring case.
	 */
	public static Comparator getComparator() {
		return new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((XMLTVChannel) o1).getName().compareToIgnoreCase(
						((XMLTVChannel) o2).getName());
			}
		};
	}

	public XMLTVProgram getProgramNow() {
		return getProgramNow(Calendar.getInstance());
	}

	/**
	 * Returns the first programme, in list order, that has started at or before the given moment
	 * and stops after it; null if none does.
	 */
	public XMLTVProgram getProgramNow(Calendar date) {
		String now = XMLTVProgram.datef.format(date.getTime());
		for (Iterator iterator = programs.iterator(); iterator.hasNext();) {
			XMLTVProgram prog = (XMLTVProgram) iterator.next();
			if ((prog.getStart().compareTo(now) <= 0)
					&& (prog.getStop().compareTo(now) > 0))
				return prog;
		}
		return null;
	}

	
	/**
	 * True when no programme stops exactly at this start, meaning nothing runs directly before it.
	 */
	private boolean checkIfFirst(String beginning)
	{
		boolean retour = true;
		for (XMLTVProgram prog : programs)
		{
			if (prog.getStop().equals(beginning))
			{
				retour = false;
				break;
			}
		}
		return retour;
	}

	
	private boolean checkIfLast(String ending)
	{
		boolean retour = true;
		for (XMLTVProgram prog : programs)
		{
			if (prog.getStart().equals(ending))
			{
				retour = false;
				break;
			}
		}
		return retour;
	}

	
	/**
	 * Exact match on the start string. It also updates the first and last flags on the shared
	 * programme object that it returns.
	 */
	public XMLTVProgram getProgram(String date) {
		for (Iterator iterator = programs.iterator(); iterator.hasNext();) {
			XMLTVProgram prog = (XMLTVProgram) iterator.next();
			if (prog.getStart().equals(date)) {
				prog.setFirstProgram(checkIfFirst(prog.getStart()));
				prog.setLastProgram(checkIfLast(prog.getStop()));
				return prog;
			}
		}
		return null;
	}

	public XMLTVProgram getProgramWhichEnds(String date) {
		for (Iterator iterator = programs.iterator(); iterator.hasNext();) {
			XMLTVProgram prog = (XMLTVProgram) iterator.next();
			if (prog.getStop().equals(date)) {
				prog.setFirstProgram(checkIfFirst(prog.getStart()));
				prog.setLastProgram(checkIfLast(prog.getStop()));
				return prog;
			}
		}
		return null;
	}

	public ArrayList<XMLTVProgram> getProgramsBetween(Calendar debut, Calendar fin) {
		ArrayList<XMLTVProgram> al = new ArrayList<XMLTVProgram>();
		for (XMLTVProgram prog : programs) {
			Calendar progStart = prog.getStartDate();
			Calendar progEnd = prog.getStopDate();
			// A programme is kept only if it lies strictly inside the window, or exactly fills it,
			// and has a positive duration. Example: in a 20:00–22:00 window, a 20:00–21:00 show is
			// excluded because it starts on the edge without also ending on it.
			if ( ((debut.before(progStart) && fin.after(progEnd))|| (debut.equals(progStart) && fin.equals(progEnd)))
					&& progStart.before(progEnd)) {
				prog.setFirstProgram(checkIfFirst(prog.getStart()));
				prog.setLastProgram(checkIfLast(prog.getStop()));
				al.add(prog);
			}
		}
		return al;
	}

	
	/**
	 * Skips any programme whose start already exists; among duplicates within newprograms, the
	 * first one wins. The check also sets flags through getProgram.
	 */
	public void addPrograms(Vector<XMLTVProgram> newprograms) {
		for (XMLTVProgram prog : newprograms) {
			if (getProgram(prog.getStart()) == null)
				programs.add(prog);
		}
	}

	public void removeOldPrograms() {
		Calendar cal = Calendar.getInstance();
		// The cutoff is 04:00 of the current listing day. At 02:30 that is the previous day's
		// 04:00; at 10:00 it is today's.
		if (cal.get(Calendar.HOUR_OF_DAY) < 4)
			cal.add(Calendar.DATE, -1);
		cal.set(Calendar.HOUR_OF_DAY, 4);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		String datestr = XMLTVProgram.datef.format(cal.getTime());
		for (int i = 0; i < programs.size(); i++) {
			XMLTVProgram prog = (XMLTVProgram) programs.elementAt(i);
			if (prog.getStart().compareTo(datestr) < 0) {
				programs.remove(i);
				// Steps back after a removal so the element that shifted into slot i is still
				// checked.
				i--;
			}
		}
	}

	public List getProgrammDays() {
		Set<String> daysStr = new HashSet<String>();
		for (Iterator iter = programs.iterator(); iter.hasNext();) {
			XMLTVProgram prog = (XMLTVProgram) iter.next();
			String start = prog.getStart();
			start = start.substring(0, 8);
			daysStr.add(start);
		}

		List<Calendar> days = new ArrayList<Calendar>(daysStr.size());
		for (Iterator iter = daysStr.iterator(); iter.hasNext();) {
			String start = (String) iter.next();
			int year = Integer.parseInt(start.substring(0, 4));
			int month = Integer.parseInt(start.substring(4, 6));
			int day = Integer.parseInt(start.substring(6));
			// Calendar months are zero-based, hence month - 1.
			days.add(new GregorianCalendar(year, month - 1, day));
		}
		Collections.sort(days, new Comparator<Calendar>() {

			public int compare(Calendar o1, Calendar o2) {
				return o1.getTime().compareTo(o2.getTime());
			}

		});
		return days;
	}

	public Vector getProgramDay(Calendar date) {
		// Changes the caller's Calendar to 04:00. The window runs to 04:00 the next day, and a
		// show must stop before that, so one ending exactly at 04:00 is left out.
		date.set(Calendar.HOUR_OF_DAY, 4);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		Calendar enddate = (Calendar) date.clone();
		enddate.add(Calendar.DATE, 1);
		String start = XMLTVProgram.datef.format(date.getTime());
		String end = XMLTVProgram.datef.format(enddate.getTime());
		Vector<XMLTVProgram> dayprograms = new Vector<XMLTVProgram>();
		for (int i = 0; i < programs.size(); i++) {
			XMLTVProgram prog = (XMLTVProgram) programs.elementAt(i);
			if ((prog.getStart().compareTo(start) >= 0)
					&& (prog.getStop().compareTo(end) < 0)) {
				dayprograms.addElement(prog);
			}
		}
		return dayprograms;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Vector<XMLTVProgram> getPrograms() {
		return programs;
	}

	public void setPrograms(Vector<XMLTVProgram> programs) {
		this.programs = programs;
	}

}
