package org.galbetec.ihm.mediaplayer;

import java.awt.Panel;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import org.galbetec.util.VLCControl;

/**
 * Permet d'afficher un flux audio ou vidéo dans un Panel.
 * 
 * @see #setFormat(int)
 */
public class TVPlayerPanel extends Panel {

	public static final long serialVersionUID = 1L;
	
	/**
	 * Format values accepted by setFormat and used by recomputeLayout.
	 */
	public final static int FORMAT43 = 1;
	public final static int FORMAT169 = 2;
	public final static int FORMATSUPER43 = 3;
	
	protected IVLCComponent vlcComponent;
	
	protected PlayerInterface player;
	
	/**
	 * Zoom is a margin in pixels of a 734-pixel-wide reference image, cropped on each side.
	 */
	protected int zoom = 20;
	protected boolean overlay = false;
	
	final public static int VOLUME_MAX = 30; 

	protected int format = FORMAT43;

	public TVPlayerPanel() {
		initComponents();
	}

	public PlayerInterface getPlayer() {
		if(player==null)
			this.player = vlcComponent.getPlayer();
		return player;
	}
	
	public void play(String url, Object[] options) {
		// One extra slot is reserved at the end for the overlay option; a null options array gives
		// just that option.
		Object[] noptions = options==null?new Object[1]:new Object[options.length + 1];
		if (options != null)
			System.arraycopy(options, 0, noptions, 0, options.length);
		if(isOverlay())
			noptions[noptions.length - 1]= ":overlay";
		else
			noptions[noptions.length - 1]= ":no-overlay";
		
		getPlayer().stop();
		getPlayer().clearPlaylist();
		getPlayer().add(url, noptions);
		
	//force remise a zero du volume	
		vlcComponent.getComponent();
		// The stored volume is reapplied before playing unless muted, so a new media starts at the
		// panel's volume.
		if(!isMute()) {
			setVolume(volume);	
		}
		getPlayer().play();
	}
	
	/**
	 * Envoie une action au lecteur Vlc
	 * 
	 * @param action
	 */
	public void sendKeyAction(String action) {
		getPlayer().sendKeyAction(action);
	}
	
	public void stop() {
		getPlayer().stop();
		getPlayer().clearPlaylist();
	}
	
	public void pause() {
		getPlayer().pause();
	}
	
	public boolean isPlaying() {
		return getPlayer().isPlaying();
	}
	
	public boolean isPaused() {
		return getPlayer().isPaused();
	}
	
	protected void initComponents() {
		vlcComponent = VLCControl.getVLCComponent();

		vlcComponent.getComponent().setEnabled(false);

		setLayout(null);
		add(vlcComponent.getComponent());
		

		addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent ce) {
				recomputeLayout();
			}

		});
	}
	
	public void setZoom(int zoom) {
		this.zoom = zoom;
		recomputeLayout();
	}
	
	/**
	 * Permet de recalculer la taille du player
	 */
	public void recomputeLayout() {
		// Super 4:3 crops the height further by the difference between a 16:9 width and the 4:3
		// width, enlarging the image vertically.
		if (format == FORMATSUPER43) {
			int imageWidth = 734;
			int imageHeight = imageWidth * 3 / 4;
			// With a width of 734, height is 550 and 550*16/9 is 977, so the extra vertical crop
			// is 243.
			int deczoom = imageHeight * 16 / 9 - imageWidth;
			int shiftX = (int) ((double) zoom * getBounds().width / imageWidth);
			int shiftY = (int) ((double) (zoom + deczoom) * getBounds().height / imageHeight);
			// The video component is placed at negative offsets and enlarged so the cropped
			// margins fall outside the panel; the +1 covers rounding.
			vlcComponent.getComponent().setBounds(-shiftX, -shiftY, getBounds().width + 2 * shiftX + 1, getBounds().height + 2 * shiftY + 1);
		} else {
			int imageWidth = 734;
			int imageHeight = getFormat() == FORMAT43 ? imageWidth * 3 / 4 : imageWidth * 9 / 16;
			int shiftX = (int) ((double) zoom * getBounds().width / imageWidth);
			int shiftY = (int) ((double) zoom * getBounds().height / imageHeight);
			vlcComponent.getComponent().setBounds(-shiftX, -shiftY, getBounds().width + 2 * shiftX + 1, getBounds().height + 2 * shiftY + 1);
		}
	}
	

	int volume = VOLUME_MAX / 2;
	boolean mute = false;
	
	/**
	 * Stores the clamped volume without sending it to the player.
	 */
	public void initVolume(final int newvolume) {
		this.volume = newvolume;
		
		// on borne
		this.volume = Math.min(volume, VOLUME_MAX);
		this.volume = Math.max(volume, 0);
	}
	
	public void setVolume(final int newvolume) {
		volume = newvolume;
		
		// on borne
		volume = Math.min(volume, VOLUME_MAX);
		volume = Math.max(volume, 0);
		
		// normalisation vlc : passage à une zone du current volume * k<=100
		// volume 0-900 vers 0-100
		int vlcVol = (int)(volume * volume / (double)(VOLUME_MAX*VOLUME_MAX) * 100.0);
		
		getPlayer().setVolume(vlcVol);
		
		// on enlève à chaque fois le mute
		mute = false;
	}
	
	public int getVolume() {
		return this.volume;
	}	
	
	public void toggleVolumeMute() {
		getPlayer().toggleMute();
		// The flag mirrors the player's toggle; both must change together to stay in step.
		mute = !mute;
	}
	
	/**
	 * Permet de savoir si le media est en sourdine
	 * @return 
	 */
	public boolean isMute() {
		return this.mute;
	}
	
	
	public IVLCComponent getVlcComponent() {
		return vlcComponent;
	}

	public int getZoom() {
		return zoom;
	}

	public boolean isOverlay() {
		return overlay;
	}

	public void setOverlay(boolean overlay) {
		this.overlay = overlay;
	}

	/**
	 * Permet de connaitre le format du player.
	 * @return une des constantes suivantes : <br> 
	 * 			TVPlayerPanel.FORMAT43; <br>
	 * 			TVPlayerPanel.FORMAT169; <br>
	 * 			TVPlayerPanel.FORMATSUPER43; <br>
	 */
	public int getFormat() {
		return format;
	}

	/**
	 * Permet de fixer le format du player.
	 * @param format une des constantes suivantes : <br> 
	 * 			TVPlayerPanel.FORMAT43; <br>
	 * 			TVPlayerPanel.FORMAT169; <br>
	 * 			TVPlayerPanel.FORMATSUPER43; <br>
	 */
	public void setFormat(int format) {
		// The layout is not recomputed here; call recomputeLayout or resize to apply a new format.
		this.format = format;
	}
}
