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

/**
 * @ PlayMode gérant la lecture des DVD
 */

public class DVDMode extends PlayerMode  {
  DVDCommandPanel cmdPanel;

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
    this.cmdPanel = new DVDCommandPanel();
    this.cmdPanel.setBounds(10,3,this.cmdPanel.getPreferredSize().width,this.cmdPanel.getPreferredSize().height);
    this.setOsdRenderer(null);
    this.setHeaderImage("dvd.png");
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
    getTvpanel().recomputeLayout();
    getTvpanel().validate();
  }

  /**
   * Déinstalle les composants graphiques de l'interface pour ce mode
   */
  public void uninstallComponents() {
    getTvpanel().getTitlePanel().remove(cmdPanel);
  }


  /**
   * Ajoute les listeners aux controles
   */
  public void addListeners(){
    this.cmdPanel.setListener( new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("ACTION_CHAPITERNEXT")) {
          getTvpanel().getPlayerScreen().sendKeyAction("key-chapter-next");
        } else if (e.getActionCommand().equals("ACTION_CHAPTERPREV")) {
          getTvpanel().getPlayerScreen().sendKeyAction("key-chapter-prev");
        } else if (e.getActionCommand().equals("ACTION_TITLENEXT")) {
          getTvpanel().getPlayerScreen().sendKeyAction("key-title-next");
        } else if (e.getActionCommand().equals("ACTION_TITLEPREV")) {
          getTvpanel().getPlayerScreen().sendKeyAction("key-title-prev");
        } else if (e.getActionCommand().equals("ACTION_PLAYPAUSE")) {
          playPause();
        } else if (e.getActionCommand().equals("ACTION_STOP")) {
          stop();
        } else if (e.getActionCommand().equals("ACTION_CHGLANG")) {
         // Audio and subtitle track switches are only sent while playing, since key actions need
         // an active stream.
         if( getTvpanel().getPlayerScreen().isPlaying() )
          getTvpanel().getPlayerScreen().sendKeyAction("key-audio-track");
        } else if (e.getActionCommand().equals("ACTION_CHGSUBTITLE")) {
         if( getTvpanel().getPlayerScreen().isPlaying() )
         getTvpanel().getPlayerScreen().sendKeyAction("key-subtitle-track");
        }
      }
    });
  }

  /**
   * Lance l'affichage d'un DVD
   */
  public void play(MediaItem item){
    // The item and string arguments are ignored; a DVD mode always plays the disc in the drive.
    play();
  }

  /**
   * Lance l'affichage d'un DVD
   */
  public void play(String str){
    play();
  }

  /**
   * Stoppe la lecture de media
   */
  public void stop(){
    cmdPanel.stopProgressBarTimer();
    super.stop();
  }

  /**
   * Lance l'affichage d'un DVD
   */
  public void play() {
    getTvpanel().getOsdPanel().setVisible(false);
    FreeNavService nav = new FreeNavService();
    Vector<File> drives = nav.getCDDVDDrive();
    if( drives.isEmpty() )
      return;
    // Only the first optical drive found is used; with no drive play() returns without touching
    // the player.
    String drive = drives.get(0).toString();
    // The ":\" suffix is removed from the drive name, and on Windows a single ":" is added back
    // when building the dvdsimple URL.
    drive = StringUtil.gsub(drive,":\\","");
    // Two-letter "en" from the settings is mapped to "eng" for the player's language options;
    // other codes are passed through lowercased.
    String audiolang = HPConf.getString(HPConf.DVD_AUDIO).toLowerCase();
    if( audiolang.equals("en") )
      audiolang = "eng";
    String spulang = HPConf.getString(HPConf.DVD_SPU).toLowerCase();
    if( spulang.equals("en") )
      spulang = "eng";
    // S/PDIF output is requested only when stereo mode is off; otherwise "no-spdif" is passed.
    getTvpanel().play("dvdsimple://"+drive+(IOUtil.isWin()?":":""),
         new Object[]{!HPConf.getBool(HPConf.SERVICES_STEREO_MODE)?":spdif":"no-spdif",":audio-language="+audiolang,":sub-language="+spulang,":vout-filter=deinterlace",":deinterlace-mode=blend"});

    cmdPanel.startProgressBarTimer();
  }

  /**
   * PlayPause du player actuel
   */
  public void playPause(){
    // Play starts a fresh DVD playback only when the player is neither playing nor paused;
    // otherwise pause toggles the current state.
    if( !getTvpanel().getPlayerScreen().isPlaying() && !getTvpanel().getPlayerScreen().isPaused())
      play();
    else
      getTvpanel().getPlayerScreen().pause();
  }


  /**
   * Aucun MediaManager pour ce mode
   * @return null
   */
  public MediaManager getMediaManager(){
    // This mode has no media library, so callers of getMediaManager must accept null.
    return null;
  }

  /**
   * Chargement du contexte depuis le fichier de config INI
   * @param config
   */
  public void loadContext(Config config) {

  }

  /**
   * Sauvegarde du contexte dans le fichier de config INI
   * @param config
   */
  public void saveContext(Config config) {

  }

  /**
   * Init propriétés de la fenêtre
   */
  public void initPlayerFrame(MediaPlayerFrame frame){
    frame.getWinPanel().setEnabledDecoreted(true);
    frame.getWinPanel().setEnabledMaximized(true);
  }



  /**
   * Retourne vrai si le media est accepté
   */
  public boolean acceptMedia(MediaItem media){
    // No media item is ever accepted, so library items are never routed to this mode.
    return false;
  }

}
