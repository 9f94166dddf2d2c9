package org.galbetec.util.tv.emission;

import java.util.Calendar;

import org.galbetec.util.java.DateUtil;

/**
 * @brief	Represents the Madame, Monsieur, Bonsoir Show
 * 
 */
public class MadameMonsieurBonsoir extends Emission {
    
    /**
     * Madame Monsieur Bonsoir URL source.
     */
    public static final String urlMMB="mms://a533.v55778.c5577.e.vm.akamaistream.net/7/533/5577/42c40fe4/lacinq.download.akamai.com/5577/internet/madamemonsieur/madamemonsieur.wmv";

    public MadameMonsieurBonsoir() {
        super(urlMMB);
        title="Madame Monsieur Bonsoir";
        iconeURL = "images/mad.gif";
        // One day times one flux gives a one-slot array in getProgramsLinks, which fills slot 0
        // only.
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
     * @note The from variable is not used; the single link is dated on the last Saturday.
     */
    @Override
    public EmissionLink[] getProgramsLinks(int from) {
        // Create source list
        EmissionLink[] links= new EmissionLink[this.nbDaysAvailable*this.getNbFlux()];
        Calendar day=DateUtil.getLast(Calendar.SATURDAY);
        // The fixed URL is used as is; the date only labels the link, and the day is cloned so the
        // stored date is not shared.
        links[0]=new EmissionLink(urlMMB,(Calendar)day.clone());
        return(links);
    }
}
