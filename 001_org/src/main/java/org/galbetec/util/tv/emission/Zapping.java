package org.galbetec.util.tv.emission;

import java.util.Calendar;

import org.galbetec.util.java.DateUtil;

public class Zapping extends Emission {
	
	/**
	 * Zapping URL source.
	 */
	public static final String urlZaping="mms://vipmms.canalplus.fr/canalplus/zapping_{0}_a.wmv";

	public Zapping() {
		super(urlZaping);
		title="Zapping Canal+";
		iconeURL = "images/zapping.gif";
		this.nbDaysAvailable=8;
		this.setTypeEmission(2);
		// Only one flux
		this.setNbFlux(1);
	}

	/**
	 * @note Only display the show on week days from 14h.
	 */
	@Override
	public boolean displayTodayEmission() {
		Calendar c=Calendar.getInstance();
		// Above 13 means from 14h; at 13h59 or on a week-end day the show is not displayed.
		if ((c.get(Calendar.HOUR_OF_DAY)>13)&&(!DateUtil.isInWeekEnd(c))) {
			return(true);
		}else {
			return(false);
		}
	}
	
	/**
	 * @note Returns null for future days and for days in the week-end.
	 */
	@Override
	public EmissionLink[] getProgramLinkForDayMinus(int minus) {
		EmissionLink[] retour=null;
		// Future days get no link and return null, like week-end days.
		if (minus<=0) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_MONTH, minus);
			if (!DateUtil.isInWeekEnd(day)) {
				Object[] values= {df.format(day.getTime())};
				retour = new EmissionLink[this.getNbFlux()];
				retour[0]=new EmissionLink(urlMF.format(values),day);
			}
		}
		return(retour);
	}

	@Override
	public EmissionLink getProgramLinkForLastWeek() {
		return(null);
	}
	
	@Override
	public EmissionLink[] getProgramsLinks(int from) {
		// Create source list
		EmissionLink[] urls= new EmissionLink[this.nbDaysAvailable*this.getNbFlux()];
		int i=from;
		// Each week-end or future day steps cnt back so the slot is refilled by the previous day;
		// 8 week days are collected going back from the day given by from.
		for (int cnt=0;cnt<this.nbDaysAvailable;cnt+=this.getNbFlux()) {
			EmissionLink[] grp = this.getProgramLinkForDayMinus(i);
			if (grp!=null) {
				for (int j=0;j<grp.length;j++) {
					urls[cnt+j]=grp[j];
				}
			}else
				// Roll back one cycle.
				cnt--;
			i--;
		}
		return(urls);
	}
}
