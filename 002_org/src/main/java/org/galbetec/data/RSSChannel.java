/*
 * An RSS feed channel typed "RSS", whose icon falls back to a bundled image when empty.
 */
package org.galbetec.data;

public class RSSChannel extends XMLChannel {
	
	
	public final static String nomType = "RSS";
	
	public RSSChannel(){
		super();
		this.setTypeMedia(RSSChannel.nomType);
	}
    @Override
    public String getIcon(){
    	return icon.equals("")? "./media/images/defaultrss.gif" : icon;
    }
	
}
