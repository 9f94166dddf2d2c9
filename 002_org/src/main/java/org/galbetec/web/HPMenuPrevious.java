/*
 * A menu link with no name, reporting type PREVIOUS, that is not focused but is activated on
 * focus.
 */
package org.galbetec.web;

/** "Previous" link in the HP menu. */
public class HPMenuPrevious
    extends HPMenuLink
{
    public HPMenuPrevious (String url)
    {
        super (null, url, false, true);
    }
    
    public HPMenuPrevious (String url, String icone)
    {
        super (null, url, icone, false, true);
    }
    
    public int getType ()
    {
        return PREVIOUS;
    }
}
