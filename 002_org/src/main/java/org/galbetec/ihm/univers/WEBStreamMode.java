/*
 * Drives web video stream playback inside the shared TV panel. It builds a command panel and an
 * OSD renderer, routes the panel's action commands to playback and display calls, and fills the
 * playlist panel. initComponents must run before installComponents and addListeners, since both
 * use cmdPanel. play hands the current item's path and options to the TV panel and switches the
 * command panel to its playing state. It then loads OSD data on a worker thread and shows the OSD
 * back on the Swing event thread.
 */
package org.galbetec.ihm.univers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.galbetec.data.MediaItemFilter;
import org.galbetec.data.MediaItemSorter;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.ihm.MediaPlayerFrame;
import org.galbetec.ihm.mediaplayer.WVLC.VLCWrapper;
import org.galbetec.util.Config;
import org.galbetec.util.HPConf;
import org.galbetec.util.vod.VODManager;
import org.galbetec.util.vod.VODModule;
import org.galbetec.util.vod.VODPlaylist;
import org.galbetec.util.vod.VODSection;

public class WEBStreamMode extends PlayerMode {
	
	WEBStreamCommandPanel cmdPanel;
	
	@Override
	public CommandPanel getCommandPanel() {
		return cmdPanel;
	}

	@Override
	protected void initComponents() {
		cmdPanel = new WEBStreamCommandPanel();
		cmdPanel.setBounds(10, 3,  cmdPanel.getPreferredSize().width,  cmdPanel.getPreferredSize().height);
		setOsdRenderer(new WEBStreamRenderer());
		setHeaderImage("webvideo.png");
	}
	
	public void installComponents() {
		// Gives the command panel the screen's player before the panel is added to the title bar;
		// the last call resets its button to the stopped state.
		cmdPanel.setPlayer(getTvpanel().getPlayerScreen().getPlayer());
		getTvpanel().getTitlePanel().add(cmdPanel);
		getTvpanel().getTitlePanel().repaint();
		getTvpanel().setAudioMode(false);
		getTvpanel().getPlaylistPanel().setHeaderImage(getHeaderImage());
		cmdPanel.setPlayMode(false);
	}
	
	public void uninstallComponents() {
		cmdPanel.stopProgressBarTimer();
		getTvpanel().getTitlePanel().remove(cmdPanel);
		getTvpanel().getTitlePanel().repaint();
	}
	
