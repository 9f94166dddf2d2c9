package org.galbetec.util.java;

import java.util.Calendar;

/**
 * <p>
 * Outils divers sur les dates.
 * </p>
 */
public class DateUtil {

    /**
     * Fonction vérifiant que la date donnée correspond bien à un WeekEnd (samedi ou dimanche).
     *
     * @param c La date à tester
     * @return La date courante est un WeekEnd
     */
    public static boolean isInWeekEnd(Calendar c) {
        // Reads the day of week in the calendar's own time zone.
        if (c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY && c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
            return false;
        }

        return true;
    }

    /**
     * Fonction déterminant la date correspondant au jour sélectionné ayant eu lieu juste avant la date courante.
     *
     * @param day Le jour sélectionné
     * @return Sa date, ou null si le jour n'est pas trouvé.
     */
    public static Calendar getLast(int day) {
        // Searches strictly before today: starting yesterday, a day equal to today's weekday gives
        // the date one week ago.
        Calendar retour = Calendar.getInstance();
        int cnt = 0;
        retour.add(Calendar.DAY_OF_MONTH, -1);

        // On recherche la première occurrence du jour demandé
        while (retour.get(Calendar.DAY_OF_WEEK) != day) {
            retour.add(Calendar.DAY_OF_MONTH, -1);

            // On compte le nombre d'itérations effectuées afin d'éviter que l'algorithme ne boucle à l'infini
            if(++cnt > 7) {
                retour = null;
                break;
            }
        }

        return retour;
    }

    /**
     * Fonction déterminant la date correspondant au jour sélectionné ayant précédé la date précisée.
     *
     * @param day  Le jour sélectionné
     * @param from La date de départ
     * @return Sa date, ou null si le jour n'est pas trouvé.
     */
    public static Calendar getLastDayFrom(int day, Calendar from) {
        // Works on a clone, so the caller's calendar is never modified.
        Calendar retour = (Calendar) from.clone();

        // Si le jour spécifié tombe déjà, on n'a rien à faire
        if(retour.get(Calendar.DAY_OF_WEEK) == day)
            return retour;

        int cnt = 0;
        retour.add(Calendar.DAY_OF_MONTH, -1);

        // On recherche la première occurrence du jour demandé
        while (retour.get(Calendar.DAY_OF_WEEK) != day) {
            retour.add(Calendar.DAY_OF_MONTH, -1);

            // On compte le nombre d'itérations effectuées afin d'éviter que l'algorithme ne boucle à l'infini
            if(++cnt > 7) {
                retour = null;
                break;
            }
        }

        return retour;
    }
}
