/*
 * Draws the OSD for one web TV channel. setMedia stores the channel and preloads its icon, and
 * paintOSD draws the icon, title, genre and country from that state.
 */
package org.galbetec.ihm.univers;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import org.galbetec.data.WEBTV;
import org.galbetec.ihm.mediaplayer.OSDPanel;
import org.galbetec.ihm.mediaplayer.OSDRenderer;
import org.galbetec.util.ImageUtil;

public class WEBTVRenderer extends OSDRenderer {

	WEBTV tv;
	
	Font titleFont = new Font("Arial", Font.BOLD, 18);
	Font infoFont =  new Font("Arial", Font.PLAIN, 12);
	
	Image imageCache = null;
	
	public void setMedia(WEBTV tv)  {
		this.tv = tv;
		
		// Null clears the cached image; paintOSD then draws only the border bars.
		if (tv == null) {
			imageCache = null;
			return;
		}
		// Icons served by the local server are read from the working directory
		String imgPath = tv.getIcon();
		imgPath = imgPath.replaceAll("http://127.0.0.1:8080/", "./");
		imageCache = ImageUtil.loadImage(ImageUtil.toUrl(imgPath));
	}
	
	public void paintOSD(OSDPanel panel, Graphics g, Rectangle rect) {
		g.setColor(Color.white);
		// Below OSDPanel.OSDWIDTH, text starts at x 8 with no icon; otherwise it starts at x 80,
		// beside the 65-pixel icon and its frame.
		int xbase = (panel.getWidth() < OSDPanel.OSDWIDTH)?8:80;
		
		if (tv != null) {
			
			if (xbase == 80) {
				if (imageCache != null) {
					g.drawImage(imageCache,6,6,65,65,panel);
				}
				g.setColor(Color.gray);
				g.draw3DRect(5,5,66,66,false);
			}
			
			FontMetrics fm = panel.getFontMetrics(titleFont);
			g.setFont(titleFont);
			String txt = tv.getTitle();
			drawString3D(g,txt,xbase,5 + fm.getAscent());
	
			// Genre sits at y 28 and country at y 48, each plus the info font ascent.
			int ybase = 28;
			fm = panel.getFontMetrics(infoFont);
			g.setFont(infoFont);
			txt = "Genre: " + tv.getGenre();
			drawString3D(g,txt,xbase,ybase + fm.getAscent());
			
			txt = "Pays: " + tv.getCountry();
			drawString3D(g,txt,xbase,ybase + 20 + fm.getAscent());
			
		}
		// The bars are drawn even with no channel, at the top of rect and at rect.height - 3.
		g.setColor(Color.white);
		g.fillRect(rect.x + 1,rect.y + 1,rect.width - 2,2);
		g.fillRect(rect.x + 1,rect.height - 3,rect.width - 2,2);

	}

}
