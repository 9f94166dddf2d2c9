/*
 * An AWT panel, hidden at first, that paints its text in bold green on black; setText only stores
 * the string, so a repaint is needed to show it.
 */
package org.galbetec.ihm.mediaplayer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;

/**
 * Overlay of the player window showing the channel number being typed or switched to.
 */
public class ChannelPanel extends Panel {

	private static final long serialVersionUID = 1L;

	private String text = "";

	private final Font font = new Font("Arial", Font.BOLD, 18);

	public ChannelPanel() {
		setVisible(false);
		setBackground(Color.black);
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void paint(Graphics g) {
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		g.setColor(Color.green);
		// Right-aligned 4 px from the edge and centred vertically: height 30, ascent 17 and
		// descent 4 give a baseline at y 21.
		g.drawString(text, getWidth() - fm.stringWidth(text) - 4, (getHeight() + fm.getAscent() - fm.getDescent()) / 2);
	}
}
