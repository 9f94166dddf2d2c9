/*
 * Turns a Dailymotion RSS feed, named by the "url" request parameter, into an XML list of VOD
 * streams. doGet checks the feed's host, then getStreamsFromRSS fetches five numbered pages,
 * splits each on "<item>" and builds a VODStream per item from getValue and getThumb. The parser
 * and formatter instance fields are shared by all requests, so they are used only while holding
 * the parser's lock. getVideoURL separately scrapes a video page for its high or standard quality
 * stream address.
 */
package org.galbetec.util.vod;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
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

public class DailymotionServlet extends HttpServlet{
	private static final long serialVersionUID = 1L;

	
	
	/**
	 * With no url parameter nothing is written to the response; any failure while fetching or
	 * writing becomes a 500 error.
	 */
	protected void doGet (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String url=WebUtil.getParam(request,"url",null);
		
		
		
        if (url!=null) 
        {
            try
            {
                // Only Dailymotion's own feeds are read; the server fetches no other address for a client.
                if (!new URL(url).getHost().endsWith("dailymotion.com"))
                {
                    response.sendError(HttpServletResponse.SC_FORBIDDEN);
                    return;
                }
                // The content type is set before getWriter is called so that it applies to the
                // body.
                response.setContentType("text/xml");
                ArrayList<VODStream> streams=getStreamsFromRSS(url);
                IOUtil.saveXML(VODManager.getXMLFormatter(),response.getWriter(),streams,"ISO-8859-1");
            } catch (Exception e) 
            {
                e.printStackTrace();
                response.sendError(500,"PlaylistConverterServlet error:");
            }
        }
        else
        {
        	url=WebUtil.getParam(request,"url",null);
        }

	}
	
	/**
	 * Returns the text between the first "<tag>" and the first "</tag>"; the offset tag.length()+2
	 * skips the angle brackets, so for "<guid>x</guid>" it returns "x". Either tag missing gives
	 * "", and tags with attributes are not matched.
	 */
	private String getValue(String text,String tag)
	{
		String res="";
		int startIndex=text.indexOf("<"+tag+">");
		if (startIndex!=-1)
		{
			int endIndex=text.indexOf("</"+tag+">");
			if (endIndex!=-1)
			{
				res=text.substring(startIndex+tag.length()+2,endIndex);
			}
		}
		return(res);
	}
	
	static Pattern patImg1=Pattern.compile(".*url=\"(.*)\" height=.*");
	static Pattern patImg2=Pattern.compile(".*href=\"(.*)\".*");

	/**
	 * Only when "thumbnail" is absent is the itunes:image href tried; no match returns "". The
	 * greedy ".*" captures up to the last match of the closing text on the same line.
	 */
	private String getThumb(String text)
	{
		String res="";
		int startIndex=text.indexOf("thumbnail");
		if (startIndex!=-1)
		{
			Matcher m=patImg1.matcher(text.substring(startIndex));
			if (m.find())
			{
				res=m.group(1);
			}
		}
		else
		{
			startIndex=text.indexOf("itunes:image");
			if (startIndex!=-1)
			{
				Matcher m=patImg2.matcher(text.substring(startIndex));
				if (m.find())
				{
					res=m.group(1);
				}
			}
		}
		return(res);
	}

	
	/**
	 * SimpleDateFormat is not thread-safe, so both formats are used only inside
	 * synchronized(parser).
	 */
	SimpleDateFormat parser=new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z");
	SimpleDateFormat formatter=new SimpleDateFormat("dd MMM yyyy \u00e0 HH:mm");
	
