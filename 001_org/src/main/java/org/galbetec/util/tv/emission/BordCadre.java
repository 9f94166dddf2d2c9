/*
 * Gives one weekly link, dated from the Calendar DateUtil.getLast returns for Sunday; there are no
 * per-day or today links.
 */
package org.galbetec.util.tv.emission;

import java.util.Calendar;

import org.galbetec.util.java.DateUtil;

public class BordCadre extends Emission {

	/**
	 * The template has no placeholder, so urlMF.format returns it unchanged and the url is the
	 * same whatever the date.
	 */
	public static final String urlBC = "mms://a632.v3306a.c3306.e.vm.akamaistream.net/7/632/3306/v1/multith.download.akamai.com/3306/2005/CINECINEMA/bord-cadre.wmv";

	public BordCadre() {
		super(urlBC);
		title = "Bord Cadre";
		iconeURL = "images/bordcadre.gif";
		nbDaysAvailable = 1;
		setNbFlux(1);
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
		Calendar day = DateUtil.getLast(Calendar.SUNDAY);
		// With nbDaysAvailable 1 and one stream the loop runs once; the clone keeps the stored
		// date apart from the later step back.
		for (int cnt = 0; cnt < nbDaysAvailable * getNbFlux(); cnt += getNbFlux()) {
			Object[] urlA = { df.format(day.getTime()) };
			links[cnt] = new EmissionLink(urlMF.format(urlA), (Calendar) day.clone());
			day.add(Calendar.DAY_OF_MONTH, -7);
		}
		return links;
	}

}
