package org.galbetec.util.java;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Invalid pattern: the filter rejects every file but still lets directories through.
 */
public class FilenameFilterByPattern extends FilenameFilterEx {

    // Les attributs

    private String filter;
    private Pattern pattern;
    boolean valid = false;

    /**
     * @param f Pattern accepté à l'entrée.
     */
    public FilenameFilterByPattern(String f) {
        this.filter = f;

        try {
            // On essaye d'instancier pattern
            this.pattern = Pattern.compile(this.filter, Pattern.CASE_INSENSITIVE);
            this.valid = true;

        } catch (PatternSyntaxException exc) {
            // Une exception a été levée lors de la tentative de création du pattern
            System.out.println("Le pattern " + this.filter + " est invalide.");
        }
    }

    /**
     * Fonction utilisée pour cibler le pattern dans le fichier. On teste que la psotion du pattern est comprise dans le nomd u fichier.
     * 
     * @param dir Le répertoire
     * @param name Le nom du fichier.
     * @return Le pattern est contenu dans le fichier
     */
    public boolean acceptInto(File dir, String name) {
        boolean retour = false;
        
        // A pattern that failed to compile leaves valid false, so every name is refused.
        if(this.valid == true) {
            // Le matcher en charge de tester la validité
            Matcher m = this.pattern.matcher(name);
            
            // On vérifie si le nom valide le pattern
            if(m.find()) {
                retour = true;
            }
        }
        
        return retour;
    }
    
    public boolean accept(File dir, String name) {
        boolean retour = false;
        
        // On accepte toujours les répertoires, peu importe leur nom
        if (new File(dir, name).isDirectory()) {
            return true;
        }
        
        if(this.valid == true) {
            // Le matcher en charge de tester la validité
            Matcher m = this.pattern.matcher(name);
            
            // On vérifie si le nom valide le pattern
            if(m.matches()) {
                retour = true;
            }
        }
        
        return retour;
    }

    /**
     * Directories pass even when the pattern is invalid.
     */
    public boolean accept(File dir, String name, File pathname) {
        // On accepte toujours les répertoires, peu importe leur nom
        if (pathname.isDirectory()) {
            return true;
        }
        
        return accept(dir, name);
    }
}
