package org.galbetec.util.vod;

/**
 * A listed item: title, icon, description and the URL opened when it is chosen.
 */
public interface VODElement {
	public String getDisplayTitle();
	public String getIcon();
	public String getDescription();
	
	/****
	 * @param module String
	 * @param section String
	 * @param playlist String
	 * @return String
	 */
	public String getActionURL(String module,String section,String playlist);
}
