package org.galbetec.ihm.univers;

import org.galbetec.data.WEBClip;

/**
 * On-screen information of the clip that plays: its image, title, artist and genre.
 */
public class ClipRenderer extends VideoRenderer {

	public void setMedia(WEBClip clip) {
		// A null clip clears the info, so nothing is painted. An unset artist or genre prints as
		// "null".
		setInfo(clip == null ? null : clip.getIcon(), clip == null ? null : clip.getDisplayTitle(),
				clip == null ? null : new String[] { "Artiste: " + clip.getArtist(), "Genre: " + clip.getGenre() });
	}
}
