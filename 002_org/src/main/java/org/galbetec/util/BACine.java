package org.galbetec.util;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * 
 * API Utilisé pour obtenir la programmation d'Allocine via la base de film
 * d'Allocine.
 * 
 * 
 */
public interface BACine {

    /**
     * Obtient la programmation des films de la semaine en cours.
     * 
     * @param cal
     *            la date dans la semaine concernée (une autre date de la
     *            semaine auras le même effet.).
     * @return la liste des FilmShortDesc corespondant à cette semaine.
     */
    List<FilmShortDesc> parseWeek(Calendar cal);

    /**
     * Obtient la liste des films à l'affiche actuellement.
     * 
     * @return la liste.
     */
    List<FilmDated> parseActually();

    /**
     * Obtient le flux vidéo (flv) via le code allocine.
     * 
     * @param id
     *            id allocine.
     * @param idba
     *            id de la bande annonce.
     * @return l'url du flux vidéo, ou null.
     */
    String getFLVUrl(String id, String idba);

    /**
     * Classe representant les films dans la programmation à courtes annonces.
     * 
     * 
     */
    static class FilmShortDesc implements Serializable
    {

        /**
         * Fixed so serialized instances stay readable while fields remain compatible.
         */
        private static final long serialVersionUID = 1237734192801253180L;

        private final String id;

        /**
         * idBA may be empty when no trailer exists; getFLVUrl then returns null.
         */
        private final String name;

        private final String desc;

        private final String idBA;

        private final String affiche;

        /**
         * Constructeur.
         * 
         * @param id
         *            id allocine.
         * @param name
         *            nom du film.
         * @param desc
         *            déscription html du film.
         * @param affiche
         *            url de l'affiche.
         * @param idBA
         *            id de la bande annonce si elle existe.
         */
        public FilmShortDesc(String id, String name, String desc,
                String affiche, String idBA)
        {
            super();
            this.id = id;
            this.name = name;
            this.desc = desc;
            this.idBA = idBA;
            this.affiche = affiche;
        }

        /**
         * @return desc
         */
        public String getDesc()
        {
            return desc;
        }

        /**
         * @return id
         */
        public String getId()
        {
            return id;
        }

        /**
         * @return name
         */
        public String getName()
        {
            return name;
        }

        public String getIdBA()
        {
            return idBA;
        }

        public String getAffiche()
        {
            return affiche;
        }

    }

    /**
     * Représente un film avec la date de sortie donnée.
     * 
     */
    static class FilmDated extends FilmShortDesc {

        /**
         * Separate serial id from the parent class.
         */
        private static final long serialVersionUID = -3131063436515878820L;

        /**
         * Free text date: a full date, a year alone or a range.
         */
        private final String date;

        /**
         * @param id
         *            id allocine.
         * @param name
         *            nom du film.
         * @param date
         *            date dou film. (peut être une date, seule une année ou un
         *            interval..)
         * @param desc
         *            déscription html du film.
         * @param affiche
         *            url de l'affiche.
         * @param idBA
         *            id de la bande annonce si elle existe.
         */
        public FilmDated(String id, String name, String date, String desc,
                String affiche, String idBA) {
            super(id, name, desc, affiche, idBA);
            this.date = date;
        }

        /**
         * @return la date du film supposée de la sortie en salle.
         */
        public String getDate() {
            return date;
        }

    }

}
