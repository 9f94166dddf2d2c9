/*
 * Builds an extended M3U playlist from a radio's stored song list: the radio parameter names an
 * XML file in the radioblog folder of the user home, and the external XStream formatter turns it
 * into a Vector of Music items, which are shuffled and written as one EXTINF line and one play
 * path each.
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

/**
 * <p>This servlet extract songs from radio blog</p>
 */
public class GetRBCServlet extends HttpServlet {



	private static final long serialVersionUID = 1L;


	 protected void doGet(HttpServletRequest req,
		HttpServletResponse resp) throws ServletException, IOException {
	
		String radio = WebUtil.getParam(req, "radio", null);

		try {
			XStream xmlParser = MultiMediaManager.getExternalXMLFormatter();			
			File file = new File(IOUtil.getHPUserHome(), "radioblog/"+ radio + ".xml");
			Vector medias = (Vector) xmlParser.fromXML(new FileInputStream(file));	
			// Seeding with the current time gives a new order on each request.
			Collections.shuffle(medias, new Random(System.currentTimeMillis())); 

			resp.getWriter().println("#EXTM3U");
			for(int i = 0; i < medias.size();i++)
			{
				Music music = (Music) medias.get(i);
				// Numbering follows the shuffled order from 1, e.g. the third item gives
				// '#EXTINF:0,3 - Artist - Title'; the duration is always 0.
				resp.getWriter().println("#EXTINF:0,"+(i+1) +" - "+music.getArtist() + " - "+music.getTitle());
				resp.getWriter().println(music.getPlayPath());
			}

		} catch (Exception e) {			
			e.printStackTrace();
			// A missing file or a non-Music entry ends here as a 500 naming the radio.
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "GetRBCServlet error: " + radio);			
		}
	 }
	

}
