package org.galbetec.ihm.univers;

/**
 * Title-bar controls of the clip universe: the same commands as the web video universe.
 */
public class ClipCommandPanel extends WEBStreamCommandPanel {

	/**
	 * Adds nothing: the buttons, the timer and the end-of-video step are all inherited.
	 */
	private static final long serialVersionUID = 1L;
}
