/*
 * Collects what a Freebox page needs before it is rendered: meta entries, link relations keyed by
 * remote-control button, a background URL, a list of services, two key-enable flags and extra
 * header code. Most setters are thin wrappers that write one fixed key into the metas or links
 * maps through addMeta and addLink. Writing a key again replaces the previous value, so the last
 * call wins. Services are inner objects, and the short newService form binds their URL to the
 * page's current background. getAdditionnalHeaderCode combines the header buffer with a script
 * built from the refresh meta. metaEncode, metaDecode and isMetaLink are static helpers for URLs.
 */
package org.galbetec.web;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HP page context for freebox generation.
 */
public class FBPageContext
{
    /**
     * isMetaLink tests for this exact suffix; the check is case-sensitive and only matches at the
     * very end of the URL.
     */
    private static final String META_ENCODE_TRUE = "&metaEncode=true";

    // All metas.
    protected final Map<String,String> metas = new HashMap<String,String>();

    // All links.
    protected final Map<String,String> links = new HashMap<String,String>();

    // All services.
    protected List<Service> services = new ArrayList<Service>();

    // Url of the background picture.
    protected String background;

    // Enable keys programKeyEnabled
    protected boolean programKeyEnabled = false;

    // Enable keys volumeKeyEnabled
    protected boolean volumeKeyEnabled = false;

    // Additionnal headers to add.
    protected StringBuffer additionnalHeaderCode = new StringBuffer();

    /** Constructor. */
    public FBPageContext()
    {
        // A fresh context starts with this background value rather than null; setBackground
        // replaces it, and an empty string turns the background off.
        this.background = "ts://127.0.0.1";
    }

    /**
     * Add free line for the header to be written in output.
     */
    public void addHeaderCode (String s)
    {
        // Each fragment is appended as is, with no separator, so callers must add their own line
        // breaks or spacing.
        this.additionnalHeaderCode.append (s);
    }

    /** Return the aditionnal header to insert in the HTML. */
    public String getAdditionnalHeaderCode()
    {
        // Insert feature to execute javascript when refresh is filled.
        String refresh = this.metas.get ("refresh");
        // A refresh meta such as "5;url=next.html" is split at ";url=" into "5" and "next.html"
        // and turned into a script roughly like setTimeout("location='next.html'", 5* 1000). This
        // script repeats the meta refresh in JavaScript after the buffered header code.
        if (refresh != null)
        {
            int idx = refresh.indexOf (";url=");
            if (idx >= 0)
            {
                return this.additionnalHeaderCode.toString () + //
                                "<script>setTimeout(\"location='" + //
                                refresh.substring (idx + ";url=".length ()) + //
                                "'\", " + //
                                refresh.substring (0, idx) + //
                                "* 1000);</script>";
            }
            else
            {
                // A refresh with no ";url=" part, such as the "none" value from setRefreshNone,
                // gets only this console message, and the header is returned without the script.
                System.out.println ("refresh malformed, cannot extract url to activate javascript version");
            }
        }

        return this.additionnalHeaderCode.toString ();
    }

    /**
     * Return the background, could be an empty string if no background is requested.
     */
    public String getBackground()
    {
        return this.background;
    }

    /**
     * Set the background for the page. Pass an empty string to disable it.
     */
    public void setBackground (String background)
    {
        this.background = background;
    }

    /**
     * Add a new service.
     */
    public void addService (Service service)
    {
        this.services.add (service);
    }

    public void setServices (Service [] service)
    {
        // The array is copied into a new ArrayList because Arrays.asList gives a fixed-size list
        // that addService could not add to. Any earlier service list is dropped.
        this.services = new ArrayList<Service> (Arrays.asList (service));
    }

    /**
     * Return services,
     */
    public List getServices()
    {
        // Callers get a read-only view of the current list. setServices replaces the list object,
        // so a view obtained before that call keeps showing the old services.
        return Collections.unmodifiableList (this.services);
    }

    /**
     * Add a meta.
     */
    public void addMeta (String name, String content)
    {
        // A second call with the same name replaces the stored content instead of adding another
        // meta.
        this.metas.put (name, content);
    }

