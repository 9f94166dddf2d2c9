/*
 * Tells whether a URL contains a configured prefix, and resolves a video id by fetching a page and
 * taking its <location> element. prefixList is filled once at class load from the comma-separated
 * TVZONE_PREFIX setting.
 */
package org.galbetec.util;

import java.util.Vector;

public class TvZone
{
	static Vector<String> prefixList = new Vector<String>();
	
	static
	{
		String prefix = HPConf.getString(HPConf.TVZONE_PREFIX);
		// Empty entries from ",a,,b" are skipped, because indexOf("") is 0 and an empty prefix
		// would make isTvZone true for every URL.
		String[] tab = prefix.split(",");
		for (int i=0;tab != null && i<tab.length;i++)
		{
			if (tab[i].length() > 0) prefixList.add(tab[i]);
		}
	}
	
	public static boolean isTvZone(String url)	
	{
		for (int i=0;i<prefixList.size();i++)
		{
			if (url.indexOf(prefixList.get(i)) != -1) return true;
		}
		return false;
	}
	
	/**
	 * Returns the text between the first <tag> and the first </tag>, or "" if either is missing;
	 * the offset tag.length() + 2 skips "<", the tag and ">".
	 */
	private static String getValue(String str,String tag)
	{
		String res="";
		int index1=str.indexOf("<"+tag+">");
		if (index1 != -1)
		{
			int index2=str.indexOf("</"+tag+">");
			if (index2 != -1)
			{
				res=str.substring(index1+tag.length()+2,index2);
			}
		}
		return res;
	}
	
	public static String getVideoURL(String url)
	{
		// If the fetch throws, url still holds the argument and is returned unchanged; a page with
		// no <location> gives "" instead.
		try
		{
			String str=IOUtil.loadURLPage("http://tvzone.us/play.php?vid=" + url + "|&100");
			url=getValue(str,"location");
			// The location comes HTML-escaped, so &amp; is turned back into & before use.
			url=StringUtil.gsub(url,"&amp;","&");
		}
		catch(Exception e)
		{
			System.out.println("TvZone.getVideoURL error : " + url);
			e.printStackTrace();
		}
		return url;
	}
	
}
