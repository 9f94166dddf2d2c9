/*
 * Serves an XML list of video streams built from a Dailymotion RSS feed whose address comes in the
 * url request parameter. doGet checks the host, then getStreamsFromRSS fetches up to five numbered
 * pages of the feed and uses getValue and getThumb to pull the link, title, date and thumbnail of
 * each item. The two date formats are instance fields shared by every request, and they are used
 * only while holding the parser's lock.
 */
package org.galbetec.util.vod;

import java.io.IOException;
import java.net.URL;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;
import org.galbetec.util.WebUtil;

public class DailymotionServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
  
  
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    // A missing parameter leaves url null, so the URL constructor below throws and the request
    // ends in the 500 reply.
    String url = WebUtil.getParam(request,"url",null);
			
		try
		{
      // Only Dailymotion's own feeds are read; the server fetches no other address for a client.
      if (!new URL(url).getHost().endsWith("dailymotion.com")) {
        response.sendError(HttpServletResponse.SC_FORBIDDEN);
        return;
      }
      response.setContentType("text/xml");
      
      ArrayList<VODStream> streams=getStreamsFromRSS(url);
      IOUtil.saveXML(VODManager.getXMLFormatter(),response.getWriter(),streams,"ISO-8859-1");
  
		} catch (Exception e)
		{
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "PlaylistConverterServlet error:");
		}
		
	}
	
	private String getValue(String text,String tag)
 {
   String res="";
   int index1=text.indexOf("<"+tag+">");
   if (index1!=-1)
   {
     int index2=text.indexOf("</"+tag+">"); 
     if (index2==-1) return res;
     // Skips the opening tag, whose length is the tag plus two angle brackets: for "guid" the
     // value starts 6 characters after "<guid>" begins. Only the first opening and first closing
     // tag count, and "" comes back when the opening tag is absent.
     res=text.substring(index1+tag.length()+2,index2);
   }
   return res;
 }
	
	static Pattern patImg1=Pattern.compile(".*url=\"(.*)\" height=.*");
	static Pattern patImg2=Pattern.compile(".*href=\"(.*)\".*");
 
	/**
	 * A media thumbnail url attribute is preferred, and an itunes:image href is tried only when
	 * the text has no "thumbnail" at all. Returns "" when neither pattern matches.
	 */
	private String getThumb(String text)
	{
	  String res="";
	  int index1=text.indexOf("thumbnail");
	  if (index1!=-1)
	  {
	    Matcher m=patImg1.matcher(text.substring(index1));
	    if (m.find()) res=m.group(1);
	  } else
	  {
	    index1=text.indexOf("itunes:image");
	    if (index1!=-1)
     {
        Matcher m=patImg2.matcher(text.substring(index1));
        if (m.find()) res=m.group(1);
     }
	  }
	  return res;
	}

  SimpleDateFormat parser=new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z");
  SimpleDateFormat formatter= new SimpleDateFormat ("dd MMM yyyy à HH:mm");

  private ArrayList<VODStream> getStreamsFromRSS(String url)
	{
	  if (!url.endsWith("/")) url+="/";
	  url=StringUtil.gsub(url," ","%20");
	  // English day and month names let values such as "Mon" and "Jan" parse whatever the server's
	  // default locale is.
	  synchronized (parser) { parser.setDateFormatSymbols(new DateFormatSymbols(Locale.ENGLISH)); }
	  ArrayList<VODStream> streams=new ArrayList<VODStream>();
	  // Reads the first five pages of the feed
	  for (int i=0;i<5;i++)
	  {
	    // Page numbers go after the forced slash, so a feed ".../rss/foo" is read as
	    // ".../rss/foo/1" through ".../rss/foo/5". A page that fails to load is skipped.
	    String rsscontents=IOUtil.loadURLPage(url+(i+1));
	    if (rsscontents!=null)
	    {
	      String tabs[]=StringUtil.split(rsscontents,"<item>");
	      // The text before the first item is the channel header, and its thumbnail becomes the
	      // icon of any item without one.
	      String defaultIcon=getThumb(tabs[0]);
	      for (int e=1;((tabs!=null) && (e<tabs.length));e++)
	      {
	        String mediaurl=getValue(tabs[e],"guid");
	        if (!mediaurl.equals(""))
	        {
	          String icon=getThumb(tabs[e]);
	          String title=getValue(tabs[e],"title");
	          String date=getValue(tabs[e],"pubDate");
	          VODStream media=new VODStream();
	          media.setPath(mediaurl);
	          media.setTitle(title);
	          try
	          {
	            synchronized (parser) { media.setDescription(formatter.format(parser.parse(date))); }
	          } catch (ParseException ex1)
	          {
	            // A date that does not parse is kept as its raw text.
	            media.setDescription(date);
	          }
	          media.setIcon(icon.equals("")?defaultIcon:icon);
	          streams.add(media);
	        }
	      }
	    }
	  }
	  return streams;
	}

}
