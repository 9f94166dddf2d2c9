/*
 * Runs the web radio mode of the player. It puts a command panel in the title area and a
 * RadioPanel in the black panel, and routes command panel actions to the playlist, favorites,
 * play/stop, recording and the OSD. play builds VLC options for the kind of stream, starts
 * playback, loads OSD data on a background thread, and then refreshes the now-playing track at
 * once and every 10 seconds with a Swing timer. initPlaylist adds the local playlists directly and
 * fetches the Shoutcast lists once, in the background, caching them under shoutcastLock. cmdPanel
 * and infoPanel exist only after initComponents and installComponents run.
 */
package org.galbetec.ihm.univers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaItemSorter;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.Music;
import org.galbetec.data.WEBRadio;
import org.galbetec.ihm.MediaPlayerFrame;
import org.galbetec.ihm.mediaplayer.JVLC.JLibVLCWrapper;
import org.galbetec.ihm.mediaplayer.MusicPanel;
import org.galbetec.ihm.mediaplayer.WVLC.VLCWrapper;
import org.galbetec.recorder.VLCRecorder;
import org.galbetec.util.Config;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.ShoutcastParser;

public class RadioMode extends PlayerMode {

	/**
	 * Created in initComponents; installComponents, addListeners, play and stop all dereference
	 * it, so they need initComponents to have run first.
	 */
	RadioCommandPanel cmdPanel;
	/**
	 * Created lazily on the first install and reused on later installs; stop and updateProgramm
	 * dereference it, so they need an install first.
	 */
	RadioPanel infoPanel;

	
	@Override
	public CommandPanel getCommandPanel() {
		return cmdPanel;
	}

	@Override
	protected void initComponents() {
		cmdPanel = new RadioCommandPanel();
		cmdPanel.setLEDText("RADIO");
		// Placed at x 10, y 3 with its own preferred size.
		cmdPanel.setBounds(10, 3, cmdPanel.getPreferredSize().width,
				cmdPanel.getPreferredSize().height);
		setOsdRenderer(new RadioRenderer());
		setHeaderImage("webradio.png");
	}

	@Override
	public void installComponents() {
		getTvpanel().getTitlePanel().add(cmdPanel);
		getTvpanel().getTitlePanel().repaint();
		getTvpanel().getPlaylistPanel().setHeaderImage(getHeaderImage());
		getTvpanel().getBlackPanel().setLayout(new BorderLayout());
		// Built only once, so switching away and back reuses the same panel and its MusicPanel.
		if(infoPanel==null){
			infoPanel = new RadioPanel();
			infoPanel.setOpaque(true);
		}
		getTvpanel().getBlackPanel().add(infoPanel,BorderLayout.CENTER);
		getTvpanel().getBlackPanel().setEnabled(true);
		// play later turns audio mode off for rtsp streams and back on for other streams.
		getTvpanel().setAudioMode(true);
		getTvpanel().recomputeLayout();
		getTvpanel().validate();
	}

	@Override
	public void uninstallComponents() {
		getTvpanel().getTitlePanel().remove(cmdPanel);
		getTvpanel().getBlackPanel().remove(infoPanel);
		getTvpanel().getBlackPanel().setEnabled(false);
		getTvpanel().getTitlePanel().repaint();		
	}

