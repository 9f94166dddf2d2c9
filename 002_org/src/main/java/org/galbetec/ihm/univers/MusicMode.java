/*
 * Plugs the music controls and a MusicPanel info view into the shared TV panel and drives the
 * player for the music media manager. installComponents adds the MusicCommandPanel made in
 * initComponents to the title panel and the info panel to the black panel, and uninstallComponents
 * stops and removes both. Uninstalling and stop() call infoPanel.stop(), so they rely on
 * installComponents having run first. Commands from the control strip arrive as strings in the
 * listener set by addListeners and map to play/pause, stop, next, previous, playlist and favorite
 * actions. play() restarts the progress timer around each new track, and initPlaylist fills the
 * playlist panel and lets a chosen file replace the current playlist with its folder.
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
import org.galbetec.database.HPDB;
import org.galbetec.ihm.MediaItemEditDialog;
import org.galbetec.ihm.MediaPlayerFrame;
import org.galbetec.ihm.MultiMediaManagerFrame;
import org.galbetec.ihm.mediaplayer.MusicPanel;
import org.galbetec.playlist.operators.LastPlayed;
import org.galbetec.util.Config;
import org.galbetec.util.FreeNavService;
import org.galbetec.util.HPConf;
import org.galbetec.util.SeeqpodModule;

public class MusicMode extends PlayerMode {

    @Override
    public CommandPanel getCommandPanel() {
	return cmdPanel;
    }

    @Override
    protected void initComponents() {
        // The panel sits at (10, 3) with its fixed preferred size of 212 by 25.
        cmdPanel = new MusicCommandPanel();
	    cmdPanel.setBounds(10, 3, cmdPanel.getPreferredSize().width, cmdPanel.getPreferredSize().height);
	    setOsdRenderer(null);
	    setHeaderImage("music.png");
    }

    MusicCommandPanel cmdPanel;
    MusicPanel infoPanel;

    @Override
    public void installComponents() {
	    // The command panel polls and seeks this player, so it must be set before playback starts
	    // the progress timer.
	    cmdPanel.setPlayer(getTvpanel().getPlayerScreen().getPlayer());
	    getTvpanel().getTitlePanel().add(cmdPanel);
	    getTvpanel().getTitlePanel().repaint();	

	    getTvpanel().getPlaylistPanel().setHeaderImage(getHeaderImage());
	    getTvpanel().getBlackPanel().setLayout(new BorderLayout());
	
	    // The same MusicPanel instance is created once and re-added each time the mode is
	    // installed.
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
	    infoPanel.stop();
	    getTvpanel().getTitlePanel().remove(cmdPanel);
	    getTvpanel().getBlackPanel().remove(infoPanel);
	    getTvpanel().getBlackPanel().setEnabled(false);
    }

    @Override
    public void addListeners() {
		cmdPanel.setListener(new ActionListener() {
		    public void actionPerformed (ActionEvent e) {
				// These cases match the command strings fired by MusicCommandPanel, including the
				// ACTION_NEXT sent by its timer; any other command is ignored.
				if (e.getActionCommand().equals(
						"ACTION_PLAYPAUSE")) {
				    playPause();
				} else
				    if (e.getActionCommand().equals(
						    "ACTION_STOP")) {
					stop();
				    } else
					if (e.getActionCommand().equals("ACTION_PLAYLIST")) {
						showPlayList();
		
					} else
					    if (e.getActionCommand().equals("ACTION_PREV")) {
							playPrev();
					    } else if (e.getActionCommand().equals("ACTION_NEXT")) {
							playNext();
					    } else if (e.getActionCommand().equals("ACTION_ADDFAVORITE")) {
							addFavorite();
					    }	
		    }
		});
    }

    @Override
    public void addFavorite()
    {
    	if(getCurrentMedia() != null) {
    		// The playlist is looked up by its exact name. The tree is notified even if the
    		// database update throws, because the exception is only printed.
    		MediaPlayList playlist = getMediaManager().getPlayListManager().getMediaPlayList("A transf\u00e9rer");
        playlist.addMediaItem(getCurrentMedia());
        
        try {
          HPDB.updatePlaylist(playlist, getMediaManager().getMediaItemClass());
        } catch (Exception e) {
          e.printStackTrace();
        }

        MultiMediaManagerFrame.notifyTreeChanged(playlist);
    	}
    }
    
    @Override
    public void initPlaylist() {
    	// Sections are added in order: the current playlist (only when one exists), all items,
    	// each stored playlist, each SeeqpodModule playlist, then the dynamic playlists.
    	getTvpanel().getPlaylistPanel().clearPlaylist();
		if(getCurrentPlaylist() != null)
			getTvpanel().getPlaylistPanel().addPlaylist("Lecture en cours", getCurrentPlaylist());
		
		getTvpanel().getPlaylistPanel().addPlaylist("Tous", getMediaManager().getMediaItems());
		for(int i = 0; i < getMediaManager().getPlayListManager().getPlaylists().size(); i++)
		{
	 	    MediaPlayList list = (MediaPlayList) getMediaManager().getPlayListManager().getPlaylists().get(i);
	 	    Vector<MediaItem> fbtvs =  list.getFullMediaItems(getMediaManager());
	
		    getTvpanel().getPlaylistPanel().addPlaylist(list.getName(), fbtvs);
		}
	
		for(int i = 0; i < SeeqpodModule.shareInstance().getPlaylists().size(); i++)
		{
			MediaPlayList list = (MediaPlayList) SeeqpodModule.shareInstance().getPlaylists().get(i);
		    Vector<MediaItem> fbtvs =  list.getFullMediaItems(getMediaManager());
		    getTvpanel().getPlaylistPanel().addPlaylist(list.getName(), fbtvs);
		}
		
		loadDynamicPlaylists();
		
		getTvpanel().getPlaylistPanel().setSelectListener(new ActionListener() {
		    public void actionPerformed (ActionEvent e) {
		    	// The chooser accepts files or directories, but the scan always covers the parent
		    	// folder of the selection.
		    	MediaItemEditDialog.MediaItemFileChooser chooser = new MediaItemEditDialog.MediaItemFileChooser(null, JFileChooser.FILES_AND_DIRECTORIES);
				int retval = chooser.showOpenDialog(getTvpanel());
		
				if(retval != JFileChooser.APPROVE_OPTION)
				    return;
				
				File file = chooser.getSelectedFile();
				FreeNavService nav = new FreeNavService();
				MediaItem item = null;
				// Every media file in that folder becomes an item. The one whose path equals the
				// selection is played, and the whole folder becomes the current playlist.
				List<?> fitems = nav.getMediaFile(file.getParentFile(), false, true, false, false, false, null);
				Vector<MediaItem> items = new Vector<MediaItem>();
						
				for(int i = 0; i < fitems.size(); i++) {
				    MediaItem mi = nav.makeMediaItem(((File)fitems.get(i)).getAbsolutePath());
		
				    if(mi.getPath().equals(file.getAbsolutePath()))
						item = mi;
		
				    items.add(mi);
				}	
		
				setCurrentPlaylist(items);
				play(item);
				getTvpanel().getPlaylistPanel().setVisible(false);

		    }
		});
    }
        
    @Override
    public void play(String str) {
	// The string is not used, so loadContext ends up opening the playlist rather than resuming the
	// saved media.
	showPlayList();
    }

    @Override
    public void stop() {
    	// Stopping the timer first ends its ticks, so none of them can react to the stopped player
    	// by firing ACTION_NEXT.
    	cmdPanel.stopProgressBarTimer();
    	infoPanel.stop();
    	super.stop();
    }
    
    int startindex = 0;
    @Override
    public void play()
    {
	getTvpanel().getOsdPanel().setVisible(false);
	if(getCurrentMedia() != null)
	{
	    // Calling stop() first discards the previous track's timer, so the timer started below
	    // begins with fresh stall counters.
	    stop();
	    LastPlayed.addFileToLastPlayed(getCurrentMedia());	    
	    // The option passes :spdif unless the stereo-mode setting is on; :no-overlay is always
	    // added.
	    getTvpanel().getPlayerScreen().getPlayer().add(getCurrentMedia().getPlayPath(), new String[] {!(HPConf.getBool(HPConf.SERVICES_STEREO_MODE)) ? ":spdif" : "no-spdif", ":no-overlay"});     
	    getTvpanel().getPlayerScreen().getPlayer().play();
	    infoPanel.setMusicPanel(getCurrentMedia());
	    cmdPanel.startProgressBarTimer();
	} else
	    stop();
		    
    }

    // from cmd panel
    public void playPause() {
      // The current media starts from scratch only when nothing is playing or paused; otherwise
      // the player screen's pause() is called.
      if(!getTvpanel().getPlayerScreen().isPlaying() && !getTvpanel().getPlayerScreen().isPaused())
		    play();
      else
		    getTvpanel().getPlayerScreen().pause();	
    }

    @Override
    public MediaManager getMediaManager ()
    {
    		return MultiMediaManager.shareInstance().getMusicManager();
    }

    @Override
    public void loadContext (Config config) {
      play(config.get("PlayerFrame", "LastMedia", ""));
    }

    @Override
    public void saveContext (Config config) {
      // Stores the current media's GUID, or an empty string when none is selected, under
      // PlayerFrame/LastMedia, which loadContext reads back.
      config.set("PlayerFrame", "LastMedia", getCurrentMedia() == null ? "" : getCurrentMedia().getGUID() );
    }
    
    @Override
    public void initPlayerFrame (MediaPlayerFrame frame) {
      frame.getWinPanel().setEnabledDecoreted(true);
      frame.getWinPanel().setEnabledMaximized(true);
    }
}
