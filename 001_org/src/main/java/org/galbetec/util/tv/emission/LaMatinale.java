package org.galbetec.util.tv.emission;

import java.util.Calendar;

import org.galbetec.util.java.DateUtil;

/**
 * @brief Represents La Matinale Canal+ Show.
 * 
 */
public class LaMatinale extends Emission {
	
	/**
	 * LaMatinale URL source.
	 */
	public static final String urlMatinale="mms://vipmms.canalplus.fr/canalplus/matinale_{0}_{1}.wmv";
	
	public LaMatinale() {
		super(urlMatinale);
		title="La Matinale";
		iconeURL = "images/matinale.gif";
		this.nbDaysAvailable=8;
		this.setNbFlux(3);
		this.setTypeEmission(2);
	}

	/**
	 * @note Today's show is displayed on week days from 11h.
	 */
	@Override
	public boolean displayTodayEmission() {
		Calendar c=Calendar.getInstance();
		// Shown from 11h on, week days only; at 10h59 or on Saturday this returns false.
		if ((c.get(Calendar.HOUR_OF_DAY)>=11)&&(!DateUtil.isInWeekEnd(c))) {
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
		// A positive minus would be a future day, so only today and earlier get links.
		if (minus<=0) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_MONTH, minus);
			if (!DateUtil.isInWeekEnd(day)) {
				// Sized by nbFlux, which must stay 3 to match the three slots filled below.
				retour = new EmissionLink[this.getNbFlux()];
				// Slot {1} takes the part letter; the three links share the same day and differ
				// only by a, b or c.
				Object[] values= {df.format(day.getTime()) ,"a"};
				// Builds the 3 links (a, b, c) for the day
				retour[0]=new EmissionLink(urlMF.format(values),day);
				values= new Object[] {df.format(day.getTime()),"b"};
				retour[1]=new EmissionLink(urlMF.format(values),day);
				values= new Object[] {df.format(day.getTime()),"c"};
				retour[2]=new EmissionLink(urlMF.format(values),day);
			}
		}
		return(retour);
	}
	
	@Override
	public EmissionLink getProgramLinkForLastWeek() {
		return null;
	}

	@Override
	public EmissionLink[] getProgramsLinks(int from) {
		return null;
	}
}
