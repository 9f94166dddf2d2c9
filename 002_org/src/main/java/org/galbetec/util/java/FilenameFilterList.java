package org.galbetec.util.java;

import java.io.File;
import java.util.Collection;

public class FilenameFilterList extends FilenameFilterEx {

    private final FilenameFilterEx[] filters;

    /**
     * @param filters
     *            Les filtres dont il faut cumuler les résultats.
     */
    public FilenameFilterList(FilenameFilterEx[] filters) {
        // The array is shared with the caller, not copied.
        this.filters = filters;
    }

    /**
     * @param filters
     *            Les filtres dont il faut cumuler les résultats.
     */
    public FilenameFilterList(Collection<FilenameFilterEx> filters) {
        // Recopie de la liste dans un tableau des bons types
        this.filters = filters.toArray(new FilenameFilterEx[filters.size()]);
    }

    /**
     * Logical AND: the first refusal stops the loop. An empty list accepts everything.
     */
    public boolean accept(File dir, String name, File pathname) {
        // Pour chaque filtre
        for (int i = 0; i < filters.length; i++) {
            // Filtre
            FilenameFilterEx filter = filters[i];

            // On ne s'encombre pas de vérification supplémentaire sur le type du filtre et on délègue l'acceptation simplement
            if (!filter.accept(dir, name, pathname)) {
                return false;
            }
        }

        return true;
    }
}
