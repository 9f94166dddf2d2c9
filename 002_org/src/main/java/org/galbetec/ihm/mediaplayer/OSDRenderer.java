package org.galbetec.ihm.mediaplayer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Abstract renderer of the OSD content
 */
public abstract class OSDRenderer {
	/**
	 * Abstract method paintOSD() must create by inherited to display specific
	 * object on screen
	 * 
	 * @param panel
	 *            the main background panel of the OSD
	 * @param g
	 *            the graphics to effectuate the display on screen
	 * @param bounds
	 *            the rectangle shaped area the of the OSD on top of the screen
	 */
	public abstract void paintOSD(OSDPanel panel, Graphics g, Rectangle bounds);

	/** display string s of white and shadow background color */
	public void drawString3D(Graphics g, String txt, int x, int y) {
		// The black copy offset by one pixel gives a drop shadow under the white text.
		g.setColor(Color.black);
		g.drawString(txt, x + 1, y + 1);
		g.setColor(Color.white);
		g.drawString(txt, x, y);
	}
}
