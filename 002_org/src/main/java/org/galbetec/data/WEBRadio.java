/*
 * Represents an Internet radio stream with a country, an icon and an optional programme URL, and
 * works out the song now playing. getCurrentMusic picks its source from the programme URL: the
 * local player's media-info page when the URL is empty, a two-line text page, or one of two script
 * page formats. getShoutCastMusic instead reads a playlist at the stream path and then the
 * server's status page. Both share currentMusic and replace it only when artist or title change,
 * so repeated polls return the same object.
 */
package org.galbetec.data;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.HomePlayer;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;
import org.galbetec.util.VLCControl;

/***
 *Met en lecture des flux Radio diffusant sur Internet.
 */


public class WEBRadio extends WEBMediaItem
{
	public static final String nomType="WEBRADIO";

	String icon="";
	String country="";
	String programmURL = "";
	
	public WEBRadio()
	{
		setTypeMedia(nomType);
	}

	public String getCountry()
	{
		return (country.equals("")) ? "Inconnu" : country;
	}

	public void setCountry(final String country)
	{
		this.country = country;
	}

	public String getIcon()
	{
		return (icon.equals("")) ? "./media/images/defaultwebradio.gif" : icon;
	}

	public void setIcon(final String icon)
	{
		this.icon = icon;
	}
		
	@Override
	public String getPlayPath()
	{
		if (getPath().startsWith("http://homeplayer"))
		{
			final String truepath =getPath().replaceAll("http://homeplayer","http://127.0.0.1:"+HomePlayer.getHttpPort());
			return truepath;
		}
		else if(getPath().startsWith("rtsp://mafreebox"))
		{
			// For the rtsp prefix everything from "&audio-track-id" on is cut. Without that
			// marker, or for any other path, the stored path is returned unchanged.
			final int index= getPath().indexOf("&audio-track-id");
			if (index !=-1)
			{
				final String truepath=getPath().substring(0,index);
				return truepath;
			}
		}
		
		return getPath();
	}


	/**
	 * Last song reported by either lookup method. It is returned again when a source announces an
	 * upcoming track.
	 */
	Music currentMusic=null;
	
	public Music getCurrentMusic()
	{
		Music music=null;
		// An empty programme URL reads the song from the local player. A URL without the marker
		// string checked next is a plain page whose first line is "Artist - Title" and whose
		// second line is an icon.
		if (getProgrammURL().equals(""))
		{
			music=processVLC();
		}
		else if (getProgrammURL().indexOf("yacast")==-1)
		{
			try
			{
				String contents = IOUtil.loadURLPage(getProgrammURL());
				if (contents==null)
				{
					System.out.println("Service "+getProgrammURL()+" indisponible.");
					// This early null return skips the update below, so currentMusic stays as it
					// was.
					return null;
				}
				
				final String[] lines= StringUtil.split(contents,"\n");
				music= new Music();
				// Both parts come from a split on "-", so "Tryo - Ton Combat" gives artist "Tryo"
				// and title "Ton Combat", and "A - B - C" gives title "B". A line without "-"
				// throws, which is caught and leaves music null.
				music.setArtist(lines[0].split("-")[0].trim());
				music.setTitle(lines[0].split("-")[1].trim());
				music.setIcon(lines[1]);
			}
	    	catch(final Exception e)
	    	{
	    		System.out.println("Service "+getProgrammURL()+" non compatible.");
	    		music=null;
	    	}
		}
		else
		{
			music=processYacast();
		}
		
		// On se base sur la chanson précédente
		if (null!=music && music.getArtist().startsWith("A suivre"))
		{
			return currentMusic;
		}
		
		if (music==null)
		{
			currentMusic=null;
		}
		else if (currentMusic==null)
		{	
			currentMusic=music;
		}
		else
		{
			// When artist and title are unchanged, the existing object is kept, so an icon or
			// duration from the first read survives.
			if (currentMusic.getArtist().equals(music.getArtist()) && currentMusic.getTitle().equals(music.getTitle()))
			{
			}
			else
			{
				currentMusic=music;
			}
		}
		
		// Si on ne connait pas la musique, on en cree une artificiellement
		if (currentMusic==null)
		{
			// The placeholder uses the station's title and icon, so the return below is never
			// null.
			currentMusic=new Music();
			currentMusic.setTitle(getTitle());
			currentMusic.setIcon(getIcon());
		}
		
		return currentMusic;
	}
	
