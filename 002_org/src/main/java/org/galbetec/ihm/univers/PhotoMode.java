/*
 * Runs the photo viewer inside the shared TV panel: it mounts a PhotoCommandPanel and a
 * SlideShowPanel and maps their command strings to navigation, rotation and pause. Each play()
 * stops any timer, shows the current item and starts a new one-shot timer. When that timer fires
 * it calls playNext, which reaches play() again through the base class, so the show is a chain of
 * single timers. The delay choice lives in the command panel and is saved to and loaded from
 * Config.
 */
package org.galbetec.ihm.univers;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.Timer;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaItemFilter;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.ihm.MediaItemEditDialog;
import org.galbetec.ihm.MediaPlayerFrame;
import org.galbetec.ihm.mediaplayer.SlideShowPanel;
import org.galbetec.util.Config;
import org.galbetec.util.FreeNavService;
import org.galbetec.util.ImageUtil;

/**
 *
 *  Class to define Photo Player mode
 */
public class PhotoMode extends PlayerMode {

	/**
	 * These are set by initComponents while the base constructor runs, before this class's field
	 * initializers; giving them an initializer would reset them to null afterwards.
	 */
	PhotoCommandPanel cmdPanel;
	SlideShowPanel photoPanel;

	public CommandPanel getCommandPanel() {
		return cmdPanel;
	}

	protected void initComponents() {

		cmdPanel = new PhotoCommandPanel();
		cmdPanel.setBounds(10, 3, cmdPanel.getPreferredSize().width, cmdPanel
				.getPreferredSize().height);
		photoPanel = new SlideShowPanel();
		photoPanel.setEnabled(false);
		photoPanel.setOpaque(false);
		// With no renderer, the inherited showOSD hides the other panels and returns without
		// showing an OSD.
		setOsdRenderer(null);
		setHeaderImage("photo.png");
	}

	public void installComponents() {
		getTvpanel().getTitlePanel().add(cmdPanel);
		getTvpanel().getTitlePanel().repaint();
		getTvpanel().getPlaylistPanel().setHeaderImage(getHeaderImage());
		getTvpanel().getBlackPanel().setLayout(new BorderLayout());
		getTvpanel().getBlackPanel().add(photoPanel, BorderLayout.CENTER);
		getTvpanel().getBlackPanel().setEnabled(false);
		getTvpanel().setAudioMode(false);
		getTvpanel().getPlayerScreen().setVisible(false);
		getTvpanel().recomputeLayout();
		getTvpanel().validate();
	}

	public void uninstallComponents() {
		getTvpanel().getTitlePanel().remove(cmdPanel);
		getTvpanel().getBlackPanel().remove(photoPanel);
		getTvpanel().getBlackPanel().setEnabled(false);
	}

