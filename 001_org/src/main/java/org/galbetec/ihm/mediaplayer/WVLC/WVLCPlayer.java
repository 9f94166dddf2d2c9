/*
 * Adapts a VLCWrapper to PlayerInterface by forwarding each call to the wrapper. Most calls catch
 * any exception and print its stack trace; getters then return 0 or false. The paused flag is kept
 * locally rather than read back from the wrapper: pause sets it, and play, stop, track changes and
 * clearPlaylist clear it. Time and playlist-index queries check isPlaying first and report 0 when
 * nothing plays.
 */
package org.galbetec.ihm.mediaplayer.WVLC;

import org.galbetec.ihm.mediaplayer.PlayerInterface;

public class WVLCPlayer implements PlayerInterface {

	VLCWrapper wvlc;
	/**
	 * When true, clearPlaylist also destroys the VLC instance after clearing the playlist.
	 */
	boolean autoDestroy = true;
	boolean paused = false;

	public WVLCPlayer(VLCWrapper wvlc) {
		this.wvlc = wvlc;
	}

	public void add(String url, Object[] options) {
		try {
			// A null options array is passed on as null; otherwise each option becomes its
			// toString text.
			String[] soptions = options == null ? null : new String[options.length];
			for (int i = 0; options != null && i < options.length; i++) {
				soptions[i] = options[i].toString();
			}

			// The current playlist count is used as the insert position, so the item is appended;
			// with 3 entries it goes at index 3.
			int pos = wvlc.getPlaylistCount();
			wvlc.addTarget(url, soptions, 4, pos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	public void clearPlaylist() {
		try {
			wvlc.playlistClear();
			if (autoDestroy) {
				// Runs only after playlistClear succeeds; if either call throws, paused keeps its
				// old value.
				wvlc.destroyVLC();
			}
			paused = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getPosition() {
		return isPlaying() ? wvlc.getPlaylistIndex() : 0;
	}

	public int getTime() {
		try {
			return isPlaying() ? wvlc.getTime() : 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public int getTotalTime() {
		try {
			return isPlaying() ? wvlc.getTotalTime() : 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public int getVolume() {
		try {
			return wvlc.getVolume();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public boolean isPlaying() {
		try {
			return wvlc.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean isPaused() {
		return paused;
	}

	public void pause() {
		try {
			wvlc.pause();
			paused = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void play() {
		try {
			wvlc.play();
			paused = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playlistNext() {
		try {
			wvlc.playlistNext();
			paused = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playlistPrev() {
		try {
			wvlc.playlistPrev();
			paused = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendKeyAction(String action) {
		try {
			// The action name is read as a variable, and its integer value is written to
			// "key-pressed".
			int value = wvlc.getVariable(action);
			wvlc.setVariable("key-pressed", value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPosition(float pos) {
		try {
			wvlc.setPosition(pos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setVolume(int volume) {
		try {
			wvlc.setVolume(volume);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		try {
			// Stop is sent only while playing, but paused is cleared either way.
			if (wvlc.isPlaying())
				wvlc.stop();
			paused = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void toggleMute() {
		try {
			wvlc.toggleMute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Options
	public void setVariable(String name, String value) {
		try {
			wvlc.setVariable(name, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public VLCWrapper getWvlc() {
		return wvlc;
	}

	public boolean isAutoDestroy() {
		return autoDestroy;
	}

	public void setAutoDestroy(boolean autoDestroy) {
		this.autoDestroy = autoDestroy;
	}

	public String getVersion() {
		return wvlc.getVersion();
	}
}
