/*
 * Places five theme-icon buttons and a time bar at fixed x positions, each button sending its own
 * command string through fire to the one listener. startProgressBarTimer polls the player every
 * second to show elapsed and total time; stopProgressBarTimer cancels that and resets the bar.
 * setPlayer must come before the timer starts, as each tick queries the player.
 */
package org.galbetec.ihm.univers;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import org.galbetec.ihm.ThemeIcon;

/**
 * Title-bar controls of the web video universe: play/stop, previous, next, the time of the video,
 * info and the playlist. When a video has played and ends, the next one is asked for.
 */
public class WEBStreamCommandPanel extends CommandPanel {

	private static final long serialVersionUID = 1L;

	JButton playbtn;

	JProgressBar timing;

	Timer progressTimer;

	public WEBStreamCommandPanel() {
		// With no layout manager, each control sits exactly at the bounds given to it; the 192 by
		// 25 preferred size covers the last button at x 170 plus its 20 px.
		setLayout(null);
		setOpaque(false);
		playbtn = addButton("play.gif", "Play/Stop", 0, "ACTION_PLAYPAUSE");
		addButton("previtem.gif", "Pr\u00e9c\u00e9dent", 22, "ACTION_PREV");
		addButton("nextitem.gif", "Suivant", 44, "ACTION_NEXT");
		timing = new JProgressBar(JProgressBar.HORIZONTAL);
		timing.setBounds(66, 5, 80, 15);
		timing.setStringPainted(true);
		timing.setString("00:00");
		timing.setForeground(Color.gray);
		add(timing);
		addButton("info.gif", "Informations", 148, "ACTION_INFO");
		addButton("playlist.gif", "Afficher la liste", 170, "ACTION_PLAYLIST");
	}

	private JButton addButton(String image, String tip, int x, final String command) {
		JButton button = new JButton(new ThemeIcon(image));
		button.setBounds(x, 2, 20, 20);
		button.setBorderPainted(false);
		button.setOpaque(false);
		button.setToolTipText(tip);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				fire(command);
			}
		});
		add(button);
		return button;
	}

	void fire(String command) {
		if (listener != null) {
			listener.actionPerformed(new ActionEvent(this, 0, command));
		}
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(192, 25);
	}

	public void setPlayMode(boolean play) {
		// the icon shows the action available next
		playbtn.setIcon(new ThemeIcon(play ? "stop.gif" : "play.gif"));
	}

	public void startProgressBarTimer() {
		// Stopping first keeps only one timer alive, so two starts never fire ACTION_NEXT twice
		// for one ending.
		stopProgressBarTimer();
		progressTimer = new Timer(1000, new ActionListener() {
			// Per-timer flag: an end is reported only after this timer has seen the player play,
			// so a player not yet started does not skip ahead.
			boolean played = false;

			public void actionPerformed(ActionEvent ae) {
				if (getPlayer().isPlaying()) {
					played = true;
					int length = getPlayer().getTotalTime();
					int time = getPlayer().getTime();
					timing.setMaximum(length);
					timing.setValue(time);
					timing.setString(formatTime(time) + (length > 0 ? "/" + formatTime(length) : ""));
				} else if (played && !getPlayer().isPaused()) {
					// the video has ended
					played = false;
					fire("ACTION_NEXT");
				}
			}
		});
		progressTimer.start();
	}

	public void stopProgressBarTimer() {
		if (progressTimer != null) {
			progressTimer.stop();
			progressTimer = null;
		}
		timing.setValue(0);
		timing.setString("00:00");
	}

	/** Seconds as mm:ss. */
	static String formatTime(int seconds) {
		// For example, 125 gives 02:05; minutes are not capped, so 3725 gives 62:05.
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
