/*
 * Serves an XML list of video-on-demand streams for a requested playlist. doGet reads the
 * "playlist" parameter and getStreams maps it to a builder; "JT" is the only id it recognises.
 * getMediasJT combines two fixed streams with dated news entries, each of whose playable address
 * extractURL scrapes from a player page. The list is written through VODManager's XStream
 * formatter, and any exception becomes an HTTP 500.
 */
package org.galbetec.util.vod;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.data.WEBVideoStream;
import org.galbetec.tsbrowser.URLContent;
import org.galbetec.util.IOUtil;
import org.galbetec.util.WebUtil;

public class France2Servlet extends HttpServlet
{
  private static final long serialVersionUID = 1L;
  
  /**
   * Without a playlist parameter the response is an empty body that still carries the text/xml
   * content type.
   */
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    String playlist = WebUtil.getParam(request, "playlist", null);


    try
    {

	  response.setContentType("text/xml");
	  if (playlist!=null)
	  {
	    ArrayList<VODStream> streams = getStreams(playlist);
	    IOUtil.saveXML(VODManager.getXMLFormatter(), response.getWriter(), streams, "ISO-8859-1");
	  }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      response.sendError(500, "France2Servlet error:");
    }
  }
  
  protected ArrayList<VODStream> getStreams(String id)
  {
	  // The match is exact and case-sensitive; any other id yields an empty list, which is still
	  // written as XML.
	  if (id.equals("JT")) return getMediasJT();
	  
	  return new ArrayList<VODStream>();    
  }
  
  String loadURLPage(String pageUrl)
  {
	 try
     {
	   return loadURLPage(new URL(pageUrl),null);
	 } catch (MalformedURLException e)
     {
	    e.printStackTrace();
	 }
	 return null;
  }
  
  /**
   * Recurses while the reply has a Location header or an empty body, and each hop sends only the
   * cookie from the latest Set-Cookie. Errors are printed and give null instead of propagating.
   */
  String loadURLPage(URL uri,String cookie)
  {  
     try
     {
    	URLContent url = new URLContent(uri);
    	if (cookie!=null) url.setRequestHeader("Cookie", cookie);
	    HttpURLConnection http = url.connect();
	    String location = http.getHeaderField( "Location" );
	    // follow redirects, passing the received cookie along
	    if ( location != null || http.getContentLength()==0  )
	    {
	    	// A relative Location is resolved against the current URL. An empty body with no
	    	// Location retries the same URL, now carrying the cookie.
	    	URL redirect = location!=null?(location.startsWith("http")?new URL(location):new URL(uri, location)):uri;
	    	cookie = http.getHeaderField("Set-Cookie");
	    	// Keeps only the pair before the first ';', so "a=1; Path=/" becomes "a=1".
	    	if (cookie!=null && cookie.indexOf(";")!=-1) cookie=cookie.substring(0,cookie.indexOf(";"));
	        return loadURLPage(redirect,cookie);
	    }
	    url.read();
	    String page=url.getStringContents();
	    return page;
	 }
     catch (Exception e)
     {   
 	   System.out.println("Error loading "+uri+" : "+e);
 	   return null;
 	 }
   }
  
