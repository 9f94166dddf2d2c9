/*
 * Shows still photos as a slide show inside the shared TV panel, built on the navigation and
 * overlay logic inherited from PlayerMode. The superclass constructor builds the command panel and
 * slide panel, and setTvpanel then attaches them through installComponents. Command panel actions
 * drive next, previous, pause, rotation and stop. A single-shot Swing timer advances the show:
 * play() shows the current photo and arms the timer, and the timer calls playNext, which reaches
 * play() again through the deferred setCurrentMedia(int). Photos are picked from the playlist
 * panel, where a file chooser can also turn a whole directory into the current playlist.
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
import org.galbetec.data.Photo;
import org.galbetec.ihm.MediaItemEditDialog;
import org.galbetec.ihm.MediaPlayerFrame;
import org.galbetec.ihm.mediaplayer.SlideShowPanel;
import org.galbetec.util.Config;
import org.galbetec.util.FreeNavService;
import org.galbetec.util.ImageUtil;

public class PhotoMode extends PlayerMode {
	/**
	 * Assigned in initComponents, which the superclass constructor runs before this class's field
	 * initializers; these two fields must keep having no initializer, or the value set there would
	 * be overwritten with null.
	 */
	PhotoCommandPanel cmdPanel;
	SlideShowPanel photoPanel;

	@Override
	public CommandPanel getCommandPanel() {
		return cmdPanel;
	}

	@Override
	protected void initComponents() {
		cmdPanel = new PhotoCommandPanel();
		cmdPanel.setBounds(10, 3, cmdPanel.getPreferredSize().width,
				cmdPanel.getPreferredSize().height);

		photoPanel = new SlideShowPanel();
		photoPanel.setEnabled(false);
		photoPanel.setOpaque(false);

		// With no renderer, the inherited showOSD only hides the other overlays and returns.
		setOsdRenderer(null);
		setHeaderImage("photo.png");
	}

	@Override
	public void installComponents() {
		// Needs the TV panel, so this runs from setTvpanel and not from the constructor.
		getTvpanel().getTitlePanel().add(cmdPanel);
		getTvpanel().getTitlePanel().repaint();

		getTvpanel().getPlaylistPanel().setHeaderImage(getHeaderImage());
		getTvpanel().getBlackPanel().setLayout(new BorderLayout());
		getTvpanel().getBlackPanel().add(photoPanel, BorderLayout.CENTER);
		getTvpanel().getBlackPanel().setEnabled(false);
		getTvpanel().setAudioMode(false);
		// The video screen is hidden because photos are drawn by the slide panel placed on the
		// black panel.
		getTvpanel().getPlayerScreen().setVisible(false);
		getTvpanel().recomputeLayout();
		getTvpanel().validate();
	}

	@Override
	public void uninstallComponents() {
		getTvpanel().getTitlePanel().remove(cmdPanel);
		getTvpanel().getBlackPanel().remove(photoPanel);
		getTvpanel().getBlackPanel().setEnabled(false);
	}

	@Override
	public void addListeners() {
		cmdPanel.setListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (e.getActionCommand().equals("ACTION_NEXT"))
					playNext();
				else if (e.getActionCommand().equals("ACTION_PREV"))
					playPrev();
				else if (e.getActionCommand().equals("ACTION_PLAYLIST"))
					showPlayList();
				else if (e.getActionCommand().equals("ACTION_PLAYPAUSE"))
					playPause();
				else if (e.getActionCommand().equals("ACTION_TURNRIGHT")) {
					// Stopping and re-arming the timer around a rotation restarts the slide delay,
					// so the rotated photo stays up for a full interval.
					stopSpy();
					photoPanel.turnRight();
					startSpy();
				}

				else if (e.getActionCommand().equals("ACTION_TURNLEFT")) {
					stopSpy();
					photoPanel.turnLeft();
					startSpy();
				} else if (e.getActionCommand().equals("ACTION_STOP"))
					stop();
			}
		});
	}

	/**
	 * The path is ignored; this only toggles the playlist panel, from which photos are chosen.
	 */
	@Override
	public void play(String source) {
		showPlayList();
	}

	/**
	 * Read only when the slide timer fires: while true the timer re-arms itself instead of
	 * advancing, so pausing holds the photo without cancelling the timer.
	 */
	boolean paused = false;

	@Override
	public void stop() {
		paused = false;
		stopSpy();
		photoPanel.setSlide(null);
	}

	@Override
	public void play() {
		// A pending timer is stopped first so that only one advance chain runs; startSpy at the
		// end arms a fresh one for the new slide. A new play also clears any pause.
		stopSpy();

		paused = false;
		getTvpanel().getOsdPanel().setVisible(false);
		// With no current media, the method returns before arming any timer, so the slide show
		// halts.
		if (getCurrentMedia() == null)
			return;

		photoPanel.setSlide(ImageUtil.toUrl(getCurrentMedia().getPath()));
		startSpy();
	}

	public void playPause() {
		paused = !paused;
	}

	Timer spyTimer;

	private void startSpy() {
		// delay type 0 disables the automatic slide show
		int delay = (cmdPanel.getDelayType() == 0) ? 0
				: (cmdPanel.getDelayType() == 1) ? 5
						: 10;
		// Delay type 1 gives 5 seconds, so a 5000 ms timer. Any type other than 0 and 1 gives 10
		// seconds. With type 0 the timer is built but never started.
		spyTimer = new Timer(delay * 1000, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Advancing goes through playNext, the deferred play and play(), which calls
				// startSpy again, so the show runs one slide per timer. When paused, the same
				// timer is restarted and checks again after the same delay.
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

	/**
	 * A timer that has already fired, or was never started because the delay was 0, is not running
	 * and stays referenced until startSpy replaces it.
	 */
	private void stopSpy() {
		if (spyTimer != null && spyTimer.isRunning()) {
			spyTimer.stop();
			spyTimer = null;
		}
	}

	/**
	 * Replaces the base version: it does not set the current media manager or add the default
	 * playlist. "Lecture en cours" appears only when a current playlist exists. Only the first
	 * filter named BY_ALBUM contributes its tags.
	 */
	@Override
	public void initPlaylist() {
		getTvpanel().getPlaylistPanel().clearPlaylist();
		if (getCurrentPlaylist() != null)
			getTvpanel().getPlaylistPanel().addPlaylist(
					"Lecture en cours", getCurrentPlaylist());
		getTvpanel().getPlaylistPanel().addPlaylist(
				"Tous", getMediaManager().getMediaItems());

		Vector<MediaItemFilter> filters = getMediaManager()
				.getFilters();
		for (int i = 0; i < filters.size(); i++) {
			MediaItemFilter filter = filters.get(i);
			if (filter.getFilter().equals("BY_ALBUM")) {
				addFilteredItemsTagsToPlaylists(filter);
				break;
			}
		}

		// Set after showPlayList has cleared the listener, so this chooser-based selection is the
		// one that stays active for photos.
		getTvpanel().getPlaylistPanel().setSelectListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						MediaItemEditDialog.MediaItemFileChooser chooser = new MediaItemEditDialog.MediaItemFileChooser(null,
								4);
						if (chooser.showOpenDialog(getTvpanel()) == JFileChooser.APPROVE_OPTION) {

							File file = chooser.getSelectedFile();
							FreeNavService nav = new FreeNavService();
							MediaItem item = null;
							// All files in the chosen file's directory become the new playlist.
							// The item whose path equals the chosen file is the one played; if
							// none matches, item stays null, play(MediaItem) does nothing, but the
							// playlist is still replaced.
							List<?> fitems = nav.getMediaFile(
									file.getParentFile(), false, false, false,
									true, false, null);
							Vector<MediaItem> items = new Vector<MediaItem>();
							for (int i = 0; i < fitems.size(); i++) {
								MediaItem mi = nav.makeMediaItem(((File) fitems
										.get(i)).getAbsolutePath());
								if (mi.getPath().equals(file.getAbsolutePath()))
									item = mi;
								items.add(mi);
							}
							setCurrentPlaylist(items);
							play(item);
							getTvpanel().getPlaylistPanel().setVisible(false);
						}
					}
				});
	}

	@Override
	public MediaManager getMediaManager() {
		return MultiMediaManager.shareInstance().getPhotoManager();
	}

	@Override
	public void loadContext(Config config) {
		// Defaults to 0, so with no saved setting the slides do not advance on their own.
		cmdPanel.setDelayType(config.get("PlayerFrame",
				"PhotoSlideShow", 0));
	}

	@Override
	public void saveContext(Config config) {
		config.set("PlayerFrame", "PhotoSlideShow",
				cmdPanel.getDelayType());
	}

	@Override
	public void initPlayerFrame(MediaPlayerFrame frame) {
		frame.getWinPanel().setEnabledDecoreted(true);
		frame.getWinPanel().setEnabledMaximized(true);
	}

	@Override
	public boolean acceptMedia(MediaItem medit) {
		// Only Photo items are accepted, whatever manager they come from.
		return (medit instanceof Photo);
	}
}
