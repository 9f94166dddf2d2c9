package org.galbetec.util.tv.emission;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class QuestionMaison extends Emission {
	
	/**
	 * QuestionMaison URL source.
	 */
	public static final String urlQM="http://www.france5.fr/images/emissions/008143/{0}/008143_{0}_0_256kb.asx";

	public QuestionMaison() {
		super(urlQM);
		title="Question Maison";
		iconeURL = "images/questionmaison.gif";
		// getProgramsLinks does not read this; the array length comes from the date count.
		this.nbDaysAvailable=-1;
		this.setNbFlux(1);
		this.setTypeEmission(1);
	}
	
	/**
	 * @note Not used for a weekly program emission.
	 */
	@Override
	public boolean displayTodayEmission() {
		return(false);
	}
	
	/**
	 * @note Not used for a weekly program emission.
	 */
	@Override
	public EmissionLink[] getProgramLinkForDayMinus(int minus) {
		return(null);
	}

	/**
	 * @note Not used for a weekly program emission.
	 */
	@Override
	public EmissionLink getProgramLinkForLastWeek() {
		return(null);
	}
	
	/**
	 * @note The from variable is not used; one link per week since the first show, numbered from 1.
	 */
	@Override
	public EmissionLink[] getProgramsLinks(int from) {
		EmissionLink[] retour=null;
		// The show started on 27 August 2006.
		Calendar start=Calendar.getInstance();
		// Only year, month and day are set; the time of day stays the current one, which matters
		// for the before() test.
		start.set(2006, Calendar.AUGUST, 27);
	    Calendar now = Calendar.getInstance();
	    // One date per week up to now
	    ArrayList<Calendar> dates=new ArrayList<Calendar>();
	    // One entry per week from the start date until now; a start date in the future gives an
	    // empty array.
	    while(start.before(now)) {
	        dates.add((Calendar)start.clone());
	        start.add(Calendar.DAY_OF_MONTH, 7);
	    }
		retour=new EmissionLink[dates.size()];
		int nbEm=1;
		int i=0;
		Iterator<Calendar> it=dates.iterator();
		while(it.hasNext()) {
			Calendar c=it.next();
			// The show number starts at 1 for the first date and fills both {0} slots of the URL,
			// so date index 0 maps to show 1.
			Object[] urlA = {String.valueOf(nbEm)};
			retour[i]=new EmissionLink(urlMF.format(urlA), c);
			nbEm++;
			i++;
		}
		return(retour);
	}

}