    /**
     * Get all metas.
     * 
     */
    public Map getMetas()
    {
        return Collections.unmodifiableMap (this.metas);
    }

    public void setRefresh (String url)
    {
        this.setRefresh (0, url);
    }

    public void setRefresh (int seconds, String url)
    {
        // For example, seconds 5 and url "next.html" store "5;url=next.html", which is the format
        // getAdditionnalHeaderCode parses.
        this.addMeta ("refresh", Integer.toString (seconds) + ";url=" + url);
    }

    public void setRefreshNone()
    {
        // Stores "none" under the same key, so it replaces any earlier refresh. Because "none" has
        // no ";url=", no refresh script is produced.
        this.addMeta ("refresh", "none");
    }

    public void setDisappear (String url)
    {
        this.addMeta ("disappear", url);
    }

    public void setNoPicture (String url)
    {
        this.addMeta ("nopicture", url);
    }

    public void setChannel (int nb)
    {
        this.addMeta ("channel", Integer.toString (nb));
    }

    public void setSettingsPage (String url)
    {
        this.addMeta ("settings_page", url);
    }

    public void setChannelPage (String url)
    {
        this.addMeta ("channel_page", url);
    }

    public void setNochannelPage (String url)
    {
        this.addMeta ("nochannel_page", url);
    }

    public void setHomePage (String url)
    {
        this.addLink ("home", url);
    }

    public void setLovePage (String url)
    {
        this.addMeta ("love_page", url);
        // The love page is recorded twice, once as a meta and once as the "love" link.
        this.addLink ("love", url);
    }

    public void setLovePageLong (String url)
    {
        this.addLink ("love2", url);
    }

    public void setMailPage (String url)
    {
        this.addLink ("mail", url);
    }

    public void setMailPageLong (String url)
    {
        this.addLink ("mail2", url);
    }

    public void setStarPage (String url)
    {
        this.addLink ("star", url);
    }

    public static String metaEncode (String url)
    {
        // Here, replace % by %% and =%%d into =%d.
        url = url.replaceAll ("%", "%%");
        // Every % is doubled first, and then the "=%%d" placeholders are put back. For example,
        // "a=%d&b=50%" becomes "a=%%d&b=50%%" and ends as "a=%d&b=50%%".
        url = url.replaceAll ("=%%d", "=%d");
        return url;
    }

    public static String metaDecode (String url)
    {
        // Here, replace _p by % and __ by _.
        url = url.replaceAll ("(?<!_)((?:__)*)_p", "$1%");
        // Order matters: "_p" is replaced before "__" collapses, and only when it follows an even
        // run of underscores. A sequence like "__p" therefore gives "_p" and not "_%".
        url = url.replaceAll ("__", "_");
        // For example, "a___pb" becomes "a__%b" after the first step and "a_%b" after the second.
        return url;
    }

    public static boolean isMetaLink (String url)
    {
        // Only the suffix is tested; the rest of the URL is not inspected.
        return url.endsWith (META_ENCODE_TRUE);
    }

    /**
     * Add a link.
     */
    public void addLink (String rel, String href)
    {
        this.links.put (rel, href);
    }

    public Map getLinks()
    {
        return Collections.unmodifiableMap (this.links);
    }

    public void setBlueLink (String href)
    {
        this.addLink ("blue", href);
    }

    public void setGreenLink (String href)
    {
        this.addLink ("green", href);
    }

    public void setRedLink (String href)
    {
        this.addLink ("red", href);
    }

    public void setYellowLink (String href)
    {
        this.addLink ("yellow", href);
    }

    public void setGuideLink (String href)
    {
        this.addLink ("guide", href);
    }

    public void setOptionsLink (String href)
    {
        this.addLink ("options", href);
    }

    public void setHelpLink (String href)
    {
        this.addLink ("help", href);
    }

    public void setInfoLink (String href)
    {
        this.addLink ("info", href);
    }

    public void setPauseLink (String href)
    {
        this.addLink ("pause", href);
        // One href serves both the pause and the play keys.
        this.addLink ("play", href);
    }

