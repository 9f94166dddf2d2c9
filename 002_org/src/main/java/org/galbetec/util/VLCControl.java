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
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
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

public class VLCControl {
	/**
	 * Variant of {@link VLCControl} that runs each playback request
	 * in a separate thread
	 */
	 private static class ThreadedVLCControl extends VLCControl {

		public void playCD(final String drive) {
			// All threaded variants update the session before the thread starts, so a caller
			// reading HPSession right after sees the new state. Failures in the thread are only
			// printed, never passed back.
			HPSession.set("CURRENT_MEDIA", null);         // clear previous playing
			HPSession.set("CURRENT_PLAYLIST", null);      // clear previous playing
			new Thread() {
				public void run() {
					try {
						ThreadedVLCControl.super.playCD(drive);
					} catch (VLCException ex) {
						System.out.println("play CD threaded failed" + ex.getMessage());
					} catch (VLCConfigException e) {
						System.out.println("play CD threaded failed" + e.getMessage());
					}
				}
			}.start();

		}

		public void playDVD(final String drive, final boolean ac3mod,
				final int audioID, final String audio,
				final String spu) {
			HPSession.set("CURRENT_MEDIA", null);         // clear previous playing
			HPSession.set("CURRENT_PLAYLIST", null);      // clear previous playing
			new Thread() {
				public void run() {
					try {
						ThreadedVLCControl.super.playDVD(drive, ac3mod, audioID, audio, spu);
					} catch (VLCException ex) {
						System.out.println("play DVD threaded failed" + ex.getMessage());
					} catch (VLCConfigException e) {
						System.out.println("play DVD threaded failed" + e.getMessage());
					}
				}
			}.start();

		}


		public void playCDROM(final String drive) {
			HPSession.set("CURRENT_MEDIA", null);         // clear previous playing
			HPSession.set("CURRENT_PLAYLIST", null);      // clear previous playing
			new Thread() {
				public void run() {
					try {
						ThreadedVLCControl.super.playCDROM(drive);
					} catch (VLCStartException e) {
						System.out.println("play CDROM threaded failed" + e.getMessage());
					} catch (VLCConfigException e) {
						System.out.println("play CDROM threaded failed" + e.getMessage());
					}
				}
			}.start();

		}



		public void playDVB(final String host, final boolean transcode) {
			HPSession.set("CURRENT_MEDIA", null);         // clear previous playing
			HPSession.set("CURRENT_PLAYLIST", null);      // clear previous playing
			new Thread() {
				public void run() {
					try {
						ThreadedVLCControl.super.playDVB(host, transcode);
					} catch (VLCStartException e) {
						System.out.println("play DVB threaded failed" + e.getMessage());
					} catch (VLCConfigException e) {
						System.out.println("play DVB threaded failed" + e.getMessage());
					}
				}
			}.start();

		}


		public void playDevice(final String audioDevicePath, final String videoDevicePath) {
			HPSession.set("CURRENT_MEDIA", null);         // clear previous playing
			HPSession.set("CURRENT_PLAYLIST", null);      // clear previous playing
			new Thread() {
				public void run() {
					try {
						ThreadedVLCControl.super.playDevice(audioDevicePath, videoDevicePath);
					} catch (VLCStartException e) {
						System.out.println("play Device threaded failed" + e.getMessage());
					} catch (VLCConfigException e) {
						System.out.println("play Device threaded failed" + e.getMessage());
					}
				}
			}.start();

		}

		public void playWebcam(final String audioDevicePath, final String videoDevicePath) {
			HPSession.set("CURRENT_MEDIA", null);         // clear previous playing
			HPSession.set("CURRENT_PLAYLIST", null);      // clear previous playing
			new Thread() {
				public void run() {
					try {
						ThreadedVLCControl.super.playWebcam(audioDevicePath, videoDevicePath);
					} catch (VLCStartException e) {
						System.out.println("play WEBCAM threaded failed" + e.getMessage());
					} catch (VLCConfigException e) {
						System.out.println("play WEBCAM threaded failed" + e.getMessage());
					}
				}
			}.start();

		}



		public void playM3U(final File m3ufile) {
			HPSession.set("CURRENT_MEDIA", null);         // clear previous playing
			HPSession.set("CURRENT_PLAYLIST", null);      // clear previous playing
			new Thread() {
				public void run() {
					try {
						ThreadedVLCControl.super.playM3U(m3ufile);
					} catch (VLCException ex) {
						System.out.println("play M3U Threaded failed" + ex.getMessage());
					} catch (VLCConfigException e) {
						System.out.println("play M3U threaded failed" + e.getMessage());
					}
				}
			}.start();

		}

		public void playMedia(final MediaItem item) {
			HPSession.set("CURRENT_MEDIA", item);         // set the requested media
			HPSession.set("CURRENT_PLAYLIST", null);      // clear previous playing
			new Thread() {
				public void run() {
					try {
						ThreadedVLCControl.super.playMedia(item);
					} catch (VLCException ex) {
						System.out.println("MediaItem play failed" + ex.getMessage());
					} catch (VLCConfigException e) {
						System.out.println("play Media threaded failed" + e.getMessage());
					}
				}
			}.start();

		}

		public void playMedias(final Vector items) {
			HPSession.set("CURRENT_MEDIA", null);           // clear previous playing
			HPSession.set("CURRENT_PLAYLIST", items);       // set the requested list
			new Thread() {
				public void run() {
					try {
						ThreadedVLCControl.super.playMedias(items);
					} catch (VLCException ex) {
						System.out.println("play list failed" + ex.getMessage());
					} catch (VLCConfigException e) {
						System.out.println("play medias threaded failed" + e.getMessage());
					}
				}
			}.start();

		}

	}
	
	/**
	 * Static, so every VLCControl instance, including the threaded ones, controls and kills the
	 * same process.
	 */
	private static Process vlcprocess = null;
	/**
	 * One-shot flag shared by all instances; forceVLCStarted clears it when it restarts.
	 */
	private static boolean restartNextTime = false;
	private String outAddress = null;
	private String serverAddress = null;
	/**
	 * Default UDP port, also used for DVB input.
	 */
	private int outPort = 1234;
	/**
	 * Used as a directory under /vlc-profil/ and tested by prefix ("v4", "v5").
	 */
	private String vlcProfil = "v4";
	private static String vlcVersion = null;
	private static VLCControl instance = null;
	/**
	 * Per instance, and consumed by the next startVLC of this instance only.
	 */
	private String volatilleInitOptions = null;

	public static class VLCException extends Exception {

		private static final long serialVersionUID = 5420373093132866701L;

		public VLCException(String message) {
			super(message);
		}

		public VLCException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	public static class VLCStartException extends VLCException {


		private static final long serialVersionUID = -212664357725543724L;

		public VLCStartException(String message) {
			super(message);
		}

		public VLCStartException(String message, Throwable cause) {
			super(message, cause);
		}

	}

	/**
	 * Not a subclass of VLCException, so callers must catch it separately.
	 */
	public static class VLCConfigException extends Exception {
		private static final long serialVersionUID = 1382679641288886500L;

		public VLCConfigException(String message) {
			super(message);
		}

		public VLCConfigException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	public static IVLCComponent getVLCComponent() {
		// A substring test: any version text containing "0.8" selects WVLCComponent.
		if(VLCControl.shareInstance().getVlcVersion().indexOf("0.8") != -1){
        	return new WVLCComponent();
        }
        else {
        	return new JLibVLCComponent();
        }
	}

	public static String getPort() {
		return HPConf.getString(HPConf.VLC_HTTP_PORT);
	}

	public String getVersionFromExe(){
		try {
			String vlcpath = getVLCExeFile().getAbsolutePath();
			if (IOUtil.isMac() && vlcpath.toLowerCase().endsWith(".app")) {
				vlcpath = vlcpath + "/Contents/MacOS/VLC";
			}
			// The version text is read from stderr, and stdin is closed first. Only the first
			// line, trimmed, is returned; any failure returns null.
			Process vlcprocess = IOUtil.exec(vlcpath + " --version");
			vlcprocess.getOutputStream().close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			StreamUtils.copy(vlcprocess.getErrorStream(), out);
			vlcprocess.destroy();
			String result = new String(out.toByteArray());
			return StringUtil.split(result, "\n")[0].trim();
		} catch (Exception e) {
			System.out.println("Erreur lors du démarrage de VLC: "
					+ e.getMessage());
			return null;
		}
	}
	
	public boolean isGoodVLCExe() {
		try{
			File exeVlc = getVLCExeFile();
			return exeVlc.exists();
		} catch (VLCConfigException ex){
			return false;
		}
	}

	public static VLCControl shareInstance() {
		if (instance == null)
			instance = new VLCControl();
		return instance;

	}
	
	/**
	 * Only the profile is copied: outAddress, serverAddress and outPort keep their defaults, so
	 * outAddress is null and items are written in the set-top format.
	 */
	public VLCControl getUnsynchronizedInstance(){
		VLCControl vlccontrol = new ThreadedVLCControl();
		vlccontrol.setVlcProfil(this.getVlcProfil());
		return vlccontrol;
	}

