/*
 * Gives the program static, typed access to settings, each addressed by a section name plus a key,
 * with most keys declared below as Param constants grouped by section. A read asks UserConfig
 * first and falls back to MMPConfig, so a user entry shadows the MMPConfig one for the same pair.
 * If neither store holds the pair, the read throws IllegalArgumentException. A write stores the
 * value in UserConfig only when it differs from MMPConfig's value for that pair, and otherwise
 * removes the user entry, so UserConfig ends up holding only overrides. Writes stay in memory
 * until save or saveSilently asks UserConfig to dump; this class itself holds no mutable state.
 */
package org.galbetec.util;

import java.io.IOException;

public class HPConf
{
	/**
	 * Private so that code outside the class cannot create an instance; every member is meant to
	 * be used statically.
	 */
	private HPConf()
	{
	}
	
	/**
	 * Section names are plain strings, and each Param pairs one with a key, so the same key text
	 * in two sections names two separate settings, as with Activated under SLIDESHOW and under
	 * FTPFBHD.
	 */
	public static final String WEBCLIP = "WEBCLIP";
	public static final Param WEBCLIP_POP_ACTIVATED = new Param(HPConf.WEBCLIP, "Pop.activated");
	public static final Param WEBCLIP_ROCK_ACTIVATED = new Param(HPConf.WEBCLIP, "Rock.activated");
	public static final Param WEBCLIP_D_E_ACTIVATED = new Param(HPConf.WEBCLIP, "Dance/Electro.activated");
	public static final Param WEBCLIP_RAP_ACTIVATED = new Param(HPConf.WEBCLIP, "Rap.activated");
	public static final Param WEBCLIP_R_B_ACTIVATED = new Param(HPConf.WEBCLIP, "R&B.activated");
	public static final Param WEBCLIP_REGGAE_ACTIVATED = new Param(HPConf.WEBCLIP, "Reggae.activated");
	public static final Param WEBCLIP_NEW_ACTIVATED = new Param(HPConf.WEBCLIP, "New.activated");

	/**
	 * Lookups use only this string, never the constant's name, so changing the string moves every
	 * setting declared with SECTION_VLC to another section in both stores at once.
	 */
	public static final String SECTION_VLC = "VLC3";
	public static final Param VLC_CMD_OPTION = new Param(SECTION_VLC, "cmdOption");
	public static final Param VLC_INTF = new Param(SECTION_VLC, "intf");
	public static final Param VLC_VERSION = new Param(SECTION_VLC, "version2");
	public static final Param VLC_CRC_FILE = new Param(SECTION_VLC, "CrcFile");
	public static final Param VLC_HTTP_PORT = new Param(SECTION_VLC, "httpPort");
	public static final Param VLC_HTTP_PASSWORD = new Param(SECTION_VLC, "httpPassword");
	public static final Param VLC_SOUND_REDIRECT = new Param(SECTION_VLC, "soundRedirect");
	public static final Param VLC_SOUND_REDIRECT_DELAY = new Param(SECTION_VLC, "soundRedirectDelay");
	public static final Param VLC_EXE = new Param(SECTION_VLC, "exe");
	public static final Param VLC_HTTP_SRC_DIR = new Param(SECTION_VLC, "httpSrcDir");
	public static final Param VLC_FONT = new Param(SECTION_VLC, "font");
	public static final Param VLC_VLCRC = new Param(SECTION_VLC, "vlcrc");
	public static final Param VLC_RTP_CLIENT_PORT = new Param(SECTION_VLC, "rtpClientPort");
	public static final Param VLC_REC_RTP_CLIENT_PORT = new Param(SECTION_VLC, "recRtpClientPort");
	public static final Param VLC_REC_CMD_OPTION_WIN = new Param(SECTION_VLC, "recCmdOptionWin");
	public static final Param VLC_REC_CMD_OPTION_MAC_NUX = new Param(SECTION_VLC, "recCmdOptionMacNux");
	public static final Param VLC_REC_HTTP_PORT = new Param(SECTION_VLC, "recHttpPort");
	public static final Param VLC_REC_MUX = new Param(SECTION_VLC, "recMux");
	public static final Param VLC_REC_PRETIME = new Param(SECTION_VLC, "recPreTime");
	public static final Param VLC_REC_POSTTIME = new Param(SECTION_VLC, "recPostTime");
	public static final Param VLC_VIDEOTRANSCODE = new Param(SECTION_VLC, "VideoPCTranscode");
	public static final Param VLC_REC_AMUX = new Param(SECTION_VLC, "recAudioMux");
	public static final Param VLC_REC_ARATE = new Param(SECTION_VLC, "recAudioBitrate");
	public static final Param VLC_AUTORESTART = new Param(SECTION_VLC, "AutoRestart");
	public static final Param LCD_DISPLAY = new Param(SECTION_VLC, "displayLCD");
	public static final Param VLC_OVERLAY_ACTIVATED = new Param(SECTION_VLC, "OverlayActivated");
	public static final Param VLC_PROFIL = new Param(SECTION_VLC, "profil");
	
