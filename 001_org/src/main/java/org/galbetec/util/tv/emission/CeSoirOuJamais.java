/*
 * Lists a weekday programme: getProgramLinkForDayMinus makes one link for a day offset from today,
 * or null for weekend days and future offsets, and getProgramsLinks walks back day by day until
 * eight weekday slots are filled.
 */
package org.galbetec.util.tv.emission;

import java.util.Calendar;

import org.galbetec.util.java.DateUtil;

public class CeSoirOuJamais extends Emission {

	public static final String urlCSOJ = "mms://a988.v101995.c10199.e.vm.akamaistream.net/7/988/10199/3f97c7e6/ftvigrp.download.akamai.com"
			+ "/10199/horsgv/regions/siege/france3/cesoiroujamais/20{0}_csoj.wmv?WMCache=1&WMBitrate=280000";

	/**
	 * Constructor
	 */
	public CeSoirOuJamais() {
		super(urlCSOJ);
		title = "Ce Soir ou Jamais";
		iconeURL = "images/soir.gif";
		nbDaysAvailable = 8;
		setNbFlux(1);
		setTypeEmission(EMISSION_QUOTIDIENNE);
	}

	public boolean displayTodayEmission() {
		Calendar c = Calendar.getInstance();
		// True from 23:00 on, and only on days DateUtil.isInWeekEnd does not flag.
		if (c.get(Calendar.HOUR_OF_DAY) >= 23 && !DateUtil.isInWeekEnd(c)) {
			return true;
		} else {
			return false;
		}
	}

	public EmissionLink[] getProgramLinkForDayMinus(int minus) {
		EmissionLink[] retour = null;
		// minus is a day offset, 0 today and -1 yesterday; a positive offset gives null.
		if (minus <= 0) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_MONTH, minus);
			// simple datum not weekend....
			if (!DateUtil.isInWeekEnd(day)) {

				Object[] values = { df.format(day.getTime()) };
				retour = new EmissionLink[getNbFlux()];
				// day is made fresh in each call, so no other link shares it.
				retour[0] = new EmissionLink(urlMF.format(values), day);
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
		// With one stream, cnt-- on a null day cancels the step, so the slot is retried. From 0 on
		// a Monday: Monday fills slot 0, Sunday and Saturday give null, Friday fills slot 1, and
		// so on to slot 7.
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
}
