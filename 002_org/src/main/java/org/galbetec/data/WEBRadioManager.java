/*
 * Manages the web radio collection with genre and country filters, and sets this up again after
 * each release. URLPatternPlaylist is an automatic playlist holding the manager's items whose path
 * fully matches a regular expression.
 */
package org.galbetec.data;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WEBRadioManager extends MediaManager
{
	public static final String FREEBOX_PLAYLIST="FreeBox Radios";
	public static final String SEEQPOD_PLAYLIST="Seeqpod Radios";
	
	public WEBRadioManager()
	{
		initFilters();
	}
	
	@Override
	public void initFilters()
	{
		setMediaItemClass(WEBRadio.class);
		
		final Vector<MediaItemFilter> filters= new Vector<MediaItemFilter>();
		filters.addElement(new MediaItemFilter("BY_GENRE"));
		filters.addElement(new MediaItemFilter("BY_COUNTRY"));
		
		setFilters(filters);
	
	}

	@Override
	public void release()
	{
		// initFilters runs after the parent release, so the item class and filters are set again
		// whatever that release reset.
		super.release();
		
		initFilters();
	}

	public class URLPatternPlaylist extends MediaPlayList
	{
		Pattern pattern;
		
		public URLPatternPlaylist(final String name, final String patternStr)
		{
			setName(name);
			setAutomatic(true);
			// The pattern is compiled once here, so an invalid expression fails at construction.
			pattern= Pattern.compile(patternStr);
		}
				
		@Override
		public Vector<MediaItem> getFullMediaItems(final MediaManager mm)
		{
			final Vector<MediaItem> allitems=mm.getMediaItems();
			Matcher m=null;
			final Vector<MediaItem> items = new Vector<MediaItem>();
			for(final MediaItem item : allitems)
			{
				m=pattern.matcher(item.getPath());
				if (m.matches())
				{
					items.add(item);
				}
			}
			
			return items;	
		}  
	}
}