    public void setRecLink (String href)
    {
        this.addLink ("rec", href);
    }

    public void setStopLink (String href)
    {
        this.addLink ("stop", href);
    }

    public void setProgrammUpLink (String href)
    {
        // Taking over a program key turns the program-key flag off. A later
        // setProgramKeyEnabled(true) turns it back on, so the order of calls decides the final
        // state.
        this.setProgramKeyEnabled (false);
        this.addLink ("up", href);
    }

    public void setProgrammDownLink (String href)
    {
        this.setProgramKeyEnabled (false);
        this.addLink ("down", href);
    }

    public void setRightLink (String href)
    {
        this.setVolumeKeyEnabled (false);
        this.addLink ("right", href);
    }

    public void setLeftLink (String href)
    {
        this.setVolumeKeyEnabled (false);
        this.addLink ("left", href);
    }

    public void setStartLink (String href)
    {
        // Writes the same "star" link key as setStarPage, so whichever of the two is called last
        // decides the link.
        this.addLink ("star", href);
    }

    public void setSharpLink (String href)
    {
        this.addLink ("sharp", href);
    }

    public void setPrevLink (String href)
    {
        this.addLink ("prev", href);
    }

    public void setNextLink (String href)
    {
        this.addLink ("next", href);
    }

    public void setRevLink (String href)
    {
        this.addLink ("rev", href);
    }

    public void setFwdLink (String href)
    {
        this.addLink("fwd", href);
    }

    public class ActualBackGround implements ServiceUrl
    {
        public String toString()
        {
            // The background is read each time toString runs, so services made with the short
            // newService form follow later setBackground calls.
            return FBPageContext.this.getBackground();
        }
    }

    /**
     * Create a new service.
     */
    public Service newService (int num, String shortName, String page)
    {
        return new Service (num, shortName, page);
    }

    /**
     * Create a new service.
     */
    public Service newService (String sid, int num, String code, String shortname, ServiceUrl url, String page)
    {
        return new Service (sid, num, code, shortname, url, page);
    }

    public class Service
    {
        // Service id.
        private String sid = null;

        // Stream number.
        private int num = -1;

        // Stream code.
        private String code = null;

        // Short name.
        private String shortname = null;

        // Url.
        private ServiceUrl url = null;

        // Page.
        private String page = null;

        private Service (int num, String shortName, String page)
        {
            // With the short constructor the service id is the decimal form of num, for example 7
            // gives "7"; code stays null, and the URL is the live background.
            this.sid = Integer.toString (num);
            this.num = num;
            this.shortname = shortName;
            this.url = new ActualBackGround ();
            this.page = page;
        }

        private Service (String sid, int num, String code, String shortname, ServiceUrl url, String page)
        {
            this.sid = sid;
            this.num = num;
            this.code = code;
            this.shortname = shortname;
            this.url = url;
            this.page = page;
        }

        public String getCode()
        {
            return this.code;
        }

        public int getNum()
        {
            return this.num;
        }

        public String getPage()
        {
            return this.page;
        }

        public String getShortname()
        {
            return this.shortname;
        }

        public String getSid()
        {
            return this.sid;
        }

        public ServiceUrl getUrl()
        {
            return this.url;
        }
    }

    public interface ServiceUrl 
    {
        /**
         * Implementations give their URL through toString, which is how ActualBackGround reports
         * the page background.
         */
        public String toString();
    }

    /**
     * Return program keys configuration.
     */
    public boolean isProgramKeyEnabled()
    {
        return this.programKeyEnabled;
    }

    /**
     * Enable or disable program keys.
     */
    public void setProgramKeyEnabled (boolean programKeyEnabled)
    {
        this.programKeyEnabled = programKeyEnabled;
    }

    /**
     * Return volume keys configuration.
     */
    public boolean isVolumeKeyEnabled()
    {
        return this.volumeKeyEnabled;
    }

    /**
     * Enable or disable volume keys.
     */
    public void setVolumeKeyEnabled (boolean volumeKeyEnabled)
    {
        this.volumeKeyEnabled = volumeKeyEnabled;
    }
}
