/*
 * Builds the per-request page state that JSP views read when they render menus, navigation links,
 * media lists and player metadata, and adapts the output to the client type found in the
 * User-Agent header. A page creates the context, which installs default links and display metas.
 * It then calls setRequest, which captures display defaults, loads the navigation path kept in the
 * HPSession under "NAVPATH", derives the up link and sets the player profile on both controllers.
 * Later calls such as setNavLevel, setCurrentPage, setPlayPage and setFavorite refine the
 * colour-button links and metas. The HTML helpers emit one markup form for clients that isFreeBox
 * accepts and another for ordinary browsers.
 */
package org.galbetec.web;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.galbetec.data.Film;
import org.galbetec.data.FreeBoxTV;
import org.galbetec.data.MediaItem;
import org.galbetec.data.Music;
import org.galbetec.data.WEBClip;
import org.galbetec.data.WEBRadio;
import org.galbetec.data.WEBTV;
import org.galbetec.util.HPConf;
import org.galbetec.util.HPSession;
import org.galbetec.util.ImageUtil;
import org.galbetec.util.MMPConfig;
import org.galbetec.util.StringUtil;
import org.galbetec.util.SubtitleUtil;
import org.galbetec.util.VLCControl;
import org.galbetec.util.WebUtil;
import org.galbetec.util.pifreeplayer.PFPControl;

/**
 * Adds navigation history, paging, favorites, command areas and HTML helpers on top of
 * FBPageContext, whose metas, links and services it fills through inherited setters.
 */
public class HPPageContext extends FBPageContext {

    /**
     * Null until setRequest runs; every client test reads its User-Agent header from this request.
     */
    private HttpServletRequest request;
    /**
     * Menu entries in insertion order; getMenuItems exposes them read-only.
     */
    private List<HPMenuItem> menus = new ArrayList<HPMenuItem>();
    private String menuTitle = null;
    private String menuInfo = null;
    private String serviceName = null;
    private String headerTitle = null;

    private String previousPageUrl = null;
    private String nextPageUrl = null;

    private Favorite favorite = null;

    /**
     * Index in navPath where setNavLevel records the current page; level 0 holds the home page.
     */
    private int navLevel = 1;
    /**
     * Index of the nearest lower non-null navPath entry; -1 means setNavLevel has not found one,
     * so getUpUrl falls back to the deepest stored entry.
     */
    private int upLevel = -1;
    /**
     * Shared with the session under "NAVPATH", so changes made here persist for the next page of
     * the same session.
     */
    private ArrayList<String> navPath = null;
    private String localURL = null;
    /**
     * Must be set before setRequest to suppress the screensaver refresh, because setRequest checks
     * it only once.
     */
    private boolean temporaryPage = false;
    private boolean playPage = false;
    private boolean focusSetOnPage = false;

    private StringBuffer topCommand = new StringBuffer();
    /**
     * -1 means no height has been set.
     */
    private int topCommandHeigth = -1;
    private String topCommandPage = null;
    private StringBuffer bottomCommand = new StringBuffer();
    /**
     * 1-based position of this page among the inherited services; 0 means none was set.
     */
    private int currentPage = 0;

    /**
     * Installs default links and display metas before any request is attached. With the request
     * still null, isFreeBox returns true, so the settings page is meta-encoded here, while
     * isFreeBoxHD returns false, so setMailPage adds no "swap" link.
     */
    public HPPageContext() {
        setSettingsPage("/main.jsp");
        setHomePage("/main.jsp");
        setLovePage("none");
        setLovePageLong("none");
        setHelpLink("none");
        setMailPage("none");
        setMailPageLong("none");
        setInfoLink("/info.jsp");
        setOptionsLink("/options/options.jsp");
        setGuideLink("/playlist.jsp");
        addMeta("prompt", HPConf.getString(HPConf.SERVICES_PROMPT));

        addMeta("video_output_scale", "100");
        addMeta("denc_brightness", HPConf.getString(HPConf.OPTIONS_VIDEO_BRIGHTNESS));
        addMeta("denc_contrast", HPConf.getString(HPConf.OPTIONS_VIDEO_CONTRAST));
        addMeta("denc_saturation", HPConf.getString(HPConf.OPTIONS_VIDEO_SATURATION));
        // An empty output-mode setting adds no meta, which leaves the device default in place.
        if (!HPConf.getString(HPConf.OPTIONS_VIDEO_OUTPUT_MODE).equals("")) {
            addMeta("display_video_output", HPConf.getString(HPConf.OPTIONS_VIDEO_OUTPUT_MODE));
        }

        // Field initializers run before this body, so the declaration of startTime further down
        // does not reset this value.
        startTime = System.currentTimeMillis();
        // Clears the background image remembered for the previous page in the session.
        HPSession.set("LASTBGIMAGE", null);
    }
    /**
     * Static, so the first request that supplies these values fixes them for every later context
     * in the JVM.
     */
    static String display_aspect_ratio_def = null;
    static String display_scaling_def = null;
    static String display_aspect_ratio_conversion_def = null;

