/*
 * Searches a music streaming service by posting the query, then turns each result entry into a
 * Music whose path is the service's MP3 address built from the entry id. doPost sends the form
 * body, reads the whole reply into memory and decodes it by its declared charset or gzip encoding.
 * getPlaylist splits that reply and matches each piece with a regular expression.
 */
package org.galbetec.util.mod;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.galbetec.data.MediaItem;
import org.galbetec.data.Music;
import org.galbetec.util.StreamUtils;
import org.galbetec.util.StringUtil;
import org.galbetec.util.WebUtil;

public class VattozProvider implements MusicStreamProvider {

	public static void main(String[] args) {
		VattozProvider provider = new VattozProvider();
		Vector<MediaItem> musics = new Vector<MediaItem>();
		provider.getPlaylist(musics,"mike kenli",100);
	}

	String SEARCHURL = "http://www.vattoz.com/Services/Search.aspx";
	
	Pattern PAT = Pattern.compile(".*id:'(.*)'.*,title:'(.*)'.*duration:(.*)\\}.*");

	public boolean getPlaylist(Vector<MediaItem> musics, String pattern, int max) {
		try {    		
			String result = doPost(new URL(SEARCHURL), "query=" + WebUtil.urlEncode(pattern));
			// Splitting on ",{" gives one piece per result object for the pattern to match, and
			// pieces that do not match are skipped.
			String[] entries = StringUtil.split(result,",{");
			for(int i=0;i<entries.length;i++) {
				Matcher m = PAT.matcher(entries[i]);
				if(m.find()) {
					String id = m.group(1);
					String fulltitle = m.group(2);
					String[] artTitle = StringUtil.split(fulltitle, " - ");

					String path = "http://bl.vattoz.com/Services/Balance.aspx?fn="+id+".mp3";
					Music music = new Music();
					music.setPath(path);
					// A title such as "Artist - Song" yields the artist "Artist" and the title
					// "Song"; without the separator the artist is "Inconnu" and the whole text is
					// the title.
					music.setArtist(artTitle.length>1?artTitle[0]:"Inconnu");
					music.setTitle(artTitle.length>1?artTitle[1]:fulltitle);
					// Each addition is made while holding the list's monitor.
					synchronized(musics) {
						musics.add(music);
					}
				}
			}
			return true;
		}catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}	

	String doPost(URL url, String params) throws IOException {
		HttpURLConnection http = (HttpURLConnection) url.openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.connect();

		OutputStreamWriter out = new OutputStreamWriter(http.getOutputStream());
		out.write(params);
		out.flush();
		out.close();

		String encoding = http.getContentEncoding();
		String contentType = http.getContentType();

		if (encoding == null && contentType != null) {
			Pattern p = Pattern.compile(".*[cC]harset=([^;]*).*");
			Matcher m = p.matcher(contentType);

			if (m.find()) encoding = m.group(1).toUpperCase();
		}

		// The full body is buffered before it is wrapped or decoded.
		InputStream in = new ByteArrayInputStream(StreamUtils.getBytes(http.getInputStream()));
		String page;

		if (encoding != null && encoding.equalsIgnoreCase("gzip")) in = new GZIPInputStream(in);

		if (encoding != null && !encoding.equalsIgnoreCase("gzip")) {
			try {
				page = StreamUtils.toString(in, encoding);
			} catch (UnsupportedEncodingException e) {
				page = StreamUtils.toString(in);
			}
		} else
			page = StreamUtils.toString(in);

		in.close();
		return page;
	}

}
