/*
 * Manages the web TV collection: it registers WEBTV as the item class and offers genre and country
 * filters, set up in the constructor.
 */
package org.galbetec.data;

import java.util.Vector;

public class WEBTVManager extends MediaManager
{
	public static final String FREEWEBTV_PLAYLIST="FreeWeb TV";
	
	public WEBTVManager()
	{
		initFilters();
	}
	
	@Override
	public void initFilters()
	{	
		setMediaItemClass(WEBTV.class);
		
		final Vector<MediaItemFilter> filters= new Vector<MediaItemFilter>();
		filters.addElement(new MediaItemFilter("BY_GENRE"));
		filters.addElement(new MediaItemFilter("BY_COUNTRY"));
		
		setFilters(filters);
		
	}

}
