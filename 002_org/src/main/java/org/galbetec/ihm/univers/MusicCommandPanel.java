/*
 * Builds a fixed-size strip of music player controls, made of six icon buttons and a clickable
 * time bar, and turns each button press into an ActionEvent with a command string such as
 * ACTION_PLAYPAUSE. That event goes to the listener inherited from CommandPanel, and nothing is
 * sent while that listener is null. Clicking the time bar seeks the player from getPlayer(). A
 * once-per-second Swing timer, started by startProgressBarTimer, polls that player, refreshes the
 * bar's value and its mm:ss text, and fires ACTION_NEXT when playback reaches the end, stalls or
 * stops. Stopping discards the timer, so the next start builds a fresh one with reset stall
 * counters.
 */
package org.galbetec.ihm.univers;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import org.galbetec.ihm.ThemeIcon;

/**
 * Panel that shows player commands and Time ProgressBar. It is used by
 * the MusicMode.
 * 
 */
public class MusicCommandPanel extends CommandPanel {
    public static final long serialVersionUID = 0x01L;

    /**
     * The constructor creates these buttons in initComponents before addListeners wires them, so
     * the fields are set before any listener is attached.
     */
    JButton playPauseBtn, stopBtn, nextChannelbtn, prevChannelbtn,
	playlistBtn, favoriteBtn;

    JProgressBar timing;

    /**
     * Default constructor for MusicCommandPanel
     */
    public MusicCommandPanel() {
	initComponents();
	addListeners();
    }

    /**
     * Init all components
     */
    private void initComponents() {
	// With no layout manager each control gets explicit bounds: 20-pixel buttons with 2-pixel gaps
	// (x = 0, 22, 44, 66), the bar from 88 to 168, then buttons at 170 and 192, which is why
	// getPreferredSize reports a width of 212.
	setLayout(null);
  setOpaque(false);

	playPauseBtn = new JButton();
	playPauseBtn.setIcon(new ThemeIcon("playpause.gif"));
	playPauseBtn.setBounds(0, 2, 20, 20);
	playPauseBtn.setBorderPainted(false);
	playPauseBtn.setToolTipText("Play/Pause");
  playPauseBtn.setOpaque(false);

	stopBtn = new JButton();
	stopBtn.setIcon(new ThemeIcon("stop.gif"));
	stopBtn.setBounds(22, 2, 20, 20);
	stopBtn.setBorderPainted(false);
	stopBtn.setToolTipText("Stopper la lecture");
  stopBtn.setOpaque(false);

	add(playPauseBtn);
	add(stopBtn);

	prevChannelbtn = new JButton();
	prevChannelbtn.setIcon(new ThemeIcon("previtem.gif"));
	prevChannelbtn.setBounds(44, 2, 20, 20);
	prevChannelbtn.setBorderPainted(false);
	prevChannelbtn.setToolTipText("Pr\u00e9c\u00e9dent");
  prevChannelbtn.setOpaque(false);

	nextChannelbtn = new JButton();
	nextChannelbtn.setIcon(new ThemeIcon("nextitem.gif"));
	nextChannelbtn.setBounds(66, 2, 20, 20);
	nextChannelbtn.setBorderPainted(false);
	nextChannelbtn.setToolTipText("Suivant");
  nextChannelbtn.setOpaque(false);

	add(prevChannelbtn);
	add(nextChannelbtn);

	timing = new JProgressBar(JProgressBar.HORIZONTAL);
	timing.setBounds(88, 5, 80, 15);
	timing.setStringPainted(true);
	timing.setString("00:00");
	timing.setForeground(Color.gray);
	timing.addMouseListener(new MouseAdapter(){
    public void mouseClicked(MouseEvent me) {
    	// A click seeks only while playing and while the bar is enabled. Example: on an 80-pixel
    	// bar with a 200-second track, a click at x = 20 gives newVal 20*200/80 = 50 seconds and a
    	// player position of 0.25.
    	if(getPlayer().isPlaying() && timing.isEnabled()) {
    		final Point clicPoint = me.getPoint();
    		int x = (int)clicPoint.getX();
    		final int max = getPlayer().getTotalTime();
    		// Multiplying before dividing keeps the integer result from collapsing to zero for
    		// small x.
    		int newVal = x*max/timing.getWidth();
    		final float vlcPos = (float)x / (float)timing.getWidth();
    		getPlayer().setPosition(vlcPos);
        // Only the text is refreshed here; the bar's value catches up on the next timer tick.
        updateProgressBar(newVal, max);
    	}
    }
	});

	timing.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	add(timing);

	favoriteBtn = new JButton();
	favoriteBtn.setIcon(new ThemeIcon("favorite.gif"));
	favoriteBtn.setBounds(170, 2, 20, 20);
	favoriteBtn.setBorderPainted(false);
	favoriteBtn.setToolTipText("Ajouter le morceau dans la liste 'Musique \u00e0 transf\u00e9rer'");
  favoriteBtn.setOpaque(false);

	add(favoriteBtn);

	playlistBtn = new JButton();
	playlistBtn.setIcon(new ThemeIcon("playlist.gif"));
	playlistBtn.setBounds(192, 2, 20, 20);
	playlistBtn.setBorderPainted(false);
	playlistBtn.setToolTipText("Afficher la liste des musiques");
  playlistBtn.setOpaque(false);

	add(playlistBtn);
    }

