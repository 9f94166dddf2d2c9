package org.galbetec.util.collections;

import java.util.ArrayList;

import org.galbetec.data.MediaItemFilter;

/**
 * List of filters that also carries a name; the name is not part of the list content.
 */
public class MediaItemFilterCollection extends ArrayList<MediaItemFilter> {
    public static final long serialVersionUID = 0;

    // Les attributs.

    private String name;

    /**
     * Par défaut.
     */
    public MediaItemFilterCollection() {
        super();
    }

    /**
     * @param minCapacity Taille minimale.
     */
    public MediaItemFilterCollection(int minCapacity) {
        super();
        ensureCapacity(minCapacity);
    }

    /*
     * ******************************
     * Eléments principaux.
     * ******************************
     */

    /**
     * @param MediaItemFilter obj Le MediaItemFilter à ajouter
     * @return Succès
     */
    public boolean add(MediaItemFilter obj) {
        // The return value is always true, whatever super.add returns.
        super.add(obj);
        return true;
    }

    /**
     * @param MediaItemFilter obj Le MediaItemFilter dont on veut tester l'existence
     * @return Le MediaItemFilter est présent
     */
    public boolean contains(MediaItemFilter obj) {
        boolean retour = false;

        // On recherche la MediaItemFilter
        for(MediaItemFilter mi : this) {
            // A null element in the list throws NullPointerException here; a null argument just
            // gives false.
            if(mi.equals(obj)) {
                retour = true;
                break;
            }
        }

        return retour;
    }

    /**
     * @param MediaItemFilterCollection coll Les MediaItemFilters à ajouter à la liste
     * @return Succès
     */
    public boolean addAll(MediaItemFilterCollection coll) {
        return super.addAll(coll);
    }

    /*
     * ******************************
     * Accesseurs.
     * ******************************
     */

    /**
     * @return Le nom
     */
    public String getName() {
        // Null until setName is called.
        return this.name;
    }

    /**
     * @param name Le nom.
     */
    public void setName(String name) {
        this.name = name;
    }

}
