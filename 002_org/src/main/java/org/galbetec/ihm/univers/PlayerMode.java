package org.galbetec.ihm.univers;

import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaItemFilter;
import org.galbetec.data.MediaManager;
import org.galbetec.database.HPDB;
import org.galbetec.ihm.MediaPlayerFrame;
import org.galbetec.ihm.mediaplayer.HPTVPanel;
import org.galbetec.ihm.mediaplayer.OSDPanel;
import org.galbetec.ihm.mediaplayer.OSDRenderer;
import org.galbetec.playlist.DynamicPlaylist;
import org.galbetec.playlist.operators.LastPlayed;
import org.galbetec.util.Config;
import org.galbetec.util.java.StringList;

/**
 * Abstract class that defines a player mode
 */
public abstract class PlayerMode {

	HPTVPanel tvpanel;
	MediaItem currentMedia = null;
	OSDRenderer osdRenderer;
	String headerImage = "";
	Vector<MediaItem> currentPlaylist;

	/**
	 * Abstract constructor the class calls initComponents and addListeners.
	 */
	protected PlayerMode() {
		// Both hooks run during the superclass constructor, before subclass field initializers;
		// subclasses must not rely on initialized fields in them, and anything assigned here is
		// overwritten if the subclass field has an initializer.
		initComponents();
		addListeners();
	}

	/**
	 * Return the command panel of the mode.
	 * 
	 * @return The command panel of the mode.
	 */
	public abstract CommandPanel getCommandPanel();

	/**
	 * Called in the constructor to initialize all ui components and variables.
	 */
	protected abstract void initComponents();

	/**
	 * Called in the constructor to add listeners to the ui components.
	 */
	protected abstract void addListeners();

	public abstract void initPlayerFrame(MediaPlayerFrame frame);

	/**
	 * Called when the mode is installed into the player. This place and init
	 * all components necessaries to the displaying of the track.
	 */
	public abstract void installComponents();

	/**
	 * Called when the mode is uninstalled into the player. This must remove all
	 * compoents installed in the installComponents methods.
	 */
	public abstract void uninstallComponents();

	/**
	 * Play a medium defined by the name.
	 * 
	 * @param name
	 *            Name of the track to play.
	 */
	public abstract void play(String name);

	/**
	 * Play the current defined track, set by the setCurrentMedia method.
	 */
	public abstract void play();

	/**
	 * Play a medium defined by the item.
	 * 
	 * @param item
	 *            MediaItem of the track to play.
	 */
	public void play(MediaItem item) {
		if (item == null)
			return;
		// The item does not need to belong to the current playlist; playNext then finds index -1
		// and restarts from 0.
		setCurrentMedia(item);
		play();
	}

	/**
	 * Stop the current media
	 */
	public void stop() {
		getTvpanel().getOsdPanel().setVisible(false);
		getTvpanel().stop();
	}

	/**
	 * get the MediaManager related to the mode.
	 */
	public abstract MediaManager getMediaManager();

	/**
	 * Toggle the OSD drawn by the renderer of the mode. The univers panel and
	 * the PlayListPanel are hidden.
	 */
	public void showOSD() {
		getTvpanel().getUniversPanel().setVisible(false);
		getTvpanel().getPlaylistPanel().setVisible(false);
		getTvpanel().showChannel(null);
		// The panels are hidden even when the mode has no renderer.
		if (osdRenderer == null)
			return;
		// Showing the same renderer twice toggles it off; switching renderers always shows it.
		if (getTvpanel().getOsdPanel().isVisible()
				&& getTvpanel().getOsdPanel().getRenderer() == osdRenderer)
			getTvpanel().getOsdPanel().setVisible(false);
		else {
			getTvpanel().getOsdPanel().setRenderer(osdRenderer);
			int x = getTvpanel().getViewPort().getX();
			int y = getTvpanel().getViewPort().getY()
					+ getTvpanel().getViewPort().getHeight()
					+ (getTvpanel().isFullMode() ? -25 : 0);
			// The OSD top is clamped so it never starts below the bottom of the player screen.
			y = Math.min(y, getTvpanel().getViewPort().getY()
					+ getTvpanel().getPlayerScreen().getY()
					+ getTvpanel().getPlayerScreen().getHeight());
			int width = getTvpanel().getViewPort().getWidth();
			// Height is about a fifth of the view port (for example 728 / 4.8533 = 150) but never
			// less than OSDPanel.OSDHEIGHT.
			int height = Math.max(OSDPanel.OSDHEIGHT, (int) (getTvpanel()
					.getViewPort().getHeight() / 4.85333333333333333333));
			Rectangle bounds = new Rectangle(x, y, width, height);
			getTvpanel().getOsdPanel().setOpaque(true);
			// OSD is shown for 5000 ms.
			getTvpanel().getOsdPanel().setVisible(true, bounds, 5000);
		}

	}