	/**
	 * These Params share SECTION_VLC with the ones above, so their keys live in the same section
	 * and must not clash with those keys.
	 */
	public static final Param LIBVLC_NAME = new Param(SECTION_VLC, "LibName");
	public static final Param LIBVLC_PATH = new Param(SECTION_VLC, "LibPath");
	public static final Param LIBVLC_PLUGIN_PATH = new Param(SECTION_VLC, "LibPluginPath");
	public static final Param LIBVLC_VOUT = new Param(SECTION_VLC, "LibVout");
	public static final Param LIBVLC_EXTRA_OPTIONS = new Param(SECTION_VLC, "LibExpertOptions");
	
	public static final String SECTION_TV = "TV";
	public static final Param TV_BOUQUET = new Param(SECTION_TV, "Bouquet");
	public static final Param TV_BOX_ADDRESS = new Param(SECTION_TV, "BoxAddress");

	public static final String SECTION_WEATHER = "Meteo";
	public static final Param WEATHER_DEP = new Param(SECTION_WEATHER, "Departement");
	public static final Param WEATHER_REGION = new Param(SECTION_WEATHER, "Region");

	public static final String SECTION_SERVICES = "Services";
	public static final Param SERVICES_VIDEO_EXT = new Param(SECTION_SERVICES, "VideoExt");
	public static final Param SERVICES_MUSIC_EXT = new Param(SECTION_SERVICES, "MusicExt");
	public static final Param SERVICES_IMAGE_EXT = new Param(SECTION_SERVICES, "ImageExt");
	public static final Param SERVICES_VIDEO_DIRS = new Param(SECTION_SERVICES, "VideoDirs");
	public static final Param SERVICES_MUSIC_DIRS = new Param(SECTION_SERVICES, "MusicDirs");
	public static final Param SERVICES_IMAGE_DIRS = new Param(SECTION_SERVICES, "ImageDirs");
	public static final Param SERVICES_STEREO_MODE = new Param(SECTION_SERVICES, "StereoMode");
	public static final Param SERVICES_UPDATE_TIME = new Param(SECTION_SERVICES, "UpdateTime");
	public static final Param SERVICES_FILTER_SYNCHRO = new Param(SECTION_SERVICES, "FilterSynchro");
	public static final Param SERVICES_PROMPT = new Param(SECTION_SERVICES, "Prompt");
	public static final Param SERVICES_WELCOME_VIDEO = new Param(SECTION_SERVICES, "WelcomeVideo");
	public static final Param SERVICES_WELCOME_IMG = new Param(SECTION_SERVICES, "WelcomeImage");
	public static final Param SERVICES_START_FAV = new Param(SECTION_SERVICES, "StartOnFavoris");
	public static final Param SERVICES_SYNCHRO_MEDIA = new Param(SECTION_SERVICES, "SynchoMedia");
	public static final Param SERVICES_SYNCHRO_ITUNES = new Param(SECTION_SERVICES, "SynchoITunes");
	public static final Param SERVICES_ITUNES_PATH = new Param(SECTION_SERVICES, "ITunesPath");
	public static final Param SERVICES_EXPLORER_MEDIA = new Param(SECTION_SERVICES, "ExplorerMedia");
	public static final Param SERVICES_UPNP_ACTIVATED = new Param(SECTION_SERVICES, "UPNPActivated");
	public static final Param SERVICES_SKINDIR = new Param(SECTION_SERVICES, "Skindir2");
	public static final Param SERVICES_IMAGE_CACHE_SIZE = new Param(SECTION_SERVICES, "ImageCacheSize");
	public static final Param SERVICES_GESTION_ERREURS = new Param(SECTION_SERVICES, "GestionErreurs");
	
