/*
 * Serves an XML list of news and weather video streams for a second fixed channel. The request
 * flow is the same as in the other channel servlet: doGet reads playlist, getStreams maps "JT" to
 * getMediasJT, makeStream fills each VODStream, and the list is written in ISO-8859-1. Which
 * entries appear, and the day offsets in the weather titles, depend on the server's current hour.
 */
package org.galbetec.util.vod;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.util.IOUtil;
import org.galbetec.util.WebUtil;

public class TF1Servlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		// Without playlist, the response is a 200 with the XML content type and an empty body.
		String playlist = WebUtil.getParam(request, "playlist", null);
		
		try {
			response.setContentType("text/xml");
	
			if(playlist != null) {
				ArrayList<VODStream> streams = getStreams(playlist);
		
				IOUtil.saveXML(VODManager.getXMLFormatter(), response.getWriter(), streams, "ISO-8859-1");
			}
		} catch(Exception e) {
			e.printStackTrace();
			
			response.sendError(500, "TF1Servlet error:");
		}
	}

	/**
	 * Only the exact id "JT" gives entries; any other id yields an empty list.
	 */
	protected ArrayList<VODStream> getStreams(String id) {

		if(id.equals("JT")) {
			return getMediasJT();
		}
		
		return new ArrayList<VODStream>();
	}

	VODStream makeStream(String title, String description, String url, String icon) {
		VODStream stream = new VODStream();

		stream.setDescription(description);
		stream.setTitle(title);
		stream.setPath(url);
		stream.setIcon(icon);		

		return stream;
	}
	
	protected ArrayList<VODStream> getMediasJT() {
		ArrayList<VODStream> streams = new ArrayList<VODStream>();
		
		// Both weather entries are always listed, and only the day offset in their titles changes
		// with the hour. Example: at 15:xx hourOfDay is 15, so the 20h weather keeps offset 1 and
		// the 13h weather gets 0. With the 13h news (added from 14) and the four past-day entries,
		// that makes 7 streams. Before 13:00 the list has 6, and from 21:00 it has 8.
		int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		
		// meteo
		streams.add(makeStream("Le {EE dd MMM yyyy,d," + (hourOfDay >= 20 ? "0" : "1") + "}", "La météo de 20 heures", "mms://vodstream.tf1.fr/tf1webcast/meteo/meteo20h.asf", "http://vod-icons.example/vod/tf1/meteo.gif"));
		streams.add(makeStream("Le {EE dd MMM yyyy,d," + (hourOfDay >= 13 ? "0" : "1") + "}", "La météo de 13 heures", "mms://vodstream.tf1.fr/tf1webcast/meteo/meteo13h.asf", "http://vod-icons.example/vod/tf1/meteo.gif"));

		// Unlike the weather URLs, these URLs embed the date placeholder twice, in the directory
		// and in the file name, with the same offset in both.
		if(hourOfDay >= 21) {
			streams.add(makeStream("Le {EE dd MMM yyyy,d,0}", "Le journal de 20 heures", "http://s.tf1.fr/FluxJt/jt20d{ddMMyyyy,d,0}/jt20d{ddMMyyyy,d,0}.asx", "http://vod-icons.example/vod/tf1/jt20.gif"));
		}

		if(hourOfDay >= 14) {
			streams.add(makeStream("Le {EE dd MMM yyyy,d,0}", "Le journal de 13 heures", "http://s.tf1.fr/FluxJt/jt13d{ddMMyyyy,d,0}/jt13d{ddMMyyyy,d,0}.asx", "http://vod-icons.example/vod/tf1/jt13.gif"));
		}
			
		// hier
		streams.add(makeStream("Le {EE dd MMM yyyy,d,1}", "Le journal de 20 heures", "http://s.tf1.fr/FluxJt/jt20d{ddMMyyyy,d,1}/jt20d{ddMMyyyy,d,1}.asx", "http://vod-icons.example/vod/tf1/jt20.gif"));
		// Past days are added with offsets 1 and 2 whatever the hour, 20h before 13h, which
		// matches today's order.
		streams.add(makeStream("Le {EE dd MMM yyyy,d,1}", "Le journal de 13 heures", "http://s.tf1.fr/FluxJt/jt13d{ddMMyyyy,d,1}/jt13d{ddMMyyyy,d,1}.asx", "http://vod-icons.example/vod/tf1/jt13.gif"));

		// avant-hier
		streams.add(makeStream("Le {EE dd MMM yyyy,d,2}", "Le journal de 20 heures", "http://s.tf1.fr/FluxJt/jt20d{ddMMyyyy,d,2}/jt20d{ddMMyyyy,d,2}.asx", "http://vod-icons.example/vod/tf1/jt20.gif"));
		streams.add(makeStream("Le {EE dd MMM yyyy,d,2}", "Le journal de 13 heures", "http://s.tf1.fr/FluxJt/jt13d{ddMMyyyy,d,2}/jt13d{ddMMyyyy,d,2}.asx", "http://vod-icons.example/vod/tf1/jt13.gif"));
			
		return streams;
	}

}
