/*
 * JNA binding that maps native VLC functions onto Java methods, loading the libraries when the
 * interface is first initialized. COREINSTANCE binds the core library, INSTANCE binds the main
 * one, and SYNC_INSTANCE wraps INSTANCE so calls from different threads are serialized. The
 * methods fall into two families. One takes a LibVlcInstance and a libvlc_exception_t that the
 * native side fills in on error. The other works on media, media-list and player handles with no
 * exception argument. The PointerType subclasses keep these opaque handles apart at the Java
 * level, while JNA passes each one as a raw pointer.
 */
package org.galbetec.ihm.mediaplayer.JVLC;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.PointerType;
import com.sun.jna.Structure;

public interface LibVLC extends Library
{

	/**
	 * Interface fields are implicitly static final, so each load runs once per class loader, in
	 * textual order: the core library loads before INSTANCE. If either library cannot be found,
	 * initializing the interface fails and none of the fields are usable.
	 */
	public static LibVLC COREINSTANCE = (LibVLC) Native.loadLibrary(
			(Platform.isWindows() ? "libvlccore" : "vlccore"),
			LibVLC.class);

	/**
	 * Opaque handle for the object libvlc_new returns. Every call in the exception-taking family
	 * needs one, and libvlc_release disposes of it.
	 */
	public static class LibVlcInstance extends PointerType {
	
	}


	/**
	 * Distinct handle types let Java overloads pick the right native signature. The pointer value
	 * itself is all that crosses to native code.
	 */
	public static class LibVlcPlayerInstance extends PointerType {}
	public static class LibVlcMediaInstance extends PointerType {}
	public static class LibVlcMediaListInstance extends PointerType {}

	/**
	 * JNA lays out the struct in the order this annotation lists. It must match the native field
	 * order, or raised, code and message are read from the wrong offsets.
	 */
	@Structure.FieldOrder({"raised", "code", "message"})
	public static class libvlc_exception_t extends Structure {
		public int raised;
		public int code;
		// Mapped as a native char pointer, which JNA reads back into a Java String after the call
		// that filled the struct.
		public String message;
	}

	/**
	 * The name is chosen per platform: "libvlc" on Windows, "vlc" elsewhere, where JNA adds the
	 * platform prefix and suffix itself.
	 */
	public static LibVLC INSTANCE = (LibVLC) Native.loadLibrary(
			(Platform.isWindows() ? "libvlc" : "vlc"),
			LibVLC.class);
	
	/**
	 * Calls through this wrapper hold one shared lock, so two threads cannot be inside the native
	 * library at once through SYNC_INSTANCE. Calls through INSTANCE bypass that lock.
	 */
	public static LibVLC SYNC_INSTANCE = (LibVLC) Native
			.synchronizedLibrary(INSTANCE);

	
	/**
	 * new libvlc_instance_t
	 */
	LibVlcInstance libvlc_new (int argc , String[] argv, libvlc_exception_t ex);
	
	/**
	 * Takes no instance, so it can be called before any libvlc_new.
	 */
	String libvlc_get_version();
	
	/**
	 * destroy libvlc_instance_t
	 */
    void libvlc_release(LibVlcInstance p_instance);

    /**
     * The drawable is passed as a long so a 64-bit native window id fits.
     */
    void libvlc_video_set_parent(LibVlcInstance p_instance, long drawable, libvlc_exception_t p_e);
    
    /**
     * Add extended Playlist
     */
    int libvlc_playlist_add_extended (LibVlcInstance p_instance, String psz_uri, String psz_name, int i_options, String[] ppsz_options, libvlc_exception_t ex);
    
    /**
     * Returns the playing state as an int, which Java callers must compare against zero
     * themselves.
     */
    int libvlc_playlist_isplaying(LibVlcInstance p_instance, libvlc_exception_t ex);
    
    /**
     * The option count and array are separate arguments, so i_options has to equal the length of
     * ppsz_options.
     */
    void libvlc_playlist_play(LibVlcInstance p_instance, int i_id, int i_options, String []ppsz_options, libvlc_exception_t ex); 
    
    void libvlc_playlist_pause(LibVlcInstance p_instance, libvlc_exception_t ex);
    
    void libvlc_playlist_stop(LibVlcInstance p_instance, libvlc_exception_t ex);
    
    void libvlc_playlist_clear(LibVlcInstance p_instance, libvlc_exception_t ex);
    
    void libvlc_playlist_next(LibVlcInstance p_instance, libvlc_exception_t ex);
    
    void libvlc_playlist_prev(LibVlcInstance p_instance, libvlc_exception_t ex);
    
    int libvlc_playlist_items_count(LibVlcInstance p_instance, libvlc_exception_t ex);
    
    int libvlc_playlist_get_current_index(LibVlcInstance p_instance, libvlc_exception_t ex);
    
    void libvlc_audio_toggle_mute(LibVlcInstance p_instance, libvlc_exception_t ex);
    
    int libvlc_audio_get_volume(LibVlcInstance p_instance, libvlc_exception_t ex);
    int libvlc_audio_set_volume(LibVlcInstance p_instance, int i_volume, libvlc_exception_t ex);
    
    /**
     * The result is typed as a media handle, so only overloads declared with LibVlcMediaInstance
     * accept it, such as the release on the next line.
     */
    LibVlcMediaInstance libvlc_playlist_get_media_player(LibVlcInstance p_instance, libvlc_exception_t ex);
    /**
     * JNA resolves native functions by method name, so this and the LibVlcPlayerInstance overload
     * below bind the same symbol. The Java parameter type only picks which overload compiles.
     */
    void libvlc_media_player_release(LibVlcMediaInstance p_mi);
    
