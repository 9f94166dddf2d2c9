/*
 * A menu title that holds only a fixed name and reports type TITLE.
 */
package org.galbetec.web;

/** Title in the HP menu. */
public class HPMenuTitle
    implements HPMenuItem
{
    private final String name;
    
    public HPMenuTitle (String name)
    {
        this.name = name;
    }
    
    public String getName ()
    {
        return name;
    }
    
    public int getType ()
    {
        return TITLE;
    }
}
