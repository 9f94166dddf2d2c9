package org.galbetec.util.java;

/**
 * Classe qui rassemble quelques utilitaires Java.
 */
public class JavaUtils {
    
    /**
     * Indique si la version de la JVM est OK, c'est à dire >= 1.5
     * 
     * @return boolean La version de la JVM est supérieur ou égale à 1.5
     */
    public static boolean isJavaVersionOK() {
        boolean passed = false;
        String version  = System.getProperty("java.version");
        // Format "1.x..." jusqu'à Java 8, puis "x..." à partir de Java 9
        String version2 = version.startsWith("1.") ? version.substring(2, 3) : version.split("[.\\-+_]")[0];

        // A version string with no leading number throws NumberFormatException.
        if (Integer.parseInt(version2)>=5) {
        	passed = true;
        }

        return passed;
    }

}
