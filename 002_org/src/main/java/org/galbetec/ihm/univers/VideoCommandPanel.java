/*
 * Builds a video playback strip with two parts: buttons that forward named commands to the
 * listener field as new ActionEvents sourced from the panel, and a progress bar showing elapsed
 * and total time. A Swing Timer, created lazily by startProgressBarTimer and then reused, polls
 * the player every second while it plays and refreshes the bar. When a tick finds the player
 * stopped, it calls stopProgressBarTimer, which resets the bar. Clicking the bar seeks the player
 * in proportion to the click position, but only while the player plays and the bar is enabled.
 * Timer ticks and mouse clicks both run on the Swing event thread.
 */
package org.galbetec.ihm.univers;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.galbetec.ihm.ThemeIcon;

/**
 * Panneau de contrôle de lecture vidéo.
 * 
 **/

public class VideoCommandPanel extends CommandPanel {

  
  public static final long serialVersionUID = 1L;

  JButton playPauseBtn;
  JButton slowBtn;
  JButton fastBtn;
  JButton stopBtn;
  JButton infoBtn;
  JButton playlistBtn;
  JProgressBar timing;
  Timer scrollBarTimer; //Timer used to update the scrollbar
  
  /**
   * Constructeur du panel de contrôle vidéo
   */
  public VideoCommandPanel() {
    // initComponents must run first because addListeners registers on the button fields it
    // creates.
    initComponents();
    addListeners();
  }

