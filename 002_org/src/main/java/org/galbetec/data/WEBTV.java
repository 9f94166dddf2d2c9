/*
 * Describes a web television channel with a country and an icon. An empty stored value reads back
 * as "Inconnu" or the default TV image.
 */
package org.galbetec.data;

public class WEBTV extends WEBMediaItem
{
	public static final String nomType="WEBTV";
	
	public WEBTV()
	{
		setTypeMedia(nomType);
	}
	
	String icon = "";
	String country = "";

	public String getCountry()
	{
		return (country.equals("")) ? "Inconnu" : country;
	}

	public void setCountry(final String country)
	{
		this.country = country;
	}
	public String getIcon()
	{
		// Unlike country, a null icon also falls back to the default image.
		return (icon==null || icon.equals("")) ? "./media/images/defaultwebtv.gif" : icon;
	}

	public void setIcon(final String icon)
	{
		this.icon = icon;
	}


}
