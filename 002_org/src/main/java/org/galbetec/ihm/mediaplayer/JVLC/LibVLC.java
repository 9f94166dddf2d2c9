/*
 * Declares the JNA mapping of the libvlc C functions that the wrapper uses, binding each Java
 * method by name to the native symbol with matching arguments. The library is loaded as "libvlc"
 * on Windows and as "vlc" elsewhere. SYNC_INSTANCE wraps it so that calls from different threads
 * are serialized. Native handles are opaque pointer types, and errors come back through an
 * exception structure that the caller allocates.
 */
package org.galbetec.ihm.mediaplayer.JVLC;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.PointerType;
import com.sun.jna.Structure;

public interface LibVLC extends Library {

	LibVLC INSTANCE = (LibVLC) Native.loadLibrary((Platform.isWindows() ? "libvlc" : "vlc"), LibVLC.class);
	LibVLC SYNC_INSTANCE = (LibVLC)Native.synchronizedLibrary(INSTANCE);
	/**
	 * Opaque handles: Java never reads their contents and only passes them back to libvlc.
	 */
	public static class LibVlcInstance extends PointerType {}
	public static class LibVlcMediaInstance extends PointerType {}

	/**
	 * Field order has to match the C struct, since JNA lays out Structure fields in declaration
	 * order.
	 */
	public static class libvlc_exception_t extends Structure {
		public int raised;
		public int code;
		public String message;
	}

	public LibVlcInstance libvlc_new(int argc, String[] argv,libvlc_exception_t ex);

	public String libvlc_get_version();
	public void libvlc_release(LibVlcInstance instance);

	/**
	 * The long carries the native window id of the parent component.
	 */
	public void libvlc_video_set_parent(LibVlcInstance instance, long l, libvlc_exception_t ex);
	public int libvlc_playlist_add_extended(LibVlcInstance instance,String mrl, String name,int options,String[] ops,libvlc_exception_t ex);
	public int libvlc_playlist_isplaying(LibVlcInstance instance,libvlc_exception_t ex);
	// item -1 mean current
	public void libvlc_playlist_play(LibVlcInstance instance,int id,int options,String[] ops,libvlc_exception_t ex);
	public void libvlc_playlist_pause (LibVlcInstance instance,libvlc_exception_t ex);
	public void libvlc_playlist_stop (LibVlcInstance instance,libvlc_exception_t ex);
	public void libvlc_playlist_clear(LibVlcInstance instance,libvlc_exception_t ex);
	public void libvlc_playlist_next(LibVlcInstance instance,libvlc_exception_t ex);
	public void libvlc_playlist_prev(LibVlcInstance instance,libvlc_exception_t ex);
	public int libvlc_playlist_items_count(LibVlcInstance instance,libvlc_exception_t ex);
	public int libvlc_playlist_get_current_index(LibVlcInstance instance,libvlc_exception_t ex);
	public void libvlc_audio_toggle_mute(LibVlcInstance instance,libvlc_exception_t ex);
	public int libvlc_audio_get_volume(LibVlcInstance instance,libvlc_exception_t ex);
	public int libvlc_audio_set_volume(LibVlcInstance instance,int volume, libvlc_exception_t ex);
	/**
	 * The wrapper gives each returned handle back through libvlc_media_player_release.
	 */
	public LibVlcMediaInstance libvlc_playlist_get_media_player(LibVlcInstance instance,libvlc_exception_t ex);
	
	public void libvlc_media_player_set_drawable(LibVlcMediaInstance mediaInstance,int drawable, libvlc_exception_t ex);
	public long libvlc_media_player_get_length(LibVlcMediaInstance mediaInstance, libvlc_exception_t ex);
	public long libvlc_media_player_get_time(LibVlcMediaInstance mediaInstance, libvlc_exception_t ex);
	public void libvlc_media_player_set_time(LibVlcMediaInstance mediaInstance,long time, libvlc_exception_t ex);
	public float libvlc_media_player_get_position(LibVlcMediaInstance mediaInstance, libvlc_exception_t ex);
	public void libvlc_media_player_set_position(LibVlcMediaInstance mediaInstance,float position, libvlc_exception_t ex);
	public void libvlc_media_player_release(LibVlcMediaInstance mediaInstance);

	/**
	 * Returns non-zero when the structure records an error.
	 */
	public int libvlc_exception_raised(libvlc_exception_t except);
}
