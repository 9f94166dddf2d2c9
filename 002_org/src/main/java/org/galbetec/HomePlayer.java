/*
 * Starts the desktop application and its embedded web server in a fixed order: read arguments, set
 * the web root and user home, redirect logs, set the look and feel, check Java, prepare the
 * systray, lock and migrate the database, check VLC, restore windows, start Tomcat or offer to
 * start it, then launch background cache updates. Static fields hold state shared by the whole
 * process: the parsed arguments, the Tomcat instance, the cache updater and the HTTP port last
 * used to start Tomcat. quit() undoes this by saving and hiding windows, killing VLC, stopping
 * Tomcat, returning a borrowed port through UseThemAllTool and saving configuration. If Tomcat
 * fails on the configured port, startTomcat retries on a port supplied by UseThemAllTool.
 */
package org.galbetec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.galbetec.cache.BACineUpdateTask;
import org.galbetec.cache.FTPSizeComputeTask;
import org.galbetec.cache.HPAutoUpdateTask;
import org.galbetec.cache.MediaPCUpdateTask;
import org.galbetec.cache.PlaylistUpdateTask;
import org.galbetec.cache.WEBClipUpdateTask;
import org.galbetec.cache.XMLTVUpdateTask;
import org.galbetec.database.HPDB;
import org.galbetec.database.MigrateDB;
import org.galbetec.ihm.ConfigFrame;
import org.galbetec.ihm.FTPFreeboxFrame;
import org.galbetec.ihm.HPSkinTheme;
import org.galbetec.ihm.MediaPlayerFrame;
import org.galbetec.ihm.MultiMediaManagerFrame;
import org.galbetec.ihm.ProgTVFrame;
import org.galbetec.ihm.RecorderFrame;
import org.galbetec.ihm.SystrayMenu;
import org.galbetec.ihm.configtest.HomePlayerConfigurator;
import org.galbetec.recorder.RecorderManager;
import org.galbetec.recorder.VLCRecorder;
import org.galbetec.util.HPCacheUpdater;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.SyncPrintStream;
import org.galbetec.util.UserConfig;
import org.galbetec.util.VLCControl;
import org.galbetec.util.java.JavaUtils;

import tomcat.EmbeddedTomcat;

/**
 * Main class de demarrage de Home Player
 */
public class HomePlayer {
    /**
     * Assigned on the background thread in startCacheUpdater, so it stays null until that thread
     * runs, and it stays null for good when cache updates are disabled.
     */
    public static HPCacheUpdater hpCacheUpdater;
    /**
     * Assigned first thing in main; the methods below that read it throw NullPointerException if
     * they are called before main has run.
     */
    public static HPArgs hpArgs;
    /**
     * Created lazily by the first startTomcat call and reused by later restarts from
     * stopStartTomcat.
     */
    public static EmbeddedTomcat tomcat;
    /**
     * -1 means no port. Each startTomcat sets it to the configured port, replaces it with the
     * UseThemAll port on fallback, and resets it to -1 if that fallback also fails; quit passes it
     * to releasePort.
     */
    private static int httpPort = -1;

    public static final int VERSION = 20090326 ;
    public static final String VERSIONSTR = "1.5.7e";

