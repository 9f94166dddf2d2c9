package org.galbetec.ihm.univers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaItemFilter;
import org.galbetec.data.MediaItemSorter;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.WEBClip;
import org.galbetec.ihm.MediaPlayerFrame;
import org.galbetec.playlist.operators.LastPlayed;
import org.galbetec.util.Config;

/**
 * @ PlayMode gérant la lecture des clips
 */

public class ClipMode extends PlayerMode  {
  ClipCommandPanel cmdPanel;

  /**
   * Retourn la panel Command associé au mode
   * @return CommandPanel
   */
  public CommandPanel getCommandPanel(){
    return this.cmdPanel;
  }

  /**
   * Initialisation des composants
   */
  protected void initComponents( ){
    this.cmdPanel = new ClipCommandPanel();
    this.cmdPanel.setBounds(10,3,this.cmdPanel.getPreferredSize().width,this.cmdPanel.getPreferredSize().height);
    this.setOsdRenderer(new ClipRenderer());
    this.setHeaderImage("clip.png");
  }

  /**
   * Installe les composants graphiques de l'interface pour ce mode
   */
  public void installComponents() {
    this.cmdPanel.setPlayer(getTvpanel().getPlayerScreen().getPlayer());
    getTvpanel().getTitlePanel().add(cmdPanel);
    getTvpanel().getTitlePanel().repaint();
    getTvpanel().setAudioMode(false);
    getTvpanel().getPlaylistPanel().setHeaderImage(getHeaderImage());
    this.cmdPanel.setPlayMode(false);
  }

  /**
   * Déinstalles les composants graphiques de l'interface pour ce mode
   */
  public void uninstallComponents() {
    this.cmdPanel.stopProgressBarTimer();
    getTvpanel().getTitlePanel().remove(cmdPanel);
    getTvpanel().getTitlePanel().repaint();
  }

  /**
   * Ajoute les listeners aux controles
   */
  public void addListeners(){
    this.cmdPanel.setListener( new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("ACTION_PLAYLIST")) {
          // Trier les clips par artiste
          MediaItemSorter.sort( getMediaManager().getMediaItems(), "getArtist" );
          showPlayList();
        } else if (e.getActionCommand().equals("ACTION_PLAYPAUSE")) {
          // Play/pause
          if (getTvpanel().getPlayerScreen().isPlaying())  {
            // Play/pause acts as stop when playing, so a second press restarts the clip from the
            // start rather than resuming.
            stop();
            cmdPanel.setPlayMode(false);
          }
          else
            play();
        } else if (e.getActionCommand().equals("ACTION_INFO")) {
          showOSD();
        } else if (e.getActionCommand().equals("ACTION_NEXT")) {
          playNext();
        } else if (e.getActionCommand().equals("ACTION_PREV")) {
          playPrev();
        }
      }
    });
  }
  /**
   * Stoppe la lecture de media
   */
  public void stop(){
    // The progress timer is stopped before the player so it does not poll a player that is
    // shutting down.
    cmdPanel.stopProgressBarTimer();
    super.stop();
    cmdPanel.setPlayMode(false);
  }

  /**
   * Lance l'affichage d'un clip vidéo
   */
  public void play(String channel){
    showPlayList();
  }

  /**
   * Lance l'affichage d'un clip vidéo
   */
  public void play( ) {
    getTvpanel().getOsdPanel().setVisible(false);
    // With no current media nothing is recorded or played; the OSD panel has already been hidden.
    if( getCurrentMedia()==null )
      return ;
    // Ajoute au derniers mediat playés
    LastPlayed.addFileToLastPlayed(getCurrentMedia());
    String path = getCurrentMedia().getPlayPath();
    if( path!=null ){
      // Options are passed to the player with the path: a 3000 ms MMS network cache and a blend
      // deinterlace filter for web clips.
      getTvpanel().play(path,new Object[]{":mms-caching=3000",":vout-filter=deinterlace",":deinterlace-mode=blend"});
      cmdPanel.setPlayMode(true);
      cmdPanel.startProgressBarTimer();
      // The OSD renderer is fed on a separate "UPDATEOSD" thread so loading clip details does not
      // block the caller; the OSD itself is then shown back on the Swing event thread.
      Thread t = new Thread(new Runnable(){
        public void run() {
          ((ClipRenderer)getOsdRenderer()).setMedia((WEBClip)getCurrentMedia());
          SwingUtilities.invokeLater(new Runnable(){
            public void run() {
              showOSD();
            }
          });
        }
      },"UPDATEOSD");
      t.start();
    }
    else {
      // A media with no play path stops whatever was playing instead of leaving the previous clip
      // running.
      getTvpanel().getPlayerScreen().stop();
    }
  }

  /**
   * Retourne le MediaManager associé ce mode
   * @return MediaManager
   */
  public MediaManager getMediaManager(){
    return MultiMediaManager.shareInstance().getWebClipManager();
  }

  /**
   * Chargement du contexte depuis le fichier de config INI
   * @param config
   */
  public void loadContext(Config config) {
    // The saved GUID is not used to pick a clip; any value, including the empty default, just
    // opens the playlist.
    play(config.get("PlayerFrame", "LastMedia", ""));
  }

  /**
   * Sauvegarde du contexte dans le fichier de config INI
   * @param config
   */
  public void saveContext(Config config) {
    // An empty string is stored when no media is current, matching the default read back by
    // loadContext.
    config.set("PlayerFrame", "LastMedia", getCurrentMedia()==null?"":getCurrentMedia().getGUID());
  }

  /**
   *  Init propriétés de la fenêtre
   */
  public void initPlayerFrame(MediaPlayerFrame frame){
    frame.getWinPanel().setEnabledDecoreted(true);
    frame.getWinPanel().setEnabledMaximized(true);
  }

  /**
   * Init les playlist de la liste des play-lists
   */
  public void initPlaylist(){
          // Ajout de la playlist en cours de lecture
          this.getTvpanel().getPlaylistPanel().clearPlaylist();
          if( getCurrentPlaylist()!=null )
            this.getTvpanel().getPlaylistPanel().addPlaylist("Lecture en cours",getCurrentPlaylist());
          this.getTvpanel().getPlaylistPanel().addPlaylist("Tous",getMediaManager().getMediaItems());
          Vector<MediaItem> fbtvs;
          // The "Le Top 100" playlist is optional; its stored references are resolved to media
          // items only when it exists.
          if( getMediaManager().getPlayListManager().getMediaPlayList("Le Top 100")!=null ){
          Vector<String> refs = getMediaManager().getPlayListManager().getMediaPlayList("Le Top 100").getMediaItems();
          fbtvs = getMediaManager().getMediaItems(refs);
          this.getTvpanel().getPlaylistPanel().addPlaylist("Le Top 100",fbtvs);
          }

          Vector<MediaItemFilter> filters = getMediaManager().getFilters();
          // Only the first filter of type BY_GENRE is turned into playlists; later ones are
          // ignored.
          for( int i=0; i<filters.size(); i++ ){
             MediaItemFilter f = (MediaItemFilter)filters.get(i);
             if( f.getFilter().equals("BY_GENRE") ){
                this.addFilteredItemsTagsToPlaylists(f);
                break;
             }
          }
          // Charge les playlists dynamiques
          loadDynamicPlaylists();
  }

  public boolean acceptMedia(MediaItem media){
    return ( media instanceof WEBClip) ;
  }
}
