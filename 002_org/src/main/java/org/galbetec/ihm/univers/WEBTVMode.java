/*
 * Runs web TV channels in the shared TV panel, without a progress bar or next and previous
 * commands. Commands from WEBTVCommandPanel are mapped to playlist, favorite, play/stop and OSD
 * actions. play starts the current item with repeat and reconnect options, then loads OSD data on
 * a worker thread and shows it on the event thread. initPlaylist assembles several playlists and
 * keeps the Shoutcast list across calls.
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

public class WEBTVMode extends PlayerMode {
	
	WEBTVCommandPanel cmdPanel;
	
	@Override
	public CommandPanel getCommandPanel() {
		return cmdPanel;
	}

	@Override
	protected void initComponents() {
		cmdPanel = new WEBTVCommandPanel();
		cmdPanel.setBounds(10, 3,  cmdPanel.getPreferredSize().width,  cmdPanel.getPreferredSize().height);
		// The LED shows the fixed label "WEBTV" from creation on.
		cmdPanel.setLEDText("WEBTV");
		setOsdRenderer(new WEBTVRenderer());
		setHeaderImage("webtv.png");
	}
	
	public void installComponents() {
		getTvpanel().getTitlePanel().add(cmdPanel);
		getTvpanel().getTitlePanel().repaint();
		getTvpanel().setAudioMode(false);
		getTvpanel().getPlaylistPanel().setHeaderImage(getHeaderImage());
	}
	
	public void uninstallComponents() {
		getTvpanel().getTitlePanel().remove(cmdPanel);
		getTvpanel().getTitlePanel().repaint();
	}
	
	public void addListeners() {
		cmdPanel.setListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				if (e.getActionCommand().equals("ACTION_PLAYLIST")) {
					showPlayList();
				}else if (e.getActionCommand().equals("ACTION_ADDFAVORITE")) {
					addFavorite();
				}else if (e.getActionCommand().equals("ACTION_PLAYPAUSE")) {
					// stop here is the base version, so the button icon is reset explicitly
					// afterwards.
					if (getTvpanel().getPlayerScreen().isPlaying()) {
						stop();
						cmdPanel.setPlayMode(false);
					}else play();
				} else if (e.getActionCommand().equals("ACTION_INFO")) {
					showOSD();
				}  
			}
		});
	}

	public void play(String channel) {
		showPlayList();
	}

	@Override
	public void play() {
		// Returns before hiding the OSD when nothing is selected, so an open OSD stays visible.
		if (getCurrentMedia() == null) return;
		getTvpanel().getOsdPanel().setVisible(false);
		// Repeat is set as a start-up option on both VLC wrappers before the panel plays.
		VLCWrapper.setVolatilleInitOptions(new String[] {"--repeat"});
		JLibVLCWrapper.setVolatilleInitOptions(new String[] {"--repeat"});
		getTvpanel().play(getCurrentMedia().getPlayPath(),new Object[]{":http-reconnect=1"});
		cmdPanel.setPlayMode(true);
		// Load the OSD data off the event thread, then show it
		Thread t = new Thread(new Runnable() {
			// The icon load in setMedia runs on this thread; showOSD is posted to the event thread
			// after it returns.
			public void run() {
				((WEBTVRenderer)getOsdRenderer()).setMedia((WEBTV)getCurrentMedia());
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						showOSD();
					}
				});
			}
		}, "UPDATEOSD");
		t.start();
	}
	
	@Override
	public MediaManager getMediaManager() {
		return MultiMediaManager.shareInstance().getWebTVManager();
	}
	
	@Override
	public void loadContext(Config config) {
		// Only opens the playlist; the saved GUID is passed on, but play(String) does not start
		// it.
		play(config.get("PlayerFrame", "LastMedia", ""));
	}
	
	@Override
	public void saveContext(Config config) {
		// An empty string is stored when nothing is selected, matching the default that
		// loadContext reads.
		config.set("PlayerFrame", "LastMedia", getCurrentMedia()==null?"":getCurrentMedia().getGUID());
	}

	public void initPlayerFrame(MediaPlayerFrame frame) {
		frame.getWinPanel().setEnabledDecoreted(true);
		frame.getWinPanel().setEnabledMaximized(true);
	}
	
	/**
	 * Shoutcast channels fetched on the first successful initPlaylist and reused afterwards; null
	 * until then.
	 */
	Vector<MediaItem> shoutcastTVs = null;
	
	/**
	 * Playlists are added in this order: all items sorted by title, the "FreeWeb TV" list when the
	 * manager has one, Shoutcast, then the default playlist under its own name.
	 */
	public void initPlaylist()  {
		getTvpanel().getPlaylistPanel().clearPlaylist();
		MediaItemSorter.sort(getMediaManager().getMediaItems(), "getTitle");
		getTvpanel().getPlaylistPanel().addPlaylist("Tous", getMediaManager().getMediaItems());
		
		MediaPlayList fbplaylist = getMediaManager().getPlayListManager().getMediaPlayList("FreeWeb TV");
		if (fbplaylist != null) {
			getTvpanel().getPlaylistPanel().addPlaylist("FreeWeb TV", fbplaylist.getFullMediaItems(getMediaManager()));
		}
		
		 try {
			// Fetching and sorting happen once; a fetch that throws leaves the field null, so the
			// next call tries again.
			if (shoutcastTVs == null) {
				shoutcastTVs = ShoutcastParser.getWEBTV();
				MediaItemSorter.sort(shoutcastTVs, "getTitle");
			}
			if (shoutcastTVs != null)
				getTvpanel().getPlaylistPanel().addPlaylist("Shoutcast", shoutcastTVs);
		} catch (Exception e) {
			System.out.println("Error in init Shoutcast playlist.");
			e.printStackTrace();
		}
		 
		// The default playlist's items are resolved against the media manager before being shown.
		Vector<MediaItem> fbtvs = getMediaManager().getPlayListManager().getDefaultPlayList().getFullMediaItems(getMediaManager());
		getTvpanel().getPlaylistPanel().addPlaylist(getMediaManager().getPlayListManager().getDefaultPlayList().getName(), fbtvs);
	}
	
}
