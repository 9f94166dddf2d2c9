/*
 * The radio mode of the player builds the radio command bar and a song info panel and installs
 * them into the shared TV panel. It reacts to the bar's command strings by showing playlists,
 * adding a favourite, toggling playback, starting or stopping a recording, or showing the OSD.
 * play() builds VLC options from the current media's path and starts playback. It then loads the
 * station into the RadioRenderer on a background thread before showing the OSD on the Swing
 * thread, and starts a timer that polls the current song into RadioPanel. stop() resets the play
 * icon, halts the timer and hides the song. initPlaylist fills the playlist panel and then fetches
 * the Shoutcast lists in the background, caching them in fields.
 */
package org.galbetec.ihm.univers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaItemSorter;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.Music;
import org.galbetec.data.WEBRadio;
import org.galbetec.ihm.MediaPlayerFrame;
import org.galbetec.ihm.mediaplayer.JVLC.JLibVLCWrapper;
import org.galbetec.ihm.mediaplayer.MusicPanel;
import org.galbetec.ihm.mediaplayer.WVLC.VLCWrapper;
import org.galbetec.recorder.VLCRecorder;
import org.galbetec.util.Config;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.ShoutcastParser;

public class RadioMode extends PlayerMode {

    RadioCommandPanel cmdPanel;
    RadioPanel infoPanel;
    /**
     * Repeating Swing timer, created once and reused across plays, that refreshes the current
     * song.
     */
    private Timer updateTimer; // Timer pour raffraichir programms

    /**
     * Constructor
     */
    public RadioMode() {
    }

    @Override
    public CommandPanel getCommandPanel() {
        return cmdPanel;
    }

    @Override
    protected void initComponents() {
        // cmdPanel is created here and later used by installComponents, addListeners, play and
        // stop. It is placed at (10,3) with its preferred 185x25 size.
        cmdPanel = new RadioCommandPanel();
        cmdPanel.setLEDText("RADIO");
        cmdPanel.setBounds(10, 3,
                cmdPanel.getPreferredSize().width,
                cmdPanel.getPreferredSize().height);

        setOsdRenderer(new RadioRenderer());
        setHeaderImage("webradio.png");
    }

    @Override
    public void installComponents() {
        getTvpanel().getTitlePanel().add(cmdPanel);
        getTvpanel().getTitlePanel().repaint();
        getTvpanel().getPlaylistPanel().setHeaderImage(getHeaderImage());

        getTvpanel().getBlackPanel().setLayout(new BorderLayout());
        // The info panel is created lazily and kept after uninstall, so the same instance is added
        // back on each install.
        if (infoPanel == null) {
            infoPanel = new RadioPanel();
            infoPanel.setOpaque(true);
        }
        getTvpanel().getBlackPanel().add(infoPanel, BorderLayout.CENTER);
        getTvpanel().getBlackPanel().setEnabled(true);
        // Audio mode is the default on install. play() switches it off for rtsp streams.
        getTvpanel().setAudioMode(true);

        getTvpanel().recomputeLayout();
        getTvpanel().validate();
    }

    @Override
    public void uninstallComponents() {
        // Both panels are removed but kept, so a later install reuses them.
        getTvpanel().getTitlePanel().remove(cmdPanel);
        getTvpanel().getBlackPanel().remove(infoPanel);
        getTvpanel().getBlackPanel().setEnabled(false);
        getTvpanel().getTitlePanel().repaint();
    }

