/*
 * Serves Eurosport videos in two modes, chosen by the video request parameter. Without it,
 * makePlaylists calls parsePlaylist, which reads the video home page and groups each listed clip
 * into one playlist per category slug. It then gives each playlist an icon, a capitalised title
 * and a description before writing the list as XML. With it, getMediaURL reads that clip page and
 * the servlet writes a one-entry M3U holding the media address. Static tables shared by all
 * requests map labels to slugs and slugs to the playlists being built, and the latter is cleared
 * and filled under its own lock.
 */
package org.galbetec.util.vod;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.util.IOUtil;
import org.galbetec.util.WebUtil;

public class EurosportServlet extends HttpServlet {
  
  private static final long serialVersionUID = 1L;

  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    String video = WebUtil.getParam(request, "video", null);

    try {
      response.setContentType("text/xml");
      if (video != null) {
        // Only Eurosport's own video pages are read; the server fetches no other address for a client.
        if (!new URL(video).getHost().endsWith("eurosport.fr")) {
          response.sendError(HttpServletResponse.SC_FORBIDDEN);
          return;
        }
        response.getWriter().println("#EXTM3U");
        response.getWriter().println(getMediaURL(video));
      } else {
        ArrayList<VODPlaylist> streams = makePlaylists();
        IOUtil.saveXML(VODManager.getXMLFormatter(), response.getWriter(), streams, "ISO-8859-1");
      }
    } catch (Exception e) {
      e.printStackTrace();
      response.sendError(500, "EurosportServlet error:");
    }
  }

  /**
   * Each match is one VideoListItem call with twelve quoted arguments. The groups keep arguments
   * 1, 3, 4, 6, 7 and 8, which parsePlaylist reads as title, image, page address, date, hour and
   * category.
   */
  static Pattern PAT1=Pattern
      .compile(".*VideoListUne.*VideoListItem\\('(.*)', '.*', '(.*)', '(.*)', '.*', '(.*)', '(.*)','(.*)', '.*', '.*', '.*', '.*'\\);");
  static Pattern PAT2=Pattern
      .compile(".*videoUrl='(.*)'.*");
  static Pattern PAT3=Pattern
      .compile(".*href = \"/z/pubvideoloader.shtml\\#(.*)\".*");

  static Hashtable<String,String> refCategories=null;
  
  private String getAllowedCategorie(String categorie)
  {
    // The table is built on first use. Labels not listed fall to "autres", and several labels
    // share a slug, so "Rallye" and "Moto" both land in "automoto".
    if (refCategories==null)
    {
      refCategories=new Hashtable<String,String>();
      refCategories.put("Cyclisme","cyclisme");

      refCategories.put("Watts","watts");
      refCategories.put("Yoz","watts");

      refCategories.put("Tennis","tennis");

      refCategories.put("Football","football");

      refCategories.put("Rugby","rugby");

      refCategories.put("Formule 1","automoto");
      refCategories.put("Rallye","automoto");
      refCategories.put("Moto","automoto");
      refCategories.put("Superbike","automoto");
      refCategories.put("Conso","automoto");
      refCategories.put("Fia wtcc","automoto");

      refCategories.put("Patinage artistique","sportshiver");
      refCategories.put("Ski de fond","sportshiver");
      refCategories.put("Biathlon","sportshiver");
      refCategories.put("Saut a ski","sportshiver");
      refCategories.put("Ski alpin","sportshiver");
      refCategories.put("Snowboard","sportshiver");
    }
    categorie=refCategories.get(categorie);
    return (categorie==null)?"autres":categorie;
  }
  
  static Hashtable<String,VODPlaylist> cachePlaylists=new Hashtable<String,VODPlaylist>();
  
  private VODPlaylist makePlaylist(ArrayList<VODPlaylist> playlists, String categorie)
  {
    categorie=getAllowedCategorie(categorie);
    VODPlaylist playlist=cachePlaylists.get(categorie);
    // The first clip of a slug creates its playlist and appends it. Playlists therefore follow the
    // order in which slugs first appear on the page, and each slug appears once.
    if (playlist==null)
    {
      playlist=new VODPlaylist();
      playlist.setTitle(categorie);
      playlists.add(playlist);
      cachePlaylists.put(categorie,playlist);
    }
    return playlist;
  }
  
  private String getMediaURL(String url)
  {
    String page=IOUtil.loadURLPage(url);
    if (page==null) return null;
    
    // The page is searched for a videoUrl assignment first. Only if that is absent is the fragment
    // after "#" in the pubvideoloader link taken. Returns null when the page fails to load and ""
    // when neither pattern matches.
    int index=page.indexOf("var videoUrl");
    if (index!=-1)
    {
      page=page.substring(index);
      Matcher m1=PAT2.matcher(page);
      if (m1.find())
      {
        String videoURL=m1.group(1);
        return videoURL;
      }
    } else
    {
      index=page.indexOf("pubframe.location.href");
      if (index!=-1)
      {
        page=page.substring(index);
        Matcher m1=PAT3.matcher(page);
        if (m1.find())
        {
          String videoURL=m1.group(1);
          return videoURL;
        }
      }
    }

    return "";
  }

  public ArrayList<VODPlaylist> parsePlaylist() throws Exception {
    ArrayList<VODPlaylist> playlists=new ArrayList<VODPlaylist>();
    synchronized (cachePlaylists) {
    // Playlists are rebuilt on each call
    cachePlaylists.clear();
    
	  String page=IOUtil.loadURLPage("http://video.eurosport.fr/video.shtml");
	  // Only the text from the first "VideoListUne" up to "VideoListMostViewed[1]" is scanned, so
	  // matches come only from that section.
	  page=page.substring(page.indexOf("VideoListUne"));
	  page=page.substring(0,page.indexOf("VideoListMostViewed[1]"));
    
	  Matcher m1=PAT1.matcher(page);
		while (m1.find())
		{
			String title=m1.group(1);
			String img=m1.group(2);
			String pageurl=m1.group(3);
			String date=m1.group(4);
			String hour=m1.group(5);
			String categorie=m1.group(6);
   
	    VODPlaylist playlist=makePlaylist(playlists,categorie);
			VODStream stream=new VODStream();
			stream.setTitle(title);
			// The clip page address is URL-encoded into a video query parameter, the same
			// parameter name that doGet reads for its M3U mode.
			stream.setPath("http://homeplayer/eurosport?video="+WebUtil.urlEncode(pageurl));
			stream.setDescription(date+" "+hour);
   stream.setIcon(img);
     playlist.getStreams().add(stream);
	 }
		return playlists;
    }
	}

  
	public ArrayList<VODPlaylist> makePlaylists() throws Exception {
	  ArrayList<VODPlaylist> playlists=parsePlaylist();
   for (VODPlaylist playlist:playlists)
   {
     String title=playlist.getTitle();
     playlist.setIcon("http://media-host.example/vod/eurosport/"+title+".gif");
     // Slugs from getAllowedCategorie are never empty, so "automoto" becomes the title "Automoto"
     // while the icon address keeps the lower-case slug.
     playlist.setTitle(title.substring(0,1).toUpperCase()+title.substring(1));
     playlist.setDescription("L'actualité sportive en video");
   }
   return playlists;
  }
}
