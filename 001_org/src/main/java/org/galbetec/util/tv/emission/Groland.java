/*
 * Gives weekly links for two streams, a and b, over three weeks, counted back from the Calendar
 * DateUtil.getLast returns for Saturday; there are no per-day or today links.
 */
package org.galbetec.util.tv.emission;

import java.util.Calendar;

import org.galbetec.util.java.DateUtil;

public class Groland extends Emission {

	public static final String urlGroland = "mms://vipmms.canalplus.fr/canalplus/groland_{0}_{1}.wmv";

	public Groland() {
		super(urlGroland);
		title = "7 Jours Au Groland";
		iconeURL = "images/groland.gif";
		nbDaysAvailable = 3;
		setNbFlux(2);
		setTypeEmission(EMISSION_HEBDOMADAIRE);
	}

	@Override
	public EmissionLink[] getProgramLinkForDayMinus(int i) {
		return null;
	}

	@Override
	public EmissionLink[] getProgramsLinks(int from) {
		EmissionLink[] links = new EmissionLink[nbDaysAvailable * getNbFlux()];
		Calendar day = DateUtil.getLast(Calendar.SATURDAY);
		for (int cnt = 0; cnt < nbDaysAvailable * getNbFlux(); cnt += getNbFlux()) {
			// Each pass writes slots cnt and cnt + 1, matching the getNbFlux() step, which must
			// stay 2 for the six slots to fill exactly; the clones keep each date apart from the
			// seven-day step back.
			Object[] urlA = { df.format(day.getTime()), "a" };
			links[cnt] = new EmissionLink(urlMF.format(urlA), (Calendar) day.clone());
			
			Object[] urlB = { df.format(day.getTime()), "b" };
			links[cnt + 1] = new EmissionLink(urlMF.format(urlB), (Calendar) day.clone());
			day.add(Calendar.DAY_OF_MONTH, -7);
		}
		return links;
	}

	@Override
	public EmissionLink getProgramLinkForLastWeek() {
		return null;
	}

	@Override
	public boolean displayTodayEmission() {
		return false;
	}

}
