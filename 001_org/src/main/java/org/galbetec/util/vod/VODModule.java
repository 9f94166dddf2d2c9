/*
 * Holds a VOD module's title, background image and text and link colours, together with its tree
 * of VODSection objects. The per-section and per-playlist getters resolve each setting by falling
 * back from playlist to section to module. The module-level colour getters supply fixed defaults.
 * getSection walks the tree by a dotted title path, loadLocalSection appends sections read from a
 * user file, and getBackground picks the page background, possibly playing an image through VLC
 * and recording it in the session.
 */
package org.galbetec.util.vod;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.galbetec.data.Photo;
import org.galbetec.util.HPSession;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;
import org.galbetec.util.VLCControl;
import org.galbetec.util.VLCInfo;
import org.galbetec.util.WebUtil;
import org.galbetec.web.HPPageContext;

public class VODModule
{
  String title;
  
  String bgImage;
  
  String textColor;
  
  String alinkColor;
  String slinkColor;
  /**
   * These are the top-level sections; getSection reaches nested ones through each VODSection's
   * getSubSections.
   */
  ArrayList<VODSection> sections=new ArrayList<VODSection>();

  
  
  public String getBgImage()
  {
    return bgImage;
  }

  public String getBackground(HPPageContext hppc,String bgImage)
  {
	  String background="ts://127.0.0.1";
	  if (bgImage!=null && !bgImage.equals(""))
	  {
		VLCControl vlc=VLCControl.shareInstance().getUnsynchronizedInstance();
	  	if (hppc.getUserAgent().indexOf("-ppp")==-1)
	  	{
	  		// get an image
	  		HPSession.set("RELOADBG",Boolean.TRUE);
	  		HPSession.set("LASTBGIMAGE",bgImage);
	  		background="/getimage/"+WebUtil.urlEncode(bgImage)+"?ox=0&oy=0&ow=720&oh=576";

	  		String state = vlc.getStreamState();
	        if (state==null || state.equals(VLCInfo.STATE_UNKNOWN) || state.equals(VLCInfo.STATE_STOP) || state.equals(VLCInfo.STATE_LOADING))
  	  		{}
	        else
	        {
	  			// get a video
	  			hppc.getSkin().setProp("bodyColor","#33333338");
	  			// Any other state counts as active playback. The background then becomes hppc's
	  			// background cropped to a 160x120 window at (440,30), and the body colour is
	  			// changed so the page lays over it.
	  			background=hppc.getBackground()+"?ox=440&oy=30&ow=160&oh=120";
	        }
	  	} 
	  	else 
	  	{
	  		// The converted path is compared with LASTBGIMAGE, so VLC is asked to play the image
	  		// only when it differs from the one last shown. The session is updated only after
	  		// playMedia succeeds, so a failed attempt is retried on the next call.
	  		String backgroundURL=StringUtil.gsub(bgImage,"mp2v","png");
	  		String lastBackgroundURL=(String)HPSession.get("LASTBGIMAGE");

	  		// Image in MPEG2V format
		  	if (lastBackgroundURL==null || (lastBackgroundURL!=null && !lastBackgroundURL.equals(backgroundURL)))
		  	{
  	  			Photo photo=new Photo();
  	  			photo.setPath(backgroundURL);
  	  			try
  	  			{
  	   	  		  	vlc.playMedia(photo);
  	      	  		HPSession.set("RELOADBG",Boolean.TRUE);
  	      	  		HPSession.set("LASTBGIMAGE",backgroundURL);
  	  			}
  	  			catch(Exception ex)
  	  			{
  	  				ex.printStackTrace();
  	  			}   
		  	}
	  	}
	   }
	  return background;
   }

  
  /**
   * Appends sections from vodsections.xml in the user home and changes nothing when the file is
   * absent. Each call appends again, so repeated calls duplicate sections. Errors are printed and
   * swallowed.
   */
  public void loadLocalSection()
  {
		  try 
		  {
			  File localFile=new File(IOUtil.getHPUserHome(),"vodsections.xml");
			  if (localFile.exists())
			  {
			      XStream xmlParser = VODManager.getXMLFormatter();
			      FileInputStream bin = new FileInputStream(localFile);
			      ArrayList<VODSection> localsections = (ArrayList<VODSection>)xmlParser.fromXML(bin);
				  bin.close();
			      for (VODSection section:localsections)
			      {
			    	  getSections().add(section);
			      }
			  }
		  } catch (Exception e) {
			e.printStackTrace();
			System.out.println("VOD Extra Sections loading error");
		}
  }
  public String getBgImage(VODSection section)
  {
      return section.getBgImage()!=null?section.getBgImage():getBgImage();
  }
  