	public void addListeners() {
		cmdPanel.setListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (e.getActionCommand().equals("ACTION_NEXT"))
					playNext();
				else if (e.getActionCommand().equals("ACTION_PREV"))
					playPrev();
				else if (e.getActionCommand().equals("ACTION_PLAYLIST"))
					showPlayList();
				else if (e.getActionCommand().equals("ACTION_PLAYPAUSE"))
					playPause();
				else if (e.getActionCommand().equals("ACTION_TURNRIGHT")) {
					// Stopping and restarting the timer around a rotation gives the rotated photo
					// a full delay before the show moves on.
					stopSpy();
					photoPanel.turnRight();
					startSpy();
				} else if (e.getActionCommand().equals("ACTION_TURNLEFT")) {
					stopSpy();
					photoPanel.turnLeft();
					startSpy();
				} else if (e.getActionCommand().equals("ACTION_STOP"))
					stop();
			}
		});
	}

	public void play(String name) {
		showPlayList();
	}

	boolean paused = false;
	Timer spyTimer;

	/**
	 * Does not call the base stop; it only halts the timer and clears the slide.
	 */
	public void stop() {
		paused = false;
		stopSpy();
		photoPanel.setSlide(null);
	}

	public void play() {
		stopSpy();
		paused = false;
		getTvpanel().getOsdPanel().setVisible(false);
		// Without a current item no new timer starts, so the show halts here.
		if (getCurrentMedia() == null)
			return;

		photoPanel.setSlide(ImageUtil.toUrl(getCurrentMedia().getPath()));

		startSpy();
	}

	public void playPause() {
		// Only flips the flag; a running timer keeps going and reads the flag when it fires.
		paused = !paused;
	}

	private void startSpy() {
		// Slide delay in seconds: manual (no timer), normal or slow
		int delay = cmdPanel.getDelayType() == 0 ? 0
				: (cmdPanel.getDelayType() == 1 ? 5 : 10);
		// For example, Normal gives 5 × 1000 = 5000 ms. Manual gives 0, and the timer is built but
		// never started.
		spyTimer = new Timer(delay * 1000, new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				// When paused, the same one-shot timer is restarted, so the flag is checked again
				// one delay later instead of advancing.
				if (!paused)
					playNext();
				else
					spyTimer.start();
			}
		});
		spyTimer.setRepeats(false);
		if (delay != 0)
			spyTimer.start();
	}

	private void stopSpy() {
		// A timer never started (manual mode) or already fired is left in the field; startSpy
		// replaces it anyway.
		if (spyTimer != null && spyTimer.isRunning()) {
			spyTimer.stop();
			spyTimer = null;
		}
	}

	public void initPlaylist() {
		getTvpanel().getPlaylistPanel().clearPlaylist();
		// Unlike the base version, this neither sets the current media manager nor adds the
		// default playlist.
		if (getCurrentPlaylist() != null)
			getTvpanel().getPlaylistPanel().addPlaylist("Lecture en cours",
					getCurrentPlaylist());
		getTvpanel().getPlaylistPanel().addPlaylist("Tous",
				getMediaManager().getMediaItems());

		Vector filters = getMediaManager().getFilters();
		for (int i = 0; i < filters.size(); i++) {
			MediaItemFilter filter = (MediaItemFilter) filters.get(i);
			// Only the first BY_ALBUM filter is used, and each of its tags becomes one playlist.
			if (filter.getFilter().equals("BY_ALBUM")) {
				addFilteredItemsTagsToPlaylists(filter);
				break;
			}
		}

		getTvpanel().getPlaylistPanel().setSelectListener(
				new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						// The picked file's whole folder becomes the current playlist. If no
						// entry's path equals the chosen path, item stays null and play(MediaItem)
						// does nothing, though the playlist is still replaced.
						MediaItemEditDialog.MediaItemFileChooser chooser = new MediaItemEditDialog.MediaItemFileChooser(
								null, 4);
						if (chooser.showOpenDialog(getTvpanel()) == JFileChooser.APPROVE_OPTION) {
							File file = chooser.getSelectedFile();
							FreeNavService nav = new FreeNavService();
							MediaItem item = null;
							List<?> fitems = nav.getMediaFile(file.getParentFile(),
									false, false, false, true, false, null);
							Vector<MediaItem> items = new Vector<MediaItem>();
							for (int i = 0; i < fitems.size(); i++) {
								MediaItem mi = nav
										.makeMediaItem(((File) fitems.get(i))
												.getAbsolutePath());
								if (mi.getPath().equals(file.getAbsolutePath()))
									item = mi;
								items.add(mi);
							}
							setCurrentPlaylist(items);
							play(item);
							getTvpanel().getPlaylistPanel()
									.setVisible(false);
						}
					}
				});

	}

	public MediaManager getMediaManager() {
		return MultiMediaManager.shareInstance().getPhotoManager();
	}

	public void loadContext(Config config) {
		// Reads the saved combo index, defaulting to 0 (Manuel); saveContext writes the same key
		// back.
		cmdPanel.setDelayType(config.get("PlayerFrame", "PhotoSlideShow", 0));
	}

	public void saveContext(Config config) {
		config.set("PlayerFrame", "PhotoSlideShow", cmdPanel.getDelayType());
	}

	public void initPlayerFrame(MediaPlayerFrame frame) {
		frame.getWinPanel().setEnabledDecoreted(true);
		frame.getWinPanel().setEnabledMaximized(true);
	}

}
