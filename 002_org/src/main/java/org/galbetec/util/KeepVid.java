package org.galbetec.util;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cette classe est utilisée pour spécifier et même d'obtenir l'adresse
 * d'une vidéo par un service Web : http://keepvid.com/
 * 
 * 
 * 
 */

public class KeepVid {

	/**
	 * Une liste de préfixe des adresses vidéos à contrôler 
	 */
	
	static Vector<String> prefixList=new Vector<String>();
	
	static {
		// Prefixes are read once when the class loads; later changes to the setting are not seen
		// until restart.
		String prefix=HPConf.getString(HPConf.KEEPVID_PREFIX);
		String[] tab=prefix.split(",");
		for(int i=0;(tab!=null) && i<tab.length;i++) {
			prefixList.add(tab[i]);
		}
	}
	
	/**
	 * Indique si une adresse contient l'un des préfixes à traiter par KeepVid
	 * @param url L'adresse à vérifier
	 * @return <code>true</code> si l'adresse contient un des préfixes, sinon <code>false</code>
	 */
	
	public static boolean isKeepVid(String url) {
		for(int i=0;i<prefixList.size();i++) {
			// Matching is a plain substring test anywhere in the address and is case sensitive.
			if(url.indexOf(prefixList.get(i))!=-1) return true;
		}
		return false;
	}
	
	public static void main(String[] args) {
		System.out.println(getVideoURL("http://www.veoh.com/videos/v1675482A4t5MJtR"));
	}
	
	/**
	 * Récupère l'adresse de la vidéo grâce au site keepvid.com
	 * @param url L'adresse de la vidéo
	 * @return L'adresse de la vidéo 
	 */
	
	public static String getVideoURL(String url) {
		try {
			String response=IOUtil.loadURLPage("http://keepvid.com/?url="+WebUtil.urlEncode(url));
			
			// Everything before the "Download links" heading is dropped; if the heading is
			// missing, indexOf gives -1, substring throws, and the catch returns the original
			// address.
			response=response.substring(response.indexOf("<h2>Download links</h2>"));
			// The block is cut at the first closing div after the heading, so only links inside
			// that block are examined.
			response=response.substring(0,response.indexOf("</div>"));
			// Line breaks are removed so the single-line pattern below can match a link that spans
			// several lines.
			response=StringUtil.gsub(response,"\n","");
			response=StringUtil.gsub(response,"\r","");
			// Each piece after the first starts at one link; piece zero is the text before the
			// first link and is skipped by the loop.
			String[] tab=StringUtil.split(response,"<br /><a");
			
			
			// The capture is greedy, so with several href attributes in one piece the last one
			// before " class" is kept.
			Pattern pat1=Pattern.compile(".*href=\"(.*)\" class.*>&rsaquo;&rsaquo; Download &lsaquo;&lsaquo;.*");
				
				String playURL=null;
				// The first piece that matches wins, so the order of links on the page sets which
				// format is returned.
				for(int i=1;i<tab.length;i++) {
					
					Matcher m1=pat1.matcher(tab[i]);
					
					if (m1.find()) {
						playURL=m1.group(1);
						// Entities in the href are undone only for ampersands; other HTML entities
						// stay as they are.
						playURL=playURL.replaceAll("&amp;","&");
						// Relative links are made absolute against the service host so the player
						// can open them directly.
						if(playURL.startsWith("/")) playURL="http://keepvid.com"+playURL;
						return playURL;
					}
				}
				
				if(playURL!=null) return playURL;
				
				// When no link matches, the caller gets back the address it passed in, so the
				// result is always playable input.
				return url;
			
			
		}catch (Exception e) {
			System.out.println("KeepVid.getVideoURL error : "+url);
			e.printStackTrace();
			return url;
		}
	}
	
	
	
}
