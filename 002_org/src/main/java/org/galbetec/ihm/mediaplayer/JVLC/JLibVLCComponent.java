/*
 * Provides an AWT canvas that hosts libvlc video output and hands out a player bound to the same
 * native wrapper. Construction builds the wrapper from the VLC executable's folder and, off
 * Windows, adds configured extra options; the wrapper creates the native instance itself lazily.
 * Calls to getComponent, getPlayer and paint re-attach the canvas whenever the wrapper's native
 * instance differs from the one last attached, so video follows a recreated instance.
 */
package org.galbetec.ihm.mediaplayer.JVLC;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import org.galbetec.ihm.mediaplayer.IVLCComponent;
import org.galbetec.ihm.mediaplayer.PlayerInterface;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;
import org.galbetec.util.VLCControl;

public class JLibVLCComponent extends Canvas implements IVLCComponent  {

	public static final long serialVersionUID = 1L;
	JLibVLCWrapper wvlc;
	
	
	
	public JLibVLCComponent(){
		super();
		init();
	}
	
	public void init(){
		if (wvlc == null){
			try {
			        // search for vlc and initialize its paths 
	  		        String libVLCExePath = VLCControl.shareInstance().getVLCExeFile().getParent(); 	 
				if ( IOUtil.isWin()){
				   wvlc = new JLibVLCWrapper(libVLCExePath);
				} else {
					String extraExpertOptions =  StringUtil.applyConfig( HPConf.getString(HPConf.LIBVLC_EXTRA_OPTIONS) ,"VLC3");
				        System.out.println("** lib Path :" + libVLCExePath );
				        System.out.println("liblvc command line : ");
				        System.out.println("libvlc "  + (!extraExpertOptions.equals("") && extraExpertOptions != null ? extraExpertOptions: StringUtil.applyConfig( HPConf.getString(HPConf.LIBVLC_EXTRA_OPTIONS), "VLC3" )) );
				        // The option string is split on single spaces, so "--a --b" becomes two
				        // separate libvlc arguments.
				        String [] listOptions = extraExpertOptions.split(" ");
				   
				   wvlc = new JLibVLCWrapper(libVLCExePath , listOptions);
				}
			} catch (Exception e) {
				// On failure wvlc stays null, which makes isValid false and makes paint fill the
				// canvas.
				System.out.println(e.getMessage()); 
			}
		}
	}

	@Override
	public boolean isValid(){
		if (wvlc == null) 
			return false;
		if (!wvlc.isValid())
			return false;
		return true;
	}

	@Override
	public Component getComponent() {
		if (isValid()){  setDrawable();	}
		return this;
	}
	
	JLibVLCPlayer player = null;
	
	@Override
	public PlayerInterface getPlayer() {
		// Created once, and shares this component's wrapper, so player commands and video output
		// act on the same native instance.
		if(player==null) player = new JLibVLCPlayer(wvlc);
		setDrawable();
		return player;
	}
	
	void setDrawable(){
		// Attaches only when the handle changed. After the wrapper releases and later recreates
		// its instance, the first call that sees the new handle attaches this canvas again. A null
		// handle is also recorded, so the next real one counts as a change.
		if(wvlc!=null && lastJVLC!=wvlc.getInstance()){
	          if(wvlc.getInstance()!=null){
	        	  wvlc.setDrawable(this);
	          }
	          lastJVLC = wvlc.getInstance();
		}
	}

	LibVLC.LibVlcInstance lastJVLC = null;
	@Override
	public void paint(Graphics g) {
		setDrawable();
		// Without active playback the canvas is filled with near-black, since Color(0,0,1) has
		// only a blue value of 1.
		if(wvlc==null || !wvlc.isPlaying() || wvlc.getInstance()==null) {
			g.setColor(new Color(0,0,1));
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}
	
	
}
