/*
 * Base for the modes of the TV panel: it holds the current media, the current playlist and the
 * overlay renderer, and provides navigation and overlay placement on top of the subclass hooks.
 * The constructor runs initComponents and then addListeners. setTvpanel stores the panel and calls
 * installComponents, so every method that touches the panel needs it to have been called first.
 * playNext and playPrev find the current index and pass it to setCurrentMedia(int), which wraps it
 * and later runs play(MediaItem), which in turn calls the subclass play(). showOSD and
 * showPlayList toggle overlays sized from the panel's viewport, and each hides the other.
 */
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

public abstract class PlayerMode
{
  HPTVPanel tvpanel;
  MediaItem currentMedia = null;
  OSDRenderer osdRenderer;
  String headerImage = "";
  /**
   * May be null; playNext, playPrev and setCurrentMedia(int) then do nothing.
   */
  Vector<MediaItem> currentPlaylist;

  public abstract CommandPanel getCommandPanel();

  protected abstract void initComponents();

  protected abstract void addListeners();

  /**
   * Overridable hooks run here, before the subclass's own field initializers, so a field they
   * assign must not have an initializer in the subclass.
   */
  protected PlayerMode()
  {
    initComponents();
    addListeners();
  }

  public abstract void initPlayerFrame(MediaPlayerFrame mediaPlayerFrame);

  public abstract void installComponents();

  public abstract void uninstallComponents();

  public abstract void play(String browsePath);

  public abstract void play();

  public abstract boolean acceptMedia(MediaItem mediaItem);

  /**
   * A null item is ignored. Otherwise it becomes current before the subclass play() reads it back.
   */
  public void play(MediaItem media)
  {
    if (media == null)
      return;

    setCurrentMedia(media);
    play();
  }

  /**
   * Subclasses may override this without calling it; PhotoMode does.
   */
  public void stop()
  {
    getTvpanel().getOsdPanel().setVisible(false);
    getTvpanel().stop();
  }

  public abstract MediaManager getMediaManager();

  /**
   * Acts as a toggle: pressing it again with the same renderer visible hides the panel; otherwise
   * the panel is placed along the bottom of the viewport.
   */
  public void showOSD()
  {
    getTvpanel().getUniversPanel().setVisible(false);
    getTvpanel().getPlaylistPanel().setVisible(false);
    getTvpanel().showChannel(null);

    if (osdRenderer == null)
      return;

    if ((getTvpanel().getOsdPanel().isVisible()) && (getTvpanel().getOsdPanel().getRenderer() == osdRenderer))
      getTvpanel().getOsdPanel().setVisible(false);
    else
    {
      getTvpanel().getOsdPanel().setRenderer(osdRenderer);

      int lsbx = getTvpanel().getViewPort().getX();
      // The top starts at the viewport's bottom edge, raised 25 pixels in full mode, and is then
      // clamped to no lower than the player screen's bottom edge.
      int lsby = getTvpanel().getViewPort().getY() + getTvpanel().getViewPort().getHeight() + (getTvpanel().isFullMode() ? -25 : 0);
      lsby = Math.min(lsby, getTvpanel().getViewPort().getY() + getTvpanel().getPlayerScreen().getY() + getTvpanel().getPlayerScreen().getHeight());

      int lsbw = getTvpanel().getViewPort().getWidth();
      // Height scales with the viewport: a 728-pixel viewport gives 728 / 4.8533 = 150, unless
      // OSDHEIGHT is larger.
      int lsbh = Math.max(OSDPanel.OSDHEIGHT, (int) (getTvpanel().getViewPort().getHeight() / 4.8533333333333335D));

      int lswidth = lsbw;

      Rectangle bounds = new Rectangle(lsbx, lsby, lswidth, lsbh);
      getTvpanel().getOsdPanel().setOpaque(true);
      getTvpanel().getOsdPanel().setVisible(true, bounds, 5000);
    }
  }

  public void showPlayList()
  {
    getTvpanel().getUniversPanel().setVisible(false);
    getTvpanel().getOsdPanel().setVisible(false);
    if (getTvpanel().getPlaylistPanel().isVisible())
      getTvpanel().getPlaylistPanel().setVisible(false);
    else
    {
      // The panel sits just right of the viewport's right edge. In full mode it is inset 26 pixels
      // at the top and at the bottom: a 600-pixel viewport at y 0 gives y 26 and height 548.
      int lsbx = getTvpanel().getViewPort().getWidth() + getTvpanel().getViewPort().getX();
      int lsby = getTvpanel().getViewPort().getY() + (getTvpanel().isFullMode() ? 26 : 0);
      int lsbw = 244;
      int lsbh = getTvpanel().getViewPort().getHeight() - (getTvpanel().isFullMode() ? 52 : 0);

      // Cleared before initPlaylist so that only a listener installed by the mode's own
      // initPlaylist stays; the base version installs none.
      getTvpanel().getPlaylistPanel().setSelectListener(null);

      initPlaylist();

      Rectangle bounds = new Rectangle(lsbx, lsby, lsbw, lsbh);
      getTvpanel().getPlaylistPanel().setVisible(true, bounds);

      getTvpanel().getPlaylistPanel().displayPage(getCurrentMedia());
    }
  }

