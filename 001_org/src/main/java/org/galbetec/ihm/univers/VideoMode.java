/*
 * Runs the video mode of the player, for Film items. It installs a command panel in the title
 * area, with play/pause, stop, slow, fast, info and playlist actions. play picks VLC options from
 * a subtitle file or a ".ts" path, starts the progress bar timer and loads OSD data on a
 * background thread. initPlaylist lists all films, each managed playlist and the dynamic ones, and
 * lets the user open a single file through a chooser.
 */
package org.galbetec.ihm.univers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.galbetec.data.Film;
import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.ihm.MediaItemEditDialog;
import org.galbetec.ihm.MediaPlayerFrame;
import org.galbetec.playlist.operators.LastPlayed;
import org.galbetec.util.Config;
import org.galbetec.util.FreeNavService;
import org.galbetec.util.HPConf;
import org.galbetec.util.SubtitleUtil;

public class VideoMode extends PlayerMode {

	/**
	 * Created in initComponents, which must run before install and listeners.
	 */
	VideoCommandPanel cmdPanel;

	@Override
	public CommandPanel getCommandPanel() {
		return cmdPanel;
	}

	@Override
	protected void initComponents() {
		cmdPanel = new VideoCommandPanel();
		cmdPanel.setBounds(10, 3, cmdPanel.getPreferredSize().width,
				cmdPanel.getPreferredSize().height);
		setOsdRenderer(new VideoRenderer());
		setHeaderImage("video.png");
	}

	@Override
	public void installComponents() {
		// Binds the command panel to the screen's current player on each install.
		cmdPanel.setPlayer(getTvpanel().getPlayerScreen().getPlayer());
		getTvpanel().getTitlePanel().add(cmdPanel);
		getTvpanel().getTitlePanel().repaint();
		getTvpanel().setAudioMode(false);
		getTvpanel().getPlaylistPanel().setHeaderImage(getHeaderImage());
		getTvpanel().recomputeLayout();
		getTvpanel().validate();
	}

	@Override
	public void uninstallComponents() {
		// Only the command panel is removed. The next mode sets audio mode and layout again.
		getTvpanel().getTitlePanel().remove(cmdPanel);
	}

