/*
 * Runs an external VLC process and drives it through its local HTTP interface to play media items,
 * playlists, audio CDs and DVDs. When the detected version string contains "0.8", playback writes
 * an M3U file with #EXTVLCOPT lines and asks VLC to add it through add.html. Any other version
 * instead writes a launch.html page of VLC Lua calls, and fetching that page makes VLC run them.
 * Before each play, VLC is started, polled until its HTTP port answers, and sometimes restarted.
 * The process handle, restart flag, cached version and shared instance are static, so every
 * instance works on the same VLC. The session keys CURRENT_MEDIA and CURRENT_PLAYLIST record what
 * was last sent.
 */
package org.galbetec.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.galbetec.HomePlayer;
import org.galbetec.data.Film;
import org.galbetec.data.FreeBoxTV;
import org.galbetec.data.MediaItem;
import org.galbetec.data.Music;
import org.galbetec.data.Photo;
import org.galbetec.data.Playlist;
import org.galbetec.data.WEBClip;
import org.galbetec.data.WEBRadio;
import org.galbetec.data.WEBTV;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.ihm.mediaplayer.IVLCComponent;
import org.galbetec.ihm.mediaplayer.JVLC.JLibVLCComponent;
import org.galbetec.ihm.mediaplayer.WVLC.WVLCComponent;
import org.galbetec.playlist.operators.LastPlayed;
import org.galbetec.util.vod.VODStream;

public class VLCControl
{
	/**
	 * The VLC process started by startVLC. It is static, so kill and isVLCStarted on any instance
	 * see it. It is null when this JVM has started none; kill then asks a VLC already listening on
	 * the port to shut down instead.
	 */
	private static Process vlcprocess = null;

	/**
	 * When true, forceVLCStarted kills and restarts VLC even if it answers, then clears the flag.
	 * It is set by restartNextTime(), by startVLC after using one-shot options, and by
	 * playPlayList and launch from the VLC3 AutoRestart user setting.
	 */
	private static boolean restartNextTime = false;

	/**
	 * Browser streaming destination. When non-null, writeM3U writes browser sout options, and the
	 * play methods also write hp.m3u into the web root.
	 */
	private String outAddress = null;
	
	private String serverAddress = null;

	/**
	 * Port used by the std outputs in writeBrowserM3U; the rtp outputs there use 1234 instead.
	 */
	private int outPort = 1234;
	
	/**
	 * Subfolder of /vlc-profil that getOptions reads option files from. A "v5" prefix removes the
	 * max width/height transcode options and adds the dvbs subtitle codec for DVDs. A "v4" prefix
	 * forces the subtitle overlay transcode for DVDs with a subtitle language.
	 */
	private String vlcProfil = "v4";

	/**
	 * Version string cached by getVlcVersion and forceVLCStarted. Every branch tests it with
	 * indexOf("0.8"), which selects the M3U path; "Unknown" and any other value select the Lua
	 * launcher path.
	 */
	private static String vlcVersion = null;


	/**
	 * Picks the embedded player component from the shared instance's version string: WVLCComponent
	 * when it contains "0.8", otherwise JLibVLCComponent. The first call may compute the
	 * executable checksum through getVlcVersion.
	 */
	public static IVLCComponent getVLCComponent()
	{
		if (shareInstance().getVlcVersion().indexOf("0.8") != -1)
		{
			return new WVLCComponent();
		}
		else
		{
			return new JLibVLCComponent(); 
		}
	}
	
	/**
	 * Returns the HTTP port as a string from configuration; the authenticator and
	 * alreadyVLCInstance parse it with Integer.parseInt.
	 */
	public static String getPort()
	{
		return HPConf.getString(HPConf.VLC_HTTP_PORT);
	}

	
	// Runs the play requests in a background thread
	private static class ThreadedVLCControl extends VLCControl
	{
		/**
		 * Sets the session keys on the caller's thread before starting the worker, so readers see
		 * the cleared state at once. Any failure in the inherited call is only printed, and the
		 * caller never hears of it.
		 */
		@Override
		public void playCD(final String drive)
		{
			HPSession.set("CURRENT_MEDIA", null);
			HPSession.set("CURRENT_PLAYLIST", null);
			new Thread()
			{
			    public void run()
			    {
			    	try 
			    	{
			    		ThreadedVLCControl.super.playCD(drive);
			    	}
			    	catch (Exception e) 
			    	{
			    		e.printStackTrace();
			    	}
			    }
			}.start();
		}

		@Override
		public void playDVD(final String drive, final boolean ac3mod, final int audioID, final String audio, final String spu)
		{
			HPSession.set("CURRENT_MEDIA", null);
			HPSession.set("CURRENT_PLAYLIST", null);
			new Thread()
			{
			    public void run()
			    {
			    	try 
			    	{
			    		ThreadedVLCControl.super.playDVD(drive, ac3mod, audioID, audio, spu);
			    	}
			    	catch (Exception e) 
			    	{
			    		e.printStackTrace();
			    	}
			    }
			}.start();
		}

		@Override
		public void playM3U(final File m3ufile)
		{
			HPSession.set("CURRENT_MEDIA", null);
			HPSession.set("CURRENT_PLAYLIST", null);
			new Thread()
			{
			    public void run()
			    {
			    	try 
			    	{
			    		ThreadedVLCControl.super.playM3U(m3ufile);
			    	}
			    	catch (Exception e) 
			    	{
			    		e.printStackTrace();
			    	}
			    }
			}.start();
		}

		@Override
		public void playMedia(final MediaItem item)
		{
			// CURRENT_MEDIA is set to the item even for a Playlist; the inherited playMedia later
			// replaces it with the playlist's items.
			HPSession.set("CURRENT_MEDIA", item);
			HPSession.set("CURRENT_PLAYLIST", null);
			new Thread()
			{
			    public void run()
			    {
			    	try 
			    	{
			    		ThreadedVLCControl.super.playMedia(item);
			    	}
			    	catch (Exception e) 
			    	{
			    		e.printStackTrace();
			    	}
			    }
			}.start();
		}

		/**
		 * Takes a Vector so that the List override below can delegate here. The super call still
		 * binds to VLCControl.playMedias(List), which is the only playMedias the base class has.
		 */
		public void playMedias(final Vector items)
		{
			HPSession.set("CURRENT_MEDIA", null);
			HPSession.set("CURRENT_PLAYLIST", items);
			new Thread()
			{
			    public void run()
			    {
			    	try 
			    	{
			    		ThreadedVLCControl.super.playMedias(items);
			    	}
			    	catch (Exception e) 
			    	{
			    		e.printStackTrace();
			    	}
			    }
			}.start();
		}

		@Override
		public void playMedias(List items)
		{
			// Copies the list into a Vector so the Vector overload runs, and that copy is what
			// gets stored in the session. The inherited playCD calls playMedias(List), so on this
			// class a CD is queued from a second worker thread.
			playMedias(new Vector(items));
		}
	}

	/**
	 * Created on the first shareInstance call.
	 */
	private static VLCControl instance = null;

	/**
	 * Runs once when the class loads and replaces the JVM-wide default Authenticator, which is
	 * used by every HTTP connection in the process.
	 */
	static
	{
		// VLC 3's HTTP interface asks for its password, with an empty user name, on every page.
		Authenticator.setDefault(new Authenticator()
		{
			protected PasswordAuthentication getPasswordAuthentication()
			{
				// Only challenges on the configured VLC port get the password; returning null for
				// any other port leaves those requests without credentials.
				if (getRequestingPort() != Integer.parseInt(getPort())) return null;
				return new PasswordAuthentication("", HPConf.getString(HPConf.VLC_HTTP_PASSWORD).toCharArray());
			}
		});
	}

	/**
	 * Lazily creates the shared instance, whose default profile is "v4".
	 */
	public static VLCControl shareInstance()
	{
		if(instance == null)
		{
			instance = new VLCControl();
		}
		return instance;
	}

	/**
	 * Returns a new ThreadedVLCControl whose play calls return at once. Only the profile is
	 * copied: outAddress, serverAddress, outPort and the one-shot options start at their defaults,
	 * while the process, flag and version are shared through the static fields.
	 */
	public VLCControl getUnsynchronizedInstance()
	{
		VLCControl vlccontrol = new ThreadedVLCControl();
		vlccontrol.setVlcProfil(getVlcProfil());
		
		return vlccontrol;
	}

	/**
	 * Opens a TCP connection to the local host address on the HTTP port and closes it at once. Any
	 * exception, such as a refused connection or a non-numeric port, counts as no VLC.
	 */
	private boolean alreadyVLCInstance()
	{
		try 
		{
			java.net.Socket s = new java.net.Socket(java.net.InetAddress.getLocalHost(), Integer.parseInt(getPort()));
			s.close();
		}
		catch (Exception e) 
		{
			return false;
		}
		return true;
	}