	@Override
	public void addListeners() {
		cmdPanel.setListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(e.getActionCommand().equals("ACTION_PLAYLIST")){					
					// Sorts the manager's items with the "getTitle" key before the playlist is
					// shown.
					MediaItemSorter.sort(getMediaManager().getMediaItems(),"getTitle");
					showPlayList();
				} else if(e.getActionCommand().equals("ACTION_ADDFAVORITE")){					
					addFavorite();
				} else if(e.getActionCommand().equals("ACTION_PLAYPAUSE")){
					// The button toggles between stop and play, since this mode has no pause.
					if(getTvpanel().getPlayerScreen().isPlaying()) stop();
					else play();
				} else if(e.getActionCommand().equals("ACTION_RECORD")){					
					// When the recorder is idle, it starts only if a radio is playing. Otherwise
					// it stops only a recording whose media is a WEBRadio, so a recording of
					// another media type is left running.
					if(!VLCRecorder.shareInstance().isRecording()){
						if(getTvpanel().getPlayerScreen().isPlaying()){
							
							// The name is the display title, " - " and a "yyyy-MM-dd HH-mm" stamp,
							// which uses hyphens in the time part. It is then passed through
							// IOUtil.cleanString and given the extension configured in
							// VLC_REC_AMUX.
							String name = getCurrentMedia().getDisplayTitle()+" - "+ new SimpleDateFormat("yyyy-MM-dd HH-mm").format(new Date());
							File destfile = new File(IOUtil.getRecordPath(),	IOUtil.cleanString(name) + "." + HPConf.getString(HPConf.VLC_REC_AMUX));
							
							try {
								VLCRecorder.shareInstance().startRecord(getCurrentMedia(), destfile.getAbsolutePath());
								cmdPanel.setRecMode(true);
							} catch (Exception ex) {
								ex.printStackTrace();
								System.out.println("Error starting record radio");
							}
							
						}
						else {
							String title = "Information";
							String message = "Pour pouvoir enregistrer une radio, il faut démarrer la lecture d'une radio.";
							JOptionPane.showMessageDialog(getTvpanel(), message,
									title, JOptionPane.WARNING_MESSAGE);
						}						
					} else {
						if(VLCRecorder.shareInstance().getMedia() instanceof WEBRadio){
							VLCRecorder.shareInstance().stopRecord();
							cmdPanel.setRecMode(false);
						}
					}
				} else if(e.getActionCommand().equals("ACTION_INFO")){
					showOSD();
				}
			}
		});

	}

	@Override
	public void stop() {
		super.stop();
		cmdPanel.setPlayMode(false);
		// Stopping the timer and clearing the track keep the info panel from showing stale data
		// after playback ends.
		stopUpdateProgrammTimer();
		infoPanel.setMusic(null);
	}

	@Override
	public void play(String channel) {
		// Restoring a saved channel only opens the playlist so the user picks a radio.
		showPlayList();
	}

	@Override
	public void play() {
		// Stops the previous refresh timer first, so no refresh runs against the old media.
		stopUpdateProgrammTimer();
		getTvpanel().getOsdPanel().setVisible(false);
		// With no current media nothing starts and the timer stays stopped.
		if(getCurrentMedia()==null) return;
		
		String playpath = getCurrentMedia().getPlayPath();
		Object[] options = null;		
		// The last option comes from the path after its last '&'. For example, "...&flavour=hd"
		// gives ":flavour=hd". With no '&', lastIndexOf returns -1 and the whole path follows the
		// ':'.
		if (playpath.startsWith("rtsp://mafreebox")) {			
			int index = getCurrentMedia().getPath().lastIndexOf("&");
			// Gives ":spdif" when stereo mode is off and "no-spdif" otherwise.
			options = new Object[] {
					(!HPConf.getBool(HPConf.SERVICES_STEREO_MODE) ? ":spdif" : "no-spdif"),
					":rtp-client-port="+HPConf.getInt(HPConf.VLC_RTP_CLIENT_PORT),
					":" + (getCurrentMedia().getPath().substring(index + 1,getCurrentMedia().getPath().length())) };
			getTvpanel().setAudioMode(false);			
		} else {
			options = new Object[] {
					(!HPConf.getBool(HPConf.SERVICES_STEREO_MODE) ? ":spdif" : "no-spdif"),
					":http-caching=3000",":mms-caching=3000"};
			getTvpanel().setAudioMode(true);
		}		
		// "--repeat" is given to both wrappers as volatile init options before play is called.
		VLCWrapper.setVolatilleInitOptions(new String[]{"--repeat"});
		JLibVLCWrapper.setVolatilleInitOptions(new String[]{"--repeat"});
		getTvpanel().play(playpath,options);
		cmdPanel.setPlayMode(true);

		// The OSD media data is set off the Swing thread, and showOSD is sent back to it with
		// invokeLater.
		Thread t = new Thread(new Runnable() {
			public void run() {
				((RadioRenderer)getOsdRenderer()).setMedia((WEBRadio)getCurrentMedia());
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						showOSD();
					}
				});
			}
		}, "UPDATEOSD");
		t.start();
		// Refreshes the track once now, and the timer repeats the refresh afterwards.
		updateProgramm();		
		startUpdateProgrammTimer();
	}

	/**
	 * Created on the first start and reused for every later play.
	 */
	private Timer updateTimer;

	private void startUpdateProgrammTimer() {
		if (updateTimer == null) {
			updateTimer = new Timer(10000, new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// Each tick refreshes while playing. The first tick after playback ends stops
					// the timer.
					if (getTvpanel().getPlayerScreen().isPlaying()) updateProgramm();
					else stopUpdateProgrammTimer();
				}
			});
			updateTimer.setDelay(10000);
			updateTimer.setRepeats(true);
		}
		// Each start waits 1 s before the first tick, then ticks every 10 s.
		updateTimer.setInitialDelay(1000);
		updateTimer.start();
	}

	private void stopUpdateProgrammTimer() {
		if (updateTimer != null && updateTimer.isRunning())
			updateTimer.stop();
	}
	
	/**
	 * A non-empty programme URL comes first. Otherwise a path containing "shoutcast" uses
	 * getShoutCastMusic. In any other case music stays null, which hides the track panel.
	 */
	private void updateProgramm(){
		Music music = null;
		if(!((WEBRadio)getCurrentMedia()).getProgrammURL().equals("")){
			music=((WEBRadio)getCurrentMedia()).getCurrentMusic();
		} else if (((WEBRadio)getCurrentMedia()).getPath().indexOf("shoutcast")!=-1){
			music = ((WEBRadio)getCurrentMedia()).getShoutCastMusic();
		}
		infoPanel.setMusic(music);		
	}

	@Override
	public MediaManager getMediaManager() {
		return MultiMediaManager.shareInstance().getWebRadioManager();
	}

	@Override
	public void loadContext(Config config) {
		// The saved GUID goes to play(String), which opens the playlist.
		play(config.get("PlayerFrame", "LastMedia", ""));
	}

	@Override
	public void saveContext(Config config) {
		// Saves an empty string when no media is current.
		config.set("PlayerFrame", "LastMedia", (getCurrentMedia() == null ? ""
				: getCurrentMedia().getGUID()));
	}

	@Override
	public void initPlayerFrame(MediaPlayerFrame frame) {
		frame.getWinPanel().setEnabledDecoreted(true);
		frame.getWinPanel().setEnabledMaximized(true);	
	}
	
	/**
	 * Shared caches filled by the first initPlaylist thread. If getRadios returns null, the radios
	 * stay null and the next call tries again.
	 */
	Vector<String> shoutcastGenres = null;
	Vector<MediaItem> shoutcastRadios = null;
	/**
	 * Guards the caches, so concurrent initPlaylist threads fetch only once. The Swing update runs
	 * after the lock is released.
	 */
	private final Object shoutcastLock = new Object();
		
	@Override
	public void initPlaylist() {
		getTvpanel().getPlaylistPanel().clearPlaylist();
		getTvpanel().getPlaylistPanel().addPlaylist("Tous",getMediaManager().getMediaItems());
		
		MediaPlayList fbplaylist = getMediaManager().getPlayListManager().getMediaPlayList("FreeBox Radios");		
		// This named playlist is added only when the playlist manager has it.
		if(fbplaylist!=null) getTvpanel().getPlaylistPanel().addPlaylist("FreeBox Radios", fbplaylist.getFullMediaItems(getMediaManager()));
		
		Vector<MediaItem> fbtvs = getMediaManager().getPlayListManager().getDefaultPlayList().getFullMediaItems(getMediaManager());				
		getTvpanel().getPlaylistPanel().addPlaylist(getMediaManager().getPlayListManager().getDefaultPlayList().getName(), fbtvs);
		
		Thread updateThread = new Thread(new Runnable() {
			public void run() {
				try {
					final Vector<MediaItem> radios;
					synchronized (shoutcastLock) {
						if(shoutcastGenres==null) 
							shoutcastGenres = ShoutcastParser.getGenres();
						if(shoutcastRadios==null)
							shoutcastRadios = ShoutcastParser.getRadios("Top500", shoutcastGenres);
						radios = shoutcastRadios;
					}
					// A null result adds no Shoutcast playlist.
					if(radios!=null)
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								getTvpanel().getPlaylistPanel().addPlaylist("Shoutcast",radios);
							}
						});
				} catch (Exception e) {
					System.out.println("Error in init Shoutcast playlist.");
					e.printStackTrace();
				}
			}
		});
		updateThread.start();			
	}
		
	/**
	 * Shows a MusicPanel with the current track when it is known. Otherwise it paints black, with
	 * a centred image while playing.
	 */
	public class RadioPanel extends JPanel {
		
		public static final long serialVersionUID = 1L;
		Image perfmetter;
		MusicPanel panel = new MusicPanel();
		Music music;

		public RadioPanel() {
			perfmetter = new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/music52.gif")).getImage();
			setLayout(new BorderLayout());
			add(panel, BorderLayout.CENTER);
			panel.setVisible(false);
			panel.setOpaque(false);
		}
		
		public void setMusic(Music music){
			
			// A null track, or the artist or title "Inconnu", hides and stops the track panel.
			if(music==null || music.getArtist().equals("Inconnu") || music.getTitle().equals("Inconnu")) {
				panel.setVisible(false);
				panel.stop();
			} else {				
				// Sets the path to title-artist-album, for example "Song-Band-Album", before
				// handing the track to the panel.
				music.setPath(music.getTitle() + "-" + music.getArtist() + "-" + music.getAlbum());
				panel.setMusicPanel(music);
				this.music = music;
				if(!panel.isVisible())				
					panel.setVisible(true);
			}
			
			this.music=music;
			
		}

		@Override
		public void paintComponent(Graphics g) {
			g.setColor(Color.black);
			g.fillRect(0, 0, getWidth(), getHeight());
			if(!panel.isVisible() && getTvpanel().getPlayerScreen().isPlaying()){
				// The image is centred. For example, a 400-wide panel and a 52-wide image give x =
				// (400-52)/2 = 174.
				g.drawImage(perfmetter, (getWidth() - perfmetter.getWidth(null)) / 2, (getHeight() - perfmetter.getHeight(null)) / 2, this);
			} 

		}

	}
	
	@Override
	public boolean acceptMedia(MediaItem item){
		// Only WEBRadio items belong to this mode.
		return item instanceof WEBRadio;
	}

}
