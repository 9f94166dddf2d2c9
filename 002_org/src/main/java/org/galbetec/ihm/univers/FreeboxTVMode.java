/*
 * Plays the Freebox TV channel list as a player mode. It puts a command panel into the TV panel's
 * title area and turns the panel's action commands into channel, guide, recording,
 * picture-in-picture and timeshift actions. play() starts the current channel through the TV panel
 * with VLC options. It then reads the current and next guide entries on a background thread to
 * fill the OSD. Timeshift sets shared state on the current FreeBoxTV: playPause records the
 * channel to a file and sets it as the channel's tempo file. While a tempo file is set,
 * play(item), the stop command and uninstallComponents stop the timeshift recording and clear the
 * file.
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
	 * Created in initComponents, which must run before installComponents and addListeners use it.
	 */
	TVCommandPanel cmdPanel;	
	
	@Override
	public CommandPanel getCommandPanel() {
		return cmdPanel;
	}

	@Override
	protected void initComponents() {
		cmdPanel = new TVCommandPanel();
		// Placed at (10,3) in the title panel at its own preferred size.
		cmdPanel.setBounds(10,3,cmdPanel.getPreferredSize().width,cmdPanel.getPreferredSize().height);
		setOsdRenderer(new TVProgRenderer());
		setHeaderImage("freeboxtv.png");
	}

	@Override
	public void installComponents() {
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
		// Leaving the mode while timeshifting stops playback and the timeshift recording, so
		// neither keeps running after the panel is removed. An ordinary recording is not touched
		// here.
		FreeBoxTV  tv = (FreeBoxTV)getCurrentMedia();
		if(tv!=null && tv.getTempoFile()!=null){
			stop();
			if(VLCRecorder.shareInstance().isTimeShiftMode())
				VLCRecorder.shareInstance().stopRecord();
			tv.setTempoFile(null);
		}
		getTvpanel().getTitlePanel().remove(cmdPanel);
	}

	@Override
	public void addListeners() {
		cmdPanel.setListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				// Dispatches on the action command string sent by TVCommandPanel; an unknown
				// command does nothing.
				if(e.getActionCommand().equals("ACTION_PLAYLIST"))
					showPlayList();
				else if(e.getActionCommand().equals("ACTION_ADDFAVORITE"))
					addFavorite();
				else if(e.getActionCommand().equals("ACTION_PREV"))
					playPrev();
				else if(e.getActionCommand().equals("ACTION_INFO"))
					showOSD();
				else if(e.getActionCommand().equals("ACTION_NEXT"))
					playNext();
				else if(e.getActionCommand().equals("ACTION_PROGTV")){
					// Toggles the programme guide frame: it is hidden when it exists and is
					// visible, otherwise shown.
					if(ProgTVFrame.getFrame()!=null && ProgTVFrame.getFrame().isVisible())
						ProgTVFrame.hideFrame();
					else ProgTVFrame.showFrame();
				}
				else if(e.getActionCommand().equals("ACTION_PLAYPAUSE"))
					playPause();
				else if(e.getActionCommand().equals("ACTION_RECORD")){
					// While a channel is playing, a record is queued for it; otherwise the
					// recorder frame is just opened.
					if(getTvpanel().getPlayerScreen().isPlaying()){
						String channelName = currentMedia.getTitle();
						XMLTV tvprog = XMLTV.shareInstance( );
						
						XMLTVProgram prog = null;
						// Guide lookups lock the shared XMLTV instance, as the OSD thread in
						// play() does.
						synchronized( tvprog )
						{
							prog = tvprog.getProgramNow(XMLTV.getFreeboxChannelToProgChannel(channelName));
						}
						
						// With no guide entry for now, the record covers one hour from the current
						// time. For example, 20:15 gives 20:15 to 21:15, both formatted with
						// XMLTVProgram.datef.
						if(prog==null){
							Calendar bdate = Calendar.getInstance();
							Calendar edate = Calendar.getInstance();
							edate.add(Calendar.HOUR_OF_DAY, 1);
							RecorderFrame.addRecord(channelName,XMLTVProgram.datef.format(bdate.getTime()),XMLTVProgram.datef.format(edate.getTime()));
						}
						else RecorderFrame.addRecord(channelName,prog.getStart(),prog.getStop());
					}
					else RecorderFrame.showFrame();
				}
				else if(e.getActionCommand().equals("ACTION_PIP")){
					showPIP();
				}
				else if(e.getActionCommand().equals("ACTION_STOP")){
					FreeBoxTV  tv = (FreeBoxTV)getCurrentMedia();	
					// Stop while timeshifting goes back to the live channel through
					// play(MediaItem), which clears the tempo file, instead of stopping.
					if(tv.getTempoFile()!=null){
						play(tv);
					}
					else stop();
				}
			}
		});
		
	}
	
	@Override
	public void play(String channel) {
		Vector<MediaItem> fbtvs = getMediaManager().getMediaItems();
		for(int i=0;i<fbtvs.size();i++){
			FreeBoxTV fbtv = (FreeBoxTV)fbtvs.get(i);
			// A channel can be named by its channel number or by its GUID; the first match in list
			// order wins.
			if(fbtv.getChannel().equals(channel) || fbtv.getGUID().equals(channel))
			{
				play(fbtv);
				return;
			}
		}
		// An unknown channel falls back to the first channel. An empty list shows no channel.
		if(fbtvs.size()>0) play((FreeBoxTV)fbtvs.get(0));
		else getTvpanel().showChannel(null);
	}
	
	@Override
	public void play(MediaItem item) {
		
		FreeBoxTV  tv = (FreeBoxTV)getCurrentMedia();
		// While timeshifting, the given item is ignored. The timeshift is torn down and the
		// current channel is replayed live. The nested call reaches super.play because the tempo
		// file is already null.
		if(tv!=null && tv.getTempoFile()!=null){
			stop();
			if(VLCRecorder.shareInstance().isTimeShiftMode())
				VLCRecorder.shareInstance().stopRecord();
			tv.setTempoFile(null);
			play(tv);
		}
		else super.play(item); 
	}
	
	public void showPIP(){
		// PIP is offered only when the main screen is not in overlay mode; otherwise the user is
		// asked to turn overlay off.
		if(!getTvpanel().getPlayerScreen().isOverlay()){
			
			if(!getTvpanel().getPipPanel().isVisible()){
				if(getTvpanel().getPipPanel().initPIPScreen()){
					// The double-click listener is added only when initPIPScreen reports success.
					// It calls showPIP again, which stops the PIP while its panel is visible, then
					// plays the PIP channel on the main screen and reapplies the current volume.
					getTvpanel().getPipPanel().getPipScreen().addMouseListener(new MouseAdapter() {
						@Override
						public void mousePressed(MouseEvent e) {
							if (e.getClickCount() == 2) {
								FreeBoxTV fbtv = getTvpanel().getPipPanel().getCurrentFreeBoxTV();
								showPIP();
								play(fbtv);
								getTvpanel().getPlayerScreen().setVolume(getTvpanel().getPlayerScreen().getVolume());
							}
						}
					});
				}
				FreeBoxTV pipfbtv = null;
				// The PIP channel is looked up by GUID from user settings, under the default key
				// given here.
				String pipChannel = UserConfig.shareInstance().get("PlayerFrame", "PIPChannel", "002");
				Vector<MediaItem> fbtvs = getMediaManager().getMediaItems();
				for(int i=0;i<fbtvs.size();i++){
					FreeBoxTV fbtv = (FreeBoxTV)fbtvs.get(i);
					if(fbtv.getGUID().equals(pipChannel))
					{
						pipfbtv =  fbtv;
						break;
					}
				}
				// If no channel has that GUID, the first channel of the list is used.
				pipfbtv = (pipfbtv==null)?(FreeBoxTV)getMediaManager().getMediaItems().get(0):pipfbtv;
				getTvpanel().getPipPanel().play(pipfbtv, fbtvs);
			}
			else getTvpanel().getPipPanel().stop();
		}
		else{
			String title = "Désactiver l'overlay ?";
			String message = "Pour pouvoir activer le PIP, il faut désactiver l'overlay.\nVoulez-vous désactiver l'overlay ?";
			int response = JOptionPane.showConfirmDialog(getTvpanel(),message, title, JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
			if(response==JOptionPane.YES_OPTION){
				// After overlay is switched off in the configuration, the current media is
				// replayed and showPIP is called again.
				HPConf.set(HPConf.VLC_OVERLAY_ACTIVATED, false);
				play(getCurrentMedia());
				showPIP();
			}
		}
	}
	
	@Override
	public void play() {
		getTvpanel().getOsdPanel().setVisible(false);
		if(getCurrentMedia()==null)return;
		
		// The LED display shows the channel number, not its title.
		cmdPanel.setLEDText(((FreeBoxTV)getCurrentMedia()).getChannel());
		// add option
		Object[] options = null;
		// A title containing "HD" gets extra options for 16:9 aspect, loop-filter skipping and a
		// larger RTSP cache. The rest use only the S/PDIF, RTP port and deinterlace options.
		if(getCurrentMedia().getTitle().indexOf("HD")!=-1){
			options = new Object[] { 
					(!HPConf.getBool(HPConf.SERVICES_STEREO_MODE))?":spdif":"no-spdif",
					":rtp-client-port="+HPConf.getInt(HPConf.VLC_RTP_CLIENT_PORT),
					":vout-filter=deinterlace",
					":deinterlace-mode=blend",
					":aspect-ratio=16:9",
					":ffmpeg-skiploopfilter=4",
					":rtsp-caching=2200",
					};
		}
		else{
			options = new Object[] { (!HPConf.getBool(HPConf.SERVICES_STEREO_MODE))?":spdif":"no-spdif",
					 ":rtp-client-port="+HPConf.getInt(HPConf.VLC_RTP_CLIENT_PORT),
					 ":vout-filter=deinterlace",
					 ":deinterlace-mode=blend"};
		}
		
		// The repeat init option is set on both VLC wrappers before playback starts.
		VLCWrapper.setVolatilleInitOptions(new String[]{"--repeat"});
		
		JLibVLCWrapper.setVolatilleInitOptions(new String[]{"--repeat"});
		
		getTvpanel().play(getCurrentMedia().getPlayPath(),options);
		
		// Guide lookups run off the calling thread. Only showOSD is passed back to the Swing event
		// thread through invokeLater.
		Thread t = new Thread(new Runnable(){

			public void run() {
				XMLTV tvprog = XMLTV.shareInstance( );
				
				synchronized( tvprog )
				{
					XMLTVProgram prog = tvprog.getProgramNow(XMLTV.getFreeboxChannelToProgChannel(((FreeBoxTV)getCurrentMedia()).getTitle()));
					XMLTVProgram nextprog = tvprog.getProgramNext(XMLTV.getFreeboxChannelToProgChannel(((FreeBoxTV)getCurrentMedia()).getTitle()));

					((TVProgRenderer)getOsdRenderer()).setProgram((FreeBoxTV)getCurrentMedia(),prog,nextprog);
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							showOSD();
						}
					});
				}
			}
			
		},"UPDATEOSD");
		t.start();
		
	}

	/**
	 * Pause while timeshifting pauses the recorded file. Pause on a live channel starts
	 * timeshifting. When nothing is playing, the channel is restarted.
	 */
	public void playPause() {
		FreeBoxTV  tv = (FreeBoxTV)getCurrentMedia();
		
		if(tv.getTempoFile()!=null){
			getTvpanel().getPlayerScreen().pause();
		}
		else if(getTvpanel().getPlayerScreen().isPlaying()){
			// if no recording is running, then switch in timeshifting mode
			if(!VLCRecorder.shareInstance().isRecording()){
		    	
		    	// Each timeshift records into the same file, named from "timeshift" and the
		    	// recorder extension, in the record directory.
		    	String recpath = new File(IOUtil.getRecordPath(),"timeshift"+VLCRecorder.getFileExtension()).getAbsolutePath();
				
					// start record
					stop();
					// record returns before recording has started, which is why the wait below
					// polls the file size.
					record(tv, recpath);
			    	VLCRecorder.shareInstance().setTimeShiftMode(true);
			    	
			    	WaitDialog.show(getTvpanel(), "Initialize timeshifting",new Runnable(){

						public void run() {
							try {
								File recFile = new File(recpath);
								// no waiting for more than 10secondes
								int maxCount = 0;
								// Polls once a second, up to 10 times, until the file reaches
								// 1,000,000 bytes. For example, reaching the size on the fourth
								// poll leaves maxCount at 4.
								while(recFile.length()<1000000 && maxCount<10){
									System.out.println(recFile.length());
									Thread.sleep(1000);
									maxCount++;
								}
								// Success plays the channel, which now has a tempo file, then
								// after one second calls playPause again. That call takes the
								// tempo-file branch and pauses. If the size is reached only on the
								// tenth poll, maxCount is 10, and that is handled like a timeout:
								// recording stops and live play resumes.
								if(maxCount<10){
									tv.setTempoFile(recpath);
									play();
									Thread.sleep(1000);
									playPause();
								}
								else{
									VLCRecorder.shareInstance().stopRecord();
									play();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
		    		});
				
			}
			else{
				String title = "message";
				String message = "Impossible de faire du TimeShifting.\nUn enregistrement est déjà en cours.";
				JOptionPane.showMessageDialog(getTvpanel(), message, title, JOptionPane.INFORMATION_MESSAGE);				
			}
		}
		else{
			play();
		}
	}

	/**
	 * Starts the recording on its own "STARTRECORD" thread. Failures are only printed, so the
	 * caller gets no error.
	 */
	public void record(final MediaItem item,final String recpath) {
		Thread t = new Thread(new Runnable(){
			public void run() {
				try {
					VLCRecorder.shareInstance().startRecord(item,recpath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
    	},"STARTRECORD");
		t.start();
	}

	@Override
	public MediaManager getMediaManager() {
		// The channel list comes from the shared MultiMediaManager's Freebox TV manager.
		return MultiMediaManager.shareInstance().getFBTVManager();
	}

	@Override
	public void loadContext(final Config config) {

		// On Linux, restoring the last channel waits on a one-shot 1-second Swing timer. Either
		// way the last channel plays only if nothing is already playing.
		if(IOUtil.isLinux()){
			Timer timer = new Timer(1000,new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					if(!getTvpanel().getPlayerScreen().isPlaying())
						play(config.get("PlayerFrame","LastMedia", "002"));
				}
			});
			timer.setRepeats(false);
			timer.start();
		}
		else if(!getTvpanel().getPlayerScreen().isPlaying())
			play(config.get("PlayerFrame","LastMedia", "002"));
	}

	@Override
	public void saveContext(Config config) {
		// The current channel is saved by GUID, which play(String) accepts. With no current media
		// an empty string is saved.
		config.set("PlayerFrame", "LastMedia", (getCurrentMedia()==null)?"":getCurrentMedia().getGUID());		
	}

	@Override
	public void initPlayerFrame(MediaPlayerFrame frame) {
		frame.getWinPanel().setEnabledDecoreted(true);
		frame.getWinPanel().setEnabledMaximized(true);
	}

}
