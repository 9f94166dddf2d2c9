package org.galbetec.data;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.HomePlayer;
import org.galbetec.util.ID3TagAccessor;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;
import org.galbetec.util.WebUtil;

public class Music extends MediaItem {
	public final static String nomType = "MUSIC";
	/**
	 * These fields start as "", so the getters can compare them with "" without a null check.
	 */
	String number = "";
	String artist = "";
	String album = "";
	String time = "";
	
	String icon = "";
	
	public Music(){
		setTypeMedia(nomType);
	}
	
	public String getTime(){
		return time;
	}
	
	public void setTime(String time){
		this.time = time;
	}
	
	transient static DecimalFormat intf = new DecimalFormat("00");
	
	/**
	 * Seconds are formatted as two-digit minutes and seconds: 125 gives "02:05", 3725 gives
	 * "62:05" because minutes are not reduced to hours, and 0 gives "".
	 */
	public void setTime(int tins){
		if (tins == 0){
			setTime("");
		}
		else{
			setTime(intf.format((int)(tins/60)) + ":" + intf.format((int)(tins%60)));
		}
	}
	
	public String getAlbum(){
		return (album.equals("")?"Inconnu":album);
	}
	
	public void setAlbum(String album){
		this.album = album;
	}
	
	public String getArtist(){
		return (artist.equals("")?"Inconnu":artist);
	}
	
	public void setArtist(String artist){
		this.artist = artist;
	}
	
	@Override
	public String getIcon() {
		return (icon!=null && !icon.equals("")?icon:"./media/images/defaultmusic.gif");
	}

	@Override
	public void setIcon(String icon) {
		this.icon = icon;
	}

	public boolean updateInfoFromID3(){
		String path = getPath();
		// CD audio paths and paths ending in lowercase ".ogg" are not read for tags and return
		// false.
		if (path.indexOf("cdda:")!=-1) return false;
		if (path.endsWith(".ogg")) return false;

		ID3TagAccessor id3 = ID3TagAccessor.load(path);
		if (id3 == null) return false;
		// No id3 tag?
		if (id3.getTitle() == null || id3.getArtiste() == null || (id3.getTitle().equals("") && id3.getArtiste().equals(""))){
			setTime(id3.getTrackLength());
			id3=null;
			return false;
		}
		else{
			// An empty title or artist leaves the current value untouched, while album, genre and
			// number are always overwritten.
			if (!id3.getTitle().equals("")) {
				setTitle(id3.getTitle().trim());
			} 
			if (!id3.getArtiste().equals("")) {
				setArtist(id3.getArtiste().trim());
			} 
			setAlbum((id3.getAlbum() == null?"":id3.getAlbum().trim()));
			setGenre((id3.getGenre() == null?"":id3.getGenre().trim()));
			setTime(id3.getTrackLength());
			setNumber((id3.getNumber() == null?"":id3.getNumber().trim()));
		}
		id3=null;
		return true;
	}

	/**
	 * The pattern uses {/} for the path separator and the placeholders Artist, Album, Title and
	 * TrackNum. TrackNum is captured but never assigned, and for a repeated name only the first
	 * group is kept.
	 */
	public boolean updateInfoFromFileName(String pattern){
		// Convert pattern to regex pattern...
		String oriPattern = StringUtil.gsub(pattern, "{/}", File.separator);
		// On Windows the backslash separator is doubled so it is read as a literal backslash in
		// the regex.
		String extractPattern = StringUtil.gsub(pattern, "{/}", File.separator.equals("\\")?"\\\\":File.separator);
		if (pattern.indexOf("Artist") != -1){
			extractPattern = extractPattern.replaceAll("Artist","(.*)");
		}
		if (pattern.indexOf("Album") != -1){
			extractPattern = extractPattern.replaceAll("Album","(.*)");
		}
		if (pattern.indexOf("Title") != -1){
			extractPattern = extractPattern.replaceAll("Title","(.*)");
		}
		if (pattern.indexOf("TrackNum") != -1){
			extractPattern = extractPattern.replaceAll("TrackNum","(.*)");
		}
		
		Vector<String> properties = new Vector<String>();
		// Matching the regex against the pattern itself recovers the placeholder order: "Artist -
		// Title" becomes "(.*) - (.*)" and yields ["Artist", "Title"].
		Pattern pat1 = Pattern.compile(extractPattern);
		Matcher m1 = pat1.matcher(oriPattern);
		if (m1.find()){
			int count = m1.groupCount();
			for(int i = 0; i<count; i++){
				properties.addElement(m1.group(i+1));
			}
		}
		
		String path = IOUtil.getFileName(getPath());
		// Groups of this match are paired with properties by position. Because (.*) is greedy, "x
		// - y - z" against "(.*) - (.*)" gives "x - y" and "z".
		Pattern pat2 = Pattern.compile(".*" + (File.separator.equals("\\")?"\\\\":File.separator) +extractPattern);
		Matcher m2 = pat2.matcher(path);
		if (m2.find()){
			int count = m2.groupCount();
			boolean titleset = false;
			boolean artistset = false;
			boolean albumset = false;
			for(int i = 0; i<count; i++){
				String name = null;
				String value = m2.group(i+1);
				value = cleanFileNamePart(value);
				if ((name=properties.elementAt(i).toString()).equals("Title") && !titleset){
					setTitle(value);
					titleset = true;
				}
				else if (name.equals("Artist") && !artistset){
					setArtist(value);
					artistset = true;
				}
				else if (name.equals("Album") && !albumset){
					setAlbum(value);
					albumset = true;
				}
			}
			return true;
		}
		return false;
	}
	
	private static String cleanFileNamePart(String part){
		// Every hyphen and underscore becomes a space, so "My_Song-Live" becomes "My Song Live".
		return part.replaceAll("-|_", " ");
	}
	
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		// A total after a slash is dropped and single digits are zero-padded: "3/12" gives "03"
		// and "12/12" gives "12"; a leading "/" (index 0) is kept.
		int idx = number.indexOf("/");
		if (idx > 0){
			number = number.substring(0, idx);
		}
		this.number = number;
		if (number == null){
			return;
		}
		if (number.length() == 1){
			this.number = "0"+this.number;		
		}
	}
	
	@Override
	public String getPlayPath(){
		String path = getPath();
		if (path.startsWith("ftp:")){
			String url = "http://127.0.0.1:"+HomePlayer.getHttpPort()+"/getstream?stream="+WebUtil.urlEncode(path);
			return url;
		}
		if (path.startsWith("http://homeplayer")){
			String truepath = path.replaceAll("http://homeplayer", "http://127.0.0.1:"+HomePlayer.getHttpPort());
			return truepath;
		}
		return path;
	}
}
