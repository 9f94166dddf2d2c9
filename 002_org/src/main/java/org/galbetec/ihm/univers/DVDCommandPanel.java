/*
 * Builds a fixed-layout DVD control strip of eight icon buttons and a clickable time bar. Each
 * button press becomes an ActionEvent with its own command string, sent to the single listener
 * inherited from CommandPanel. The buttons only report; seeking and the time display talk to the
 * player returned by getPlayer(), so that player must be set before the bar is clicked or the
 * timer fires. startProgressBarTimer and stopProgressBarTimer share one lazily built Swing Timer.
 * Once a second while playing, it copies total and current time into the bar and into its
 * "current/total" label, built through updateProgressBar and formatTime.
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

public class DVDCommandPanel extends CommandPanel {

	public static final long serialVersionUID = 1L;

	JButton nextTitlebtn;

	JButton prevTitlebtn;

	JButton nextChapterbtn;

	JButton prevChapterbtn;

	JButton playPauseBtn;

	JButton stopBtn;

	JButton changeLangBtn;

	JButton changeSubTitleBtn;

	/**
	 * Shows elapsed and total time as text. The timer sets its value and maximum from player
	 * times, and clicks on it seek.
	 */
	JProgressBar timing;

	/**
	 * Created on the first startProgressBarTimer call and reused afterwards; it is null until
	 * then, which stopProgressBarTimer checks.
	 */
	Timer scrollBarTimer;

	/**
	 * Components must exist before addListeners attaches handlers to them, hence this order.
	 */
	public DVDCommandPanel() {
		initComponents();
		addListeners();
	}

	private void initComponents() {
		// With a null layout every child is placed by the absolute bounds below, inside the 212x25
		// size given by getPreferredSize.
		setLayout(null);
		setOpaque(false);

		// Play/pause button
		playPauseBtn = new JButton();
		playPauseBtn.setIcon(new ThemeIcon("playpause.gif"));
		playPauseBtn.setBounds(0, 2, 20, 20);
		playPauseBtn.setBorderPainted(false);
		playPauseBtn.setToolTipText("Play/Pause");
		playPauseBtn.setOpaque(false);

		// Stop button
		stopBtn = new JButton();
		stopBtn.setIcon(new ThemeIcon("stop.gif"));
		stopBtn.setBounds(22, 2, 20, 20);
		stopBtn.setBorderPainted(false);
		stopBtn.setToolTipText("Stopper la lecture");
		stopBtn.setOpaque(false);

		add(playPauseBtn);
		add(stopBtn);

		// Prev title
		prevTitlebtn = new JButton();
		prevTitlebtn.setIcon(new ThemeIcon("prevchannel.gif"));
		// Title buttons are half-size and stacked at x=44: next at y=2, previous at y=12.
		prevTitlebtn.setBounds(44, 12, 10, 10);
		prevTitlebtn.setBorderPainted(false);
		prevTitlebtn.setToolTipText("Titre Précédent");
		prevTitlebtn.setOpaque(false);

		// Next Title
		nextTitlebtn = new JButton();
		nextTitlebtn.setIcon(new ThemeIcon("nextchannel.gif"));
		nextTitlebtn.setBounds(44, 2, 10, 10);
		nextTitlebtn.setBorderPainted(false);
		nextTitlebtn.setToolTipText("Titre Suivant");
		nextTitlebtn.setOpaque(false);

		add(prevTitlebtn);
		add(nextTitlebtn);

		// prev chapitre
		prevChapterbtn = new JButton();
		prevChapterbtn.setIcon(new ThemeIcon("previtem.gif"));
		prevChapterbtn.setBounds(56, 2, 20, 20);
		prevChapterbtn.setBorderPainted(false);
		prevChapterbtn.setToolTipText("Chapitre Précédent");
		prevChapterbtn.setOpaque(false);

		// next chapitre
		nextChapterbtn = new JButton();
		nextChapterbtn.setIcon(new ThemeIcon("nextitem.gif"));
		nextChapterbtn.setBounds(78, 2, 20, 20);
		nextChapterbtn.setBorderPainted(false);
		nextChapterbtn.setToolTipText("Chapitre Suivant");
		nextChapterbtn.setOpaque(false);

		add(prevChapterbtn);
		add(nextChapterbtn);

		// Progress bar
		timing = new JProgressBar(JProgressBar.HORIZONTAL);
		timing.setBounds(100, 5, 68, 15);
		timing.setStringPainted(true);
		timing.setString("00:00:00");
		timing.setForeground(Color.gray);
		timing.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				// Seeks only while playing and while the bar is enabled; otherwise the click is
				// ignored.
				if (getPlayer().isPlaying() && timing.isEnabled()) {
					Point clicPoint = me.getPoint();
					int x = (int) clicPoint.getX();
					int max = getPlayer().getTotalTime();
					// Maps the click's x to a time in proportion to the bar width. With width 68,
					// a click at x=34 and a total of 3600 gives 34*3600/68 = 1800. The product is
					// computed in int before dividing.
					int newVal = x * max / timing.getWidth();

					// The same ratio as a fraction from 0 to 1 (0.5 in that example) is what
					// setPosition receives. newVal only refreshes the label at once instead of
					// waiting for the next timer tick.
					float vlcPos = (float) x / timing.getWidth();

					getPlayer().setPosition(vlcPos);
					updateProgressBar(newVal, max);
				}
			}
		});
		timing.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		add(timing);

		// Change lang pannel
		changeLangBtn = new JButton();
		changeLangBtn.setIcon(new ThemeIcon("language.gif"));
		changeLangBtn.setBounds(170, 2, 20, 20);
		changeLangBtn.setBorderPainted(false);
		changeLangBtn.setToolTipText("Changer la langue");
		changeLangBtn.setOpaque(false);

		add(changeLangBtn);

		changeSubTitleBtn = new JButton();
		changeSubTitleBtn.setIcon(new ThemeIcon("subtitle.gif"));
		changeSubTitleBtn.setBounds(192, 2, 20, 20);
		changeSubTitleBtn.setBorderPainted(false);
		changeSubTitleBtn.setToolTipText("Changer les sous-titres");
		changeSubTitleBtn.setOpaque(false);

		add(changeSubTitleBtn);

	}

	/**
	 * Every handler follows one pattern: if a listener is set, it forwards a new ActionEvent whose
	 * source is this panel and whose command names the button; with no listener, presses are
	 * dropped. Receivers must match these exact strings, including the spelling
	 * ACTION_CHAPITERNEXT.
	 */
	private void addListeners() {

		// Chapter next
		nextChapterbtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (listener != null) {
					ActionEvent newae = new ActionEvent(DVDCommandPanel.this, 0,
							"ACTION_CHAPITERNEXT");
					listener.actionPerformed(newae);
				}
			}
		});

		// Chapter prev
		prevChapterbtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (listener != null) {
					ActionEvent newae = new ActionEvent(DVDCommandPanel.this, 0,
							"ACTION_CHAPTERPREV");
					listener.actionPerformed(newae);
				}
			}
		});

		// Title next
		nextTitlebtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (listener != null) {
					ActionEvent newae = new ActionEvent(DVDCommandPanel.this, 0,
							"ACTION_TITLENEXT");
					listener.actionPerformed(newae);
				}
			}
		});

		prevTitlebtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (listener != null) {
					ActionEvent newae = new ActionEvent(DVDCommandPanel.this, 0,
							"ACTION_TITLEPREV");
					listener.actionPerformed(newae);
				}
			}
		});

		// playbtn
		playPauseBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (listener != null) {
					ActionEvent newae = new ActionEvent(DVDCommandPanel.this, 0,
							"ACTION_PLAYPAUSE");
					listener.actionPerformed(newae);
				}
			}
		});

		// stopbtn
		stopBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (listener != null) {
					ActionEvent newae = new ActionEvent(DVDCommandPanel.this, 0,
							"ACTION_STOP");
					listener.actionPerformed(newae);
				}
			}
		});

		// change lang btn

		changeLangBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (listener != null) {
					ActionEvent newae = new ActionEvent(DVDCommandPanel.this, 0,
							"ACTION_CHGLANG");
					listener.actionPerformed(newae);
				}
			}
		});

		// change subtitle btn
		changeSubTitleBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (listener != null) {
					ActionEvent newae = new ActionEvent(DVDCommandPanel.this, 0,
							"ACTION_CHGSUBTITLE");
					listener.actionPerformed(newae);
				}
			}
		});

	}

	@Override
	public Dimension getPreferredSize() {
		// Width matches the right edge of the subtitle button (192+20), and height leaves room
		// below the 22-pixel-high buttons.
		return new Dimension(212, 25);
	}

	public void startProgressBarTimer() {

		// A disabled bar means the timer is never created or started.
		if (!timing.isEnabled())
			return;

		// Built once, so repeated starts reuse the same timer and listener rather than stacking
		// new ones.
		if (scrollBarTimer == null) {
			scrollBarTimer = new Timer(1000, new ActionListener() {

				public void actionPerformed(ActionEvent ae) {
					// Ticks while not playing change nothing, so a paused picture keeps its last
					// shown time.
					if (getPlayer().isPlaying()) {
						int length = getPlayer().getTotalTime();
						int currentPosition = getPlayer().getTime();
						timing.setMaximum(length);
						timing.setValue(currentPosition);
						updateProgressBar(currentPosition, length);
					}
				}
			});
			scrollBarTimer.setDelay(1000);
			scrollBarTimer.setRepeats(true);
		}
		// Reset on every start, so the first update comes one second after each start.
		scrollBarTimer.setInitialDelay(1000);
		scrollBarTimer.start();
	}

	/**
	 * Splits a count of seconds into two-digit fields. For 3725: 1 h, (3725-3600)/60 = 2 min,
	 * 3725-3600-120 = 5 s, giving "01:02:05". Hours of 100 or more print with more than two
	 * digits.
	 */
	private String formatTime(int time) {
		int nbHours = time / 3600;
		int nbMinutes = (time - (nbHours * 3600)) / 60;
		int nbSeconds = time - (nbHours * 3600) - (nbMinutes * 60);
		String hours = nbHours > 9 ? nbHours + "" : "0" + nbHours;
		String minutes = nbMinutes > 9 ? nbMinutes + "" : "0" + nbMinutes;
		String seconds = nbSeconds > 9 ? nbSeconds + "" : "0" + nbSeconds;
		String sLength = hours + ":" + minutes + ":" + seconds;
		return sLength;
	}

	public void updateProgressBar(int currentPosition, int totalTime) {
		// The total is appended only when positive, e.g. "00:30:00/01:00:00"; with a total of 0
		// only the current time shows.
		timing.setString(formatTime(currentPosition)
				+ (totalTime > 0 ? "/" + formatTime(totalTime) : ""));
		timing.repaint();
	}

	public void stopProgressBarTimer() {
		// The bar is reset only when a running timer is stopped. If the timer was never started or
		// is already stopped, the bar keeps its text.
		if (scrollBarTimer != null && scrollBarTimer.isRunning()) {
			scrollBarTimer.stop();
			timing.setValue(0);
			timing.setString("00:00:00");			
		}
	}
}