	/**
	 * Stops VLC in one of two ways. If this JVM has no process handle, it sends an HTTP shutdown
	 * request, and only when something accepts connections on the port. If it has one, it destroys
	 * the process and forgets the handle. Neither way waits for VLC to exit.
	 */
	public void kill()
	{
		if (vlcprocess==null)
		{
			if (alreadyVLCInstance())
			{
				// On demande au VLC déjà lancé de s'arrêter via son interface HTTP
				action("control=shutdown");
			}
		}
		else
		{
			// Clearing the handle makes isVLCStarted and getStreamState report not started until
			// startVLC runs again.
			vlcprocess.destroy();
			vlcprocess = null;
		}
	}

	/**
	 * Resolves the VLC binary. It tries the configured path first, then a /vlc/vlc.exe resource on
	 * the classpath, and throws VLCConfigException when both are missing. A macOS .app bundle is
	 * replaced by its Contents/MacOS/VLC binary, so the returned path no longer ends in .app.
	 */
	public File getVLCExeFile() throws VLCConfigException
	{
		String exe = HPConf.getString(HPConf.VLC_EXE);
		File vlcExeFile;
		vlcExeFile = new File(exe);
		if (!vlcExeFile.exists())
		{
			// On tente de charger le VLC par défaut
			URL urlVlcExe = getClass().getResource("/vlc/vlc.exe");
			if (urlVlcExe==null)
			{
				throw new VLCConfigException("Impossible to find the VLC executable file : "+vlcExeFile+" do not exist");
			}
			vlcExeFile = new File(IOUtil.filePath(urlVlcExe.getPath()));
		}
		// The existence check above is done on the bundle itself, not on the binary inside it.
		if (IOUtil.isMac() && vlcExeFile.getAbsolutePath().toLowerCase().endsWith(".app")) //get binary inside Mac app
		{
			vlcExeFile = new File(IOUtil.filePath(vlcExeFile.getPath())+"/Contents/MacOS/VLC");
		}
		return vlcExeFile;
	}

	public static void restartNextTime()
	{
		restartNextTime = true;
	}