    @Override
    public void addListeners() {
        cmdPanel.setListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                /*
                 * Playlist
                 */
                if (e.getActionCommand().equals("ACTION_PLAYLIST")) {

                    // The radio items are sorted on the getTitle key before the list is shown.
                    MediaItemSorter.sort(getMediaManager().getMediaItems(), "getTitle");
                    showPlayList();
                } /*
                 * Add Favorite
                 */ else if (e.getActionCommand().equals("ACTION_ADDFAVORITE")) {
                    addFavorite();
                    /* click bouton Play/Pause */
                } else if (e.getActionCommand().equals("ACTION_PLAYPAUSE")) {
                    // The toggle follows the player screen's real state, not the icon on the
                    // button.
                    if (getTvpanel().getPlayerScreen().isPlaying()) {
                        stop();
                    } else {
                        play();
                    }
                } else if (e.getActionCommand().equals("ACTION_RECORD")) {
                    if (!VLCRecorder.shareInstance().isRecording()) {// Start rec
                        if (getTvpanel().getPlayerScreen().isPlaying()) {
                            // The recording name is "<display title> - yyyy-MM-dd HH-mm". It is
                            // cleaned by IOUtil and given the extension set in VLC_REC_AMUX inside
                            // the record folder.
                            String name = new StringBuilder(String.valueOf(getCurrentMedia().getDisplayTitle())).append(" - ")
                                    .append(new SimpleDateFormat("yyyy-MM-dd HH-mm").format(new Date())).toString();
                            File destfile = new File(IOUtil.getRecordPath(), new StringBuilder(String.valueOf(IOUtil.cleanString(name))).append(".").append(HPConf.getString(HPConf.VLC_REC_AMUX)).toString());
                            try {
                                VLCRecorder.shareInstance().startRecord(getCurrentMedia(), destfile.getAbsolutePath());
                                cmdPanel.setRecMode(true);
                            } catch (Exception ex) {
                                // On failure the record icon is left in its idle state.
                                ex.printStackTrace();
                                System.out.println("Error starting record radio");
                            }
                        } else {
                            String title = "Information";
                            String message = "Pour pouvoir enregistrer une radio, il faut démarrer la lecture d'une radio.";
                            JOptionPane.showMessageDialog(getTvpanel(), message, title, JOptionPane.WARNING_MESSAGE);
                        }
                    } else {
                        // A running recording is stopped here only when the recorder's media is a
                        // web radio. Otherwise the click does nothing and the icon stays
                        // unchanged.
                        if (VLCRecorder.shareInstance().getMedia() instanceof WEBRadio) {
                            VLCRecorder.shareInstance().stopRecord();
                            cmdPanel.setRecMode(false);
                        }
                    }
                } /* click LED pour affichage OSD */ else if (e.getActionCommand().equals("ACTION_INFO")) {
                    showOSD();
                }
            }
        });
    }

    @Override
    public void stop() {
        // The base class stops playback first, then the bar, timer and song panel are reset.
        super.stop();
        cmdPanel.setPlayMode(false);
        stopUpdateProgrammTimer();
        infoPanel.setMusic(null);
    }

    @Override
    public void play(String channel) {
        // The channel argument is ignored; the playlist is shown instead.
        showPlayList();
    }

    @Override
    public void play() {

        // Polling is halted before the null check, so a missing current media leaves no timer
        // running.
        stopUpdateProgrammTimer();
        getTvpanel().getOsdPanel().setVisible(false);
        if (getCurrentMedia() == null) {
            return;
        }
        String playpath = getCurrentMedia().getPlayPath();
        Object options[] = (Object[]) null;
        // For rtsp streams, the text after the last '&' in getPath becomes an extra VLC option: a
        // path ending in "&foo=1" gives ":foo=1". With no '&' the index is -1 and the whole path
        // is used. Audio mode is turned off here.
        if (playpath.startsWith("rtsp://mafreebox")) {
            // Find last & for getting mrl string
            int index = getCurrentMedia().getPath().lastIndexOf("&");
            options = new Object[]{(HPConf.getBool(HPConf.SERVICES_STEREO_MODE) ? "no-spdif" : ":spdif"),
                        ":rtp-client-port=" + HPConf.getInt(HPConf.VLC_RTP_CLIENT_PORT),
                        ":" + getCurrentMedia().getPath().substring(index + 1, getCurrentMedia().getPath().length())
                    };
            getTvpanel().setAudioMode(false);
        } else {
            // Other streams get 3000 ms HTTP and MMS caching and stay in audio mode.
            options = new Object[]{(HPConf.getBool(HPConf.SERVICES_STEREO_MODE) ? "no-spdif" : ":spdif"),
                        ":http-caching=3000",
                        ":mms-caching=3000"
                    };
            getTvpanel().setAudioMode(true);
        }
        // Both VLC wrappers receive --repeat as a volatile init option before play is called.
        VLCWrapper.setVolatilleInitOptions(new String[]{"--repeat"});
        JLibVLCWrapper.setVolatilleInitOptions(new String[]{"--repeat"});
        getTvpanel().play(playpath, options);
        cmdPanel.setPlayMode(true);
        // Update osdpanel
        Thread t = new Thread(new Runnable() {

            public void run() {
                ((RadioRenderer) getOsdRenderer()).setMedia((org.galbetec.data.WEBRadio) getCurrentMedia());
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        showOSD();
                    }
                });

            }
        }, "UPDATEOSD");
        t.start();
        // The song is fetched at once. The timer then repeats the fetch about 1 s later and every
        // 10 s after that.
        updateProgramm();
        startUpdateProgrammTimer();
    }

    /**
     * Raffraichir automatiquement le programme courant 
     */
    private void startUpdateProgrammTimer() {
        // The timer is built only on the first play; later plays restart the same instance.
        if (updateTimer == null) {
            updateTimer = new Timer(10000, new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    // Each tick stops the timer itself once the screen is no longer playing.
                    if (getTvpanel().getPlayerScreen().isPlaying()) {
                        updateProgramm();
                    } else {
                        stopUpdateProgrammTimer();
                    }
                }
            });
            updateTimer.setDelay(10000); // refresh every 10 seconds
            updateTimer.setRepeats(true);
        }
        // The initial delay is set again before every start, so each play gets its first tick
        // after 1 s.
        updateTimer.setInitialDelay(1000);
        updateTimer.start();
    }

    private void stopUpdateProgrammTimer() {
        if (updateTimer != null && updateTimer.isRunning()) {
            updateTimer.stop();
        }
    }

    /**
     * The source is chosen in order: a non-empty programme URL uses getCurrentMusic. Otherwise a
     * path containing "shoutcast" uses getShoutCastMusic. Anything else leaves null, which hides
     * the song panel. The current media is assumed to be a WEBRadio.
     */
    private void updateProgramm() {
        Music music = null;
        // Si l'url specifie une source de programme geree par le parser.
        if (!((WEBRadio) getCurrentMedia()).getProgrammURL().equals("")) {
            music = ((WEBRadio) getCurrentMedia()).getCurrentMusic();
        // On regarde si c'est une webRadio shoutcast
        } else if (((WEBRadio) getCurrentMedia()).getPath().indexOf("shoutcast") != -1) {
            music = ((WEBRadio) getCurrentMedia()).getShoutCastMusic();
        }
        infoPanel.setMusic(music);
    }

    @Override
    public MediaManager getMediaManager() {
        return MultiMediaManager.shareInstance().getWebRadioManager();
    }

    /**
     * Chargement du contexte du mode Radio
     */
    @Override
    public void loadContext(Config config) {
        // The last media GUID is read but passed to play(String), which only shows the playlist.
        play(config.get("PlayerFrame", "LastMedia", ""));
    }

    /**
     * Sauvegarde du contexte du mode Radio
     */
    @Override
    public void saveContext(Config config) {
        // An empty string is saved when nothing is selected.
        config.set("PlayerFrame", "LastMedia", getCurrentMedia() == null ? "" : getCurrentMedia().getGUID());
    }

    /**
     * Initialisation Player
     */
    @Override
    public void initPlayerFrame(MediaPlayerFrame frame) {
        frame.getWinPanel().setEnabledDecoreted(true);
        frame.getWinPanel().setEnabledMaximized(true);
    }
    /**
     * Caches filled by the background thread in initPlaylist. Null means not fetched yet, so a
     * failed fetch is tried again on the next initPlaylist.
     */
    Vector<String> shoutcastGenres = null;
    Vector<MediaItem> shoutcastRadios = null;

    @Override
    public void initPlaylist() {

        // Fabrication des playlists
        getTvpanel().getPlaylistPanel().clearPlaylist();

        // Playlists are added in this order: "Tous" with all items, the named radio playlist if it
        // exists, and the default playlist. The Shoutcast list is appended later by the thread.
        getTvpanel().getPlaylistPanel().addPlaylist("Tous", getMediaManager().getMediaItems());
        // Playlist Free

        MediaPlayList fbplaylist = getMediaManager().getPlayListManager().getMediaPlayList("FreeBox Radios");
        if (fbplaylist != null) {
            getTvpanel().getPlaylistPanel().addPlaylist("FreeBox Radios", fbplaylist.getFullMediaItems(getMediaManager()));
        }
        Vector<MediaItem> fbtvs = getMediaManager().getPlayListManager().getDefaultPlayList().getFullMediaItems(getMediaManager());
        getTvpanel().getPlaylistPanel().addPlaylist(getMediaManager().getPlayListManager().getDefaultPlayList().getName(), fbtvs);

        Thread updateThread = new Thread(new Runnable() {

            public void run() {
                try {
                    if (shoutcastGenres == null) {
                        shoutcastGenres = ShoutcastParser.getGenres();
                    }
                    if (shoutcastRadios == null) {
                        // The Top500 list is requested with the genre list fetched just before it.
                        shoutcastRadios = ShoutcastParser.getRadios("Top500", shoutcastGenres);
                    }
                    // Playlist Shoutcast
                    if (shoutcastRadios != null) {
                        getTvpanel().getPlaylistPanel().addPlaylist("Shoutcast", shoutcastRadios);
                    }
                } catch (Exception e) {
                    System.out.println("Error in init Shoutcast playlist.");
                    e.printStackTrace();
                }
            }
        });
        updateThread.start();
    }

    /**
     * Fills the black area: it shows a MusicPanel for a known song, and otherwise paints a centred
     * animated image while the screen is playing.
     */
    public class RadioPanel extends JPanel {

        public static final long serialVersionUID = 1L;
        Image perfmetter;
        MusicPanel panel = new MusicPanel();
        Music music;

        public RadioPanel() {
            perfmetter = new ImageIcon(this.getClass().getResource("/org/galbetec/ihm/images/music52.gif")).getImage();
            setLayout(new BorderLayout());
            add(panel, BorderLayout.CENTER);
            panel.setVisible(false);
            panel.setOpaque(false);
        }

        public void setMusic(Music music) {
            // On n'affiche que si l'artiste et le titre sont connus
            if (music != null && !music.getArtist().equals("Inconnu") && !music.getTitle().equals("Inconnu")) {
                // Etre sur que l'Id Music soit différent !
                music.setPath(music.getTitle() + "-" + music.getArtist() + "-" + music.getAlbum());
                panel.setMusicPanel(music);
                this.music = music;
                if (!panel.isVisible()) {
                    panel.setVisible(true);
                }
            } else {
                panel.setVisible(false);
                panel.stop();
            }
            this.music = music;
        }

        /*
         * Affiche logo isPlaying
         */
        @Override
        public void paintComponent(Graphics g) {
            g.setColor(Color.black);
            g.fillRect(0, 0, getWidth(), getHeight());
            if (!panel.isVisible() && getTvpanel().getPlayerScreen().isPlaying()) {
                // The image is centred: x is (panel width - image width) / 2, and y is computed
                // the same way from the heights.
                g.drawImage(perfmetter, (getWidth() - perfmetter.getWidth(null)) / 2, (getHeight() - perfmetter.getHeight(null)) / 2, this);
            }
        }
    }
}
