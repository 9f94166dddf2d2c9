/*
 * Resolves a URL-decoded clip ID to a playable address and returns it as an M3U: the header, then
 * the address from the first module whose check accepts the ID, tried in a fixed order, with
 * WEBClip.getURL as the fallback when none matches.
 */
package org.galbetec;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.data.WEBClip;
import org.galbetec.util.ClipZik;
import org.galbetec.util.DailymotionModule;
import org.galbetec.util.KeepVid;
import org.galbetec.util.TvZone;
import org.galbetec.util.Veoh;
import org.galbetec.util.WebUtil;
import org.galbetec.util.YoutubeModule;

/**
 * <p>This servlet extracts a playable M3U URL from WEB video clips</p>
 * <p>The clip ID is resolved by the matching web video module, or taken
 * as a plain WEB clip when no module matches</p>
 */
public class GetWebClipServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;


	 protected void doGet(HttpServletRequest req,
					HttpServletResponse resp) throws ServletException, IOException {
	
		// A missing ID becomes the empty string and goes through the same checks.
		String id = WebUtil.getParam(req, "ID", "");		
		id = WebUtil.urlDecode(id);
		
		try {				

			resp.getWriter().println("#EXTM3U");
			// Order matters: an ID accepted by several checks is handled by the earliest one.
			if(DailymotionModule.isDailymotionVideo(id))
				resp.getWriter().println(DailymotionModule.getVideoURL(id));
			else if(YoutubeModule.isYoutubeVideo(id))
				resp.getWriter().println(YoutubeModule.getVideoURL(id));		
			else if(ClipZik.isClipZik(id)) {
				// A ClipZik ID resolves to an embedded URL that is then handed to the Dailymotion
				// or YouTube module; null gives an empty line, and a URL matching neither leaves
				// only the header.
				String vid = ClipZik.getVideoURL(id);
				if(vid!=null){
					if(DailymotionModule.isDailymotionVideo(vid))
						resp.getWriter().println(DailymotionModule.getVideoURL(vid));
					else if(YoutubeModule.isYoutubeVideo(vid))
						resp.getWriter().println(YoutubeModule.getVideoURL(vid));			
				}
				else resp.getWriter().println();
			}
			else if(KeepVid.isKeepVid(id)) 
				resp.getWriter().println(KeepVid.getVideoURL(id));
			else if(TvZone.isTvZone(id))
				resp.getWriter().println(TvZone.getVideoURL(id));
			else if(Veoh.isVeoh(id))
				resp.getWriter().println(Veoh.getVideoURL(id));
			else resp.getWriter().println(WEBClip.getURL(id));		
			
		} catch (Exception e) {			
			// Errors are only logged with the ID; the client keeps whatever was already written
			// and gets no error status.
			System.out.println("getwebclip error: " +id);
		}


	 }
	

}