	/**
	 * Show the playlist at the right side of the view port and page to the
	 * current media. If the panel is displayed it is hidden.
	 */
	public void showPlayList() {
		getTvpanel().getUniversPanel().setVisible(false);
		getTvpanel().getOsdPanel().setVisible(false);
		if (getTvpanel().getPlaylistPanel().isVisible())
			getTvpanel().getPlaylistPanel().setVisible(false);
		else {
			int x = getTvpanel().getViewPort().getWidth()
					+ getTvpanel().getViewPort().getX();
			int y = getTvpanel().getViewPort().getY()
					+ (getTvpanel().isFullMode() ? 26 : 0);
			// The select listener is cleared before initPlaylist so that only a listener installed
			// there by a subclass stays active.
			getTvpanel().getPlaylistPanel().setSelectListener(null);
			initPlaylist();
			int width = 244;
			// In full mode 26 pixels are removed at the top and bottom (52 in all) to keep the
			// panel clear of the bars.
			int height = getTvpanel().getViewPort().getHeight()
					- (getTvpanel().isFullMode() ? 52 : 0);
			Rectangle bounds = new Rectangle(x, y, width, height);
			getTvpanel().getPlaylistPanel().setVisible(true, bounds);
			getTvpanel().getPlaylistPanel().displayPage(getCurrentMedia());
		}
	}

	/**
	 * Init the PlayList: clears it, then adds all media and the default
	 * playlist.
	 */
	public void initPlaylist() {
		// Registers this mode's manager as current before the playlist panel is filled.
		MediaManager.setCurrentMediaManager(getMediaManager());
		getTvpanel().getPlaylistPanel().clearPlaylist();
		getTvpanel().getPlaylistPanel().addPlaylist("Tous",
				getMediaManager().getMediaItems());
		Vector fbtvs = getMediaManager().getPlayListManager()
				.getDefaultPlayList().getFullMediaItems(getMediaManager());
		getTvpanel().getPlaylistPanel().addPlaylist(
				getMediaManager().getPlayListManager().getDefaultPlayList()
						.getName(), fbtvs);

	}

