/*
 * Declares what a media player offers the panels: playlist editing and navigation, play, pause and
 * stop, position and time queries, key actions, and volume and mute control.
 */
package org.galbetec.ihm.mediaplayer;

public interface PlayerInterface {
	public boolean isPlaying();
	public boolean isPaused();
	public void add(String url, Object[] options);
	public void clearPlaylist();
	public void playlistNext();
	public void playlistPrev();
	public void stop();
	public void play();
	public void pause();
	public int getPosition();
	public void setPosition(float pos);
	public int getTime();
	public int getTotalTime();
	public void sendKeyAction(String key);
	public void setVolume(int volume);
	public int getVolume();
	public void toggleMute();
}
