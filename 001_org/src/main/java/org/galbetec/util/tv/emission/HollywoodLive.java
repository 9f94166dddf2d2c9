package org.galbetec.util.tv.emission;

import java.util.Calendar;

import org.galbetec.util.java.DateUtil;

/**
 * @brief	Represents the Hollywood Live TV News Program.
 * 
 */
public class HollywoodLive extends Emission {
	
	/**
	 * HollywoodLive URL source.
	 */
	public static final String urlHL="mms://a632.v3306a.c3306.e.vm.akamaistream.net/7/632/3306/v1/multith.download.akamai.com/3306/2005/CINECINEMA/hollywood-live.wmv";
	
	/**
	 * @brief	Default Constructor.
	 */
	public HollywoodLive() {
		super(urlHL);
		title="Hollywood Live";
		iconeURL = "images/hollywood.gif";
		// Sizes the array built in getProgramsLinks: nbDaysAvailable times nbFlux, here a single
		// slot.
		this.nbDaysAvailable=1;
		this.setNbFlux(1);
		this.setTypeEmission(1);
	}

	/**
	 * @note Not used for a week program emission.
	 */
	@Override
	public boolean displayTodayEmission() {
		return(false);
	}
	
	/**
	 * @note Not used for a week program emission.
	 */
	@Override
	public EmissionLink[] getProgramLinkForDayMinus(int minus) {
		return(null);
	}
	
	/**
	 * @note Not used for a week program emission.
	 */
	@Override
	public EmissionLink getProgramLinkForLastWeek() {
		return(null);
	}
	
	/**
	 * @note The from variable is not used; links go back week by week from the last Sunday.
	 */
	@Override
	public EmissionLink[] getProgramsLinks(int from) {
		// Create source list
		EmissionLink[] links= new EmissionLink[this.nbDaysAvailable*this.getNbFlux()];
		// With nbDaysAvailable and nbFlux both 1 the loop runs once, so only the link dated on the
		// last Sunday is built; the day is cloned because it is shifted back 7 days after each
		// pass.
		Calendar day=DateUtil.getLast(Calendar.SUNDAY); 
		for (int cnt=0;cnt<this.nbDaysAvailable*this.getNbFlux();cnt=cnt+this.getNbFlux()) {
			// The one argument fills the {0} placeholder of the URL pattern; urlHL has none, so
			// the formatted URL is the fixed address.
			Object[] urlA = {df.format(day.getTime())};
			links[cnt]=new EmissionLink(this.urlMF.format(urlA), (Calendar)day.clone());
			day.add(Calendar.DAY_OF_MONTH, -7);
		}
		return(links);
	}
	
}
