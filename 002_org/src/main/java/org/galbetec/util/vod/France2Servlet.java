/*
 * Serves an XML list of news video streams for one fixed channel, chosen by the request's playlist
 * parameter. doGet reads the parameter and getStreams maps the only known id to getMediasJT, which
 * builds each VODStream through makeStream. The resulting list is written back with VODManager's
 * XML formatter in ISO-8859-1. Which of today's bulletins appear depends on the current hour of
 * the server clock, while the entries for the two previous days are added every time.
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

public class France2Servlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		// A null default means a request without playlist gets a 200 response with the XML content
		// type and an empty body, since nothing is written in that case.
		String playlist = WebUtil.getParam(request, "playlist", null);
		
		try {
			response.setContentType("text/xml");
	
			if(playlist != null) {
				ArrayList<VODStream> streams = getStreams(playlist);
		
				IOUtil.saveXML(VODManager.getXMLFormatter(), response.getWriter(), streams, "ISO-8859-1");
			}
		} catch(Exception e) {
			// Any failure while building or writing the list is printed to standard error and
			// answered with status 500. Only a fixed message is sent to the client, not the
			// exception text.
			e.printStackTrace();
			
			response.sendError(500, "France2Servlet error:");
		}
	}

	/**
	 * Matching is exact and case-sensitive, so only "JT" produces entries. Any other id yields an
	 * empty list, which serializes as an empty XML list rather than an error. id must be non-null,
	 * which doGet guarantees.
	 */
	protected ArrayList<VODStream> getStreams(String id) {

		if(id.equals("JT")) {
			return getMediasJT();
		}
		
		return new ArrayList<VODStream>();
	}

	/**
	 * Plain field copy into a new VODStream. This class never expands the {...} placeholders in
	 * title or url; they are stored exactly as given.
	 */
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
		
		// The hour comes from a calendar in the JVM's default time zone and ranges from 0 to 23.
		// Each of today's bulletins is added only once its threshold hour has been reached, newest
		// first. Example: at 15:xx hourOfDay is 15, so the 13h and morning entries are added but
		// the 20h one is not, giving 2 + 2 + 6 = 10 streams. Before 9:00 the list has 8, and from
		// 21:00 it has 11.
		int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		
		// flash infos et meteo
		streams.add(makeStream("Le {EE dd MMM yyyy,d,0}", "Le flash mis à jour en permanence", "mms://a988.v101995.c10199.e.vm.akamaistream.net/7/988/10199/1204901396/ftvigrp.download.akamai.com/10199/horsgv/regions/siege/infos/f2/flashinfos/flashinfo.wmv?WMCache=0", "http://vod-icons.example/vod/france2/flash.gif"));
		streams.add(makeStream("Le {EE dd MMM yyyy,d,0}", "La météo", "mms://a988.v101995.c10199.e.vm.akamaistream.net/7/988/10199/3f97c7e6/ftvigrp.download.akamai.com/10199/horsgv/regions/siege/france2/meteo/meteo_GT.wmv", "http://vod-icons.example/vod/france2/meteo.gif"));

		// Each threshold sits one hour after the slot in the bulletin's own label: 21 for 20h, 14
		// for 13h and 9 for the 8h file. A bulletin is therefore listed only once that hour has
		// started.
		if(hourOfDay >= 21) {
			streams.add(makeStream("Le {EE dd MMM yyyy,d,0}", "Le journal de 20 heures", "http://videojts.francetv.fr/publicite/jt-asx.php?chaine=2&url=mms://sdmc.contents.edgestreams.net/horsgv/regions/siege/infos/f2/20h/HD_20h_{yyyyMMdd,d,0}.wmv", "http://vod-icons.example/vod/france2/jt20.gif"));
		}

		if(hourOfDay >= 14) {
			streams.add(makeStream("Le {EE dd MMM yyyy,d,0}", "Le journal de 13 heures", "http://videojts.francetv.fr/publicite/jt-asx.php?chaine=2&url=mms://sdmc.contents.edgestreams.net/horsgv/regions/siege/infos/f2/13h/HD_13h_{yyyyMMdd,d,0}.wmv", "http://vod-icons.example/vod/france2/jt13.gif"));
		}

		if(hourOfDay >= 9) {
			streams.add(makeStream("Le {EE dd MMM yyyy,d,0}", "Le journal de télématin", "http://videojts.francetv.fr/publicite/jt-asx.php?chaine=2&url=mms://sdmc.contents.edgestreams.net/horsgv/regions/siege/infos/f2/8h/HD_8h_{yyyyMMdd,d,0}.wmv", "http://vod-icons.example/vod/france2/jt8.gif"));
		}
			
		// hier
		streams.add(makeStream("Le {EE dd MMM yyyy,d,1}", "Le journal de 20 heures", "http://videojts.francetv.fr/publicite/jt-asx.php?chaine=2&url=mms://sdmc.contents.edgestreams.net/horsgv/regions/siege/infos/f2/20h/HD_20h_{yyyyMMdd,d,1}.wmv", "http://vod-icons.example/vod/france2/jt20.gif"));
		// Past-day entries differ from today's only in the last field of each {...} placeholder,
		// in both title and url: 0 above, 1 here and 2 below. They are added whatever the hour.
		streams.add(makeStream("Le {EE dd MMM yyyy,d,1}", "Le journal de 13 heures", "http://videojts.francetv.fr/publicite/jt-asx.php?chaine=2&url=mms://sdmc.contents.edgestreams.net/horsgv/regions/siege/infos/f2/13h/HD_13h_{yyyyMMdd,d,1}.wmv", "http://vod-icons.example/vod/france2/jt13.gif"));
		streams.add(makeStream("Le {EE dd MMM yyyy,d,1}", "Le journal de télématin", "http://videojts.francetv.fr/publicite/jt-asx.php?chaine=2&url=mms://sdmc.contents.edgestreams.net/horsgv/regions/siege/infos/f2/8h/HD_8h_{yyyyMMdd,d,1}.wmv", "http://vod-icons.example/vod/france2/jt8.gif"));

		// avant-hier
		streams.add(makeStream("Le {EE dd MMM yyyy,d,2}", "Le journal de 20 heures", "http://videojts.francetv.fr/publicite/jt-asx.php?chaine=2&url=mms://sdmc.contents.edgestreams.net/horsgv/regions/siege/infos/f2/20h/HD_20h_{yyyyMMdd,d,2}.wmv", "http://vod-icons.example/vod/france2/jt20.gif"));
		streams.add(makeStream("Le {EE dd MMM yyyy,d,2}", "Le journal de 13 heures", "http://videojts.francetv.fr/publicite/jt-asx.php?chaine=2&url=mms://sdmc.contents.edgestreams.net/horsgv/regions/siege/infos/f2/13h/HD_13h_{yyyyMMdd,d,2}.wmv", "http://vod-icons.example/vod/france2/jt13.gif"));
		streams.add(makeStream("Le {EE dd MMM yyyy,d,2}", "Le journal de télématin", "http://videojts.francetv.fr/publicite/jt-asx.php?chaine=2&url=mms://sdmc.contents.edgestreams.net/horsgv/regions/siege/infos/f2/8h/HD_8h_{yyyyMMdd,d,2}.wmv", "http://vod-icons.example/vod/france2/jt8.gif"));
			
		// The XML output lists streams in the order of the add calls.
		return streams;
	}
}
