/*
 * Comparator that orders objects, ignoring case, by the String returned from a no-argument getter
 * named at construction; sort applies it to a list in place.
 */
package org.galbetec.data;

/**
 * Sorter pour classer les items
 */
public class MediaItemSorter implements java.util.Comparator {
    
    java.lang.reflect.Method method = null;
    String methodeName = "";
    
    public MediaItemSorter(String methodeName) {
        this.methodeName = methodeName;
    }
    
    private boolean initMethod(Object o1) {
        try {
            this.method = o1.getClass().getMethod(methodeName, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    public int compare(Object o1, Object o2) {
        // The Method is looked up once from the first object's class and then reused; a missing
        // getter, a null value or any invocation failure makes the pair compare as equal (0).
        if (this.method == null && !initMethod(o1)) return 0;
        
        try {
            String val1 = (String) this.method.invoke(o1, null);
            String val2 = (String) this.method.invoke(o2, null);
            return val1.compareToIgnoreCase(val2);
        } catch (Exception e) {
            return 0;
        }
    }
    
    public static void sort(java.util.List list, String methodName) {
        java.util.Collections.sort(list, new MediaItemSorter(methodName));
    }
}
