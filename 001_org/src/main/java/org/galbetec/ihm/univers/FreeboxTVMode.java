/*
 * Drives the player window while it shows FreeBoxTV channels: it maps command-panel actions to
 * playback, recording, picture-in-picture and program-guide calls, and builds the player options
 * for each channel. The FreeBoxTV tempo file marks timeshift. playPause starts a recording, waits
 * for the file to grow, then sets the tempo file. play(MediaItem), STOP and uninstallComponents
 * clear it and stop the timeshift recording to return to live. Lookups in the shared XMLTV
 * instance are done while holding its lock. Context is saved and reloaded as the GUID of the
 * current channel.
 */
package org.galbetec.ihm.univers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.galbetec.data.FreeBoxTV;
import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.ihm.MediaPlayerFrame;
import org.galbetec.ihm.ProgTVFrame;
import org.galbetec.ihm.RecorderFrame;
import org.galbetec.ihm.WaitDialog;
import org.galbetec.ihm.mediaplayer.JVLC.JLibVLCWrapper;
import org.galbetec.ihm.mediaplayer.WVLC.VLCWrapper;
import org.galbetec.recorder.VLCRecorder;
import org.galbetec.util.Config;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.UserConfig;
import org.galbetec.util.XMLTV;
import org.galbetec.util.XMLTVProgram;

public class FreeboxTVMode extends PlayerMode {
	
	/**
	 * Built once in initComponents, then added to and removed from the title panel on each install
	 * and uninstall, and updated with the channel number by play().
	 */
	TVCommandPanel cmdPanel;
	
	@Override
	public CommandPanel getCommandPanel() {
		return cmdPanel;
	}

	@Override
	protected void initComponents() {
		cmdPanel = new TVCommandPanel();
		// Positions the panel at its preferred size, because the title panel places it by bounds
		// rather than by layout.
		cmdPanel.setBounds(10,3,cmdPanel.getPreferredSize().width,cmdPanel.getPreferredSize().height);
		setOsdRenderer(new TVProgRenderer());		
		setHeaderImage("freeboxtv.png");
	}

	@Override
	public void installComponents() {
		// Each install resets the current playlist to every channel known to the manager.
		setCurrentPlaylist(getMediaManager().getMediaItems());
		getTvpanel().getTitlePanel().add(cmdPanel);
		getTvpanel().getTitlePanel().repaint();
		getTvpanel().setAudioMode(false);
		getTvpanel().getPlaylistPanel().setHeaderImage(getHeaderImage());
		getTvpanel().recomputeLayout();	
		getTvpanel().validate();
	}

	@Override
	public void uninstallComponents() {
		FreeBoxTV tv = (FreeBoxTV) getCurrentMedia();
		// A non-null tempo file means the screen plays the timeshift file, so leaving the mode
		// must end that recording too.
		if(tv != null && tv.getTempoFile() != null) {
			stop();
			if(VLCRecorder.shareInstance().isTimeShiftMode()) VLCRecorder.shareInstance().stopRecord();
			tv.setTempoFile(null);
		}
		getTvpanel().getTitlePanel().remove(cmdPanel);
	}