	/**
	 * Add the current media to default playlist.
	 */
	public void addFavorite() {
		if (getCurrentMedia() != null) {
			// The item is added to the manager and database only when its GUID is unknown;
			// database errors are printed and do not stop the playlist update.
			if (getMediaManager().getMediaItem(getCurrentMedia().getGUID()) == null) {
				getMediaManager().addMediaItem(getCurrentMedia());
				try {
					HPDB.insertMedia(getCurrentMedia());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			getMediaManager().getPlayListManager().getDefaultPlayList()
					.addMediaItem(getCurrentMedia());
			try {
				HPDB.updatePlaylist(getMediaManager().getPlayListManager()
						.getDefaultPlayList(), getMediaManager()
						.getMediaItemClass());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Play, later on the event thread, the track at the given index of the
	 * current playlist. Indexes out of range wrap around.
	 * 
	 * @param index
	 *            The index of the track in the current playlist.
	 */
	public void setCurrentMedia(final int index) {
		if (getCurrentPlaylist() != null) {
			// Wraps: any negative index goes to the last item and any index at or past the end
			// goes to 0; with an empty playlist the deferred get throws.
			final int currentIndex = index < 0 ? getCurrentPlaylist().size() - 1
					: (index < getCurrentPlaylist().size() ? index : 0);
			// Playback is deferred, so getCurrentMedia still returns the old item until the
			// runnable runs.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					play((MediaItem) getCurrentPlaylist().get(currentIndex));
				}
			});
		}
	}

	/**
	 * Play the next track in the current playlist.
	 */
	public void playNext() {
		if (getCurrentPlaylist() != null) {

			// With no current media, or media not in the list (indexOf -1), this starts at index
			// 0.
			int currentIndex = getCurrentMedia() == null ? -1 : getCurrentPlaylist()
					.indexOf(getCurrentMedia());
			setCurrentMedia(currentIndex + 1);
			// Because playback is deferred, this records the media that was current before
			// advancing.
			LastPlayed.addFileToLastPlayed(getCurrentMedia());
		}
	}

	/**
	 * Play the previous track in the current playlist.
	 */
	public void playPrev() {
		if (getCurrentPlaylist() != null) {

			// With no current media this gives index 0; media not in the list gives -2, which
			// wraps to the last item.
			int currentIndex = getCurrentMedia() == null ? 1 : getCurrentPlaylist()
					.indexOf(getCurrentMedia());
			setCurrentMedia(currentIndex - 1);
			LastPlayed.addFileToLastPlayed(getCurrentMedia());
			
		}
	}

	/** 
	 * @return Returns the currentMedia.
	 */
	public MediaItem getCurrentMedia() {
		return currentMedia;
	}

	/**
	 * @param currentMedia
	 *            The currentMedia to set.
	 */
	public void setCurrentMedia(MediaItem currentMedia) {
		this.currentMedia = currentMedia;
	}

	
	public HPTVPanel getTvpanel() {
		return tvpanel;
	}

	
	public void setTvpanel(HPTVPanel tvpanel) {
		this.tvpanel = tvpanel;
		// Assigning the panel also installs this mode's components; getTvpanel returns null until
		// this is called.
		installComponents();
	}

	
	public OSDRenderer getOsdRenderer() {
		return osdRenderer;
	}

	
	public void setOsdRenderer(OSDRenderer osdRenderer) {
		this.osdRenderer = osdRenderer;
	}

	/**
	 * @return Returns the headerImage.
	 */
	public String getHeaderImage() {
		return headerImage;
	}

	/**
	 * @param headerImage
	 *            The headerImage to set.
	 */
	public void setHeaderImage(String headerImage) {
		this.headerImage = headerImage;
	}

	public void loadContext(Config config) {

	}

	public void saveContext(Config config) {
	}

	/**
	 * @return Returns the currentPlaylist.
	 */
	public Vector<MediaItem> getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * @param currentPlaylist
	 *            The currentPlaylist to set.
	 */
	public void setCurrentPlaylist(Vector<MediaItem> currentPlaylist) {
		this.currentPlaylist = currentPlaylist;
	}

	protected void loadDynamicPlaylists() {
		int taille = getMediaManager().getDynamicPlaylistManager()
				.getPlaylists().size();
		for (int i = 0; i < taille; i++) {
			DynamicPlaylist dyna = (DynamicPlaylist) getMediaManager()
					.getDynamicPlaylistManager().getPlaylists().get(i);
			Vector items = dyna.getMediaItems().toVector();
			getTvpanel().getPlaylistPanel().addPlaylist(dyna.getId(), items);
		}
	}

	protected void addFilteredItemsTagsToPlaylists(MediaItemFilter filter) {
		StringList tags = getMediaManager().getMediaItemFilterTag(filter);
		for (String tag : tags) {
			Vector medias = getMediaManager().getMediaItems(filter, tag);
			getTvpanel().getPlaylistPanel().addPlaylist(tag, medias);
		}
	}
}
