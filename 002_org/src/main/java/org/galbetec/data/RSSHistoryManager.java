package org.galbetec.data;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.galbetec.util.IOUtil;

/**
 * A singleton that keeps one history per feed URL, stored under the user's "rss_history" folder.
 */
public class RSSHistoryManager {
	
    /** singleton */
	private static RSSHistoryManager INSTANCE;
	
	/** directory where to save the RSS history */
	private final File directory;
	/** existing RSS histories */
	private final Map<String, RSSHistory> rssHistories;
	
	private static final String alphabeta = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890-";
	
	/**
	 * Constructor
	 * @param directory directory where to save the RSS history. If it is null, the RSS history won't be persistant
	 */
	private RSSHistoryManager(File directory){
		this.directory = directory;
		rssHistories = new HashMap<String, RSSHistory>();
	}
	
	/**
	 * @return the singleton of RSS history manager
	 */
	public static synchronized RSSHistoryManager getInstance(){
		if (INSTANCE == null){
			File directory = IOUtil.getHPUserHome();
			directory = new File(directory, "rss_history");
			if (!directory.isDirectory()){
				boolean dirCreate = directory.mkdirs();
				if (! dirCreate){
					System.out.println("Impossible to create the directory to save the rss history. rss history won't be persistent");
					// A null directory makes every history memory-only rather than failing.
					directory = null;
				}
			}
			INSTANCE = new RSSHistoryManager(directory);
		}
		return INSTANCE;
	}
	
	/**
	 * Returns the RSS history correspondong to the given URL
	 * @param rssUrl urk of the RSS
	 * @return the RSS history correspondong to the given URL
	 */
	public RSSHistory getRssHistory(String rssUrl)
	{
		RSSHistory rssHist = rssHistories.get(rssUrl);
		if (rssHist == null){
			// without a directory the history is kept in memory only
			File rssFile = directory == null ? null : new File(directory, urlToFileName(rssUrl));
			rssHist = new RSSHistory(rssFile);
			rssHistories.put(rssUrl, rssHist);
		}
		return rssHist;
	}
	
	/**
	 * Letters, digits and '-' are kept; every other character becomes '_' plus its code, so "a:b"
	 * gives "a_58b".
	 */
	private static String urlToFileName(String url){
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < url.length(); i++)
		{
			char c = url.charAt(i);
			if (RSSHistoryManager.alphabeta.indexOf(c) >= 0)
				buf.append(c);
			else
				buf.append('_').append((int)c);
		}
		return buf.toString();
	}
}