	public Music getShoutCastMusic()
	{
		
		try
    	{
			String contents = IOUtil.loadURLPage(getPath());   		
    		if (contents==null)
    		{
    			System.out.println("Service "+getProgrammURL()+" indisponible.");
    			return null;
    		}

    		// Each "File...=" line of the playlist gives a candidate URL, and the first one not
    		// containing "stream" is used. If there is none, the previous song is returned
    		// untouched.
    		final Pattern patUrl = Pattern.compile(".*File.*=(.*)");
    		Matcher m = patUrl.matcher(contents);

    		// Premiere URL ne contenant pas "stream"
    		String url="";
    		boolean found=false;
    		while (m.find())
    		{
				url= m.group(1);
				if (url.indexOf("stream")==-1)
				{
					found=true;
					break;
				}
    		}
    		if (!found)
    		{
    			return currentMusic;
    		}
    		
    		contents = IOUtil.loadURLPage(url);   		
    		if (contents!=null)
    		{
	    		//<tr><td><b>Bitrate:</b></td><td>128kbps</td></tr><tr><td><b>Current Song: </b></td><td><b>Rose - Beautiful Things</b></td></tr>
	    		final Pattern patProg = Pattern.compile(".*Current Song:(.*)</b></td></tr>.*");
	    		m = patProg.matcher(contents);

	    		if (m.find())
	    		{
	    			// The "Current Song:" cell is stripped of HTML and split on "-", so "A - B"
	    			// gives artist "A" and title "B".
	    			final String currentProg = StringUtil.removeHTMLCode(m.group(1)).trim();
	    			
	    			final Music music=new Music();
	    			music.setArtist(currentProg.split("-")[0].trim());
	    			music.setTitle(currentProg.split("-")[1].trim());
	    			
	    			// On se base sur la chanson précédente
	    			if (music.getArtist().startsWith("A suivre"))
	    			{
	    				return currentMusic;
	    			}
	    			else if (currentMusic==null)
	    			{	
	    				currentMusic=music;
	    			}
	    			else
	    			{
	    				if (currentMusic.getArtist().equals(music.getArtist()) && currentMusic.getTitle().equals(music.getTitle()))
	    				{
	    				}
	    				else
	    				{
	    					currentMusic=music;
	    				}
	    			}

	    			return currentMusic;

	    		}	
    		}
    		
    		// Reaching this line means the status page did not load or had no current song, and
    		// the remembered song is cleared. An exception instead keeps it.
    		System.out.println("Service "+getProgrammURL()+" non compatible.");
			currentMusic=null;
			return currentMusic;
    	}
    	catch(final Exception e)
    	{
    		System.out.println("Service "+getProgrammURL()+" non compatible.");
    		return currentMusic;
    	}

	}
	
    private Music processVLC()
    {
    	try
    	{
    		final VLCControl vlc = VLCControl.shareInstance();
	    	String contents = vlc.getHtmlVLC("mediainfo.html");   		
    		if (contents==null)
    		{
    			System.out.println("Service VLC indisponible.");
    			return null;
    		}

    		//Actuellement: Francesca Gagnon - Fujiyama (Psysonik Records Rmx) [Tecktoniks]
    		final Pattern pattern= Pattern.compile(".*Actuellement: (.*) - (.*)");
    		final Matcher m = pattern.matcher(contents);
    		if (m.find())
    		{
    			final String artist = m.group(1);
    			String title = m.group(2);

    			int index=-1;
    			index=title.indexOf("(");
    			if (index!=-1)
    			{	
    				title=title.substring(0,index);		
    			}
    			index=title.indexOf("[");
    			if (index!=-1)
    			{	
    				title=title.substring(0,index);		
    			}

    			final Music music=new Music();
    			music.setArtist(artist.trim());
    			music.setTitle(title.trim());
    			return music;
    		}
    	}
    	catch(final Exception e)
    	{
    		System.out.println("Service VLC non compatible.");
    	}
    	// The result is null when the page lacks the "Actuellement:" line or an error occurs.
    	return null;
    }

    
	private Music processYacast()
	{
		// Programme URLs ending in ".js" use the radio_entry script format. All others use the
		// redirect page with the Pochettes arrays.
		if (getProgrammURL().endsWith(".js"))
			return processYacast1();
		
		return processYacast2();
	}
	
