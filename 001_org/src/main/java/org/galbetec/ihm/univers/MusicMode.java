/*
 * Drives the player window in audio mode for Music items. It shows an info panel in the black
 * panel and keeps a progress timer in the command panel while a track plays. play() always stops
 * the previous track first, records the new one as last played and feeds its path to the player.
 * The playlist panel lists the current playlist, all tracks, stored and dynamic playlists.
 * Choosing a file from disk makes its whole folder the current playlist.
 */
package org.galbetec.ihm.univers;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.JFileChooser;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.Music;
import org.galbetec.database.HPDB;
import org.galbetec.ihm.MediaItemEditDialog;
import org.galbetec.ihm.MediaPlayerFrame;
import org.galbetec.ihm.MultiMediaManagerFrame;
import org.galbetec.ihm.mediaplayer.MusicPanel;
import org.galbetec.playlist.operators.LastPlayed;
import org.galbetec.util.Config;
import org.galbetec.util.FreeNavService;
import org.galbetec.util.HPConf;

public class MusicMode extends PlayerMode {
	
	MusicCommandPanel cmdPanel;
	/**
	 * Created on the first install and kept afterwards, so later installs add the same panel
	 * again.
	 */
	MusicPanel infoPanel;
	
	@Override
	public CommandPanel getCommandPanel() {
		return cmdPanel;
	}

	@Override
	protected void initComponents() {
		cmdPanel = new MusicCommandPanel();
		cmdPanel.setBounds(10,3,cmdPanel.getPreferredSize().width,cmdPanel.getPreferredSize().height);	
		setOsdRenderer(null);
		setHeaderImage("music.png");
	}
	
	@Override
	public void installComponents() {
		// The command panel gets the screen's player so its progress timer and controls act on
		// that player.
		cmdPanel.setPlayer(getTvpanel().getPlayerScreen().getPlayer());
		getTvpanel().getTitlePanel().add(cmdPanel);
		getTvpanel().getTitlePanel().repaint();	
		getTvpanel().getPlaylistPanel().setHeaderImage(getHeaderImage());
		// The black panel gets a BorderLayout so the info panel fills it in CENTER.
		getTvpanel().getBlackPanel().setLayout(new BorderLayout());
		if(infoPanel == null) {		
			infoPanel = new MusicPanel();
			infoPanel.setOpaque(true);	
		}
		getTvpanel().getBlackPanel().add(infoPanel, BorderLayout.CENTER);
		getTvpanel().getBlackPanel().setEnabled(true);
		getTvpanel().setAudioMode(true);
		getTvpanel().recomputeLayout();
		getTvpanel().validate();
	}

	@Override
	public void uninstallComponents() {
		cmdPanel.stopProgressBarTimer();
		// uninstallComponents assumes installComponents ran before, since infoPanel is only
		// created there.
		infoPanel.stop();
		getTvpanel().getTitlePanel().remove(cmdPanel);
		getTvpanel().getBlackPanel().remove(infoPanel);
		getTvpanel().getBlackPanel().setEnabled(false);
	}
	