	public void addListeners() {
		cmdPanel.setListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				if (e.getActionCommand().equals("ACTION_PLAYLIST")) {
					// Items are sorted by title, with the accessor name passed as a string, each
					// time the playlist is opened.
					MediaItemSorter.sort(getMediaManager().getMediaItems(), "getTitle");
					showPlayList();
				}else if (e.getActionCommand().equals("ACTION_PLAYPAUSE")) {
					// Toggles on the screen's actual playing state, not on the button icon.
					if (getTvpanel().getPlayerScreen().isPlaying()) stop(); else play();
				} else if (e.getActionCommand().equals("ACTION_INFO")) {
					showOSD();
				}  else if (e.getActionCommand().equals("ACTION_NEXT")) {
					playNext();
				}  else if (e.getActionCommand().equals("ACTION_PREV")) {
					playPrev();
				}
			}
		});
	}

	@Override
	public void stop() {
		// The progress timer stops first, then the base stop runs, then the button returns to its
		// play icon.
		cmdPanel.stopProgressBarTimer();
		super.stop();
		cmdPanel.setPlayMode(false);
	}
	
	/**
	 * Only opens the playlist; nothing is started from the given name, so a restored context
	 * leaves the user to pick an item.
	 */
	public void play(String channel) {
		showPlayList();
	}

	@Override
	public void play() {
		getTvpanel().getOsdPanel().setVisible(false);
		// With no current media nothing happens beyond hiding the OSD.
		if (getCurrentMedia() == null)return;
		final String path = getCurrentMedia().getPlayPath();
		System.out.println(path);
		if (path != null) {
			String proxy = "";
			// The proxy prefix is prepended only when the path contains the substring checked here
			// and the proxy setting is on; otherwise proxy stays empty and the path is used as is.
			if ((path.indexOf("free.")!= -1) && HPConf.getBool(HPConf.VLC_HTTP_PROXY))
				proxy = "http://proxy.free.fr:3128/";
			// Sets a user-agent start-up option on the VLC wrapper before playback begins.
			VLCWrapper.setVolatilleInitOptions(new String[] {
					"--http-user-agent=\"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)\"",
			});
			
			// The spdif option follows the stereo setting: stereo off gives ":spdif" and stereo on
			// gives "no-spdif". Caching and reconnect options are added on every play.
			getTvpanel().play(proxy + path, new Object[] {
					(!HPConf.getBool(HPConf.SERVICES_STEREO_MODE)) ? ":spdif" : "no-spdif",
					":http-caching=4000",
					":mms-caching=4000",
					":http-reconnect=1"
				});
			
			cmdPanel.setPlayMode(true);
			cmdPanel.startProgressBarTimer();
			
			// Load the OSD data off the event thread, then show it
			Thread t = new Thread(new Runnable() {
				// setMedia may load an icon image, so it runs here, and showOSD is posted to the
				// event thread only after that load returns.
				public void run() {
					((WEBStreamRenderer)getOsdRenderer()).setMedia((WEBVideoStream)getCurrentMedia());
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							showOSD();
						}
					});
				}
			}, "UPDATEOSD");
			t.start();
			
		} else {
			// A current item without a play path stops the screen instead of playing.
			getTvpanel().getPlayerScreen().stop();
		}
	}
	
	@Override
	public MediaManager getMediaManager() {
		return MultiMediaManager.shareInstance().getWebVideoStreamManager();
	}
	
	@Override
	public void loadContext(Config config) {
		// Passes the saved GUID, or an empty string when none was saved, to play(String).
		play(config.get("PlayerFrame", "LastMedia", ""));
	}
	
	@Override
	public void saveContext(Config config) {
		// Stores the current item's GUID, or an empty string when nothing is selected, under the
		// same key that loadContext reads.
		config.set("PlayerFrame", "LastMedia", getCurrentMedia()==null?"":getCurrentMedia().getGUID());
	}

	public void initPlayerFrame(MediaPlayerFrame frame) {
		frame.getWinPanel().setEnabledDecoreted(true);
		frame.getWinPanel().setEnabledMaximized(true);
	}
	
	/**
	 * Rebuilds the playlist panel in a fixed order: the current playlist if any, all items, genre
	 * tags, then catch-up playlists that a background thread appends later.
	 */
	public void initPlaylist() {
		getTvpanel().getPlaylistPanel().clearPlaylist();
		if(getCurrentPlaylist() != null)
			getTvpanel().getPlaylistPanel().addPlaylist("Lecture en cours", getCurrentPlaylist());
		getTvpanel().getPlaylistPanel().addPlaylist("Tous", getMediaManager().getMediaItems());
		Vector<MediaItemFilter> filters = getMediaManager().getFilters();
		for (int i=0; i<filters.size(); i++) {
			MediaItemFilter filter = (MediaItemFilter)filters.get(i);
			// Only the first filter of kind BY_GENRE contributes tags; the loop stops there.
			if (filter.getFilter().equals("BY_GENRE")) {
				addFilteredItemsTagsToPlaylists(filter);
				break;
			}
		}
		new Thread(new Runnable() {
			public void run() {	
				// Walks the catch-up module's sections off the event thread, skipping the two
				// named sections, search playlists and default streams.
				VODModule module = VODManager.shareInstance().getModule("CatchUP TV");
				ArrayList<VODSection> sects = module.getSections();
				for (VODSection section : sects) {
					if (!(section.getTitle().equals("Favoris") || section.getTitle().equals("Mes WEB Videos"))) {
						ArrayList<VODPlaylist> playlists = section.getPlaylists();
						for (VODPlaylist playlist : playlists) {
							if (!(playlist.getTitle().startsWith("Recherche") || playlist.isDefaultStream())) {
								// Each entry is labelled section then playlist; for example,
								// section "News" with playlist "Evening" becomes "News - Evening".
								String title = section.getTitle() + " - " + playlist.getTitle();
								getTvpanel().getPlaylistPanel().addPlaylist(title, playlist);
							}
						}
					}
				}
			}
		} , "UPDATEVODPLAYLIST").start();
	}
	
}
