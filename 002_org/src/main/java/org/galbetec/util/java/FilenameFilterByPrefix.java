package org.galbetec.util.java;

import java.io.File;

public class FilenameFilterByPrefix extends FilenameFilterEx {

    private final String[] filePrefs;
    private final boolean accept;

    /**
     * @param filePrefs les préfixes des fichiers refusés.
     */
    public FilenameFilterByPrefix(String[] filePrefs) {
        // Without a flag the given prefixes mean rejection, the reverse of
        // FilenameFilterByExtension.
        this(filePrefs, false);
    }

    /**
     * @param filePrefs les préfixes des fichiers.
     * @param accept Accepter les fichiers ayant l'un des préfixes, les refuser sinon
     */
    public FilenameFilterByPrefix(String[] filePrefs, boolean accept) {
        // The array is shared, not copied: later changes by the caller change the filter. The
        // prefix test is case-sensitive.
        this.filePrefs = filePrefs;
        this.accept = accept;
    }

    /**
     * Directories get no special case here and are filtered by name like files.
     */
    public boolean accept(File dir, String name, File pathname) {
        // Pour chaque préfixe
        for(int i = 0; i < filePrefs.length; i++) {
            // Préfixe
            String filePref = filePrefs[i];

            // On vérifie si le nom du fichier débute par le préfixe
            if (name.startsWith(filePref)) {
                return accept;
            }
        }

        return !accept;
    }
}
