/*
 * Runs the web video stream mode: it mounts a command panel and an OSD renderer on the TV panel
 * and maps the panel's action commands to playlist, play/stop, OSD and next/previous. Playback
 * sends the current item's play path to VLC and starts the panel's progress timer, while a
 * background thread prepares the OSD. The playlist view is rebuilt from the web video stream
 * manager and, asynchronously, from the catch-up VOD sections.
 */
package org.galbetec.ihm.univers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaItemFilter;
import org.galbetec.data.MediaItemSorter;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.ihm.MediaPlayerFrame;
import org.galbetec.ihm.mediaplayer.JVLC.JLibVLCWrapper;
import org.galbetec.ihm.mediaplayer.WVLC.VLCWrapper;
import org.galbetec.util.Config;
import org.galbetec.util.HPConf;
import org.galbetec.util.vod.VODManager;
import org.galbetec.util.vod.VODModule;
import org.galbetec.util.vod.VODPlaylist;
import org.galbetec.util.vod.VODSection;

public class WEBStreamMode extends PlayerMode
{
	WEBStreamCommandPanel cmdPanel;

	/**
	 * Counts initPlaylist calls; each rebuild takes a new value so VOD playlists found by an older
	 * background thread are not added after the panel was cleared again.
	 */
	private int vodGeneration;

	@Override
	public CommandPanel getCommandPanel()
	{
		return cmdPanel;
	}

	@Override
	protected void initComponents()
	{
		cmdPanel = new WEBStreamCommandPanel();
		cmdPanel.setBounds(10, 3, cmdPanel.getPreferredSize().width, cmdPanel.getPreferredSize().height);
		setOsdRenderer(new WEBStreamRenderer());
		setHeaderImage("webvideo.png");
	}

	@Override
	public void installComponents()
	{
		// The panel gets the screen's current player on every install and starts in stopped state
		// until play() switches it.
		cmdPanel.setPlayer(getTvpanel().getPlayerScreen().getPlayer());
		getTvpanel().getTitlePanel().add(cmdPanel);
		getTvpanel().getTitlePanel().repaint();
		getTvpanel().setAudioMode(false);
		getTvpanel().getPlaylistPanel().setHeaderImage(getHeaderImage());
		cmdPanel.setPlayMode(false);
	}

	@Override
	public void uninstallComponents()
	{
		cmdPanel.stopProgressBarTimer();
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
					// Items are sorted by title, named by getter, before the playlist opens.
					MediaItemSorter.sort(getMediaManager().getMediaItems(), "getTitle");
					showPlayList();
				}
				else if (e.getActionCommand().equals("ACTION_PLAYPAUSE"))
				{
					if (getTvpanel().getPlayerScreen().isPlaying())
					{
						stop();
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
                else if (e.getActionCommand().equals("ACTION_NEXT"))
                {
                    playNext();
                }
                else if (e.getActionCommand().equals("ACTION_PREV"))
                {
                    playPrev();
                }
			}
		});
	}

	@Override
	public void stop()
	{
		// The timer stops first, then the base stop runs, and only then does the panel return to
		// its stopped state.
		cmdPanel.stopProgressBarTimer();
		super.stop();
		cmdPanel.setPlayMode(false);
	}

	@Override
	public void play(String channel)
	{
		// The channel argument is ignored, so loadContext's saved GUID only leads to the playlist
		// being shown.
		showPlayList();
	}

	@Override
	public void play()
	{
		// The OSD is hidden even when there is no current media and the method returns.
		getTvpanel().getOsdPanel().setVisible(false);

		if (getCurrentMedia() == null)
		{
			return;
		}

		String path = getCurrentMedia().getPlayPath();
		if (path != null)
		{
			// Paths containing "canal" get a custom HTTP user-agent init option on both VLC
			// wrappers, set before the play call.
			if (path.indexOf("canal") != -1)
			{
				VLCWrapper.setVolatilleInitOptions(new String[] { "--http-user-agent=\"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)\"", });
				JLibVLCWrapper.setVolatilleInitOptions(new String[] { "--http-user-agent=\"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)\"" });
			}
			
			// Sends ":spdif" when the stereo mode setting is false and "no-spdif" when it is true,
			// plus 4000 HTTP and MMS caching and HTTP reconnect.
			getTvpanel().play(path, new Object[] { (!HPConf.getBool(HPConf.SERVICES_STEREO_MODE) ? ":spdif" : "no-spdif"), ":http-caching=4000", ":mms-caching=4000" ,":http-reconnect=1"});
			cmdPanel.setPlayMode(true);
			cmdPanel.startProgressBarTimer();
			Thread t = new Thread(new Runnable()
			{
				// The OSD media and its icon load on this thread, then showOSD is queued on the
				// Swing thread; the cast assumes a WEBVideoStream, the only type acceptMedia
				// admits.
				public void run()
				{
					((WEBStreamRenderer) getOsdRenderer()).setMedia((WEBVideoStream)getCurrentMedia());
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
		else
		{
			getTvpanel().getPlayerScreen().stop();
		}
	}

	@Override
	public MediaManager getMediaManager()
	{
		return MultiMediaManager.shareInstance().getWebVideoStreamManager();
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

	@Override
	public void initPlaylist()
	{
		getTvpanel().getPlaylistPanel().clearPlaylist();
		if (getCurrentPlaylist() != null)
		{
			// Panel order is the current playlist if any, all items, the genre groups, then the
			// VOD playlists as they arrive.
			getTvpanel().getPlaylistPanel().addPlaylist("Lecture en cours", getCurrentPlaylist());
		}
		getTvpanel().getPlaylistPanel().addPlaylist("Tous", getMediaManager().getMediaItems());
		Vector<MediaItemFilter> filters = getMediaManager().getFilters();
		for(int i=0; i<filters.size();i++) {
			MediaItemFilter filter = filters.get(i);
			// Only the first filter keyed BY_GENRE is used.
			if(filter.getFilter().equals("BY_GENRE")) {
				addFilteredItemsTagsToPlaylists(filter);
				break;
			}
		}
		
		final int generation = ++vodGeneration;
		new Thread(new Runnable()
		{
			public void run()
			{
				
				VODModule module = VODManager.shareInstance().getModule("CatchUP TV");
				ArrayList<VODSection> sects = module.getSections();
				for (VODSection section : sects)
				{
					// Sections titled Favoris or Mes WEB Videos are skipped, as are playlists
					// whose title starts with Recherche and default-stream playlists.
					if (!section.getTitle().equals("Favoris") && !section.getTitle().equals("Mes WEB Videos"))
					{
						ArrayList<VODPlaylist> playlists = section.getPlaylists();
						for (final VODPlaylist playlist : playlists)
						{
							if (!playlist.getTitle().startsWith("Recherche") && !playlist.isDefaultStream())
							{
								// For example, section "Info" and playlist "Journal" give "Info -
								// Journal".
								final String title = section.getTitle() + " - " + playlist.getTitle();
								SwingUtilities.invokeLater(new Runnable()
								{
									public void run()
									{
										// The playlist is added only if no newer initPlaylist ran
										// in the meantime.
										if (generation == vodGeneration)
										{
											getTvpanel().getPlaylistPanel().addPlaylist(title, playlist);
										}
									}
								});
							}
						}
					}
				}
			}
		},"UPDATEVODPLAYLIST").start();
	}

	@Override
	public boolean acceptMedia(MediaItem item)
	{
		return item instanceof WEBVideoStream;
	}
}
