/*
 * Builds the single shared configuration. One instance is created on first request, made
 * case-insensitive, filled from config.ini, and then given platform-specific VLC settings. The ini
 * file comes from the HPWEB root directory when one is known, otherwise from the classpath. Saving
 * through dump is refused, since the values are held only in memory.
 */
package org.galbetec.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MMPConfig extends Config {
	
	/**
	 * 
	 * Les constructeurs
	 * 
	 */

	private static MMPConfig instance = null;

	/**
	 * Private, so shareInstance is the only way to get an instance.
	 */
	private MMPConfig () {}

	public static MMPConfig shareInstance () {
		
		// The first call creates and fills the instance; later calls return it unchanged.
		if (MMPConfig.instance == null){
			
			MMPConfig.instance = new MMPConfig();
			// Case-insensitivity is set before any key is loaded from the file or written by the
			// dynamic defaults.
			MMPConfig.instance.setCaseSensitive(false);
			try {
				MMPConfig.instance.load();
			} catch (IOException ex) {
				// A missing or unreadable config.ini reaches the caller as an unchecked exception.
				throw new RuntimeException("Impossible to load HomePlayer general config file", ex);
			}
			// chargement de la config dynamique
			loadDefaultDynConfig(MMPConfig.instance);
		}
		return MMPConfig.instance;
	}
	
	public void dump() throws IllegalAccessException {
		// comme on a chargé directement dans l'espace mémoire, 
		// il ne faudrait pas pourvoir le sauvegarder
		// => la fonction dump est inopérationnel et renvoi une exception
		throw new IllegalAccessException("The default configuration file should not be modified");
	}

	public void load() throws IOException {
		
		InputStream in = null;
		// With no HPWEB root, the ini is read from the classpath resource; otherwise it is read
		// from bases/config.ini under that root.
		if (IOUtil.getHPWEBRoot() == null) {
			in = getClass().getResource("/bases/config.ini").openStream();
		} else {
			File config = new File(IOUtil.getHPWEBRoot(), "/bases/config.ini");
			in = new FileInputStream(config);
		}
		load(in);
		in.close();
	}
	
	/**
	 * The three branches fill local defaults. Windows only names the executable and the library.
	 * Linux uses standard system paths with xvideo output. Any other system gets the Mac OS X
	 * bundle paths with quartz output. Linux and that last case also enable autorestart.
	 */
	private static void loadDefaultDynConfig(MMPConfig config) {
			
		String vlcExePath = "";
		String libVLCName = ""; 
		String libVLCPath = "";
		String libVLCPluginPath = "";
		String libVLCVout = "";
		String libVLCExpertOptions = "";
		boolean autorestart = false;
		
		
		if (IOUtil.isWin()) {
			vlcExePath = "vlc.exe";
			libVLCName = "libvlc.dll";
		} else if (IOUtil.isLinux()) {
			// Standard location des objets VLC
			// on mémorise les locations standard pour la config ini
			vlcExePath = "/usr/bin/vlc";
			libVLCName = "libvlc.so";
			libVLCPath = "/usr/lib";
			libVLCPluginPath = "/usr/lib/vlc";
			
			libVLCVout = "xvideo"; // xvideo - fb - x11
			// The ${LibPluginPath} and ${LibVout} markers stay in the string as written; nothing
			// in this method replaces them.
			libVLCExpertOptions = "--plugin-path ${LibPluginPath} -V ${LibVout}";
			autorestart = true;
		} else {
			// MAC OS X
			vlcExePath = "/Applications/HomePlayer.app/Contents/MacOS/VLC";
			libVLCName = "vlc_libvlc.dylib";
			libVLCPluginPath = "/Applications/VLC.app/Contents/MacOS/modules";
			libVLCVout = "quartz";
			libVLCExpertOptions = "--plugin-path ${LibPluginPath} -V ${LibVout}";
			autorestart = true;
		}

		config.set(HPConf.VLC_EXE.getSection(), HPConf.VLC_EXE.getName(), vlcExePath);

		String httpVLCSrcPath = IOUtil.getRessourceFilePath("/http-vlc");
		String httpVLCDestPath = new File(IOUtil.getHPUserHome(), "http-vlc").getAbsolutePath();
		
		// The bundled http-vlc directory is copied into the user home only when the destination
		// does not exist yet. A failed copy is printed and ignored, and the destination path is
		// still stored below.
		if (!new File(httpVLCDestPath).exists()) {
			try {
				IOUtil.copyDir(httpVLCSrcPath, httpVLCDestPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		config.set(HPConf.VLC_HTTP_SRC_DIR.getSection(), HPConf.VLC_HTTP_SRC_DIR.getName(),
				httpVLCDestPath);
		
		config.set(HPConf.VLC_FONT.getSection(), HPConf.VLC_FONT.getName(),
				IOUtil.getRessourceFilePath("/bases/arial.ttf"));
		config.set(HPConf.LIBVLC_NAME.getSection(), HPConf.LIBVLC_NAME.getName(), libVLCName);
		
		// On Windows only the executable, HTTP directory, font and library name are written here;
		// the remaining VLC keys are not touched.
		if (!IOUtil.isWin()) {
			config.set(HPConf.VLC_AUTORESTART.getSection(), HPConf.VLC_AUTORESTART.getName(), autorestart);
			config.set(HPConf.LIBVLC_PATH.getSection(), HPConf.LIBVLC_PATH.getName(), libVLCPath);	
			config.set(HPConf.LIBVLC_PLUGIN_PATH.getSection(), HPConf.LIBVLC_PLUGIN_PATH.getName(), libVLCPluginPath);
			config.set(HPConf.LIBVLC_VOUT.getSection(), HPConf.LIBVLC_VOUT.getName(), libVLCVout);
			config.set(HPConf.LIBVLC_EXTRA_OPTIONS.getSection(), HPConf.LIBVLC_EXTRA_OPTIONS.getName(), libVLCExpertOptions);		
			// Uses the literal section name "Options" rather than the key's own getSection.
			config.set("Options", HPConf.OPTIONS_USEPIFREEPLAYER.getName(), "NONE");
		}		
	}
	
}
