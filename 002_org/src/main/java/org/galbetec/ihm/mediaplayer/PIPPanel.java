/*
 * Shows a small secondary TV view with a channel-switching bar underneath. play(tv, playlist)
 * records the channel and playlist. The private play() then starts the stream on the
 * PIPPlayerPanel, saves the channel GUID in user config and fetches the current programme on a
 * background thread to fill the label's tooltip. nextChannel and prevChannel walk the stored
 * playlist with wrap-around and reuse that same play path. initPIPScreen must be called before any
 * play, because play uses the pipScreen it creates.
 */
package org.galbetec.ihm.mediaplayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.galbetec.data.FreeBoxTV;
import org.galbetec.data.MediaItem;
import org.galbetec.ihm.ThemeIcon;
import org.galbetec.ihm.mediaplayer.JVLC.JLibVLCWrapper;
import org.galbetec.ihm.mediaplayer.WVLC.VLCWrapper;
import org.galbetec.ihm.univers.LEDText;
import org.galbetec.util.HPConf;
import org.galbetec.util.UserConfig;
import org.galbetec.util.XMLTV;
import org.galbetec.util.XMLTVProgram;

/**
 * Picture in picture panel
 * 
 */
public class PIPPanel extends Panel {
	public static final long serialVersionUID = 1L;
	/**
	 * Created by initPIPScreen, not by the constructor.
	 */
	PIPPlayerPanel pipScreen;
	LEDText ledText;
	JButton nextChannelbtn, prevChannelbtn, closebtn;
	JLabel label;

	/**
	 * Channel currently shown; its position in playlist is the starting point when switching
	 * channels.
	 */
	FreeBoxTV tv;
	Vector<MediaItem> playlist;

	public PIPPanel() {
		initComponents();
	}

	/**
	 * Create pip screen
	 */
	public boolean initPIPScreen() {
		// Returns true only on the first call, when the player panel is created and added; later
		// calls change nothing.
		if (pipScreen == null) {
			pipScreen = new PIPPlayerPanel();
			pipScreen.setOverlay(false);
			add(pipScreen, BorderLayout.CENTER);
			return true;
		}
		return false;
	}

