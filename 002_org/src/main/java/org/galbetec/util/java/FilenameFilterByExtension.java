package org.galbetec.util.java;

import java.io.File;

public class FilenameFilterByExtension extends FilenameFilterEx {

    private final String[] fileExts;
    private final boolean accept;

    /**
     * @param fileExts Les extensions acceptées.
     */
    public FilenameFilterByExtension(String[] fileExts) {
        this(fileExts, true);
    }

    /**
     * @param fileExts Les extensions acceptées si accept est à true, sinon les extensions refusées
     * @param accept   Accepter les extensions spécifiées, refuser sinon
     */
    public FilenameFilterByExtension(String[] fileExts, boolean accept) {
        // Extensions are given without the dot; ".mp3" is built from "mp3" so that "xmp3" does not
        // match.
        this.accept = accept;
        this.fileExts = new String[fileExts.length];
        // Copied so later changes to the caller's array have no effect.
        System.arraycopy(fileExts, 0, this.fileExts, 0, fileExts.length);
        for(int i = 0; i < this.fileExts.length; i++) {
            this.fileExts[i] = "." + this.fileExts[i];
        }
    }

    public boolean accept(File dir, String name, File pathname) {
        // On accepte toujours les répertoires, peu importe leur nom
        if (pathname.isDirectory()) {
            return true;
        }

        // Pour chaque filtre
        for(int i = 0; i < fileExts.length; i++) {
            // Extension
            String fileExt = fileExts[i];

            // On vérifie si le nom du fichier est finit par l'extension acceptée
            if (name.regionMatches(true, name.length() - fileExt.length(), fileExt, 0, fileExt.length())) {
                return accept;
            }
        }

        // No extension matched: rejected in accept mode, accepted in reject mode.
        return !accept;
    }
}
