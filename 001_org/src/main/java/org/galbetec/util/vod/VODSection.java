/*
 * Models a VOD section that holds display settings plus its playlists and sub sections, which can
 * be read as XML from URLs through VODManager's XStream formatter. getPlaylists and getSubSections
 * load a list when it is null and, when reload is set and more than cacheTime milliseconds have
 * passed since lastLoadTime, drop the list and load it again. getElements, hasSubSections and
 * getPlaylist build on these getters, so calling them can trigger network reads. Both lists start
 * empty, so a load happens only after a list has been set to null.
 */
package org.galbetec.util.vod;

import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.galbetec.util.StreamUtils;
import org.galbetec.util.WebUtil;

public class VODSection implements VODElement {

    String title;
    String description;
    String icon;

    /**
     * Passed through VODManager.getTrueURL before it is opened.
     */
    String playlistsURL;
    String subSectionsURL;

    /**
     * By default -1 means no cache
     */
    long cacheTime = -1;
    /**
     * Expiry is only checked when this is true; with the default cacheTime of -1, any elapsed time
     * is greater, so every access reloads.
     */
    boolean reload = false;

    String bgImage;

    /**
     * text color
     */
    String textColor;
    /**
     * archor color
     */
    String alinkColor;
    String slinkColor;

    /**
     * Set after each successful parse and shared by both lists, so loading sub sections also
     * restarts the expiry clock for playlists; being transient and starting at 0, a reload-enabled
     * section counts as expired on first access.
     */
    transient long lastLoadTime = 0;

    /**
     * Built on the first getActionURL call and reused afterwards.
     */
    String actionURL;

    ArrayList<VODPlaylist> playlists = new ArrayList<VODPlaylist>();
    ArrayList<VODSection> subSections = new ArrayList<VODSection>();

    public String getDescription() {
	return description;
    }

    public void setDescription(String description) {
	this.description = description;
    }

    public String getIcon() {
	return icon;
    }

    public void setIcon(String icon) {
	this.icon = icon;
    }

    public String getTitle() {
	return title;
    }

    public void setTitle(String title) {
	this.title = title;
    }

    /**
     * Return a single level list of elements for this section: the sub
     * sections if any, otherwise the playlists.
     */
    public ArrayList<VODElement> getElements() {
	ArrayList<VODElement> elements = new ArrayList<VODElement>();
	// hasSubSections may itself load the sub sections.
	if (hasSubSections()) {
	    ArrayList<VODSection> sects = getSubSections();
	    for (VODSection elt : sects) {
		elements.add(elt);
	    }
	} else {
	    ArrayList<VODPlaylist> playLists = getPlaylists();
	    for (VODPlaylist elt : playLists) {
		elements.add(elt);
	    }
	}
	return elements;
    }

    public VODPlaylist getPlaylist(String name) {
	ArrayList<VODPlaylist> playLists = getPlaylists();
	for (VODPlaylist playlist : playLists) {
	    // The first playlist whose title matches exactly, including case, is returned; null when
	    // none does.
	    if (playlist.getTitle().equals(name)) {
		return playlist;
	    }
	}
	return null;
    }

    public VODSection getSubSection(String name) {
	ArrayList<VODSection> sections = getSubSections();
	for (VODSection section : sections) {
	    if (section.getTitle().equals(name)) {
		return section;
	    }
	}
	return null;

    }

    public ArrayList<VODPlaylist> getPlaylists() {
	if (playlists == null) {
	    if (getPlaylistsURL() != null) {
		playlists = loadPlaylist();
	    } else {
		playlists = new ArrayList<VODPlaylist>();
	    }
	} else {

	    // cache has expired, we must reload
	    if (reload && 
		    System.currentTimeMillis() - lastLoadTime > cacheTime) {
		// Clearing the list sends the recursive call through the null branch, which loads without
		// checking expiry again, so the recursion stops there.
		playlists = null;
		return getPlaylists();
	    }
	}

	return playlists;
    }

    public ArrayList<VODSection> getSubSections() {
	if (subSections == null) {
	    // As with playlists, a sub section list built here stays cached until reload and cacheTime
	    // make it expire.
	    if (getSubSectionsURL() != null) {
		subSections = loadSubSections();
	    } else {
		subSections = new ArrayList<VODSection>();
	    }
	} else {
	    if (reload && 
		    System.currentTimeMillis() - lastLoadTime > cacheTime) {
		subSections = null;
		return getSubSections();
	    }
	}
	return subSections;
    }

    /**
     * Tells whether the content has expired and must be reloaded.
     */
    public boolean mustBeReload() {
	// Applies the same test as the getters but loads nothing itself.
	if (reload && 
		System.currentTimeMillis() - lastLoadTime > cacheTime) {
	    return true;
	}
	return false;
    }

