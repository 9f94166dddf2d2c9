/*
 * Holds the display settings of one VOD module and its sections, and picks the colour or
 * background for a given section and playlist. Each getter taking a playlist checks the playlist
 * first, then the section, then the module, where the colour getters fall back to fixed defaults.
 * getBackground turns a background image into what a page uses: either an image URL or, for older
 * clients, a VLC playback of a converted image, with the last image kept in the session.
 * loadLocalSection runs after the module is parsed, to append user-defined sections.
 */
package org.galbetec.util.vod;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.galbetec.data.Photo;
import org.galbetec.util.HPSession;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;
import org.galbetec.util.VLCControl;
import org.galbetec.util.VLCInfo;
import org.galbetec.util.WebUtil;
import org.galbetec.web.HPPageContext;

/**
 * Module composed of sections 
 */

public class VODModule 
{
	String title;
	String bgImage;
	String textColor;
	String alinkColor;
	String slinkColor;
	ArrayList<VODSection> sections=new ArrayList<VODSection>();
	public String getBgImage() {
		return bgImage;
	}
	
	
	/**
	 * Get the current full background display URL of the vod module
	 */
	public String getBackground(HPPageContext hppc, String bgImage)
	{
		// Returned when no background image is given, and also on the older-client path, whose
		// background is shown through VLC instead.
		String background="ts://127.0.0.1";
		if (bgImage != null && !bgImage.equals(""))
		{
			VLCControl vlc = VLCControl.shareInstance().getUnsynchronizedInstance();
			
			// Clients whose user agent lacks "-ppp" get an image URL cropped to 720 by 576 from
			// offset 0,0.
			if (hppc.getUserAgent().indexOf("-ppp") == -1 ) //new kml
			{
				HPSession.set("RELOADBG", true);
				HPSession.set("LASTBGIMAGE", bgImage);
				background="/getimage/"+WebUtil.urlEncode(bgImage)+"?ox=0&oy=0&ow=720&oh=576";
				String state = vlc.getStreamState();
				// While VLC reports a stream that is neither unknown, stopped nor loading, the
				// background switches to a 160 by 120 region at 440,30 of the page background.
				if (state != null && !state.equals(VLCInfo.STATE_UNKNOWN) &&
						!state.equals(VLCInfo.STATE_STOP) && !state.equals(VLCInfo.STATE_LOADING))
				{
					hppc.getSkin().setProp("bodyColor", "#33333338"); //transparent body while streaming
					background=hppc.getBackground()+"?ox=440&oy=30&ow=160&oh=120";
				}
			}
			else //old kml system
			{
				// For example, "bg/home.mp2v" becomes "bg/home.png"; this converted path, not the
				// original, is what gets stored as LASTBGIMAGE.
				String backgroundURL=StringUtil.gsub(bgImage, "mp2v", "png");
				String lastBackgroundURL=(String) HPSession.get("LASTBGIMAGE");
				// The image is played only when it differs from the last one stored in the
				// session, and the session is updated only after playMedia succeeds, so a failed
				// play is tried again on the next page.
				if (lastBackgroundURL == null || (lastBackgroundURL != null && !lastBackgroundURL.equals(backgroundURL) )) 
				{
					Photo photo = new Photo();
	                photo.setPath(backgroundURL);
	                try {
						vlc.playMedia(photo);
						HPSession.set("RELOADBG", true);
						HPSession.set("LASTBGIMAGE", backgroundURL);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return background;
	}
	
	
	/**
	 * Load the local user section.
	 * A local User section must be defined on vodsections.xml in HPUserHome.
	 * LocalSection are automatically added to ArrayList<VODSection> sections
	 */
	public void loadLocalSection()
	{
		
		try
		{
			// The file is looked for in the user home; when it is absent nothing is added.
			File localFile =new File(IOUtil.getHPUserHome(),"vodsections.xml");
			if (localFile.exists())
			{
				XStream xmlParser = VODManager.getXMLFormatter();
				FileInputStream bin = new FileInputStream(localFile);
				ArrayList<VODSection> localsections = (ArrayList<VODSection>) xmlParser.fromXML(bin);
				bin.close();
				// Local sections go after those from the module XML, so a getSection lookup
				// matches a server section first when titles clash.
				for (VODSection section : localsections ) getSections().add(section);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("VOD Extra Sections loading error");
		}
	}
	
	//Getters
	public String getBgImage(VODSection section)
	{
		// Section image first, else the module image; unlike the colours there is no fixed
		// default, so the result can be null, which getBackground treats as no background.
		return (section.getBgImage()!= null)?section.getBgImage():getBgImage();
	}
	
	
	public String getBgImage(VODSection section,VODPlaylist playlist)
	{
		return (playlist.getBgImage()!= null)?playlist.getBgImage():getBgImage(section);
	}
	
	public void setBgImage(String bgImage) {
		this.bgImage = bgImage;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public ArrayList<VODSection> getSections() {
		return sections;
	}
	public void setSections(ArrayList<VODSection> sections) {
		this.sections = sections;
	}

	public VODSection getSection(String name) {
		// Returns the first section whose title equals name, or null.
		for (VODSection section: sections)
		{
			if (section.getTitle().equals(name))
			{
				return section;
			}
		}
		return null;
	}
	
	//Default Color
	/**
	 *  get Alink Color
	 *  @params : call section, and playlist for inheritance parameter
	 */
	public String getAlinkColor(VODSection section) 
	{
		return (section.getAlinkColor()!=null)?section.getAlinkColor():getAlinkColor();
	}
	
	public String getAlinkColor(VODSection section,VODPlaylist playlist) 
	{
		return (playlist.getAlinkColor()!=null)?playlist.getAlinkColor():getAlinkColor(section);
	}
	
	public String getAlinkColor() 
	{
		// Module-level fallback when the module XML gives no alinkColor; the section and playlist
		// overloads reach it last.
		return (alinkColor==null)?"#FF0000FF":alinkColor;
	}
	
	public void setAlinkColor(String alinkColor) {
		this.alinkColor = alinkColor;
	}
	
	
	/**
	 *  get Text Color
	 *  @params : call section, and playlist for inheritance parameter
	 */
	public String getTextColor(VODSection section) 
	{
		return (section.getTextColor()!=null)?section.getTextColor():getTextColor();
	}
	
	public String getTextColor(VODSection section,VODPlaylist playlist) 
	{
		return (playlist.getTextColor()!=null)?playlist.getTextColor():getTextColor(section);
	}
	
	public String getTextColor() 
	{
		return (textColor==null)?"#FFFFFFFF":textColor;
	}
	
	public void setTextColor(String textColor) 
	{
		this.textColor = textColor;
	}
	
	/**
	 *  get Slink Color
	 *  @params : call section, and playlist for inheritance parameter
	 */
	public String getSlinkColor(VODSection section) 
	{
		return (section.getSlinkColor()!=null)?section.getSlinkColor():getSlinkColor();
	}
	
	public String getSlinkColor(VODSection section,VODPlaylist playlist) 
	{
		return (playlist.getSlinkColor()!=null)?playlist.getSlinkColor():getSlinkColor(section);
	}
	
	
	public String getSlinkColor() 
	{
		return (slinkColor==null)?"#FFFFFFFF":slinkColor;
	}
	
	public void setSlinkColor(String slinkColor) {
		this.slinkColor = slinkColor;
	}
	

}