	@Override
	public void addListeners() {
		cmdPanel.setListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(e.getActionCommand().equals("ACTION_PLAYPAUSE")){					
					playPause();
				} else if(e.getActionCommand().equals("ACTION_STOP")){
					stop();
				} else if(e.getActionCommand().equals("ACTION_SLOWPLAY")){
					playSlow();
				} else if(e.getActionCommand().equals("ACTION_FASTPLAY")){
					playFast();
				} else if(e.getActionCommand().equals("ACTION_INFO")){
					showOSD();
				} else if(e.getActionCommand().equals("ACTION_PLAYLIST")){
					showPlayList();
				}
			}
		});

	}

	@Override
	public void initPlaylist() {
		getTvpanel().getPlaylistPanel().clearPlaylist();
		getTvpanel().getPlaylistPanel().addPlaylist("Tous", getMediaManager().getMediaItems());
		// Adds each managed playlist after "Tous" in manager order, then the dynamic playlists.
		for(int i=0;i<getMediaManager().getPlayListManager().getPlaylists().size();i++){			
			MediaPlayList list = (MediaPlayList) getMediaManager().getPlayListManager().getPlaylists().get(i);
			Vector<MediaItem> fbtvs = list.getFullMediaItems(getMediaManager());				
			getTvpanel().getPlaylistPanel().addPlaylist(list.getName(), fbtvs);			
		}	
		loadDynamicPlaylists();
		// The chosen file becomes a MediaItem through FreeNavService and plays as a one-item
		// playlist. Cancelling the chooser does nothing.
		getTvpanel().getPlaylistPanel().setSelectListener(new ActionListener() {			
			public void actionPerformed(ActionEvent e) {
				
				MediaItemEditDialog.MediaItemFileChooser chooser = new MediaItemEditDialog.MediaItemFileChooser(null,8);
				if (chooser.showOpenDialog(getTvpanel()) == JFileChooser.APPROVE_OPTION) {

					File file = chooser.getSelectedFile();
					FreeNavService fns = new FreeNavService();
					MediaItem item = fns.makeMediaItem(file.getAbsolutePath());
					
					Vector<MediaItem> items = new Vector<MediaItem>();
					items.add(item);					
					setCurrentPlaylist(items);
					play(item);

	            }
				
			}
		});
	}
	
	@Override
	public void play(String channel) {
		showPlayList();
	}

	@Override
	public void stop() {
		// Stops the progress bar timer before the base stop.
		cmdPanel.stopProgressBarTimer();
		super.stop();
	}
	
	@Override
	public void play() {
		getTvpanel().getOsdPanel().setVisible(false);
		if(getCurrentMedia()!=null){
			// Records the item as last played before playback starts.
			LastPlayed.addFileToLastPlayed(getCurrentMedia());
			String subTitleFile = SubtitleUtil.getSubTitleFile(getCurrentMedia().getPlayPath());
			Object[] options = null;
			// A subtitle file adds subtitle options with the configured font size. Otherwise a
			// ".ts" path adds blend deinterlacing. In any other case options stays null.
			if(subTitleFile!=null){				
				String fsize = HPConf.getString(HPConf.SUBTITLES_SIZE);
				options = new Object[] {
					!HPConf.getBool(HPConf.SERVICES_STEREO_MODE) ? ":spdif" : "no-spdif",
					":sub-file="+subTitleFile,
					":subsdec-encoding=ISO-8859-1",
					":freetype-effect=3",
					":freetype-fontsize="+fsize
				};
			} else if(getCurrentMedia().getPath().endsWith(".ts")){				
				options = new Object[] {
						!HPConf.getBool(HPConf.SERVICES_STEREO_MODE) ? ":spdif" : "no-spdif",
						":vout-filter=deinterlace",":deinterlace-mode=blend"
					};
			}
			getTvpanel().play(getCurrentMedia().getPlayPath(),options);			
			cmdPanel.startProgressBarTimer();
			// OSD data loads off the Swing thread. Any exception, such as a current item that is
			// not a Film, is swallowed, so the OSD is simply not shown.
			Thread t = new Thread(new Runnable() {
				public void run() {			
					try {
						((VideoRenderer)getOsdRenderer()).setMedia((Film)getCurrentMedia());
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {		
								showOSD();								
							}
						});
					}catch(Exception e){}
				}
			},"UPDATEOSD");
			t.start();
		} else stop();
	}

	public void playPause(){
		// Starts playback only when the screen is neither playing nor paused. Otherwise it calls
		// the screen's pause.
		if(!getTvpanel().getPlayerScreen().isPlaying() && !getTvpanel().getPlayerScreen().isPaused()){
			play();
		} else getTvpanel().getPlayerScreen().pause();
	}

	public void playSlow(){
		// Sends the key action only while playing.
		if(getTvpanel().getPlayerScreen().isPlaying()){
			getTvpanel().getPlayerScreen().sendKeyAction("key-slower");
		}
	}

	public void playFast(){
		if(getTvpanel().getPlayerScreen().isPlaying()){
			getTvpanel().getPlayerScreen().sendKeyAction("key-faster");
		}
	}

	@Override
	public MediaManager getMediaManager() {
		return MultiMediaManager.shareInstance().getFilmManager();
	}

	@Override
	public void loadContext(Config config) {
		// Restoring opens the playlist instead of resuming the saved item.
		play(config.get("PlayerFrame", "LastMedia", ""));
	}

	@Override
	public void saveContext(Config config) {
		// Saves the GUID, or an empty string when no media is current.
		config.set("PlayerFrame", "LastMedia",(getCurrentMedia() == null ? ""
				: getCurrentMedia().getGUID()));
	}

	@Override
	public void initPlayerFrame(MediaPlayerFrame frame) {		
		frame.getWinPanel().setEnabledDecoreted(true);
		frame.getWinPanel().setEnabledMaximized(true);
	}	
	
	@Override
	public boolean acceptMedia(MediaItem item){
		// Only Film items belong to this mode.
		return item instanceof Film;
	}
	

}
