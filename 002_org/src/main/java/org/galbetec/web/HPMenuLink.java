/*
 * Models clickable entries of the HP menu. Every constructor ends in the five-argument one; the
 * icon, focus and activate-on-focus default to null, false and false. The constructor that takes a
 * page context decides focus by comparing the link with the current page URL. Each subclass fixes
 * the type code that getType returns and its own constructor defaults.
 */
package org.galbetec.web;

import org.galbetec.util.WebUtil;

/**
 * Link in the HP menu.
 */
public class HPMenuLink
    implements HPMenuItem
{
    
    //---------------------------------------------------------------------
    // Instance variables
    
    private final String name;
    
    private final String url;
    
    private String icone;
    
    private boolean focused;
    
    private boolean activateOnFocus;
    
    /**
     * Starts false and is only changed through its setter.
     */
    private boolean alreadyFitToWidth;
    
    //---------------------------------------------------------------------
    // Constructors
    
    public HPMenuLink (String name, String url)
    {
        this (name, url, (String) null);
    }
    
    public HPMenuLink (String name, String url, String icone)
    {
        this (name, url, icone, false, false);
    }
    
    public HPMenuLink (String name, String url, String icone, boolean focused)
    {
        this (name, url, icone, focused, false);
    }
    
    public HPMenuLink (String name, String url, boolean focused)
    {
        this (name, url, null, focused, false);
    }
    
    public HPMenuLink (String name, String url, HPPageContext hppc)
    {
        // The link counts as focused when its local URL, with the WAIT parameter removed, equals
        // the page's local URL. The regex also drops a preceding "&", so "p?a=1&WAIT=true" becomes
        // "p?a=1", but "p?WAIT=TRUE&a=1" becomes "p?&a=1".
        this (name, url, null, WebUtil.getLocalUrl (hppc.getRequest (), url).replaceAll ("(&)?WAIT=(TRUE|true)", "").equals (
                hppc.getLocalURL ()), false);
    }
    
    public HPMenuLink (String name, String url, boolean focused, boolean activateOnFocus)
    {
        this (name, url, null, focused, activateOnFocus);
    }
    
    public HPMenuLink (String name, String url, String icone, boolean focused, boolean activateOnFocus)
    {
        this.name = name;
        this.url = url;
        this.icone = icone;
        this.focused = focused;
        this.activateOnFocus = activateOnFocus;
    }
    
    public int getType ()
    {
        return LINK;
    }
    
    public String getName ()
    {
        return name;
    }
    
    public String getUrl ()
    {
        return url;
    }
    
    public boolean isFocused ()
    {
        return focused;
    }
    
    public void setFocused (boolean focused)
    {
        this.focused = focused;
    }
    
    public boolean isActivateOnFocus ()
    {
        return activateOnFocus;
    }
    
    public void setActivateOnFocus (boolean activateOnFocus)
    {
        this.activateOnFocus = activateOnFocus;
    }
    
    public boolean isAlreadyFitToWidth ()
    {
        return alreadyFitToWidth;
    }
    
    public void setAlreadyFitToWidth (boolean alreadyFitToWidth)
    {
        this.alreadyFitToWidth = alreadyFitToWidth;
    }
    
    public String getIcone ()
    {
        return icone;
    }
    
    public void setIcone (String icone)
    {
        this.icone = icone;
    }
}
