/*
 * Swing panel with stop, play, previous and next buttons and a time slider, driving VLC through
 * VLCControl action strings and reading its state from VLCInfo. play() toggles pause while VLC is
 * playing or paused; otherwise it sends the current playlist to VLC and starts a one-second timer
 * that polls VLC to move the slider. Dragging the slider sends a seek command. The timeSliderlock
 * flag is raised around every programmatic setValue so that those updates are not sent back to VLC
 * as seeks.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.galbetec.data.MediaPlayList;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.util.VLCControl;
import org.galbetec.util.VLCInfo;

public class VLCControlPanel extends JPanel{
    public static final long serialVersionUID = 1L;

    public VLCControlPanel() {
        initComponents();
    }
    
    JButton playBtn;
    JButton stopBtn;
    JButton nextItem;
    JButton prevItem;
    JSlider timeSlider;
    
    private void initComponents(){
        setLayout(new BorderLayout(5, 5));
        
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        
        stopBtn = new JButton();
        stopBtn.setIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/stop.gif")));
        stopBtn.setMargin(new Insets(2, 2, 2, 2));

        playBtn = new JButton();
        playBtn.setIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/play.gif")));
        playBtn.setMargin(new Insets(2, 2, 2, 2));
                
        prevItem = new JButton();
        prevItem.setIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/previtem.gif")));
        prevItem.setMargin(new Insets(2, 2, 2, 2));
        
        nextItem = new JButton();
        nextItem.setIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/nextitem.gif")));
        nextItem.setMargin(new Insets(2, 2, 2, 2));
        
        
        stopBtn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                stop();
            }
        });
        
        playBtn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                play();
            }
        });
        
        controlPanel.add(stopBtn);
        controlPanel.add(playBtn);
        controlPanel.add(prevItem);
        controlPanel.add(nextItem);        
        
        timeSlider = new JSlider();
        timeSlider.setValue(0);
        // Fires on every value change, including intermediate drag positions, so one drag can send
        // several seeks; it is skipped only while the lock is set.
        timeSlider.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent e){
            	if(!timeSliderlock){
                    int pos = timeSlider.getValue();
                    VLCControl vlc = VLCControl.shareInstance().getUnsynchronizedInstance();
                    vlc.action("control=seek&&seek_value="+VLCInfo.getVLCTime(pos));
            	}
            }
        });
        
        
        add(timeSlider, "North");
        add(controlPanel, "Center");
    }
    /**
     * Any running timer is stopped before being replaced, so repeated plays never leave two timers
     * polling. A tick is skipped while the user holds the knob, so the poll doesn't pull it away
     * mid-drag.
     */
    void startSlideTimer(){
        if(slideTimer != null)
    	    slideTimer.stop();
        slideTimer = new Timer(1000, new ActionListener(){
            public void actionPerformed(ActionEvent ae){
            	if(!timeSlider.getValueIsAdjusting())
            	    updateSlide();
            }
        });
        slideTimer.start();
    }
    void updateSlide() {
    	try{
    		
            VLCControl vlc = VLCControl.shareInstance().getUnsynchronizedInstance();
        	VLCInfo info = vlc.getInfo();
        	int length = info.getCurrentPlayLength();
        	int pos = info.getCurrentPlayTime();
        	// Without the lock, the listener would treat this update as a user move and seek VLC
        	// to the position just read.
        	timeSliderlock = true;
        	
        	timeSlider.setValue(pos);
        	// setValue runs before setMaximum, and JSlider clamps to its current range. With the
        	// default maximum 100 and pos 150, this tick shows 100; the next tick, with the
        	// maximum already updated, shows 150.
        	if(timeSlider.getMaximum() != length)
        	    timeSlider.setMaximum(length);
        	
        	timeSliderlock = false;
    	}
    	catch (Exception e) {
			e.printStackTrace();
		}	
	}
    /**
     * Stops playback and the timer, puts the given items in the current playlist, then lets play()
     * pick its branch from the state VLC then reports.
     */
    public void play(Vector<String> medias) {
		try{
	    	stop();
	    	MultiMediaManager.shareInstance().getCurrentPlaylist().setMediaItems(medias);
	    	play();
		}
	    catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * Null until the first play that loads the playlist; replaced on each later one.
     */
    Timer slideTimer = null;
    /**
     * True only while this class sets the slider itself.
     */
    boolean timeSliderlock = false;
    public void play(){
        try{
    	    VLCControl vlc = VLCControl.shareInstance().getUnsynchronizedInstance();
    	    VLCInfo info = vlc.getInfo();
    	    
    	    // Both playing and paused send the same pause command; only the icon differs, showing
    	    // play when paused and pause when playing.
    	    if (info.getState().equals(VLCInfo.STATE_PLAYING)){
    	    	vlc.action("control=pause");
                playBtn.setIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/play.gif")));
    	    }
            else if(info.getState().equals(VLCInfo.STATE_PAUSED)){
            	vlc.action("control=pause");
                playBtn.setIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/pause.gif")));
            }
            else{
            	// Any other state, e.g. stopped, starts the whole current playlist and restarts
            	// the slider polling.
            	MediaPlayList current = MultiMediaManager.shareInstance().getCurrentPlaylist();
            	vlc.playMedias(current.getMediaItems());
                playBtn.setIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/pause.gif")));
            	startSlideTimer();
            }
    	}
    	catch (Exception e) {
			e.printStackTrace();
		}	
    }
    
    public void stop(){
        
        try{
        VLCControl vlc = VLCControl.shareInstance().getUnsynchronizedInstance();
        vlc.action("control=stop");
        if(slideTimer != null)
        	slideTimer.stop();
        // Keeps the reset to 0 from being sent as a seek to the start.
        timeSliderlock = true;
        timeSlider.setValue(0);
        timeSliderlock = false;
        }
        catch (Exception e) {
			e.printStackTrace();
		}
        
        // Outside the try, so the icon returns to play even when the VLC calls throw.
        playBtn.setIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/play.gif")));
    }
    
}
