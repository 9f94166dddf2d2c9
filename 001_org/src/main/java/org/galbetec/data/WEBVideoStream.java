/*
 * Represents a web video whose title and path may hold date placeholders, and maps its path to the
 * address the player should open. format replaces each {dateformat,mode,n} placeholder with a date
 * counted back from today; both getDisplayTitle and getPlayPath use it. getPlayPath sends FTP,
 * internal and recognized video-site addresses through the local HTTP server on the port from
 * getHttpPort().
 */
package org.galbetec.data;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.galbetec.HomePlayer;
import org.galbetec.util.KeepVid;
import org.galbetec.util.WebUtil;
import org.galbetec.util.java.DateUtil;
import org.galbetec.util.vod.DailymotionServlet;
import org.galbetec.util.vod.YoutubeServlet;

/**
 * Réprésente une vidéo web
 */

public class WEBVideoStream extends WEBMediaItem {
	
	public static final String nomType = "WEBVIDEO";
	
	protected String icon = "";
	protected String channel = "";	
	protected String lastDate = "";
	
	public String getIcon() {
		// An unset or empty icon falls back to the bundled default web TV image.
		return (icon != null && !icon.equals("")) ? icon : "./media/images/defaultwebtv.gif";
	}
	public void setIcon(String icon){
		this.icon = icon;
	}
	
	public String getDisplayTitle(){
		String title = getTitle();
		
		if (title.indexOf("{") != -1)
			title = format(title);
		
		return title;
	}
	
	public String getChannel(){
		return channel.equals("") ? "Inconnu" : channel;
	}
	public void setChannel(String channel){
		this.channel = channel;
	}
	
	/**
	 * The list starts on Sunday, so index plus one equals the Calendar day constants: Dim gives
	 * SUNDAY (1) and Sam gives SATURDAY (7).
	 */
	private static String[] dayName = {"Dim","Lun","Mar","Mer","Jeu","Ven","Sam"};
	
	private String format(String pattern){
		try{
			int index1 = pattern.indexOf("{");
			int index2 = pattern.indexOf("}", index1+1);
			// Without a closing brace after the opening one, the text is returned unchanged, which
			// also ends the recursion.
			if (index2 == -1 || index2 < index1) return pattern;
			
			//On extrait la valeur a placer ulterieurement
			String dformat = pattern.substring(index1 + 1, index2);
			Calendar daydate = Calendar.getInstance();
			
			//Extraction de la date
			String[] tab = dformat.split(",");
			SimpleDateFormat df = new SimpleDateFormat(tab[0]);
			// Mode D counts n weekdays back. On a Monday with n=1 it steps to Sunday, skips back
			// over Saturday to Friday, and uses Friday's date.
			if (tab[1].equals("D")){ //DAILY
				int dec = Integer.parseInt(tab[2]);
				while (DateUtil.isInWeekEnd(daydate)) { daydate.add(Calendar.DAY_OF_MONTH, -1); }
				while (dec > 0) { 
					daydate.add(Calendar.DAY_OF_MONTH, -1);
					
					//On saute les samedi et dimanche
					while (DateUtil.isInWeekEnd(daydate)) { daydate.add(Calendar.DAY_OF_MONTH, -1); }
					dec--;
				}
			}
			else if (tab[1].equals("d")){ //DAY
				// Mode d simply goes n calendar days back, so n=1 gives yesterday.
				int dec = Integer.parseInt(tab[2]);
				daydate.add(Calendar.DAY_OF_MONTH, -dec);
			} 
			else { //EVENT WEEKDAY  
				// Any other mode is taken as a day abbreviation, and an unknown name leaves dayNum
				// at 0. The date from DateUtil.getLast is then moved n weeks back.
				int dayNum = 0;
				for (int i = 0; i < dayName.length;i++)
					if (dayName[i].equals(tab[1])) 
						dayNum = i + 1;
				
				daydate = DateUtil.getLast(dayNum);
				
				int dec = Integer.parseInt(tab[2]);
				daydate.add(Calendar.WEEK_OF_YEAR, -dec);
			}
			
			String date = df.format(daydate.getTime());
			// Only the first placeholder is replaced per call; the recursive call handles the next
			// one. Any parse error, such as a missing field, returns the text with the remaining
			// placeholders left as they are.
			pattern = pattern.substring(0, index1) + date + pattern.substring(index2 + 1, pattern.length());
			
			return format(pattern);
		}
		catch(Exception e){
			return pattern;
		}
	}
	
	public String getPlayPath() {
		String path = getPath();
		
		// Paths already pointing at getwebclip are left alone so the rewrite is not applied twice.
		// The branches are tried in order and the first hit wins, so an .mp4 from a recognized
		// video site is returned directly.
		if (path.indexOf("getwebclip") == -1){
			if (path.startsWith("ftp:")){
				path = "http://127.0.0.1:" + HomePlayer.getHttpPort() + "/getstream?stream=" + WebUtil.urlEncode(path);
			}
			else if (path.startsWith("http://homeplayer")){
				path = path.replaceAll("http://homeplayer", "http://127.0.0.1:" + HomePlayer.getHttpPort());
			}
			else if (path.indexOf("{") != -1){
				path = format(path);
			}
			else if (path.toLowerCase().endsWith(".mp4")){
				return path;
			}
			else if (YoutubeServlet.isYoutubeVideo(path)){
				// Recognized video-site pages go through the local getwebclip handler, with the
				// page address URL-encoded as the ID.
				path = "http://127.0.0.1:" + HomePlayer.getHttpPort() + "/getwebclip?ID=" + WebUtil.urlEncode(path);
			}
			else if (DailymotionServlet.isDailymotionVideo(path)){
				path = "http://127.0.0.1:" + HomePlayer.getHttpPort() + "/getwebclip?ID=" + WebUtil.urlEncode(path);
			}
			else if (KeepVid.isKeepVid(path)){
				path = "http://127.0.0.1:" + HomePlayer.getHttpPort() + "/getwebclip?ID=" + WebUtil.urlEncode(path);
			}
		}
		
		return path;
    } 
	
	public String getLastDate(){ 
		// An unset or empty date falls back to a fixed default.
		return (lastDate == null || lastDate.equals("")) ? "2000-01-01" : lastDate; 
	}
	public void setLastDate(String lastDate){
		this.lastDate = lastDate;
	}
}
