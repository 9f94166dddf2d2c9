/*
 * On-screen display renderer that draws a VOLUME heading and a row of bars, with one filled bar
 * for each unit of value up to TVPlayerPanel.VOLUME_MAX.
 */
package org.galbetec.ihm.mediaplayer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class VolumeRenderer extends OSDRenderer {

	Font titleFont = new Font("Arial", Font.BOLD, 18);
	Font infoFont = new Font("Arial", Font.PLAIN, 12);

	int value = 0;

	@Override
	public void paintOSD(OSDPanel panel, Graphics g, Rectangle rect) {
        g.setColor(Color.white);

		int xbase = 20;
        
		// titre
        String title = "VOLUME";
        FontMetrics fm = panel.getFontMetrics(titleFont);
        g.setFont(titleFont);
        drawString3D(g, title, xbase, 10+fm.getAscent());

        int ybase = 40;
        int volheight = 20;
        // Each of the 30 slots is twice size wide, half bar and half gap; a width of 320 gives
        // (300/30)/2 = 5 pixels, and narrow widths round size down to 0.
        int size = (rect.width-20)/ TVPlayerPanel.VOLUME_MAX/2;
        for(int i=0; i<TVPlayerPanel.VOLUME_MAX; i++){
        	// A value of 0 or less draws no bar, and a value above the maximum draws all of them;
        	// the black copy offset one pixel right and down acts as a shadow.
        	if(i<value){
	        	g.setColor(Color.black);
	        	g.fillRect(xbase + 10 + 2*i*size + 1, ybase +1 , size, volheight);
	        	g.setColor(Color.white);
	        	g.fillRect(xbase + 10 + 2*i*size, ybase, size, volheight);
        	}
        }
	}

	
	public int getValue() {
		return value;
	}

	
	public void setValue(int value) {
		this.value = value;
	}	
	
}
