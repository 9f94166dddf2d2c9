/*
 * Serves the player's M3U playlist file to web clients only when its modification time differs
 * from the one last sent; the static timestamp is shared by all requests, so after one client gets
 * a version, later calls get an empty response until the file changes.
 */
package org.galbetec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.util.StreamUtils;
import org.galbetec.util.VLCControl;

/**
 * <p>This servlets returns to web-clients the player playlist when it has changed</p>
 */
public class GetPlayMRLServlet extends HttpServlet {

	public GetPlayMRLServlet() {
		super();
	}

	private static final long serialVersionUID = 1L;

	static long lasttime = 0 ;

	 protected void doGet(HttpServletRequest req,
		HttpServletResponse resp) throws ServletException, IOException {
		 try{
			File tmpfile  = VLCControl.getFreePlayerFile();
			// Example: with lasttime 0 and the file modified at T, the playlist is sent and
			// lasttime becomes T; the next call sees T again and writes nothing.
			if(lasttime!=tmpfile.lastModified()){
					FileInputStream tmpm3u;
					tmpm3u = new FileInputStream(tmpfile);
					String playlist = StreamUtils.toString(tmpm3u,"UTF-8");
					tmpm3u.close();
					resp.setContentType("audio/x-mpegurl");
					resp.getOutputStream().write(playlist.getBytes("UTF-8"));
					lasttime = tmpfile.lastModified();
			}			
		} catch (Exception e) {			
			e.printStackTrace();
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "GetPlayMRLServlet error"  );
		}
	 }

}
