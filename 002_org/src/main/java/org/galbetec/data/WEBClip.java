/*
 * Describes a web video clip as a media item with an artist, an icon and a chart position, where
 * an empty artist or icon reads back as a default. Playback goes through the local HTTP server
 * with the clip path passed as its ID. The static getURL turns a clip id into a stream address by
 * chaining three page loads, and returns "" if any step fails.
 */
package org.galbetec.data;

import java.text.MessageFormat;

import org.galbetec.HomePlayer;
import org.galbetec.util.IOUtil;
import org.galbetec.util.WebUtil;

/***
 * WEBClip est une archive pour des clips vidéos venant du Web.
 */
public class WEBClip extends WEBMediaItem
{
	public WEBClip()
	{
		setTypeMedia(nomType);
	}

	public static final String nomType="WEBCLIP";

	String icon = "";

	public String getArtist()
	{
		return (artist.equals("")) ? "Inconnu" : artist;
	}

	public void setArtist(final String artist)
	{
		this.artist = artist;
	}

	public String getIcon()
	{
		return (icon.equals("")) ? "./media/images/defaultwebclip.gif" : icon;
	}

	public void setIcon(final String icon)
	{
		this.icon = icon;
	}

	String artist= "";

	int topPosition =0;

	public int getTopPosition()
	{
		return topPosition;
	}

	public void setTopPosition(final int topPosition)
	{
		this.topPosition = topPosition;
	}

	@Override
	public String getPlayPath()
	{
		return "http://127.0.0.1:"+HomePlayer.getHttpPort()+"/getwebclip?ID="+WebUtil.urlEncode(getPath());
	}

	static String cookie = "YOUR_SESSION_COOKIE";

	public static String getURL(final String id)
	{
		final MessageFormat urly = new MessageFormat("http://launchtoday.fr.launch.yahoo.com/player/default.asp?cid=512&pid=512&gid=791030219&isid=791030941&sx=default.xml&sgm=0&vid={0}&bw=310&csid=791030118&uguid=&sk=0&uid=YOUR_UID&im=0&pls=&asp=fr&l=1");

		final MessageFormat clipurl = new MessageFormat("http://launchtoday.fr.launch.yahoo.com/player/medialog.asp?vid={0}&bw=310&mf=1&pid=512&ps=0&p1=2&p2=21&p3=2&rpid=35&pv=9&bp=Windows%2520NT&csid=791030118&uid=YOUR_UID&pguid=YOUR_PGUID&etid=0&uguid=YOUR_UGUID&fcv=&mh={1}&z=ms.asx");

		final String url = urly.format(new Object[] { id });

		// The first page is fetched with the session cookie, and a null page ends the lookup.
		final String page = IOUtil.loadURLPage(url, cookie);

		if (null == page)
		{
			System.out.println("Impossible to get the url for the WebClip " + id);
			return "";
		}

		int index = page.indexOf("var mediaHash = '");
		if (-1 != index)
		{
			final int index2 = page.indexOf("';", index);
			// The hash is the text from the marker up to the next "';". Removing the marker then
			// leaves only the quoted value.
			String mh = page.substring(index, index2);

			mh = mh.replaceAll("var mediaHash = '", "");

			final String url1 = clipurl.format(new Object[] { id, mh });

			// The second page's content is itself the address of the third load, and the trimmed
			// text of that third page is the returned URL.
			final String url2 = IOUtil.loadURLPage(url1);
			if (null != url2)
			{
				final String url3 = IOUtil.loadURLPage(url2);
				if (url3 == null)
					System.out.println("Impossible to get the url for the WebClip " + id);
				return (url3 == null) ? "" : url3.trim();
			}

		}

		System.out.println("Impossible to get the url for the WebClip " + id + " return \"\"");
		return "";

	}

	public static void main(final String[] args)
	{
		getURL("30658140");
	}
}
