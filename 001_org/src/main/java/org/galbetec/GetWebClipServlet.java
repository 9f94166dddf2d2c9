/*
 * Turns the ID request parameter into a video URL and sends it back to the client. The ID is
 * checked against Dailymotion, YouTube, ClipZik and KeepVid in that order, and anything unmatched
 * is looked up as a library clip. If the VLC version contains "0.8", the reply is an M3U playlist
 * that names the URL; otherwise the servlet relays the remote stream's bytes itself.
 */
package org.galbetec;

import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.data.WEBClip;
import org.galbetec.util.ClipZik;
import org.galbetec.util.KeepVid;
import org.galbetec.util.StreamUtils;
import org.galbetec.util.VLCControl;
import org.galbetec.util.WebUtil;
import org.galbetec.util.vod.DailymotionServlet;
import org.galbetec.util.vod.YoutubeServlet;

public class GetWebClipServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// A missing ID becomes the empty string, and it is URL-decoded before any provider test
		// sees it.
		String id = WebUtil.getParam(req, "ID", "");
		id = WebUtil.urlDecode(id);
		String url = null;
		try 
		{
			//is dailymotion
			if (DailymotionServlet.isDailymotionVideo(id)) {
				url = DailymotionServlet.getVideoURL(id);
			}
			//is youtube
			else if (YoutubeServlet.isYoutubeVideo(id)){
				url = YoutubeServlet.getVideoURL(id);
			}
			//is ClipZik
			else if (ClipZik.isClipZik(id)){
				// A ClipZik page resolves to an inner link, which is tested only against
				// Dailymotion and then YouTube; any other host leaves url null.
				String vid = ClipZik.getVideoURL(id);
				if (vid != null){
					if (DailymotionServlet.isDailymotionVideo(vid)){
						url = DailymotionServlet.getVideoURL(vid);
					}
					else if (YoutubeServlet.isYoutubeVideo(vid)){
						url = YoutubeServlet.getVideoURL(vid);
					}
				}
			}
			else if (KeepVid.isKeepVid(id)) {
				url = KeepVid.getVideoURL(id);
			}
			// a clip of the library by its id
			else {
				url = WEBClip.getURL(id);
			}
			
			if (url != null) {
			    // When url is null, for example an unknown library id, the response body stays
			    // empty.
			    if (VLCControl.shareInstance().getVlcVersion().indexOf("0.8") != -1){
                    res.getWriter().println("#EXTM3U");
                    res.getWriter().println(url);
			    }
			    else{
		            URL streamURL = new URL(url);
		            // The third argument is 64*1024 = 65536.
		            StreamUtils.copy(streamURL.openStream(), res.getOutputStream(), 64*1024);
			    }
			}	
		} 
		catch (Exception e) {
			// Any exception is only logged with the id, so the client gets whatever was written
			// before the failure.
			System.out.println("getwebclip error: " + id);
		}
	}

}
