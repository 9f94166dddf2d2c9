/*
 * Holds one video entry: its URL, title, id and a table of remote status URLs keyed by mode name;
 * main builds a sample XML description and passes it to getVideoContent.
 */
package org.galbetec.tsbrowser;

import java.util.Hashtable;

/**
 * Permet de représenter le format des vidéos de tvcontent
 * 
 */
public class VideoContent extends ContentInfo 
{

	
	String url;
	String title;	
	String id;	
	/**
	 * Maps mode name to URL; Hashtable rejects null, so setRemoteStatus with a null mode or URL
	 * throws NullPointerException.
	 */
	Hashtable<String,String> urlStatus=new Hashtable<String,String>();
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param title le titre à attribué
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return url
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * @param url l'URL du vidéo
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setRemoteStatus(String mode,String url)
	{
		urlStatus.put(mode, url);		
	}
	
	public String getRemoteStatus(String mode)
	{
		return urlStatus.get(mode);		
	}
	
	/**
	 * Looks up the key status.remotePage, the same key set in the sample configuration in main,
	 * and returns null when it was never set.
	 */
	public String getDefaultRemoteStatus()
	{
		return urlStatus.get("status.remotePage");		
	}	
	
	/**
	 * The sample sets two status keys and a content id through configuration elements.
	 */
	public static void main(String[] args) 
	{
		String desc = "";
		desc+="<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n";
		desc+="<tvcContent>\n";
		desc+="<content>\n";
		desc+="<contentInfo>\n";
		desc+="<tvc:videoInfo xmlns:tvc=\"http://telesite.free.fr/xml/ns/common-content\">\n";
		desc+="<title>HomeJukebox - Version 0.8</title>";
		desc+="<source>\n<url>http://videos.example/videos/hj08.flv</url>\n";
		desc+="</source>\n";
		desc+="<configuration>\n";
		desc+="<element key=\"status.remotePage\">http://status.example/status.php</element>\n";	
		desc+="<element key=\"status.remotePage.profil\">http://status.example/showprofil.php</element>\n";	
		desc+="<element key=\"remote.content.id\">Tour_de_France"+ "</element>\n";	
		desc+="</configuration>\n";
		desc+="</tvc:videoInfo >\n";
		desc+="</contentInfo>\n";
		desc+="</content>\n";
		desc+="</tvcContent>\n";
		getVideoContent(desc);
		
	}

}
