package org.galbetec.ihm.mediaplayer.JVLC;

import org.galbetec.ihm.mediaplayer.PlayerInterface;

/**
 * Adapter from PlayerInterface to one JLibVLCWrapper. Every call catches and prints exceptions, so
 * callers get 0, false or no effect instead of a throw.
 */
public class JLibVLCPlayer implements PlayerInterface {

	JLibVLCWrapper wvlc;

	boolean autoDestroy = true;

	/**
	 * Tracked here, not asked of VLC: set by pause(), cleared by play, next, prev, stop and
	 * clearPlaylist.
	 */
	boolean paused = false;

	/**
	 * Constructor must be set at least one Wrapped VLC
	 * 
	 * @param wvlc
	 */
	public JLibVLCPlayer(JLibVLCWrapper wvlc) {
		this.wvlc = wvlc;
	}

	/**
	 * Add a target to current playlist
	 * 
	 * @param target
	 * @param options usually, a String[] INPUT options
	 */
	public void add(String target, Object[] options) {
		try {
			// A null options array stays null rather than becoming an empty array, so the wrapper
			// sees the same distinction.
			String[] soptions = options == null ? null : new String[options.length];
			for (int i = 0; options != null && i < options.length; i++) 
				soptions[i] = options[i].toString();

			// The current count is passed as the position, so with PLAYLIST_APPEND the new target
			// lands after the last item.
			int pos = wvlc.getPlaylistCount();
			wvlc.addTarget(target, soptions, JLibVLCWrapper.PLAYLIST_APPEND, pos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Remove all target from current playlist
	 */
	public void clearPlaylist() {
		try {
			wvlc.playlistClear();
			// With autoDestroy on, clearing also releases the VLC instance; the next add or play
			// creates a new one through ensureCreateInstance.
			if ( autoDestroy ) wvlc.destroyVLC();
			paused = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get relative position in playlist, default 0
	 * 
	 * @return int position in playlist
	 */
	public int getPosition() {
		// Returns 0 when nothing is playing, even if an item is selected.
		return isPlaying() ? wvlc.getPlaylistIndex() : 0;
	}

	/**
	 * Get elapsed time of media, default 0
	 * 
	 * @return - int time in seconds
	 */
	public int getTime() {
		try {
			// The wrapper turns milliseconds into whole seconds, so 90500 ms reads as 90.
			return isPlaying() ? wvlc.getTime() : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * get media total time in seconds, default 0
	 * 
	 * @return
	 */
	public int getTotalTime() {
		try {
			return isPlaying() ? wvlc.getTotalTime() : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * get volume, default 0
	 */
	public int getVolume() {
		try {
			return wvlc.getVolume();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * test if playing at the moment
	 */
	public boolean isPlaying() {
		try {
			return wvlc.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * test if paused at the moment
	 */
	public boolean isPaused() {
		return paused;
	}

	/**
	 * Pause playing
	 */
	public void pause() {
		try {
			wvlc.pause();
			paused = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Start playing
	 */
	public void play() {
		try {
			wvlc.play();
			paused = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Jump to next track in current playlist
	 */
	public void playlistNext() {
		try {
			wvlc.playlistNext();
			paused = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Jump to previous track in current playlist
	 */
	public void playlistPrev() {
		try {
			wvlc.playlistPrev();
			paused = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * send a key action into player
	 * 
	 * @param action
	 */
	public void sendKeyAction(String action) {
		try {
			// The wrapper runs the rate, title and chapter keys; the others do nothing.
			int value = wvlc.getVariable(action);
			wvlc.setVariable("key-pressed", value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set relative position in current media
	 */
	public void setPosition(float pos) {
		try {
			wvlc.setPosition(pos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set volume level
	 */
	public void setVolume(int volume) {
		try {
			wvlc.setVolume(volume);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stop Playing
	 */
	public void stop() {
		try {
			// Asks the wrapper directly, so a stop while paused reaches VLC only if VLC reports it
			// as playing.
			if (wvlc.isPlaying())
				wvlc.stop();
			paused = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mute/UnMute
	 */
	public void toggleMute() {
		try {
			wvlc.toggleMute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setVariable(String name, String value) {
		try {
			wvlc.setVariable(name, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Getter of wvlc
	 * 
	 * @return
	 */
	public JLibVLCWrapper getWvlc() {
		return wvlc;
	}

	/**
	 * Release wrapped VLC in player when the playlist is cleared
	 * 
	 * @return autoDestroy
	 */
	public boolean isAutoDestroy() {
		return autoDestroy;
	}

	/**
	 * Config Player to release wrapped VLC when the playlist is cleared
	 * 
	 * @param autoDestroy default <b>true</b>
	 */
	public void setAutoDestroy(boolean autoDestroy) {
		this.autoDestroy = autoDestroy;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getVersion() {
		return wvlc.getVersion();
	}
}