//VOD Stream
   VODStream makeStream(String title,String description,String url,String icon)
   {     
     VODStream stream = new VODStream();
     stream.setDescription(description);
     stream.setTitle(title);
     stream.setPath(url);
     stream.setIcon(icon);
     return stream;
   }
   
   /**
    * Derives the play path through WEBVideoStream and loads that page. Returns the text from the
    * first "mms" up to the next double quote, or null if the page is missing, has no "mms" or has
    * no closing quote.
    */
   String extractURL(String url)
   {
     String result=null;
     WEBVideoStream videoStream = new WEBVideoStream();
     videoStream.setPath(url);
     
     //to get playURL
     String page = IOUtil.loadURLPage(videoStream.getPlayPath());
     if (page!=null && page.indexOf("mms")!=-1) 
     {
  	   result = page.substring(page.indexOf("mms"));
  	   result = result.indexOf('"')!=-1 ? result.substring(0,result.indexOf('"')) : null;
     }
     return result;
   }

   /**
    * Makes one network fetch per call and returns null when no address is found. getMediasJT adds
    * the result unchecked, so its list may hold nulls.
    */
   VODStream makeStream2(String title,String description,String url,String icon)
   {     
	 String path=extractURL(url);
     VODStream stream =null;
	 if (path!=null)
	 {
       stream = new VODStream();
       stream.setDescription(description);
       stream.setTitle(title);
       stream.setPath(path);
       stream.setIcon(icon);
	  }
	  return stream;
   }
   
  /**
   * idx counts days back from today and fills the placeholders in each title and player URL.
   * currentDate steps back in lockstep with idx, for the weekend test.
   */
  protected ArrayList<VODStream>  getMediasJT() 
  {
	  Calendar currentDate=Calendar.getInstance();
	  ArrayList<VODStream> streams=new ArrayList<VODStream>();
	  
	  // get a calendar info
	  int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);//Adjust number visible
	  
	  // VOD Stream for Flash : always visible
	  streams.add(makeStream("Le {EE dd MMM yyyy,d,0}","Le flash mis \u00e0 jour en permanence","mms://a988.v101995.c10199.e.vm.akamaistream.net/7/988/10199/1204901396/ftvigrp.download.akamai.com/10199/horsgv/regions/siege/infos/f2/flashinfos/flashinfo.wmv?WMCache=0","http://vodimages.example/vod/france2/flash.gif"));
 
	  streams.add(makeStream("Le {EE dd MMM yyyy,d,0}","La m\u00e9t\u00e9o","mms://a988.v101995.c10199.e.vm.akamaistream.net/7/988/10199/3f97c7e6/ftvigrp.download.akamai.com/10199/horsgv/regions/siege/france2/meteo/meteo_GT.wmv","http://vodimages.example/vod/france2/meteo.gif"));
	  int[] count=new int[3];
	  int startIdx=0,endIdx=4;
	  // Shifting both bounds keeps four passes but starts from yesterday. At 08h idx runs from 1
	  // to 4, and at 15h it runs from 0 to 3.
	  if (hourOfDay<9)	// before 9h : start from the previous day
	  {
		  currentDate.add(Calendar.DAY_OF_MONTH,-1);
		  startIdx++;
		  endIdx++;
	  }
	  for (int idx=startIdx;idx<endIdx;idx++)
	  {
		  // Today's bulletin appears only after its hour: 20h from 21h, 13h from 14h, télématin
		  // from 9h. Earlier days (idx != 0) always qualify.
		  if ((hourOfDay>=21 || idx!=0) && count[0]<7)
		  {
			  streams.add(makeStream2("Le {EE dd MMM yyyy,d,"+idx+"}","Le journal de 20 heures","http://jt.france2.fr/player/20h/index-fr.php?jt={yyyyMMdd,d,"+idx+"}","http://vodimages.example/vod/france2/jt20.gif"));
			  count[0]++;
		  }
		  if ((hourOfDay>=14 || idx!=0) && count[1]<7)
		  {
			  streams.add(makeStream2("Le {EE dd MMM yyyy,d,"+idx+"}","Le journal de 13 heures","http://jt.france2.fr/player/13h/index-fr.php?jt={yyyyMMdd,d,"+idx+"}","http://vodimages.example/vod/france2/jt13.gif"));
			  count[1]++;
		  }
		  // Saturdays and Sundays are judged on currentDate, which always matches the day that idx
		  // names.
		  if ((hourOfDay>=9  || idx!=0) && currentDate.get(Calendar.DAY_OF_WEEK)!=Calendar.SUNDAY && currentDate.get(Calendar.DAY_OF_WEEK)!=Calendar.SATURDAY && count[2]<7)
		  {
			  streams.add(makeStream2("Le {EE dd MMM yyyy,d,"+idx+"}","Le journal de t\u00e9l\u00e9matin","http://jt.france2.fr/player/8h/index-fr.php?jt={yyyyMMdd,d,"+idx+"}","http://vodimages.example/vod/france2/jt8.gif"));
			  count[2]++;
		  }
		  currentDate.add(Calendar.DAY_OF_MONTH,-1);
	  }

	  return streams;
	  
  }  
}