  public void initPlaylist()
  {
    // Publishes this mode's manager as the static current one before the lists are filled.
    MediaManager.setCurrentMediaManager(getMediaManager());
    getTvpanel().getPlaylistPanel().clearPlaylist();
    getTvpanel().getPlaylistPanel().addPlaylist("Tous", getMediaManager().getMediaItems());

    // The default playlist is resolved through the manager into full items and listed under its
    // own name after "Tous".
    Vector<MediaItem> fbtvs = getMediaManager().getPlayListManager().getDefaultPlayList().getFullMediaItems(getMediaManager());
    getTvpanel().getPlaylistPanel().addPlaylist(getMediaManager().getPlayListManager().getDefaultPlayList().getName(), fbtvs);
  }

  public void addFavorite()
  {
    // Without a current media nothing happens. An item unknown to the manager by GUID is first
    // registered in memory and in the database.
    if (getCurrentMedia() != null)
    {
      if (getMediaManager().getMediaItem(getCurrentMedia().getGUID()) == null)
      {
        getMediaManager().addMediaItem(getCurrentMedia());

        try
        {
          HPDB.insertMedia(getCurrentMedia());
        }
        catch (Exception ex)
        {
          // Database failures are only printed; the item stays in memory and the method goes on.
          ex.printStackTrace();
        }
      }

      // Added to the default playlist whether or not it was new to the manager, and the whole
      // playlist is then written back.
      getMediaManager().getPlayListManager().getDefaultPlayList().addMediaItem(getCurrentMedia());
      try
      {
        HPDB.updatePlaylist(getMediaManager().getPlayListManager().getDefaultPlayList(), getMediaManager().getMediaItemClass());
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }

  public void setCurrentMedia(int i)
  {
    if (getCurrentPlaylist() == null)
      return;

    // Out-of-range indices wrap around: with 5 items, -1 becomes 4 and 5 becomes 0.
    final int currentIndex = i < 0 ? this.getCurrentPlaylist().size() - 1 : i < this.getCurrentPlaylist().size() ? i : 0;
    // Play is deferred to the event queue, so getCurrentMedia() still returns the old item when
    // this method returns.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        play((MediaItem) getCurrentPlaylist().get(currentIndex));
      }
    });
  }

  public void playNext()
  {
    if (getCurrentPlaylist() == null)
      return;

    // With no current media, or media not in the playlist, the index is -1, so the next index is
    // 0, the first item.
    int currentIndex = getCurrentMedia() == null ? -1 : getCurrentPlaylist().indexOf(getCurrentMedia());
    setCurrentMedia(currentIndex + 1);
    // Runs before the deferred play, so it records the item that was current when the call
    // started.
    LastPlayed.addFileToLastPlayed(getCurrentMedia());
  }

  public void playPrev()
  {
    if (getCurrentPlaylist() == null)
      return;

    // No current media gives 1, so the previous index is 0. An item not in the list gives -1 - 1 =
    // -2, which wraps to the last item.
    int currentIndex = getCurrentMedia() == null ? 1 : getCurrentPlaylist().indexOf(getCurrentMedia());
    setCurrentMedia(currentIndex - 1);
    LastPlayed.addFileToLastPlayed(getCurrentMedia());
  }

  public MediaItem getCurrentMedia()
  {
    return this.currentMedia;
  }

  public void setCurrentMedia(MediaItem currentMedia)
  {
    this.currentMedia = currentMedia;
  }

  public HPTVPanel getTvpanel()
  {
    return this.tvpanel;
  }

  /**
   * Installing the components here ties setup to the panel; any earlier call that uses getTvpanel
   * would have no panel to work on.
   */
  public void setTvpanel(HPTVPanel tvpanel)
  {
    this.tvpanel = tvpanel;
    installComponents();
  }

  public OSDRenderer getOsdRenderer()
  {
    return this.osdRenderer;
  }

  public void setOsdRenderer(OSDRenderer osdRenderer)
  {
    this.osdRenderer = osdRenderer;
  }

  public String getHeaderImage()
  {
    return this.headerImage;
  }

  public void setHeaderImage(String headerImage)
  {
    this.headerImage = headerImage;
  }

  /**
   * No-op by default; modes with persistent settings override it together with saveContext.
   */
  public void loadContext(Config config)
  {
  }

  public void saveContext(Config config)
  {
  }

  public Vector<MediaItem> getCurrentPlaylist()
  {
    return this.currentPlaylist;
  }

  public void setCurrentPlaylist(Vector<MediaItem> currentPlaylist)
  {
    this.currentPlaylist = currentPlaylist;
  }

  protected void loadDynamicPlaylists()
  {
    // Each dynamic playlist is listed under its id.
    int taille = getMediaManager().getDynamicPlaylistManager().getPlaylists().size();
    for (int i = 0; i < taille; i++)
    {
      DynamicPlaylist dyna = (DynamicPlaylist) getMediaManager().getDynamicPlaylistManager().getPlaylists().get(i);

      Vector<MediaItem> items = dyna.getMediaItems().toVector();
      getTvpanel().getPlaylistPanel().addPlaylist(dyna.getId(), items);
    }
  }

  protected void addFilteredItemsTagsToPlaylists(MediaItemFilter filter)
  {
    // One playlist entry per tag of the filter, each holding the items that match that tag.
    StringList tags = getMediaManager().getMediaItemFilterTag(filter);
    for (String tag : tags)
    {
      Vector<MediaItem> medias = getMediaManager().getMediaItems(filter, tag);
      getTvpanel().getPlaylistPanel().addPlaylist(tag, medias);
    }
  }
}
