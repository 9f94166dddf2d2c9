/*
 * Queries the Seeqpod web API and turns its paged XML search results into Music items. getPlaylist
 * requests pages in a loop, using the total and next attributes in each page header to choose the
 * next request. It splits each page on track elements and reads the fields by plain substring
 * search. A track that carries an mp3_url_id is resolved with one extra request. main runs a
 * sample search and prints the ID3 tags of the first hit.
 */
package org.galbetec.util;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.data.MediaItem;
import org.galbetec.data.Music;
import org.galbetec.tsbrowser.URLContent;

public class SeeqpodService {

	
	public static void main(String[] args) {
		SeeqpodService srvice=new SeeqpodService();
		Vector<MediaItem> playlist=srvice.getPlaylist("the police",100);
		System.out.println(""+playlist.size());
		ID3TagAccessor id3= ID3TagAccessor.loadFromURL(playlist.get(0).getPath());
		if(id3!=null){
			System.out.println("Title:"+id3.getTitle());
			System.out.println("Artist:"+id3.getArtiste());
			System.out.println("Album:"+id3.getAlbum());
			System.out.println("Tack:"+id3.getNumber());
			System.out.println("Genre:"+id3.getGenre());
			System.out.println("Length:"+id3.getTrackLength());
			System.out.println("BiteRate:"+id3.getBitRate());
		}
		

		
	}
	
	
	public String getPlayPath(String id) {
		try{
			String musicUrl = IOUtil.loadURLPage("http://www.seeqpod.com/api/youtube.com/results?mp3%5Furl%5Fid="+id);
			return musicUrl;
		}catch (Exception e) {
			System.out.println("Error get musicURL for id : "+id);			
		}
		return "";
	}

	public Vector<MediaItem> getMedias(String path) {
		Vector<MediaItem> medias=new Vector<MediaItem>();
		return medias;
	}
	
	/**
	 * Group 1 captures the total attribute and group 2 the next attribute of the playlist element.
	 */
	Pattern patPlaylist = Pattern.compile(".*<playlist.*total=\"(.*)\" prev=\".*\" next=\"(.*)\">.*");
	
	/**
	 * Returns the text between the first opening tag and the first closing tag, or "" when either
	 * is missing or the closing tag comes first. Example: "<title>Roxanne</title>" with tag
	 * "title" gives index1 = 0+5+2 = 7 and index2 = 14, so the result is "Roxanne".
	 */
	private String extractTag(String text,String tag){
					
		int index1=text.indexOf("<"+tag+">");
		if(index1!=-1){
			int index2=text.indexOf("</"+tag+">");
			index1=index1+tag.length()+2;
			if(index2!=-1){
				return index2>index1?text.substring(index1, index2):"";
			}else{
				return "";
			}
		}
		return "";
	}
	
	public Vector<MediaItem> getPlaylist(String pattern){
		// A max of -1 never equals a list size, so the search runs until the pages run out.
		return getPlaylist(pattern,-1);
	}
	
	public Vector<MediaItem> getPlaylist(String pattern,int max){
		Vector<MediaItem> playlist=new Vector<MediaItem>();
		getPlaylist(playlist,pattern,max);
		return playlist;
	}

	public void getPlaylist(Vector<MediaItem> playlist,String pattern,int max) {
		try{
			int start=0;
			int count=100;
			// start becomes negative when the last page is reached or the cap is hit, and an
			// interrupt also ends the loop.
			while(start>=0 && !Thread.currentThread().isInterrupted()){
				String url="http://www.seeqpod.com/api/music/anonSearchPaginationFlash?s="+start+"&n="+(count)+"&q="+WebUtil.urlEncode(pattern);
				URLContent conn = new URLContent(url);
				conn.connect();
				conn.read();
				String xml = conn.getStringContents();
				// the page's header gives the next page; a page without one ends the search
				start = -1;
				int indext = xml.indexOf("<title>");
				if(indext!=-1){
					// Only the text before the first <title> is matched, so the header pattern
					// never runs over track entries.
					String extract=xml.substring(0,indext);
					Matcher plmatcher = patPlaylist.matcher(extract);
					if(plmatcher.find()){
						start=plmatcher.group(2).equals("None")?-1:Integer.parseInt(plmatcher.group(2));						
						// The next request asks for every remaining result. Example: total 250 and
						// next 100 give start 100 and count 150.
						count=Integer.parseInt(plmatcher.group(1))-start;
					}
				}

				String[] tabs = StringUtil.split(xml,"<track>");
				// Starts at 1 because the piece before the first <track> is the header, not a
				// track.
				for (int i = 1; tabs!=null && i < tabs.length  && !Thread.currentThread().isInterrupted(); i++) {
					String title = extractTag(tabs[i],"title");
					String artist = extractTag(tabs[i],"creator");
					String album = extractTag(tabs[i],"album");
					String ID=extractTag(tabs[i],"mp3_url_id");
					String musicUrl = extractTag(tabs[i],"location");	
					
					if(!ID.equals("")){
						musicUrl = IOUtil.loadURLPage("http://www.seeqpod.com/api/youtube.com/results?mp3%5Furl%5Fid="+ID);
					}					
					// A track is dropped if it has no URL or if any text field contains a literal
					// "\x" sequence.
					if(!musicUrl.equals("") && title.indexOf("\\x")==-1 && artist.indexOf("\\x")==-1 && album.indexOf("\\x")==-1){
						Music music = new Music();
						// The resolved URL set here is replaced at once, so the stored path is the
						// homeplayer URL carrying the ID.
						music.setPath(musicUrl);musicUrl="http://homeplayer/seeqpod?ID="+ID;
						music.setPath(musicUrl);
						music.setAlbum(album);
						music.setArtist(artist);
						music.setTitle(title);
						playlist.add(music);	
						// Reaching max ends both the track loop and the page loop.
						if(playlist.size()==max){
							start=-1;
							break;
						}
					}
				}			

			}

		}catch (Exception e) {
			// Any failure ends the search, and the caller keeps the items collected up to that
			// point.
			e.printStackTrace();
		}
		
		
		
	}
}
