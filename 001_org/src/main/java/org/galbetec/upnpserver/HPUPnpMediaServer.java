package org.galbetec.upnpserver;

import org.cybergarage.upnp.media.server.MediaServer;
import org.galbetec.util.vod.VODManager;
import org.galbetec.util.vod.VODModule;
import org.galbetec.util.vod.VODSection;

/**
 * The UPnP media server of the program: the library, the file explorer, the favourite folders and
 * the sections of the catch-up TV module, with MP3 files read through MP3Format.
 */
public class HPUPnpMediaServer {

	private static HPUPnpMediaServer instance = null;

	private final MediaServer server;

	private HPUPnpMediaServer() throws Exception {
		server = new MediaServer("HomePlayer");
		server.addPlugIn(new MP3Format());
		server.addContentDirectory(new HPMediaLibrary());
		server.addContentDirectory(new HPMediaFileExplorer());
		server.addContentDirectory(new HPMediaFileFavs());
		// A failing VOD module only leaves its sections out; the library, explorer and favourites
		// directories are already added.
		try {
			VODModule module = VODManager.shareInstance().getModule("CatchUP TV");
			if (module != null) {
				for (VODSection section : module.getSections()) {
					// One content directory per section of the module, named by the section's
					// title.
					server.addContentDirectory(new HPVODSection(section.getTitle()));
				}
			}
		} catch (Exception e) {
			System.out.println("HPUPnpMediaServer : no VOD sections : " + e.getMessage());
		}
	}

	public static synchronized HPUPnpMediaServer instance() throws Exception {
		if (instance == null) {
			instance = new HPUPnpMediaServer();
		}
		return instance;
	}

	public void start() throws Exception {
		if (!server.start()) {
			throw new Exception("The UPnP media server did not start");
		}
	}

	public static synchronized void stop() {
		if (instance != null) {
			instance.server.stop();
			// Clearing the instance lets instance() build a fresh server after stop.
			instance = null;
		}
	}
}