	public static final String SECTION_REMOTE_ACCESS = "RemoteAccess";
	public static final Param REMOTE_ACCESS_ACTIVATED = new Param(SECTION_REMOTE_ACCESS, "distantAccessActivated");
	public static final Param REMOTE_ACCESS_LOGIN = new Param(SECTION_REMOTE_ACCESS, "login");
	public static final Param REMOTE_ACCESS_PASS = new Param(SECTION_REMOTE_ACCESS, "password");
	public static final Param REMOTE_V_A_BITRATE = new Param(SECTION_REMOTE_ACCESS, "video_audioBitrate");
	public static final Param REMOTE_V_V_BITRATE = new Param(SECTION_REMOTE_ACCESS, "video_videoBitrate");
	public static final Param REMOTE_VIDEO_SCALE = new Param(SECTION_REMOTE_ACCESS, "video_videoScale");
	public static final Param REMOTE_VCODEC = new Param(SECTION_REMOTE_ACCESS, "Vcodec");
	public static final Param REMOTE_ACODEC = new Param(SECTION_REMOTE_ACCESS, "Acodec");
	public static final Param REMOTE_APROTOCOL = new Param(SECTION_REMOTE_ACCESS, "AProtocol");
	public static final Param REMOTE_AMUXER = new Param(SECTION_REMOTE_ACCESS, "AMuxer");
	public static final Param REMOTE_TRANSCODE = new Param(SECTION_REMOTE_ACCESS, "transcode");
	public static final Param REMOTE_MUSIC_A_BITRATE = new Param(SECTION_REMOTE_ACCESS, "music_audioBitrate");
	public static final Param REMOTE_MUSIC_A_CODEC = new Param(SECTION_REMOTE_ACCESS, "music_audioCodec");
	public static final Param REMOTE_WEB_MEDIA_PLAYER = new Param(SECTION_REMOTE_ACCESS, "webmediaplayer");
	public static final Param REMOTE_V_WIDTH = new Param(SECTION_REMOTE_ACCESS, "video_width");
	public static final Param REMOTE_V_HEIGHT = new Param(SECTION_REMOTE_ACCESS, "video_height");
	public static final Param REMOTE_V_CANVAS_WIDTH = new Param(SECTION_REMOTE_ACCESS, "video_canvas_width");
	public static final Param REMOTE_V_CANVAS_HEIGHT = new Param(SECTION_REMOTE_ACCESS, "video_canvas_height");
	public static final Param REMOTE_V_FPS = new Param(SECTION_REMOTE_ACCESS, "video_fps");

	public static final String SECTION_DIR = "Directory";
	/**
	 * DIR_MEDIA_SEARCH and REPOSITORY_MEDIA_SEARCH both use the key MediaSearch, but in different
	 * sections, so reading or writing one never touches the other.
	 */
	public static final Param DIR_MEDIA_SEARCH = new Param(SECTION_DIR, "MediaSearch");
	public static final Param DIR_VLC_SEARCH = new Param(SECTION_DIR, "VlcSearch");
	
	public static final String FREE_NAV = "FreeNav";
	public static final Param FREE_NAV_RECUSRIVE = new Param(FREE_NAV, "recursive");
	public static final Param FREE_NAV_RANDOM = new Param(FREE_NAV, "random");
	
