/*
 * Variant of TVPlayerPanel for the picture-in-picture view: it has no overlay and plays streams
 * with the volume at 0.
 */
package org.galbetec.ihm.mediaplayer;

import java.awt.Color;

import org.galbetec.ihm.mediaplayer.WVLC.WVLCPlayer;

public class PIPPlayerPanel extends TVPlayerPanel {
    public static final long serialVersionUID = 1L;

    @Override
    protected void initComponents() {
        super.initComponents();
        setBackground(Color.yellow);
        setOverlay(false);
    }

    /**
     * Auto-destroy is turned off before playback starts, and the volume is set to 0 after
     * super.play returns; getPlayer() must return a WVLCPlayer.
     */
    public void play(String url, Object[] options) {
        ((WVLCPlayer) getPlayer()).setAutoDestroy(false);
        super.play(url, options);
        getPlayer().setVolume(0);
    }

}
