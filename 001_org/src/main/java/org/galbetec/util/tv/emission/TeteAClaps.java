package org.galbetec.util.tv.emission;

import java.util.Calendar;

import org.galbetec.util.java.DateUtil;

public class TeteAClaps extends Emission {
    
    /**
     * TeteAClaps URL source.
     */
    public static final String urlTC="mms://a632.v3306a.c3306.e.vm.akamaistream.net/7/632/3306/v1/multith.download.akamai.com/3306/2005/CINECINEMA/tete-a-claps.wmv";

    public TeteAClaps() {
        super(urlTC);
        title="Tête à Claps";
        iconeURL = "images/tet.gif";
        // One day times one flux gives a one-entry link array.
        this.nbDaysAvailable=1;
        this.setNbFlux(1);
        this.setTypeEmission(1);
    }

    /**
     * @note Not used for a week program emission.
     */
    @Override
    public boolean displayTodayEmission() {
        return(false);    }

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
        // Loops once here because nbDaysAvailable and nbFlux are both 1; the date is cloned since
        // it is moved back 7 days afterwards.
        Calendar day=DateUtil.getLast(Calendar.SUNDAY);
        for (int cnt=0;cnt<this.nbDaysAvailable*this.getNbFlux();cnt=cnt+this.getNbFlux()) {
            // The formatted day goes to {0}, but urlTC has no slot, so the link URL is the fixed
            // one.
            Object[] urlA = {df.format(day.getTime())};
            links[cnt]=new EmissionLink(this.urlMF.format(urlA), (Calendar)day.clone());
            day.add(Calendar.DAY_OF_MONTH, -7);
        }
        return(links);
    }

}