	public static final String OPTIONS = "Options";
	public static final Param OPTIONS_HOME_DIR = new Param(OPTIONS, "HomeDir");
	public static final Param OPTIONS_HTTPPORT = new Param(OPTIONS, "HttpPort");
	public static final Param OPTIONS_VIDEO_OUTPUT_SCALE = new Param(OPTIONS, "videoOutputScale");
	public static final Param OPTIONS_VIDEO_OUTPUT_SCALE_CONVERSION = new Param(OPTIONS, "display_scaling");
	public static final Param OPTIONS_VIDEO_BRIGHTNESS = new Param(OPTIONS, "denc_brightness");
	public static final Param OPTIONS_VIDEO_CONTRAST = new Param(OPTIONS, "denc_contrast");
	public static final Param OPTIONS_VIDEO_SATURATION = new Param(OPTIONS, "denc_saturation");
	public static final Param OPTIONS_VIDEO_ASPECT_RATIO = new Param(OPTIONS, "display_aspect_ratio");
	public static final Param OPTIONS_VIDEO_ASPECT_RATIO_CONVERSION = new Param(OPTIONS, "display_aspect_ratio_conversion");
	public static final Param OPTIONS_VIDEO_OUTPUT_MODE = new Param(OPTIONS, "display_video_output");
	public static final Param OPTIONS_IPTCPATTERN = new Param(OPTIONS, "IPTCPattern");
	public static final Param OPTIONS_MP3PATTERN = new Param(OPTIONS, "MP3Pattern");
	public static final Param OPTIONS_ANTIALIAS = new Param(OPTIONS, "AntiAlias");
	public static final Param OPTIONS_IHM_SKIN = new Param(OPTIONS, "IhmSkin2");
	public static final Param OPTIONS_CONF_VERIFIED = new Param(OPTIONS, "ConfigurationVerified");
	public static final Param OPTIONS_MUSIC_DISPLAY_COVER = new Param(OPTIONS, "MusicDisplayCover");
	public static final Param OPTIONS_MUSIC_DISPLAY_FROM_CURRENT = new Param(OPTIONS, "MusicDisplayPicturesFromCurrentDirectory");
	public static final Param OPTIONS_MUSIC_DISPLAY_FROM_SPEC = new Param(OPTIONS, "MusicDisplayPicturesFromSpecificDirectory");	
	public static final Param OPTIONS_MUSIC_FILEFILTER = new Param(OPTIONS, "MusicDisplayPicturesFileFilter");
	public static final Param OPTIONS_MUSIC_LYRICS = new Param(OPTIONS, "MusicRetrieveLyrics");
	public static final Param OPTIONS_MUSIC_LYRICS_DIR = new Param(OPTIONS, "MusicLyricsDirectory");
	public static final Param OPTIONS_RECAUTOSTOPCOMPUTER = new Param(OPTIONS, "RecAutoStopComputer");
	public static final Param OPTIONS_USEPIFREEPLAYER = new Param(OPTIONS, "UsePIFreePlayer");
	public static final Param OPTIONS_USEFBHDPLAYER = new Param(OPTIONS, "UseFBHDPlayer");
	public static final Param OPTIONS_USEFBHDMUSICPLAYER = new Param(OPTIONS, "UseFBHDMusicPlayer");
	
	public static final String SLIDESHOW = "SlideShow";
	public static final Param SLIDESHOW_ADAPTED_TO_MUSIC = new Param(SLIDESHOW, "AdaptedToMusicActivated");
	public static final Param SLIDESHOW_DELAY = new Param(SLIDESHOW, "Delay");
	public static final Param SLIDESHOW_ACTIVATED = new Param(SLIDESHOW, "Activated");
	public static final Param SLIDESHOW_EXCLUDE_PREFIX = new Param(SLIDESHOW, "ExcludePrefix");
	public static final Param SLIDESHOW_PATH = new Param(SLIDESHOW, "Path");
	public static final Param SLIDESHOW_GOOGLE = new Param(SLIDESHOW, "Google");
	public static final Param SLIDESHOW_MUSIC_ACTIVATED = new Param(SLIDESHOW, "ActivatedOnMusic");
	public static final Param SLIDESHOW_FULLSCREEN = new Param(SLIDESHOW, "FullScreen");
	
