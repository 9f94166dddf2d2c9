/*
 * A web site item whose icon falls back to a default image when null or empty. Its play path
 * passes its trimmed, URL-encoded address to /browser.
 */
package org.galbetec.data;

import org.galbetec.util.WebUtil;

public class TeleSite extends MediaItem {

    public final static String nomType = "TELESITE";

    String icon = "";

    @Override
    public String getIcon() {
        return icon != null && !icon.equals("") ? icon : "./media/images/defaulttelesite.gif";
    }

    @Override
    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public String getPlayPath() {
        String path = this.getPath().trim();
        return "/browser?url=" + WebUtil.urlEncode(path);
    }

}
