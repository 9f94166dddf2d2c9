/*
 * Manages RSS channels with genre and broadcast filters; the protected constructor limits creation
 * to this package and subclasses.
 */
package org.galbetec.data;

import java.util.Vector;

public class RSSChannelManager extends MediaManager {
    
	protected RSSChannelManager() {
	}
	
	@Override
	public void initFilters(){
		setMediaItemClass(RSSChannel.class);
		Vector<MediaItemFilter> filters = new Vector<MediaItemFilter>();
		filters.addElement(new MediaItemFilter("BY_GENRE"));
		filters.addElement(new MediaItemFilter("BY_BROADCAST"));
		setFilters(filters);
		
	}
}