	protected void initComponents() {
		setLayout(new BorderLayout());
		JPanel bottomPanel = new JPanel();
		bottomPanel.setPreferredSize(new Dimension(200, 10));
		bottomPanel.setLayout(new BorderLayout());

		prevChannelbtn = new JButton();
		prevChannelbtn.setIcon(new ThemeIcon("prevchannel.gif"));
		prevChannelbtn.setPreferredSize(new Dimension(10, 10));
		prevChannelbtn.setBorderPainted(false);
		prevChannelbtn.setToolTipText("Programme -");
		prevChannelbtn.setOpaque(false);
		prevChannelbtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				prevChannel();
			}

		});
		nextChannelbtn = new JButton();
		nextChannelbtn.setIcon(new ThemeIcon("nextchannel.gif"));
		nextChannelbtn.setPreferredSize(new Dimension(10, 10));
		nextChannelbtn.setBorderPainted(false);
		nextChannelbtn.setToolTipText("Programme +");
		nextChannelbtn.setOpaque(false);
		nextChannelbtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				nextChannel();
			}

		});

		closebtn = new JButton();
		closebtn.setIcon(new ThemeIcon("close.gif"));
		closebtn.setPreferredSize(new Dimension(10, 10));
		closebtn.setBorderPainted(false);
		closebtn.setToolTipText("Fermer");
		closebtn.setOpaque(false);
		closebtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stop();
			}

		});

		JPanel cmdPanel = new JPanel();
		cmdPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		cmdPanel.add(prevChannelbtn);
		cmdPanel.add(nextChannelbtn);
		cmdPanel.setBackground(Color.black);
		bottomPanel.setBackground(Color.black);
		bottomPanel.add(cmdPanel, BorderLayout.WEST);

		label = new JLabel();
		label.setOpaque(false);
		label.setForeground(Color.white);
		bottomPanel.add(label, BorderLayout.CENTER);

		bottomPanel.add(closebtn, BorderLayout.EAST);

		add(bottomPanel, BorderLayout.SOUTH);
		// Stays hidden until a channel starts playing.
		setVisible(false);
	}

	public FreeBoxTV getCurrentFreeBoxTV() {
		return tv;
	}

	/**
	 * Initiate play
	 */
	public void play(final FreeBoxTV tv, Vector<MediaItem> playlist) {
		this.tv = tv;
		this.playlist = playlist;
		play();
	}

	private void play() {
		setVisible(false);

		// Passes the --repeat option to both player wrappers before the stream is started.
		VLCWrapper.setVolatilleInitOptions(new String[] { "--repeat" });
		JLibVLCWrapper.setVolatilleInitOptions(new String[] { "--repeat" });

		// The RTP client port comes from HPConf, and the stream is deinterlaced in blend mode.
		getPipScreen().play(tv.getPlayPath(),
				new Object[] { ":rtp-client-port=" + HPConf.getInt(HPConf.VLC_REC_RTP_CLIENT_PORT), ":vout-filter=deinterlace", ":deinterlace-mode=blend" });
		label.setText(tv.getTitle());
		label.setToolTipText("");
		// Remembers the channel by GUID under PlayerFrame/PIPChannel in the user config.
		UserConfig.shareInstance().set("PlayerFrame", "PIPChannel", tv.getGUID());

		// The programme lookup runs off the calling thread, so the tooltip stays empty until it
		// finishes. Locking the shared XMLTV instance serialises the lookup with other code that
		// synchronises on the same object.
		Thread t = new Thread(new Runnable() {

			public void run() {
				XMLTV tvprog = XMLTV.shareInstance();
				synchronized (tvprog) {
					XMLTVProgram prog = tvprog.getProgramNow(XMLTV.getFreeboxChannelToProgChannel(tv.getTitle()));
					String text = "<html>";
					// When no programme is found for the channel, the tooltip shows only an
					// unavailable notice.
					if (prog != null) {
						text += "<table border=0 cellpadding=0 cellspacing=0>";
						String desc = prog.getCategories() + ": " + prog.getTitle();
						text += "<tr><td><small>" + desc + "</small></td></tr>";
						int percent = prog.getPercent();
						percent = Math.max(5, percent);
						text += "<tr><td><small>" + prog.getStartHour() + "-" + prog.getStopHour() + "</small></td></tr>";
						text += "</table>";
					} else {
						text += "<BR><small>Programme Indisponible</small>";
					}
					text += "</html>";
					label.setToolTipText(text);
				}// synchronized
			}

		}, "UPDATEPIPOSD");
		t.start();
		// The panel is shown again only after the stream and label are set, since it was hidden at
		// the start of the method.
		setVisible(true);
	}

	/** Switch to the next channel of the playlist, wrapping to the first one */
	public void nextChannel() {
		pipScreen.stop();
		// Wraps around: with three channels, index 2 becomes -1 so element 0 plays next, and a
		// channel not in the list also restarts at element 0. The playlist must be non-empty and
		// hold FreeBoxTV items.
		int index = playlist.indexOf(tv);
		index = (index < 0 || index == (playlist.size() - 1)) ? -1 : index;
		tv = (FreeBoxTV) playlist.elementAt(index + 1);
		play();
	}

	/** Switch to the previous channel of the playlist, wrapping to the last one */
	public void prevChannel() {
		pipScreen.stop();
		int index = playlist.indexOf(tv);
		// Index 0, or a channel not in the list, becomes size, so the last element plays; with
		// three channels, index 1 goes to element 0.
		index = (index < 0 || index == 0) ? playlist.size() : index;
		tv = (FreeBoxTV) playlist.elementAt(index - 1);
		play();
	}

	/** pip screen stop() and set setVisible(false) by default */
	public void stop() {
		// Works even if initPIPScreen was never called.
		if (pipScreen != null) {
			pipScreen.stop();
		}
		this.setVisible(false);
	}

	public PIPPlayerPanel getPipScreen() {
		return pipScreen;
	}

}
