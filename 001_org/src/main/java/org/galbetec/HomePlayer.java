/*
 * Starts the application and shuts it down. main parses the arguments into hpArgs, then redirects
 * logging, sets up the look and feel, checks Java, sets the JNA path, locks or migrates the
 * database and checks VLC. It then opens the windows or systray, starts the embedded Tomcat
 * server, the UPnP server and a background cache-update thread. Almost every method reads hpArgs,
 * so main must assign it before anything else runs. The fields tomcat and httpPort are shared by
 * startTomcat, stopStartTomcat and closeHP; closeHP hands httpPort to UseThemAllTool so a port
 * obtained from UseThemAll can be released.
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
import org.galbetec.cache.FBTVUpdateTask;
import org.galbetec.cache.FTPSizeComputeTask;
import org.galbetec.cache.HPAutoUpdateTask;
import org.galbetec.cache.ITunesSynchroTask;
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
import org.galbetec.upnpserver.HPUPnpMediaServer;
import org.galbetec.util.HPCacheUpdater;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.SyncPrintStream;
import org.galbetec.util.UserConfig;
import org.galbetec.util.VLCControl;
import org.galbetec.util.java.JavaUtils;

import tomcat.EmbeddedTomcat;

public class HomePlayer {

	/**
	 * Assigned only inside the thread started by startCacheUpdater, so it is null until that
	 * thread runs, and stays null when cache updates are disabled.
	 */
	public static HPCacheUpdater hpCacheUpdater;

	/**
	 * Assigned first in main; every other method here dereferences it, so calling them before main
	 * would throw NullPointerException.
	 */
	public static HPArgs hpArgs;

	/**
	 * Created lazily by the first startTomcat and reused by later restarts, so its path,
	 * access-log dir and work dir are configured only once.
	 */
	public static EmbeddedTomcat tomcat;

	/**
	 * -1 means no port is held; startTomcat sets it to the configured port or to the fallback port
	 * from UseThemAll.
	 */
	private static int httpPort = -1;

	//A VERIFIER A CHAQUE MODIF !
	public static final int VERSION = 20120212;
	
	/**
	 * Also names the Tomcat work subdirectory and is sent in the name parameter of the UseThemAll
	 * request.
	 */
	public final static String VERSIONSTR = "1.5.9e";
	
	public static void main(String argv[]){
		
		hpArgs = new HPArgs(argv);
		
		// The web root is the directory that contains the settings.html resource.
		IOUtil.setHPWEBRoot(new File(IOUtil.filePath(HomePlayer.class.getResource("/settings.html").getPath())).getParentFile().getAbsolutePath());
		
		// Must come before initializeTraceLog, because getLogDir falls back to the user home when
		// no log dir is given.
		if(hpArgs.getHPHomeDir()!=null) IOUtil.setHPUserHome(hpArgs.getHPHomeDir());
		
		initializeTraceLog();
		
		// After redirection (outside dev mode) this banner goes to homeplayer_log.txt rather than
		// the console.
		System.out.println("Starting HomePlayer "+VERSIONSTR+" ("+VERSION+")");
		
		initializeUIEnv();
		
		// Runs before the database is locked, so an exit here leaves no lock behind.
		testJava();
		
		// Runs before initVLC, so the property is already set when VLC is first queried.
		initJNAPath();
		
		//initialisation du SystrayMenu uniquement si les menus seront actifs
		if(!hpArgs.isNoSystray()&&!hpArgs.isServerOnly()){
			SystrayMenu.initialize();
		}

		// Exits the process if another running instance already holds the database lock.
		initializeHPDB();
		
		//init VLC
		initVLC();
		
		//init RecorderManager
		RecorderManager.shareInstance();
		
		//Lanement de l'IHM si elle est active
		launchIHM();
		
		//Lancement de Tomcat si besoin
		if(!UserConfig.shareInstance().get("HomePlayer", "TomcatStarted", true)&&!hpArgs.isServerOnly()&&!hpArgs.isNoSystray()){
			SystrayMenu.showBallon("Le FreePlayer n'est pas démarré.\nPour le démarrer, veuillez cliquez ici.", new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					stopStartTomcat();
				}				
			});
		}
		else{
			//Start du Tomcat
			stopStartTomcat();
		}
		
		//Start du serveur UPnP
		if(HPConf.getBool(HPConf.SERVICES_UPNP_ACTIVATED)){
			startUPnPServer();
		}

		//Start du thread de cache
		startCacheUpdater();

	    // The configurator opens on each start until OPTIONS_CONF_VERIFIED is set, and never in
	    // server-only mode.
	    if(!HPConf.getBool(HPConf.OPTIONS_CONF_VERIFIED)&&!hpArgs.isServerOnly()){
	    	HomePlayerConfigurator.start();
	    }		
		
		// Without windows nothing else keeps the program running: the web server's threads are
		// daemons.
		while(hpArgs.isServerOnly()){
			// An interrupt ends main instead of looping.
			try{Thread.sleep(Long.MAX_VALUE);}catch(InterruptedException e){return;}
		}
	}
	
	public static void startUPnPServer(){
		try{
			// Any exception from start is caught; it is reported in a dialog, or on stdout in
			// server-only mode.
			HPUPnpMediaServer.instance().start();
			System.out.println("HPUPnpMediaServer started");
		}catch (Exception e) {
			if(!hpArgs.isServerOnly()) JOptionPane.showMessageDialog(null,"Impossible de lancer le serveur UPnP.","HomePlayer",JOptionPane.ERROR_MESSAGE);
			else System.out.println("Impossible de lancer le serveur UPnP.");
		}
	}
	
	public static void stopUPnPServer(){
		HPUPnpMediaServer.stop();
	}	
	
	public static void initVLC(){
		try{
			VLCControl vlc = new VLCControl();
			// An "unknown" version (compared case-insensitively) triggers detection; the method
			// returns quietly once a version is known. Any exception, or a version still unknown,
			// falls through to the error message.
			if(vlc.getVlcVersion().toLowerCase().equals("unknown")){
				vlc.initVLCVersion();
			}
			String version = vlc.getVlcVersion();
			if(!version.toLowerCase().equals("unknown")){
				return;
			}
		}catch (Exception e) {
		}		
		if(!hpArgs.isServerOnly()) JOptionPane.showMessageDialog(null,"Impossible de lancer VLC.\nVeuillez renseigner le bon chemin de VLC dans les préférences.","HomePlayer",JOptionPane.ERROR_MESSAGE);
		else System.out.println("Impossible de lancer VLC.\nVeuillez renseigner le bon chemin de VLC dans les préférences.");
	}
	
	public static void initJNAPath(){
		String jnaPath = System.getProperty("jna.library.path");
		// An existing library path is kept, and the VLC directory is appended after the platform
		// path separator.
		if(jnaPath!=null) jnaPath = jnaPath + File.pathSeparator;
		else jnaPath = "";
		if(IOUtil.isWin()){
			//Sous windows
			try{
				jnaPath = jnaPath+VLCControl.shareInstance().getVLCExeFile().getParent();
			}catch (VLCControl.VLCConfigException e) {
				System.out.println("Impossible de mettre à jour 'jna.library.path':"+e.getMessage());
			}
		}
		else{
			//Sous linux, normalement rien à faire. Si besoin, il faut spécifier le chemin de la VLC dans les préférences
			jnaPath += HPConf.getString(HPConf.LIBVLC_PATH);
		}
		System.setProperty("jna.library.path",jnaPath);
	}

	public static void testJava(){
		//On test la version de Java => 1.5.x
		if(!JavaUtils.isJavaVersionOK()){
			if(!hpArgs.isServerOnly()){
				JOptionPane.showMessageDialog(null,"Impossible de lancer HomePlayer.\nIl vous faut une version 1.5.x ou plus de java.","HomePlayer",JOptionPane.ERROR_MESSAGE);
				System.exit(-1);
			}
			else{
				System.out.println("Il vous faut une version 1.5.x ou plus de java.");
				System.exit(-1);				
			}
		}		
	}

	public static File getLogDir(){
		String logDir = hpArgs.getLogDir();
		File logDirFile;
		if(logDir==null){
			logDirFile = IOUtil.getHPUserHome();
		}
		else{
			logDirFile = new File(logDir);
			// A path that is not a directory is only reported and still returned, so opening the
			// log file there fails and is caught in initializeTraceLog.
			if(!logDirFile.isDirectory()){
				System.out.println("Bag logDir : "+logDirFile+" doesn't exist");
			}
		}
		return logDirFile;
	}
	
	public static void launchIHM(){
		//init de l'IHM du MediaPlayer & auto-hide
		if(!hpArgs.isServerOnly()){
			// Without a systray the main frame is shown directly, since there is no menu to open
			// it from.
			if(hpArgs.isNoSystray()){
				//Dans ce cas, on raffiche l'IHM
				MultiMediaManagerFrame.showFrame();				
			}
			else{
				// Runs on the Swing event thread. Saved window contexts are restored only when not
				// auto-started, and a restore failure is printed so the systray is still
				// activated.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if(!hpArgs.isAutoStart()){
							try{
								MediaPlayerFrame.loadContext();
								RecorderFrame.loadContext();
								MultiMediaManagerFrame.loadContext();
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
						SystrayMenu.activate();
					}
				});
			}
		}
	}

	public static void initializeHPDB(){
		//DB init
		try{
			File dbFile = new File(IOUtil.getHPUserHome(), "hp_db");
			// A false result means the lock is already held by another instance.
			if(!HPDB.lockDB(dbFile.getAbsolutePath())){
				JOptionPane.showMessageDialog(null, "Impossible de lancer HomePlayer.\nLa base est bloqué, HomePlayer est déjà lancé.", "HomePlayer", JOptionPane.ERROR_MESSAGE);
				System.exit(-1);
			}
			int dbNumber = MigrateDB.determineHPDBCurrentVersion();
			// Databases that report a version below 7 are migrated, starting from the detected
			// version.
			if(dbNumber<7){
				System.out.println("Migration de la base de données nécessaire");
				MigrateDB.migrateHPDB(dbNumber);
			}
		}catch (Exception e) {
			System.out.println("Une erreur est survenue lors de la migration de la base de données");
			e.printStackTrace();
			// Reached on any failure in locking, version detection or migration. No exits with
			// status 1, Yes recreates the database, and a failed recreation also exits with 1.
			int res = JOptionPane.showConfirmDialog(null, "Une Erreur est survenue lors de l'initialisation de la base de données.\nAfin de marcher correctement, la base va être réinitialisée.\nVoulez-vous lancer HomePlayer?", "Question", JOptionPane.YES_NO_OPTION);
			if(res == JOptionPane.NO_OPTION){
				System.exit(1);
			}
			else{
				try{
					MigrateDB.recreateHPDB();
				}catch (Exception e2) {
					System.out.println("Une erreur est survenue lors de la création de la base de données");
					e2.printStackTrace();
					System.exit(1);
				}
			}
		}
		
	}
	
	public static void initializeUIEnv(){

		//Set du look&Feel en System
		if(!hpArgs.isServerOnly()){
			try
			{
				System.setProperty("sun.awt.noerasebackground","true");
				if(hpArgs.isPgsSkin()){
					UIManager.setLookAndFeel("com.pagosoft.plaf.PgsLookAndFeel");
				}
				else{
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					UIManager.getLookAndFeelDefaults().put("control", "#CCC0C0");
				}
				try{
					// An unusable skin name falls back to the "default" theme.
					HPSkinTheme.setCurrentTheme(HPConf.getString(HPConf.OPTIONS_IHM_SKIN));
				}catch (Exception e) {
					e.printStackTrace();
					HPSkinTheme.setCurrentTheme("default");
				}
			}
			catch (Exception e) {
				System.out.println("Impossible to use the System Look&Feel. Use default Loo&Feel");
				e.printStackTrace();
			}
		}

	}

	public static void initializeTraceLog(){
		// Dev mode keeps output on the console.
		if(!hpArgs.isDevMode()){
			try{
				File logDirFile = getLogDir();
				// The stream is opened without append, so each start truncates the log; out and
				// err share one stream and interleave in the same file.
				SyncPrintStream st = new SyncPrintStream(new FileOutputStream(new File(logDirFile, "homeplayer_log.txt")));
				System.setOut(st);
				System.setErr(st);
			}catch (Exception e) {
				System.out.println("Impossible to redirect stdout and stderr to the ressource stream");
				e.printStackTrace();
			}
		}
	}

	public static void startCacheUpdater(){
		if(!hpArgs.isNoCacheUpdate()){
			// Runs on its own thread so building and starting the tasks does not delay main. The
			// media-PC and iTunes tasks are added only when the update time is non-zero and their
			// own option is on.
			new Thread(new Runnable(){
				@Override
				public void run() {
					hpCacheUpdater = new HPCacheUpdater();
					hpCacheUpdater.activate(HPAutoUpdateTask.class);
					hpCacheUpdater.activate(PlaylistUpdateTask.class);
					hpCacheUpdater.activate(XMLTVUpdateTask.class);
					hpCacheUpdater.activate(BACineUpdateTask.class);
					hpCacheUpdater.activate(WEBClipUpdateTask.class);
					hpCacheUpdater.activate(FTPSizeComputeTask.class);
					hpCacheUpdater.activate(FBTVUpdateTask.class);
					if(HPConf.getInt(HPConf.SERVICES_UPDATE_TIME)!=0&&HPConf.getBool(HPConf.SERVICES_SYNCHRO_MEDIA))hpCacheUpdater.activate(MediaPCUpdateTask.class);
					if(HPConf.getInt(HPConf.SERVICES_UPDATE_TIME)!=0&&HPConf.getBool(HPConf.SERVICES_SYNCHRO_ITUNES))hpCacheUpdater.activate(ITunesSynchroTask.class);
					hpCacheUpdater.start();
				}				
			}).start();
		}
	}
	
	public static void closeHP(){
		//Fermeture de la base.
		try{
			//Fermeture de la DB
			HPDB.closeDB();
			HPDB.unlock();
		}catch (Exception e) {
		}
		//On ferme les interfaces graphiques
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
		stopUPnPServer();
		//On kill le thread de VLC { Dans le cas ou Vlc à déja été stoppé, pas d'erreur }
		stopVLC();
		//On stop Tomcat
		stopTomcat();
		//On libère éventuellement le port UseThemAll
		UseThemAllTool.releasePort(httpPort);
		HPConf.saveSilently();
	}

	public static void quit(){
		boolean quit=true;
		// Asks only for a recording that is not in time-shift mode; answering No leaves everything
		// running.
		if(VLCRecorder.shareInstance().isRecording()&&!VLCRecorder.shareInstance().isTimeShiftMode()){
			int result = JOptionPane.showConfirmDialog(RecorderFrame.getFrame(), "Un enregistrement est en cours.\nVoulez-vous vraiment quitter HomePlayer", "Question", JOptionPane.YES_NO_OPTION);
			quit = (result==JOptionPane.YES_OPTION);
		}
		if(quit){
			closeHP();
			System.exit(0);
		}
	}
	
	public static void startTomcat() throws EmbeddedTomcat.StartException{
		// Example: configured port 8080 is busy, so StartException leads to asking UseThemAll. A
		// result of -1 rethrows; a result of 8081 retries on 8081 and marks UseThemAll active.
		httpPort = HPConf.getInt(HPConf.OPTIONS_HTTPPORT);
		try{
			if(tomcat==null){
				tomcat = new EmbeddedTomcat();
				//Gestion du path des webapps
				tomcat.setPath(new File(IOUtil.getRessourceFilePath("/webapps")).getParent());
				tomcat.setAccessLogDir(getLogDir().getAbsolutePath());
				File workDir = new File(IOUtil.getHPUserHome(),"work/"+VERSIONSTR);
				// If this version's work directory is missing, the whole work parent is deleted,
				// removing directories left by other versions.
				if(!workDir.exists()) IOUtil.deleteDir(workDir.getParentFile());
				// Dev mode leaves Tomcat's default work directory in place.
				if(!hpArgs.isDevMode()) tomcat.setWorkDir(workDir.getAbsolutePath());
			}
			tomcat.startTomcat(httpPort);
		}catch (EmbeddedTomcat.StartException e1) {
			httpPort = UseThemAllTool.getFreePort();
			if(httpPort==-1){
				throw new EmbeddedTomcat.StartException("Tomcat launch failed (port 8080 used ?) and impossible to get a free port by UseThemAll",e1);
			}
			else{
				//On tente le lancement de Tomcat sur le port retourné par UseThemAll
				try{
					tomcat.startTomcat(httpPort);
					UseThemAllTool.setUseThemAllActivated(true);
				}catch (EmbeddedTomcat.StartException e) {
					try{
						throw new EmbeddedTomcat.StartException("Tomcat launch failed using the port returned by UseThemAll ("+httpPort+")",e1);
					}
					finally{
						// The finally block runs before the exception leaves, so a failed fallback
						// leaves httpPort at -1 and UseThemAll inactive.
						httpPort = -1;
						UseThemAllTool.setUseThemAllActivated(false);
					}
				}
			}
		}
	}
	
	public static void stopTomcat(){
		try{
			if(tomcat!=null)tomcat.stopTomcat();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void stopStartTomcat(){
		stopStartTomcat(false);
	}
	
	/**
	 * Toggles the server. If running, it stops it, kills VLC and records TomcatStarted as false.
	 * Otherwise, unless forceStop, it starts the server, records true and checks the VLC
	 * executable. The public overload always passes false.
	 */
	private static void stopStartTomcat(boolean forceStop){
		//Start Tomcat
		try{
			if(tomcat!=null&&tomcat.isStarted()){
				tomcat.stopTomcat();
				VLCControl.shareInstance().kill();
				UserConfig.shareInstance().set("HomePlayer", "TomcatStarted", false);
			}
			else{
				if(!forceStop){
					startTomcat();
					UserConfig.shareInstance().set("HomePlayer", "TomcatStarted", true);
					// A bad VLC path shows a balloon leading to the preferences, but only when a
					// systray exists.
					boolean testVlc = VLCControl.shareInstance().isGoodVLCExe();
					if(!testVlc){ 
						if(!hpArgs.isServerOnly()&&!hpArgs.isNoSystray()) SystrayMenu.showBallon("Veuillez renseigner correctement le chemin de la VLC\ndans les préférences. Cliquez ici", new ActionListener(){
							@Override
							public void actionPerformed(ActionEvent e) {
								ConfigFrame.showFrame();
							}				
						});
					}
					else{
						//On kill VLC, il sera recréé si le besoin
						VLCControl.shareInstance().kill();
					}
				}
			}
		}catch (Exception e) {
			// Catches failures from both start attempts and any VLC call. With a UI it shows a
			// dialog and exits with status 0 on the event thread; in server-only mode it only logs
			// and the process keeps running.
			e.printStackTrace();
			System.out.println("Impossible de lancer HomePlayer. Le port 8080 est occupé.\nVeuillez stopper les applications qui utilisent ce port.");
			if(!hpArgs.isServerOnly()){
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						JOptionPane.showMessageDialog(null, "Impossible de lancer HomePlayer. Le port 8080 est occupé ou non autorisé par votre pare-feu.\nVeuillez stopper les applications qui utilisent ce port ou autoriser HomePlayer dans votre pare-feu.","HomePlayer",JOptionPane.ERROR_MESSAGE);
						System.exit(0);
					}
				});
			}			
		}
	}

	public static void stopVLC(){
		//On kill le thread de VLC
		try{
			VLCControl.shareInstance().kill();
		}catch (Exception e) {
			System.out.println("Error stopping VLC.");
			e.printStackTrace();
		}
		//On stop le VLCRecorder
		try{
			if(VLCRecorder.shareInstance().isRecording()){
				VLCRecorder.shareInstance().stopRecord();
			}
		}catch (Exception e) {
			System.out.println("Error stopping VLC.");
			e.printStackTrace();
		}
	}

	/**
	 * Returns -1 before a successful start or after a failed fallback.
	 */
	public static int getHttpPort() {
		return httpPort;
	}
	
}