	/**
	 * 		
		var radio_entry = new Array();

		radio_entry[0] = new Object();
		radio_entry[0].duree = 428.84;
		radio_entry[0].headDuree = 339.96;
		radio_entry[0].titre = "lala";
		radio_entry[0].album = "nonono";
		radio_entry[0].interprete = "artiste";
		radio_entry[0].urlPochette = "./img/defaut.png";

	 */
	private Music processYacast1()
	{
		final Pattern patTitre = Pattern.compile(".*radio_entry\\[0\\].titre = \"(.*)\";.*");
		final Pattern patAlbum = Pattern.compile(".*radio_entry\\[0\\].album = \"(.*)\";.*");
		final Pattern patArtist = Pattern.compile(".*radio_entry\\[0\\].interprete = \"(.*)\";.*");
		final Pattern patIcon = Pattern.compile(".*radio_entry\\[0\\].urlPochette = \"(.*)\";.*");
		final Pattern patTime = Pattern.compile(".*radio_entry\\[0\\].duree = (.*);.*");

		try
		{
			final String contents = IOUtil.loadURLPage(getProgrammURL());
			if (contents == null)
			{
				System.out.println("Service " + getProgrammURL() + " indisponible.");
				return null;
			}

			Matcher m = null;

			final Music music = new Music();
			final String tabContents[] = contents.split("\n");
			// Only line indexes 4 to 12 are scanned, each against all five patterns. A script
			// shorter than 13 lines throws and returns null, and a field whose line is absent
			// stays unset.
			for (int i = 4; i < 4 + 9; i++)
			{
				m = patTitre.matcher(tabContents[i]);
				if (m.find())
				{
					music.setTitle(m.group(1));
				}
				m = patAlbum.matcher(tabContents[i]);
				if (m.find())
				{
					music.setAlbum(m.group(1));
				}
				m = patArtist.matcher(tabContents[i]);
				if (m.find())
				{
					music.setArtist(m.group(1));
				}
				m = patIcon.matcher(tabContents[i]);
				if (m.find())
				{
					music.setIcon(m.group(1));
				}
				m = patTime.matcher(tabContents[i]);
				if (m.find())
				{
					// The duration may have a fraction, such as 428.84; only the whole part is kept.
					music.setTime((int) Double.parseDouble(m.group(1).trim()));
				}
			}
			return music;
		}
		catch (final Exception e)
		{
			System.out.println("Service " + getProgrammURL() + " non compatible.");
			return null;
		}
	}

	/**
	 * :<meta http-equiv="Refresh" content=NN; url=/mp3/xmlcurrentsong_169812_012_chanson.html">
	 * 
	 * var titresPochettes = new Array();
	 * var albumsPochettes = new Array();
	 * var interpretesPochettes = new Array();
	 * var urlPochettes = new Array();
	 * var artistesPochettes = new Array();
	 * var dureePochettes = new Array();
     * titresPochettes[0] = "On dirait qu'il veut faire beau";
	 * albumsPochettes[0] = "Du ciel Et Du Vent";
	 * interpretesPochettes[0] = "Tryo";
	 * urlPochettes[0] = "";
	 * artistesPochettes[0] = "";
	 * dureePochettes[0] = 178.47;

	 */
	private Music processYacast2()
	{
		final Pattern patredirect = Pattern.compile(".*<meta http-equiv.* url=(.*)\">.*");
		final Pattern patTitre = Pattern.compile(".*titresPochettes\\[0\\] = \"(.*)\";.*");
		final Pattern patAlbum = Pattern.compile(".*.albumsPochettes\\[0\\] = \"(.*)\";.*");
		final Pattern patArtist = Pattern.compile(".*interpretesPochettes\\[0\\] = \"(.*)\";.*");
		final Pattern patTime = Pattern.compile(".*dureePochettes\\[0\\] = (.*);.*");
		try
		{
			String url = getProgrammURL();
			String contents = IOUtil.loadURLPage(url);
			if (contents == null)
			{
				System.out.println("Service " + getProgrammURL() + " indisponible.");
				return null;
			}
			
			Matcher m = null;
			m = patredirect.matcher(contents);
			if (m.find())
			{
				// The redirect target is resolved against the programme URL.
				url = new URL(new URL(url), m.group(1)).toString();
			}
			
			// Without a redirect, the same URL is fetched a second time. If this fetch fails, the
			// method returns null; otherwise it returns a Music with whichever fields matched.
			contents = IOUtil.loadURLPage(url);
			Music music=null;
			if (contents!=null)
			{			
				music = new Music();
				
				// Since "." does not match line breaks, each capture stops at the end of the first
				// line that matches.
				m = patTitre.matcher(contents);
				if (m.find())
				{
					music.setTitle(m.group(1));
				}
				m = patAlbum.matcher(contents);
				if (m.find())
				{
					music.setAlbum(m.group(1));
				}
				m = patArtist.matcher(contents);
				if (m.find())
				{
					music.setArtist(m.group(1));
				}
				m = patTime.matcher(contents);
				if (m.find())
				{
					music.setTime((int) Double.parseDouble(m.group(1).trim()));
				}
			}
			return music;
		}
		catch (final Exception e)
		{
			System.out.println("Service " + getProgrammURL() + " non compatible.");
			return null;
		}
	}

	public String getProgrammURL()
	{
		// A null programme URL is reported as "", which getCurrentMusic treats as a request to
		// read the local player.
		return programmURL==null?"":programmURL;
	}

	public void setProgrammURL(final String programmURL)
	{
		this.programmURL = programmURL;
	}

	public static void main(final String[] args)
	{
		final WEBRadio radio= new WEBRadio();
		radio.setPath("http://www.shoutcast.com/sbin/tunein-station.pls?id=7733&filename=playlist.pls");
		radio.getShoutCastMusic();
	}
	
	
}
