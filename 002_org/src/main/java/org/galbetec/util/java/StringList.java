package org.galbetec.util.java;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <p>
 * ArrayList des chaines de caractères avec des méthodes de travail supplémentaires.
 * </p>
 */
public class StringList extends ArrayList<String> {
    public static final long serialVersionUID = 1;

    /**
     * Fonction testant l'existence d'un champ dans la liste.
     * 
     * @param s La valeur à tester.
     * @return Le champ est présent dans la liste.
     */
    public boolean contains(String s) {
        String c;

        // A null element in the list throws NullPointerException, while a null argument returns
        // false.
        for(Iterator iterator = iterator(); iterator.hasNext();) {
            c = (String) iterator.next();

            if(c.equals(s))
                return true;
        }

        return false;
    }
}