	/**
	 * Method used to know if a VLC is already started 
	 * 
	 * @return <code>true</code> if a VLC instance is already started
	 */
	private boolean alreadyVLCInstance() {
		try {
			// Any listener on the configured HTTP port of this host counts as a running VLC.
			Socket s = new Socket(InetAddress.getLocalHost(), Integer.parseInt(getPort()));
			s.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Stops VLC: destroys the process started by HomePlayer, or asks an
	 * already running instance to shut down
	 */
	public void kill() {
		//Destroy the local process if it was started
		if (vlcprocess == null) {
			//kill an already started process
			if (alreadyVLCInstance()) {
				// Used when the VLC was not started here, so there is no process to destroy.
				action("control=shutdown"); // Call http to shut down
			}
		} else {
			vlcprocess.destroy();
			vlcprocess = null;
		}
	}

	/**
	 * Return the VLC <code>File</code> instance
	 * 
	 * @return VLC <code>File</code> instance
	 * @throws VLCConfigException 
	 */
	public File getVLCExeFile() throws VLCConfigException{

		String exe = HPConf.getString(HPConf.VLC_EXE);
		File vlcExeFile = new File(exe);
		// Falls back to a vlc.exe on the classpath and throws only when both are missing. A Mac
		// .app bundle is resolved to the binary inside it.
		if(!vlcExeFile.exists()) {
			URL urlVlcExe = this.getClass().getResource("/vlc/vlc.exe");
			if(urlVlcExe==null)
				throw new VLCConfigException("Impossible to find the VLC executable file : " + vlcExeFile + " do not exist");
			//convert spaces in URL
			vlcExeFile = new File( IOUtil.filePath(urlVlcExe.getPath()));
		}
		
		if (IOUtil.isMac() && vlcExeFile.getAbsolutePath().toLowerCase().endsWith(".app")) {
			vlcExeFile = new File( IOUtil.filePath(vlcExeFile.getPath()) + "/Contents/MacOS/VLC");
		}
		
		return vlcExeFile;
	}

	/**
	 * Force a VLC restart on the next start check
	 */
	public static void restartNextTime() {
		restartNextTime = true;
	}


	/**
	 * Checks if VLC is started and responds to http request
	 * 
	 * @return true is VLC is started correctly
	 */

	public boolean isVLCStarted() {

		// Returns false whenever this class holds no process, even if another VLC answers on the
		// port. forceVLCStarted therefore always restarts in that case.
		if (vlcprocess == null) {
			return false;
		}
		try {
			// Only the TCP connection is opened; no response is read, so any listener on the port
			// counts as started.
			URL url = new URL("http://127.0.0.1:" + getPort() + "/info.html");
			HttpURLConnection http = (HttpURLConnection) url.openConnection();
			http.connect();
			return true;
		} catch (Exception e) {
			return false;
		}
	}


	/**
	 * this method, make a http request in VLC to check what is sending by VLC
	 * you can send it in vlcprofil, streamstate.html file, the varabile is
	 * streamstate
	 * 
	 * @return a string use in vlc profile
	 */

	public String getStreamState() {

		// "unknown" is returned when this class holds no process or the page cannot be read.
		if (vlcprocess == null) {
			return "unknown";
		}

		String status = IOUtil.loadURLPage("http://127.0.0.1:"+getPort()+"/streamstate.html");
		if (status == null) {
			return "unknown";
		} else {
			return status.trim();
		}

	}

	/**
	 * Ensure that a VLC instance is started and ready to accept request
	 * 
	 * @note <b>may erase an existing instance of VLC</b>
	 * 
	 * @throws VLCStartException
	 * @throws VLCConfigException 
	 * 
	 * @see isVLCStarted  
	 */
	public void ensureVLCStarted() throws VLCStartException,VLCConfigException {

		// Only the exact string "unknown" triggers detection; that is the value getVersion returns
		// when version.html cannot be read.
		if (getVlcVersion().equals("unknown")) {
			initVLCVersion();
		}
		forceVLCStarted();
	}

	private void forceVLCStarted() throws VLCStartException,VLCConfigException {
		boolean isStarted = isVLCStarted();
		// Reuse the running VLC only if this class started it, it answers on HTTP, no restart was
		// requested and no volatile options are pending. Pending options can only be passed on the
		// command line, so they force a new process.
		if (isStarted && vlcprocess != null && !restartNextTime && volatilleInitOptions==null) {
			return;
		}
		//
		// Restart or run new vlc
		if (restartNextTime) {
			restartNextTime = false;
		}
		// kill() either destroys the process started here or asks an outside VLC to shut down over
		// HTTP, so the new process can take the HTTP port.
		kill();
		startVLC();
		//
		// Connection test
		int count = 0;
		System.out.println("Try to connect VLC...");
		// Throws on the 11th failed check, after ten pauses of 300 ms (about 3 s plus connection
		// time). An interrupt does not end the wait; it only restores the flag and the loop goes
		// on.
		while (!isVLCStarted()) {
			if (count++ >= 10) {
				System.out.println("Connection failed.");
				throw new VLCStartException("VLC doesn't seem to have started successfully : 10 tries to dialog with it failed");
			}
			try {
				//
				// Delay before new connection test
				Thread.sleep(300);
			} catch (InterruptedException e) {
				// Restore the interrupted status
				Thread.currentThread().interrupt();
			}
		}
		System.out.println("Connection success.");
		// The version read from the freshly started VLC replaces the cached one. From then on it
		// drives the 0.8/0.9 branches in startVLC, playMedia and playMedias.
		this.setVlcVersion(getVersion());
	}

	private String getVersion() {
		String version = IOUtil.loadURLPage("http://127.0.0.1:"+getPort()+"/version.html");
		if (version == null) {
			return "unknown";
		} else {
			return version.trim();
		}
	}

	/**
	 * Init the VLC version global variable
	 * @return <code>true</code> if the version could be initialized
	 * @throws VLCStartException 
	 * @throws VLCConfigException 
	 */
	public boolean initVLCVersion() throws VLCStartException, VLCConfigException {
		try {
			//
			// On Windows the version is read from the executable, elsewhere from a running VLC
			if(IOUtil.isWin()){
				HPConf.set(HPConf.VLC_VERSION,getVersionFromExe());
				HPConf.saveSilently();
				this.setVlcVersion(HPConf.getString(HPConf.VLC_VERSION));
			}else{	
				forceVLCStarted();
				this.kill();
				//
				HPConf.set(HPConf.VLC_VERSION,getVlcVersion());	
				HPConf.saveSilently();
			}
		} catch (Exception e) {
			return false;
		}
		
		return true;
		
	}

	/**
	 * Start a new VLC instance  
	 * 
	 * @throws VLCStartException
	 * @throws VLCConfigException 
	 * 
	 * @see #isGoodVLCExe() 
	 */
	public void startVLC() throws VLCStartException,VLCConfigException {

		File vlcExeFile = getVLCExeFile();
		String vlcpath =  IOUtil.filePath(vlcExeFile.getAbsolutePath());
		if (IOUtil.isMac() && vlcExeFile.getAbsolutePath().toLowerCase().endsWith(".app")) {
			vlcpath = vlcpath + "/Contents/MacOS/VLC";
		}

		// Any version containing "0.8" gets the 0.8 vlcrc; every other value, including "Unknown",
		// gets the 0.9 one.
		HPConf.set(HPConf.VLC_VLCRC,
				IOUtil.getRessourceFilePath(getVlcVersion().indexOf("0.8") != -1 
						? "/vlc-profil/vlcrc-hp-0.8" 
						: "/vlc-profil/vlcrc-hp-0.9")
		);
		
		String optionsPattern = HPConf.getString(HPConf.VLC_CMD_OPTION);
		String freeplayerOption = "--sout-ts-pid-video=68 "
		+"--sout-ts-pid-audio=69 "
		+"--sout-ts-pid-spu=70 "
		+"--sout-ts-pcr=80 "
		+"--sout-ts-dts-delay=400 "
		+"--subsdec-encoding=ISO-8859-1 "
		+"--sout-transcode-maxwidth=720 "
		+"--sout-transcode-maxheight=576 ";
		
		if (getVlcVersion().indexOf("0.8") != -1){
			optionsPattern +=" --sout-ffmpeg-strict-rc --http-charset=ISO-8859-1 --sout-standard-access=udp --sout-standard-mux=ts --sout-standard-dst=212.27.38.253:1234 ";
		}
		
		// The fixed transport-stream options are placed before the configured options and the 0.8
		// extras.
		optionsPattern = freeplayerOption + optionsPattern;
		
		optionsPattern = StringUtil.applyConfig(optionsPattern, "VLC3");
		// Keeps exactly one HTTP interface, because every control call here goes through it. If
		// the main interface is not http it is added as an extra; otherwise a configured
		// "--extraintf=http " is removed.
		if (!HPConf.getString(HPConf.VLC_INTF).equals("http")){
			optionsPattern = "--extraintf=http " + optionsPattern;
		}
		else{
			optionsPattern = StringUtil.gsub(optionsPattern,"--extraintf=http ","");
		}

		// Added for any known version that does not contain "0.9".
		if (!getVlcVersion().equals("unknown")) {
			if(getVlcVersion().indexOf("0.9") == -1){
				optionsPattern += " --m3u-extvlcopt";
			}
		}


		// These removals only match because freeplayerOption spells both options with a trailing
		// space; keep the two texts identical.
		if (getVlcProfil().startsWith("v5")) {
			optionsPattern = StringUtil.gsub(optionsPattern,"--sout-transcode-maxwidth=720 ","");
			optionsPattern = StringUtil.gsub(optionsPattern,"--sout-transcode-maxheight=576 ","");
		}

		vlcpath += " "+optionsPattern;
		// Try to add volatille options (ex: --repeat iff web radio)

		if (volatilleInitOptions!=null) {
			// Volatile options (such as "--repeat", set by writeFBM3U or writeHTMLlauncher for
			// WEBTV and WEBRadio items) apply to this launch only. They are cleared, and a restart
			// is scheduled so the next start check relaunches VLC without them.
			vlcpath += " "+ volatilleInitOptions;
			volatilleInitOptions=null;
			VLCControl.restartNextTime();
		}

		System.out.println("VLC command line : ");
		System.out.println(vlcpath);

		try {
			vlcprocess = IOUtil.exec(vlcpath);
			// VLC's stdin is closed, and stdout and stderr are drained by two threads. Without
			// this, the child could block once a pipe buffer fills.
			vlcprocess.getOutputStream().close();
			new Thread(new StreamCopier(new BufferedInputStream(vlcprocess.getInputStream()), System.out), "VLC stdout dumper").start();
			new Thread(new StreamCopier(new BufferedInputStream(vlcprocess.getErrorStream()), System.out), "VLC stderr dumper").start();
		} catch (IOException e) {
			System.out.println("Erreur lors du démarrage de VLC: " + e.getMessage());
			throw new VLCStartException("Error starting VLC", e);
		}

	}

	/**
	 * See {@link #playMedia(MediaItem)} 
	 * @throws VLCConfigException 
	 */
	public void playM3U(File m3ufile) throws VLCException, VLCConfigException {
		// Here the session is cleared after the play request; the threaded variant clears it
		// before.
		playPlayList(m3ufile.getAbsolutePath());
		HPSession.set("CURRENT_MEDIA", null);               // clear previous playing
		HPSession.set("CURRENT_PLAYLIST", null);            // clear previous playing
	}

	/**
	 * @return Build the location of the M3U file that will be passed to VLC to play a media
	 */
	public static File getFreePlayerFile() {
		File tmpm3u = new File(IOUtil.getHPUserHome(), "freeplayer.m3u");
		return tmpm3u;
	}

	/**
	 * @return Build the location of the HTML file that will be passed to VLC to play a media
	 */
	public static File getVLCLaucherFile() {
		File tmpm3u = new File(HPConf.getString(HPConf.VLC_HTTP_SRC_DIR), "launch.html");
		return tmpm3u;
	}

	public PrintStream createVLCLaucher(File tmpm3u) throws IOException {
		PrintStream m3u = new PrintStream(new FileOutputStream(tmpm3u), true, "UTF-8");
		return m3u;
	}

	public void playMediaOut(MediaItem item) throws IOException {
		File tmpwebm3u = new File(IOUtil.getRessourceFilePath("/webapps/ROOT"), "hp.m3u");
		PrintStream webm3u = createPlayList(tmpwebm3u);
		writeM3U(webm3u, item);
		webm3u.close();
	}
	public void playMedia(MediaItem item) throws VLCException, VLCConfigException{
		// Versions containing "0.9" use the HTML launcher; all others, including "Unknown", use
		// the M3U file.
		if(getVlcVersion().indexOf("0.9") !=-1){
			playMedia2(item);
		}
		else {
			playMedia1(item);
		}
	}
	/**
	 * Launch a VLC play back session for the given media
	 * <ul>
	 * <li>will playback the playlist if media is a playlist file</li>
	 * <li>will build the M3U file that will be send to VLC and launch them</li>
	 *</ul>
	 *  Where M3U:<br/>
	 *  &nbsp;&nbsp;is localy build in the file <code>freeplayer.m3u</code> of the HomePlayer user home<br/>
	 *  &nbsp;&nbsp;And remotely when outAddress is setup to hp.m3u in HomePlayer webapps folder
	 * 
	 * @param item the media to play
	 * @throws VLCException
	 * @throws VLCConfigException 
	 * 
	 * @see org.galbetec.data.Playlist
	 * @see org.galbetec.data.MediaItem
	 */
	public void playMedia1(MediaItem item) throws VLCException, VLCConfigException {

		File tmpm3u = VLCControl.getFreePlayerFile();
		try {
			PrintStream m3u = createPlayList(tmpm3u);
			writeM3U(m3u, item);
			m3u.close();
			// The local file is closed before the web copy is written and before VLC is asked to
			// load it.
			if (outAddress != null) {
				playMediaOut(item);
			}
		} catch (IOException e) {
			System.out.println("Erreur lors de la construction du fichier m3u temporaire " + tmpm3u + ": " + e.getMessage());
			throw new VLCException("Impossible to build the temporary m3u file " + tmpm3u, e);
		}
		playPlayList(tmpm3u.getAbsolutePath());

		// Set the currrent media item or current media list
		if (item instanceof Playlist){
			HPSession.set("CURRENT_MEDIA", null);
			HPSession.set("CURRENT_PLAYLIST",((Playlist)item).getItems());
		}else{
			HPSession.set("CURRENT_MEDIA", item);
			HPSession.set("CURRENT_PLAYLIST", null);			
		}		
		//
		// Keep the last played event into a list
		LastPlayed.addFileToLastPlayed(item);
		//
	}
	
	/**
	 * Launch a VLC play back session for the given media
	 * through the HTML launcher page of the VLC http interface
	 *  (<code>launch.html</code>), and remotely when outAddress is setup
	 *  to hp.m3u in HomePlayer webapps folder
	 * 
	 * @param item the media to play
	 * @throws VLCException
	 * @throws VLCConfigException 
	 * 
	 * @see org.galbetec.data.Playlist
	 * @see org.galbetec.data.MediaItem
	 */
	

	public void playMedia2(MediaItem item) throws VLCException, VLCConfigException {

		File tmpm3u = VLCControl.getVLCLaucherFile();
		
		try {
			PrintStream m3u = createVLCLaucher(tmpm3u);
			ArrayList<MediaItem> items = new ArrayList<MediaItem>();
			items.add(item);
			writeHTMLlauncher(m3u,items);
			m3u.close();
			if (outAddress != null) {
				playMediaOut(item);
			}
		} catch (IOException e) {
			System.out.println("Erreur lors de la construction du fichier m3u temporaire " + tmpm3u + ": " + e.getMessage());
			throw new VLCException("Impossible to build the temporary m3u file " + tmpm3u, e);
		}
		launch();

		// Set the currrent media item or current media list
		if (item instanceof Playlist){
			HPSession.set("CURRENT_MEDIA", null);
			HPSession.set("CURRENT_PLAYLIST",((Playlist)item).getItems());
		}else{
			HPSession.set("CURRENT_MEDIA", item);
			HPSession.set("CURRENT_PLAYLIST", null);			
		}		
		//
		// Keep the last played event into a list
		LastPlayed.addFileToLastPlayed(item);

	}
	

	protected void playMediasOut(List items) throws IOException, VLCException {
		File tmpwebm3u = new File(IOUtil.getRessourceFilePath("/webapps/ROOT"),"hp.m3u");
		String webItemList = null;
		PrintStream webm3u = createPlayList(tmpwebm3u);
		// Computes the VLC playlist node ids the web links point at. The default is 5 when VLC is
		// not running. Otherwise it is the first node id plus the current playlist length plus 1.
		// Example: first node "3" with 4 queued items gives 8, so item i links to item=8+i.
		int firstNodeID = 5;
		if (isVLCStarted()) {
			VLCInfo info= getInfo();
			firstNodeID = Integer.parseInt(info.getFirstNodeID())+info.getCurrentPlayList().size()+1;
		}
		String hpwebPath = "/skins/hpweb";
		for (int i = 0; i < items.size(); i++) {
			MediaItem item = (MediaItem) items.get(i);
			webItemList  = new StringBuilder()
			.append("http://")
			.append(serverAddress != null ? serverAddress
					: "127.0.0.1")
					.append(":8080")
					.append(hpwebPath)
					.append("/action.jsp?next=http://")
					.append(serverAddress != null ? serverAddress
							: "127.0.0.1")
							.append(":1234&playlist=1")
							.append("&control=play&item=")
							.append(i + firstNodeID)
							.toString();  	
			createWEBPlaylistItem(webm3u, item.getTitle(),webItemList);   		
		}
		webm3u.close();
	}

	/**
	 * Launch a VLC play back session for all media items
	 * 
	 * @see #playMedia(MediaItem)
	 * @throws VLCConfigException 
	 */

	public void playMedias(List items) throws VLCException, VLCConfigException {
		if(getVlcVersion().indexOf("0.9") !=-1){
			playMedias2(items);
		}
		else{
			playMedias1(items);
		}
	}
	/**
	 * Launch a VLC play back session for all media items<br/><br/>
	 * 
	 * Equivalent to processing in a loop {@link #writeM3U(PrintStream, MediaItem)} for each media item
	 * 
	 * @param items List of media to be played
	 * @throws VLCException
	 * @throws VLCConfigException 
	 */
	public void playMedias1(List items) throws VLCException, VLCConfigException {
		File tmpm3u = VLCControl.getFreePlayerFile();
		try {
			PrintStream m3u = createPlayList(tmpm3u);
			for (int i = 0; i < items.size(); i++) {
				MediaItem item = (MediaItem) items.get(i);
				writeM3U(m3u, item);
			}
			m3u.close();
			if (outAddress != null) {
				playMediasOut(items);
			}

		} catch (IOException e) {
			System.out.println("Erreur lors de la construction du fichier m3u temporaire " + tmpm3u + ": " + e.getMessage());
			throw new VLCException("Impossible to build the temporary m3u file " + tmpm3u, e);
		}
		playPlayList(tmpm3u.getAbsolutePath());
		// Clear previous playing
		HPSession.set("CURRENT_MEDIA", null);
		// Set the current media item list
		HPSession.set("CURRENT_PLAYLIST", new Vector(items));
	
	}
	/**
	 * Launch a VLC play back session for all media items<br/><br/>
	 * 
	 * Uses {@link #writeHTMLlauncher(PrintStream, List)} for the whole list
	 * 
	 * @param items List of media to be played
	 * @throws VLCException
	 * @throws VLCConfigException 
	 */
	public void playMedias2(List items) throws VLCException, VLCConfigException {
		File tmpm3u = VLCControl.getVLCLaucherFile();
		try {
			PrintStream m3u = createVLCLaucher(tmpm3u);

			writeHTMLlauncher(m3u, items);
			
			m3u.close();
			if (outAddress != null) {
				playMediasOut(items);
			}

		} catch (IOException e) {
			System.out.println("Erreur lors de la construction du fichier m3u temporaire " + tmpm3u + ": " + e.getMessage());
			throw new VLCException("Impossible to build the temporary m3u file " + tmpm3u, e);
		}
		launch();

		// Clear previous playing
		HPSession.set("CURRENT_MEDIA", null);
		// Set the current media item list
		HPSession.set("CURRENT_PLAYLIST", new Vector(items));
		
	}

	/**
	 * Private - Sent the path to a temporary playlist file to be played
	 * by an existing or a newly created VLC process  
	 * 
	 * @note If the user preference <b>VLC3.AutoRestart</b> is true (by default
	 * on anything else than Windows), VLC is restarted before playing.
	 * 
	 * @param playlist the M3U file name
	 * 
	 * @throws VLCStartException
	 * @throws VLCConfigException 
	 */
	private void playPlayList(String playlist) throws VLCStartException, VLCConfigException {

		// The AutoRestart preference (default true except on Windows) is read only when no restart
		// is already pending, so a forced restart is never cancelled here. forceVLCStarted resets
		// the flag once it has used it.
		if (!restartNextTime) {
			restartNextTime = UserConfig.shareInstance().get("VLC3", "AutoRestart", !IOUtil.isWin());
		}
		ensureVLCStarted();
		if(HPConf.getBool(HPConf.VLC_SOUND_REDIRECT)){
			// The audio delay is set after VLC is up, because it goes through the HTTP interface.
			IOUtil.loadURLPage("http://127.0.0.1:"+getPort()+"/setvar.html?var=audio-desync&value="+HPConf.getInt(HPConf.VLC_SOUND_REDIRECT_DELAY));
		}
		// For freeplayer.m3u, VLC is given a URL served by HomePlayer's own HTTP port, which must
		// serve the file just written. Any other playlist is given by its path.
		if (playlist.equals(getFreePlayerFile().getAbsolutePath())) {
			addMrl();
		} else {
			IOUtil.loadURLPage("http://127.0.0.1:"+getPort()+"/add.html?control=add&mrl=" + WebUtil.urlEncode(playlist));
		}
		HPSession.set("PFPPLAYER", Boolean.FALSE);

	}

	/**
	 * Append a web remote playlist item to a Playlist (M3U)
	 * 
	 * @param tmpm3u the M3U file
	 * @param itemName item's text label
	 * @param action item's URL: the item will be added with a <code>#EXTINF</code> line
	 * before this URL
	 * 
	 * @return a <code>PrintStream</code> instance on the <b>m3u</b> file
	 * @throws IOException
	 */
	public PrintStream createWEBPlaylistItem(PrintStream tmpm3u,
			String itemName, String action) throws IOException {
		// Lines written through this wrapper are encoded in ISO-8859-1, whatever encoding the
		// stream underneath was opened with.
		PrintStream m3u = new PrintStream(tmpm3u, true, "ISO-8859-1");
		m3u.println("#EXTINF:0," + itemName);
		m3u.println(action);
		return m3u;

	}

	/**
	 * The version is cached in a static field for all instances. It is re-derived only when the
	 * checksum of the VLC executable matches the stored one. On a mismatch the new checksum is
	 * stored and the version becomes "Unknown", so it must be detected again. Any read or config
	 * failure also yields "Unknown".
	 */
	public String getVlcVersion() {
		if (vlcVersion == null) {
			// Tester si le cksum du fichier vlc.exe a changé
			String crc = HPConf.getString(HPConf.VLC_CRC_FILE);
			try {
				String filecrc = Long.toString(
						IOUtil.getChecksum(
								getVLCExeFile()
						)
				);
				if (crc.equals(filecrc)) {
					// Non, on utilise la version déjà récupérée
					vlcVersion = HPConf.getString(HPConf.VLC_VERSION);
					// sinon la version est inconnue, et on modifie le cksum
					// du fichier vlc.exe
				} else {
					HPConf.set(HPConf.VLC_CRC_FILE,filecrc);
					vlcVersion = "Unknown";
				}
			} catch (IOException e) {
				vlcVersion = "Unknown";
			} catch (VLCConfigException e) {
				vlcVersion = "Unknown";
			}
		}
		return vlcVersion;
	}

	public void setVlcVersion(String version) {

		vlcVersion = version;
	}

	/**
	 * Send a <b>/add</b> URL with the M3U file that will be played
	 * 
	 * @see #getFreePlayerFile()
	 */
	public void addMrl() {

		// The playlist URL is URL-encoded because it is passed as the mrl query parameter.
		String playlist = "http://127.0.0.1:" + HomePlayer.getHttpPort() + "/freeplayer.m3u";
		String playpath = WebUtil.urlEncode(playlist);
		System.out.println("play mrl " + playpath);
		IOUtil.loadURLPage("http://127.0.0.1:"+getPort()+"/add.html?control=add&mrl=" + playpath);

	}
	
	private void launch() throws VLCStartException, VLCConfigException {

		if (!restartNextTime) {
			restartNextTime = UserConfig.shareInstance().get("VLC3", "AutoRestart", !IOUtil.isWin());
		}
		ensureVLCStarted();
		if(HPConf.getBool(HPConf.VLC_SOUND_REDIRECT)){
			IOUtil.loadURLPage("http://127.0.0.1:"+getPort()+"/setvar.html?var=audio-desync&value="+HPConf.getInt(HPConf.VLC_SOUND_REDIRECT_DELAY));
		}
		// Requesting launch.html makes the VLC HTTP interface run the <vlc> commands that
		// writeHTMLlauncher wrote to that file. The file must be fully written and closed first.
		IOUtil.loadURLPage("http://127.0.0.1:"+getPort()+"/launch.html");

	}

	public void setOutAddress(String address) {
		outAddress = address;
	}

	public void setServerAddress(String address) {
		serverAddress = address;
	}

	public void setOutPort(int port) {
		outPort = port;
	}


	/**
	 * Loads the content of an option file of the current VLC profile
	 * 
	 * @param optionfile name of the option file
	 * @return the options, or an empty string if the file can't be read
	 */
	protected String getOptions(String optionfile) {
		String options = "";
		try {
			String opPath = IOUtil.getRessourceFilePath("/vlc-profil/" + getVlcProfil() + "/" + optionfile);
			FileInputStream fSrc = new FileInputStream(opPath);
			// On any failure the result is "", so callers then print an empty line.
			byte[] buffer = new byte[fSrc.available()];
			fSrc.read(buffer);
			options = new String(buffer, "ISO-8859-1");
		} catch (Exception e) {
			System.out.println("Unable to load options: " + optionfile);
		}
		return options;
	}

	/**
	 * Propagate the content of an M3U file to another opened PrintStream
	 * using UTF-8 encoding
	 * 
	 * @note the first line of the m3u file is skipped
	 * 
	 * @param playlist
	 * @param m3u
	 * @throws IOException
	 */
	protected void copyM3U(PrintStream m3u, Playlist playlist)
	throws IOException {

		BufferedReader reader = playlist.getBufferReader();
		try {
			Writer out = new OutputStreamWriter(m3u, "UTF-8");
			// Ignore first line
			reader.readLine();
			StreamUtils.copy(reader, out);
			out.flush();
		} finally {
			reader.close();
		}
	}

	/**
	 * Compute the video transcoding options of the given media
	 * @param  item the media
	 * 
	 * @return the video transcoding options, or an empty string
	 */
	protected String getVideoTranscode(MediaItem item) {
		// Web streams, VOD, clips and web TV are always re-encoded. Films are only when they are
		// not in an MPEG container (.ts/.ps/.mpeg/.mpg). Result:
		// "vcodec=mp2v,vb=3600,fps=25.,soverlay=1" or "".
		int videoBR=3600;
		String videoTranscode = "";
		if ((item instanceof WEBVideoStream)
				|| (item instanceof VODStream)
				|| (item instanceof WEBClip)
				|| (item instanceof WEBTV)) {
			videoTranscode="vcodec=mp2v,vb="+videoBR+",fps=25.,soverlay=1";
		} 
		else if (item instanceof Film) {
			String lpath = item.getPath().toLowerCase();
			if (!(lpath.endsWith(".ts") || lpath.endsWith(".ps") || lpath.endsWith(".mpeg")  || lpath.endsWith(".mpg") )) {
				videoTranscode="vcodec=mp2v,vb="+videoBR+",fps=25.,soverlay=1";
			}
		}
		return videoTranscode;
	}

	/**
	 * Compute the audio transcoding options of the given media
	 * @param  item the media
	 * 
	 * @return the audio transcoding options, or an empty string
	 */
	protected String getAudioTranscode(MediaItem item) {
		String audioTranscode = "";
		
		boolean stereoMode = HPConf.getBool(HPConf.SERVICES_STEREO_MODE);
		
		// Without stereo mode, every item gets 6-channel a52 at 448 kb/s. In stereo mode, only
		// non-MPEG containers get 2-channel mpga at 192 kb/s; the rest get "".
		if(!stereoMode) {
			int audioBR = 448;
			audioTranscode = "acodec=a52,ab="+audioBR+",channels=6,samplerate=44100";
		}else{
			String lpath = item.getPath().toLowerCase();
			if (!(lpath.endsWith(".ts") || lpath.endsWith(".ps") || lpath.endsWith(".mpeg")  || lpath.endsWith(".mpg") )) {
				int audioBR = 192;
				String codec = "mpga";
				audioTranscode = "acodec="+codec+",ab="+audioBR+",channels=2,samplerate=44100";
			}
		}

		return audioTranscode;
	}


	/**
	 * Compute subtitle options
	 * @param  item the media
	 * 
	 * @return the subtitle options
	 */
	protected String getSubtitle(MediaItem item) {

		String subtitle = "";

		if ( item instanceof Film) {
			String subTitleFile = SubtitleUtil.getSubTitleFile(item.getPath());
			if (subTitleFile != null) {
				// VLC receives forward slashes, also for Windows subtitle paths.
				subTitleFile = StringUtil.gsub(subTitleFile, "\\", "/");
				subtitle = " :sub-file="+subTitleFile;
				subtitle += " :subsdec-align=0";
				subtitle += " :freetype-effect=3";
				subtitle += " :sub-fps=0";
				subtitle += " :sub-delay=0";

				String fcolor = HPConf.getString(HPConf.SUBTITLES_COLOR);
				String fsize = HPConf.getString(HPConf.SUBTITLES_SIZE);
				String margin = HPConf.getString(HPConf.SUBTITLES_MARGIN);

				subtitle += " :freetype-color="+fcolor;
				subtitle += " :sub-margin="+margin;
				subtitle += " :freetype-fontsize="+fsize;

			}
		}
		return subtitle;
	}
	
	private static String rpnQuote(String s) {
		return s.replace("\\", "\\\\").replace("'", "\\'");
	}

	protected void writeHTMLlauncher(PrintStream m3u, List items) throws IOException{
		// Stops playback and empties VLC's playlist first, so only the items below are queued.
		m3u.println("<vlc id=\"rpn\" param1=\"vlc_stop\" />");
		m3u.println("<vlc id=\"rpn\" param1=\"playlist_empty\" />");
		for (int i = 0; i < items.size(); i++) {
			MediaItem item = (MediaItem) items.get(i);
			// Check if volatile options must be set for this file
			if (item instanceof org.galbetec.data.WEBTV || item instanceof org.galbetec.data.WEBRadio) {
				volatilleInitOptions = "--repeat";
			}
			String playpath = item.getPlayPath();
			String title = item.getTitle();
			String videoTranscode = getVideoTranscode(item);
			String audioTranscode = getAudioTranscode(item);
			String subtitle = getSubtitle(item);
			String audioPC = (HPConf.getBool(HPConf.VLC_SOUND_REDIRECT))?"dst=display,select=audio,":"";
			
			// Builds the transcode chain. With both parts set this gives "
			// :sout=#transcode{vcodec=mp2v,vb=3600,fps=25.,soverlay=1,acodec=a52,ab=448,channels=6,samplerate=44100}".
			// With both empty it is a bare " :sout=#transcode". The duplicate/std output is
			// chained after it.
			String transcode = " :sout=#transcode";
			if (!(videoTranscode.equals("") && audioTranscode.equals("")))
	        	transcode += "{"+
	        	videoTranscode + (videoTranscode.equals("") ? "" : ",") +
	        	audioTranscode+
	        	"}";
			// VLC receives forward slashes, also for Windows paths.
			playpath = StringUtil.gsub(playpath,"\\","/");
			
			String addressDst = "212.27.38.253";
			m3u.print(
					"<vlc id=\"rpn\" param1=\"'"+
					rpnQuote(playpath + subtitle) + transcode +
					":duplicate{" + audioPC +
					"dst=std{access=udp,mux=ts,dst=" + addressDst +":1234}}"+
					"' '"+rpnQuote(title)+"'" + " playlist_add"
			);
			// Only the first item carries vlc_play, so playback starts at the top of the list once
			// all items are added.
			if (i == 0)
				m3u.print(" vlc_play");
			m3u.println("\" />");
	        
		}
	}
	/**
	 * Append a playable item to a Playlist (M3U) for the PFPlayer
	 * 
	 * @param m3u the <code>PrintStream</code> instance interfacing the building {@link PrintStream}
	 * @param item
	 * @throws IOException
	 */
	protected void writeFBM3U(PrintStream m3u, MediaItem item) throws IOException {

	// Check if volatile options must be set for this file
		
		if (
				item instanceof org.galbetec.data.WEBTV
				|| item instanceof org.galbetec.data.WEBRadio
		) {
			// Same side effect as in writeHTMLlauncher. playPlayList runs after the file is
			// written, so the restart it triggers picks up "--repeat".
			volatilleInitOptions = "--repeat";
		}

		String playpath = item.getPlayPath();

		m3u.println("#EXTINF:0," + item.getTitle());
		String options = "";

		boolean transcodeDefined = false;

		if (item instanceof Film) {

			String subTitleFile = SubtitleUtil.getSubTitleFile(playpath);
			if (subTitleFile != null) {
				m3u.println("#EXTVLCOPT:sub-file=" + subTitleFile);
				m3u.println("#EXTVLCOPT:subsdec-align=0");
				m3u.println("#EXTVLCOPT:freetype-effect=3");
				m3u.println("#EXTVLCOPT:sub-fps=0");
				m3u.println("#EXTVLCOPT:sub-delay=0");

				String fcolor = HPConf.getString(HPConf.SUBTITLES_COLOR);
				String fsize = HPConf.getString(HPConf.SUBTITLES_SIZE);
				String margin = HPConf.getString(HPConf.SUBTITLES_MARGIN);

				m3u.println("#EXTVLCOPT:freetype-color="+fcolor);
				m3u.println("#EXTVLCOPT:sub-margin="+margin);
				m3u.println("#EXTVLCOPT:freetype-fontsize="+fsize);

				m3u.println("#EXTVLCOPT:sout-transcode-soverlay=1");

				if (HPConf.getBool(HPConf.VLC_SOUND_REDIRECT)) {
					m3u.println("#EXTVLCOPT:sout=#duplicate{dst=transcode:std,select=video,dst=display,select=audio}");
					transcodeDefined = true;
				}
			}
		}

		// Picks the option file by class. Films in .ps/.mpeg/.mpg/.mkv use the FreeBoxTV options
		// and also skip the default transcode line further down. VODStream uses the WEBVideoStream
		// options.
		Class itemClass = item.getClass();
		if (item instanceof Film) {
			String lpath = playpath.toLowerCase();
			if (lpath.endsWith(".ps") || lpath.endsWith(".mpeg") || lpath.endsWith(".mpg") || lpath.endsWith(".mkv")) {
				itemClass = FreeBoxTV.class;
			}
		}else if (item instanceof VODStream){
			itemClass = WEBVideoStream.class;
		}

		// The simple class name in lower case becomes the option file name. Example: Film gives
		// "film.m3u", or "filmdolby.m3u" in the Dolby branch.
		String optfilename = StringUtil.gsub(itemClass.getName(),itemClass.getPackage().getName() + ".", "");
		optfilename = optfilename.toLowerCase();
		if (item instanceof FreeBoxTV){
			// FreeBoxTV entries whose title contains "h264" or "bas debit" use the h264 variant,
			// e.g. "freeboxtvh264.m3u".
			if(item.getTitle().indexOf("h264")!=-1 || item.getTitle().indexOf("bas debit")!=-1){
				optfilename += "h264";
			}
		}
		// The plain option file is used for stereo without sound redirect, and always for photos;
		// every other case uses the Dolby file.
		if ((HPConf.getBool(HPConf.SERVICES_STEREO_MODE) && !HPConf.getBool(HPConf.VLC_SOUND_REDIRECT)) || optfilename.equals("photo")) {
			options = getOptions(optfilename + ".m3u");
		}
		else{
			options = getOptions(optfilename + "dolby.m3u");
			// AVI files without AC3 audio are re-encoded to a52 at 448 kb/s. If the AVI header
			// cannot be read, this step is skipped and the entry is still written.
			if (playpath.toLowerCase().endsWith(".avi") ) {
					AVIInfo info = new AVIInfo();
					try {
						info.initAVIInfo(playpath);
						if (info.getCodecAudio().indexOf("AC3") == -1) {
							m3u.println("#EXTVLCOPT:sout-transcode-ab=448");
							m3u.println("#EXTVLCOPT:sout-transcode-acodec=a52");
						}
					} catch (Exception e) {
						System.out.println("Unabale to read AVIInfo.");
					}
				}
		}
		
		

		// Set when the subtitle branch has already written a sout line; this prevents a second
		// one.
		if (!transcodeDefined) {
			if (HPConf.getBool(HPConf.VLC_SOUND_REDIRECT)) {
				m3u.println("#EXTVLCOPT:sout=#duplicate{dst=transcode:std,select=video,dst=display,select=audio}");
			} else if (itemClass != FreeBoxTV.class) {
				m3u.println("#EXTVLCOPT:sout=#transcode:std");
			}
		}

		m3u.println(options);

		// Photos go through the fake: access, with the image named by the fake-file option.
		if (item instanceof Photo) {
			m3u.println("#EXTVLCOPT:fake-file=" + playpath);
			m3u.println("fake:"+playpath);
		} else  {

			// The text after the last '&' of the path becomes a VLC option: "...&foo=bar" gives
			// "#EXTVLCOPT:foo=bar". Without '&' the index is -1 and the whole path is used.
			if((item instanceof WEBRadio) && playpath.startsWith("rtsp://mafreebox")) {
				int index = item.getPath().lastIndexOf("&");
				m3u.println("#EXTVLCOPT:" +item.getPath().substring(index+1,item.getPath().length()));
			}
			else if ((item instanceof VODStream) && (playpath.indexOf(".canal") != -1)){
				m3u.println("#EXTVLCOPT:http-user-agent=Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)");
			}
			m3u.println(playpath);
		}

	}


	/**
	 * Append a playable item to a Playlist (M3U) for the browser side
	 * @param m3u the PrintStream instance interfacing the building file
	 * @param item
	 * @throws IOException
	 */
	protected void writeBrowserM3U(PrintStream m3u,MediaItem item) throws IOException {

		String playpath = item.getPlayPath();	
		
		int audioBitrate   = HPConf.getInt(HPConf.REMOTE_V_A_BITRATE);
		int videoBitrate   = HPConf.getInt(HPConf.REMOTE_V_V_BITRATE);
		// the VLC scale factor is a float, the setting is stored as an int
		// so it is divided by 100
		int videoScale  = HPConf.getInt(HPConf.REMOTE_VIDEO_SCALE);
		// The scale is stored as a percentage; Locale.US keeps a '.' separator in any locale.
		// Example: 150 gives "1.5".
		String videoScaleStr =  new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(videoScale/100f);		String videoCodec  = HPConf.getString(HPConf.REMOTE_VCODEC);
		String audioCodec  = HPConf.getString(HPConf.REMOTE_ACODEC);
		String accessProtocol = HPConf.getString(HPConf.REMOTE_APROTOCOL);
		String accessMuxer = HPConf.getString(HPConf.REMOTE_AMUXER);
		boolean isTranscode = HPConf.getBool(HPConf.REMOTE_TRANSCODE);
		
		int musicAudioBitrate   = HPConf.getInt(HPConf.REMOTE_MUSIC_A_BITRATE);
		String musicAudioCodec  = HPConf.getString(HPConf.REMOTE_MUSIC_A_CODEC);

		int width   = HPConf.getInt(HPConf.REMOTE_V_WIDTH);
		int height   = HPConf.getInt(HPConf.REMOTE_V_HEIGHT);
		String fps   = HPConf.getString(HPConf.REMOTE_V_FPS);

		boolean isX264 = videoCodec.equals("h264");


		// Audio-only items use the music codec and bitrate in stereo. rtp always sends to port
		// 1234 and writes the SDP to webapps/ROOT/hp.sdp. udp sends to outAddress:outPort. Any
		// other protocol gives only ":outPort" with no host.
		if ( (item instanceof Music) || (item instanceof WEBRadio)) {
			//
			// Case when the item is only an audio stream			
			if(accessProtocol.equals("rtp")){
				m3u.println("#EXTVLCOPT:sout=#"+(isTranscode 
				? "transcode{acodec="+musicAudioCodec+",ab="+musicAudioBitrate+",channels=2}"+
				":rtp{dst="+outAddress+",port=1234,sdp=file://"+IOUtil.getRessourceFilePath("/webapps/ROOT")+"/hp.sdp"+"}"
						: 	"rtp{dst="+outAddress+",port=1234,sdp=file://"+IOUtil.getRessourceFilePath("/webapps/ROOT")+"/hp.sdp"+"}"));
			}
			else if(accessProtocol.equals("udp")){
				m3u.println("#EXTVLCOPT:sout=#"+(isTranscode 
				? "transcode{acodec="+musicAudioCodec+",ab="+musicAudioBitrate+",channels=2}"+
				":std{access="+accessProtocol+",mux="+accessMuxer+",dst="+outAddress+":"+outPort+"}"
					: 	"std{access="+accessProtocol+",mux="+accessMuxer+",dst="+outAddress+":"+outPort+"}"));
			}
			else{
				m3u.println("#EXTVLCOPT:sout=#"+(isTranscode 
				? "transcode{acodec="+musicAudioCodec+",ab="+musicAudioBitrate+",channels=2}"+
				":std{access="+accessProtocol+",mux="+accessMuxer+",dst=:"+outPort+"}"
					: 	"std{access="+accessProtocol+",mux="+accessMuxer+",dst=:"+outPort+"}"));
			}
		} else if ((item instanceof Film) || (item instanceof FreeBoxTV)) {
			//
			// Case when the item is an av stream
			if(accessProtocol.equals("rtp")){
				// A width or height of -1 and an empty fps are left out of the transcode options.
				if(isTranscode)
	                	m3u.println("#EXTVLCOPT:sout=#transcode{"+
    				(width!= -1 ? "width="+width+"," : "")+
    				(height!= -1 ? "height="+height+"," : "")+
    				(!fps.equals("") ? "fps="+fps+"," : "")+
    				(isX264 ? 
    					"venc=x264{me=dia,subme=1,a nalyse=none,bframes=0,"+
                "b-adapt=none,chroma-me=none,merange=1},":"")+
	                		"vcodec="+videoCodec+",vb="+videoBitrate+",scale="+videoScaleStr+
	                		",acodec="+audioCodec+",ab="+audioBitrate+",channels=2}"+
	                		":rtp{dst="
	                		+outAddress+",port=1234,sdp=file://"
	                		+IOUtil.getRessourceFilePath("/webapps/ROOT")
	                		+"/hp.sdp}");

				// Send the stream without transcode
				else
	                m3u.println("#EXTVLCOPT:sout=#rtp{dst="+outAddress+",port=1234,sdp=file://"
					+IOUtil.getRessourceFilePath("/webapps/ROOT")+"/hp.sdp}");
			}
			else{
            	//
				// Case transcoding is required
				if (isTranscode)
		                	m3u.println("#EXTVLCOPT:sout=#transcode{"+
	    				(width!= -1 ? "width="+width+"," : "")+
	    				(height!= -1 ? "height="+height+"," : "")+
	    				(!fps.equals("") ? "fps="+fps+"," : "")+
	    				(isX264 ? 
	    					"venc=x264{me=dia,subme=1,a nalyse=none,bframes=0,"+
	                "b-adapt=none,chroma-me=none,merange=1},":"")+
		                		"vcodec="+videoCodec+",vb="+videoBitrate+",scale="+videoScaleStr+
		                		",acodec="+audioCodec+",ab="+audioBitrate+",channels=2}"+
		                		":std{access="+accessProtocol+",mux="+accessMuxer+",dst="+outAddress+":"+outPort+"}");

					//
					// Send the stream without transcode
					else
		                m3u.println("#EXTVLCOPT:sout=#std{access="+accessProtocol+",mux="+accessMuxer+",dst="+outAddress+":"+outPort+"}");	
			}

		} else if(item instanceof WEBTV){
			//
			// Case when the item is a web tv stream 
			if(accessProtocol.equals("rtp")){
				m3u.println("#EXTVLCOPT:sout=#"+(isTranscode 
				?
				"transcode{vcodec="+videoCodec+",vb="+videoBitrate+",scale="+videoScaleStr+
				",acodec="+audioCodec+",acodec="+musicAudioCodec+",ab="+musicAudioBitrate+",channels=2}"+
				":rtp{dst="+outAddress+",port=1234,sdp=file://"+IOUtil.getRessourceFilePath("/webapps/ROOT")+"/hp.sdp"+"}"
					: 	"rtp{dst="+outAddress+",port=1234,sdp=file://"+IOUtil.getRessourceFilePath("/webapps/ROOT")+"/hp.sdp"+"}"));
			}
			else{
				if(accessProtocol.equals("udp")){
				m3u.println("#EXTVLCOPT:sout=#"+(isTranscode 
				?
				"transcode{vcodec="+videoCodec+",vb="+videoBitrate+",scale="+videoScaleStr+
				",acodec="+audioCodec+",acodec="+musicAudioCodec+",ab="+musicAudioBitrate+",channels=2}:std{access="+accessProtocol+",mux="+accessMuxer+",dst="+outAddress+":"+outPort+"}"
					: 	"std{access="+accessProtocol+",mux="+accessMuxer+",dst="+outAddress+":"+outPort+"}"));
				}else{
				m3u.println("#EXTVLCOPT:sout=#"+(isTranscode 
				?
				"transcode{vcodec="+videoCodec+",vb="+videoBitrate+",scale="+videoScaleStr+
				",acodec="+audioCodec+",acodec="+musicAudioCodec+",ab="+musicAudioBitrate+",channels=2}:std{access="+accessProtocol+",mux="+accessMuxer+",dst=:"+outPort+"}"
					: 	"std{access="+accessProtocol+",mux="+accessMuxer+",dst=:"+outPort+"}"));
				}
			}
		} else { 
			//
			// Other media: only QuickTime/Flash/MP4 files may be transcoded
			
			String lpath = playpath.toLowerCase();
			// Among other media, only .mov, .m4v, .flv and .mp4 files are transcoded, and only
			// when transcoding is enabled. Everything else is streamed as is.
			if (!(lpath.endsWith(".mov") || lpath.endsWith(".m4v") || lpath.endsWith(".flv") || lpath.endsWith(".mp4")))
				m3u.println("#EXTVLCOPT:sout=#std{access="+accessProtocol+",mux="+accessMuxer+",dst="+outAddress+":"+outPort+"}");
			else if(isTranscode)
				m3u.println("#EXTVLCOPT:sout=#"
						+"transcode{"+
		                "vcodec="+videoCodec+",vb="+videoBitrate+",scale="+videoScaleStr+
		                ",acodec="+audioCodec+",ab="+audioBitrate+",channels=2}:"+
						"std{access="+accessProtocol+",mux="+accessMuxer+",dst="+outAddress+":"+outPort+"}");
			else
				m3u.println("#EXTVLCOPT:sout=#std{access="+accessProtocol+",mux="+accessMuxer+",dst="+outAddress+":"+outPort+"}");
				
		}
		// The 4000 ms network caching applies to every browser-side entry.
		m3u.println("#EXTVLCOPT:http-caching=4000");
		m3u.println("#EXTVLCOPT:mms-caching=4000");

		if(item instanceof Photo) {
			m3u.println("#EXTVLCOPT:fake-file="+playpath);
			m3u.println("fake:"+playpath);
		} else  {
			// Unlike writeFBM3U, this takes the text after the first '&'.
			if((item instanceof WEBRadio) && playpath.startsWith("rtsp://mafreebox")) {
				int index = item.getPath().indexOf("&");
				m3u.println("#EXTVLCOPT:" +item.getPath().substring(index+1,item.getPath().length()));
			}
			m3u.println(playpath);
		}
	}

	/**
	 * Append the given item to the PrintStream that handles the output file content
	 * using a method that depends on the item kind and the field {@link #outAddress}
	 * 
	 * @note the method called depend on whether {@link #outAddress} is set or not 
	 * 
	 * @param m3u   the <code>PrintStream</code> instance interfacing the building {@link PrintStream}
	 * @param item the MediaItem to be processed
	 * 
	 * @throws IOException
	 * 
	 * @see {@link VLCControl.writeBrowserM3U}
	 * @see {@link VLCControl.writeFBM3U}
	 */
	protected void writeM3U(PrintStream m3u, MediaItem item) throws IOException {

		// Playlists are copied verbatim. Other items use the set-top format when outAddress is
		// null and the browser format otherwise.
		if (item instanceof Playlist) {
			copyM3U(m3u, (Playlist) item);
		} else if (outAddress == null) {
			writeFBM3U(m3u, item);
		} else {
			writeBrowserM3U(m3u, item);
		}
	}

	/**
	 * Initialize the file designated by <code>tmpm3u</code>
	 * 
	 * @param tmpm3u the file to be initialized
	 * @return the PrintStream pointing on the built m3u file
	 * @throws IOException
	 */
	public PrintStream createPlayList(File tmpm3u) throws IOException {

		// Truncates any previous file. Autoflush is on and the text is UTF-8; the header line must
		// come first.
		PrintStream m3u = new PrintStream(new FileOutputStream(tmpm3u), true, "UTF-8");

		m3u.println("#EXTM3U");

		return m3u;
	}

	/**
	 * Obtains the current running VLC status
	 * @return thr {@link VLCInfo} current VLC status
	 * 
	 * @throws VLCException
	 * 
	 * @see isVLCStarted
	 */
	public VLCInfo getInfo() throws VLCException {
		// When VLC is not started, an empty VLCInfo is returned instead of querying it.
		if (!isVLCStarted()) {
			return new VLCInfo();
		} else {
			return VLCInfo.load();
		}
	}

	/**
	 * Launch an action on VLC 
	 * @param action VLC action
	 */
	public void action(String action) {
		IOUtil.loadURLPage("http://127.0.0.1:"+getPort()+"/vlccontrol.html?" + action);
	}

	/**
	 * @param url page of the VLC http interface
	 * @return the content of the page
	 */
	public String getHtmlVLC(String url) {
		return IOUtil.loadURLPage("http://127.0.0.1:"+getPort()+"/" + url);
	}

	public void playDVD(String drive, boolean ac3mod, int audioID, String audio, String spu) throws VLCException, VLCStartException, VLCConfigException {

		HPSession.set("CURRENT_MEDIA", null);         // clear previous playing
		HPSession.set("CURRENT_PLAYLIST", null);      // clear previous playing

		ensureVLCStarted();

		if (IOUtil.isWin()) {
			if (drive.indexOf(':')< 0) {
				drive += ":";
			}
			else {
				drive = drive.replace('\\','/');
			}
		}

		if (HPConf.getBool(HPConf.VLC_SOUND_REDIRECT)) {
			IOUtil.loadURLPage("http://127.0.0.1:"+getPort()+"/setvar.html?var=audio-desync&value="+HPConf.getInt(HPConf.VLC_SOUND_REDIRECT_DELAY));
		}
		File tmpm3u = getFreePlayerFile();

		try {
			PrintStream m3u = createPlayList(tmpm3u);
			m3u.println("#EXTINF:0,DVD");
			// The options file is dvdpc.m3u with sound redirect, otherwise dvd.m3u, or
			// dvddolby.m3u in AC3 mode.
			String options = getOptions(
				HPConf.getBool(HPConf.VLC_SOUND_REDIRECT) ? "dvdpc.m3u" : (!ac3mod ? "dvd.m3u" : "dvddolby.m3u")
			);
			m3u.println(options);

			if (getVlcProfil().startsWith("v5")) {
				m3u.println("#EXTVLCOPT:sout-transcode-scodec=dvbs");
			}

			// audioID is 1-based while VLC tracks are 0-based: 2 gives audio-track=1. With 0 or
			// less the language is used instead; audio and spu must not be null.
			if (audioID > 0) {
				m3u.println("#EXTVLCOPT:audio-track=" + (audioID - 1));
			}
			else if(!audio.equals("")){
				audio = audio.toLowerCase();
				// "en" is turned into "eng" for the language options.
				if (audio.equals("en")) {
					audio = "eng";
				}
				m3u.println("#EXTVLCOPT:audio-language=" + audio);
			}

			if (!spu.equals("")) {
				spu = spu.toLowerCase();
				if (spu.equals("en")) {
					spu = "eng";
				}
				m3u.println("#EXTVLCOPT:sub-language=" + spu);
				// With subtitles on the v4 profile, the video is re-encoded to mp2v at 9600 kb/s
				// so the subtitles can be overlaid.
				if (getVlcProfil().startsWith("v4")) {
					m3u.println("#EXTVLCOPT:sout-transcode-vcodec=mp2v");
					m3u.println("#EXTVLCOPT:sout-transcode-vb=9600");
					m3u.println("#EXTVLCOPT:sout-transcode-soverlay=1");
				}
			}

			m3u.println("dvdsimple://" + drive);
			m3u.close();

		} catch (IOException e) {
			System.out.println("Erreur lors de la construction du fichier m3u temporaire " + tmpm3u + ": " + e.getMessage());
			throw new VLCException("Impossible to build the temporary m3u file " + tmpm3u, e);
		}
		playPlayList(tmpm3u.getAbsolutePath());
	}

	/**
	 * Launch audio CD play back
	 * @param drive the drive name
	 * @throws VLCException
	 * 
	 * @see ensureVLCStarted
	 */
	public void playCD(String drive) throws VLCException,VLCStartException,VLCConfigException {
		HPSession.set("CURRENT_MEDIA", null);                                    // clear previous playing
		HPSession.set("CURRENT_PLAYLIST", null);                                 // clear previous playing
		ensureVLCStarted();
		File tmpm3u = getFreePlayerFile();
		Vector items = new Vector();
		try {
			PrintStream m3u = createPlayList(tmpm3u);
			String tdrive = IOUtil.isWin() ? (drive + ":"):drive;
			String[] tracks = new File(tdrive).list();
			int i = 0;
			for (i = 0; (tracks != null) && (i < tracks.length); i++) {
				Music music = new Music();
				music.setTitle("Audio CD - Track " + (i + 1));
				music.setPath("cdda://" + tdrive + "@" + (i + 1));
				writeM3U(m3u, music);
				items.add(music);
			}
			// Outside Windows, an empty or unreadable listing yields one item with track @0. On
			// Windows the playlist then stays empty.
			if (((tracks == null) || (tracks.length == 0)) && !IOUtil.isWin()){
				Music music = new Music();
				music.setTitle("Audio CD -All Tracks ");
				music.setPath("cdda://" + tdrive + "@0");
				writeM3U(m3u, music);
				items.add(music);				
			}
			m3u.close();
		} catch (IOException e) {
			System.out.println("Erreur lors de la construction du fichier m3u temporaire " + tmpm3u + ": " + e.getMessage());
			throw new VLCException("Impossible to build the temporary m3u file " + tmpm3u, e);
		}
		playPlayList(tmpm3u.getAbsolutePath());
		// Set after playPlayList, which does not touch the session itself.
		HPSession.set("CURRENT_PLAYLIST",items);
	}

	/**
	 * Open a DVB play back
	 * 
	 * @param host the host address
	 * @param transcode the stream is played through the transcoding page if set to <code>true</code>
	 * 
	 * @see ensureVLCStarted
	 */
	public void playDVB(String host, boolean transcode) throws VLCStartException, VLCConfigException {
		HPSession.set("CURRENT_MEDIA", null);               // clear previous playing
		HPSession.set("CURRENT_PLAYLIST", null);            // clear previous playing
		HPSession.set("PFPPLAYER", Boolean.FALSE);
		String ipAdresse = "";
		ensureVLCStarted();
		// Empty or "localhost" gives "udp:@:1234", which listens locally; otherwise the host is
		// put before the port.
		if ((host.equals("")) || host.equals("localhost")) {
			ipAdresse = "";
		} else {
			ipAdresse = host;
		}
		if (!transcode)
			IOUtil.loadURLPage("http://127.0.0.1:8081/playdvb.html?mrl=" + WebUtil.urlEncode("udp:@" + ipAdresse + ":" + outPort));
		else
			IOUtil.loadURLPage("http://127.0.0.1:8081/playtransdvb.html?mrl=" + WebUtil.urlEncode("udp:@" + ipAdresse + ":" + outPort));
	}

	/**
	 * Open a CD/DVD play back
	 * 
	 * @param drive CD/DVD drive name
	 * 
	 * @throws VLCStartException
	 * @throws VLCConfigException 
	 * 
	 * @see ensureVLCStarted
	 */
	public void playCDROM(String drive) throws VLCStartException,VLCConfigException {
		HPSession.set("CURRENT_MEDIA", null);                                    // clear previous playing
		HPSession.set("CURRENT_PLAYLIST", null);                                 // clear previous playing
		HPSession.set("PFPPLAYER", Boolean.FALSE);
		ensureVLCStarted();
		if (IOUtil.isWin()) {
			IOUtil.loadURLPage("http://127.0.0.1:8081/playdvd.html?mrl=" + WebUtil.urlEncode("dvdsimple://" + drive + ":"));
		} else {
			IOUtil.loadURLPage("http://127.0.0.1:8081/playdvd.html?mrl=" + WebUtil.urlEncode("dvdsimple://" + drive));
		}
	}

	/**
	 * Launch a webcam play back 
	 * @param audioDevicePath
	 * @param videoDevicePath
	 * @throws VLCStartException
	 * 
	 * @see ensureVLCStarted
	 */
	public void playWebcam(String audioDevicePath, String videoDevicePath) throws VLCStartException,VLCConfigException {
		HPSession.set("CURRENT_MEDIA", null);                                    // clear previous playing
		HPSession.set("CURRENT_PLAYLIST", null);                                 // clear previous playing
		HPSession.set("PFPPLAYER", Boolean.FALSE);
		ensureVLCStarted();
		// On Windows, capture uses dshow at a fixed 320x240; elsewhere the v4l settings below are
		// used.
		if (IOUtil.isWin()) {
			IOUtil.loadURLPage("http://127.0.0.1:8081/playdevice.html?mrl=" + WebUtil.urlEncode(
				"dshow:// dshow-vdev=" + videoDevicePath + " dshow-adev=" + audioDevicePath + " dshow-size=" +
				"320x240" // fixed capture size
			));
		} else {
			IOUtil.loadURLPage("http://127.0.0.1:8081/playdevice.html?mrl=" + WebUtil.urlEncode(
				"v4l:" + videoDevicePath +
				":norm=secam:frequency=543250:size=320x240:channel=0:adev="+
			    audioDevicePath + ":audio=0"
			));
		}
	}

	/**
	 * Launch a device play back
	 * 
	 * @param audioDevicePath audio device path
	 * @param videoDevicePath video device path
	 * 
	 * @throws VLCStartException
	 * 
	 * @see ensureVLCStarted
	 */
	public void playDevice(String audioDevicePath, String videoDevicePath) throws VLCStartException,VLCConfigException {
		HPSession.set("CURRENT_MEDIA", null);                                    // clear previous playing
		HPSession.set("CURRENT_PLAYLIST", null);                                 // clear previous playing
		ensureVLCStarted();
		if (IOUtil.isWin()) {
			IOUtil.loadURLPage("http://127.0.0.1:8081/playdevice.html?mrl=" + WebUtil.urlEncode(
				"dshow:// dshow-vdev=" + videoDevicePath + " dshow-adev=" + audioDevicePath + " dshow-size=" + 
				"320x240" // fixed capture size
			));
		} else {
			IOUtil.loadURLPage("http://127.0.0.1:8081/playdevice.html?mrl=" + WebUtil.urlEncode(
				"v4l:"+ videoDevicePath +
				":norm=secam:frequency=543250:size=320x240:channel=0:adev="+
				audioDevicePath + ":audio=0"
			));
		}
	}

	public String getVlcProfil() {
		return vlcProfil;
	}

	public void setVlcProfil(String vlcProfil) {
		this.vlcProfil = vlcProfil;
	}
	public static void main(String[] args) throws Exception {
		
	    VLCControl vlc= VLCControl.shareInstance();

	    Film item = new Film();
	    item.setPath("D:\\user\\dev\\EclipseWS\\HomePlayer\\homeplayer_root\\webapps\\ROOT\\skins\\mediask\\intro.avi");
		vlc.playMedia2(item);
		Thread.sleep(10000);
		vlc.action("control=stop");
		item.setPath("d:\\été\\sample_movie.avi");
		vlc.playMedia2(item);
		Thread.sleep(30000);
		vlc.kill();
	}


}
