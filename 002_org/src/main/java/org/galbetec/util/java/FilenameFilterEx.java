package org.galbetec.util.java;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

/**
 * <p>
 * La classe implémente toutes les méthodes définies dans les classes FilenameFilter et FileFilter.<br/>
 * Le but est de n'avoir plus qu'une méthode à implémenter. Les autres méthodes nécessitant que cette implémentation appellent cette unique méthode à
 * implémenter.
 * </p>
 */
abstract public class FilenameFilterEx implements FilenameFilter, FileFilter {

    /**
     * Both interface methods feed the single abstract method so subclasses have one place to
     * decide.
     */
    public boolean accept(File dir, String name) {
        return accept(dir, name, new File(dir, name));
    }

    public boolean accept(File pathname) {
        // A bare name without a parent passes a null dir.
        return accept(pathname.getParentFile(), pathname.getName(), pathname);
    }

    abstract public boolean accept(File dir, String name, File pathname);
}
