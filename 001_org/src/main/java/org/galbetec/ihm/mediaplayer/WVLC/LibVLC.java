/*
 * JNA binding for an older VLC API in which each player is an int id returned by VLC_Create. Every
 * other call takes that id; VLCWrapper calls VLC_Init right after VLC_Create, and VLC_CleanUp
 * before VLC_Destroy.
 */
package org.galbetec.ihm.mediaplayer.WVLC;

import com.sun.jna.Library;
import com.sun.jna.ptr.IntByReference;

public interface LibVLC extends Library
{

	int VLC_Create();
	int VLC_Init(int instance, int argc, String[] args);
	/**
	 * argc is passed separately from options, so it must equal options.length, or 0 when options
	 * is null.
	 */
	int VLC_AddTarget(int instance, String target, String[] options, int argc, int mode, int position);
	int VLC_IsPlaying(int instance);
	int VLC_Play(int instance);
	int VLC_Stop(int instance);
	int VLC_Pause(int instance);

	int VLC_PlaylistClear(int instance);
	int VLC_PlaylistNext(int instance);
	int VLC_PlaylistPrev(int instance);
	int VLC_PlaylistNumberOfItems(int instance);
	int VLC_PlaylistIndex(int instance);

	int VLC_VolumeGet(int instance);
	int VLC_VolumeSet(int instance, int volume);
	int VLC_VolumeMute(int instance);
	int VLC_PositionSet(int instance, float newpos);
	int VLC_TimeGet(int instance);
	int VLC_LengthGet(int instance);
	int VLC_CleanUp(int instance);
	int VLC_Destroy(int instance);

	/**
	 * The two VLC_VariableSet overloads share one native name. JNA picks the marshalling from the
	 * Java argument types.
	 */
	int VLC_VariableSet(int instance, String name, int value);
	int VLC_VariableSet(int instance, String name, String value);
	/**
	 * The native side writes the value into the IntByReference; the int returned is a status.
	 */
	int VLC_VariableGet(int instance, String name, IntByReference value);

	String VLC_Version();

}
