package org.galbetec.util.tv.emission;

import java.util.Calendar;

import org.galbetec.util.java.DateUtil;

public class PasDesAnges extends Emission {
    
    /**
     * PasDesAnges URL source.
     */
    public static final String urlPasDesAnges="mms://vipmms.canalplus.fr/canalplus/nousnesommes_{0}_a.wmv";

    public PasDesAnges() {
        super(urlPasDesAnges);
        title="Nous ne sommes pas des anges";
        iconeURL = "images/anges.gif";
        this.nbDaysAvailable=8;
        this.setTypeEmission(2);
        // Only one flux
        this.setNbFlux(1);    
    }

    /**
     * @note Always returns false.
     */
    @Override
    public boolean displayTodayEmission() {
        return(false);
    }

    /**
     * @note Returns null for future days and for days in the week-end.
     */
    @Override
    public EmissionLink[] getProgramLinkForDayMinus(int minus) {
        EmissionLink[] retour=null;
        // A positive minus is a future day and gives null, which the loop treats like a week-end
        // day.
        if (minus<=0) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, minus);
            if (!DateUtil.isInWeekEnd(day)) {
                Object[] values= {df.format(day.getTime())};
                retour = new EmissionLink[this.getNbFlux()];
                retour[0]=new EmissionLink(urlMF.format(values),day);
            }
        }
        return(retour);
    }

    @Override
    public EmissionLink getProgramLinkForLastWeek() {
        return(null);
    }
    
    /**
     * @note Starts from the day given by from and goes back day by day, skipping the days without links.
     */
    @Override
    public EmissionLink[] getProgramsLinks(int from) {
        // Create source list
        EmissionLink[] urls= new EmissionLink[this.nbDaysAvailable*this.getNbFlux()];
        int i=from;
        // cnt counts filled slots; on a week-end day it is stepped back so the same slot is
        // retried with the previous day. Example with from=0 on a Monday: today, then Friday back
        // to the Tuesday before, giving 8 week days.
        for (int cnt=0;cnt<this.nbDaysAvailable;cnt+=this.getNbFlux()) {
            EmissionLink[] grp = this.getProgramLinkForDayMinus(i);
            if (grp!=null) {
                for (int j=0;j<grp.length;j++) {
                    // With one flux cnt+j is just cnt, so the index never passes nbDaysAvailable
                    // minus 1.
                    urls[cnt+j]=grp[j];
                }
            }else
                // Roll back one cycle.
                cnt--;
            i--;
        }
        return(urls);
    }
}