    public void setPlaylists(ArrayList<VODPlaylist> playlists) {
	this.playlists = playlists;
    }

    public String getPlaylistsURL() {
	return playlistsURL;
    }

    public void setPlaylistsURL(String playlistsURL) {
	this.playlistsURL = playlistsURL;
    }

    public String getSubSectionsURL() {
	return subSectionsURL;
    }

    public void setSubSectionsURL(String subSectionsURL) {
	this.subSectionsURL = subSectionsURL;
    }

    private ArrayList<VODPlaylist> loadPlaylist() {
	try {
	    XStream xmlParser = VODManager.getXMLFormatter();

	    ByteArrayInputStream bin = null;
	    URL playlistUrl = new URL(VODManager
		    .getTrueURL(getPlaylistsURL()));

	    // Reload-enabled sections also read the URL directly instead of going through
	    // VODManager.getCacheDesc, so an expiry fetches the content again.
	    if (reload
		    || playlistUrl.toString().startsWith("http://127.")) {
		// Do not cache local stream
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		StreamUtils.copy(playlistUrl.openStream(), bout);
		bin = new ByteArrayInputStream(bout.toByteArray());
	    } else {
		bin = VODManager.getCacheDesc(playlistUrl);
	    }

	    // If the XML root is not an ArrayList the cast throws and the catch below returns an empty
	    // list.
	    @SuppressWarnings("unchecked")
	    ArrayList<VODPlaylist> playlists = (ArrayList<VODPlaylist>) xmlParser
		    .fromXML(bin);

	    // Only reached after a successful parse; a failed load leaves the old time, so an expired
	    // section keeps retrying.
	    lastLoadTime = System.currentTimeMillis();

	    return playlists;

	} catch (Exception e) {
	    e.printStackTrace();
	    System.out.println("VOD Section '" + getTitle() + "' loading error");
	    // The empty list is stored by getPlaylists and kept until the section expires.
	    return new ArrayList<VODPlaylist>();
	}
    }

    @SuppressWarnings("unchecked")
    private ArrayList<VODSection> loadSubSections() {
	try {
	    XStream xmlParser = VODManager.getXMLFormatter();

	    ByteArrayInputStream bin = null;
	    URL playlistUrl = new URL(VODManager
		    .getTrueURL(getSubSectionsURL()));
	    if (reload
		    || playlistUrl.toString().startsWith("http://127.")) {
		// Do not cache local stream
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		StreamUtils.copy(playlistUrl.openStream(), bout);
		bin = new ByteArrayInputStream(bout.toByteArray());
	    } else {
		bin = VODManager.getCacheDesc(playlistUrl);
	    }

	    // Same flow as loadPlaylist, for a list of sections.
	    ArrayList<VODSection> sections = (ArrayList<VODSection>) xmlParser
		    .fromXML(bin);

	    lastLoadTime = System.currentTimeMillis();

	    return sections;

	} catch (Exception e) {
	    e.printStackTrace();
	    System.out.println("VOD Section '" + getTitle() + "' loading error");
	    return new ArrayList<VODSection>();
	}
    }

    public String getBgImage() {
	return bgImage;
    }

    public void setBgImage(String bgImage) {
	this.bgImage = bgImage;
    }

    public String getAlinkColor() {
	return alinkColor;
    }

    public void setAlinkColor(String alinkColor) {
	this.alinkColor = alinkColor;
    }

    public String getTextColor() {
	return textColor;
    }

    public void setTextColor(String textColor) {
	this.textColor = textColor;
    }

    public String getSlinkColor() {
	return slinkColor;
    }

    public void setSlinkColor(String slinkColor) {
	this.slinkColor = slinkColor;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public boolean isReload() {
        return reload;
    }

    public void setReload(boolean reload) {
        this.reload = reload;
    }

    public boolean hasSubSections() {
	// Both a URL and a non-empty loaded list are required, so sub sections set directly without a
	// URL are not reported.
	if (subSectionsURL != null && getSubSections().size() > 0) {
	    return true;
	}
	return false;
    }

    public String getActionURL(String module, String section, String playlist) {
	// Cached on first use, so later calls with other arguments get the same URL and the playlist
	// argument is ignored; section "News" with title "Sport" yields SECTION set to the encoded
	// "News.Sport".
	if (actionURL == null) {
	    if (section == null) {
		section = this.getTitle();
	    } else {
		section = section + "." + this.getTitle();
	    }
	    actionURL = "/videotv/vodsection.jsp?MODULE="
		    + WebUtil.urlEncode(module) + "&SECTION="
		    + WebUtil.urlEncode(section);
	}
	return actionURL;
    }

    public String getDisplayTitle() {
	return getTitle();
    }
}