	private ArrayList<VODStream> getStreamsFromRSS(String url)
	{
		// The trailing slash lets the page number be appended, giving ".../1" to ".../5".
		if (!url.endsWith("/")) url+="/";
		url=StringUtil.gsub(url," ","%20");
		// English symbols let names such as "Mon" and "Jul" parse whatever the default locale is.
		synchronized (parser) { parser.setDateFormatSymbols(new DateFormatSymbols (Locale.ENGLISH)); }
		
		int count=0;
		String rsscontents=null;
		ArrayList<VODStream> streams=new ArrayList<VODStream>();
		// load the first 5 pages of the feed
		while(count<5)
		{
			// A null page is skipped, but all five pages are still requested.
			rsscontents=IOUtil.loadURLPage(url+(count+1));
			
			if (rsscontents!=null)
			{
				// loop on VODStream detected
				String[] tabs=StringUtil.split(rsscontents,"<item>");
				// tabs[0] is the channel header before the first item; its thumbnail is the
				// fallback icon.
				String defaultIcon=getThumb(tabs[0]);
				for (int count2=1;tabs!=null && count2<tabs.length;count2++)
				{
					String mediaurl=getValue(tabs[count2],"guid");
					if (!mediaurl.equals(""))
					{
						String icon=getThumb(tabs[count2]);
						String title=getValue(tabs[count2],"title");
						String date=getValue(tabs[count2],"pubDate");
						VODStream media=new VODStream();
						media.setPath(mediaurl);
						media.setTitle(title);
						try 
						{
							// For example, "Mon, 05 Jul 2010 14:30:00 GMT" becomes "05 Jul 2010 à
							// 14:30" with an English default locale and GMT zone; an unparseable
							// date is kept as it was.
							synchronized (parser) { media.setDescription(formatter.format(parser.parse(date))); }
						} 
						catch (ParseException ex) 
						{
							media.setDescription(date);
						}
						media.setIcon(icon.equals("")?defaultIcon:icon);
						streams.add(media);
					}
				}
			}
			count++;
		}

							
		return(streams);
	}


	/**
	 * Both markers are regular expressions for split. A missing start marker makes index 1 throw,
	 * which yields null; a missing end marker returns the whole rest of the text.
	 */
	private static String inbtwn(String source, String start, String end) 
	{
		try {
			String[] inbtwnVariable = source.split(start);
			String[] finalVariable = inbtwnVariable[1].split(end);
			if (finalVariable[0] == null) {
				return inbtwnVariable[1];
			} else {
				return finalVariable[0];
			}
		} catch (Exception e) {
			return null;
		}

	}
	public static String getVideoURL(String url)
	{
		String dailymotionVideoURL="";
		
		try 
		{
			String pageSource = IOUtil.loadURLPage(url);
			// A missing "sequence" makes decode fail on null; the catch then leaves the result as
			// "".
			String sequence = URLDecoder.decode(inbtwn(pageSource, "\"sequence\",  \"", "\""), "UTF-8").replace("\\/", "/");
			
			// Url img
			String imgsrc = inbtwn(pageSource, "og:image\" content=\"", "\"");
			if(imgsrc==null) imgsrc = inbtwn(pageSource, "/jpeg\" href=\"", "\"");
            
			// Url
			String dm_low = inbtwn(sequence, "\"sdURL\":\"", "\"");
			String dm_high = inbtwn(sequence, "\"hqURL\":\"", "\"");
			// hqURL is preferred over sdURL; if both are empty or absent the method returns "".
			if (dm_high!=null && !dm_high.equals("")) dailymotionVideoURL = dm_high;
			else if (dm_low!=null && !dm_low.equals("")) dailymotionVideoURL = dm_low;
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dailymotionVideoURL;
	}
	
	
 
    
    public static void main(String[] args)
    {   // Test
        System.out.println("http://www.dailymotion.com/video/xdlthy_lady-gaga-alejandro_music : "+getVideoURL("http://www.dailymotion.com/video/xdlthy_lady-gaga-alejandro_music"));
    }
                
    /**
     * A case-sensitive substring test; a null vid throws NullPointerException.
     */
    public static boolean isDailymotionVideo(String vid)
    {
		if(vid.indexOf("dailymotion") != -1) return true;
    	
    	else return false;
    }
    
    
}
