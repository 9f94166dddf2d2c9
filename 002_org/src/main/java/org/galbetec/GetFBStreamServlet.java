package org.galbetec;

import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.util.FTPBrowser;
import org.galbetec.util.HPConf;
import org.galbetec.util.StreamUtils;
import org.galbetec.util.WebUtil;

/**
 * <p>This get servlet streams a media given by its URL</p>
 * <p>http URLs are read directly, any other URL is read through ftp
 * with the user info of the URL</p>
 */
public class GetFBStreamServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;


	 protected void doGet(HttpServletRequest req,
		HttpServletResponse resp) throws ServletException, IOException {
	
		String stream = WebUtil.getParam(req, "stream", null);

		try{
			if(stream.toLowerCase().startsWith("http")){
				URL url = new URL(stream);				
				// The server fetches no address of this machine or the local network for a client.
				if (WebUtil.isLocalAddress(url)) {
					resp.sendError(HttpServletResponse.SC_FORBIDDEN);
					return;
				}
				StreamUtils.copy(url.openStream(),resp.getOutputStream());				
			}
			else{
				URL url = new URL(stream);
				String host = url.getHost();
				// Only the box's disk, the FTP host of the settings, is read for a client.
				if (!host.equalsIgnoreCase(HPConf.getString(HPConf.FTP_HOST))) {
					resp.sendError(HttpServletResponse.SC_FORBIDDEN);
					return;
				}
				String[] userInfo = url.getUserInfo().split(":");
				String path = url.getPath();
				FTPBrowser ftp = new FTPBrowser();
				ftp.login(host,userInfo[0], userInfo.length >1 ? userInfo[1]: "");				
				StreamUtils.copy(ftp.getInputStream(path), resp.getOutputStream());
				ftp.close();									
			}
		
		}catch(Exception e){
			System.out.println("GetFBStreamServlet.doGet error: "+ e.getMessage());
		}

	 }
}
