/*
 * Lists a weekday programme published as three streams per day, a, b and c, which fill the
 * template's {1}. getProgramLinkForDayMinus builds the three links for one day offset or returns
 * null for weekend days and future offsets, and getProgramsLinks gathers four such days into
 * twelve slots.
 */
package org.galbetec.util.tv.emission;

import java.util.Calendar;

import org.galbetec.util.java.DateUtil;

public class EnAparte extends Emission {

	public static final String urlEnAparte = "mms://vipmms.canalplus.fr/canalplus/enaparte_{0}_{1}.wmv";

	public EnAparte() {
		super(urlEnAparte);
		title = "En Aparté";
		iconeURL = "images/enaparte.gif";
		nbDaysAvailable = 4;
		setNbFlux(3);
		setTypeEmission(EMISSION_QUOTIDIENNE);
	}

	public boolean displayTodayEmission() {
		Calendar c = Calendar.getInstance();
		// True from 16:00 on, since the hour must exceed 15, and only on weekdays.
		if (c.get(Calendar.HOUR_OF_DAY) > 15 && !DateUtil.isInWeekEnd(c)) {
			return true;
		} else {
			return false;
		}
	}

	public EmissionLink[] getProgramLinkForDayMinus(int minus) {
		EmissionLink[] retour = null;
		// 0 is today and negative offsets go back; a positive offset gives null.
		if (minus <= 0) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_MONTH, minus);
			// simple datum not weekend....
			if (!DateUtil.isInWeekEnd(day)) {
				// Sized by getNbFlux(), which must stay 3 for the three writes below; each link
				// takes its own clone of day.
				retour = new EmissionLink[getNbFlux()];
				Object[] urlA = { df.format(day.getTime()), "a" };
				retour[0] = new EmissionLink(urlMF.format(urlA), (Calendar) day.clone());

				Object[] urlB = { df.format(day.getTime()), "b" };
				retour[1] = new EmissionLink(urlMF.format(urlB), (Calendar) day.clone());

				Object[] urlC = { df.format(day.getTime()), "c" };
				retour[2] = new EmissionLink(urlMF.format(urlC), (Calendar) day.clone());

			}
		}
		return retour;
	}

	public EmissionLink getProgramLinkForLastWeek() {
		return null;
	}

	public EmissionLink[] getProgramsLinks(int from) {
		EmissionLink[] urls = new EmissionLink[nbDaysAvailable * getNbFlux()];
		int i = from;
		// The bound is nbDaysAvailable * getNbFlux() and cnt steps by getNbFlux(), so every
		// slot is filled. A weekend day subtracts 3 first, so the same
		// slot is retried with the earlier day.
		for (int cnt = 0; cnt < nbDaysAvailable * getNbFlux(); cnt += getNbFlux()) {
			// From 0 on a Monday: Monday fills slots 0 to 2, Sunday and Saturday give null, then
			// Friday, Thursday and Wednesday fill slots 3 to 11.
			EmissionLink[] grp = getProgramLinkForDayMinus(i);
			if (grp != null) {
				for (int j = 0; j < grp.length; j++) {
					urls[cnt + j] = grp[j];
				}
			} else {
				cnt -= getNbFlux();
			}
			// Moves back one day whether or not the day had links.
			i--;
		}
		return urls;
	}
}