  /**
   * Resolution runs from playlist to section to module. With a playlist value of null and a
   * section value of "x.png", the result is "x.png". If all three are null, the result is null,
   * because bgImage has no default.
   */
  public String getBgImage(VODSection section,VODPlaylist playlist)
  {
      return playlist.getBgImage()!=null?playlist.getBgImage():getBgImage(section);
  }

  public void setBgImage(String bgImage)
  {
    this.bgImage=bgImage;
  }
  
  public String getTitle()
  {
    return title;
  }
  
  public void setTitle(String title)
  {
    this.title=title;
  }
  
  public ArrayList<VODSection> getSections()
  {
    return sections;
  }
  
  public void setSections(ArrayList<VODSection> sections)
  {
    this.sections=sections;
  }
  
  /**
   * Splits the name on "." and descends one level per segment. "A.B" matches top-level "A", then
   * "B" among A's subsections; the first exact title match wins. A segment with no match leaves
   * the level unchanged, so the result is the last section matched, or null if none matched.
   */
  public VODSection getSection(String name)
  {
	  String[] names=StringUtil.split(name,".");
	  VODSection section=null,searchSection=null;
	  ArrayList<VODSection> sects=getSections();
	  for (int i=0;i<names.length;i++)
	  {
		  if (sects!=null)
		  {
			  Iterator iterator = sects.iterator();
		      while (iterator.hasNext()) 
		      {
		        section=(VODSection)iterator.next();
			    if (section.getTitle().equals(names[i]))
			    {
			    	searchSection=section;
			    	sects=searchSection.getSubSections();
			    	break;
			    }
		      }
	  	  }
	  }
	  return searchSection;
  }

  
  public String getAlinkColor(VODSection section)
  {
    return section.getAlinkColor()!=null?section.getAlinkColor():getAlinkColor();
  }

  public String getAlinkColor(VODSection section,VODPlaylist playlist)
  {
    return playlist.getAlinkColor()!=null?playlist.getAlinkColor():getAlinkColor(section);
  }

  public String getAlinkColor()
  {
    // The colour getters use fixed defaults when unset: alink "#FF0000FF", while text and slink
    // are "#FFFFFFFF".
    return alinkColor==null?"#FF0000FF":alinkColor;
  }
  
  public void setAlinkColor(String alinkColor)
  {
    this.alinkColor=alinkColor;
  }

  public String getTextColor(VODSection section)
  {
    return section.getTextColor()!=null?section.getTextColor():getTextColor();
  }
  
  public String getTextColor(VODSection section,VODPlaylist playlist)
  {
    return playlist.getTextColor()!=null?playlist.getTextColor():getTextColor(section);
  }
  
  public String getTextColor()
  {
    return textColor==null?"#FFFFFFFF":textColor;
  }
  
  public void setTextColor(String textColor)
  {
    this.textColor=textColor;
  }

  public String getSlinkColor(VODSection section)
  {
    return section.getSlinkColor()!=null?section.getSlinkColor():getSlinkColor();
  }

  public String getSlinkColor(VODSection section,VODPlaylist playlist)
  {
    return playlist.getSlinkColor()!=null?playlist.getSlinkColor():getSlinkColor(section);
  }
  
  public String getSlinkColor()
  {
    return slinkColor==null?"#FFFFFFFF":slinkColor;
  }

  public void setSlinkColor(String slinkColor)
  {
    this.slinkColor=slinkColor;
  }
}