	@Override
	public void addListeners() {
		cmdPanel.setListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Action commands are compared as exact strings; any unlisted command is ignored.
				if(e.getActionCommand().equals("ACTION_PLAYLIST")) showPlayList ();    	
		    	else if(e.getActionCommand().equals("ACTION_ADDFAVORITE")) addFavorite();	    	    	
		    	else if(e.getActionCommand().equals("ACTION_PREV")) playPrev();
		    	else if(e.getActionCommand().equals("ACTION_INFO")) showOSD();	    	
		    	else if(e.getActionCommand().equals("ACTION_NEXT")) playNext();	    	    
		    	else if(e.getActionCommand().equals("ACTION_PROGTV")) {	    	    	
		    		// The same button toggles the guide frame: hide it if shown, otherwise show
		    		// it.
		    		if(ProgTVFrame.getFrame() != null && ProgTVFrame.getFrame().isVisible()) ProgTVFrame.hideFrame();
			    	else ProgTVFrame.showFrame();	    	    	
		    	}	    	
		    	else if(e.getActionCommand().equals("ACTION_PLAYPAUSE")) playPause();	    	
		    	else if(e.getActionCommand().equals("ACTION_RECORD")) {	    	    	
		    		// While something plays, a recording is scheduled for the current program;
		    		// otherwise the recorder frame is only opened.
		    		if(getTvpanel().getPlayerScreen().isPlaying()) {	    	    	    			    		    	
		    			String channelName = currentMedia.getTitle();	    	    
		    			XMLTVProgram prog = null;	    	    
		    			XMLTV tvprog = XMLTV.shareInstance();	    	    
		    			// Locks the shared guide so the lookup does not overlap the OSD thread
		    			// started by play().
		    			synchronized(tvprog) {	    	    	
		    				prog = tvprog.getProgramNow(XMLTV.getFreeboxChannelToProgChannel(channelName));	    	    
		    			}	    	    	
		    			// With no guide entry, the recording spans one hour from now; at 20:15 it
		    			// ends at 21:15, both formatted with XMLTVProgram.datef.
		    			if(prog == null) {
		    				Calendar bdate = Calendar.getInstance();
		    				Calendar edate = Calendar.getInstance();
		    				edate.add(Calendar.HOUR_OF_DAY, 1);
		    				RecorderFrame.addRecord(channelName, XMLTVProgram.datef.format(bdate.getTime()), XMLTVProgram.datef.format(edate.getTime()));
		    			} else RecorderFrame.addRecord( channelName, prog.getStart(), prog.getStop());
		    		}
		    		else RecorderFrame.showFrame();
		    	}	    	
		    	else if(e.getActionCommand().equals("ACTION_PIP")) showPIP();	    	
		    	else if(e.getActionCommand().equals("ACTION_STOP")) {	    	    	
		    		FreeBoxTV tv = (FreeBoxTV) getCurrentMedia();
		    		// In timeshift, STOP goes back to live by replaying the channel through
		    		// play(MediaItem), which clears the tempo file.
		    		if(tv.getTempoFile() != null) {
		    			play(tv);
		    		} else {
		    			stop();
		    		}
		    	}
			}
		});
	}
	
	@Override
	public void play(String channel) {
		Vector<MediaItem> fbtvs = getMediaManager().getMediaItems();
	    for(int i=0;i<fbtvs.size();i++) {
	    	FreeBoxTV fbtv = (FreeBoxTV)fbtvs.get(i);
	    	// The argument may be either a channel number or a GUID, so both a stored GUID and a
	    	// typed number find the channel.
	    	if(fbtv.getChannel().equals(channel) || fbtv.getGUID().equals(channel)) {
	    		play(fbtv);
	    		return;
	    	}
	    } 
	    // An unknown channel falls back to the first channel; an empty list shows no channel.
	    if(fbtvs.size() > 0) play((FreeBoxTV)fbtvs.get(0));
	    else getTvpanel().showChannel(null);	    	
	}
	
	@Override
	public void play(MediaItem item) {
		FreeBoxTV tv = (FreeBoxTV) getCurrentMedia();
		// In timeshift the current channel is restarted live and the item argument is not used.
		// The recursive play(tv) runs with the tempo file already null, so it reaches super.play.
		if(tv != null && tv.getTempoFile() != null) {
			stop();
			if(VLCRecorder.shareInstance().isTimeShiftMode()) VLCRecorder.shareInstance().stopRecord();
			tv.setTempoFile(null);
			play(tv);
		} else super.play(item);
	}
	
	public void showPIP() {
		// PIP is only offered when the main screen is not in overlay mode; otherwise the user is
		// asked to turn overlay off.
		if( !getTvpanel().getPlayerScreen().isOverlay()) {
            if( !getTvpanel().getPipPanel().isVisible() ) {
         	   //Init PIPScreen
            	if(getTvpanel().getPipPanel().initPIPScreen()) {
            		// Double-clicking the PIP screen swaps channels: showPIP() closes PIP because
            		// it is visible, the PIP channel plays in the main screen, and the volume is
            		// set again to its current value.
            		getTvpanel().getPipPanel().getPipScreen().addMouseListener( new MouseAdapter() {			
        				@Override
        				public void mousePressed(MouseEvent e){
        					if(e.getClickCount() == 2) {
        						FreeBoxTV tv = getTvpanel().getPipPanel().getCurrentFreeBoxTV();
        						showPIP();
        						play(tv);
        						getTvpanel().getPlayerScreen().setVolume(getTvpanel().getPlayerScreen().getVolume());
        					}			      
        				}		
        			});
            	}
                //Start PIP
                FreeBoxTV pipfbtv = null;		
                // The PIP channel is a GUID kept in the user configuration, default "002"; if no
                // channel matches, the first channel is used.
                String pipChannel = UserConfig.shareInstance().get("PlayerFrame", "PIPChannel", "002");
                Vector<MediaItem> fbtvs = getMediaManager().getMediaItems();				
                for(int i=0;i<fbtvs.size();i++) {
                	FreeBoxTV fbtv = (FreeBoxTV)fbtvs.get(i);				
        			if(fbtv.getGUID().equals(pipChannel)) {
        				pipfbtv = fbtv;
        				break;
        			}
                }
                pipfbtv = (pipfbtv==null)?(FreeBoxTV)getMediaManager().getMediaItems().get(0):pipfbtv;
				// The full channel list goes with the PIP channel so the PIP panel can use the
				// list.
				getTvpanel().getPipPanel().play(pipfbtv,fbtvs);
            } else {
         	   //Stop PIP
         	   getTvpanel().getPipPanel().stop();
            }
		} else {
			String title = "Désactiver l'overlay ?";
			String message = "Pour pouvoir activer le PIP, il faut désactiver l'overlay.\nVoulez-vous désactiver l'overlay ?";
			int response = JOptionPane.showConfirmDialog(getTvpanel(), message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			// On YES the overlay setting is saved as off and the current channel is replayed
			// before PIP is opened again.
			if(response == JOptionPane.YES_OPTION) {
				HPConf.set(HPConf.VLC_OVERLAY_ACTIVATED, false);
				play(getCurrentMedia());
				showPIP();
			}
		}
	}
	
	@Override
	public void play() {
		getTvpanel().getOsdPanel().setVisible(false);
		if(getCurrentMedia() == null) return;
		// The LED shows the channel number, while the guide lookups below use the title.
		cmdPanel.setLEDText(((FreeBoxTV)getCurrentMedia()).getChannel());
		Object[] options;
		// Titles containing "HD" get extra player options for a 16:9 aspect ratio, loop-filter
		// skipping and a larger RTSP cache; other channels only get deinterlacing.
		if(getCurrentMedia().getTitle().indexOf("HD") != -1) {
			options = new Object[]{
					!HPConf.getBool(HPConf.SERVICES_STEREO_MODE) ? ":spdif" : "no-spdif",			
					":rtp-client-port="+HPConf.getInt(HPConf.VLC_RTP_CLIENT_PORT),
					":vout-filter=deinterlace",
					":deinterlace-mode=blend",
					":aspect-ratio=16:9",
					":ffmpeg-skiploopfilter=4",
					":rtsp-caching=2200" };
		}
		else {
			options = new Object[]{
					!HPConf.getBool(HPConf.SERVICES_STEREO_MODE) ? ":spdif" : "no-spdif",			
					":rtp-client-port="+HPConf.getInt(HPConf.VLC_RTP_CLIENT_PORT),
					":vout-filter=deinterlace",
					":deinterlace-mode=blend"
			};
		}
		// The "--repeat" option is set on both wrappers just before playing, so whichever wrapper
		// is in use picks it up.
		VLCWrapper.setVolatilleInitOptions(new String[]{"--repeat"});
		JLibVLCWrapper.setVolatilleInitOptions(new String[]{"--repeat"});
		getTvpanel().play(getCurrentMedia().getPlayPath(), options);

		// The guide lookup runs on a separate thread named UPDATEOSD so playback starts without
		// waiting for it; the OSD is then shown on the Swing event thread.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				XMLTV tvprog = XMLTV.shareInstance();
				synchronized(tvprog) {
					XMLTVProgram prog = tvprog.getProgramNow(XMLTV.getFreeboxChannelToProgChannel(((FreeBoxTV)getCurrentMedia()).getTitle()));
					XMLTVProgram nextprog = tvprog.getProgramNext(XMLTV.getFreeboxChannelToProgChannel(((FreeBoxTV)getCurrentMedia()).getTitle()));
					((TVProgRenderer) getOsdRenderer()).setProgram((FreeBoxTV)getCurrentMedia(),prog,nextprog);
					
					SwingUtilities.invokeLater(new Runnable( ) {
						@Override
						public void run() {
							showOSD();
						}
					});
				}
			}
		}, "UPDATEOSD");
		t.start();
	}

	public void playPause() {
		FreeBoxTV tv = (FreeBoxTV) getCurrentMedia();
		// In timeshift the screen only toggles pause; otherwise a live channel that is playing
		// starts timeshift, and a stopped one is played.
		if(tv.getTempoFile() != null) {
			getTvpanel().getPlayerScreen().pause();
		} else {
			if(getTvpanel().getPlayerScreen().isPlaying()) {
				if( !VLCRecorder.shareInstance().isRecording()) {
					// The timeshift file always has the same name in the record folder, so each
					// timeshift overwrites the previous one.
					final String recpath = new File(IOUtil.getRecordPath(), "timeshift"+VLCRecorder.getFileExtension()).getAbsolutePath();
					stop();
					record(tv,recpath);
					// The mode flag lets STOP, uninstall and later play calls know that this
					// recording must be stopped.
					VLCRecorder.shareInstance().setTimeShiftMode(true);
					WaitDialog.show(getTvpanel(), "Initialize timeshifting", new Runnable() {
						
						@Override
						public void run() {
							try {
								File recFile = new File(recpath);
								// Wait up to 10 seconds for the timeshift file to fill
								int maxCount = 0;
								// Polls once per second until the file reaches 1,000,000 bytes or
								// ten checks have passed. If the threshold is met after 3 seconds,
								// maxCount is 3 and timeshift goes on.
								while(recFile.length() < 1000000 && maxCount < 10) { 
									System.out.println(recFile.length()); 
									Thread.sleep(1000);
									maxCount++;
								}
								// Reaching ten checks counts as failure even if the last check met
								// the size, so recording stops and live play resumes.
								if(maxCount<10) {
									tv.setTempoFile(recpath);
									// Once the tempo file is set, play() starts again and, a
									// second later, playPause takes the tempo-file branch and
									// pauses. The channel looks paused at the point where
									// timeshift began.
									play();
									Thread.sleep(1000);
									playPause();
								} else {
									VLCRecorder.shareInstance().stopRecord();
									play();
								}
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					// Only one recording runs at a time, so timeshift is refused while another
					// recording is active.
					JOptionPane.showMessageDialog(getTvpanel(), "Impossible de faire du TimeShifting.\nUn enregistrement est déjà en cours.", "message", JOptionPane.INFORMATION_MESSAGE);
				}
			} else {
				play();
			}
		}
	}
	
	/**
	 * Starts the recording on its own thread named STARTRECORD and returns at once; failures are
	 * only printed.
	 */
	public void record(final MediaItem item, final String recpath) {
		new Thread(new Runnable() {
			public void run() { 			
				try {
					VLCRecorder.shareInstance().startRecord(item,recpath); 
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		} , "STARTRECORD").start();   
	}

	@Override
	public void initPlaylist() {
		super.initPlaylist();
		for(int i=0; i<getMediaManager().getPlayListManager().getPlaylists().size();i++) {
			MediaPlayList list = (MediaPlayList) getMediaManager().getPlayListManager().getPlaylists().get(i);
			// Only automatic playlists are added on top of those built by the parent class.
			if(list.isAutomatic()) {
				Vector<MediaItem> fbtvs = list.getFullMediaItems(getMediaManager());			
				getTvpanel().getPlaylistPanel().addPlaylist(list.getName(), fbtvs);
			}
		}
	}
	
	@Override
	public MediaManager getMediaManager() {
		return MultiMediaManager.shareInstance().getFBTVManager();
	}
	
	@Override
	public void loadContext(final Config config) {
		// On Linux the last channel is played from a one-shot Swing timer one second later;
		// elsewhere it plays at once. In both cases it plays only if nothing is already playing.
		if(IOUtil.isLinux()) {
			Timer timer = new Timer(1000, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent paramActionEvent) {
					if( !getTvpanel().getPlayerScreen().isPlaying() ) 
						play(config.get("PlayerFrame", "LastMedia", "002"));
				}
			});
			timer.setRepeats(false);
		    timer.start();
		} else if( !getTvpanel().getPlayerScreen().isPlaying() ) 
			play(config.get("PlayerFrame", "LastMedia", "002"));
	}
	
	@Override
	public void saveContext(final Config config) {
		// Stores the GUID, which play(String) accepts as well as the channel number; with no
		// current media it stores an empty string.
		config.set("PlayerFrame", "LastMedia", getCurrentMedia() == null ? "" : getCurrentMedia().getGUID());
	}

	@Override
	public void initPlayerFrame(final MediaPlayerFrame frame) {
		frame.getWinPanel().setEnabledDecoreted(true);	
		frame.getWinPanel().setEnabledMaximized(true);	
	}

	@Override
	public boolean acceptMedia(MediaItem item) {
		return item instanceof FreeBoxTV;
	}
	
}
