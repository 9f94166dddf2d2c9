package org.galbetec.web;

/**
 * Separator in the HP menu.
 */
public class HPMenuSeparator 
    implements HPMenuItem
{
    /**
     * Has no state; only its type marks the gap between entries.
     */
    public int getType ()
    {
        return SEPARATOR;
    }
}