	/**
	 * Returns false whenever this JVM holds no process handle, even if some VLC answers on the
	 * port. Otherwise success means only that a connection to /info.html could be opened; the
	 * response status is not read.
	 */
	public boolean isVLCStarted()
	{
		if (vlcprocess==null) return false;
		try {
			java.net.URL url = new java.net.URL("http://127.0.0.1:"+getPort()+"/info.html");
			java.net.HttpURLConnection http = (java.net.HttpURLConnection) url.openConnection();
			http.connect();
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns the trimmed text of VLC's streamstate.html page. It returns "unknown" when no
	 * process was started here or the page could not be loaded.
	 */
	public String getStreamState()
	{
		if (vlcprocess==null) return "unknown";
		String status = IOUtil.loadURLPage("http://127.0.0.1:"+getPort()+"/streamstate.html");
		if (status==null) return "unknown";
		return status.trim();
	}

	/**
	 * The comparison is case-sensitive: only the lowercase "unknown", which getVersion returns
	 * when version.html gives nothing, triggers the version probe before the start.
	 */
	public void ensureVLCStarted() throws VLCStartException, VLCConfigException
	{
		if (getVlcVersion().equals("unknown"))
		{
			initVLCVersion();
		}
		forceVLCStarted();
	}

	/**
	 * Starts or restarts VLC unless it is already running with nothing that calls for a restart.
	 * After starting, it probes the HTTP port 11 times with a 300 ms sleep between probes, about 3
	 * seconds in all, before throwing VLCStartException. On success it caches the version read
	 * from version.html.
	 */
	private void forceVLCStarted() throws VLCStartException, VLCConfigException
	{
		boolean isStarted = isVLCStarted();
		// A pending one-shot option (volatilleInitOptions) forces a restart, because such options
		// only reach VLC on its command line.
		if (isStarted && vlcprocess!=null && !restartNextTime && volatilleInitOptions==null)
		{
			return;
		}
		if (restartNextTime)
		{
			restartNextTime = false;
		}
		// kill comes first so a VLC already bound to the port does not block the new one.
		kill();
		startVLC();
		int count = 0;
		System.out.println("Try to connect VLC...");
		// The probe counter runs from 0 to 10, and the loop breaks when the 11th probe fails.
		while (true)
		{
			if (isVLCStarted())
			{
				System.out.println("Connection success.");
				setVlcVersion(getVersion());
				return;
			}
			if (count++>=10) break;
			try
			{
				Thread.sleep(300);
			}
			catch (InterruptedException e)
			{
				// The interrupt flag is restored, so every later sleep throws at once and the
				// remaining probes run back to back.
				Thread.currentThread().interrupt();
			}
		}
		System.out.println("Connection failed.");
		throw new VLCStartException("VLC doesn't seem to have started successfully : 10 tries to dialog with it failed");
	}

	/**
	 * Reads VLC's version.html and returns the trimmed text, or "unknown" when the page cannot be
	 * loaded.
	 */
	private String getVersion()
	{
		String version = IOUtil.loadURLPage("http://127.0.0.1:"+getPort()+"/version.html");
		if (version==null) return "unknown";
		return version.trim();
	}

	/**
	 * Finds the VLC version and saves it to configuration. On Windows it is read through the
	 * native player libraries without starting a process. Elsewhere VLC is started just to read
	 * version.html and then killed, so the next play starts it again. Any exception, including a
	 * failed start, turns into a false result.
	 */
	public boolean initVLCVersion() throws VLCStartException, VLCConfigException
	{
	    try 
	    {
    	    if(IOUtil.isWin()) {            
    	       HPConf.set(HPConf.VLC_VERSION, getVersionFromLib());
    	       HPConf.saveSilently();
    	       setVlcVersion(HPConf.getString(HPConf.VLC_VERSION));
    	    }
    	    else
    	    {
    	        // forceVLCStarted has already stored the fetched version through setVlcVersion, so
    	        // getVlcVersion below returns it.
    	        forceVLCStarted();
    	        kill();
    	        HPConf.set(HPConf.VLC_VERSION, getVlcVersion());
    	        HPConf.saveSilently();
    	    }
    	    
        	return true;
	    }
        catch (Exception e) 
        {
            return false;
        }
	}
	
	/**
	 * Builds the VLC command line and starts the process. The fixed TS and size options come
	 * first, then the configured options, and for 0.8 some extra output options; applyConfig then
	 * expands the result with the "VLC3" section. Next come the HTTP interface fix-ups, the
	 * version and profile edits, and any pending one-shot options. Example: version "0.8.6" with a
	 * non-http interface gives "--extraintf=http --sout-ts-pid-video=68 ... --m3u-extvlcopt".
	 */
	public void startVLC() throws VLCStartException, VLCConfigException
	{
		File vlcExeFile = getVLCExeFile();
		String vlcpath = IOUtil.filePath(vlcExeFile.getAbsolutePath());
		if (IOUtil.isMac() && vlcExeFile.getAbsolutePath().toLowerCase().endsWith(".app")) //get binary inside Mac app
		{
			vlcpath = vlcpath + "/Contents/MacOS/VLC";
		}
		// Stores the vlcrc profile file in configuration before the options are built:
		// vlcrc-hp-0.8 for versions containing "0.8", vlcrc-hp-0.9 for all others.
		HPConf.set(HPConf.VLC_VLCRC, IOUtil.getRessourceFilePath(
		        getVlcVersion().indexOf("0.8") != -1 ? "/vlc-profil/vlcrc-hp-0.8" : "/vlc-profil/vlcrc-hp-0.9"));
		String optionsPattern = HPConf.getString(HPConf.VLC_CMD_OPTION);
		String freeplayerOption = "--sout-ts-pid-video=68 --sout-ts-pid-audio=69 --sout-ts-pid-spu=70 --sout-ts-pcr=80 --sout-ts-dts-delay=400 --sout-transcode-maxwidth=720 --sout-transcode-maxheight=576 ";
		if (getVlcVersion().indexOf("0.8") != -1) //Extra options for VLC 0.8
		{
			optionsPattern += " --sout-ffmpeg-strict-rc --http-charset=ISO-8859-1 --sout-standard-access=udp --sout-standard-mux=ts --sout-standard-dst=212.27.38.253:1234 ";
		}
		// The v5 removals further down depend on this exact text, trailing spaces included.
		optionsPattern = freeplayerOption + optionsPattern;
		String optionsCmd = StringUtil.applyConfig(optionsPattern, "VLC3");
		// When the main interface is not http, the HTTP interface is added as an extra one,
		// because all control goes through it. For non-0.8 versions, "wxWidgets" in the options is
		// replaced by macosx on macOS and qt elsewhere.
		if (!HPConf.getString(HPConf.VLC_INTF).equals("http"))
		{
			optionsCmd = "--extraintf=http " + optionsCmd;
			if (getVlcVersion().indexOf("0.8") == -1) //Replace : wx --> qt or wx --> macosx      (if VLC is not 0.8)   
			{
				optionsCmd = StringUtil.gsub(optionsCmd, "wxWidgets", IOUtil.isMac() ? "macosx" : "qt");
			}
		}
		else
		{
			// With http as the main interface, any configured "--extraintf=http " is removed so
			// the interface is not loaded twice.
			optionsCmd = StringUtil.gsub(optionsCmd, "--extraintf=http ", "");
		}
		if (!getVlcVersion().equals("unknown") && getVlcVersion().indexOf("0.8") != -1)
		{
			optionsCmd = optionsCmd + " --m3u-extvlcopt";
		}
		if (getVlcProfil().startsWith("v5"))
		{
			optionsCmd = StringUtil.gsub(optionsCmd, "--sout-transcode-maxwidth=720 ", "");
			optionsCmd = StringUtil.gsub(optionsCmd, "--sout-transcode-maxheight=576 ", "");
		}
		vlcpath += " "+optionsCmd;
		// One-shot options are appended once and cleared. Restart is then requested so the next
		// play starts VLC again without them.
		if (volatilleInitOptions!=null)
		{
			vlcpath += " "+volatilleInitOptions;
			volatilleInitOptions = null;
			restartNextTime();
		}
		System.out.println("VLC command line : ");
		System.out.println(vlcpath);
		try {
			vlcprocess = IOUtil.exec(vlcpath);
			// Stdin is closed, and stdout and stderr are copied to System.out on two named
			// threads, so VLC never blocks on full output pipes.
			vlcprocess.getOutputStream().close();
			new Thread(new StreamCopier(new BufferedInputStream(vlcprocess.getInputStream()), System.out),"VLC stdout dumper").start();
			new Thread(new StreamCopier(new BufferedInputStream(vlcprocess.getErrorStream()), System.out),"VLC stderr dumper").start();
		} catch (IOException e) {
			System.out.println("Erreur lors du démarrage de VLC: "+e.getMessage());
			throw new VLCStartException("Error starting VLC",e);
		}
	}

	/**
	 * Loads through playPlayList, which adds the freeplayer.m3u URL, and then clears both session
	 * keys, so no current media or playlist is recorded.
	 */
	public void playM3U(File m3ufile) throws VLCException, VLCConfigException {
		playPlayList(m3ufile.getAbsolutePath());
		HPSession.set("CURRENT_MEDIA", null);
		HPSession.set("CURRENT_PLAYLIST", null);
	}

	/**
	 * The M3U file the 0.8 path writes, kept in the HomePlayer user home. addMrl gives VLC a URL
	 * to a file of the same name on HomePlayer's HTTP server.
	 */
	public static File getFreePlayerFile() {
		File tmpm3u = new File(IOUtil.getHPUserHome(), "freeplayer.m3u");
		return tmpm3u;
	}

	/**
	 * Lua launcher page written into VLC's HTTP source directory; launch() fetches /launch.html
	 * from VLC's port to run it.
	 */
	public static File getVLCLaucherFile() {
		File tmpm3u = new File(HPConf.getString(HPConf.VLC_HTTP_SRC_DIR), "launch.html");
		return tmpm3u;
	}

	/**
	 * Opens the launcher file as UTF-8 with auto-flush, truncating any earlier content. Unlike
	 * createPlayList, it writes no header.
	 */
	public PrintStream createVLCLaucher(File tmpm3u)throws IOException {
		PrintStream m3u = new PrintStream(new FileOutputStream(tmpm3u),true,"UTF-8");

		return m3u;
	}

	/**
	 * Writes a one-item hp.m3u into the web root for browser clients. With outAddress set,
	 * writeM3U takes the browser branch unless the item is a Playlist.
	 */
	public void playMediaOut(MediaItem item) throws IOException {
		File tmpwebm3u = new File(IOUtil.getRessourceFilePath("/webapps/ROOT"), "hp.m3u");
		PrintStream webm3u = createPlayList(tmpwebm3u);
		writeM3U(webm3u,item);
		webm3u.close();
	}

	/**
	 * Uses the M3U path for versions containing "0.8" and the Lua launcher for every other version
	 * string.
	 */
	public void playMedia(MediaItem item) throws VLCException, VLCConfigException {
	    if(getVlcVersion().indexOf("0.8") != -1) {
	        playMedia1(item);
	    }
	    else {
	        playMedia2(item);
	    }
	   
	}
	
	/**
	 * Writes freeplayer.m3u, and the web copy when outAddress is set, before touching VLC. The
	 * order matters: writeFBM3U may set one-shot options, and playPlayList's start must see them
	 * to restart VLC with them. An IOException aborts with VLCException before VLC is contacted.
	 * Session keys and the last-played entry are only updated after VLC has been asked to load the
	 * list.
	 */
	public void playMedia1(MediaItem item) throws VLCException, VLCConfigException {
		File tmpm3u = getFreePlayerFile();
		try {
			PrintStream m3u = createPlayList(tmpm3u);
			writeM3U(m3u,item);
			m3u.close();
			if (outAddress!=null){
				playMediaOut(item);
			}
		} catch (IOException e) {
			System.out.println("Erreur lors de la construction du fichier m3u temporaire "+tmpm3u+": "+e.getMessage());
			throw new VLCException("Impossible to build the temporary m3u file "+tmpm3u,e);
		}
		// VLC is told to load the list only after m3u.close(), so the whole file is on disk first.
		playPlayList(tmpm3u.getAbsolutePath());
		if (item instanceof Playlist)
		{
			HPSession.set("CURRENT_MEDIA", null);
			HPSession.set("CURRENT_PLAYLIST", ((Playlist)item).getItems());
		}
		else
		{
			HPSession.set("CURRENT_MEDIA", item);
			HPSession.set("CURRENT_PLAYLIST", null);
		}							
		LastPlayed.addFileToLastPlayed(item);
	}
	
	/**
	 * Writes a one-item launcher page and then runs it. writeHTMLlauncher may set one-shot
	 * options, so it must finish before launch() starts VLC.
	 */
	public void playMedia2(MediaItem item) throws VLCException, VLCConfigException {
	    File tmpm3u = getVLCLaucherFile();
	    try {
	        PrintStream m3u = createVLCLaucher(tmpm3u);
	        ArrayList items = new ArrayList();
	        items.add(item);
            writeHTMLlauncher(m3u,items);
	        m3u.close();
	        if (outAddress!=null){
	            playMediaOut(item);
	        }
	    } catch (IOException e) {
	        System.out.println("Erreur lors de la construction du fichier m3u temporaire "+tmpm3u+": "+e.getMessage());
	        throw new VLCException("Impossible to build the temporary m3u file "+tmpm3u,e);
	    }
	    // Unlike playMedia1, the session keys are set before launch(), so they already name the
	    // item if starting VLC then fails.
	    if (item instanceof Playlist)
	    {
	        HPSession.set("CURRENT_MEDIA", null);
	        HPSession.set("CURRENT_PLAYLIST", ((Playlist)item).getItems());
	    }
	    else
	    {
	        HPSession.set("CURRENT_MEDIA", item);
	        HPSession.set("CURRENT_PLAYLIST", null);
	    }                           
	    // The last-played entry is only added if launch() returns without throwing.
	    launch();
	    LastPlayed.addFileToLastPlayed(item);
	}

	
	/**
	 * Writes hp.m3u for the web skin. Each entry is an action.jsp URL that tells VLC to play the
	 * playlist node numbered firstNodeID plus the item's index. The ids are computed before the
	 * new items reach VLC. Example: with first node "3" and 4 items already listed, firstNodeID is
	 * 3+4+1 = 8, so the items map to nodes 8, 9, 10 and so on.
	 */
	protected void playMediasOut(List items) throws IOException, VLCException {
		File tmpwebm3u = new File(IOUtil.getRessourceFilePath("/webapps/ROOT"), "hp.m3u");
		String webItemList = null;
		PrintStream webm3u = createPlayList(tmpwebm3u);
		// Used unchanged when this JVM has no running VLC.
		int firstNodeID = 5;
		if (isVLCStarted())
		{
			VLCInfo info = getInfo();
			// VLCInfo.load may throw VLCException, and a non-numeric node id throws
			// NumberFormatException; either one aborts the web playlist.
			firstNodeID = Integer.parseInt(info.getFirstNodeID())+info.getCurrentPlayList().size()+1; 
		}

		String hpwebPath = "/skins/hpweb";
		
		for (int i=0;i < items.size();i++){
			MediaItem item = (MediaItem) items.get(i);

			// Every entry points at port 1234 for next, whatever outPort is set to.
			webItemList = "http://"+(serverAddress != null ? serverAddress : "127.0.0.1") +":"+HomePlayer.getHttpPort()+hpwebPath+"/action.jsp?next=http://"+(serverAddress != null ? serverAddress : "127.0.0.1")+":1234&playlist=1&control=play&item="+(i+firstNodeID); 
			createWEBPlaylistItem(webm3u, item.getTitle(), webItemList);
		}
		webm3u.close();
	}
	
	/**
	 * Same version split as playMedia: "0.8" writes an M3U, any other version writes a Lua
	 * launcher.
	 */
	public void playMedias(List items) throws VLCException, VLCConfigException {
        if(getVlcVersion().indexOf("0.8") != -1) {
            playMedias1(items);
        }
        else {
            playMedias2(items);
        }
       
    }
	
	/**
	 * Writes every item into one freeplayer.m3u; a Playlist item's file is copied in place. With
	 * outAddress set, playMediasOut also writes the web playlist, and an IOException there aborts
	 * before VLC is contacted.
	 */
	public void playMedias1(List items) throws VLCException, VLCConfigException {
		File tmpm3u = getFreePlayerFile();
		try {
			PrintStream m3u = createPlayList(tmpm3u);
			for (int i=0;i < items.size();i++){
				MediaItem item = (MediaItem) items.get(i);
				writeM3U(m3u,item);
			}
			m3u.close();
			if (outAddress!=null){
				playMediasOut(items);
			}
		} catch (IOException e) {
			System.out.println("Erreur lors de la construction du fichier m3u temporaire "+tmpm3u+": "+e.getMessage());
			throw new VLCException("Impossible to build the temporary m3u file "+tmpm3u,e);
		}
		playPlayList(tmpm3u.getAbsolutePath());
		HPSession.set("CURRENT_MEDIA", null);
		// The session keeps its own Vector copy, so later changes to the caller's list do not show
		// up there.
		HPSession.set("CURRENT_PLAYLIST", new Vector(items));
	}
	
	 /**
	  * Writes all items into one launcher page: the first item is added and played, the rest are
	  * enqueued. An empty list writes only the stop-and-clear call, so VLC is left stopped with an
	  * empty playlist.
	  */
	 public void playMedias2(List items) throws VLCException, VLCConfigException {
	        File tmpm3u = getVLCLaucherFile();
	        try {
	            PrintStream m3u = createVLCLaucher(tmpm3u);
	            writeHTMLlauncher(m3u,items);
	            m3u.close();
	            if (outAddress!=null){
	                playMediasOut(items);
	            }
	        } catch (IOException e) {
	            System.out.println("Erreur lors de la construction du fichier m3u temporaire "+tmpm3u+": "+e.getMessage());
	            throw new VLCException("Impossible to build the temporary m3u file "+tmpm3u,e);
	        }
	        // As in playMedia2, the session is updated before launch(), so it holds the list even
	        // when starting VLC fails.
	        HPSession.set("CURRENT_MEDIA", null);
	        HPSession.set("CURRENT_PLAYLIST", new Vector(items));
	        launch();
	    }

	/**
	 * Gets VLC running and asks it, through addMrl, to add the freeplayer.m3u URL served by
	 * HomePlayer. It finally sets PFPPLAYER to false in the session.
	 */
	private void playPlayList(String playlist) throws VLCStartException, VLCConfigException {
		// An already pending restart is kept. Otherwise the VLC3 AutoRestart user setting is read,
		// with true passed off Windows and false on it; when it yields true, this play restarts
		// VLC.
		if (!restartNextTime)
		{
			restartNextTime = UserConfig.shareInstance().get("VLC3", "AutoRestart", !IOUtil.isWin());
		}
		ensureVLCStarted();
		// The audio-desync value comes straight from configuration and is sent to VLC's
		// setvar.html.
		if (HPConf.getBool(HPConf.VLC_SOUND_REDIRECT)) { //Audio "surround" workaround : delay the audio signal to right rear speaker
			IOUtil.loadURLPage("http://127.0.0.1:"+getPort()+"/setvar.html?var=audio-desync&value="+HPConf.getInt(HPConf.VLC_SOUND_REDIRECT_DELAY));
		}
		// This runs after ensureVLCStarted, so the add request reaches the freshly started VLC.
		addMrl();		
		HPSession.set("PFPPLAYER", false);
	}

	/**
	 * Appends one "#EXTINF:0,title" line and one URL line through a new ISO-8859-1 auto-flush
	 * stream that wraps the given one.
	 */
	public PrintStream createWEBPlaylistItem(PrintStream tmpm3u, String itemName, String action) throws IOException
	{
		PrintStream m3u = new PrintStream(tmpm3u,true,"ISO-8859-1");
		m3u.println("#EXTINF:0,"+itemName);
		m3u.println(action);
		return m3u;
	}

	/**
	 * Works out the version once per JVM. It compares the stored checksum with the current
	 * executable's checksum: on a match it uses the stored version, on a mismatch it stores the
	 * new checksum and uses "Unknown". Errors also give "Unknown". "Unknown" contains no "0.8", so
	 * until the version is known again the Lua launcher path is used.
	 */
	public String getVlcVersion() {        
	    if(vlcVersion == null) {
            String crc = HPConf.getString(HPConf.VLC_CRC_FILE);
            try
            {
                String filecrc = Long.toString(IOUtil.getChecksum(getVLCExeFile()));
                if(crc.equals(filecrc)) {                
                    vlcVersion = HPConf.getString(HPConf.VLC_VERSION);
                }
                else {
                    // The new checksum is only set in memory here; it reaches disk when another
                    // part of the code saves the configuration, as initVLCVersion does.
                    HPConf.set(HPConf.VLC_CRC_FILE, filecrc);
                    vlcVersion = "Unknown";
                }
            }
            catch (IOException e)
            {
                vlcVersion = "Unknown";
            }
            catch (VLCConfigException e)
            {
                vlcVersion = "Unknown";
            }
        }
		return vlcVersion;
	}

	public void setVlcVersion(String version) {
		vlcVersion = version;
	}

	/**
	 * URL-encodes HomePlayer's freeplayer.m3u URL and passes it as the mrl to VLC's add.html; VLC
	 * then fetches that playlist from HomePlayer's HTTP server.
	 */
	public void addMrl() {
		String playlist = "http://127.0.0.1:"+HomePlayer.getHttpPort()+"/freeplayer.m3u";
		String playpath = WebUtil.urlEncode(playlist);
		System.out.println("play mrl "+playpath);
		IOUtil.loadURLPage("http://127.0.0.1:"+getPort()+"/add.html?control=add&mrl="+playpath);		
		
	}
	
	/**
	 * Follows the same restart rule and audio-desync step as playPlayList. Instead of adding an
	 * mrl, it fetches /launch.html from VLC, which runs the Lua written by writeHTMLlauncher or
	 * playDVD.
	 */
	private void launch() throws VLCStartException, VLCConfigException {	    
	    if (!restartNextTime)
        {
            restartNextTime = UserConfig.shareInstance().get("VLC3", "AutoRestart", !IOUtil.isWin());
        }
		
		ensureVLCStarted();
	    if (HPConf.getBool(HPConf.VLC_SOUND_REDIRECT)) { //Audio "surround" workaround : delay the audio signal to right rear speaker
	        IOUtil.loadURLPage("http://127.0.0.1:"+getPort()+"/setvar.html?var=audio-desync&value="+HPConf.getInt(HPConf.VLC_SOUND_REDIRECT_DELAY));
	    }

	    // The response body is ignored; whether any item started is not checked.
	    IOUtil.loadURLPage("http://127.0.0.1:"+getPort()+"/launch.html");
	    
	}

	public void setOutAddress(String address){
		outAddress = address;
	}
	
	public void setServerAddress(String address){
		serverAddress = address;
	}
	
	public void setOutPort(int port){
		outPort = port;
	}

	/**
	 * Reads a whole option file from /vlc-profil/<profile>/<name> as ISO-8859-1; for example,
	 * profile "v4" and "film.m3u" give /vlc-profil/v4/film.m3u. A missing or unreadable file
	 * prints a message and yields "", so the item is written without those options.
	 */
	protected String getOptions(String optionfile){
		try {
			String opPath = IOUtil.getRessourceFilePath("/vlc-profil/"+getVlcProfil()+"/"+optionfile);
			FileInputStream fSrc = new FileInputStream(opPath);
			byte buffer[] = new byte[fSrc.available()];
			fSrc.read(buffer);
			return new String(buffer,"ISO-8859-1");
		} catch (Exception e) {
			System.out.println("Unable to load options: "+optionfile);
		}
		return "";
	}

	/**
	 * Appends a Playlist's own M3U text to the file being written.
	 */
	protected void copyM3U(PrintStream m3u, Playlist playlist)throws IOException{
		BufferedReader reader = playlist.getBufferReader();
		try {
			Writer out = new OutputStreamWriter(m3u,"UTF-8");

			// The first source line is dropped; the target already starts with the #EXTM3U line
			// from createPlayList.
			reader.readLine();
			StreamUtils.copy(reader,out);
			// The writer is flushed rather than closed, because closing it would close m3u, which
			// the caller still writes to.
			out.flush();
		} finally {
			reader.close();
		}

	}
	
	/**
	 * Video transcode option for the launcher mrl, or "" to pass video through. Web streams, VOD,
	 * clips and WEBTV always use MPEG-2 video at 3600 kbit/s. A Film is transcoded only when
	 * VLC_VIDEOTRANSCODE is on and its path is not .ts/.ps/.mpeg/.mpg/.mp4. Example: "Movie.AVI"
	 * gives "vcodec=mp2v,vb=3600,fps=25.,soverlay=1", while "clip.MPG" gives "" because the path
	 * is lowercased first.
	 */
	protected String getVideoTranscode(MediaItem item)	{
		int videoBR = 3600;
		
		String videoTranscode = "";
	    
		if ((item instanceof WEBVideoStream) || (item instanceof VODStream) || (item instanceof WEBClip) || (item instanceof WEBTV)) {
			videoTranscode="vcodec=mp2v,vb="+videoBR+",fps=25.,soverlay=1";
		} else {
			if (item instanceof Film){ 
				if (HPConf.getBool(HPConf.VLC_VIDEOTRANSCODE))	{
					String lpath = item.getPath().toLowerCase();
					if (lpath.endsWith(".ts") || lpath.endsWith(".ps") || lpath.endsWith(".mpeg") || lpath.endsWith(".mpg") || lpath.endsWith(".mp4")) {
						videoTranscode = "";
					}
					else 
				    {
						videoTranscode="vcodec=mp2v,vb="+videoBR+",fps=25.,soverlay=1";
					}		
				}
			}
	    }

		return videoTranscode;
	}
	
	/**
	 * Audio transcode option for the launcher mrl. With stereo mode off, every item gets 6-channel
	 * A52 at 448 kbit/s. With it on, paths ending in .ts/.ps/.mpeg/.mpg keep their audio, and all
	 * others become stereo MP3 at 192 kbit/s.
	 */
	protected String getAudioTranscode(MediaItem item) {
		String audioTranscode = "";
		boolean stereoMode=HPConf.getBool(HPConf.SERVICES_STEREO_MODE);
		    
        if (!stereoMode) {
        	int audioBR = 448;
            audioTranscode="acodec=a52,ab=" + audioBR + ",channels=6,samplerate=44100";			            	
        } else {
           	String lpath = item.getPath().toLowerCase();
	           	
        	if (!lpath.endsWith(".ts") && !lpath.endsWith(".ps") && !lpath.endsWith(".mpeg") && !lpath.endsWith(".mpg")) {
            	int audioBR = 192;  //audio bit rate
            	String codec = "mp3"; //audio codec
            	audioTranscode="acodec="+codec+",ab=" + audioBR + ",channels=2,samplerate=44100";
            }
        }
		
		return audioTranscode;
	}
	
	/**
	 * Builds the subtitle options for a Film whose subtitle file SubtitleUtil finds, as space-led
	 * ":name=value" pieces that printLauncherItem splits apart. Every other item gets "".
	 */
	protected String getSubtitle(MediaItem item){
		String subtitle = "";
	
		if (item instanceof Film)
		{

			String subTitleFile = SubtitleUtil.getSubTitleFile(item.getPath());
			if (subTitleFile!=null){

				// Backslashes in the subtitle path become forward slashes, as done for play paths
				// in writeHTMLlauncher.
				subTitleFile = StringUtil.gsub(subTitleFile, "\\", "/");

				subtitle = " :sub-file="+subTitleFile;

				subtitle += " :subsdec-align=0";
				subtitle += " :freetype-effect=3";
				subtitle += " sub-fps=0";
				subtitle += " :sub-delay=0";
				String fcolor = HPConf.getString(HPConf.SUBTITLES_COLOR);
				String fsize = HPConf.getString(HPConf.SUBTITLES_SIZE);
				String margin = HPConf.getString(HPConf.SUBTITLES_MARGIN);

				{

					subtitle += " :freetype-color="+fcolor;
					subtitle += " :sub-margin="+margin;
					subtitle += " :freetype-fontsize="+fsize;					
				}

			}
		}
		
		return subtitle;
	}
	
	/**
	 * Writes the Lua launcher for the non-0.8 path. It starts with a stop and clear, then adds one
	 * item per entry, built as "path :options :sout=#transcode{...}:std{...}". Example: a Film at
	 * C:\f\a.avi with both transcodes on and no sound redirect gives "C:/f/a.avi
	 * :sout=#transcode{vcodec=mp2v,...,acodec=mp3,...}:std{access=udp,mux=ts,dst=<box>:1234}".
	 */
	protected void writeHTMLlauncher(PrintStream m3u, List items) throws IOException {

	    m3u.println(LAUNCHER_RESET);
	
	    
	    for (int i=0;i < items.size();i++) {
            MediaItem item = (MediaItem) items.get(i);
            // Each qualifying item overwrites the one-shot option, so only the last assignment in
            // the list reaches VLC's command line. For example, a WEBTV item followed by a
            // subtitled Film leaves only --sout-transcode-soverlay.
            if ((item instanceof WEBTV) || (item instanceof WEBRadio)) {
                volatilleInitOptions = "--repeat";
            }

            String playpath = item.getPlayPath();		
            String title = item.getTitle();				
            String videoTranscode = getVideoTranscode(item);
            String audioTranscode = getAudioTranscode(item);
            String subtitle = getSubtitle(item);
            String audioPC = (HPConf.getBool(HPConf.VLC_SOUND_REDIRECT) ? "dst=display,select=audio," : "");
	        
            String transcode = " :sout=#transcode";
	         
	        // With both transcodes empty, the chain becomes "#transcode:std{...}" without braces.
	        if (!videoTranscode.equals("") || !audioTranscode.equals("")) {
	            transcode += "{"+videoTranscode+(videoTranscode.equals("")?"":",")+audioTranscode+"}";
	        }
	         
	        // A subtitle overlay needs a command-line option, so it is handed to the next VLC
	        // start through the one-shot field.
	        if (!subtitle.equals("")) { //OSD is activated during playback
	            volatilleInitOptions = "--sout-transcode-soverlay";
	        }

	        playpath = StringUtil.gsub(playpath, "\\", "/");
	        // Quotes are replaced in titles. Music and film paths that contain quotes are served
	        // instead through the local getstream URL indexed by list position.
	        title = StringUtil.gsub(title, "'", " ");
	        String addressDst = HPConf.getString(HPConf.TV_BOX_ADDRESS);
	        // The index i fed to getstream is the item's position in this list.
	        if (((item instanceof Music) || (item instanceof Film)) && playpath.indexOf("'") != -1) { //special chars inside filename
	            playpath = "http://127.0.0.1:"+HomePlayer.getHttpPort()+"/getstream?stream=mediaindex_"+i;
	        }
	         
	        // Only the first item starts playing; later items are just appended to the playlist.
	        if (audioPC.equals("")) {
	            // ":std" follows the transcode chain with no space, so printLauncherItem keeps the
	            // whole sout chain as one option.
	            printLauncherItem(m3u, playpath + subtitle + transcode +":std{access=udp,mux=ts,dst="+addressDst+":1234}", title, i == 0);
	        } else {
	            printLauncherItem(m3u, playpath + subtitle + transcode +":duplicate{"+audioPC+"dst=std{access=udp,mux=ts,dst="+addressDst+":1234}}", title, i == 0);
	        }
	    }

        
	}
	
	/** The Lua that launch.html runs to stop VLC and empty its playlist. */
	static final String LAUNCHER_RESET = "<?vlc vlc.playlist.stop() vlc.playlist.clear() ?>";

	/**
	 * Writes the Lua of launch.html that adds one item, given as "path :option :option...", to
	 * VLC's playlist, and plays it when asked.
	 */
	static void printLauncherItem(PrintStream m3u, String mrl, String title, boolean play) {
		String[] parts = mrl.split(" (?=:)");
		StringBuilder options = new StringBuilder();
		for (int i = 1; i < parts.length; i++) {
			options.append(i > 1 ? ", " : "").append("[==[").append(parts[i]).append("]==]");
		}
		// Values go into Lua long brackets, so quotes in paths and titles need no escaping.
		// "make_uri(path) or path" falls back to the raw path when make_uri returns nil.
		m3u.println("<?vlc local path = [==[" + parts[0] + "]==] vlc.playlist." + (play ? "add" : "enqueue")
				+ "({{path = vlc.strings.make_uri(path) or path, name = [==[" + title + "]==], options = {" + options + "}}}) ?>");
	}

	/**
	 * Writes one item for the 0.8 M3U path. It emits an EXTINF title, subtitle options for a Film,
	 * an option file chosen by item class, a sout line when one is needed, and then the play path.
	 * One-shot options set here reach VLC only if playback restarts it.
	 */
	protected void writeFBM3U(PrintStream m3u, MediaItem item) throws IOException{

		// Radio and TV streams ask for --repeat on the next VLC start.
		if ((item instanceof WEBTV) || (item instanceof WEBRadio)) {
			volatilleInitOptions = "--repeat";
		}
		String playpath = item.getPlayPath();				
		m3u.println("#EXTINF:0,"+item.getTitle());
		String options="";
		boolean transcodeDefined = false;

		// When a subtitle file exists and the sound redirect is on, the duplicate sout is written
		// here, and transcodeDefined stops a second sout line further down.
		if (item instanceof Film)
		{

			String subTitleFile = SubtitleUtil.getSubTitleFile(playpath);
			if (subTitleFile!=null){
				m3u.println("#EXTVLCOPT:sub-file="+subTitleFile);

				m3u.println("#EXTVLCOPT:subsdec-align=0");
				m3u.println("#EXTVLCOPT:freetype-effect=3");
				m3u.println("#EXTVLCOPT:sub-fps=0");
				m3u.println("#EXTVLCOPT:sub-delay=0");
				String fcolor = HPConf.getString(HPConf.SUBTITLES_COLOR);
				String fsize = HPConf.getString(HPConf.SUBTITLES_SIZE);
				String margin = HPConf.getString(HPConf.SUBTITLES_MARGIN);

				{

					m3u.println("#EXTVLCOPT:freetype-color="+fcolor);
					m3u.println("#EXTVLCOPT:sub-margin="+margin);
					m3u.println("#EXTVLCOPT:freetype-fontsize="+fsize);

					m3u.println("#EXTVLCOPT:sout-transcode-soverlay=1");

					if (HPConf.getBool(HPConf.VLC_SOUND_REDIRECT)) { //Audio also played on the PC
						m3u.println("#EXTVLCOPT:sout=#duplicate{dst=transcode:std,select=video,dst=display,select=audio}");
						transcodeDefined=true;
					}
				}
			}
		}
		// The class picks the option file name: Films ending in .ps/.mpeg/.mpg/.mkv use the
		// FreeBoxTV options, .mp4 Films use the Music options, and VODStream uses the
		// WEBVideoStream options.
		Class itemClass = item.getClass();
		if (item instanceof Film) {
			String lpath = playpath.toLowerCase();
			if (lpath.endsWith(".ps") || lpath.endsWith(".mpeg") || lpath.endsWith(".mpg")|| lpath.endsWith(".mkv")) {
				itemClass=FreeBoxTV.class;
			}
			else if (lpath.endsWith(".mp4")) { //mp4 uses the music options
	        	itemClass=Music.class;				
			}
		}
		else if (item instanceof VODStream)
		{
			itemClass = WEBVideoStream.class;
		}
		// The package prefix is removed and the result lowercased; for example,
		// org.galbetec.data.WEBRadio becomes "webradio".
		String optfilename = StringUtil.gsub(itemClass.getName(), itemClass.getPackage().getName()+".", "");
		optfilename = optfilename.toLowerCase();
		
		// FreeBoxTV channels whose title contains "h264" or "bas debit" use the h264 variant of
		// the option file, such as "freeboxtvh264".
		if (item instanceof FreeBoxTV && (item.getTitle().indexOf("h264") != -1 || item.getTitle().indexOf("bas debit") != -1)) {
			optfilename += "h264";
		}

		// By Java precedence this reads (stereo mode and no sound redirect) or photo. Every other
		// case loads the "dolby" file variant; for example, a .mkv Film with stereo mode off reads
		// "freeboxtvdolby.m3u".
		if ((HPConf.getBool(HPConf.SERVICES_STEREO_MODE)) && (!HPConf.getBool(HPConf.VLC_SOUND_REDIRECT)) || optfilename.equals("photo")) {
			options = getOptions(optfilename+".m3u");
		}
		else {
			options = getOptions(optfilename+"dolby.m3u");
			// For AVI files in the dolby variant, the audio is transcoded to A52 at 448 kbit/s
			// unless the AVI header names an AC3 codec. A failure to read the header only prints a
			// message.
			if(playpath.toLowerCase().endsWith(".avi")) {
				
				AVIInfo info = new AVIInfo();
				try {
					
					info.initAVIInfo(playpath);
					if(info.getCodecAudio().indexOf("AC3") == -1){
						m3u.println("#EXTVLCOPT:sout-transcode-ab=448");
						m3u.println("#EXTVLCOPT:sout-transcode-acodec=a52");
					}
				}
				catch (Exception e)
				{
					System.out.println("Unabale to read AVIInfo.");
				}				
			}
		}
		// FreeBoxTV-class items without sound redirect get no sout line here, so the chosen option
		// file is the only source of their output options.
		if (!transcodeDefined) { //Transcode not already defined
			if (HPConf.getBool(HPConf.VLC_SOUND_REDIRECT)) //Audio also played on the PC
			{
				m3u.println("#EXTVLCOPT:sout=#duplicate{dst=transcode:std,select=video,dst=display,select=audio}");
			}
			else if (itemClass!=FreeBoxTV.class)
			{
				m3u.println("#EXTVLCOPT:sout=#transcode:std");
			}
		}
		m3u.println(options);
		// Photos are played through the fake access with the same file passed as fake-file.
		if (item instanceof Photo)
		{
			m3u.println("#EXTVLCOPT:fake-file="+playpath);
			m3u.println("fake:"+playpath);
		}
		else
		{
			// For a radio stream from the box, everything after the last "&" in the item path
			// becomes an extra VLC option.
			if (item instanceof WEBRadio && playpath.startsWith("rtsp://mafreebox")) {
				int index = item.getPath().lastIndexOf("&");
				m3u.println("#EXTVLCOPT:"+item.getPath().substring(index+1,item.getPath().length()));			
			}
			else if (item instanceof VODStream && playpath.indexOf(".canal") != -1) {
				m3u.println("#EXTVLCOPT:http-user-agent=Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)");
			}
						
			m3u.println(playpath);		
		}
	}

	/**
	 * Writes one item for streaming to a browser client, with settings from the REMOTE_*
	 * configuration. Music and WEBRadio get an audio-only chain. Film and FreeBoxTV get a full
	 * video and audio chain. WEBTV gets its own chain, and other video items are transcoded only
	 * for .mov/.m4v/.flv/.mp4. The rtp outputs write an SDP file named hp.sdp into the web root
	 * and use port 1234; other protocols send to outAddress:outPort.
	 */
	protected void writeBrowserM3U(PrintStream m3u, MediaItem item) throws IOException{

		String playpath = item.getPlayPath();

		int audioBitrate = HPConf.getInt(HPConf.REMOTE_V_A_BITRATE);
		int videoBitrate = HPConf.getInt(HPConf.REMOTE_V_V_BITRATE);
		int videoScale = HPConf.getInt(HPConf.REMOTE_VIDEO_SCALE);
		// The percentage is divided by 100f and formatted with US symbols so the decimal mark is
		// always a dot: 50 becomes "0.5" and 100 becomes "1.0".
		String videoScaleStr = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(videoScale/100f);
		String videoCodec = HPConf.getString(HPConf.REMOTE_VCODEC);
		String audioCodec = HPConf.getString(HPConf.REMOTE_ACODEC);
		String accessProtocol = HPConf.getString(HPConf.REMOTE_APROTOCOL);
		String accessMuxer = HPConf.getString(HPConf.REMOTE_AMUXER);
		
		//MUSIC PARAM
		boolean isTranscode = HPConf.getBool(HPConf.REMOTE_TRANSCODE);
		int musicAudioBitrate = HPConf.getInt(HPConf.REMOTE_MUSIC_A_BITRATE);
		String musicAudioCodec = HPConf.getString(HPConf.REMOTE_MUSIC_A_CODEC);
		
		//X264 PARAM
    	int width = HPConf.getInt(HPConf.REMOTE_V_WIDTH);
    	int height = HPConf.getInt(HPConf.REMOTE_V_HEIGHT);
    	String fps = HPConf.getString(HPConf.REMOTE_V_FPS);
    	boolean isX264 = videoCodec.equals("h264");
		
		// Music and WEBRadio skip the video settings and go to the audio-only chain in the last
		// else branch.
		if (!(item instanceof Music) && !(item instanceof WEBRadio)) {
		
			if ((item instanceof Film) || (item instanceof FreeBoxTV)) {
				if (accessProtocol.equals("rtp")) { 
					if (isTranscode) {
					    //computes the options
				        String x264Options = "";
	                    // For h264, a fixed set of fast x264 encoder settings is added through
	                    // venc=x264{...}.
	                    if(isX264) {
	                        x264Options += "me=dia,subme=1," +
                                    "analyse=none,bframes=0,b-adapt=none,chroma-me=none,merange=1";
	                        x264Options = "venc=x264{" +  x264Options + "},";
	                    }
	                    // -1 leaves width or height out of the chain, and an empty fps string
	                    // leaves fps out.
	                    String widthStr = width == -1 ? "" : "width=" + width + ",";
	                    String heightStr = height == -1 ? "" : "height=" + height + ",";
	                    String fpsStr = fps.equals("")? "" : "fps=" + fps + ",";
						m3u.println("#EXTVLCOPT:sout=#transcode{"+widthStr+heightStr+fpsStr+x264Options+"vcodec="+videoCodec+",vb="+videoBitrate+",scale="+videoScaleStr+",acodec="+audioCodec+",ab="+audioBitrate+",channels=2}:rtp{dst="+outAddress+",port=1234,sdp=file://"+IOUtil.getRessourceFilePath("/webapps/ROOT")+"/hp.sdp}");
					} else {
						m3u.println("#EXTVLCOPT:sout=#rtp{dst="+outAddress+",port=1234,sdp=file://"+IOUtil.getRessourceFilePath("/webapps/ROOT")+"/hp.sdp}");					
					}
				} else {
					if (isTranscode) {
					    //computes the options
				        String x264Options = "";
	                    if(isX264) {
	                        x264Options += "me=dia,subme=1," +
                                    "analyse=none,bframes=0,b-adapt=none,chroma-me=none,merange=1";
	                        x264Options = "venc=x264{" +  x264Options + "},";
	                    }
	                    String widthStr = width == -1 ? "" : "width=" + width + ",";
	                    String heightStr = height == -1 ? "" : "height=" + height + ",";
	                    String fpsStr = fps.equals("")? "" : "fps=" + fps + ",";
						m3u.println("#EXTVLCOPT:sout=#transcode{"+widthStr+heightStr+fpsStr+x264Options+"vcodec="+videoCodec+",vb="+videoBitrate+",scale="+videoScaleStr+",acodec="+audioCodec+",ab="+audioBitrate+",channels=2}:std{access="+accessProtocol+",mux="+accessMuxer+",dst="+outAddress+":"+outPort+"}");
					} else {
						m3u.println("#EXTVLCOPT:sout=#std{access="+accessProtocol+",mux="+accessMuxer+",dst="+outAddress+":"+outPort+"}");					
					}
				}
			} else {
				// WEBTV encodes audio with the music codec and bit rate. Protocols other than rtp
				// and udp get a destination with an empty host, "dst=:port".
				if (item instanceof WEBTV)	{
					if (accessProtocol.equals("rtp")) {
						m3u.println("#EXTVLCOPT:sout=#"+(isTranscode ?
								"transcode{vcodec="+videoCodec+",vb="+videoBitrate+",scale="+videoScaleStr+",acodec="+audioCodec+",acodec="+musicAudioCodec+",ab="+musicAudioBitrate+",channels=2}:rtp{dst="+outAddress+",port=1234,sdp=file://"+IOUtil.getRessourceFilePath("/webapps/ROOT")+"/hp.sdp}" :
                                "rtp{dst="+outAddress+",port=1234,sdp=file://"+IOUtil.getRessourceFilePath("/webapps/ROOT")+"/hp.sdp}") );		
					}
					else if (accessProtocol.equals("udp")) {
						m3u.println("#EXTVLCOPT:sout=#"+(isTranscode ?
								"transcode{vcodec="+videoCodec+",vb="+videoBitrate+",scale="+videoScaleStr+",acodec="+audioCodec+",acodec="+musicAudioCodec+",ab="+musicAudioBitrate+",channels=2}:std{access="+accessProtocol+",mux="+accessMuxer+",dst="+outAddress+":"+outPort+"}" :
								"std{access="+accessProtocol+",mux="+accessMuxer+",dst="+outAddress+":"+outPort+"}") );		
					}
					else {
						m3u.println("#EXTVLCOPT:sout=#"+(isTranscode ?
								"transcode{vcodec="+videoCodec+",vb="+videoBitrate+",scale="+videoScaleStr+",acodec="+audioCodec+",acodec="+musicAudioCodec+",ab="+musicAudioBitrate+",channels=2}:std{access="+accessProtocol+",mux="+accessMuxer+",dst=:"+outPort+"}" :
								"std{access="+accessProtocol+",mux="+accessMuxer+",dst=:"+outPort+"}") );		
					}

				} else {
					// Other video items with these extensions are transcoded only when transcoding
					// is on; all other formats are sent as they are.
					if (playpath.toLowerCase().endsWith(".mov") || playpath.toLowerCase().endsWith(".m4v")  || playpath.toLowerCase().endsWith(".flv")  || playpath.toLowerCase().endsWith(".mp4") ) {
						if (isTranscode) {
							m3u.println("#EXTVLCOPT:sout=#transcode{vcodec="+videoCodec+",vb="+videoBitrate+",scale="+videoScaleStr+",acodec="+audioCodec+",ab="+audioBitrate+",channels=2}:std{access="+accessProtocol+",mux="+accessMuxer+",dst="+outAddress+":"+outPort+"}");									
						} else {
							m3u.println("#EXTVLCOPT:sout=#std{access="+accessProtocol+",mux="+accessMuxer+",dst="+outAddress+":"+outPort+"}");					
						}								
					} else {	
						m3u.println("#EXTVLCOPT:sout=#std{access="+accessProtocol+",mux="+accessMuxer+",dst="+outAddress+":"+outPort+"}");					
					}				
				}
			}
		} else {
			// The audio-only chain follows the same three protocol cases as WEBTV.
			if (accessProtocol.equals("rtp")) { 
				m3u.println("#EXTVLCOPT:sout=#"+(isTranscode ?
						"transcode{acodec="+musicAudioCodec+",ab="+musicAudioBitrate+",channels=2}:rtp{dst="+outAddress+",port=1234,sdp=file://"+IOUtil.getRessourceFilePath("/webapps/ROOT")+"/hp.sdp}" :
                        "rtp{dst="+outAddress+",port=1234,sdp=file://"+IOUtil.getRessourceFilePath("/webapps/ROOT")+"/hp.sdp}") );
			}
			else if (accessProtocol.equals("udp")) {
				m3u.println("#EXTVLCOPT:sout=#"+(isTranscode ?
					"transcode{acodec="+musicAudioCodec+",ab="+musicAudioBitrate+",channels=2}:std{access="+accessProtocol+",mux="+accessMuxer+",dst="+outAddress+":"+outPort+"}" :
						"std{access="+accessProtocol+",mux="+accessMuxer+",dst="+outAddress+":"+outPort+"}") );
			}
			else {
				m3u.println("#EXTVLCOPT:sout=#"+(isTranscode ?
						"transcode{acodec="+musicAudioCodec+",ab="+musicAudioBitrate+",channels=2}:std{access="+accessProtocol+",mux="+accessMuxer+",dst=:"+outPort+"}" :
						"std{access="+accessProtocol+",mux="+accessMuxer+",dst=:"+outPort+"}") );
			}
			
		}
		m3u.println("#EXTVLCOPT:http-caching=4000");
		m3u.println("#EXTVLCOPT:mms-caching=4000");
		if (item instanceof Photo)
		{
			m3u.println("#EXTVLCOPT:fake-file="+playpath);
			m3u.println("fake:"+playpath);
		}
		else
		{
			// Unlike writeFBM3U, which uses the last "&", the extra option here starts after the
			// first "&" in the item path.
			if (item instanceof WEBRadio && playpath.startsWith("rtsp://mafreebox")) {
				int index = item.getPath().indexOf("&"); 
				m3u.println("#EXTVLCOPT:"+item.getPath().substring(index+1,item.getPath().length()));
			}
			m3u.println(playpath);
		}
	}

	/**
	 * A Playlist is copied as it stands whatever the mode; other items get the Freebox-style
	 * options while outAddress is null and the browser options once it is set.
	 */
	protected void writeM3U(PrintStream m3u, MediaItem item) throws IOException{
		if (item instanceof Playlist)
		{
			copyM3U(m3u,(Playlist)item);
		}
		else if (outAddress == null)
		{
			writeFBM3U(m3u, item);
		}
		else
		{
			writeBrowserM3U(m3u, item);
		}
	}

	/**
	 * Opens the file as UTF-8 with auto-flush, truncating it, and writes the #EXTM3U header before
	 * any item.
	 */
	public PrintStream createPlayList(File tmpm3u) throws IOException
	{
		PrintStream m3u = new PrintStream(new FileOutputStream(tmpm3u),true,"UTF-8");
		m3u.println("#EXTM3U");
		return m3u;
	}

	/**
	 * Returns an empty VLCInfo when this JVM has no running VLC, and the loaded state otherwise.
	 */
	public VLCInfo getInfo() throws VLCException
	{
		if (!isVLCStarted())
		{
			return new VLCInfo();
		}

		return VLCInfo.load();
	}

	/**
	 * Sends a query string to VLC's vlccontrol.html, for example "control=shutdown" from kill; the
	 * response is ignored.
	 */
	public void action(String action)
	{
		IOUtil.loadURLPage("http://127.0.0.1:"+getPort()+"/vlccontrol.html?"+action);
	}

	/**
	 * Fetches a page relative to VLC's HTTP root and returns whatever IOUtil.loadURLPage returns
	 * for it.
	 */
	public String getHtmlVLC(String url)
	{
		return IOUtil.loadURLPage("http://127.0.0.1:"+getPort()+"/"+url);
	}


	public void playDVD(String drive, boolean ac3mod, int audioID, String audio, String spu) throws VLCException, VLCStartException, VLCConfigException
	{
		HPSession.set("CURRENT_MEDIA", null);
		HPSession.set("CURRENT_PLAYLIST", null);
		// On Windows a bare letter gains a colon ("D" becomes "D:"), and a path that already has a
		// colon gets forward slashes ("D:\" becomes "D:/"). Other systems use the drive as given.
		if (IOUtil.isWin())
		{
			if (drive.indexOf(':')<0)
			{
				drive += ":";
			}
			else
			{
				drive = drive.replace('\\', '/');
			}
		}

		// The audio-desync request below needs a running VLC, so the start comes before it.
		ensureVLCStarted();
	    if (HPConf.getBool(HPConf.VLC_SOUND_REDIRECT)) { //Audio "surround" workaround : delay the audio signal to right rear speaker
	        IOUtil.loadURLPage("http://127.0.0.1:"+getPort()+"/setvar.html?var=audio-desync&value="+HPConf.getInt(HPConf.VLC_SOUND_REDIRECT_DELAY));
	    }

        if(getVlcVersion().indexOf("0.8") != -1) {				
    		File tmpm3u = getFreePlayerFile();
    		try {
    			PrintStream m3u = createPlayList(tmpm3u);
    			m3u.println("#EXTINF:0,DVD");
    			// The option file is dvdpc.m3u when sound is redirected to the PC; otherwise
    			// dvd.m3u without AC3 mode and dvddolby.m3u with it.
    			String options = getOptions(HPConf.getBool(HPConf.VLC_SOUND_REDIRECT)? "dvdpc.m3u" : (!ac3mod? "dvd.m3u" : "dvddolby.m3u"));
    			m3u.println(options);
    			if (getVlcProfil().startsWith("v5"))
    			{
    				m3u.println("#EXTVLCOPT:sout-transcode-scodec=dvbs");
    			}
    			// Example: audioID 2 writes "#EXTVLCOPT:audio-track=1".
    			if (audioID>0){
    				m3u.println("#EXTVLCOPT:audio-track="+(audioID-1));
    			}
    			else if (!audio.equals(""))
    			{
    				audio = audio.toLowerCase();
    				if (audio.equals("en")) audio = "eng";
    				m3u.println("#EXTVLCOPT:audio-language="+audio);
    			}
    			if (!spu.equals(""))
    			{
    				spu = spu.toLowerCase();
    				if (spu.equals("en")) spu = "eng";
    				m3u.println("#EXTVLCOPT:sub-language="+spu);
    				// The v4 overlay forces MPEG-2 video at 9600 kbit/s so the subtitles are
    				// burned into the picture.
    				if (getVlcProfil().startsWith("v4")) //spu overlay is forced only for the "v4" profil
    				{
    					m3u.println("#EXTVLCOPT:sout-transcode-vcodec=mp2v");
    					m3u.println("#EXTVLCOPT:sout-transcode-vb=9600");
    					m3u.println("#EXTVLCOPT:sout-transcode-soverlay=1");
    				}
    			}

    			m3u.println("dvdsimple://"+drive);
    			m3u.close();
    		} catch (IOException e) {
    			System.out.println("Erreur lors de la construction du fichier m3u temporaire "+tmpm3u+": "+e.getMessage());
    			throw new VLCException("Impossible to build the temporary m3u file "+tmpm3u,e);
    		}
    		playPlayList(tmpm3u.getAbsolutePath());
        }
        else
        {
            // The launcher path writes one item that is added and played. It always uses the
            // duplicate form, whose audioPC part is empty when sound is not redirected.
            File tmpm3u = getVLCLaucherFile();
            try {
                PrintStream m3u = createVLCLaucher(tmpm3u);
                m3u.println(LAUNCHER_RESET);
                String playpath = "dvdsimple://" + drive;
                String title = "DVD";
                String addressDst = HPConf.getString(HPConf.TV_BOX_ADDRESS);
                String audioPC = (HPConf.getBool(HPConf.VLC_SOUND_REDIRECT) ? "dst=display,select=audio," : "");
                String subtitle = "";
                String audiolang = "";
                String transcode = " :sout=#transcode";
                
                if (getVlcProfil().startsWith("v5"))
                {
                    subtitle += " :sout-transcode-scodec=dvbs";
                }
                if (audioID>0){
                    audiolang += " :audio-track="+(audioID-1);
                }
                else if (!audio.equals(""))
                {
                    audio = audio.toLowerCase();
                    if (audio.equals("en")) audio = "eng";
                    audiolang += " :audio-language="+audio;
                }
                if (!spu.equals(""))
                {
                    spu = spu.toLowerCase();
                    if (spu.equals("en")) spu = "eng";
                    subtitle += " :sub-language="+spu;
                    if (getVlcProfil().startsWith("v4")) //spu overlay is forced only for the "v4" profil
                    {
                        transcode += "{vcodec=mp2v,vb=9600,fps=25.,soverlay=1}";
                    }
                }

                printLauncherItem(m3u, playpath + subtitle + audiolang + transcode +":duplicate{"+audioPC+"dst=std{access=udp,mux=ts,dst="+addressDst+":1234}}", title, true);
                
            } 
            catch (IOException e) {
                System.out.println("Erreur lors de la construction du fichier m3u temporaire "+tmpm3u+": "+e.getMessage());
                throw new VLCException("Impossible to build the temporary m3u file "+tmpm3u,e);
            }
            launch();            
        }		
	}

	public void playCD(String drive) throws VLCException, VLCStartException, VLCConfigException
	{
		HPSession.set("CURRENT_MEDIA", null);
		HPSession.set("CURRENT_PLAYLIST", null);
	
		ensureVLCStarted();

		Vector items = new Vector();
		String tdrive = IOUtil.isWin() ? drive+":" : drive;
		// File.list returns null when the path cannot be listed; the loop then adds nothing.
		String[] tracks = new File(tdrive).list();
		for (int i=0; tracks!=null && i<tracks.length; i++)
		{
			Music music = new Music();
			music.setTitle("Audio CD - Track "+(i+1));
			music.setPath("cdda://"+tdrive+"@"+(i+1));
			items.add(music);
		}
		// Off Windows, an empty or missing listing becomes a single item with track 0. On Windows
		// the list stays empty and playMedias receives no items.
		if ((tracks==null || tracks.length==0) && !IOUtil.isWin())
		{
			//If no track list is available (not Windows) then play all tracks
			Music music = new Music();
			music.setTitle("Audio CD -All Tracks ");
			music.setPath("cdda://"+tdrive+"@0");
			items.add(music);
		}
        // playMedias is chosen by the shared version string, like any other list.
        playMedias(items);
	}
	
	/**
	 * Extends VLCException, so code that catches VLCException also catches start failures;
	 * VLCConfigException is a separate branch of Exception.
	 */
	public static class VLCStartException extends VLCException
	{
     	private static final long serialVersionUID = -212664357725543724L;

		public VLCStartException(String message, Throwable cause)
     	{
     		super(message,cause);
     	}
     	public VLCStartException(String message)
     	{
     		super(message);
     	}
	}
	
	public static class VLCException extends Exception
	{
    	private static final long serialVersionUID = 5420373093132866701L;

		public VLCException(String message, Throwable cause)
     	{
     		super(message,cause);
     	}
     	public VLCException(String message)
     	{
     		super(message);
     	}
	}
	
	public static class VLCConfigException extends Exception
	{
	    private static final long serialVersionUID = 1382679641288886500L;

        public VLCConfigException(String message, Throwable cause)
        {
            super(message,cause);
        }
        public VLCConfigException(String message)
        {
            super(message);
        }
	}

    public String getVlcProfil() {
        return vlcProfil;
    }

    public void setVlcProfil(String vlcProfil) {
        this.vlcProfil = vlcProfil;
    }
    /**
     * One-shot VLC command-line option set by the item writers. While it is non-null,
     * forceVLCStarted restarts VLC, and startVLC then appends it once and clears it. It belongs to
     * each instance, unlike the static process it affects.
     */
    private String volatilleInitOptions = null;

	/**
	 * Asks the native player components for the version, first WVLCComponent and then
	 * JLibVLCComponent if the first yields nothing. Errors are caught too, so a missing native
	 * library only leaves the version null. null is returned when both fail.
	 */
	public String getVersionFromLib()
	{		
	    String version = null;
	    try {
	        IVLCComponent component = new WVLCComponent();
	        version = component.getPlayer().getVersion();
	        component.getPlayer().stop();
	    }
	    catch (Exception e) {
	        // library not available, version stays unknown
	    }
	    catch (Error e) {
	        // library not available, version stays unknown
	    }
	    // The second component is only tried when the first gave no version.
	    if(version == null) {
	        try {
	            IVLCComponent component = new JLibVLCComponent();
	            version = component.getPlayer().getVersion();
	            component.getPlayer().stop();
	        }
	        catch (Exception e) {
	            // library not available, version stays unknown
	        }
	        catch (Error e) {
	            // library not available, version stays unknown
	        }
	    }
	    return version;
	}
	
    /**
     * Runs the VLC binary with --version and returns the first line it writes to stderr, trimmed.
     * Any failure prints a message and returns null.
     */
    public String getVersionFromExe() 
    {
        try {
            String vlcpath = getVLCExeFile().getAbsolutePath();
            if (IOUtil.isMac() && vlcpath.toLowerCase().endsWith(".app")) //get binary inside Mac app
            {
                vlcpath = vlcpath + "/Contents/MacOS/VLC";
            }
            
            Process vlcprocess = IOUtil.exec(vlcpath + " --version");
            vlcprocess.getOutputStream().close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The copy blocks until VLC closes its stderr, so destroy runs only after all output
            // has been read.
            StreamUtils.copy(vlcprocess.getErrorStream(),out);
            vlcprocess.destroy();
            String result =  new String(out.toByteArray());
            // Only the first line of the output is returned.
            return StringUtil.split(result, "\n")[0].trim();
        } catch (Exception e) {
            System.out.println("Erreur lors du démarrage de VLC: "+e.getMessage());
        }
        return null;
    }
    
    /**
     * True when the configured or bundled binary resolves; the check is mainly the
     * VLCConfigException thrown when neither exists. For a macOS bundle it checks that the inner
     * binary exists.
     */
    public boolean isGoodVLCExe() {
        try
        {
            File exeVlc = getVLCExeFile();
            return exeVlc.exists();
        }
        catch (VLCConfigException e) 
        {
            return false;
        }
    }
}