    /**
     * Clients without "-ppp" count as wide when a captured aspect-ratio default exists and is not
     * "4/3". For example, "16/9" gives true and a null default gives false. Clients with "-ppp"
     * count as wide only when the conversion default equals "ignore".
     */
    public boolean is169() {
        if (getUserAgent().indexOf("-ppp") == -1) {
            if (display_aspect_ratio_def != null && !display_aspect_ratio_def.equals("4/3")) {
                return true;
            }
        } else {
            if (display_aspect_ratio_conversion_def != null && display_aspect_ratio_conversion_def.equals("ignore")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Records the display defaults from request parameters, but only while they are still null and
     * only for clients without "-ppp". It also switches subtitle display off; setPlayPage turns it
     * back on for play pages.
     */
    private void initMetaFormat(HttpServletRequest request) {
        if (getUserAgent().indexOf("-ppp") == -1) {
            if (display_aspect_ratio_def == null) {
                display_aspect_ratio_def = request.getParameter("display_aspect_ratio_def");
            }
            if (display_scaling_def == null) {
                display_scaling_def = request.getParameter("display_scaling_def");
            }
        }

        addMeta("spu_display", "off");
    }

    /**
     * Must run before setNavLevel, getUpUrl and the client checks that need the request. It loads
     * or creates the session navigation path, sets the refresh metas and picks the player profile.
     */
    public void setRequest(HttpServletRequest request) {
        this.request = request;
        initMetaFormat(request);

        localURL = WebUtil.getLocalUrl(this.request);
        setYellowLink(localURL);
        // A missing path starts at the home page, so getUpUrl always has entry 0 to fall back on.
        navPath = (ArrayList<String>) HPSession.get("NAVPATH");
        if (navPath == null) {
            navPath = new ArrayList<String>(10);
            navPath.add("/main.jsp");
            HPSession.set("NAVPATH", navPath);
        }

        // Called before setNavLevel has run, so upLevel is still -1 and this returns the deepest
        // non-null entry left by earlier pages.
        String upUrl = getUpUrl();
        setUpUrl(upUrl);
        // Reloads the current page after 60 seconds by default.
        addMeta("blank", "60;url=" + getLocalURL());

        if (!isTemporaryPage()) {

            if (isFreeBox()) {

                int screenSaverDelay = HPConf.getInt(HPConf.SLIDESHOW_DELAY);
                boolean slideshowActivated = HPConf.getBool(HPConf.SLIDESHOW_ACTIVATED);

                // The delay is in minutes. A delay of 5 adds "300;url=/screensaver.jsp", and a
                // delay of 0 or an inactive slideshow adds nothing.
                if (slideshowActivated && screenSaverDelay != 0) {
                    addMeta("blank", (screenSaverDelay * 60) + ";url=/screensaver.jsp");
                }

            }
        }

        setBackground("ts://127.0.0.1");

        // "Auto" selects "v5" for clients that isFreeBoxHD accepts and "v4" for all others. Any
        // other setting is passed through as is, and both controllers always receive the same
        // value.
        if (HPConf.getString(HPConf.VLC_PROFIL).equals("Auto")) {
            if (isFreeBoxHD()) {
                VLCControl.shareInstance().setVlcProfil("v" + 5);
                PFPControl.shareInstance().setVlcProfil("v" + 5);
            } else {
                VLCControl.shareInstance().setVlcProfil("v" + 4);
                PFPControl.shareInstance().setVlcProfil("v" + 4);
            }
        } else {
            VLCControl.shareInstance().setVlcProfil(HPConf.getString(HPConf.VLC_PROFIL));
            PFPControl.shareInstance().setVlcProfil(HPConf.getString(HPConf.VLC_PROFIL));
        }
    }

    public HttpServletRequest getRequest() {
        return this.request;
    }
    /**
     * Set in the constructor; getPageTime measures from that moment.
     */
    private long startTime = 0;

    public long getPageTime() {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * A null user agent is accepted. Otherwise the agent must start with "freebox" or "fws", so
     * "Mozilla/5.0" gives false.
     */
    public static boolean isFreeBox(String useragent) {
        if (useragent != null && !useragent.startsWith("freebox") && !useragent.startsWith("fws")) {
            return false;
        }
        return true;
    }

    /**
     * Returns true while no request is attached, so calls made before setRequest take the set-top
     * branch.
     */
    public boolean isFreeBox() {
        if (request != null && !isFreeBox(request.getHeader("User-Agent"))) {
            return false;
        }
        return true;
    }

    /**
     * Requires a non-null agent starting with "freebox" that also contains "hw:5." or "hd". Unlike
     * isFreeBox, a null agent gives false.
     */
    public static boolean isFreeBoxHD(String useragent) {

        if (!(useragent != null && useragent.startsWith("freebox") && (useragent.indexOf("hw:5.") != -1 || useragent.indexOf("hd") != -1))) {
            return false;
        }
        return true;
    }

    /**
     * Unlike isFreeBox, this returns false when no request is attached.
     */
    public boolean isFreeBoxHD() {
        if (request == null || !isFreeBoxHD(request.getHeader("User-Agent"))) {
            return false;
        }
        return true;
    }

    /**
     * Returns "" for a missing request or header, so the indexOf("-ppp") checks elsewhere need no
     * null test.
     */
    public String getUserAgent() {
        if (request == null || request.getHeader("User-Agent") == null) {
            return "";
        }

        return request.getHeader("User-Agent");
    }

    /**
     * Set-top clients get the value unchanged; other clients get it without its last two
     * characters, so "abcdefgh" becomes "abcdef". The input needs at least two characters.
     */
    public String color(String color) {

        if (isFreeBox()) {
            return color;
        }

        return color.substring(0, color.length() - 2);
    }

    //-------------------------------------------------------------------------------
    // METHODES HPageContext
    //-------------------------------------------------------------------------------
    public void addMenuItem(HPMenuItem item) {
        menus.add(item);
    }

    /**
     * Read-only view over the live list, so items added later still show through it.
     */
    public List getMenuItems() {
        return Collections.unmodifiableList(menus);
    }

    public void setMenuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }

    /**
     * An explicit title wins. Otherwise the title comes from the service's "Title" entry in
     * MMPConfig, and with neither set it is "".
     */
    public String getMenuTitle() {

        if (menuTitle != null) {
            return menuTitle;
        } else if (serviceName != null) {
            return MMPConfig.shareInstance().get(serviceName, "Title", "");
        } else {
            return "";
        }
    }

    public String getMenuInfo() {
        return this.menuInfo;
    }

    public void setMenuInfo(String menuInfo) {
        this.menuInfo = menuInfo;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getHeaderTitle() {
        return this.headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    /**
     * Replaces the inherited service list. The no-channel page becomes the last service's page, or
     * "none" when the array is empty.
     */
    public void setPages(Service[] pages) {
        setServices(pages);
        // Une page non chaine par defaut
        setNochannelPage(pages.length == 0 ? "none" : pages[pages.length - 1].getPage());
    }

    /**
     * Each added page becomes the new no-channel page, so after several calls it points at the
     * last one added.
     */
    public void addPage(int num, String shortName, String page) {
        addService(newService(num, shortName, page));
        setNochannelPage(page);
    }

    /**
     * The page number is 1-based, while the services list is 0-based. With 3 services and page 2,
     * previous is services[0] and next is services[2]. On page 3 no next link is set, and on page
     * 1 no previous link is set.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        setChannel(currentPage);
        if (currentPage > 1 && services.size() > 0) {
            setPreviousPageUrl(services.get(currentPage - 2).getPage());
        }
        if (currentPage < services.size()) {
            setNextPageUrl(services.get(currentPage).getPage());
        }
    }

    /**
     * The previous page drives both the green button and the prev link.
     */
    public void setPreviousPageUrl(String previousPageUrl) {
        this.previousPageUrl = previousPageUrl;
        setGreenLink(this.previousPageUrl);
        setPrevLink(this.previousPageUrl);
    }

    public String getPreviousPageUrl() {
        return previousPageUrl;
    }

    /**
     * The next page drives both the blue button and the next link.
     */
    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
        setBlueLink(this.nextPageUrl);
        setNextLink(this.nextPageUrl);
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    // Favorites
    public Favorite getFavorite() {
        return favorite;
    }

    public void setFavorite(String service, String title, String url) {
        setFavorite(new Favorite(service, title, url));
    }

    /**
     * Each favorite part is URL-encoded into the add-favorites query, and the result is bound to
     * the love page and the help link. Passing a null favorite fails here.
     */
    public void setFavorite(Favorite favorite) {
        this.favorite = favorite;
        String addFavUrl = "/favorites/addfavorites.jsp?SERVICE=" + WebUtil.urlEncode(favorite.getService()) + "&FAVTITLE="
                + WebUtil.urlEncode(favorite.getTitle()) + "&FAVURL=" + WebUtil.urlEncode(favorite.getUrl());

        setLovePage(addFavUrl);
        setHelpLink(addFavUrl);
    }

    public void setTemporaryPage(boolean temporaryPage) {
        this.temporaryPage = temporaryPage;
    }

    public boolean isTemporaryPage() {
        return temporaryPage;
    }

    /**
     * Only a true value adds metas; false records the flag and leaves the metas unchanged. For
     * each display meta, a non-empty configured option wins over the default captured in
     * initMetaFormat.
     */
    public void setPlayPage(boolean playPage) {
        this.playPage = playPage;
        if (playPage) {

            if (getUserAgent().indexOf("-ppp") == -1) {
                // Clients without "-ppp" get aspect ratio and scaling. Each is added only when the
                // configured option or the captured default is present.
                if (!HPConf.getString(HPConf.OPTIONS_VIDEO_ASPECT_RATIO).equals("")
                        || display_aspect_ratio_def != null) {

                    String value = (!HPConf.getString(HPConf.OPTIONS_VIDEO_ASPECT_RATIO).equals("")) ? HPConf.getString(HPConf.OPTIONS_VIDEO_ASPECT_RATIO) : display_aspect_ratio_def;
                    addMeta("display_aspect_ratio", value);
                }
                if (!HPConf.getString(HPConf.OPTIONS_VIDEO_OUTPUT_SCALE_CONVERSION).equals("") || display_scaling_def != null) {
                    String value = (!HPConf.getString(HPConf.OPTIONS_VIDEO_OUTPUT_SCALE_CONVERSION).equals("")) ? HPConf.getString(HPConf.OPTIONS_VIDEO_OUTPUT_SCALE_CONVERSION) : display_scaling_def;
                    addMeta("display_scaling", value);
                }

            } else {
                // Clients with "-ppp" get only the aspect-ratio conversion, from the same
                // option-or-default rule.
                if (!HPConf.getString(HPConf.OPTIONS_VIDEO_ASPECT_RATIO_CONVERSION).equals("") || display_aspect_ratio_conversion_def != null) {
                    String value = (!HPConf.getString(HPConf.OPTIONS_VIDEO_ASPECT_RATIO_CONVERSION).equals("")) ? HPConf.getString(HPConf.OPTIONS_VIDEO_ASPECT_RATIO_CONVERSION) : display_aspect_ratio_conversion_def;
                    addMeta("display_aspect_ratio_conversion", value);
                }
            }

            // This replaces the "100" scale added in the constructor, but only when the option is
            // not empty.
            if (!HPConf.getString(HPConf.OPTIONS_VIDEO_OUTPUT_SCALE).equals("")) {
                addMeta("video_output_scale", HPConf.getString(HPConf.OPTIONS_VIDEO_OUTPUT_SCALE));
            }

            // Turns subtitles on for play pages, reversing the "off" value set in initMetaFormat.
            addMeta("stream_spu", "70(dvbs)");
            addMeta("spu_display", "on");
        }
    }

    public boolean isPlayPage() {
        return playPage;
    }

    public int getNavLevel() {
        return navLevel;
    }

    /**
     * Stores the current URL at navLevel and clears every deeper entry. It then points upLevel at
     * the nearest lower non-null entry and refreshes the red link. For example, with navPath
     * ["/main.jsp","/a.jsp","/b.jsp"], calling setNavLevel(1) on "/c.jsp" gives
     * ["/main.jsp","/c.jsp",null] with an up URL of "/main.jsp".
     */
    public void setNavLevel(int navLevel) {
        this.navLevel = navLevel;

        // Pads with nulls so that set(navLevel) cannot go out of range when the page sits deeper
        // than any page seen before.
        ensureSize(navPath, navLevel + 1);
        navPath.set(navLevel, localURL);
        for (int i = navLevel + 1; i < navPath.size(); i++) {
            navPath.set(i, null);
        }

        // Skipping null gaps lets a jump from level 0 straight to level 3 still lead back to level
        // 0. At level 0 nothing is found and upLevel keeps its earlier value.
        for (int i = navLevel - 1; i >= 0; i--) {
            if (navPath.get(i) != null) {
                upLevel = i;
                break;
            }
        }

        setUpUrl(getUpUrl());
    }

    /**
     * The up URL always goes to the red link and, for clients that isFreeBoxHD accepts, to the
     * start link as well.
     */
    public void setUpUrl(String upurl) {
        setRedLink(upurl);

        if (isFreeBoxHD()) {
            setStartLink(upurl);
        }
    }

    private void ensureSize(ArrayList<String> list, int size) {
        while (list.size() < size) {
            list.add(null);
        }
    }

    /**
     * Uses upLevel once setNavLevel has set it. Otherwise it scans from the end for the deepest
     * non-null entry, and entry 0 is the last fallback.
     */
    public String getUpUrl() {
        if (upLevel != -1) {
            return navPath.get(upLevel);
        }

        for (int i = navPath.size() - 1; i >= 0; i--) {
            if (navPath.get(i) != null) {
                return navPath.get(i);
            }
        }
        return navPath.get(0);
    }

    public String getLocalURL() {
        return localURL;
    }

    public boolean isFocusSetOnPage() {
        return focusSetOnPage;
    }

    public void setFocusSetOnPage(boolean focusSetOnPage) {
        this.focusSetOnPage = focusSetOnPage;
    }

    public void topCommandAppendLn(String s) {
        topCommand.append(s).append("\n");
    }

    public void topCommandAppend(String s) {
        topCommand.append(s);
    }

    public String getTopCommand() {
        return topCommand.toString();
    }

    public int getTopCommandHeigth() {
        return topCommandHeigth;
    }

    public void setTopCommandHeigth(int topCommandHeigth) {
        this.topCommandHeigth = topCommandHeigth;
    }

    public void setTopCommand(String topCommand) {
        this.topCommand = new StringBuffer(topCommand);
    }

    public String getTopCommandPage() {
        return topCommandPage;
    }

    public void setTopCommandPage(String topCommandPage) {
        this.topCommandPage = topCommandPage;
    }

    /**
     * Keeps the shared current skin in line with the client type. Browsers switch to the web skin
     * and set-top clients to the configured skin, but only when the names differ, which avoids
     * reloading on every page.
     */
    public Skin getSkin() {
        Skin skin = SkinManager.getCurrenSkin();

        if (!isFreeBox() && !skin.getName().equals(SkinManager.loadWebSkin().getName())) {
            skin = SkinManager.loadWebSkin();
            SkinManager.setCurrenSkin(skin);
        } else if (isFreeBox() && !skin.getName().equals(SkinManager.loadSkinFromConfig().getName())) {
            skin = SkinManager.loadSkinFromConfig();
            SkinManager.setCurrenSkin(skin);
        }

        return skin;
    }

    /**
     * Static, synchronized variant for callers without a context. It also sets the shared
     * DEFAULT_SKIN by client class before any load. A null agent leaves DEFAULT_SKIN as it was
     * and, because isFreeBox(null) is true, takes the configured-skin branch.
     */
    public static synchronized Skin getSkin(String useragent) {
        if (useragent != null) {
            SkinManager.DEFAULT_SKIN = isFreeBoxHD(useragent) ? "media_stream" : "bgskin";
        }
        Skin skin = SkinManager.getCurrenSkin();

        if (!isFreeBox(useragent) && !skin.getName().equals(SkinManager.loadWebSkin().getName())) {
            skin = SkinManager.loadWebSkin();
            SkinManager.setCurrenSkin(skin);
        } else if (isFreeBox(useragent) && !skin.getName().equals(SkinManager.loadSkinFromConfig().getName())) {
            SkinManager.DEFAULT_SKIN = isFreeBoxHD(useragent) ? "media_stream" : "bgskin";
            skin = SkinManager.loadSkinFromConfig();
            SkinManager.setCurrenSkin(skin);
        }

        return skin;
    }

    /**
     * Clearing "NAVPATH" makes the next setRequest start a fresh path at "/main.jsp".
     */
    public void setSkin(Skin skin) {
        SkinManager.setCurrenSkin(skin);

        HPSession.set("NAVPATH", null);
    }

    public void bottomCommandAppend(String s) {
        bottomCommand.append(s);
    }

    public String getBottomCommand() {
        return bottomCommand.toString();
    }

    public void setBottomCommand(StringBuffer bottomCommand) {
        this.bottomCommand = bottomCommand;
    }

    /**
     * Set-top clients render the text in the Symbol font; browsers get an image whose file name is
     * built from the text, e.g. "A" gives /images/SymbolA.gif.
     */
    public String getSymbol(String txt) {
        if (isFreeBox()) {
            return "<font family=\"Symbol\">" + txt + "</font>";
        } else {
            return "<img border=0 src=\"/images/Symbol" + txt + ".gif\">";
        }
    }

    public String getSymbol2(String txt) {
        if (isFreeBox()) {
            return "<font family=\"Symbol\" size=\"+2\">" + txt + "</font>";
        } else {
            return "<img border=0 src=\"/images/Symbol" + txt + "2.gif\">";
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return services.size();
    }

    /**
     * Sets the row height to 18; the selection colour argument plays no part in the output.
     */
    public String getTableLink(String text, String url, String furl, String bgColor, String selcolor, boolean focused) {
        return getTableLink(null, text, url, furl, bgColor, 18, focused);
    }

    public String getTableLink(String text, String url, String bgColor, int height, boolean focused) {
        return getTableLink(null, text, url, bgColor, height, focused);
    }

    public String getTableLink(String icon, String text, String url, String bgColor, int height, boolean focused) {
        return getTableLink(icon, text, url, null, bgColor, height, focused);
    }

    /**
     * Builds one clickable row. Set-top clients get an anchor around a bordered table, with an
     * optional focused flag and onfocus script. Browsers get a table with mouse-over highlighting
     * and an onclick redirect. A height of -1 leaves out the height attribute, and an icon that
     * already starts with "<img" is inserted verbatim instead of wrapped.
     */
    public String getTableLink(String icon, String text, String url, String furl, String bgColor, int height, boolean focused) {
        StringBuffer buffer = new StringBuffer();

        if (isFreeBox()) {
            buffer.append("<a href=\"");
            buffer.append(url);
            buffer.append("\"");
            if (focused) {
                buffer.append(" focused");
            }
            if (furl != null) {
                buffer.append(" onfocus='" + furl + "'");
            }
            buffer.append("><table border=1 bordercolor=\"");
            buffer.append(color(bgColor));
            buffer.append("\" cellpadding=1 cellspacing=0 bgcolor=\"");
            buffer.append(color(bgColor));
            buffer.append("\" abgcolor=\"");
            // The highlight colour comes from the skin's "bgSelectColor" property and goes through
            // color() like the background.
            buffer.append(color(getSkin().getProp("bgSelectColor")));
            buffer.append("\"><tr>");
            buffer.append("<td width=3><img width=\"1\" height=\"1\" src=\"/images/blanck.gif\"></td>");
            buffer.append("<td" + (height != -1 ? " height=\"" + Integer.toString(height) + "\"" : "") + ">");
            if (icon != null) {
                if (icon.startsWith("<img")) {
                    buffer.append(icon);
                } else {
                    buffer.append("<img width=20 src=\"");
                    buffer.append(icon);
                    buffer.append("\">");
                }
            }
            buffer.append(text);
            buffer.append("</td></tr></table></a>");
        } else {
            // Browsers have no focus navigation, so the highlight is done in JavaScript on
            // mouse-over and the link on click.
            buffer.append("<table width=\"100%\"");
            buffer.append(" onMouseOver=\"this.style.backgroundColor='");
            buffer.append(color(getSkin().getProp("bgSelectColor")));
            buffer.append("'; this.style.cursor='pointer';\" ");
            buffer.append("onMouseOut=\"this.style.backgroundColor='';\" ");
            buffer.append("this.style.cursor='hand';\" ");
            buffer.append("onclick=\"window.location.href='");
            buffer.append(url);
            buffer.append("';\"");

            buffer.append(" cellpadding=0 cellspacing=0 bgcolor=\"");
            buffer.append(color(bgColor));
            buffer.append("\"><tr>");
            buffer.append("<td" + (height != -1 ? " height=\"" + Integer.toString(height) + "\"" : "") + ">");
            if (icon != null) {
                if (icon.startsWith("<img")) {
                    buffer.append(icon);
                } else {
                    buffer.append("<img align=\"middle\" width=20 src=\"");
                    buffer.append(icon);
                    buffer.append("\">");
                }
            }
            buffer.append(text);
            buffer.append("</td></tr></table>");

        }

        return buffer.toString();
    }

    /**
     * Runs metaEncode only for clients that isFreeBox accepts. Because the constructor runs with
     * no request, isFreeBox is true there, so URLs set in the constructor are always encoded.
     */
    private String needsMetaEncode(String url) {
        if (isFreeBox() || isFreeBoxHD()) {
            url = metaEncode(url);
        }
        return url;
    }

    public void setChannelPage(String url) {
        super.setChannelPage(needsMetaEncode(url));
    }

    public void setDisappear(String url) {
        super.setDisappear(needsMetaEncode(url));
    }

    public void setNoPicture(String url) {
        super.setNoPicture(needsMetaEncode(url));
    }

    public void setSettingsPage(String url) {
        super.setSettingsPage(needsMetaEncode(url));
    }

    public void setNochannelPage(String url) {
        super.setNochannelPage(needsMetaEncode(url));
    }

    public void setHomePage(String url) {
        super.setHomePage(url);
    }

    public void setLovePage(String url) {
        super.setLovePage(url);
    }

    public void setLovePageLong(String url) {
        super.setLovePageLong(url);
    }

    /**
     * Clients that isFreeBoxHD accepts also get the mail page as a "swap" link.
     */
    public void setMailPage(String url) {
        super.setMailPage(url);
        if (isFreeBoxHD()) {
            addLink("swap", url);
        }
    }

    public void setMailPageLong(String url) {
        super.setMailPageLong(url);
    }

    public void setStarPage(String url) {
        super.setStarPage(url);
    }

    /**
     * Applies only to clients that isFreeBox accepts, that isFreeBoxHD rejects, and whose agent
     * lacks "-ppp". Stereo mode selects the "mp2a"/"mp2" stream values, otherwise the "ac3" ones.
     */
    public void forceMetaAudio() {
        if (isFreeBox() && !isFreeBoxHD() && getUserAgent().indexOf("-ppp") == -1) {
            addMeta("stream_aud", HPConf.getBool(HPConf.SERVICES_STEREO_MODE) ? "69(mp2a,en)" : "69(ac3,en)");
            addMeta("aud", HPConf.getBool(HPConf.SERVICES_STEREO_MODE) ? "69(en,mp2)" : "69(en,ac3)");
        }
    }

    /**
     * Immutable holder of a favorite's service, title and target URL; setFavorite turns it into
     * the add-favorites link.
     */
    public static class Favorite {

        private final String service;
        private final String title;
        private final String url;

        public Favorite(String service, String title, String url) {
            this.service = service;
            this.title = title;
            this.url = url;
        }

        public String getService() {
            return service;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }

    //-------------------------------------------------------------------------------
    // METHODES HPageContext
    //-------------------------------------------------------------------------------
    //methodes utiles pour info
    public boolean isPocket() {
        if (request.getHeader("User-Agent").toLowerCase().indexOf("windows ce") != -1 || request.getHeader("User-Agent").toLowerCase().indexOf("palmos") != -1 || request.getHeader("User-Agent").toLowerCase().indexOf("palmsource") != -1 || request.getHeader("User-Agent").toLowerCase().indexOf("symbian") != -1 || request.getHeader("User-Agent").toLowerCase().indexOf("sonyericsson") != -1 || request.getHeader("User-Agent").toLowerCase().indexOf("j2me") != -1 || request.getHeader("User-Agent").toLowerCase().indexOf("mobile") != -1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isArchos() {
        if (request.getHeader("User-Agent").toLowerCase().indexOf("archos") != -1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isIPhone() {
        if (request.getHeader("User-Agent").toLowerCase().indexOf("iphone") != -1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isIPod() {
        if (request.getHeader("User-Agent").toLowerCase().indexOf("ipod") != -1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isPocketIE() {
        if (request.getHeader("User-Agent").toLowerCase().indexOf("windows ce") != -1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isPSP() {
        if (request.getHeader("User-Agent").toLowerCase().indexOf("psp") != -1) {
            return true;
        } else {
            return false;
        }
    }

    public String getSymbolWeb(String txt) {
        return "<img src=\"/images/novaweb/Symbol" + txt + ".gif\" alt=\"text\" class=\"img-fav\" />";
    }

    /**
     * Turns a label into an icon file name. The text is lowercased, è é ê ë become e, à â ä become
     * a, î ï become i, letters, digits, "_" and "-" are kept, and anything else becomes "_". For
     * example, "Été 85!" becomes "ete_85_".
     */
    public static String cleanString(String sStr) {
        sStr = sStr.toLowerCase();
        String alphaStr = "_abcdefghijklmnopqrstuvwxyz0123456789-";
        String eaccentStr = "èéêë";
        String aaccentStr = "àâä";
        String iaccent = "îï";
        String out = "";

        // Builds the result by repeated string concatenation, one character per step.
        for (int i = 0; i < sStr.length(); i++) {
            if (eaccentStr.indexOf(sStr.charAt(i)) != -1) {
                out += "e";
            } else if (aaccentStr.indexOf(sStr.charAt(i)) != -1) {
                out += "a";
            } else if (iaccent.indexOf(sStr.charAt(i)) != -1) {
                out += "i";
            } else if (alphaStr.indexOf(sStr.charAt(i)) != -1) {
                out += sStr.charAt(i);
            } else {
                out += "_";
            }
        }
        return out;
    }

    public String displayMenuList(String name, String path, int accesskey) {
        String str = "";
        str += "<li class=\"menu-list-item-li" + accesskey + "\">";
        str += "<img src=\"/images/novaweb/" + (name.equals("") ? "play.gif" : cleanString(name) + ".gif") + "\" alt=\"" + name + "\" class=\"img-nav\" />";
        str += "&nbsp;<a href=\"" + path + "\" title=\"" + name + "\" class=\"link-leftmenu-selector\" accesskey=\"" + accesskey + "\">" + name + "</a>";
        str += "</li>";
        return str;
    }

    /**
     * Labels of the form "X-<em>Y</em>-Z" use "X-Y-" as alt and title text, so the markup does not
     * leak into attributes. The icon is derived from the label only when isIcon is true and the
     * name is not empty.
     */
    public String displayMenuList(String name, String path, boolean isIcon) {
        String str = "";
        String alt = "";

        // Matches labels built by getMediaLabelThumbs. For "Song -<em>Band</em>-", group 1 is
        // "Song " and group 2 is "Band", which gives the alt text "Song -Band-".
        Pattern firstItemIDPat = Pattern.compile("(.*)-<em>(.*)</em>-(.*)");
        Matcher matcher = firstItemIDPat.matcher(name);
        if (matcher.find()) {
            alt = matcher.group(1) + "-" + matcher.group(2) + "-";
        }
        str += "<li><img src=\"/images/novaweb/" + (!name.equals("") && isIcon ? cleanString(name) + ".gif" : "favfreenav.gif") + "\" alt=\"" + (alt.equals("") ? name : alt) + "\" class=\"img-nav\" />";
        str += "<a href=\"" + path + "\" title=\"" + (alt.equals("") ? name : alt) + "\" class=\"link-leftmenu-selector\" >" + name + "</a>";
        str += "</li>";
        return str;
    }

    /**
     * Renders an image-only menu entry. An empty or null icon falls back to play.gif, and itempos
     * selects the CSS class.
     */
    public String displayMenuImagesList(String name, String path, String icon, int itempos) {
        String str = "";
        String alt = "";

        Pattern firstItemIDPat = Pattern.compile("(.*)-<em>(.*)</em>-(.*)");
        Matcher matcher = firstItemIDPat.matcher(name);
        if (matcher.find()) {
            alt = matcher.group(1) + "-" + matcher.group(2) + "-";
        }
        str += "<li class=\"menuitem" + itempos + "\">";
        str += "<a href=\"" + path + "\" title=\"" + (alt.equals("") ? name : alt) + "\" class=\"link-leftmenu-selector\" >";
        str += "<img src=\"" + ((icon != null && !icon.equals("")) ? icon : "/images/novaweb/play.gif") + "\" alt=\"" + (alt.equals("") ? name : alt) + "\" class=\"img-menulist\" />";
        str += "</a></li>";
        return str;
    }

    /**
     * On a match, the shown text is the alt form wrapped in <em>. An alt longer than 40 characters
     * is cut to 30 on pocket devices and to 40 elsewhere. Without a match, the raw name is shown.
     */
    public String displayMediaItemList(String icon, String name, String path, int itempos) {
        String str = "";
        String alt = "";
        String pocketname = "";

        Pattern firstItemIDPat = Pattern.compile("(.*)-<em>(.*)</em>-(.*)");
        Matcher matcher = firstItemIDPat.matcher(name);
        if (matcher.find()) {
            alt = matcher.group(1) + "-" + matcher.group(2) + "-";
            // isPocket is only consulted for long labels, so short ones never read the User-Agent
            // header here.
            pocketname = alt.length() > 40 ? "<em>" + ((isPocket()) ? alt.substring(0, 30) : alt.substring(0, 40)) + "</em>" : "<em>" + alt + "</em>";
        }
        str += "<li class=\"mediaitem" + itempos + "\">";
        str += "<img src=\"" + ((icon != null && !icon.equals("")) ? icon : "/images/novaweb/play.gif") + "\" alt=\"" + (alt.equals("") ? name : alt) + "\" class=\"img-medialist\" />&nbsp;";
        str += "<a href=\"" + path + "\" title=\"" + (alt.equals("") ? name : alt) + "\" class=\"link-leftmenu-selector\" >" + (alt.equals("") ? name : pocketname) + "</a>";
        str += "</li>";
        return str;
    }

    /**
     * With image info, the icon's own path, width and height are written into the tag. A null icon
     * uses play.gif with no size style.
     */
    public String displayMediaItemList(ImageUtil.ImageInfo icon, String name, String path, int itempos) {
        String str = "";
        String alt = "";

        Pattern firstItemIDPat = Pattern.compile("(.*)-<em>(.*)</em>-(.*)");
        Matcher matcher = firstItemIDPat.matcher(name);
        if (matcher.find()) {
            alt = matcher.group(1) + "-" + matcher.group(2) + "-";
        }
        str += "<li class=\"mediaitem" + itempos + "\">";
        str += "<img src=\"" + ((icon != null) ? icon.getPath() : "/images/novaweb/play.gif") + "\" alt=\"" + (alt.equals("") ? name : alt) + "\" " + ((icon != null) ? "style=\"width:" + icon.getWidth() + "px; height:" + icon.getHeight() + "px\"" : "") + " class=\"img-medialist\" />";
        str += "<a href=\"" + path + "\" title=\"" + (alt.equals("") ? name : alt) + "\" class=\"link-leftmenu-selector\" >" + name + "</a>";
        str += "</li>";
        return str;
    }

    public String displayMediaItemWall(String icon, String name, String path, int itempos) {
        String str = "";
        String alt = "";

        Pattern firstItemIDPat = Pattern.compile("(.*)-<em>(.*)</em>-(.*)");
        Matcher matcher = firstItemIDPat.matcher(name);
        if (matcher.find()) {
            alt = matcher.group(1) + "-" + matcher.group(2) + "-";
        }
        str += "<li class=\"mediaitemwall" + itempos + "\">";
        str += "<a href=\"" + path + "\" title=\"" + (alt.equals("") ? name : alt) + "\" class=\"link-leftmenu-selector\" >";
        str += "<img src=\"" + ((icon != null && !icon.equals("")) ? icon : "/images/novaweb/play.gif") + "\" alt=\"" + (alt.equals("") ? name : alt) + "\" class=\"img-mediawall\" />";
        str += "</a></li>";
        return str;
    }

    /**
     * Uses the item's own icon, path and title. Unlike the other list helpers, the alt text here
     * has no trailing "-".
     */
    public String displayMediaItemList(MediaItem item) {
        String str = "";
        String alt = "";

        Pattern firstItemIDPat = Pattern.compile("(.*)-<em>(.*)</em>-(.*)");
        Matcher matcher = firstItemIDPat.matcher(item.getTitle());
        if (matcher.find()) {
            alt = matcher.group(1) + "-" + matcher.group(2);
        }
        str += "<li>";
        str += "<img src=\"" + item.getIcon() + "\" alt=\"" + (alt.equals("") ? item.getTitle() : alt) + "\" class=\"img-medialist\" />";
        str += "<a href=\"" + item.getPath() + "\" title=\"" + (alt.equals("") ? item.getTitle() : alt) + "\" class=\"link-leftmenu-selector\" >" + item.getTitle() + "</a>";
        str += "</li>";
        return str;
    }

    /**
     * A null icon falls back to favtvvideo.gif, with no size style.
     */
    public String displayProgramList(String name, String path, ImageUtil.ImageInfo icon) {
        String str = "";
        String alt = "";

        Pattern firstItemIDPat = Pattern.compile("(.*)-<em>(.*)</em>-(.*)");
        Matcher matcher = firstItemIDPat.matcher(name);
        if (matcher.find()) {
            alt = matcher.group(1) + "-" + matcher.group(2) + "-";
        }
        str += "<li>";
        str += "<img src=\"" + ((icon != null) ? icon.getPath() : "/images/novaweb/favtvvideo.gif") + "\" alt=\"" + (alt.equals("") ? name : alt) + "\" " + ((icon != null) ? "style=\"width:" + icon.getWidth() + "px; height:" + icon.getHeight() + "px\"" : "") + " class=\"img-programlist\" />";
        str += "<p class=\"resume\"><a href=\"" + path + "\" title=\"" + (alt.equals("") ? name : alt) + "\" class=\"link-leftmenu-selector\" >" + name + "</a></p>";
        str += "</li>";
        return str;
    }

    /**
     * Builds the "primary -<em>secondary</em>-" label that the display helpers parse back. The
     * choice depends on the item type, the filter and the sorter, and each part passes through
     * StringUtil.cut with a limit of 32. Items of other types use only their display title.
     */
    public static String getMediaLabelThumbs(MediaItem item, String tfilter, String sorter) {
        final int maxlen = 32;
        String label = "";
        String title;
        if (item instanceof Music) {
            Music mitem = (Music) item;
            title = mitem.getTitle();
            String album = mitem.getAlbum();
            String artist = mitem.getArtist();
            String num = mitem.getNumber();
            // A track number other than empty or "0" that does not already start the title is
            // added to it. With number "3" and title "Song", the NUMBER sorter gives "3 - Song"
            // and other sorters give "Song (3)".
            if (num != null && !num.equals("") && !num.equals("0") && !title.startsWith(num)) {
                if (sorter.equals("NUMBER")) {
                    title = num + " - " + title;
                } else {
                    title = title + " (" + num + ")";
                }
            }
            // When browsing by artist, the album takes the second slot, since the artist is
            // already known. Otherwise the artist is shown, and the sorter decides which part
            // comes first.
            if (tfilter.equals("BY_ARTIST")) {
                if (sorter.equals("ALBUM")) {
                    label = StringUtil.cut(album, maxlen) + " -<em>" + StringUtil.cut(title, maxlen) + "</em>-";
                } else {
                    label += StringUtil.cut(title, maxlen) + " -<em>" + StringUtil.cut(album, maxlen) + "</em>-";
                }
            } else {
                if (sorter.equals("ARTIST")) {
                    label = StringUtil.cut(artist, maxlen) + " -<em>" + StringUtil.cut(title, maxlen) + "</em>-";
                } else {
                    label = StringUtil.cut(title, maxlen) + " -<em>" + StringUtil.cut(artist, maxlen) + "</em>-";
                }
            }
        } else if (item instanceof WEBRadio) {
            WEBRadio mitem = (WEBRadio) item;
            label = StringUtil.cut(mitem.getTitle(), maxlen) + " -<em>" + StringUtil.cut(mitem.getGenre(), maxlen) + "</em>-";
        } else if (item instanceof WEBTV) {
            WEBTV mitem = (WEBTV) item;
            label = StringUtil.cut(mitem.getTitle(), maxlen) + " -<em>" + StringUtil.cut(mitem.getGenre(), maxlen) + "</em>-";
        } else if (item instanceof WEBClip) {
            WEBClip mitem = (WEBClip) item;
            if (sorter.equals("ARTIST")) {
                label = StringUtil.cut(mitem.getArtist(), maxlen) + " -<em>" + StringUtil.cut(mitem.getTitle(), maxlen) + "</em>-";
            } else {
                label = StringUtil.cut(mitem.getTitle(), maxlen) + " -<em>" + StringUtil.cut(mitem.getArtist(), maxlen) + "</em>-";
            }
        } else if (item instanceof Film) {
            Film mitem = (Film) item;

            // When filtering by genre, the genre is left out because it is already the current
            // filter.
            if (tfilter.equals("BY_GENRE")) {
                label = StringUtil.cut(mitem.getTitle(), maxlen);
            } else {
                label = StringUtil.cut(mitem.getTitle(), maxlen) + " -<em>" + StringUtil.cut(mitem.getGenre(), maxlen) + "</em>-";
            }
        } else if (item instanceof FreeBoxTV) {
            FreeBoxTV mitem = (FreeBoxTV) item;
            // The channel value is inserted without cutting. The TITLE sorter puts the title
            // first; other sorters put the channel first.
            if (sorter.equals("TITLE")) {
                label = StringUtil.cut(mitem.getTitle(), maxlen) + " -<em>" + (mitem.getChannel()) + "</em>-";
            } else {
                label = (mitem.getChannel()) + " -<em>" + StringUtil.cut(mitem.getTitle(), maxlen) + "</em>-";
            }
        } else {
            label = StringUtil.cut(item.getDisplayTitle(), maxlen);
        }

        return label;
    }

    /**
     * Direct play needs both a client that isFreeBoxHD accepts and the matching option switched
     * on.
     */
    public boolean isDirectPlayAvaiable() {
        if (isFreeBoxHD() && HPConf.getBool(HPConf.OPTIONS_USEFBHDPLAYER)) {
            return true;
        }
        return false;
    }

    public boolean isDirectPlayMusicAvaiable() {
        if (isFreeBoxHD() && HPConf.getBool(HPConf.OPTIONS_USEFBHDMUSICPLAYER)) {
            return true;
        }
        return false;
    }

    /**
     * The extension test ignores case. ".mkv" and ".ts" qualify whenever direct play is available,
     * while ".avi" qualifies only when SubtitleUtil finds no subtitle file next to it.
     */
    public boolean isDirectPlayVideoFile(File file) {
        if (isDirectPlayAvaiable()) {

            if (file.getName().toLowerCase().endsWith(".avi")) {
                String subTitleFile = SubtitleUtil.getSubTitleFile(file.getAbsolutePath());
                if (subTitleFile == null) {
                    return true;
                }
            } else if (file.getName().toLowerCase().endsWith(".mkv")) {
                return true;
            } else if (file.getName().toLowerCase().endsWith(".ts")) {
                return true;
            }
        }
        return false;
    }

    public boolean isDirectPlayMusicFile(File file) {
        if (isDirectPlayMusicAvaiable()) {
            if (file.getName().toLowerCase().endsWith(".mp3")) {
                return true;
            }
        }
        return false;
    }

    public static String getDisplay_aspect_ratio_conversion_def() {
        return display_aspect_ratio_conversion_def;
    }

    public static String getDisplay_aspect_ratio_def() {
        return display_aspect_ratio_def;
    }

    public static String getDisplay_scaling_def() {
        return display_scaling_def;
    }

    /**
     * Browsers ignore the set-top refresh meta, so for them a "refresh" value such as
     * "5;url=/x.jsp" is turned into a script that sets location to '/x.jsp' after 5 * 1000 ms.
     * Set-top clients, and refresh values without ";url=", get the plain header code.
     */
    public String getAdditionnalHeaderCode() {

        String refresh = metas.get("refresh");
        if (refresh != null && !isFreeBox()) {
            int idx = refresh.indexOf(";url=");
            if (idx >= 0) {
                // The number before ";url=" goes into the script unparsed, as the seconds
                // multiplied by 1000 in JavaScript.
                return additionnalHeaderCode.toString() + "<script>setTimeout(\"location='" + refresh.substring(idx + ";url=".length()) + "'\", " + refresh.substring(0, idx) + "* 1000);</script>";
            } else {
                System.out.println("refresh malformed, cannot extract url to activate javascript version");
            }
        }

        return additionnalHeaderCode.toString();
    }
}
