package org.galbetec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.util.IOUtil;
import org.galbetec.util.ImageUtil;
import org.galbetec.util.StreamUtils;
import org.galbetec.util.WebUtil;

/**
 * <p>This get servlet fetch image from web-client cache</p>
 * <p>This servlet will update the last modified date to prevent
 * aging of images;</p>
 */
public class GetCacheImageServlet extends HttpServlet {
	public GetCacheImageServlet() {
		super();
	}

	private static final long serialVersionUID = 1L;


	 protected void doGet(HttpServletRequest req,
		HttpServletResponse resp) throws ServletException, IOException {
	
		String rpath = IOUtil.isWin() ? req.getPathInfo().substring("/".length()) : req.getPathInfo(); 
		String path = WebUtil.urlDecode(rpath); 
		// Only files of the image cache are served and touched.
		if (!new File(path).getCanonicalPath().startsWith(IOUtil.getImageCachePath().getCanonicalPath() + File.separator)) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
     
		resp.setContentType(getServletContext().getMimeType(path));

		try {
			// --- update last modified to prevent image aging 
			new File(path).setLastModified(System.currentTimeMillis());
			
			// --- send
			FileInputStream in = new FileInputStream(path);
			StreamUtils.copy(in, resp.getOutputStream());			
			in.close();
		}catch(ImageUtil.ImageException e) {			
			e.printStackTrace();
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, 
				"getcache image error: " + path);							
		}
	 }
	

}
