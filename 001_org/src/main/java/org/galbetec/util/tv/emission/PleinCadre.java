package org.galbetec.util.tv.emission;

import java.util.Calendar;

import org.galbetec.util.java.DateUtil;

/**
 * @brief Represents the show PLein Cadre on Ciné Cinémas Channels.
 * 
 */
public class PleinCadre extends Emission {
    
    /**
     * Plein Cadre URL source.
     */
    public static final String urlPC="mms://a632.v3306a.c3306.e.vm.akamaistream.net/7/632/3306/v1/multith.download.akamai.com/3306/2005/CINECINEMA/plein-cadre.wmv";

    public PleinCadre() {
        super(urlPC);
        title="Plein Cadre";
        iconeURL = "images/pleincadre.gif";
        // One day times one flux sizes the link array to one entry.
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
        // One pass here, since nbDaysAvailable is 1; the calendar is cloned before it is moved
        // back 7 days.
        Calendar day=DateUtil.getLast(Calendar.SUNDAY);
        for (int cnt=0;cnt<this.nbDaysAvailable*this.getNbFlux();cnt=cnt+this.getNbFlux()) {
            // The pattern has no {0}, so formatting returns the fixed URL unchanged.
            Object[] urlA = {df.format(day.getTime())};
            links[cnt]=new EmissionLink(this.urlMF.format(urlA), (Calendar)day.clone());
            day.add(Calendar.DAY_OF_MONTH, -7);
        }
        return(links);
    }

}
