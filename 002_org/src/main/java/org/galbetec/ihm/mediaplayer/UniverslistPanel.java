package org.galbetec.ihm.mediaplayer;

import java.awt.Rectangle;
import java.util.Vector;

import org.galbetec.ihm.univers.HPUnivers;

/**
 * Overlay of the player window listing the universes; choosing one tells the listener.
 */
public class UniverslistPanel extends PlaylistPanel {

	private static final long serialVersionUID = 1L;

	public void setUniverslist(Vector<HPUnivers> univers) {
		// Replaces every list with one named "Univers". Being the only list, it is shown at once.
		clearPlaylist();
		addPlaylist("Univers", univers);
	}

	/** Shown along the left edge of the video, at bounds. */
	public void setVisible(boolean visible, Rectangle bounds) {
		setBounds(bounds);
		validate();
		setVisible(visible);
	}
}
