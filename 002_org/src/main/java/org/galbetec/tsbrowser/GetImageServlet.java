/*
 * Serves a remote image through this server. The target URL comes from the path info, and a direct
 * connection supplies its content type. The image bytes are then copied to the response from
 * VODManager.getCacheDesc rather than from that connection.
 */
package org.galbetec.tsbrowser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.util.StreamUtils;
import org.galbetec.util.vod.VODManager;

public class GetImageServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			String param = request.getPathInfo();
						
			if (param != null) {
				// Path info such as /http:/host/img.jpg loses its leading slash and regains the
				// double slash after http:.
				String path = param.substring(1);
				path = path.replaceAll("http:/", "http://");
				HttpURLConnection http = (HttpURLConnection) new URL(path)
						.openConnection();
				http.connect();
				String contentType = http.getContentType();
				response.setContentType(contentType);
	
				// The connection is closed once the content type is read; the body comes from
				// VODManager instead.
				http.disconnect();
				ByteArrayInputStream in = VODManager.getCacheDesc(new URL(path));
				StreamUtils.copy(in, response.getOutputStream());
			}
		} catch (IOException e) {
			// Only IOExceptions, which include malformed URLs, map to a 404. A request with no
			// path info writes nothing.
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "getimage image error: " + request.getPathInfo()); 
		}
	}
}
