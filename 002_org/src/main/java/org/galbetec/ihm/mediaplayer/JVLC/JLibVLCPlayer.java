/*
 * Adapts the wrapper to PlayerInterface, catching and printing exceptions so that callers get
 * defaults such as 0 or false. The paused flag is kept here rather than read from libvlc: pause
 * sets it, and play, stop, next, previous and clearPlaylist reset it. With autoDestroy on,
 * clearing the playlist also releases the native instance, which the wrapper recreates on the next
 * add, play or pause.
 */
package org.galbetec.ihm.mediaplayer.JVLC;

import org.galbetec.ihm.mediaplayer.PlayerInterface;

public class JLibVLCPlayer implements PlayerInterface {

	JLibVLCWrapper wvlc;
	boolean autoDestroy = true;
	boolean paused = false;

	public JLibVLCPlayer(JLibVLCWrapper wvlc){
		this.wvlc = wvlc;
	}
	
	public void add (String url, Object[] options){
		try {
		// Each option becomes its toString value; a null array stays null, and the wrapper then
		// passes zero options.
		String[] soptions = options==null?null:new String[options.length];
		for(int i=0;options!=null && i<options.length;i++) soptions[i] = options[i].toString();
			int pos = wvlc.getPlaylistCount();
			wvlc.addTarget(url, soptions, JLibVLCWrapper.PLAYLIST_APPEND ,pos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void clearPlaylist (){
		try {
			wvlc.playlistClear();
			if(autoDestroy)
				wvlc.destroyVLC();
			paused=false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getPosition(){
		// Returns the current playlist index, not a time, and 0 when nothing is playing.
		return isPlaying()?wvlc.getPlaylistIndex():0;
	}
	public int getTime(){
		try {
			// The value is in seconds, because the wrapper divides libvlc's milliseconds by 1000.
			return isPlaying()?wvlc.getTime():0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	public int getTotalTime(){
		try {
			return isPlaying()?wvlc.getTotalTime():0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	public int getVolume(){
		try {
			return wvlc.getVolume();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	public boolean isPlaying(){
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
	
	public void pause(){
		try {
			wvlc.pause();
			paused = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void play(){
		try {
			wvlc.play();
			paused = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void playlistNext (){
		try {
			wvlc.playlistNext();
			paused=false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void playlistPrev (){
		try {
			wvlc.playlistPrev();
			paused=false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sendKeyAction(String action){
		try {
			// Looks up the numeric value for the action name and sends it as the key-pressed
			// variable.
			int value = wvlc.getVariable(action);
			wvlc.setVariable("key-pressed", value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setPosition(float pos){
		try {
			wvlc.setPosition(pos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setVolume(int volume){
		try {
			wvlc.setVolume(volume);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stop(){
		try {
			// The native stop is issued only during playback, but the paused flag is cleared
			// either way.
			if(wvlc.isPlaying())
				wvlc.stop();
			paused=false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void toggleMute(){
		try {
			wvlc.toggleMute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setVariable(String name, String value){
		try {
			wvlc.setVariable(name,value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public JLibVLCWrapper getWvlc() {
		return wvlc;
	}

	public boolean isAutoDestroy() {
		return autoDestroy;
	}

	public void setAutoDestroy(boolean autoDestroy) {
		this.autoDestroy = autoDestroy;
	}
	
}