	/**
	 * FTPFBHD and FTPFREEBOXHD are separate sections, each with its own Passwd key, so FTP_PASSWD
	 * and FTPFREEBOXHD_PASSWD are stored and overridden independently.
	 */
	public static final String FTPFBHD = "FTPFBHD";
	public static final Param FTP_ACTIVATED = new Param(FTPFBHD, "Activated");
	public static final Param FTP_PASSWD = new Param(FTPFBHD, "Passwd");
	public static final Param FTP_HOST = new Param(FTPFBHD, "Host");
	
	public static final String SUBTITLES = "SUBTITLE";
	public static final Param SUBTITLES_COLOR = new Param(SUBTITLES, "Color");
	public static final Param SUBTITLES_SIZE = new Param(SUBTITLES, "SIZE");
	public static final Param SUBTITLES_MARGIN = new Param(SUBTITLES, "Margin");

	public static final String IHM = "IHM";
	public static final Param IHM_SOUND = new Param(IHM, "Sound");
	public static final Param IHM_ACTIVEPLAYER = new Param(IHM, "ActivePlayer");
	public static final Param IHM_ARBORESCENCE_MUSIQUE = new Param(IHM, "ArborescenceMusique");
	public static final Param IHM_ARBORESCENCE_PHOTO = new Param(IHM, "ArborescencePhoto");
	public static final Param IHM_ARBORESCENCE_FILM = new Param(IHM, "ArborescenceFilm");
	public static final Param IHM_ARBORESCENCE_WEBCLIPS = new Param(IHM, "ArborescenceWebClips");
	public static final Param IHM_ARBORESCENCE_FREEBOXTV = new Param(IHM, "ArborescenceFreeBoxTV");
	public static final Param IHM_ARBORESCENCE_PODCAST = new Param(IHM, "ArborescencePodcast");
	public static final Param IHM_ARBORESCENCE_WEBRADIO = new Param(IHM, "ArborescenceWebRadio");
	public static final Param IHM_ARBORESCENCE_WEBTV = new Param(IHM, "ArborescenceWebTV");
	public static final Param IHM_ARBORESCENCE_WEBVIDEOSTREAM = new Param(IHM, "ArborescenceWebVideoStream");
	public static final Param IHM_ARBORESCENCE_RSS = new Param(IHM, "ArborescenceRSS");
	public static final Param IHM_ARBORESCENCE_TELESITE = new Param(IHM, "ArborescenceTeleSite");

	public static final String REPOSITORY = "Repository";
	public static final Param REPOSITORY_TRANSFERT = new Param(REPOSITORY, "MusicTransfert");
	public static final Param REPOSITORY_MEDIAEXPORT = new Param(REPOSITORY, "MediaExport");
	/**
	 * The ten MediaImport keys, numbered 0 through 9, are independent constants, each declared by
	 * hand, so adding an eleventh means declaring another Param.
	 */
	public static final Param REPOSITORY_MEDIA_IMPORT0 = new Param(REPOSITORY, "MediaImport0");
	public static final Param REPOSITORY_MEDIA_IMPORT1 = new Param(REPOSITORY, "MediaImport1");
	public static final Param REPOSITORY_MEDIA_IMPORT2 = new Param(REPOSITORY, "MediaImport2");
	public static final Param REPOSITORY_MEDIA_IMPORT3 = new Param(REPOSITORY, "MediaImport3");
	public static final Param REPOSITORY_MEDIA_IMPORT4 = new Param(REPOSITORY, "MediaImport4");
	public static final Param REPOSITORY_MEDIA_IMPORT5 = new Param(REPOSITORY, "MediaImport5");
	public static final Param REPOSITORY_MEDIA_IMPORT6 = new Param(REPOSITORY, "MediaImport6");
	public static final Param REPOSITORY_MEDIA_IMPORT7 = new Param(REPOSITORY, "MediaImport7");
	public static final Param REPOSITORY_MEDIA_IMPORT8 = new Param(REPOSITORY, "MediaImport8");
	public static final Param REPOSITORY_MEDIA_IMPORT9 = new Param(REPOSITORY, "MediaImport9");
	public static final Param REPOSITORY_MEDIA_SEARCH = new Param(REPOSITORY, "MediaSearch");

