/*
 * Lists a weekday programme: one link per day offset, null for weekend days and future offsets,
 * with getProgramsLinks stepping back until eight weekday links are found.
 */
package org.galbetec.util.tv.emission;

import java.util.Calendar;

import org.galbetec.util.java.DateUtil;

public class Guignols extends Emission {

	/**
	 * Only {0} is a placeholder; the stream suffix is fixed as a.
	 */
	public static final String urlGuignols = "mms://vipmms.canalplus.fr/canalplus/guignols_{0}_a.wmv";

	public Guignols() {
		super(urlGuignols);
		title = "Les Guignols Canal+";
		iconeURL = "images/guignols.gif";
		nbDaysAvailable = 8;
		setNbFlux(1);
		setTypeEmission(EMISSION_QUOTIDIENNE);
	}

	public EmissionLink[] getProgramLinkForDayMinus(int minus) {
		EmissionLink[] retour = null;
		// 0 is today and -1 yesterday; a positive offset returns null.
		if (minus <= 0) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_MONTH, minus);
			// simple datum not weekend....
			if (!DateUtil.isInWeekEnd(day)) {

				Object[] values = { df.format(day.getTime()) };
				retour = new EmissionLink[getNbFlux()];
				retour[0] = new EmissionLink(urlMF.format(values), day);
			}
		}
		return retour;
	}

	public EmissionLink[] getProgramsLinks(int from) {
		EmissionLink[] urls = new EmissionLink[nbDaysAvailable * getNbFlux()];
		int i = from;
		// The bound is nbDaysAvailable, equal to the slot count while there is one stream; cnt--
		// on a null day cancels the step, so the slot is retried with the earlier day.
		for (int cnt = 0; cnt < nbDaysAvailable; cnt += getNbFlux()) {
			EmissionLink[] grp = getProgramLinkForDayMinus(i);
			if (grp != null) {
				for (int j = 0; j < grp.length; j++) {
					urls[cnt + j] = grp[j];
				}
			} else {
				cnt--;
			}
			i--;
		}
		return urls;
	}

	public EmissionLink getProgramLinkForLastWeek() {
		return null;
	}

	@Override
	public boolean displayTodayEmission() {
		Calendar c = Calendar.getInstance();
		// True from 23:00 on, on days DateUtil.isInWeekEnd does not flag.
		if (c.get(Calendar.HOUR_OF_DAY) >= 23 && !DateUtil.isInWeekEnd(c)) {
			return true;
		} else {
			return false;
		}
	}

}