  /**
   * Initialisation des composants
   */
  private void initComponents() {
      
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
    
    slowBtn = new JButton();
    slowBtn.setIcon(new ThemeIcon("rew.gif"));
    slowBtn.setBounds(44, 2, 20, 20);
    slowBtn.setBorderPainted(false);
    slowBtn.setToolTipText("Ralentir");
    slowBtn.setOpaque(false);
    
    fastBtn = new JButton();
    fastBtn.setIcon(new ThemeIcon("fwd.gif"));
    fastBtn.setBounds(66, 2, 20, 20);
    fastBtn.setBorderPainted(false);
    fastBtn.setToolTipText("Accélerer");
    fastBtn.setOpaque(false);

    this.add(playPauseBtn);
    this.add(stopBtn);
    this.add(slowBtn);
    this.add(fastBtn);

    timing = new JProgressBar(SwingConstants.HORIZONTAL);
    // The bar fills the space between fastBtn, which ends at x = 86, and playlistBtn at 168; its
    // painted string replaces the percent text with a time.
    timing.setBounds(88, 5, 78, 15);
    timing.setStringPainted(true);
    timing.setString("00:00:00");
    timing.setForeground(Color.gray);
    timing.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent me) {
          if (getPlayer().isPlaying() && timing.isEnabled()) {
            Point clicPoint = me.getPoint();
            int x = (int) clicPoint.getX();
            int max = getPlayer().getTotalTime();
            // The click x is mapped linearly to both a time and a fraction: on a 78-pixel bar with
            // a total of 3600, x = 39 gives newVal 1800 and vlcPos 0.5. The player is moved by the
            // fraction, while the label is redrawn at once from newVal instead of waiting for the
            // next tick.
            int newVal = (x * max) / timing.getWidth();
            float vlcPos = ((float)x) / (timing.getWidth()); 
            getPlayer().setPosition(vlcPos);
            updateProgressBar(newVal, max);
          }
      }
    });
    
    this.add(timing);

    playlistBtn = new JButton();
    playlistBtn.setIcon(new ThemeIcon("playlist.gif"));
    playlistBtn.setBounds(168, 2, 20, 20);
    playlistBtn.setBorderPainted(false);
    playlistBtn.setToolTipText("Afficher la liste des vidéos");
    playlistBtn.setOpaque(false);
    this.add(playlistBtn);
    
    infoBtn = new JButton();
    infoBtn.setIcon(new ThemeIcon("info.gif"));
    infoBtn.setBounds(190, 2, 20, 20);
    infoBtn.setBorderPainted(false);
    infoBtn.setToolTipText("<html>Cliquer pour afficher les informations<br>de la vidéo courante.</html>");
    infoBtn.setOpaque(false);
    this.add(infoBtn);
  }

  /**
   * Mise a l'écoute des évènements sur les boutons
   */
  private void addListeners() {
    playPauseBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (listener != null) {
          ActionEvent newae = new ActionEvent(VideoCommandPanel.this, 0, "ACTION_PLAYPAUSE");
          listener.actionPerformed(newae);
        }
      }
    });
    
    stopBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (listener != null) {
          ActionEvent newae = new ActionEvent(VideoCommandPanel.this, 0, "ACTION_STOP");
          listener.actionPerformed(newae);
        }
      }
    });
    
    slowBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (listener != null) {
          ActionEvent newae = new ActionEvent(VideoCommandPanel.this, 0, "ACTION_SLOWPLAY");
          listener.actionPerformed(newae);
        }
      }
    });

    fastBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (listener != null) {
          ActionEvent newae = new ActionEvent(VideoCommandPanel.this, 0, "ACTION_FASTPLAY");
          listener.actionPerformed(newae);
        }
      }
    });
    
    playlistBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (listener != null) {
          ActionEvent newae = new ActionEvent(VideoCommandPanel.this, 0, "ACTION_PLAYLIST");
          listener.actionPerformed(newae);
        }
      }
    });
    
    infoBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (listener != null) {
          ActionEvent newae = new ActionEvent(VideoCommandPanel.this, 0, "ACTION_INFO");
          listener.actionPerformed(newae);
        }
      }
    });
  
  
  }

  /**
   * Indique la taille préférable du composant lors du calcul de mise en page du GUI
   * 
   * @return Dimension
   */
  public Dimension getPreferredSize() {
    return new Dimension(212, 25);
  }
  
  /**
   * Méthode de mise à jour du timer
   */
  public void startProgressBarTimer() {
      // Within this class the bar is only disabled by a tick that saw no positive total time;
      // starting is refused until stopProgressBarTimer re-enables it.
      if (timing.isEnabled() == false) {
          return;
      }
      if (scrollBarTimer == null) {
          // Created on the first call only; later calls reuse the same timer and just restart it.
          scrollBarTimer = new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // A tick that finds the player not playing stops the timer itself, so the end of
                // playback needs no separate stop call.
                if(getPlayer().isPlaying())
                    {

                    int length = getPlayer().getTotalTime();
                    int currentPosition = getPlayer().getTime();                
                    //Update it
                    timing.setMaximum(length <= 0 ? currentPosition : length);
                    timing.setValue(currentPosition);
                    updateProgressBar(currentPosition, length);
                    timing.setEnabled(length > 0);
                }
                else
                    stopProgressBarTimer();
                   
            }//End method actionPerformed
          });//End Timer declaration
         // Ticks every 1000 ms and keeps repeating until stopped.
         scrollBarTimer.setDelay(1000);
         scrollBarTimer.setRepeats(true);
      }//End if
      //Reset initialDelay
      scrollBarTimer.setInitialDelay(1000);
      //Start
      scrollBarTimer.start();
  }
  
  /**
   * Met en forme une heure de type HH:MM:ss
   * 
   * @param time int 
   * @return String
   */
  private String formatTime(int time) {
    // Splits a count of seconds into zero-padded hours, minutes and seconds: 3725 gives 1, 2 and
    // 5, hence 01:02:05. Hours above 99 print with more digits.
    int nbHours = time / 3600;
    int nbMinutes = (time - nbHours * 3600) / 60;
    int nbSeconds = time - nbHours * 3600 - nbMinutes * 60;
    String hours = nbHours > 9 ? "" + nbHours : "0" + nbHours;
    String minutes = nbMinutes > 9 ? "" + nbMinutes : "0" + nbMinutes;
    String seconds = nbSeconds > 9 ? "" + nbSeconds : "0" + nbSeconds;
    String sLength = hours + ":" + minutes + ":" + seconds;
    return sLength;
  }
  
  /**
   * Met à jour la progress en fonction du temps d'avancement
   * 
   * @param currentPosition int
   * @param totalTime int
   */
  public void updateProgressBar(int currentPosition, int totalTime) {
    // The total is appended only when positive, so an unknown length shows just the elapsed time,
    // for example 00:01:30 instead of 00:01:30/00:00:00.
    timing.setString(formatTime(currentPosition) 
        + (totalTime > 0 ? "/" + formatTime(totalTime) : ""));
    timing.repaint();
  }
  
  /**
   * Stop the timer which updates the scrollbar
   */
  public void stopProgressBarTimer() {
      // Does nothing when the timer was never created or is already stopped; otherwise it also
      // clears the bar and re-enables it so that a later start is allowed.
      if(scrollBarTimer != null && scrollBarTimer.isRunning())
      {
        scrollBarTimer.stop();
        timing.setValue(0);
        timing.setString("00:00:00");
        timing.setEnabled(true);
      }
  }

}
