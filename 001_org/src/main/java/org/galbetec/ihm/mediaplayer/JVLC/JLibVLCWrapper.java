/*
 * Wraps a native libvlc binding in one Java object per player and hides two libvlc API generations
 * behind it. The older calls go through the instance's built-in playlist. The newer ones keep
 * their own media list and build a media player from a chosen item. The native instance is created
 * lazily by creatInstance, and the version it reports sets mode2, which most playback methods use
 * to choose their 1 or 2 variant. The instance, media list, current player, remembered volume and
 * mute flag, and video drawable are shared across calls; volume, mute and drawable are reapplied
 * whenever a new player is built. Every constructed wrapper is kept in a static list so die can
 * release all native instances at shutdown.
 */
package org.galbetec.ihm.mediaplayer.JVLC;

import com.sun.jna.Native;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.galbetec.ihm.mediaplayer.PlayerInterface;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;
import org.galbetec.util.VLCControl;

public class JLibVLCWrapper {

	/**
	 * Read once when the class loads; getLibPath joins it to a platform-dependent folder.
	 */
	public static final  String LIBNAME = HPConf.getString(HPConf.LIBVLC_NAME);

	/**
	 * Playlist mode flags passed to addTarget.
	 */
	public final static int PLAYLIST_INSERT = 0x0001;
	public final static int PLAYLIST_REPLACE = 0x0002;
	public final static int PLAYLIST_APPEND = 0x0004;
	public final static int PLAYLIST_GO = 0x0008;

	public final static int PLAYLIST_CHECK_INSERT = 0x0010;
	public final static int PLAYLIST_PREPARSE = 0x0020;

	/**
	 * Null until creatInstance runs and again after destroyVLC; most native calls check it first
	 * or go through ensureCreateInstance.
	 */
	LibVLC.LibVlcInstance libInstance = null;

	/**
	 * Native binding shared by all wrappers, set in setVlcPath to the synchronized instance.
	 */
	private LibVLC libvlc;
	/**
	 * Used only in mode2: the media list that addTarget2 fills and playlist_select reads.
	 */
	private LibVLC.LibVlcMediaListInstance playlist; 
	/**
	 * Used only in mode2: rebuilt by playlist_select for each chosen item, so it is null until
	 * something has been selected.
	 */
	private LibVLC.LibVlcPlayerInstance player;

	/**
	 * Path of VLC folder
	 */
	String vlcPath;

	/**
	 * List off all Wrapped VLC
	 */
	static Vector<JLibVLCWrapper> wvlcs = new Vector<JLibVLCWrapper>();

	/**
	 * Base libvlc arguments, appended after the plugin path and any volatile options when the
	 * instance is created.
	 */
	String[] options = null;

	/**
	 * Volatille VLC options, used once at next instance creation
	 */
	static String[] volatilleInitOptions = null;
	
	/**
	 * Use the newer libvlc API (false for 0.9.x and 1.0.x)
	 */
	boolean mode2 = true;

	/**
	 * Reminder volume set by setVolume(volume)
	 */
	int volume = -1;
	
	/**
	 * Reminder set by toggleMute()
	 */
	boolean mute = false;