    /**
     * Lance HomePlayer.
     */
    public static void main(String[] argv) {

        // Process Arguments
        hpArgs = new HPArgs(argv);

        // HP WEB ROOT
        IOUtil.setHPWEBRoot(new File(IOUtil.filePath(HomePlayer.class.getResource("/settings.html").getPath())).
                getParentFile().getAbsolutePath());

        // HP HOME
        if (hpArgs.getHPHomeDir() != null) {
            // This must happen before initializeTraceLog and initializeHPDB, because getLogDir
            // falls back to the user home and the database file hp_db is placed there.
            IOUtil.setHPUserHome(hpArgs.getHPHomeDir());
        }

        // Redirect traces
        initializeTraceLog();

        // Debug
        System.out.println("Starting HomePlayer " + HomePlayer.VERSIONSTR + " (" + HomePlayer.VERSION + ")");

        // initialize les données concernant le LookAndFeel
        initializeUIEnv();

        // Test Java
        testJava();

        // initialize Systray menu (before DB)
        if (!hpArgs.isNoSystray() && !hpArgs.isServerOnly()) {
            // Skipped in server-only and no-systray modes; every later balloon call is guarded by
            // the same two flags.
            SystrayMenu.initialize();
        }

        // initialize la DB
        initializeHPDB();

        // Prepare and test VLC
        initVLC();

        // Share single instance of recorder
        RecorderManager.shareInstance();

        // charge l'application desktop
        launchIHM();

        // Demarrage du serveur Tomcat embarque
        if (!UserConfig.shareInstance().get("HomePlayer", "TomcatStarted", true) && !hpArgs.isServerOnly() && !hpArgs.isNoSystray()) {
            // TomcatStarted defaults to true, so this branch is taken only when a stored false
            // exists and the systray is in use. Tomcat then stays stopped until the balloon is
            // clicked. In server-only or no-systray mode the stored value is ignored and Tomcat
            // always starts.
            SystrayMenu.showBallon("Le FreePlayer n'est pas démarré.\nPour le démarrer, veuillez cliquez ici.", new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // At this point Tomcat is not running, so the toggle starts it and stores
                    // TomcatStarted=true.
                    stopStartTomcat();
                }
            });
        } else {
            stopStartTomcat();
        }

        // Lancement de la mise a jour asynchrone des donnees
        startCacheUpdater();

        // Start configuration wizard if neccessary
        if (!HPConf.getBool(HPConf.OPTIONS_CONF_VERIFIED) && !hpArgs.isServerOnly()) {
            // The wizard appears on every launch until OPTIONS_CONF_VERIFIED is true. It never
            // appears in server-only mode.
            HomePlayerConfigurator.start();
        }
    }

    /**
     * The VLC version is read once, and VLCControl is asked to initialise it a single time if the
     * result is "unknown". A version other than "unknown" (case ignored) returns quietly.
     */
    public static void initVLC() {
        try {
            VLCControl vlc = new VLCControl();
            if (vlc.getVlcVersion().toLowerCase().equals("unknown")) {
                vlc.initVLCVersion();

            }
            String version = vlc.getVlcVersion();
            if (!version.toLowerCase().equals("unknown")) {
                return;
            }
        } catch (Exception e) {
            // VLC not usable: the error message below is shown
        }
        // This is reached when the version is still unknown or any exception occurred. Startup
        // continues after the dialog.
        JOptionPane.showMessageDialog(null, "Impossible de lancer VLC.\n" +
                "Veuillez renseigner le bon chemin de VLC dans les préférences.",
                "HomePlayer", JOptionPane.ERROR_MESSAGE);
    }

    public static void testJava() {
        // In GUI modes a Java version that is too old ends the process with status -1. In
        // server-only mode it is only logged and startup goes on.
        if (!JavaUtils.isJavaVersionOK()) {
            if (!hpArgs.isServerOnly()) {
                JOptionPane.showMessageDialog(null, "Impossible de lancer HomePlayer.\n" +
                        "Il vous faut une version 1.5.x ou plus de java.",
                        "HomePlayer", JOptionPane.ERROR_MESSAGE);
                System.exit(-1);
            } else {
                System.out.println("Il vous faut une version 1.5.x ou plus de java.");
            }
        }
    }

    /**
     * The log directory comes from the logDir argument, or the user home when that argument is
     * absent. A path that is not a directory is reported but still returned, so creating the log
     * file in initializeTraceLog then fails and is caught there.
     */
    public static File getLogDir() {
        String logDir = hpArgs.getLogDir();
        File logDirFile;
        if (logDir == null) {
            logDirFile = IOUtil.getHPUserHome();
        } else {
            logDirFile = new File(logDir);
            if (!logDirFile.isDirectory()) {
                System.out.println("Bag logDir : " + logDirFile + " doesn't exist");
            }
        }
        return logDirFile;
    }

    public static void launchIHM() {
        // Nothing is shown in server-only mode. No-systray mode opens the manager frame directly.
        // Otherwise the saved window contexts are restored before the systray icon is activated.
        if (!hpArgs.isServerOnly()) {
            if (hpArgs.isNoSystray()) {
                MultiMediaManagerFrame.showFrame();
            } else {

                // Queued on the event dispatch thread so main goes on to start Tomcat without
                // waiting for the frames.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {

                        // A failure while loading any context is only printed, and the systray
                        // icon is still activated afterward.
                        try {
                            MediaPlayerFrame.loadContext();
                            RecorderFrame.loadContext();
                            MultiMediaManagerFrame.loadContext();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // launch systray icon
                        SystrayMenu.activate();
                    }
                });
            }
        }
    }

    public static void initializeHPDB() {
        //Test if the hp_db migration is needed ?

        try {
            File dbFile = new File(IOUtil.getHPUserHome(), "hp_db");
            // The lock is taken before migration, so a second instance exits before it can touch
            // the database.
            if (!HPDB.lockDB(dbFile.getAbsolutePath())) {
                JOptionPane.showMessageDialog(null, "Impossible de lancer HomePlayer.\n" +
                        "La base est bloqué, HomePlayer est déjà lancé.",
                        "HomePlayer", JOptionPane.ERROR_MESSAGE);
                System.exit(-1);
            }


            int dbNumber = MigrateDB.determineHPDBCurrentVersion();

            // Any version below 7 is migrated starting from the detected number, for example a
            // database at version 5 is passed as migrateHPDB(5).
            if (dbNumber < 7) {
                System.out.println("Migration de la base de données nécessaire");
                MigrateDB.migrateHPDB(dbNumber);
            }
        } catch (Exception e) {
            System.out.println("Une erreur est survenue lors de la migration de la base de données");
            e.printStackTrace();

            int res = JOptionPane.showConfirmDialog(null,
                    "Une Erreur est survenue lors de l'initialisation de la base de données.\n" +
                            "Afin de marcher correctement, la base va être réinitialisée.\n" +
                            "Voulez-vous lancer HomePlayer?", "Question", JOptionPane.YES_NO_OPTION);
            // A value of 1 is NO_OPTION, which exits. YES, and also closing the dialog (-1), fall
            // through to recreating the database.
            if (res == 1) {
                System.exit(1);
            } else {
                try {
                    // If recreation also fails, the process exits with status 1.
                    MigrateDB.recreateHPDB();
                } catch (Exception e2) {
                    System.out.println("Une erreur est survenue lors de la création de la base de données");
                    e2.printStackTrace();
                    System.exit(1);
                }
            }
        } // end catch

    }


    /**
     * Initialise le theme de l'interface utilisateur
     */
    public static void initializeUIEnv() {
        if (!hpArgs.isServerOnly()) {
            try {
                System.setProperty("sun.awt.noerasebackground", "true");

                // The PgsSkin argument selects the Pagosoft look and feel. Otherwise the system
                // look and feel is used with an overridden "control" color.
                if (hpArgs.isPgsSkin()) {
                    UIManager.setLookAndFeel("com.pagosoft.plaf.PgsLookAndFeel");
                } else {
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    UIManager.getLookAndFeelDefaults().put("control", "#CCC0C0");
                }

                // Set HomePlayer Theme
                try {
                    // A theme name that fails to load falls back to "default".
                    HPSkinTheme.setCurrentTheme(HPConf.getString(HPConf.OPTIONS_IHM_SKIN));
                } catch (Exception e) {
                    e.printStackTrace();
                    HPSkinTheme.setCurrentTheme("default");
                }
            } catch (Exception e) {
                System.out.println("Impossible to use the System Look&Feel. Use default Loo&Feel");
                e.printStackTrace();
            }
        }
    }


    /**
     * Redirige les ressources (stdout et stderr) vers le fichier de log. 
     */
    public static void initializeTraceLog() {

        // In dev mode output stays on the console.
        if (!hpArgs.isDevMode()) {
            try {
                File logDirFile = getLogDir();

                // The FileOutputStream is not opened in append mode, so each launch overwrites the
                // previous homeplayer_log.txt. stdout and stderr share this single stream.
                SyncPrintStream stream = new SyncPrintStream(new FileOutputStream(
                        new File(logDirFile, "homeplayer_log.txt")));
                System.setOut(stream);
                System.setErr(stream);
            } catch (Exception e) {
                System.out.println("Impossible to redirect stdout and stderr to the ressource stream");
                e.printStackTrace();
            }
        }
    }

    public static void startCacheUpdater() {
        if (!hpArgs.isNoCacheUpdate()) {
            // The updater is built and activated on its own thread so main returns without waiting
            // for it.
            new Thread(new Runnable() {

                public void run() {
                    hpCacheUpdater = new HPCacheUpdater();
                    hpCacheUpdater.activate(HPAutoUpdateTask.class);
                    hpCacheUpdater.activate(PlaylistUpdateTask.class);
                    hpCacheUpdater.activate(XMLTVUpdateTask.class);
                    hpCacheUpdater.activate(BACineUpdateTask.class);
                    hpCacheUpdater.activate(WEBClipUpdateTask.class);
                    hpCacheUpdater.activate(FTPSizeComputeTask.class);
                    // The MediaPC task is activated only when the configured update time is
                    // non-zero.
                    if (HPConf.getInt(HPConf.SERVICES_UPDATE_TIME) != 0) {
                        hpCacheUpdater.activate(MediaPCUpdateTask.class);
                    }

                    // Started only after all activate calls, so every selected task is registered
                    // before the updater runs.
                    hpCacheUpdater.start();
                }
            }).start();
        }
    }

    /**
     * Quitte l'application HomePlayer
     */
    public static void quit() {
        // Confirmation is asked only while a recording is running outside time-shift mode.
        // Answering NO or closing the dialog keeps the application running.
        boolean quit = true;

        // If enregistrement en cours => message de confirmation
        if (VLCRecorder.shareInstance().isRecording() && !VLCRecorder.shareInstance().isTimeShiftMode()) {
            int result = JOptionPane.showConfirmDialog(RecorderFrame.getFrame(),
                    "Un enregistrement est en cours.\nVoulez-vous vraiment quitter HomePlayer",
                    "Question", JOptionPane.YES_NO_OPTION);
            quit = (result == JOptionPane.YES_OPTION);
        }

        // Quit if OK
        if (quit) {
            // Close the Windows and save the context
            MediaPlayerFrame.saveContext();
            MediaPlayerFrame.hideFrame();

            RecorderFrame.saveContext();
            RecorderFrame.hideFrame();

            MultiMediaManagerFrame.saveContext();
            MultiMediaManagerFrame.hideFrame();

            ProgTVFrame.saveContext();
            ProgTVFrame.hideFrame();

            ConfigFrame.saveContext();
            ConfigFrame.hideFrame();

            FTPFreeboxFrame.saveContext();
            FTPFreeboxFrame.hideFrame();

            // Kill VLC
            stopVLC();

            // Tomcat
            stopTomcat();

            // UseThemAll
            UseThemAllTool.releasePort(httpPort);

            // Save configuration file
            HPConf.saveSilently();

            // This is reached only after windows are saved, VLC and Tomcat are stopped, a borrowed
            // port is returned and configuration is saved.
            System.exit(0);
        }
    }

    public static void startTomcat() throws EmbeddedTomcat.StartException {
        // The configured port is re-read on every call, so a port changed in preferences takes
        // effect on the next restart.
        httpPort = HPConf.getInt(HPConf.OPTIONS_HTTPPORT);
        try {
            if (tomcat == null) {
                tomcat = new EmbeddedTomcat();
                tomcat.setPath((new File(IOUtil.getRessourceFilePath("/webapps"))).getParent());
                tomcat.setAccessLogDir(HomePlayer.getLogDir().getAbsolutePath());
            }
            tomcat.startTomcat(httpPort);
        } catch (EmbeddedTomcat.StartException e) {
            // On the first failure a free port is requested from UseThemAll. A result of -1
            // rethrows with the original failure as the cause.
            httpPort = UseThemAllTool.getFreePort();
            if (httpPort == -1) {
                throw new EmbeddedTomcat.StartException("Tomcat launch failed (port 8080 used ?) and impossible to get a free port" +
                        " by UseThemAll", e);
            }
            try {
                tomcat.startTomcat(httpPort);
                // Success marks UseThemAll as active, which makes quit release this port later.
                UseThemAllTool.setUseThemAllActivated(true);
            } catch (EmbeddedTomcat.StartException ex) {
                // The finally block resets httpPort to -1 and clears the UseThemAll flag before
                // the exception leaves. The cause attached is the first start failure.
                try {
                    throw new EmbeddedTomcat.StartException("Tomcat launch failed using the port returned by UseThemAll (" + httpPort + ")", e);
                } finally {
                    httpPort = -1;
                    UseThemAllTool.setUseThemAllActivated(false);
                }
            }
        }
    }

    /**
     * Errors are only printed, so quit goes on to release the port and save configuration.
     */
    public static void stopTomcat() {
        try {
            if (tomcat != null) {
                tomcat.stopTomcat();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void stopStartTomcat() {
        stopStartTomcat(false);
    }

    /**
     * Acts as a toggle: a running Tomcat is stopped, VLC is killed and TomcatStarted=false is
     * stored. Otherwise Tomcat is started unless forceStop is set. The public overload always
     * passes false.
     */
    private static void stopStartTomcat(boolean forceStop) {
        try {
            if (tomcat != null && tomcat.isStarted()) {
                tomcat.stopTomcat();
                VLCControl.shareInstance().kill();
                UserConfig.shareInstance().set("HomePlayer", "TomcatStarted", false);
            } else {
                if (!forceStop) {
                    HomePlayer.startTomcat();
                    // Stored only after startTomcat returns without throwing; main reads this
                    // value on the next launch.
                    UserConfig.shareInstance().set("HomePlayer", "TomcatStarted", true);

                    // Test if VLC running
                    boolean testVlc = VLCControl.shareInstance().isGoodVLCExe();
                    // A bad VLC executable triggers a balloon that opens the preferences when
                    // clicked, shown only when the systray is in use. A good one leads to
                    // VLCControl being killed.
                    if (testVlc == false) {
                        if (!hpArgs.isServerOnly() && !hpArgs.isNoSystray()) {
                            SystrayMenu.showBallon("Veuillez renseigner correctement le chemin de la VLC\n" +
                                    "dans les préférences. Cliquez ici", new ActionListener() {

                                public void actionPerformed(ActionEvent e) {
                                    ConfigFrame.showFrame();
                                }
                            });
                        }
                    } else {
                        VLCControl.shareInstance().kill();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Impossible de lancer HomePlayer. Le port 8080 est occupé.\n" +
                    "Veuillez stopper les applications qui utilisent ce port.");
            if (!hpArgs.isServerOnly()) {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        JOptionPane.showMessageDialog(null, "Impossible de lancer HomePlayer. Le port 8080 est occupé ou non autorisé par votre pare-feu.\n" +
                                "Veuillez stopper les applications qui utilisent ce port ou autoriser HomePlayer dans votre pare-feu.",
                                "HomePlayer", JOptionPane.ERROR_MESSAGE);
                        System.exit(0);
                    }
                });
            }
        }
    }


    /**
     * Two separate try blocks let an active recording still be stopped when killing VLC throws.
     */
    public static void stopVLC() {
        try {
            VLCControl.shareInstance().kill();
        } catch (Exception e) {
            System.out.println("Error stopping VLC.");
            e.printStackTrace();
        }


        try {
            if (VLCRecorder.shareInstance().isRecording()) {
                VLCRecorder.shareInstance().stopRecord();
            }
        } catch (Exception e) {
            System.out.println("Error stopping VLC.");
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 before Tomcat has started or after both start attempts failed.
     */
    public static int getHttpPort() {
        return httpPort;
    }
}
