package org.galbetec.ihm.univers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaManager;
import org.galbetec.ihm.MediaPlayerFrame;
import org.galbetec.util.Config;
import org.galbetec.util.FreeNavService;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;

public class DVDMode extends PlayerMode {

	DVDCommandPanel cmdPanel;

	/**
	 * Null until initComponents has created the panel.
	 */
	public CommandPanel getCommandPanel() {
		return cmdPanel;
	}

	@Override
	protected void initComponents() {
		cmdPanel = new DVDCommandPanel();
		cmdPanel.setBounds(10, 3, cmdPanel.getPreferredSize().width,
				cmdPanel.getPreferredSize().height);

		setOsdRenderer(null);
		setHeaderImage("dvd.png");
	}

	public void installComponents() {
		// The player is set first, since the panel's seek clicks and timer read it through
		// getPlayer.
		cmdPanel.setPlayer(getTvpanel().getPlayerScreen().getPlayer());
		getTvpanel().getTitlePanel().add(cmdPanel);
		getTvpanel().getTitlePanel().repaint();
		getTvpanel().setAudioMode(false);
		getTvpanel().getPlaylistPanel().setHeaderImage(getHeaderImage());
		getTvpanel().recomputeLayout();
		getTvpanel().validate();
	}

	public void uninstallComponents() {
		getTvpanel().getTitlePanel().remove(cmdPanel);
	}

	@Override
	public void addListeners() {

		cmdPanel.setListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Command strings must match those sent by DVDCommandPanel exactly; an unknown
				// command does nothing.
				if (e.getActionCommand().equals("ACTION_CHAPITERNEXT")) {
					getTvpanel().getPlayerScreen().sendKeyAction(
							"key-chapter-next");
				} else if (e.getActionCommand().equals("ACTION_CHAPTERPREV")) {
					getTvpanel().getPlayerScreen().sendKeyAction(
							"key-chapter-prev");

				} else if (e.getActionCommand().equals("ACTION_TITLENEXT")) {
					getTvpanel().getPlayerScreen()
							.sendKeyAction("key-title-next");

				} else if (e.getActionCommand().equals("ACTION_TITLEPREV")) {
					getTvpanel().getPlayerScreen()
							.sendKeyAction("key-title-prev");
				} else if (e.getActionCommand().equals("ACTION_PLAYPAUSE")) {

					playPause();

				} else if (e.getActionCommand().equals("ACTION_STOP")) {
					stop();
				} else if (e.getActionCommand().equals("ACTION_CHGLANG")) {

					// Audio and subtitle track keys are sent only while playing.
					if (getTvpanel().getPlayerScreen().isPlaying()) {
						getTvpanel().getPlayerScreen().sendKeyAction(
								"key-audio-track");
					}

				} else if (e.getActionCommand().equals("ACTION_CHGSUBTITLE")) {

					if (getTvpanel().getPlayerScreen().isPlaying()) {
						getTvpanel().getPlayerScreen().sendKeyAction(
								"key-subtitle-track");
					}

				}

			}
		});

	}

	/**
	 * The item and the address are ignored: DVD playback always reads the first drive.
	 */
	public void play(MediaItem item) {
		play();
	}

	public void play(String mrl) {
		play();
	}

	@Override
	public void stop() {
		// The timer is stopped first so it cannot update the bar after playback ends; this also
		// resets the time label.
		cmdPanel.stopProgressBarTimer();
		super.stop();
	}

	public void play() {
		getTvpanel().getOsdPanel().setVisible(false);
		FreeNavService nav = new FreeNavService();
		Vector<File> drives = nav.getCDDVDDrive();
		// With no drive found, nothing plays and the timer is not started.
		if (!drives.isEmpty()) {
			String drive = drives.get(0).toString();
			drive = StringUtil.gsub(drive, ":\\", "");

			String audiolang = HPConf.getString(HPConf.DVD_AUDIO)
					.toLowerCase();
			// An "en" setting is widened to "eng"; other values pass through lowercased.
			if (audiolang.equals("en")) {
				audiolang = "eng";
			}

			String spulang = HPConf.getString(HPConf.DVD_SPU).toLowerCase();
			if (spulang.equals("en")) {
				spulang = "eng";
			}

			// SPDIF output is requested when stereo mode is off; the deinterlace options are
			// fixed.
			getTvpanel().play("dvdsimple://" + drive + (IOUtil.isWin() ? ":" : ""),
					new Object[] {
							!HPConf.getBool(HPConf.SERVICES_STEREO_MODE) ? ":spdif" : "no-spdif",
							":audio-language=" + audiolang,
							":sub-language=" + spulang,
							":vout-filter=" + "deinterlace",
							":deinterlace-mode=" + "blend" });
			cmdPanel.startProgressBarTimer();
		}
	}

	public void playPause() {
		// A playing or paused screen goes to pause(); only a screen in neither state starts again
		// through play().
		if (getTvpanel().getPlayerScreen().isPlaying()
				|| getTvpanel().getPlayerScreen().isPaused()) {
			getTvpanel().getPlayerScreen().pause();
		} else {

			play();

		}

	}

	public MediaManager getMediaManager() {
		// This mode has no media manager; callers get null.
		return null;
	}

	public void loadContext(Config config) {

	}

	public void saveContext(Config config) {

	}

	public void initPlayerFrame(MediaPlayerFrame frame) {
		frame.getWinPanel().setEnabledDecoreted(true);
		frame.getWinPanel().setEnabledMaximized(true);

	}

}