    /**
     * Unlike libvlc_video_set_parent, this takes the drawable as a 32-bit int.
     */
    void libvlc_media_player_set_drawable (LibVlcMediaInstance p_mi, int i_id, libvlc_exception_t ex);
    
    long libvlc_media_player_get_length(LibVlcMediaInstance p_mi, libvlc_exception_t ex);
    
    long libvlc_media_player_get_time(LibVlcMediaInstance p_mi, libvlc_exception_t ex);
    void libvlc_media_player_set_time(LibVlcMediaInstance p_mi, long i_time, libvlc_exception_t ex);
  
    float libvlc_media_player_get_position(LibVlcMediaInstance p_mi, libvlc_exception_t ex);
    void libvlc_media_player_set_position(LibVlcMediaInstance p_mi, float f_pos, libvlc_exception_t ex);
    
 
    /**
     * Reads the raised state of a struct that an earlier exception-taking call filled in.
     */
    int libvlc_exception_raised(libvlc_exception_t ex);
  
    /**
     * Creates a media list, which is then filled under the lock/unlock pair below and finally
     * disposed of with libvlc_media_list_release.
     */
    LibVlcMediaListInstance libvlc_media_list_new( LibVlcInstance  p_instance);
    
    LibVlcMediaInstance libvlc_media_new_location(LibVlcInstance p_instance, String psz_mrl);

    LibVlcMediaInstance libvlc_media_new_path(LibVlcInstance p_instance, String path);
    
    /**
     * The flags are libvlc's: 0x2 marks the option trusted, which options such as :sout need.
     */
    void libvlc_media_add_option_flag(LibVlcMediaInstance p_md, String psz_options, int flags);
    
    /**
     * libvlc_media_list_add_media and libvlc_media_list_count are meant to run between this lock
     * and the matching unlock.
     */
    void libvlc_media_list_lock (LibVlcMediaListInstance p_ml);
    int libvlc_media_list_add_media(LibVlcMediaListInstance p_ml, LibVlcMediaInstance p_md);
    int libvlc_media_list_count (LibVlcMediaListInstance p_ml);
    void libvlc_media_list_unlock(LibVlcMediaListInstance p_ml);
    
    void libvlc_media_list_release(LibVlcMediaListInstance p_ml);
    
    /**
     * i_pos is a position in the list, at most libvlc_media_list_count minus one.
     */
    LibVlcMediaInstance libvlc_media_list_item_at_index( LibVlcMediaListInstance p_ml, int i_pos);
    
    /**
    *destroy media instance
    */
    void libvlc_media_release (LibVlcMediaInstance p_md);
    
    /**
     * Player built from a media handle created with libvlc_media_new_location or
     * libvlc_media_new_path. The player family below, from is_playing to previous_chapter,
     * operates on the returned handle.
     */
    LibVlcPlayerInstance libvlc_media_player_new_from_media(LibVlcMediaInstance p_md);
    
    int libvlc_media_player_is_playing(LibVlcPlayerInstance p_mi);
    int libvlc_media_player_play(LibVlcPlayerInstance p_mi);
    void libvlc_media_player_stop(LibVlcPlayerInstance p_mi);
    
    void libvlc_media_player_release(LibVlcPlayerInstance p_mi);
    
    void libvlc_media_player_pause(LibVlcPlayerInstance p_mi);
    
    long libvlc_media_player_get_length(LibVlcPlayerInstance p_mi);
    
    long libvlc_media_player_get_time(LibVlcPlayerInstance p_mi);
    
    void libvlc_media_player_set_position(LibVlcPlayerInstance p_mi, float f_pos);
    
    /**
     * There is one window setter per platform: hwnd takes a long, while agl and xwindow take an
     * int.
     */
    void libvlc_media_player_set_hwnd(LibVlcPlayerInstance p_mi, long drawable);
    
    void libvlc_media_player_set_agl(LibVlcPlayerInstance p_mi, int drawable);
    
    void libvlc_media_player_set_xwindow(LibVlcPlayerInstance p_mi, int drawable);
    
    void libvlc_audio_toggle_mute(LibVlcPlayerInstance player);
    
    void libvlc_audio_set_volume(LibVlcPlayerInstance p_media_playerinstance, int i_volume);
    
    int libvlc_audio_get_volume(LibVlcPlayerInstance p_media_playerinstance);
    
    /**
     * JNA converts the Java boolean to a native int.
     */
    void libvlc_audio_set_mute(LibVlcPlayerInstance p_mi, boolean mute);
    
    float libvlc_media_player_get_rate(LibVlcPlayerInstance p_mi);
    
    /**
     * Returns a status int, unlike libvlc_media_player_set_position, which returns nothing.
     */
    int libvlc_media_player_set_rate(LibVlcPlayerInstance p_mi, float rate);
    
    int libvlc_media_player_get_title(LibVlcPlayerInstance p_mi);
    
    void libvlc_media_player_set_title(LibVlcPlayerInstance p_mi, int i_title);
    
    void libvlc_media_player_next_chapter(LibVlcPlayerInstance p_mi);
    
    void libvlc_media_player_previous_chapter(LibVlcPlayerInstance p_mi);
    

}
