/*
 * Builds links to a weekly programme: one single-stream link per week for eight weeks, counted
 * back from the Calendar DateUtil.getLast returns for Sunday, with no per-day or today links.
 */
package org.galbetec.util.tv.emission;

import java.util.Calendar;

import org.galbetec.util.java.DateUtil;

public class ArretSurImage extends Emission {

	public static final String urlASI = "mms://a533.v55778.c5577.e.vm.akamaistream.net/7/533/5577/42c40fe4/lacinq.download.akamai.com/5577/internet/asi/arretimages_20{0}.wmv";

	public ArretSurImage() {
		super(urlASI);
		title = "Arrêt sur Images";
		iconeURL = "images/asi.gif";
		nbDaysAvailable = 8;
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
		for (int cnt = 0; cnt < nbDaysAvailable * getNbFlux(); cnt += getNbFlux()) {
			// yyMMdd gives six digits, and the 20 before {0} in the template makes the year four
			// digits.
			Object[] urlA = { df.format(day.getTime()) };
			// The clone gives each link its own Calendar, since day is moved back seven days right
			// after.
			links[cnt] = new EmissionLink(urlMF.format(urlA), (Calendar) day.clone());
			day.add(Calendar.DAY_OF_MONTH, -7);
		}
		return links;
	}

}
