/*
 * Draws the OSD for one web video stream. setMedia stores the stream and preloads its icon, and
 * paintOSD later draws the icon, title, broadcaster and genre from that stored state.
 */
package org.galbetec.ihm.univers;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import org.galbetec.data.WEBVideoStream;
import org.galbetec.ihm.mediaplayer.OSDPanel;
import org.galbetec.ihm.mediaplayer.OSDRenderer;
import org.galbetec.util.ImageUtil;

public class WEBStreamRenderer extends OSDRenderer {

	WEBVideoStream clip;
	
	Font titleFont = new Font("Arial", Font.BOLD, 18);
	Font infoFont =  new Font("Arial", Font.PLAIN, 12);
	
	Image imageCache = null;
	
	public void setMedia(WEBVideoStream clip)  {
		// The stream is stored before the null check, so null clears both the stream and the
		// cached image, and paintOSD then draws nothing.
		this.clip = clip;
		
		if (clip == null) {
			imageCache = null;
			return;
		}
		// Icons served by the local server are read from the working directory
		String imgPath = clip.getIcon();
		imgPath = imgPath.replaceAll("http://127.0.0.1:8080/", "./");
		imageCache = ImageUtil.loadImage(ImageUtil.toUrl(imgPath));
	}
	
	public void paintOSD(OSDPanel panel, Graphics g, Rectangle rect) {
		g.setColor(Color.white);
		// Narrow panels start text at x 8 and skip the icon. Otherwise text starts at x 80, right
		// of the 65-pixel icon drawn at 6,6 inside a frame at 5,5.
		int xbase = (panel.getWidth() < OSDPanel.OSDWIDTH)?8:80;
		
		if (clip != null) {
			
			if (xbase == 80) {
				if (imageCache != null) {
					g.drawImage(imageCache,6,6,65,65,panel);
				}
				g.setColor(Color.gray);
				g.draw3DRect(5,5,66,66,false);
			}
			
			FontMetrics fm = panel.getFontMetrics(titleFont);
			g.setFont(titleFont);
			String txt = clip.getDisplayTitle();
			drawString3D(g,txt,xbase,5 + fm.getAscent());
	
			// Info lines sit at y 30 and y 50, each plus the font ascent, below the title.
			int ybase = 30;
			fm = panel.getFontMetrics(infoFont);
			g.setFont(infoFont);
			txt = "Diffusseur: " + clip.getChannel();
			drawString3D(g,txt,xbase,ybase + fm.getAscent());
			ybase += 20;
			
			txt = "Genre: " + clip.getGenre();
			drawString3D(g,txt,xbase,ybase + fm.getAscent());
			
			g.setColor(Color.white);
			// Two 2-pixel white bars mark the top of rect and the row at rect.height - 3; for
			// example, a height of 100 puts the lower bar on rows 97 and 98.
			g.fillRect(rect.x + 1,rect.y + 1,rect.width - 2,2);
			g.fillRect(rect.x + 1,rect.height - 3,rect.width - 2,2);
		}

	}

}
