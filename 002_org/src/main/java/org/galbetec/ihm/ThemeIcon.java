package org.galbetec.ihm;

import javax.swing.ImageIcon;

/**
 * An image of the current theme (HPSkinTheme), by its file name.
 */
public class ThemeIcon extends ImageIcon {

	private static final long serialVersionUID = 1L;

	public ThemeIcon(String name) {
		// Reads the image of the theme that is current when the icon is made; later theme changes
		// do not reach it.
		super(HPSkinTheme.getCurrentTheme().getImage(name));
	}
}