	/**
	 * Close and clean playlist and VLC for all players
	 */
	public static void die() {
		// destroyVLC leaves each wrapper in wvlcs, but it returns at once when libInstance is
		// null, so wrappers that are already destroyed are skipped harmlessly.
		for (int i = 0; i < wvlcs.size(); i++) {
			JLibVLCWrapper w = wvlcs.get(i);
			try {
				// A failure on one wrapper is printed and the loop goes on, so the remaining
				// wrappers are still released.
				w.destroyVLC();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public JLibVLCWrapper() {
		// Defaults the VLC folder to the process working directory.
		this(System.getProperty("user.dir"), null);
	}

	/**
	 * Creat a wrapped VLC withe default option
	 * 
	 * @param vlcPath where VLC put itself
	 */
	public JLibVLCWrapper(String vlcPath) {
		this(vlcPath, null);
	}

	/**
	 * Creat a wrapped VLC with given options
	 * 
	 * @param vlcPath where VLC put itself
	 */
	public JLibVLCWrapper(String vlcPath, String[] options) {
		// No native instance is made here; it is created on first use through
		// ensureCreateInstance.
		try {
			setVlcPath(vlcPath);
			setOptions(options);
			// Registered only if the setters do not throw, so die never sees a half-built wrapper.
			wvlcs.add(this);
		} catch (Exception e) {
			System.err.println("JLibVLCWrapper error: Unable to creatInstance");
			e.printStackTrace();
		}
	}

	/**
	 * Return getVlcPath /libName
	 * 
	 * @return abstract Path convert from getVlcPath()/libName
	 */
	protected String getLibPath() {
		String path;
		// On Windows the library sits in the VLC folder given at construction; elsewhere its
		// folder comes from configuration.
		if (IOUtil.isWin())
			path = getVlcPath();
		else
			path = HPConf.getString(HPConf.LIBVLC_PATH);
		File f = new File(path, LIBNAME);
		return f.getAbsolutePath();
	}

	/**
	 * Creat instance off VLC, if not created yet
	 */
	public void creatInstance() {
		// Calling it again while an instance exists does nothing, so options set after creation
		// only take effect after destroyVLC.
		if ( libInstance != null ) return;

		// One slot for the plugin path plus room for the base and volatile options. For example, 2
		// base options and 1 volatile option give 4 slots.
		String[] args = new String[1 + (getOptions() == null ? 0 : getOptions().length) + (volatilleInitOptions==null?0:volatilleInitOptions.length)];
		
		// argc counts only the slots actually filled; it is passed to libvlc_new in place of
		// args.length.
		int argc = 0;
		try {
			// If the VLC executable cannot be found, no plugin path is added and the other options
			// start at args[0].
			args[argc] = "--plugin-path="+new File(VLCControl.shareInstance().getVLCExeFile().getParentFile(), "plugins").getAbsolutePath();
			argc++;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// add volatile options
		if (volatilleInitOptions != null) {
			for (int i = 0; i < volatilleInitOptions.length; i++) {
				args[argc++] = volatilleInitOptions[i];
			}
			// Volatile options are static and used once: whichever wrapper creates an instance
			// next takes them and clears them for all wrappers.
			volatilleInitOptions = null;
		}
		
		// add base parameter
		if (getOptions() != null) {
			for (int i = 0; i < getOptions().length; i++) {
				args[argc++] = getOptions()[i];
			}
		}

		LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
		libInstance = libvlc.libvlc_new(argc, args, exception);
		String version = libvlc.libvlc_get_version();
		System.out.println("libvlc version : " + version);
		// Only 0.9.x and 1.0.x select the old playlist API. For example, "1.1.5" gives mode2 true
		// and "1.0.6" gives false. Before this runs mode2 keeps its default of true.
		mode2 = !(version.startsWith("0.9") || version.startsWith("1.0"));
		if (mode2) {
			playlist = libvlc.libvlc_media_list_new(libInstance); 
		}
		// A fresh instance has no video parent yet, so setDrawable must be called again.
		outputSet = false;
	}

	/**
	 * Test validity of VLC
	 * @return 
	 */
	public boolean isValid() {
		return true;
	}

	/**
	 * Getter of VLC instance
	 * 
	 * @return
	 */
	public LibVLC.LibVlcInstance getInstance() {
		return libInstance;
	}

	/**
	 * Get path of VLC exec folder
	 * 
	 * @return
	 */
	public String getVlcPath() {
		return vlcPath;
	}

	/**
	 * Set path of VLC exec folder
	 * 
	 * @param vlcPath
	 */
	private void setVlcPath(String vlcPath) {
		this.vlcPath = vlcPath;
		// The binding is chosen here, not in creatInstance, because getVersion and the mode checks
		// use libvlc before any instance exists.
		libvlc = LibVLC.SYNC_INSTANCE;
	}

	private void ensureCreateInstance() {
		if (libInstance == null)
			creatInstance();
	}

	/**
	 * Add target to playList
	 * 
	 * @param path
	 * @param options
	 * @param mode
	 *          playlist flag
	 * @param pos
	 */
	public int addTarget(String path, String[] options, int mode, int pos) {
		// mode2 is only known after the instance exists, so creation must come before the branch.
		ensureCreateInstance();
		if (mode2) {
			return addTarget2(path, options, mode, pos);
		} else {
			return addTarget1(path, options, mode, pos);
		}
	}

	private int addTarget1(String path, String[] options, int mode, int pos) {
		LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
		String utfPath = StringUtil.getUTFString(path);
		// The old API adds straight to the instance's playlist and returns libvlc's own result.
		return libvlc.libvlc_playlist_add_extended(libInstance, utfPath, "name", options == null ? 0 : options.length, StringUtil.getUTFStrings(options), exception);
	}

	private int addTarget2(String path, String[] options, int mode, int pos) {
		String utfPath = StringUtil.getUTFString(path);
		int item = -1;
		// libvlc takes a local file by its path and anything else by its location (an MRL).
		LibVLC.LibVlcMediaInstance p_m = new File(path).exists() ? libvlc.libvlc_media_new_path(libInstance, utfPath)
				: libvlc.libvlc_media_new_location(libInstance, utfPath);
		// Returns -1 when libvlc cannot build a media object for the path.
		if ( p_m == null ) return item;

		if (options != null) {
			String[] utfOptions = StringUtil.getUTFStrings(options);
			for (int i = 0; i < utfOptions.length; i++) {
				libvlc.libvlc_media_add_option_flag(p_m, utfOptions[i], 0x2);
			}
		}
		// Locked around both the add and the count so the index computed is the one just added.
		// For example, a list of 3 items returns 3 for the new item.
		libvlc.libvlc_media_list_lock( playlist );
		if (libvlc.libvlc_media_list_add_media(playlist, p_m) == 0) {
			item = libvlc.libvlc_media_list_count(playlist)-1;
		}
		libvlc.libvlc_media_list_unlock( playlist );
		// Only this method's reference is released; the list keeps the item.
		libvlc.libvlc_media_release( p_m );
		return item;
	}

	/**
	 * test if playing
	 * 
	 * @return
	 */
	public boolean isPlaying() {
		if (mode2) {
			return isPlaying2();
		} else {
			return isPlaying1();
		}
	}

	private boolean isPlaying1() {
		if (libInstance == null)
			return false;

		LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
		if (libvlc.libvlc_playlist_isplaying(libInstance, exception) != 0) 
			return true;
		return false;
	}

	private boolean isPlaying2() {
		// False before any item has been selected, because no player exists yet.
		if ( player != null && libvlc.libvlc_media_player_is_playing(player) != 0 ) {
			return true;
		}
		return false;
	}

	/**
	 * start playing
	 */
	public void play() {
		if (mode2) {
			play2();
		} else {
			play1();
		}
	}

	private void play1() {
		ensureCreateInstance();
		LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
		libvlc.libvlc_playlist_play(libInstance, -1, 0, null, exception);
	}

	private void play2() {
		// With no player yet, the first list item is selected and a player is built from it; an
		// existing player is resumed as it is.
		if ( player !=null || playlist_select(0) ) {
			libvlc.libvlc_media_player_play(player);
		}
	}

	/**
	 * Using for select media to play
	 * 
	 * @param idx index to play 
	 */
	private boolean playlist_select( int idx ) {
		LibVLC.LibVlcMediaInstance p_m = null;
		// Only mode2 has a list; in the old mode this always fails.
		if ( playlist == null ) return false;
		libvlc.libvlc_media_list_lock( playlist );
		int count = libvlc.libvlc_media_list_count( playlist );
		if (idx >= 0 && idx < count) {
			int _i_midx = idx;
			p_m = libvlc.libvlc_media_list_item_at_index( playlist, _i_midx );
			// Unlocked on both branches before the player work, so stopping or releasing the old
			// player runs without holding the list lock.
			libvlc.libvlc_media_list_unlock( playlist );

			if (p_m == null)
				return false;
			
			// The old player is stopped and released before the new one is built, so only one
			// player exists at a time.
			if ( player != null ) {
				if ( isPlaying() )
					playlist_stop();
				libvlc.libvlc_media_player_release( player );
				player = null;
			}
			player = libvlc.libvlc_media_player_new_from_media( p_m );
			if ( player != null ) {
				// Volume and mute are stored on the wrapper and copied onto each new player, so
				// they carry over from one item to the next.
				libvlc.libvlc_audio_set_volume( player, volume );
				if ( mute )
					libvlc.libvlc_audio_set_mute(player, true);
				set_player_window();
			}
			// The player holds the media it was built from, so the list item fetched above is
			// released.
			libvlc.libvlc_media_release( p_m );

			return ( player != null );
		} else
			libvlc.libvlc_media_list_unlock( playlist );
		return false;
	}

	private void set_player_window( ) {
		// A drawable of 0 means setDrawable has not been called, so the player keeps libvlc's
		// default video output.
		if ( drawable != 0 && player != null )
			if ( IOUtil.isWin() ) {
				libvlc.libvlc_media_player_set_hwnd( player, drawable );
			}
			else {
				if ( IOUtil.isMac() ) {
					// Mac and X11 take the id as an int, so it is narrowed from the long that
					// setDrawable stored.
					libvlc.libvlc_media_player_set_agl( player, (int)drawable );
				} else {
					libvlc.libvlc_media_player_set_xwindow( player, (int)drawable );
				}
			}
	}

	private void playlist_stop( ) {
		if ( player != null )
			libvlc.libvlc_media_player_stop(player);
	}

	/**
	 * stop playing
	 */
	public void stop() {
		// Without an instance there is nothing to stop, and this check keeps stop from creating
		// one.
		if (libInstance == null)
			return;
		if (mode2) {
			stop2();
		} else {
			stop1();
		}
	}

	public void stop1() {
		LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
		libvlc.libvlc_playlist_stop(libInstance, exception);
	}

	public void stop2() {
		playlist_stop();
	}

	/**
	 * pause playing
	 */
	public void pause() {
		if (mode2) {
			pause2();
		} else {
			pause1();
		}
	}

	private void pause1() {
		ensureCreateInstance();
		LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
		libvlc.libvlc_playlist_pause(libInstance, exception);
	}

	private void pause2() {
		ensureCreateInstance();
		if (player != null) {
			libvlc.libvlc_media_player_pause(player);
		}
	}

	/**
	 * Clear playlist
	 */
	public void playlistClear() {
		if (mode2) {
			playlistClear2();
		} else {
			playlistClear1();
		}
	}

	public void playlistClear1() {
		if (libInstance == null)
			return;
		// The native clear is skipped when the playlist is already empty.
		if (getPlaylistCount() > 0) {
			LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
			libvlc.libvlc_playlist_clear(libInstance, exception);
		}
	}

	public void playlistClear2() {
		if (libInstance == null)
			return;
		// The list is released and replaced by a new empty one rather than emptied item by item;
		// the current player is left as it is.
		if (playlist != null) {
			libvlc.libvlc_media_list_release( playlist ); 
		}
		playlist = libvlc.libvlc_media_list_new( libInstance ); 
	}

	/**
	 * Jump to next track in playlist
	 */
	public void playlistNext() {
		if (mode2) {
			playlistNext2();
		} else {
			playlistNext1();
		}
	}

	public void playlistNext1() {
		if (libInstance == null)
			return;
		LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
		libvlc.libvlc_playlist_next( libInstance, exception );
	}

	public void playlistNext2() {

	}

	/**
	 * Jump to previous track in playlist
	 */
	public void playlistPrev() {
		if (mode2) {
			playlistPrev2();
		} else {
			playlistPrev1();
		}
	}

	public void playlistPrev1() {
		if (libInstance == null)
			return;
		LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
		libvlc.libvlc_playlist_prev( libInstance, exception );
	}

	public void playlistPrev2() {

	}

	/**
	 * Get playlist item count
	 */
	public int getPlaylistCount() {
		if (mode2) {
			return getPlaylistCount2();
		} else {
			return getPlaylistCount1();
		}
	}

	public int getPlaylistCount1() {
		if(libInstance == null) return 0;
		LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
		return libvlc.libvlc_playlist_items_count(libInstance, exception);
	}

	public int getPlaylistCount2() {
		int r = 0;
		if ( playlist == null )
			return 0;
		// Locked so the count is not read while addTarget2 is adding an item.
		libvlc.libvlc_media_list_lock( playlist );
		r = libvlc.libvlc_media_list_count( playlist );
		libvlc.libvlc_media_list_unlock( playlist );
		return r;
	}

	/**
	 * Get volume set to VLC
	 */
	public int getVolume() {
		return mode2 ? getVolume2() : getVolume1();
	}

	private int getVolume1() {
		if(libInstance == null) return 0;
		LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
		return libvlc.libvlc_audio_get_volume(libInstance, exception);
	}

	private int getVolume2() {
		// Gives 0 until a player exists, even when a volume has been stored.
		if ( player==null ) return 0;
		return libvlc.libvlc_audio_get_volume(player);
	}
	
	/**
	 * Set volum of VLC
	 * 
	 * @param volume for set
	 */
	public void setVolume(int volume) {
		if (mode2) {
			setVolume2(volume);
		} else {
			setVolume1(volume);
		}
	}

	private void setVolume1(int volume) {
		if(libInstance == null) return;
		LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
		libvlc.libvlc_audio_set_volume(libInstance, volume, exception);
	}

	private void setVolume2(int volume) {
		// Clamped to 0..200, so 250 becomes 200 and -5 becomes 0. The value is stored even with no
		// player so playlist_select can apply it later.
		if ( volume < 0 )
			volume = 0;
		else if ( volume > 200 )
			volume = 200;
		this.volume = volume;
		if ( player != null )
			libvlc.libvlc_audio_set_volume(player, volume);
	}

	/**
	 * Toggle mute of VLC
	 */
	public void toggleMute() {
		if (mode2) {
			toggleMute2();
		} else {
			toggleMute1();
		}
	}

	private void toggleMute1() {
		if(libInstance == null) return;
		LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
		libvlc.libvlc_audio_toggle_mute(libInstance, exception);
	}

	private void toggleMute2() {
		if(libInstance == null) return;
		// The flag is flipped only when a player receives the toggle, which keeps it in step with
		// the real mute state.
		if ( player != null ) {
			libvlc.libvlc_audio_toggle_mute(player);
			mute = !mute;
		}
	}

	public void setPosition(float newPos) {
		if (mode2) {
			setPosition2(newPos);
		} else {
			setPosition1(newPos);
		}
	}

	private void setPosition1(float newPos) {
		if(libInstance == null) return;
		LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
		// The old API lends the playlist's media player; it is used only when no exception was
		// raised and is released afterwards.
		LibVLC.LibVlcMediaInstance p_md = libvlc.libvlc_playlist_get_media_player( libInstance, exception );
		if (libvlc.libvlc_exception_raised( exception )== 0) {
			libvlc.libvlc_media_player_set_position( p_md, newPos, exception );
			libvlc.libvlc_media_player_release( p_md );
		}
	}

	private void setPosition2(float newPos) {
		if(libInstance == null) return;
		if ( player!=null ) {
			libvlc.libvlc_media_player_set_position( player, newPos );
		}
	}

	public int getTime() {
		return mode2 ? getTime2() : getTime1();
	}
	
	private int getTime1() {
		if(libInstance == null) return 0;
		LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
		LibVLC.LibVlcMediaInstance p_md = libvlc.libvlc_playlist_get_media_player( libInstance, exception );
		if ( libvlc.libvlc_exception_raised( exception ) == 0 ) {
			long time = libvlc.libvlc_media_player_get_time(p_md, exception);
			libvlc.libvlc_media_player_release( p_md );
			// libvlc gives milliseconds; dividing by 1000 truncates to whole seconds, so 90500
			// becomes 90.
			return (int)(time/1000);
		}
		return 0;
	}

	private int getTime2() {
		if(libInstance == null) return 0;
		if ( player!=null ) {
			long time = libvlc.libvlc_media_player_get_time( player );
			return (int)(time/1000);
		}
		return 0;
	}

	public int getTotalTime() {
		return mode2 ? getTotalTime2() : getTotalTime1();
	}

	private int getTotalTime1() {
		if(libInstance == null) return 0;
		LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
		LibVLC.LibVlcMediaInstance p_md = libvlc.libvlc_playlist_get_media_player( libInstance, exception );
		if (libvlc.libvlc_exception_raised( exception ) == 0) {
			// Length is in milliseconds and is converted the same way as getTime1, so 125999
			// becomes 125.
			long time = libvlc.libvlc_media_player_get_length(p_md, exception);
			libvlc.libvlc_media_player_release( p_md );
			return (int)(time/1000);
		}
		return 0;
	}

	private int getTotalTime2() {
		if(libInstance == null) return 0;
		if ( player!=null ) {
			long time = libvlc.libvlc_media_player_get_length(player);
			return ( int )( time/1000 );
		}
		return 0;
	}

	public int getPlaylistIndex() {
		return mode2 ? getPlaylistIndex2() : getPlaylistIndex1();
	}

	private int getPlaylistIndex1() {
		if(libInstance == null) return 0;
		LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
		return libvlc.libvlc_playlist_get_current_index(libInstance, exception);
	}

	private int getPlaylistIndex2() {
		if(libInstance == null) return 0;
		return 0;
	}

	/**
	 * Release VLC instance
	 */
	public void destroyVLC() {
		if(libInstance == null) return;
		// The player and list are released before the instance they came from. Nulling every field
		// lets a later call create a fresh instance through ensureCreateInstance.
		if ( player != null ) {
			libvlc.libvlc_media_player_release( player );
			player = null;
		}
		if ( playlist != null ) {
			libvlc.libvlc_media_list_release( playlist ); 
			playlist = null;
		}
		libvlc.libvlc_release(libInstance);
		libInstance = null;
	}

	boolean outputSet = false;
	long drawable = 0;

	public void setDrawable(Canvas canvas) {
		// Needs an instance, so the drawable is ignored if the player has not been set up yet.
		if(libInstance == null) return;
		// The native window id of the AWT canvas, which only exists once the canvas is
		// displayable.
		drawable = Native.getComponentID( canvas );
		// In mode2 the id is only stored here; set_player_window applies it when playlist_select
		// builds the next player.
		if ( ! mode2 ) {
			LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
			try {
				libvlc.libvlc_video_set_parent( libInstance, drawable, exception );
				outputSet = true;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/** The key actions "key-pressed" runs, by the value getVariable gives for their name. */
	static final java.util.List<String> KEY_ACTIONS = java.util.Arrays.asList("key-slower", "key-faster",
			"key-title-prev", "key-title-next", "key-chapter-prev", "key-chapter-next");

	public void setVariable(String name, int value) {
		ensureCreateInstance();
		// Only "key-pressed" is acted on, and only while a player exists; other names and earlier
		// calls do nothing.
		if (!name.equals("key-pressed") || player == null)
			return;
		// Cases follow the order of KEY_ACTIONS. For example, "key-faster" is index 1, so a rate
		// of 1.0 becomes 2.0. The value -1 from an unknown name matches no case.
		switch (value) {
		case 0: libvlc.libvlc_media_player_set_rate(player, libvlc.libvlc_media_player_get_rate(player) / 2); break;
		case 1: libvlc.libvlc_media_player_set_rate(player, libvlc.libvlc_media_player_get_rate(player) * 2); break;
		case 2: libvlc.libvlc_media_player_set_title(player, libvlc.libvlc_media_player_get_title(player) - 1); break;
		case 3: libvlc.libvlc_media_player_set_title(player, libvlc.libvlc_media_player_get_title(player) + 1); break;
		case 4: libvlc.libvlc_media_player_previous_chapter(player); break;
		case 5: libvlc.libvlc_media_player_next_chapter(player); break;
		}
	}

	/** For a key action, the value that "key-pressed" takes to run it; -1 for the others. */
	public int getVariable(String name) {
		ensureCreateInstance();
		// indexOf returns -1 for any name not in the list.
		return KEY_ACTIONS.indexOf(name);
	}

	public void setVariable(String name, String value) {
		ensureCreateInstance();
	}

	public String getVersion() {
		ensureCreateInstance();
		return libvlc.libvlc_get_version();
	}

	public String[] getOptions() {
		return options;
	}

	public void setOptions(String[] options) {
		this.options = options;
	}

	/**
	 * Set a volatilleOption to VLC at creation
	 * @param volatilleInitOptions
	 */
	public static void setVolatilleInitOptions(String[] volatilleInitOptions) {
		// Static and shared by every wrapper; it is taken by the next wrapper whose instance gets
		// created.
		JLibVLCWrapper.volatilleInitOptions = volatilleInitOptions;
	}

	/**
	 * Demo window with a video canvas and one button, which starts playback when nothing is
	 * playing and otherwise sends a key action.
	 */
	public static void main(String[] args) throws Exception {
		JFrame frame = new JFrame();
		frame.setLayout(new BorderLayout());
		final JLibVLCComponent draw = new JLibVLCComponent();

		draw.setPreferredSize(new Dimension(400, 400));
		frame.getContentPane().add(draw, BorderLayout.CENTER);

		JButton play = new JButton("Play/Stop"); 
		play.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) { 
				JLibVLCPlayer vlc = (JLibVLCPlayer) draw.getPlayer();
				if(!vlc.isPlaying()) {
					vlc.stop();
					// With autoDestroy on, clearing also destroys the native instance; the add
					// that follows creates it again.
					vlc.clearPlaylist();
					vlc.add("http://a69.g.akamai.net/n/69/31971/v1/mediaplayer.allocine.fr/nmedia/18/69/61/88/19117783_fa2_vost__hd_011.flv", null);
					draw.getPlayer();
					vlc.play();
				}else{
					vlc.sendKeyAction("key-fullscreen");
				}
			}
		}); 
		frame.getContentPane().add(play, BorderLayout.SOUTH);
		frame.pack();

		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent arg0) {
				try {
					PlayerInterface vlc = draw.getPlayer();
					// Playback is stopped before die releases every wrapper's native instance, and
					// only then does the process exit.
					vlc.stop();
					JLibVLCWrapper.die();
					System.exit(0);
				} catch (Exception e) {
				}
			}
		});

		frame.setVisible(true);
	}
}
