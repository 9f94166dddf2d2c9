/*
 * Gives four weekly single-stream links, counted back from the Calendar DateUtil.getLast returns
 * for Saturday, and offers no per-day or today links.
 */
package org.galbetec.util.tv.emission;

import java.util.Calendar;

import org.galbetec.util.java.DateUtil;

public class HebdoMediateur extends Emission {

	/**
	 * The 20 before {0} turns the six-digit yyMMdd date into one with a four-digit year.
	 */
	public static final String urlMediateur = "mms://a988.v101995.c10199.e.vm.akamaistream.net/7/988/10199/3f97c7e6/ftvigrp.download.akamai.com/"
			+ "10199/horsgv/regions/siege/france2/mediateur/mediateur_20{0}.wmv";

	public HebdoMediateur() {
		super(urlMediateur);
		title = "L'Hebdo du Médiateur";
		iconeURL = "images/f2logo.gif";
		nbDaysAvailable = 4;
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
		Calendar day = DateUtil.getLast(Calendar.SATURDAY);
		for (int cnt = 0; cnt < nbDaysAvailable * getNbFlux(); cnt += getNbFlux()) {
			Object[] urlA = { df.format(day.getTime()) };
			// The clone keeps this link's date fixed while day moves back seven days for the next
			// slot.
			links[cnt] = new EmissionLink(urlMF.format(urlA), (Calendar) day.clone());
			day.add(Calendar.DAY_OF_MONTH, -7);
		}
		return links;
	}

}
