/*
 * A menu link with no name, reporting type NEXT, that is not focused but is activated on focus.
 */
package org.galbetec.web;

/** "Next" link in the HP menu. */
public class HPMenuNext
    extends HPMenuLink
{
    public HPMenuNext (String url)
    {
        super (null, url, false, true);
    }
    
    public HPMenuNext (String url, String icone)
    {
        super (null, url, icone, false, true);
    }
    
    public int getType ()
    {
        return NEXT;
    }
}
