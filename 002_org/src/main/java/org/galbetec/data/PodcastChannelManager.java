/*
 * Reuses the RSS channel manager, with podcast channels as the managed item class and with genre
 * and broadcast filters.
 */
package org.galbetec.data;

import java.util.Vector;

public class PodcastChannelManager extends RSSChannelManager {
    
	@Override
	public void initFilters(){
		setMediaItemClass(PodcastChannel.class);
		Vector<MediaItemFilter> filters = new Vector<MediaItemFilter>();
		filters.addElement(new MediaItemFilter("BY_GENRE"));
		filters.addElement(new MediaItemFilter("BY_BROADCAST"));
		setFilters(filters);
		
	}
	
}
