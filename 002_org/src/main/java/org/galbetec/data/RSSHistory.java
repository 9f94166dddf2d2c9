package org.galbetec.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.galbetec.util.WebUtil;

/**
 * History of a RSS (or Podcast). Save the titles of the already seen RSS items
 *
 */
public class RSSHistory {
	/** pattern of the date */
	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	
	/** history */
	private final Map<String, Date> visits;
	/** file where to save the history */
	private final File file;
	
	/**
	 * Constructor
	 * @param file file where to save the history
	 */
	public RSSHistory(File file){
		this.file = file;
		visits = new HashMap<String, Date>();
		load();
	}
	
	/**
	 * Returns whether the given title has already been visited.
	 * @param title title of the RSS item
	 * @return whether the given item has already been visited.
	 */
	public boolean hasBeenVisited(String title){
		return visits.containsKey(title);
	}
	
	/**
	 * Set the given title as visited
	 * @param title title of the RSS item
	 * @param pubDate pub date of the RSS item
	 */
	public void setAsVisited(String title, Date pubDate){
		// A missing publication date is stored as now, so clear() keeps it until that moment has
		// passed.
		visits.put(title, pubDate == null ? new Date() : pubDate);
		// Every change rewrites the whole file immediately.
		save();
	}
	
	/**
	 * Remove visit data which are older than the given date
	 * @param olderDate limit date
	 */
	public void clear(Date olderDate){
		Iterator iter = visits.values().iterator();
		while (iter.hasNext())
		{
			Date pubDate = (Date) iter.next();
			if (pubDate.before(olderDate))
				iter.remove();
		}
		save();
	}
	
	/**
	 * Load visit data from the file
	 */
	private void load(){
		if (file == null || !file.isFile()){
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;
			
			SimpleDateFormat df = new SimpleDateFormat(DATE_PATTERN);
			// Lines without '=' and lines with an unparsable date are skipped, and the remaining
			// entries still load.
			while ((line = reader.readLine()) != null){
				int idx = line.indexOf('=');
				if (idx < 0)
					continue;
					
				try
				{
					String title = WebUtil.urlDecodeSys(line.substring(0, idx));
					Date date = df.parse(line.substring(idx + 1));
					visits.put(title, date);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
			reader.close();
		} catch (IOException e) {
			System.out.println("Erreur lors du chargement du flux RSS " + file.getAbsolutePath() + ": " + e.getMessage());
		}
	}
	
	/**
	 * Save visit data to the file
	 */
	private void save(){
		if (file == null)
			return;
			
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(file));
			
			SimpleDateFormat df = new SimpleDateFormat(DATE_PATTERN);
			Iterator iter = visits.entrySet().iterator();
			while (iter.hasNext()){
				Map.Entry entry = (Map.Entry) iter.next();
				String title = (String) entry.getKey();
				Date pubDate = (Date) entry.getValue();
				// Titles are URL-encoded so that an '=' or a line break in a title cannot break
				// the "title=date" format.
				writer.println(WebUtil.urlEncodeSys(title) + "=" + df.format(pubDate));
			}
			writer.close();
		} catch (IOException e) {
			System.out.println("Erreur lors de la sauvegarde du flux RSS " + file.getAbsolutePath() + ": " + e.getMessage());
		}
	}
}