    /**
     * Init all listeners
     */
    private void addListeners() {
	// Each button forwards a new event whose source is this panel, and the receiver tells buttons
	// apart only by the command string, so these strings must match what the listener checks.
	playPauseBtn.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
		if (listener != null) {
		    ActionEvent newae = new ActionEvent(MusicCommandPanel.this,
			    0,
			    "ACTION_PLAYPAUSE");
		    listener.actionPerformed(newae);
		}
	    }
	});

	stopBtn.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
		if (listener != null) {
		    ActionEvent newae = new ActionEvent(MusicCommandPanel.this,
			    0,
			    "ACTION_STOP");
		    listener.actionPerformed(newae);
		}
	    }
	});

	playlistBtn.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
		if (listener != null) {
		    ActionEvent newae = new ActionEvent(MusicCommandPanel.this,
			    0,
			    "ACTION_PLAYLIST");
		    listener.actionPerformed(newae);
		}
	    }
	});

	nextChannelbtn.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
		if (listener != null) {
		    ActionEvent newae = new ActionEvent(MusicCommandPanel.this,
			    0, "ACTION_NEXT");
		    listener.actionPerformed(newae);
		}
	    }
	});

	prevChannelbtn.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
		if (listener != null) {
		    ActionEvent newae = new ActionEvent(MusicCommandPanel.this,
			    0, "ACTION_PREV");
		    listener.actionPerformed(newae);
		}
	    }
	});

	favoriteBtn.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
		if (listener != null) {
		    ActionEvent newae = new ActionEvent(MusicCommandPanel.this,
			    0, "ACTION_ADDFAVORITE");
		    listener.actionPerformed(newae);
		}
	    }
	});
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JComponent#getPreferredSize()
     */
    @Override
    public Dimension getPreferredSize() {
	return new Dimension(212, 25);
    }

    Timer scrollBarTimer;

    /**
     * Start periodic execution of the timing Bar. AKA scrolls bars
     */
    public void startProgressBarTimer() {
	// While the bar is disabled the timer is neither created nor started.
	if(!timing.isEnabled())
		return;
	
	// An existing timer is reused, keeping its counters; only stopProgressBarTimer clears it.
	if(scrollBarTimer == null) {
            scrollBarTimer= new Timer (1000, new ActionListener() {
            	// lastPos holds the position seen on the previous tick (-1 after a skip), and bloc
            	// counts consecutive ticks with no progress.
            	int lastPos = -1;
            	int bloc = 0;
            	
              // called after a delay
              public void actionPerformed (ActionEvent ae) {
            		if(getPlayer().isPlaying()) {
          	      int length = getPlayer().getTotalTime();
          	      int currentPosition = getPlayer().getTime();
          	      timing.setMaximum(length);
          	
          	      timing.setValue(currentPosition);
          	      updateProgressBar(currentPosition, length);
          	      
          	      // Example: if the position stays at 42, the first tick sets lastPos to 42 with
          	      // bloc 0, and the sixth further tick at 42 reaches bloc 6 and triggers
          	      // ACTION_NEXT.
          	      if(lastPos == currentPosition)
          	      	bloc++;
          	      else
          	      	bloc = 0;
          	      
          	      // if no chunk loaded for 5 sec. load next itemS
          	      if( (length != 0 && length == currentPosition && bloc == 5) || bloc == 6 || (lastPos == length && length != 0)) {
          			    if (listener != null) {
          			      ActionEvent newae = new ActionEvent (MusicCommandPanel.this, 0, "ACTION_NEXT");
          			      listener.actionPerformed (newae);
          			      lastPos = -1;
          			  
          			    }
          	      } else {
                    lastPos = currentPosition;
          	      }
          	      
                } else {
            	  // When the player is stopped without being paused, the skip comes at once if an
            	  // earlier tick recorded a positive position, otherwise when bloc reaches exactly
            	  // 3.
            	  if(!getPlayer().isPaused()) {
            	  	bloc++;
            	  	
            	  	if((bloc == 3 || lastPos > 0)) {
            	  		if (listener != null) {
                  	  ActionEvent newae = new ActionEvent(MusicCommandPanel.this, 0, "ACTION_NEXT");
                  	  listener.actionPerformed(newae);
                  	  lastPos = -1;
                  	}
            	  	}
            	  }	
                	
                	
                }
              }
            });
            scrollBarTimer.setDelay(1000);
            scrollBarTimer.setRepeats (true);  // true means repeat event, set false to perform event only once
    	}
	
	// The first tick comes one second after start, matching the 1000 ms repeat delay.
	scrollBarTimer.setInitialDelay(1000);
	scrollBarTimer.start();
    }

    /**
     * Format time in readable format
     * 
     * @param time
     *          in number of second
     * @return
     */
    private String formatTime(int time) {
	String sLength = "";
	int nbMinutes = 0;
	int nbSeconds = 0;
	// Seconds are split into minutes and a remainder, each zero-padded below 10: 125 gives 02:05,
	// and minutes are not capped, so 3725 gives 62:05.
	nbMinutes = time / 60;
	nbSeconds = time - nbMinutes * 60;
	String minutes = (nbMinutes > 9) ? ("" + nbMinutes)
		: ("0" + nbMinutes);
	String seconds = (nbSeconds > 9) ? ("" + nbSeconds)
		: ("0" + nbSeconds);
	sLength += minutes + ":" + seconds;
	return sLength;
    }

    /**
     * Update the time text shown in the progress bar
     * 
     * @param currentPosition
     * @param totalTime
     */
    public void updateProgressBar(int currentPosition, int totalTime) {
	// With a known total the text reads like 01:05/03:20; a total of zero or less shows only the
	// current time.
	timing.setString(formatTime(currentPosition)
		+ (totalTime > 0 ? ("/" + formatTime(totalTime)) : ""));
	timing.repaint();
    }

    /**
     * Stop timer
     */
    public void stopProgressBarTimer() {
	// The bar is reset to 0 and 00:00 and re-enabled only if a timer was actually running.
	if (scrollBarTimer != null && scrollBarTimer.isRunning()) {
	    scrollBarTimer.stop();
	    timing.setValue(0);
	    timing.setString("00:00");
	    timing.setEnabled(true);
	}
	
	// Dropping the reference makes the next start create a new timer with lastPos -1 and bloc 0.
	scrollBarTimer = null;
    }

}
