package org.galbetec.util.collections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.galbetec.data.MediaItem;

/**
 * List of MediaItem whose typed overloads of add, contains and addAll sit beside the inherited
 * Object-typed versions; which one runs is picked at compile time from the static type of the
 * argument.
 */
public class MediaItemCollection extends ArrayList<MediaItem> {
    public static final long serialVersionUID = 0;

    /**
     * Par défaut.
     */
    public MediaItemCollection() {
        super();
    }

    /**
     * @param minCapacity Taille minimale.
     */
    public MediaItemCollection(int minCapacity) {
        super();
        // The capacity is only a hint: size stays zero, so get(0) still fails until items are
        // added.
        ensureCapacity(minCapacity);
    }

    /*
     * ******************************
     * Eléments principaux.
     * ******************************
     */

    /**
     * @param MediaItem obj Le MediaItem à ajouter
     * @return Succès
     */
    public boolean add(MediaItem obj) {
        super.add(obj);
        return true;
    }

    /**
     * @param MediaItem obj Le MediaItem dont on veut tester l'existence
     * @return Le MediaItem est présent
     */
    public boolean contains(MediaItem obj) {
        boolean retour = false;

        // On recherche la MediaItem
        for(MediaItem mi : this) {
            // Calls equals on the stored item, so a null element in the list throws
            // NullPointerException, while a null argument just gives false.
            if(mi.equals(obj)) {
                retour = true;
                break;
            }
        }

        return retour;
    }

    /**
     * @param MediaItemCollection coll Les MediaItems à ajouter à la liste
     * @return Succès
     */
    public boolean addAll(MediaItemCollection coll) {
        return super.addAll(coll);
    }


    /*
     * ******************************
     * Elements de travail.
     * ******************************
     */

    /**
     * Suppression des doublons de la collection.
     */
    public void retirerDoublons() {
        // Quadratic pass that keeps the first occurrence of each value and removes later equal
        // items in place; order of the survivors is unchanged.
        for(int i = 0; i < this.size(); i++) {
            // L'élément courant

            MediaItem current = this.get(i);

            // On compare l'élément avec la liste des autres
            for(int j = 0; j < this.size(); j++) {
                // L'élément à comparer

                MediaItem toCompare = this.get(j);

                // Il ne faut pas comparer l'élément courant lui-même à lui-même
                if(j != i && toCompare.equals(current)) {
                    this.remove(j);
                    // Step back after remove because the following items shift left by one;
                    // without it the next item would be skipped.
                    j--;
                }
            }
        }
    }

    /**
     * On fait une intersection ensembliste entre les deux ensembles.
     *
     * @param coll La collection.
     * @return L'intersection des deux ensembles.
     */
    public MediaItemCollection keepCommon(MediaItemCollection coll) {
        // The result keeps this list's order and duplicates: with this = [a, a, b] and coll = [a],
        // it returns [a, a].
        MediaItemCollection retour = new MediaItemCollection();

        // On parcourt les éléments de la liste courante
        for(int i = 0; i < this.size(); i++) {
            // L'élément courant

            MediaItem current = this.get(i);

            // On compare l'élément avec la liste des autres
            for(int j = 0; j < coll.size(); j++) {
                // L'élément à comparer

                MediaItem toCompare = coll.get(j);

                // Si les deux MediaItems sont identiques
                if(toCompare.equals(current)) {
                    retour.add(current);
                    break;
                }
            }
        }

        return retour;
    }

    /**
     * Fonction permettant de convertir la liste en Vector.
     *
     * @return La liste au format Vector
     */
    public Vector<MediaItem> toVector() {
        Vector<MediaItem> retour = new Vector<MediaItem>();
        // Shallow copy: the Vector shares the same MediaItem instances.
        retour.addAll(this);
        return retour;
    }

    /**
     * Fonction permettant de remplir la liste à partir d'un Vector.
     *
     * @param v Le Vector source
     */
    public void fromVector(Vector<MediaItem> v) {
        // Clearing first replaces the content instead of appending to it; passing this list's own
        // backing data would leave it empty.
        this.clear();
        Iterator<MediaItem> it = v.iterator();

        // Parcours des MediaItems
        while (it.hasNext()) {
            // Le MediaItem courant
            MediaItem mi = it.next();

            // On ajoute
            this.add(mi);
        }
    }
}