	@Override
	public void addListeners() {
		cmdPanel.setListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if(e.getActionCommand().equals("ACTION_PLAYPAUSE")) {
					 playPause();
				} else if(e.getActionCommand().equals("ACTION_STOP")) {
					 stop();
				} else if(e.getActionCommand().equals("ACTION_PLAYLIST")) {
					 showPlayList ();
				} else if(e.getActionCommand().equals("ACTION_PREV")) {
					 playPrev();
				} else if(e.getActionCommand().equals("ACTION_NEXT")) {
					 playNext();
				} else if(e.getActionCommand().equals("ACTION_ADDFAVORITE")) {
					 addFavorite();
				}				
			}
		});
	}
	
	@Override
	public void addFavorite() {
		if(getCurrentMedia() != null) {
	    	// Favorites go into the playlist named "A transférer", which is then saved to the
	    	// database and the manager tree is told to refresh. A save error is only printed and
	    	// the refresh still happens.
	    	MediaPlayList playlist = getMediaManager().getPlayListManager().getMediaPlayList("A transférer");
			
			playlist.addMediaItem(getCurrentMedia());
			try {
				HPDB.updatePlaylist( playlist, getMediaManager().getMediaItemClass() );
			} catch ( Exception e1 ) {
				e1.printStackTrace();
			}
			MultiMediaManagerFrame.notifyTreeChanged(playlist);
		}
	}
	
	@Override
	public void initPlaylist() {
		getTvpanel().getPlaylistPanel().clearPlaylist();
		// "Lecture en cours" appears only when a current playlist exists; "Tous" always lists
		// every track.
		if(getCurrentPlaylist() != null) 
			getTvpanel().getPlaylistPanel().addPlaylist("Lecture en cours", getCurrentPlaylist());		
		getTvpanel().getPlaylistPanel().addPlaylist("Tous", getMediaManager().getMediaItems());	
		for(int i=0; i<getMediaManager().getPlayListManager().getPlaylists().size();i++) {
			MediaPlayList list = (MediaPlayList) getMediaManager().getPlayListManager().getPlaylists().get(i);
			// Unlike the TV mode, every stored playlist is listed, not only automatic ones.
			Vector<MediaItem> fbtvs = list.getFullMediaItems(getMediaManager());			
			getTvpanel().getPlaylistPanel().addPlaylist(list.getName(), fbtvs);
		}
		loadDynamicPlaylists();
		getTvpanel().getPlaylistPanel().setSelectListener(new ActionListener() {
			public void actionPerformed(ActionEvent paramActionEvent) {
				// Picking a file from disk lists the media files in its folder. The whole folder
				// becomes the current playlist, and the item whose path equals the chosen file is
				// played.
				MediaItemEditDialog.MediaItemFileChooser chooser = new MediaItemEditDialog.MediaItemFileChooser(null, 2);
		    	if(chooser.showOpenDialog(getTvpanel()) == JFileChooser.APPROVE_OPTION) {
		    		File file = chooser.getSelectedFile();
		    		FreeNavService nav = new FreeNavService();
		    		MediaItem item = null;
		    		List<?> fitems = nav.getMediaFile(file.getParentFile(), false, true, false, false, false,null);
					Vector<MediaItem> items = new Vector<MediaItem>();
					for(int i=0;i<fitems.size();i++) {
						MediaItem mi = nav.makeMediaItem(((File)fitems.get(i)).getAbsolutePath());
						if(mi.getPath().equals(file.getAbsolutePath())) item = mi;
						items.add(mi);
					}
					setCurrentPlaylist(items);	
		    		play(item);
		    		getTvpanel().getPlaylistPanel().setVisible(false);		    		
		    	}
			}
		});
	}
	
	@Override
	public void play(String channel) {
		// The argument is ignored: asking for a named item only opens the playlist, so loadContext
		// shows the list rather than resuming the saved track.
		showPlayList();
	}
	
	@Override
	public void stop() {
		// The timer and info panel are stopped before the parent stop so they do not keep updating
		// for a track that has ended.
		cmdPanel.stopProgressBarTimer();		
		infoPanel.stop();
		super.stop();
	}
	
	int startindex = 0;
	@Override
	public void play() {	
		getTvpanel().getOsdPanel().setVisible(false);
		if(getCurrentMedia() != null) {
			// Stopping first clears the previous track from the player before the new path is
			// added.
			stop();
			LastPlayed.addFileToLastPlayed(getCurrentMedia());
			getTvpanel().getPlayerScreen().getPlayer().
				add(getCurrentMedia().getPlayPath(), 
					new String[]{
							!HPConf.getBool(HPConf.SERVICES_STEREO_MODE) ? ":spdif" : "no-spdif", ":no-overlay" }
				);			
			getTvpanel().getPlayerScreen().getPlayer().play();	
			
			infoPanel.setMusicPanel(getCurrentMedia());
			
			// The progress timer starts only after play() is called on the player and the info
			// panel has been updated.
			cmdPanel.startProgressBarTimer();
			
		} else stop();
	}

	public void playPause() {
		// Play starts only from the fully stopped state; when playing or paused, the same button
		// toggles pause.
		if( !getTvpanel().getPlayerScreen().isPlaying() && !getTvpanel().getPlayerScreen().isPaused())
			play();
		else
			getTvpanel().getPlayerScreen().pause();
	}

	@Override
	public MediaManager getMediaManager() {
		return MultiMediaManager.shareInstance().getMusicManager();
	}
	
	@Override
	public void loadContext(final Config config) {
		play(config.get("PlayerFrame", "LastMedia", ""));
	}
	
	@Override
	public void saveContext(final Config config) {
		config.set("PlayerFrame", "LastMedia", getCurrentMedia() == null ? "" : getCurrentMedia().getGUID());
	}

	@Override
	public void initPlayerFrame(final MediaPlayerFrame frame) {
		frame.getWinPanel().setEnabledDecoreted(true);	
		frame.getWinPanel().setEnabledMaximized(true);	
	}
	
	@Override
	public boolean acceptMedia(MediaItem item) {
		// Only Music items are accepted, so this mode's playlists and playback are limited to
		// audio tracks.
		return item instanceof Music;
	}
	
}
