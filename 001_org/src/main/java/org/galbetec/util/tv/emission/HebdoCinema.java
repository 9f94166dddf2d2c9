/*
 * Gives weekly links for two streams, a and b, over two weeks, counted back from the Calendar
 * DateUtil.getLast returns for Saturday, four links in all; there are no per-day or today links.
 */
package org.galbetec.util.tv.emission;

import java.util.Calendar;

import org.galbetec.util.java.DateUtil;

public class HebdoCinema extends Emission {

	public static final String urlHebdo = "mms://vipmms.canalplus.fr/canalplus/hebdo_{0}_{1}.wmv";

	public HebdoCinema() {
		super(urlHebdo);
		title = "L'Hebdo Cinéma";
		iconeURL = "images/hebdocinema.gif";
		nbDaysAvailable = 2;
		setNbFlux(2);
		setTypeEmission(EMISSION_HEBDOMADAIRE);
	}

	@Override
	public boolean displayTodayEmission() {
		return false;
	}

	@Override
	public EmissionLink[] getProgramLinkForDayMinus(int i) {
		return null;
	}

	@Override
	public EmissionLink getProgramLinkForLastWeek() {
		return null;
	}

	@Override
	public EmissionLink[] getProgramsLinks(int from) {
		EmissionLink[] links = new EmissionLink[nbDaysAvailable * getNbFlux()];
		Calendar day = DateUtil.getLast(Calendar.SATURDAY);
		for (int cnt = 0; cnt < nbDaysAvailable * getNbFlux(); cnt += getNbFlux()) {
			// Each pass fills cnt and cnt + 1, so getNbFlux() must stay 2; the clones keep each
			// link's date fixed while day moves back seven days.
			Object[] urlA = { df.format(day.getTime()), "a" };
			links[cnt] = new EmissionLink(urlMF.format(urlA), (Calendar) day.clone());
			
			Object[] urlB = { df.format(day.getTime()), "b" };
			links[cnt + 1] = new EmissionLink(urlMF.format(urlB), (Calendar) day.clone());
			day.add(Calendar.DAY_OF_MONTH, -7);
		}
		return links;
	}
}