	public static final String FTPFREEBOXHD = "FTPFREEBOXHD";
	public static final Param FTPFREEBOXHD_PASSWD = new Param(FTPFREEBOXHD, "Passwd");
	public static final Param FTPFREEBOXHD_LASTDIR = new Param(FTPFREEBOXHD, "LastDir");
	public static final Param FTPFREEBOXHD_KEEP_PWD = new Param(FTPFREEBOXHD, "KeepPwd");
	
	/**
	 * DVD_DRIVE and CDDA_DRIVE both use the key Drive and differ only by section, so each drive
	 * setting keeps its own value.
	 */
	public static final String DVD = "DVD";
	public static final Param DVD_DRIVE = new Param(DVD, "Drive");
	public static final Param DVD_AUDIO = new Param(DVD, "AUDIO");
	public static final Param DVD_SPU = new Param(DVD, "SPU");

	public static final String CDDA = "CDDA";
	public static final Param CDDA_DRIVE = new Param(CDDA, "Drive");

	public static final String BREAKDOWN = "BREAKDOWN";
	public static final Param BREAKDOWN_HIGHSCORE = new Param(BREAKDOWN, "HighScore");
	
	public static final String VIDEOSEARCH = "VIDEOSEARCH";
	public static final Param KEEPVID_PREFIX = new Param(VIDEOSEARCH, "KeepVidPrefixSite");
	public static final Param TVZONE_PREFIX = new Param(VIDEOSEARCH, "TvZonePrefixSite");

	
	/**
	 * Never returns null: the value comes from UserConfig or MMPConfig, and otherwise unknownConf
	 * throws, so callers need no null check.
	 */
	public static String getString(String section, String name) throws IllegalArgumentException
	{
		// A non-null user entry wins outright and MMPConfig is not consulted, so an override hides
		// whatever MMPConfig holds for the pair.
		String value = UserConfig.shareInstance().getProperty(section, name);
		// Reached only when UserConfig has no entry for the pair, which is the state that set
		// leaves behind when a value equals MMPConfig's.
		if (value == null) value = MMPConfig.shareInstance().getProperty(section, name);
		// unknownConf always throws, so the return below is reached only with a non-null value.
		if (value == null) unknownConf(section, name);
		return value;
	}
	
	/**
	 * Boolean.valueOf yields true only for the text true in any letter case; yes, 1 or any other
	 * text gives false, while a missing pair still throws IllegalArgumentException instead of
	 * returning false.
	 */
	public static boolean getBool(String section, String name) throws IllegalArgumentException
	{
		return Boolean.valueOf(getString(section, name));
	}
	
	/**
	 * Integer.parseInt turns "8080" into 8080, but text such as " 8080" or "8.5" throws
	 * NumberFormatException. That is a subclass of IllegalArgumentException, so one catch covers
	 * both a missing and an unparsable value.
	 */
	public static int getInt(String section, String name) throws IllegalArgumentException
	{
		return Integer.parseInt(getString(section, name));
	}
	
	/**
	 * The Param overloads only unpack section and name, so a Param reads exactly the same pair as
	 * the two-string form.
	 */
	public static String getString(Param param) throws IllegalArgumentException
	{
		return getString(param.section, param.name);
	}
	
	public static boolean getBool(Param param) throws IllegalArgumentException
	{
		return getBool(param.section, param.name);
	}
	
