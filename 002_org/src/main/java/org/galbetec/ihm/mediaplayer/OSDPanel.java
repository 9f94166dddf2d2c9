/*
 * Draws an on-screen overlay panel over the main view. setVisible(boolean, Rectangle, int) places
 * the panel just above a given rectangle and can schedule it to hide. paint draws into an
 * offscreen image that is rebuilt only when that image is null. The content comes from an
 * OSDRenderer, which draws in a space OSDHEIGHT units tall that is scaled to the real panel
 * height. Setting offscreen to null is how the show and renderer-change paths force the next paint
 * to rebuild the image.
 */
package org.galbetec.ihm.mediaplayer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;

import javax.swing.Timer;

import org.galbetec.ihm.HPSkinTheme;

/**
 * OnScreenDisplay Panel, display information and logo over the main view
 */
public class OSDPanel extends Panel {
	public static final long serialVersionUID = 1L;

	/**
	 * Logical height the renderer draws in; paint scales it to the actual panel height.
	 */
	public static int OSDHEIGHT = 75;
	public static int OSDWIDTH = 400;

	/**
	 * ratio between the panel height and OSDHEIGHT, computed on paint
	 */
	double scale;

	OSDRenderer renderer;
	boolean opaque;

	public OSDPanel() {
		this.opaque = false;
		initComponents();
	}

	protected void initComponents() {
		setVisible(false);
		setBackground(Color.black);
	}

	Timer animeTimer = null;
	Image offscreen;

	/**
	 * set the visible of the OSD
	 * 
	 * @param vis
	 *            true/false set the visible of the panel
	 * @param bounds
	 *            set the bounds of the panel
	 * @param waitTime
	 *            delay in ms before the panel is hidden
	 */
	public void setVisible(boolean vis, Rectangle bounds, int waitTime) {
		// Cancels any pending hide from an earlier call, so only the latest wait time applies.
		if (animeTimer != null) {
			animeTimer.stop();
			animeTimer = null;
		}

		if (vis) {
			if (waitTime > 0) {
				// Fires first after waitTime ms and then repeats every 75 ms, each tick calling
				// setVisible(false) on this panel.
				animeTimer = new Timer(1000, new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						OSDPanel.this.setVisible(false);
					}
				});
				animeTimer.setRepeats(true);
				animeTimer.setDelay(75);
				animeTimer.setInitialDelay(waitTime);
				animeTimer.start();
			}
			// The panel sits directly above the given rectangle: for bounds y=500 and height=75,
			// its top lands at y=425.
			setBounds(bounds.x, bounds.y - bounds.height, bounds.width, bounds.height);
			// Drops the cached image so the next paint redraws it at the new size.
			offscreen=null;
		}
		setVisible(vis);
		repaint();
	}

	/**
	 * Skips the default AWT clear before painting, since paint covers the whole area with the
	 * offscreen image.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * display on screen the OSD panel
	 */
	public void paint(Graphics g) {
		if (offscreen == null) {
			offscreen = createImage(getWidth(), getHeight());
			// Example: a 150 px high panel gives scale 2, so a 600 px wide panel hands the
			// renderer a 300x75 rectangle.
			scale = (double) getHeight() / (double) OSDHEIGHT;
			Rectangle rect = new Rectangle((int) (getWidth() / scale), (int) (getHeight() / scale));
			Graphics2D gc = (Graphics2D) offscreen.getGraphics();

			if (isOpaque()) {
				Image bgosd = HPSkinTheme.getCurrentTheme().getImage("bgosd.gif");
				gc.drawImage(bgosd, 0, 0, getWidth() + 1, getHeight() + 1, this);
			} else {
				gc.setColor(new Color(0, 0, 1));
				gc.fillRect(0, 0, getWidth() + 1, getHeight() + 1);
			}
			// Everything the renderer draws after this is in logical units multiplied by scale.
			gc.setTransform(AffineTransform.getScaleInstance(scale, scale));

			if (getRenderer() != null) {
				// Antialiasing is only turned on when the overlay is enlarged more than 1.5 times.
				if (scale > 1.5) {
					gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
					gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				} else {
					gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
					gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
				}
				getRenderer().paintOSD(this, gc, rect);
			} 
		}
        g.drawImage(offscreen, 0, 0, this);
	}

	/**
	 * get the renderer of the OSD
	 * 
	 */

	public OSDRenderer getRenderer() {
		return renderer;
	}

	/**
	 * A different renderer invalidates the cached image; setting the same one keeps it and skips
	 * the repaint.
	 */
	public void setRenderer(OSDRenderer renderer) {
		boolean repaint = false;
		if (this.renderer != renderer) {
			repaint = true;
			offscreen = null;
		}

		this.renderer = renderer;
		if (isVisible() && repaint) {
			repaint();
		}
	}

	public boolean isOpaque() {
		return opaque;
	}

	public void setOpaque(boolean opaque) {
		this.opaque = opaque;
	}
}
