package org.galbetec.web;

public interface HPMenuItem
{
    /**
     * Values returned by getType to tell menu entry kinds apart.
     */
    public static final int SEPARATOR = 1;
    
    public static final int LINK = 2;
    
    public static final int PREVIOUS = 3;
    
    public static final int NEXT = 4;
    
    public static final int TITLE = 5;
    
    /** Return the type. Should be one of the static constants. */
    public int getType();
}
