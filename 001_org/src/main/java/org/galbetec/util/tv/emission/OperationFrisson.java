package org.galbetec.util.tv.emission;

import java.util.Calendar;

import org.galbetec.util.java.DateUtil;

/**
 * @brief Represents the show Operation Frisson on Ciné Cinémas Channels.
 * 
 */
public class OperationFrisson extends Emission {

    /**
     * OF URL source.
     */
    public static final String urlOF="mms://a632.v3306a.c3306.e.vm.akamaistream.net/7/632/3306/v1/multith.download.akamai.com/3306/2005/CINECINEMA/operation-frisson.wmv";
    
    /**
     * @brief Default Constructor.
     */
    public OperationFrisson() {
        super(urlOF);
        title="Opération Frisson";
        iconeURL = "images/frisson.gif";
        // With one day and one flux, getProgramsLinks returns exactly one link.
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
        // The loop runs nbDaysAvailable times nbFlux divided by nbFlux times, here once, stepping
        // back one week each pass; the clone keeps each link's date from moving with that step.
        Calendar day=DateUtil.getLast(Calendar.SUNDAY);
        for (int cnt=0;cnt<this.nbDaysAvailable*this.getNbFlux();cnt=cnt+this.getNbFlux()) {
            // Fills the {0} slot of the URL pattern with the formatted day; the plain URL has no
            // slot, so the date is not used in it.
            Object[] urlA = {df.format(day.getTime())};
            links[cnt]=new EmissionLink(this.urlMF.format(urlA), (Calendar)day.clone());
            day.add(Calendar.DAY_OF_MONTH, -7);
        }
        return(links);
    }

}