	public static int getInt(Param param) throws IllegalArgumentException
	{
		return getInt(param.section, param.name);
	}
	
	/**
	 * value must not be null, because value.equals is called on it before either store is touched.
	 */
	public static void set(String section, String name, String value)
	{
		// mmpValue is null when MMPConfig lacks the pair; value.equals(null) is then false, so
		// such a setting is always written to UserConfig.
		String mmpValue = MMPConfig.shareInstance().getProperty(section, name);
		// Example: if MMPConfig holds "8080" and set receives "8080", the user entry goes and
		// getString falls back to 8080 from MMPConfig; receiving "8081" stores it in UserConfig,
		// which getString reads first.
		if (value.equals(mmpValue)) {
			// valeur identique à la valeur par défaut : on retire la surcharge utilisateur
			UserConfig.shareInstance().remove(section, name);
		} else {
			UserConfig.shareInstance().set(section, name, value);
		}
	}
	
	/**
	 * The int and boolean forms turn the value into text first, so set(..., true) compares "true"
	 * with MMPConfig's text. A stored "TRUE" would not match, since String.equals is
	 * case-sensitive even though getBool accepts both.
	 */
	public static void set(String section, String name, int value)
	{
		set(section, name, Integer.toString(value));
	}
	
	public static void set(String section, String name, boolean value)
	{
		set(section, name, Boolean.toString(value));
	}
	
	/**
	 * The Param overloads convert with the same toString calls and then call the three-string set,
	 * so default matching works the same way.
	 */
	public static void set(Param param, String value)
	{
		set(param.section, param.name, value);
	}
	
	public static void set(Param param, int value)
	{
		set(param.section, param.name, Integer.toString(value));
	}
	
	public static void set(Param param, boolean value)
	{
		set(param.section, param.name, Boolean.toString(value));
	}
	
	/**
	 * Only UserConfig is written; MMPConfig is never written here, so the file keeps overrides
	 * alone, and set calls made without a later save are not persisted by this class.
	 */
	public static void save() throws IOException
	{
		UserConfig.shareInstance().dump();
	}
	
	/**
	 * Failure is reported only on standard output and the method returns normally, so callers
	 * cannot tell whether anything was written.
	 */
	public static void saveSilently()
	{
		try {
			save();
		} catch (IOException e) {
			System.out.println("Impossible de sauvegarder la configuration: " + e.getMessage());
		}
	}

	/**
	 * Always throws and declares void, which lets getString call it as a statement and keep its
	 * own return.
	 */
	private static void unknownConf(String section, String name) throws IllegalArgumentException
	{
		throw new IllegalArgumentException("Parameter '" + name + "' in section [" + section + "] has not been set");
	}
	
	/**
	 * Final section and key fields are set once by the constructor. Two Params built from equal
	 * strings are equal and hash alike, so a Param made on the fly matches a constant above.
	 */
	public static class Param
	{
		private final String section;
		private final String name;
		
		public Param(String section, String name)
		{
			this.section = section;
			this.name = name;
		}
		
		public String getSection()
		{
			return section;
		}
		
		public String getName()
		{
			return name;
		}
		
		/**
		 * The section hash is multiplied by 23 and the key hash added; String.hashCode depends
		 * only on content, so equal Params give equal results.
		 */
		public int hashCode()
		{
			return section.hashCode() * 23 + name.hashCode();
		}
		
		public boolean equals(Object obj)
		{
			// instanceof is false for null, so equals(null) returns false; a subclass instance
			// with the same fields counts as equal.
			if (! (obj instanceof Param)) return false;
			Param o = (Param) obj;
			// A null field here equals only a null field there, and a non-null field is compared
			// with String.equals, which is case-sensitive.
			if (section == null && o.section != null) return false;
			if (section != null && ! section.equals(o.section)) return false;
			if (name == null && o.name != null) return false;
			if (name != null && ! name.equals(o.name)) return false;
			return true;
		}
	}
}
