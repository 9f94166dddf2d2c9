/*
 * Serves a video-on-demand catalogue scraped from a remote site, answering GET requests either as
 * XML lists of VODStream or as a one-entry M3U playlist. doGet dispatches on the request
 * parameters. Playlist ids go through getStreams, which scrapes programme pages with regexes via
 * getMedias or getMedias2. Video ids are resolved by getVideo. Themes filter a catalogue that
 * initAllMedias loads once into the shared static allmedias. The tag helpers getValue,
 * getAttribute and extractData pull text out of the feeds by plain index searches instead of an
 * XML parser.
 */
package org.galbetec.util.vod;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.tsbrowser.URLContent;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;
import org.galbetec.util.WebUtil;

public class CanalServlet extends HttpServlet {

  private static final long serialVersionUID = 1L;

  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    String theme = WebUtil.getParam(request, "theme", null);
    String playlist = WebUtil.getParam(request, "playlist", null);
    String video = WebUtil.getParam(request, "video", null);

    try {
      response.setContentType("text/xml");
      // Only one branch runs, checked in the order playlist, video, theme; a request with none of
      // them gets the XML content type and an empty body.
      if (playlist != null) {
        ArrayList<VODStream> streams = getStreams(playlist);
        IOUtil.saveXML(VODManager.getXMLFormatter(), response.getWriter(), streams, "ISO-8859-1");
      } else if (video != null) {
        // The reply is an M3U header followed by the single stream URL getVideo found, which is
        // empty when the info page has no hi element.
        response.getWriter().println("#EXTM3U");
        response.getWriter().println(getVideo(video));
      } else if (theme != null) {
        ArrayList<VODStream> streams = parseTheme(theme);
        IOUtil.saveXML(VODManager.getXMLFormatter(), response.getWriter(), streams, "ISO-8859-1");
      }
    } catch (Exception e) {
      // Any exception, including one raised when a page load returned null and the code then uses
      // that page as a string, ends as a 500 response.
      e.printStackTrace();
      response.sendError(500, "CanalServlet error:");
    }
  }

  /**
   * Shared by all requests and assigned only once fully built, so readers see either null or a
   * complete list. It stays null while the catalogue page cannot be loaded, so the next theme
   * request tries again.
   */
  static volatile ArrayList<VODStream> allmedias = null;
  
	/**
	 * Maps the numeric theme codes of the catalogue feed to the genre labels stored on streams.
	 * parseTheme compares against these labels, so a theme request must pass a label such as
	 * SPORT, not the code.
	 */
	static Hashtable<String,String> genres=new Hashtable<String,String>();
	static
   {
     genres.put("1","SERIES");
     genres.put("4","HUMOUR");
     genres.put("7","CINEMA");
     genres.put("23","DOCINFO");
     genres.put("50","SPORT");
     genres.put("59","MUSIC");
   }
	
	
	/**
	 * Strips a CDATA wrapper: "<![CDATA[Abc]]>" gives "Abc", because the result ends at the first
	 * ']'. Text without CDATA is returned unchanged, and an unclosed section gives "".
	 */
	private String extractData(String text)
 {
   int idx=text.indexOf("CDATA[");
   if (idx==-1) return text;
   int idx2=text.indexOf("]",idx);
   if (idx2==-1) return "";
   return text.substring(idx+new String("CDATA[").length(),idx2);
 }
 
	/**
	 * Takes the text between the '>' of the first "<tag" and the next "</tag", e.g.
	 * "<title><![CDATA[Abc]]></title>" gives "Abc". Returns "" when any of these markers is
	 * missing.
	 */
	private String getValue(String text,String tag)
 {
   int idx=text.indexOf("<"+tag);
   if (idx==-1) return "";
   idx=text.indexOf(">",idx); 
   if (idx==-1) return "";
   int idx2=text.indexOf("</"+tag,idx);
   if (idx2==-1) return "";
   return extractData(text.substring(idx+1,idx2));
 }
 
	/**
	 * Searches for attr=" anywhere after the first "<tag" and returns the text up to the next
	 * quote, or "" when a marker is missing.
	 */
	private String getAttribute(String text,String tag,String attr)
 {
   int idx=text.indexOf("<"+tag);
   if (idx==-1) return "";
   idx=text.indexOf(attr+"=\"",idx); 
   if (idx==-1) return "";
   int idx2=text.indexOf("\"",idx+new String(attr+"=\"").length());
   if (idx2==-1) return "";
   return extractData(text.substring(idx+new String(attr+"=\"").length(),idx2));
 }
 
  private void initAllMedias()
 {
   if (allmedias!=null) return;
   ArrayList<VODStream> medias=new ArrayList<VODStream>();
   String page=IOUtil.loadURLPage("http://www.canalplus.fr/flash/xml/module/video-player/getMosaic.php");
   if (page==null) return;
   String th[]=StringUtil.split(page,"</thumbnail");
   System.out.println(th.length);
   // Splitting on the closing thumbnail tag puts each entry's fields in one piece. The piece after
   // the final closing tag holds no entry, so the loop bound leaves it out.
   for (int i=0;i<th.length -1;i++)
   {
     String title=getValue(th[i],"title");
     String img=getValue(th[i],"url");
     String theme=genres.get(getValue(th[i],"theme"));
     String id=getAttribute(th[i],"thumbnail","id");
     String date=getValue(th[i],"publication_date");
     VODStream stream=new VODStream();
     stream.setTitle(title);
     stream.setIcon(img);
     // Codes missing from genres give an empty genre, so no labelled theme request returns these
     // streams.
     stream.setGenre((theme==null)?"":theme);
     // The path points back at this servlet's video parameter, so a player resolves the real URL
     // later through getVideo.
     stream.setPath("http://homeplayer/canal?video="+id);
     stream.setDescription("Publié le "+date);
     medias.add(stream);
   }
   allmedias=medias;
 }

	public ArrayList<VODStream> parseTheme(String id)
	{
	  initAllMedias();
	  
		ArrayList<VODStream> streams=new ArrayList<VODStream>();
    if (allmedias==null) return streams;
    for (VODStream stream:allmedias)
    {
      if (stream.getGenre().equals(id)) streams.add(stream);
    }
    return streams;
	}
		
	private String getVideo(String vid)
	{
	  // If the page fails to load, getValue receives null and throws, and doGet reports this as a
	  // 500.
	  String infomedia=IOUtil.loadURLPage("http://www.canalplus.fr/flash/xml/module/embed-video-player/embed-video-player.php?video_id="+vid+"&pid=");
		  String videoURL = getValue(infomedia, "hi");
		  return videoURL;
	}
		
	protected ArrayList<VODStream> getStreams(String id) {
		ArrayList<VODStream> streams=null;
    // Ids whose page lists the episodes directly use getMedias. The others go through getMedias2,
    // which first collects per-episode pages. An unknown id leaves the result null.
    if (id.equals("GUIGNOLS"))
    {
      streams=getMedias("http://www.canalplus.fr/index.php?pid=1784","LES_GUIGNOLS_EMISSION_","LES GUIGNOLS");
    } else
    if (id.equals("ZAPPING"))
    {
      streams=getMedias("http://www.canalplus.fr/c-infos-documentaires/pid1830-c-zapping.html","ZAPPING_EMISSION_","ZAPPING");
    } else
    if (id.equals("SAV"))
    {
      streams=getMedias("http://www.canalplus.fr/c-humour/pid1782-c-sav-des-emissions.html","SAV_EMISSION_","SAV");
    } else
    if (id.equals("GROLAND"))
    {
      streams=getMedias("http://www.canalplus.fr/c-humour/pid1787-c-groland.html","GROLAND_EMISSION_","GROLAND");
    } else
    if (id.equals("PEPITES"))
    {
      streams=getMedias("http://www.canalplus.fr/c-humour/pid1778-c-pepites-sur-le-net.html","PEPITES_SUR_LE_NET_EMISSION_","PEPITES");
    } else
    if (id.equals("BOITES"))
    {
      streams=getMedias("http://www.canalplus.fr/c-humour/pid1786-c-la-boite-a-questions.html","LA_BOITE_A_QUESTIONS_EMISSION_","LA BOITE A QUESTIONS");
    } else
    if (id.equals("MEILLEUR"))
    {
      streams=getMedias("http://www.canalplus.fr/index.php?pid=1831","LE_MEILLEUR_DU_HIER_EMISSION_","LE MEILLEUR");
    }
    else
    if (id.equals("EDITIONSPECIALE"))
    {
      streams=getMedias2("http://www.canalplus.fr/pid2244.htm","EDITION_SPECIALE_EMISSION_","EDITION SPECIALE");
    }
    else
    if (id.equals("GRANDJOURNAL"))
    {
      streams=getMedias2("http://www.canalplus.fr/pid2174.htm","LE_GRAND_JOURNAL_EMISSION_","LE GRAND JOURNAL");
    }
    else
    if (id.equals("DIMANCHE"))
    {
      streams=getMedias2("http://www.canalplus.fr/pid2180.htm","DIMANCHE+_EMISSION_","DIMANCHE +");
    }
    else
    if (id.equals("CLAIR"))
    {
      streams=getMedias2("http://www.canalplus.fr/pid2210.htm","+CLAIR_EMISSION_","+ CLAIR");
    }
    return streams;
	}
	
	/**
	 * Returns an empty string for a malformed address, while the other overload returns null when
	 * loading fails.
	 */
	String loadURLPage(String pageUrl)
 {
   try
   {
     return loadURLPage(new URL(pageUrl),null);
   }
   catch (MalformedURLException e)
   {
     e.printStackTrace();
     return "";
   }
 }
  
	String loadURLPage(URL uri,String cookie)
 {
   try
   {
     URLContent url=new URLContent(uri);
     if (cookie!=null) url.setRequestHeader("Cookie",cookie);
     HttpURLConnection http=url.connect();
     String location=http.getHeaderField("Location");
     // A Location header or an empty body triggers a reload, either of the absolute or relative
     // Location target or of the same address. Each reload carries only the latest Set-Cookie, so
     // a cookie-setting empty reply is retried with that cookie.
     if ((location!=null) || (http.getContentLength()==0))
     {
       URL redirect=(location==null)?uri:
                                     ((location.startsWith("http"))?new URL(location):new URL(uri,location));
       cookie=http.getHeaderField("Set-Cookie");
       if (cookie!=null)
       {
         // Keeps only the name=value part, without the cookie attributes
         int end=cookie.indexOf(";");
         if (end!=-1) cookie=cookie.substring(0,end);
       }
       return loadURLPage(redirect,cookie);
     }
     url.read();
     String page=url.getStringContents();
     return page;
   }
   catch (Exception e)
   {
     System.out.println("Error loading " + uri + " : " + e);
     return null;
   }
 }
	
   protected ArrayList<VODStream> getMedias2(String pageurl, String emtag,
      String emtitle) {
    ArrayList<VODStream> streams=new ArrayList<VODStream>();
    String page=loadURLPage(pageurl);
    // Captures the query fragment a page script places between cid and date; the episode requests
    // below need it, and it stays empty if the script is absent.
    Pattern parID=Pattern
        .compile(".*cid \\+ \"\\&(.*)\\&date=\" \\+ dateEmission.*");
    Matcher mID=parID.matcher(page);
    String extraid="";
    if (mID.find()) {
      extraid=mID.group(1);
    }
    // Retrouve la liste des emissions
    Pattern pat=Pattern
        .compile(".*javascript:emission_modif\\('(.*)','(.*)'\\).*");
    // Episodes are read only after the content_precedent marker. Each emission_modif call supplies
    // a cid and date whose page getMedias scrapes into the same list.
    Matcher m=pat.matcher(page.substring(page.indexOf("content_precedent")));
    while (m.find()) {
      String cid=m.group(1);
      String date=m.group(2);
      getMedias("http://www.canalplus.fr/processus/page/programme/xt_emission.php?cid="
          + cid + "&" + extraid + "&date=" + date, emtag, emtitle, streams);
    }
    return streams;
  }

  protected ArrayList<VODStream> getMedias(String pageurl, String emtag,
      String emtitle) {
    ArrayList<VODStream> streams=new ArrayList<VODStream>();
    getMedias(pageurl, emtag, emtitle, streams);
    return streams;
  }

  protected void getMedias(String pageurl, String emtag, String emtitle,
      ArrayList<VODStream> streams) {
    String page=loadURLPage(pageurl);
    if (page==null) return;
    // The search is narrowed to 100 characters around the first and last tag occurrence, clamped
    // to the page. For example, length 5000, first 300 and last 4950 give substring(200, 5000). A
    // missing tag keeps the whole page.
    int findex=page.indexOf(emtag);
    int lindex=page.lastIndexOf(emtag);
    page=page.substring((findex==-1) ? 0 : Math.max(0, findex - 100), (lindex==-1) ? page
        .length() : Math.min(page.length(), lindex + 100));
    // A plus sign in a tag is escaped so the regex reads it literally. Because '.' stops at line
    // breaks and the outer .* are greedy, each find consumes the rest of a line, so a line yields
    // at most one stream.
    Pattern pat=Pattern.compile(".*img.*src=\"(.*)"
        + StringUtil.gsub(emtag, "+", "\\+") + "(.*)_image_L.jpg\".*");
    Matcher m=pat.matcher(page);
    while (m.find()) {
      String key=m.group(2);
      String url="http://vod-flash.canalplus.fr/" + emtag + key
          + "_video_H.flv";
      // The first six characters of the key are reordered in pairs: key "123456xyz" gives
      // "56/34/12".
      String date=key.substring(4, 6) + "/" + key.substring(2, 4) + "/"
          + key.substring(0, 2);
      String title=emtitle;
      VODStream stream=new VODStream();
      stream.setTitle(title);
      stream.setPath(url);
      stream.setDescription("du " + date);
      stream.setIcon(m.group(1) + emtag + m.group(2) + "_image_L.jpg");
      streams.add(stream);
    }
  }

  /**
   * Manual run that prints one episode page and scrapes one playlist id, without a servlet
   * container.
   */
  public static void main(String args[]) {
    System.out
        .println(IOUtil
            .loadURLPage("http://www.canalplus.fr/processus/page/programme/xt_emission.php?cid=125610&vnc=1769&couleur=339900&date=14/05/2008"));
    new CanalServlet().getStreams("CLAIR");
  }
}
