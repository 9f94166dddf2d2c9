/*
 * Serves an extended M3U playlist for the radio named by the "radio" request parameter. The name
 * is resolved to an XML file in the radioblog folder under IOUtil's user home. That file is read
 * with MultiMediaManager's XStream formatter into a Vector of Music entries. The entries are
 * shuffled and written one by one to the response. Any exception, including a name that points
 * outside the folder, is logged and answered with a 500 error naming the radio.
 */
package org.galbetec;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Random;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.Music;
import org.galbetec.util.IOUtil;
import org.galbetec.util.WebUtil;

public class GetRBCServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String radio = WebUtil.getParam(request, "radio",null);
		
		try {
			XStream xmlParser = MultiMediaManager.getExternalXMLFormatter();
			File file = new File(IOUtil.getHPUserHome(), "radioblog/"+radio + ".xml");
			// the requested playlist must stay inside the radioblog directory
			File radioDir = new File(IOUtil.getHPUserHome(), "radioblog");
			// The separator is appended so that a sibling folder whose name merely starts with
			// "radioblog", such as "radioblog2", does not pass the prefix test.
			if (!file.getCanonicalPath().startsWith(radioDir.getCanonicalPath() + File.separator))
				throw new IOException("Invalid radio name: " + radio);
		
			Vector medias = (Vector)xmlParser.fromXML(new FileInputStream(file));
			// The time-based seed gives a new order on each request, so three songs can come out
			// in any of six orders.
			Collections.shuffle(medias,new Random(System.currentTimeMillis()));
			
			// The "#EXTM3U" header must come first so that players read the #EXTINF lines that
			// follow.
			response.getOutputStream().write("#EXTM3U".getBytes());
			response.getOutputStream().write("\n".getBytes());
			for(int i=0;i<medias.size();i++){
				Music music = (Music)medias.get(i);
				// Each entry takes two lines, "#EXTINF:0,<n> - artist - title" and then the play
				// path. The number is 1-based and counted after the shuffle, so the first line
				// reads "1 - Artist - Title".
				response.getOutputStream().write("#EXTINF:0,".getBytes());
				response.getOutputStream().write(Integer.toString(i+1).getBytes());
				response.getOutputStream().write(" - ".getBytes());
				response.getOutputStream().write(music.getArtist().getBytes());
				response.getOutputStream().write(" - ".getBytes());
				response.getOutputStream().write(music.getTitle().getBytes());
				response.getOutputStream().write("\n".getBytes());
				response.getOutputStream().write(music.getPlayPath().getBytes());
				response.getOutputStream().write("\n".getBytes());
			}
				
			
		} catch (Exception e) {
			e.printStackTrace();
			response.sendError(500, "GetRBCServlet error: "+radio);
		}
		
	}


}
