/*
 * Gives a single weekly link, dated from the Calendar DateUtil.getLast returns for Thursday, and
 * offers no per-day or today links.
 */
package org.galbetec.util.tv.emission;

import java.util.Calendar;

import org.galbetec.util.java.DateUtil;

public class DesMotsDeMinuit extends Emission {

	/**
	 * No 20 precedes {0} here, so the file name carries the six-digit yyMMdd date.
	 */
	public static final String urlDMDM = "mms://a988.v101995.c10199.e.vm.akamaistream.net/7/988/10199/3f97c7e6/ftvigrp.download.akamai.com/"
			+ "10199/sgv/diff/videotheque/programmes/emissionsf2/desmotsdeminuit/D613D_desmotsdeminuit_"
			+ "{0}.wmv?WMCache=1&WMBitrate=280000";

	public DesMotsDeMinuit() {
		super(urlDMDM);
		title = "Des Mots de Minuit";
		iconeURL = "images/mots.gif";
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
		// nbDaysAvailable is 1, so the loop builds exactly one link; the clone keeps its date
		// apart from the seven-day step back that follows.
		Calendar day = DateUtil.getLast(Calendar.THURSDAY);
		for (int cnt = 0; cnt < nbDaysAvailable * getNbFlux(); cnt += getNbFlux()) {
			Object[] urlA = { df.format(day.getTime()) };
			links[cnt] = new EmissionLink(urlMF.format(urlA), (Calendar) day.clone());
			day.add(Calendar.DAY_OF_MONTH, -7);
		}
		return links;
	}

}
