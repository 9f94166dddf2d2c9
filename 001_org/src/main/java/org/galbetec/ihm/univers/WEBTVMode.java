/*
 * Runs the web TV mode: it mounts a command panel labelled WEBTV and an OSD renderer, and maps
 * panel actions to playlist, favourite, play/stop and OSD. Play sends the current item's play path
 * to VLC with repeat and HTTP reconnect options. The playlist view combines all web TV items, an
 * optional named playlist, a Shoutcast list fetched once and cached, and the manager's default
 * playlist.
 */
package org.galbetec.ihm.univers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaItemSorter;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.WEBTV;
import org.galbetec.ihm.MediaPlayerFrame;
import org.galbetec.ihm.mediaplayer.JVLC.JLibVLCWrapper;
import org.galbetec.ihm.mediaplayer.WVLC.VLCWrapper;
import org.galbetec.util.Config;
import org.galbetec.util.ShoutcastParser;

public class WEBTVMode extends PlayerMode
{
	WEBTVCommandPanel cmdPanel;

	@Override
	public CommandPanel getCommandPanel()
	{
		return cmdPanel;
	}

	@Override
	protected void initComponents()
	{
		cmdPanel = new WEBTVCommandPanel();
		cmdPanel.setBounds(10, 3, cmdPanel.getPreferredSize().width, cmdPanel.getPreferredSize().height);
		cmdPanel.setLEDText("WEBTV");
		setOsdRenderer(new WEBTVRenderer());
		setHeaderImage("webtv.png");
	}

	@Override
	public void installComponents()
	{
		getTvpanel().getTitlePanel().add(cmdPanel);
		getTvpanel().getTitlePanel().repaint();
		getTvpanel().setAudioMode(false);
		getTvpanel().getPlaylistPanel().setHeaderImage(getHeaderImage());
	}

	@Override
	public void uninstallComponents()
	{
		getTvpanel().getTitlePanel().remove(cmdPanel);
		getTvpanel().getTitlePanel().repaint();
	}

	@Override
	public void addListeners()
	{
		this.cmdPanel.setListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (e.getActionCommand().equals("ACTION_PLAYLIST"))
				{
					showPlayList();
				}
				else if (e.getActionCommand().equals("ACTION_ADDFAVORITE"))
				{
					addFavorite();
				}
				else if (e.getActionCommand().equals("ACTION_PLAYPAUSE"))
				{
					if (getTvpanel().getPlayerScreen().isPlaying())
					{
						// This class does not override stop, so the panel's play state is reset
						// here after stopping.
						stop();
						cmdPanel.setPlayMode(false);
					}
					else
					{
						play();
					}
				}
				else if (e.getActionCommand().equals("ACTION_INFO"))
				{
					showOSD();
				}
			}
		});
	}

	@Override
	public void play(String channel)
	{
		// The channel argument is ignored; loadContext's saved GUID only leads to the playlist
		// being shown.
		showPlayList();
	}

	@Override
	public void play()
	{
		// Unlike the stream mode, the OSD stays visible when there is no current media.
		if (getCurrentMedia() == null)
		{
			return;
		}
		getTvpanel().getOsdPanel().setVisible(false);
		// Both VLC wrappers get --repeat as init options before play is called.
		VLCWrapper.setVolatilleInitOptions(new String[] { "--repeat" });
		JLibVLCWrapper.setVolatilleInitOptions(new String[] { "--repeat" });
		getTvpanel().play(getCurrentMedia().getPlayPath(), new Object[] { ":http-reconnect=1" });
		cmdPanel.setPlayMode(true);
		Thread t = new Thread(new Runnable()
		{
			// The OSD media is set on a background thread, then showOSD runs on the Swing thread;
			// the cast assumes a WEBTV item, the only type acceptMedia admits.
			public void run()
			{
				((WEBTVRenderer) getOsdRenderer()).setMedia((WEBTV) getCurrentMedia());
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						showOSD();
					}
				});
			}
		}, "UPDATEOSD");
		t.start();
	}

	@Override
	public MediaManager getMediaManager()
	{
		return MultiMediaManager.shareInstance().getWebTVManager();
	}

	@Override
	public void loadContext(Config config)
	{
		play(config.get("PlayerFrame", "LastMedia", ""));
	}

	@Override
	public void saveContext(Config config)
	{
		config.set("PlayerFrame", "LastMedia", (getCurrentMedia() == null ? "" : getCurrentMedia().getGUID()));
	}

	@Override
	public void initPlayerFrame(MediaPlayerFrame frame)
	{
		frame.getWinPanel().setEnabledDecoreted(true);
		frame.getWinPanel().setEnabledMaximized(true);
	}

	/**
	 * Holds the Shoutcast list once a fetch returns non-null, and later rebuilds reuse it.
	 */
	Vector<MediaItem> shoutcastTVs = null;
	
	@SuppressWarnings("unchecked")
	@Override
	public void initPlaylist()
	{
		getTvpanel().getPlaylistPanel().clearPlaylist();
		MediaItemSorter.sort(getMediaManager().getMediaItems(), "getTitle");
		getTvpanel().getPlaylistPanel().addPlaylist("Tous", getMediaManager().getMediaItems());
		// The "FreeWeb TV" playlist is added only when the playlist manager holds one by that
		// name.
		MediaPlayList fbplaylist = getMediaManager().getPlayListManager().getMediaPlayList("FreeWeb TV");
		if (fbplaylist != null)
		{
			getTvpanel().getPlaylistPanel().addPlaylist("FreeWeb TV", fbplaylist.getFullMediaItems(getMediaManager()));
		}
		try
		{
			// A null result leaves the cache empty, so the next rebuild fetches again; any
			// exception is printed and the rest of the playlist is still built.
			if(shoutcastTVs == null) {
				shoutcastTVs = ShoutcastParser.getWEBTV();
				MediaItemSorter.sort(shoutcastTVs, "getTitle");
			}
			if (shoutcastTVs != null)
			{
				getTvpanel().getPlaylistPanel().addPlaylist("Shoutcast", shoutcastTVs);
			}
		}
		catch (Exception e)
		{
			System.out.println("Error in init Shoutcast playlist.");
			e.printStackTrace();
		}
		// The default playlist is added last, under its own name.
		Vector<MediaItem> fbtvs = getMediaManager().getPlayListManager().getDefaultPlayList().getFullMediaItems(getMediaManager());
		getTvpanel().getPlaylistPanel().addPlaylist(getMediaManager().getPlayListManager().getDefaultPlayList().getName(), fbtvs);
	}

	@Override
	public boolean acceptMedia(MediaItem item)
	{
		return item instanceof WEBTV;
	}
}
