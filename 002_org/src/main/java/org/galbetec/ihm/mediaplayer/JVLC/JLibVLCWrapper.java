/*
 * Wraps one libvlc instance behind Java methods, each of which builds a fresh exception structure
 * for its native call. The native instance is created lazily: addTarget, play, pause and the
 * variable methods create it on demand. Queries, plus stop, clear, next, previous, volume, mute
 * and position, return a default or do nothing until it exists. destroyVLC releases it, and the
 * next creating call builds a new one with the same options. Each wrapper whose path and options
 * were set is kept in a static list, so die can release all their instances.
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
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.galbetec.ihm.mediaplayer.PlayerInterface;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;
import org.galbetec.util.VLCControl;

public class JLibVLCWrapper {

        public static final String LIBNAME = HPConf.getString(HPConf.LIBVLC_NAME);

        /**
         * Bit flags for playlist insertion modes, one of which is handed to addTarget as mode.
         */
        public static final int PLAYLIST_INSERT = 0x01;
        public static final int PLAYLIST_REPLACE = 0x02;
        public static final int PLAYLIST_APPEND = 0x04;
        public static final int PLAYLIST_GO = 0x08;
        public static final int PLAYLIST_CHECK_INSERT = 0x10;
        public static final int PLAYLIST_PREPARSE = 0x20;

        /**
         * Native handle: null until creatInstance runs, and null again after destroyVLC.
         */
        LibVLC.LibVlcInstance libInstance = null;

        private LibVLC libvlc;

        
        String vlcPath;

        /**
         * Static registry read by die; wrappers are appended on construction and never removed.
         */
        static Vector<JLibVLCWrapper> wvlcs = new Vector<JLibVLCWrapper>();

        String[] options = null;
        /**
         * One-shot options shared by all wrappers: the next instance created by any wrapper
         * consumes them and clears this field.
         */
        static String[] volatilleInitOptions = null;
        
        public static void die(){
    		// Each instance is released separately, so an exception from one does not stop the
    		// others.
    		for(int i=0;i<wvlcs.size();i++){
    			JLibVLCWrapper w = wvlcs.get(i);
                        try {
        			w.destroyVLC();		
                        
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
    		}
        }

        public JLibVLCWrapper() {
                // Defaults to the working directory with no extra options.
                this(System.getProperty("user.dir"),null);
        }

        public JLibVLCWrapper(String vlcPath) {
                this(vlcPath,null);
        }
        
        public JLibVLCWrapper(String vlcPath, String[] options) {
                try {
        			setVlcPath(vlcPath);
        			setOptions(options);
                    // Registered only after the path and options are set; if either step throws,
                    // registration is skipped and the error is printed.
                    wvlcs.add(this);                        
                } catch (Exception e) {
                        System.err.println("JLibVLCWrapper error: Unable to creatInstance");
                        e.printStackTrace();
                }
        }

        protected String getLibPath(){
                // On Windows the library file sits in vlcPath; elsewhere it sits in the configured
                // library directory.
                return new File((IOUtil.isWin()?getVlcPath():HPConf.getString(HPConf.LIBVLC_PATH)), LIBNAME).getAbsolutePath();
        }

        
        public void creatInstance(){
                // Returns early when an instance exists, so repeated calls keep a single native
                // instance.
                if(libInstance!=null) return;
                // Slot 0 is reserved for the plugin path. For example, two instance options and
                // one one-shot option give a length of 4.
                String []args = new String[1 + (getOptions()==null? 0:getOptions().length)
                                               + (volatilleInitOptions==null?0:volatilleInitOptions.length)];
		// If the VLC executable cannot be located, args[0] stays null and is left out of the
		// arguments passed to libvlc_new.
		try {args[0] = "--plugin-path=" + new File(VLCControl.shareInstance().getVLCExeFile().getParentFile(),"plugins").getAbsolutePath();} catch (Exception e) { e.printStackTrace(); }
		// argc is the next free slot; one-shot options are placed before the instance options.
		int argc=1;
            
		if(volatilleInitOptions!=null){
		    for(int i=0;i<volatilleInitOptions.length;i++){
			     args[argc++] = volatilleInitOptions[i];
		    }
		    // Cleared so these options apply to this one creation only.
		    volatilleInitOptions = null;
		}		
		if(getOptions()!=null){
                    for(int i=0;i<getOptions().length;i++){
			     args[argc++] = getOptions()[i];
		    }
		}
		LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
		// Drops the empty plugin-path slot; in the example above the array shrinks from 4 to 3.
		if(args[0]==null) args = Arrays.copyOfRange(args, 1, args.length);
		libInstance = libvlc.libvlc_new(args.length, args, exception);
		System.out.println(libvlc.libvlc_get_version());
		// A fresh instance has no video parent yet.
		outputSet = false;
        }

        public boolean isValid(){
             return true;
        }
        
        
        public LibVLC.LibVlcInstance getInstance(){
            return libInstance;
        }

        public String getVlcPath() {
                return vlcPath;
        }
        private void setVlcPath(final String vlcPath) {
               // set up LibVLC
               String jnaPath = System.getProperty("jna.library.path");
               if(jnaPath!=null) jnaPath += ";";
               else jnaPath = "";
               if ( IOUtil.isWin()) { 
            	 // On Windows the parent directory of vlcPath is the one added.
            	 jnaPath+=new File(vlcPath).getParentFile().getAbsolutePath();
               } else {
                	jnaPath+= HPConf.getString(HPConf.LIBVLC_PATH);
               }
               System.setProperty("jna.library.path",  jnaPath);
                this.vlcPath= vlcPath;
                // Reading SYNC_INSTANCE initializes LibVLC and loads the native library, so
                // jna.library.path has to be set before this line.
                libvlc=LibVLC.SYNC_INSTANCE;
        };


        private void ensureCreateInstance(){
        	if(libInstance==null) creatInstance();
        }

        public int addTarget(String path,String[] options,int mode, int pos){
        	ensureCreateInstance();
                LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
                // After UTF conversion, the path is sent both as the media locator and as the item
                // name.
                return libvlc.libvlc_playlist_add_extended(libInstance,
                                StringUtil.getUTFString(path),
                                StringUtil.getUTFString(path),
                                options==null?0:options.length, StringUtil.getUTFStrings(options), exception);
        }

        public boolean isPlaying(){
        	// Reports false instead of creating an instance, so polling does not start libvlc.
        	if(libInstance==null) return false;
                LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
                if( libvlc.libvlc_playlist_isplaying(libInstance, exception) != 0){
                	return true;
                }
            return false;
        }

        public void play(){
        	ensureCreateInstance();
            LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
            // Plays the current item with no extra options.
            libvlc.libvlc_playlist_play(libInstance,-1,0, null, exception);
        }


        public void stop(){
        	if(libInstance==null) return;
        	LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
	    	libvlc.libvlc_playlist_stop(libInstance, exception);
        }
	    

        
        public void pause(){
        	ensureCreateInstance();
            LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
            libvlc.libvlc_playlist_pause(libInstance, exception);
        }
        
        public void playlistClear(){
        	if(libInstance==null) return;
            // Skips the native clear when the playlist is already empty.
            if (getPlaylistCount()>0) {
            	LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
            	libvlc.libvlc_playlist_clear(libInstance, exception);
            }
        }
        
        public void playlistNext (){
        	if(libInstance==null) return;
            LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
            libvlc.libvlc_playlist_next(libInstance, exception);
        }
        
        public void playlistPrev (){
        	if(libInstance==null) return;
            LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
            libvlc.libvlc_playlist_prev(libInstance, exception);        	
        }

        public int getPlaylistCount(){
        	if(libInstance==null) return 0;
            LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
            return libvlc.libvlc_playlist_items_count(libInstance, exception);
        }
        
        public int getVolume(){
        	if(libInstance==null) return 0;
            LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
            return libvlc.libvlc_audio_get_volume(libInstance, exception);
        }
        
        public void setVolume(int volume){
        	if(libInstance==null) return;
            LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
            libvlc.libvlc_audio_set_volume(libInstance, volume, exception);
        }
        
        public void toggleMute(){
        	if(libInstance==null) return;
            LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
            libvlc.libvlc_audio_toggle_mute(libInstance, exception);
        }
        
        public void setPosition(float newPos){
        	if(libInstance==null) return;
            LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
            // The media player handle is used and released only when obtaining it raised no
            // exception.
            LibVLC.LibVlcMediaInstance mediaPlayer = libvlc.libvlc_playlist_get_media_player(libInstance, exception);
            if(libvlc.libvlc_exception_raised(exception)==0){
            	libvlc.libvlc_media_player_set_position(mediaPlayer, newPos, exception);
            	libvlc.libvlc_media_player_release(mediaPlayer);
            }
        }

        public int getTime(){
        	if(libInstance==null) return 0;
            LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
            LibVLC.LibVlcMediaInstance mediaPlayer = libvlc.libvlc_playlist_get_media_player(libInstance, exception);
            if(libvlc.libvlc_exception_raised(exception)==0){
            	// libvlc reports milliseconds; for example, 90500 becomes 90 seconds after integer
            	// division.
            	long time = libvlc.libvlc_media_player_get_time(mediaPlayer, exception);            	
            	libvlc.libvlc_media_player_release(mediaPlayer);
            	return (int)(time/1000L);
            }else
            	return 0;
        }

        public int getTotalTime(){
        	if(libInstance==null) return 0;
            LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
            LibVLC.LibVlcMediaInstance mediaPlayer = libvlc.libvlc_playlist_get_media_player(libInstance, exception);
            if(libvlc.libvlc_exception_raised(exception)==0){
            	long time = libvlc.libvlc_media_player_get_length(mediaPlayer, exception);            	
            	libvlc.libvlc_media_player_release(mediaPlayer);
            	return (int)(time/1000L);
            }else
            	return 0;
        }

        public int getPlaylistIndex(){
        	if(libInstance==null) return 0;
            LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
            return libvlc.libvlc_playlist_get_current_index(libInstance, exception);
        }
        
        public void destroyVLC(){
    		if(libInstance==null) return ; 
    		libvlc.libvlc_release(libInstance);
    		// Nulling the handle lets the next creating call build a new instance, and makes
    		// JLibVLCComponent re-attach its canvas.
    		libInstance=null;
        }

        boolean outputSet = false;

        public void setDrawable(Canvas canvas){
        	if(libInstance==null) return ;
       		// Hands libvlc the canvas's native window id so that video is drawn inside it.
       		long drawable = Native.getComponentID(canvas);
       		LibVLC.libvlc_exception_t exception = new LibVLC.libvlc_exception_t();
            libvlc.libvlc_video_set_parent(libInstance, drawable,exception);
            outputSet = true;
        }

        public void setVariable(String name,int value){
        	ensureCreateInstance();
        }
        
        public int getVariable(String name){
        	ensureCreateInstance();
        	return -1;
        }

        public void setVariable(String name,String value){
        	ensureCreateInstance();
        }

        public String[] getOptions() {
                return options;
        }

        public void setOptions(String[] options) {
                this.options = options;
        }

        /**
         * Takes effect only if called before the instance it should affect is created.
         */
        public static void setVolatilleInitOptions(String[] volatilleInitOptions) {
                JLibVLCWrapper.volatilleInitOptions = volatilleInitOptions;
        }
        
        static public void main(String[] args) throws Exception {
        	// Demo window. When idle, the button stops, clears (which releases the instance while
        	// autoDestroy is on), adds a stream and plays it; while playing, it sends the
        	// fullscreen key action instead.
        	JFrame frame = new JFrame();
        	frame.setLayout(new BorderLayout());
        	final JLibVLCComponent draw = new JLibVLCComponent();
        	draw.setPreferredSize(new Dimension(400, 400));
        	frame.getContentPane().add(draw, BorderLayout.CENTER);
        	JButton play = new JButton("Play/Stop");
        	play.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					JLibVLCPlayer vlc = (JLibVLCPlayer)draw.getPlayer();
					if (!vlc.isPlaying()) {
						vlc.stop();
						vlc.clearPlaylist();
						vlc.add("http://media.example/videos/sample.wmv",null);
						draw.getPlayer().play();
					} else 
						vlc.sendKeyAction("key-fullscreen");
				}
        		
        	});
        	frame.getContentPane().add(play, BorderLayout.SOUTH);
        	frame.pack();
        	frame.addWindowListener(new WindowAdapter() {
        		// Stops playback, releases every registered instance, then exits the JVM.
        		public void windowClosing(WindowEvent event) {
        			try {
        				PlayerInterface vlc = draw.getPlayer();
            			vlc.stop();
            			JLibVLCWrapper.die();
            			System.exit(0);
        			} catch (Exception e) { }
        		}
        	});
        	frame.setVisible(true);
        }
        
        
        

}
