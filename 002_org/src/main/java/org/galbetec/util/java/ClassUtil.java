package org.galbetec.util.java;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class ClassUtil {

    /**
     * @param classType Le type de la classe.
     * @param fieldName Nom du champ à vérifier dans la classe.
     * @return Le champ est un attribut persistant.
     */
    public static boolean isPersistentField(Class<?> classType, String fieldName) {
        boolean retour = false;

        // On récupère tous les attributs de la classe
        Field[] fs = getAllFields(classType);

        // On recherche le champ
        Field f = null;
        // Subclass fields come first in getAllFields, so a field hiding a superclass field of the
        // same name is the one tested.
        for(int i = 0; i < fs.length && f == null; i++) {
            if(fs[i].getName().equals(fieldName)) {
                f = fs[i];
            }
        }

        // On vérifie que le champ existe
        if(f != null) {
            // On définit qu'un champ peut être persistent si il n'est pas abstract, static, transient ou final
            retour = (!Modifier.isAbstract(f.getModifiers()) && !Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()));
        }

        return retour;
    }

    /**
     * @param classType Le type de la classe.
     * @return Les différents attributs de la classe et de ses superclasses.
     */
    public static Field[] getAllFields(Class<?> classType) {
        // On définit la liste des attributs possibles

        ArrayList<Field> al = new ArrayList<Field>();
        Class<?> current = classType; // On initialise l'itération

        // On vérifie qu'il existe une classe à itérer
        if(current != null) {
            // Walks up to and including Object, so inherited private fields are returned as well;
            // an interface or primitive type only yields its own declared fields.
            do {
                // On récupère les attributs de la classe courante
                Field[] f = current.getDeclaredFields();

                // On enregistre les attributs trouvés dans la liste
                for(int i = 0; i < f.length; i++) {
                    al.add(f[i]);
                }

                // La classe itérée est désormais sa superclasse
                current = current.getSuperclass();

            } while(current != null);
        }

        // On renvoie la liste sous la forme tableau (bien que l'on puisse utiliser la structure List)
        return al.toArray(new Field[] {});
    }

    /**
     * <p>
     * On fait appel à une méthode sans paramètres.
     * </p>
     *
     * @param obj Objet qui possède la méthode
     * @param methodName Nom de la méthode
     * @return Résultat de la méthode sur l'objet
     */
    public static Object invokeMethod(Object obj, String methodName) {
        Object retour = null;

        // Only public methods without parameters are found, inherited ones included; a missing
        // method or one that throws is printed and gives null, the same result as a method that
        // returns null.
        try {
            // On récupère la méthode
            Method method = obj.getClass().getMethod(methodName, null);

            // Si la méthode existe
            if (method == null)
                return retour;

            // A static method is also accepted; obj is then ignored by invoke.
            return method.invoke(obj, null);

        } catch (NoSuchMethodException exc) {
            // Trace en cas d'erreur
            System.out.println(exc);

        } catch (InvocationTargetException exc) {
            // Trace en cas d'erreur
            System.out.println(exc);

        } catch (IllegalAccessException exc) {
            // Trace en cas d'erreur
            System.out.println(exc);
        }

        return retour;
    }

}
