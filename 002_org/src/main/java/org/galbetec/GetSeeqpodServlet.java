/*
 * Answers with an M3U playlist from the Seeqpod service: without an ID parameter it lists every
 * media of the playlist named by the path parameter, numbered from 1, and with an ID it writes
 * only that media's resolved play path after the header.
 */
package org.galbetec;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.data.MediaItem;
import org.galbetec.data.Music;
import org.galbetec.util.SeeqpodService;
import org.galbetec.util.WebUtil;

/**
 * <p>This servlet extracts songs from seeqpod</p>
 */
public class GetSeeqpodServlet extends HttpServlet {



	private static final long serialVersionUID = 1L;


	 protected void doGet(HttpServletRequest req,
		HttpServletResponse resp) throws ServletException, IOException {
	
		String playlistID = WebUtil.getParam(req, "path", null);
		String mediaID = WebUtil.getParam(req, "ID", null);	
		SeeqpodService parser = new SeeqpodService();
		try {
			
			// The ID parameter takes precedence, so path is ignored whenever ID is present.
			if(mediaID==null){
				Vector<MediaItem> medias = parser.getMedias(playlistID);
	
	
				resp.getWriter().println("#EXTM3U");
				for(int i = 0; i < medias.size();i++)
				{
					// Each MediaItem is cast to Music; any other type throws and ends in the 500
					// response below.
					Music music = (Music) medias.get(i);
					resp.getWriter().println("#EXTINF:0,"+(i+1) +" - "+music.getArtist() + " - "+music.getTitle());
					resp.getWriter().println(music.getPlayPath());
				}
			}
			else{
				String path = parser.getPlayPath(mediaID);
				resp.getWriter().println("#EXTM3U");
				resp.getWriter().println(path);
			}

		} catch (Exception e) {			
			e.printStackTrace();
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "GetSeeqpodServlet error:"  );			
		}
	 }
	

}
