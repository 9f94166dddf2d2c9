package org.galbetec.util.vod;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.data.MediaItemSorter;
import org.galbetec.util.IOUtil;
import org.galbetec.util.WebUtil;

/**
 * Search servlet for vod&streaming content. This servlet can be use  
 * with both searching pattern or with section last update.
 * search content will be filter by search patern
 */
public class VODSearchServlet extends HttpServlet 
{

	private static final long serialVersionUID = 1L;
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
			
			String sect=WebUtil.getParam(request,"section","");
			try {
				
				response.setContentType("text/xml");
				
				// A request with no section gets an empty text/xml response with no body.
				if (!sect.equals(""))
				{
					String pattern=WebUtil.getParam(request,"pattern","");
					
					//protocole vod new video template
					if (pattern.equals("NEWVIDEO"))
					{
						// At most 16 streams are returned unless count is given.
						int count=WebUtil.getParam(request,"count",16);
						//Get the latest content by date
						ArrayList<VODStream> streams = getLastVideos(sect,count);
						IOUtil.saveXML(VODManager.getXMLFormatter(),response.getWriter(), streams, "ISO-8859-1");
					}
					else
					{
						//Get content matching the pattern
						ArrayList<VODStream> streams = getStreams(sect,pattern);
						IOUtil.saveXML(VODManager.getXMLFormatter(),response.getWriter(), streams, "ISO-8859-1");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,"VODSearchServlet error:");
			}
		
	}
	
	protected ArrayList<VODStream> getStreams(String sect, String pattern)
	{
		ArrayList<VODStream> streams=new ArrayList<VODStream>(); 
		try
		{
			//get module on demand
			VODModule module = VODManager.shareInstance().getModule("CatchUP TV");
			VODSection section = module.getSection(sect);
			ArrayList<VODPlaylist> playlists = section.getPlaylists();
					
			// Matching is case-insensitive substring search on title and description; an empty
			// pattern matches every stream.
			pattern=pattern.toLowerCase();
			for (VODPlaylist playlist: playlists)			
			{
				// Pattern-mode playlists are skipped so the search does not query the search
				// playlists themselves.
				if (!playlist.isPatternMode())
				{
					ArrayList<VODStream> pstreams = playlist.getStreams();
					for (VODStream stream: pstreams)
					{
						//pattern match.
						if (stream.getDisplayTitle().toLowerCase().indexOf(pattern) != -1 ||
							stream.getDescription().toLowerCase().indexOf(pattern) != -1
						   )
						{
							streams.add(stream);
						}
					}	
				}
			}	
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("VODSearchServlet.getStreams error:");
		}
		
		return streams;
		
	}
	
	
	protected ArrayList<VODStream> getLastVideos(String sect,int count)
	{
		ArrayList<VODStream> streams=new ArrayList<VODStream>(); 
		try
		{
			//get module on demand
			VODModule module = VODManager.shareInstance().getModule("CatchUP TV");
			VODSection section = module.getSection(sect);
			ArrayList<VODPlaylist> playlists = section.getPlaylists();
					
			ArrayList<VODStream> tmpstreams=new ArrayList<VODStream>();
			//take all content from all playlist (except search playlists).
			for (VODPlaylist playlist: playlists)			
			{
				// Playlists pointing back at this servlet are skipped; a playlist with no streams
				// URL is not a search playlist and is kept.
				if (playlist.getStreamsURL()==null || playlist.getStreamsURL().indexOf("vodsearch?section=")==-1)
				{
					ArrayList<VODStream> pstreams = playlist.getStreams();
					for (VODStream stream: pstreams)
					{
						tmpstreams.add(stream);
					}
				}
			}
			//sort by date
			MediaItemSorter.sort(tmpstreams,"getLastDate");
			// Walking the sorted list backwards yields newest first.
			for (int i=tmpstreams.size()-1;i>=0;i--)
			{
				streams.add(tmpstreams.get(i));
				// A count of zero or less never matches here, so every stream is returned.
				if (streams.size()==count) return streams;
			}
				
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("VODSearchServlet.getStreams error:");
		}
			
		
		return streams;
	}	

}
