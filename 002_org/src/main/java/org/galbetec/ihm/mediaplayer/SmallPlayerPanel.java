/*
 * Compact Swing audio player bar. A left-hand strip holds a hidden VLC component, the stop and
 * play/pause buttons and a clickable progress bar, and the centre shows the current music's artist
 * and title. All playback goes through the player of the component returned by VLCControl.
 * setCurrentMusic selects a track and stops playback; play() then loads the track's play path and
 * starts a one-second Swing timer that refreshes the bar. The paused flag lets playPause tell a
 * paused track from a stopped one.
 */
package org.galbetec.ihm.mediaplayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import org.galbetec.data.Music;
import org.galbetec.ihm.ThemeIcon;
import org.galbetec.util.VLCControl;

public class SmallPlayerPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	JButton playPauseBtn;
	JButton stopBtn;

	JProgressBar timing;

	Timer scrollBarTimer;

	IVLCComponent vlcComponent;

	JLabel title;

	Music currentMusic;
	

	public SmallPlayerPanel() {
		initComponents();
	}

	private void initComponents() {
		setBackground(Color.black);
		setLayout(new BorderLayout());
		JPanel cmd = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		cmd.setOpaque(false);

		add(cmd, BorderLayout.WEST);
		vlcComponent = VLCControl.getVLCComponent();
		vlcComponent.getComponent().setEnabled(false);
		// A zero preferred size keeps the VLC component inside the container without taking any
		// room in the strip.
		vlcComponent.getComponent().setPreferredSize(new Dimension(0,0));		

		cmd.add(vlcComponent.getComponent());
		playPauseBtn = new JButton();
		playPauseBtn.setIcon(new ThemeIcon("playpause.gif"));
		playPauseBtn.setBorderPainted(false);
		playPauseBtn.setToolTipText("Play/Pause");
		playPauseBtn.setOpaque(false);
		playPauseBtn.setPreferredSize(new Dimension(22,22));

		playPauseBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				playPause();
			}
		});

		stopBtn = new JButton();
		stopBtn.setIcon(new ThemeIcon("stop.gif"));
		stopBtn.setBorderPainted(false);
		stopBtn.setToolTipText("Stopper la lecture");
		stopBtn.setOpaque(false);
		stopBtn.setPreferredSize(new Dimension(22,22));

		stopBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				stop();
			}
		});

		cmd.add(stopBtn);
		cmd.add(playPauseBtn);

		timing = new JProgressBar(JProgressBar.HORIZONTAL);
		timing.setStringPainted(true);
		timing.setString("00:00");
		timing.setForeground(Color.gray);
		
		timing.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent me) {
				// Seeking works only while playing and while the bar is enabled; the timer
				// disables the bar when the total length is unknown. Example: a bar 200 wide, a
				// click at x 50 and a total of 240 give newVal 60 for the label and position 0.25
				// for VLC.
				if (vlcComponent.getPlayer().isPlaying() && timing.isEnabled()) {
					Point clicPoint = me.getPoint();
					int x = (int) clicPoint.getX();
					int max = vlcComponent.getPlayer().getTotalTime();
					int newVal = (max * x) / timing.getWidth();

					float vlcPos = (float) x / (float) timing.getWidth();
					vlcComponent.getPlayer().setPosition(vlcPos);
					updateProgressBar(newVal, max);
				}
			}

		});
		
		timing.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		cmd.add(timing);
		title = new JLabel();
		title.setForeground(Color.white);
		add(title, BorderLayout.CENTER);
	}

	public void startProgressBarTimer() {

		// A disabled bar means the last known length was unknown, so the timer is not restarted.
		// stopProgressBarTimer re-enables the bar, and play() reaches it through stop() first.
		if(!timing.isEnabled())
			return;		
		
		// Update progess bar every second:
		if (scrollBarTimer == null) {
			// The timer is created once and reused, so count and lastpos keep their values across
			// stops and restarts.
			scrollBarTimer = new Timer(1000, new ActionListener() {
				int count = 0;
				int lastpos = 0;

				public void actionPerformed(ActionEvent ae) {
					if (vlcComponent.getPlayer().isPlaying()) {
						int length = vlcComponent.getPlayer().getTotalTime();
						int currentPosition = vlcComponent.getPlayer().getTime();

						// With no known length, the maximum follows the current position, so the
						// bar shows as full.
						timing.setMaximum(length<=0?currentPosition:length);
						timing.setValue(currentPosition);
						updateProgressBar(currentPosition, length);
						
						//On désactive la barre de progression si la durée totale est inconnue
						timing.setEnabled(length>0);

						// Five consecutive ticks at the same position stop playback and show an
						// error dialog; any movement resets the counter.
						if (lastpos == currentPosition) {
							count++;
							if (count == 5) {
								stop();
								JOptionPane.showMessageDialog(vlcComponent.getComponent(), "Flux incorrect et/ou interrompu.",
										"Erreur", JOptionPane.ERROR_MESSAGE);
							}
						} else {
							count = 0;
							lastpos = currentPosition;
						}
					}
				}
			});
			scrollBarTimer.setDelay(1000);
			scrollBarTimer.setRepeats(true);
		}
		scrollBarTimer.setInitialDelay(1000);
		scrollBarTimer.start();
	}

	String getFormatedTime(int time) {
		// Treats the value as seconds and zero-pads both parts, so 125 gives 02:05; minutes above
		// 99 print with more digits.
		int nbMinutes = time / 60;
		int nbSeconds = time - (nbMinutes * 60);
		String minutes = nbMinutes > 9 ? nbMinutes + "" : "0" + nbMinutes;
		String seconds = nbSeconds > 9 ? nbSeconds + "" : "0" + nbSeconds;
		String sLength = minutes + ":" + seconds;
		return sLength;
	}

	public void updateProgressBar(int currentPosition, int length) {
		// The total is appended only when it is positive: (65, 200) shows 01:05/03:20, while (65,
		// 0) shows 01:05.
		timing.setString(getFormatedTime(currentPosition) + (length>0?"/"+getFormatedTime(length):""));
		timing.repaint();
	}

	public void stopProgressBarTimer() {
		// The bar is reset only when the timer was running; otherwise it keeps its state,
		// including a disabled state.
		if (scrollBarTimer != null && scrollBarTimer.isRunning()) {
			scrollBarTimer.stop();
			timing.setValue(0);
			timing.setString("00:00");
			timing.setEnabled(true);
		}
	}

	boolean paused = false;

	public void play() {
		if (currentMusic != null) {
			// Stopping first halts the timer and clears the old playlist before the new path is
			// added with the caching option.
			stop();
			startProgressBarTimer();
			vlcComponent.getPlayer().clearPlaylist();
			vlcComponent.getPlayer().add(currentMusic.getPlayPath(), new Object[] { ":http-caching=3000" });
			vlcComponent.getPlayer().play();
			paused = false;
		}
	}

	public void playPause() {
		// Not playing and not paused means stopped, so a fresh play() starts the track; otherwise
		// pause() toggles playback and the flag follows it.
		if (!vlcComponent.getPlayer().isPlaying() && !paused) {
			play();
		} else {
			vlcComponent.getPlayer().pause();
			paused = !paused;
		}
	}

	public void stop() {
		stopProgressBarTimer();
		vlcComponent.getPlayer().stop();
		vlcComponent.getPlayer().clearPlaylist();
	}

	public Music getCurrentMusic() {
		return currentMusic;
	}

	public void setCurrentMusic(Music currentMusic) {
		this.currentMusic = currentMusic;
		// A null track clears the title, and any change of track stops the current playback.
		title.setText(currentMusic==null?"":currentMusic.getArtist() + " - " + currentMusic.getTitle());
		stop();
	}

}
