/*
 * Manages the web clip collection: it registers WEBClip as its item type, offers artist and genre
 * filters and an automatic "Le Top 100" playlist, and searches titles, genres and artists. Clips
 * are imported from a text stream one <Clip> block at a time. Tag values are pulled out by plain
 * text search and entity-decoded before each clip is inserted into the database. updateTOP100
 * reloads the manager from the database and then deletes the stored Top 100 playlist.
 */
package org.galbetec.data;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.galbetec.database.HPDB;
import org.galbetec.playlist.DynaParam;
import org.galbetec.playlist.DynamicPlaylist;
import org.galbetec.playlist.Operation;
import org.galbetec.playlist.operators.Contains;
import org.galbetec.util.StringUtil;
import org.galbetec.util.collections.MediaItemCollection;

public class WEBClipManager extends MediaManager
{
	public static final String TOP100_PLAYLIST = "Le Top 100";

	public WEBClipManager()
	{
		initFilters();
	}

	@Override
	public void initFilters()
	{
		setMediaItemClass(WEBClip.class);

		final Vector<MediaItemFilter> filters = new Vector<MediaItemFilter>();
		filters.addElement(new MediaItemFilter("BY_ARTIST"));
		filters.addElement(new MediaItemFilter("BY_GENRE"));

		setFilters(filters);

		// Par défaut, la play-liste est automatique
		createAutoPlaylist(TOP100_PLAYLIST);

		// The dynamic playlist manager gets the same type string as WEBClip.nomType.
		getDynamicPlaylistManager().setType("WEBCLIP");
	}

	/**
	 * A throwaway dynamic playlist with OR aggregation matches an item if its title, genre or
	 * artist contains the pattern.
	 */
	public MediaItemCollection search(final String pattern)
	{
		final DynamicPlaylist playlist = new DynamicPlaylist();
		playlist.setMediaManager(this);
		playlist.setAggregate("OR");
		playlist.addOperation(Operation.build(DynaParam.TITLE, Contains.class, pattern));
		playlist.addOperation(Operation.build(DynaParam.GENRE, Contains.class, pattern));
		playlist.addOperation(Operation.build(DynaParam.ARTIST, Contains.class, pattern));
		return playlist.getMediaItems();
	}

	public void updateTOP100()
	{
		// State is released before the reload from the database. Load and delete failures are only
		// logged, so the caller never sees an error.
		release();
		try
		{
			HPDB.loadManager(this);
		}
		catch (final Exception e)
		{
			System.out.println("Unable to load WEBClipManager");
		}

		final MediaPlayList top100 = getPlayListManager().getMediaPlayList(TOP100_PLAYLIST);
		if (null != top100)
		{
			try
			{
				HPDB.deletePlaylist(top100, WEBClip.class);
			}
			catch (final Exception e)
			{
				System.out.println("Unable to delete '" + TOP100_PLAYLIST + "' playlist");
			}
		}

	}

	/**
	 * Returns the text between the first <tag> and the first </tag>, or "" when either is missing.
	 * For "<artist>Tryo</artist>" the start is the open index plus tag length plus 2, giving
	 * "Tryo".
	 */
	private String getValue(final String str, final String tag)
	{
		String res = "";
		final int index1 = str.indexOf("<" + tag + ">");
		if (index1 != -1)
		{
			final int index2 = str.indexOf("</" + tag + ">");
			if (index2 != -1)
			{
				res = str.substring(index1 + tag.length() + 2, index2);
			}
		}
		return res;
	}

	/**
	 * "&amp;" is decoded after "&lt;", so "&amp;lt;" becomes "&lt;" and is not decoded again to
	 * "<".
	 */
	private String fromXml(String str)
	{
		str = StringUtil.gsub(str, "&lt;", "<");
		str = StringUtil.gsub(str, "&amp;", "&");
		str = StringUtil.gsub(str, "&gt;", ">");
		str = StringUtil.gsub(str, "&quot;", "\"");
		str = StringUtil.gsub(str, "&apos;", "'");
		return str;
	}

	public boolean importMediaList(final InputStream stream)
	{
		try
		{
			// The stream is decoded as ISO-8859-1. A read error returns false, while a failed
			// insert only logs the title and import goes on.
			final BufferedReader in = new BufferedReader(new InputStreamReader(stream, "ISO-8859-1"));

			// One WEBClip object serves every block: before each insert its GUID is set to null
			// and all five fields are overwritten.
			final WEBClip clip = new WEBClip();
			final StringBuffer buffer = new StringBuffer();
			String line = "";
			while (true)
			{
				// Lines are joined without separators until one contains </Clip>. If the stream
				// ends first, the partial block is dropped and the import ends.
				while ((line = in.readLine()) != null)
				{
					buffer.append(line);
					if (line.indexOf("</Clip>") != -1)
						break;
				}

				if (null == line)
					break;

				final String wstr = buffer.toString();

				final String icon = getValue(wstr, "icon");
				final String artist = getValue(wstr, "artist");
				final String title = getValue(wstr, "title");
				final String path = getValue(wstr, "path");
				final String genre = getValue(wstr, "genre");

				clip.setGUID(null);
				clip.setIcon(icon);
				clip.setArtist(fromXml(artist));
				clip.setGenre(fromXml(genre));
				clip.setTitle(fromXml(title));
				clip.setPath(path);

				try
				{
					HPDB.insertMedia(clip);
				}
				catch (final Exception e)
				{
					System.out.println("Unable to insert clip: " + title);
				}

				buffer.setLength(0);
			}

			System.gc();

		}
		catch (final Exception e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
