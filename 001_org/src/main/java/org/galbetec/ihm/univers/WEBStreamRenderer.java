/*
 * Draws the OSD for a web video stream: setMedia stores the clip and loads its icon once, and
 * paintOSD draws that cached image with the clip's title, channel and genre.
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

public class WEBStreamRenderer extends OSDRenderer
{
	WEBVideoStream clip;

	Font titleFont = new Font("Arial", Font.BOLD, 18);

	Font infoFont = new Font("Arial", Font.PLAIN, 12);

	Image imageCache = null;

	public WEBStreamRenderer()
	{
	};

	public void setMedia(WEBVideoStream clip)
	{
		this.clip = clip;
		String imgPath = clip != null ? clip.getIcon() : null;
		if (imgPath != null)
		{
			// An icon under the local HTTP prefix is rewritten to a relative ./ path; a null clip
			// or icon leaves imageCache null.
			imgPath = imgPath.replaceAll("http://127.0.0.1:8080/", "./");
		}
		imageCache = (clip != null && imgPath != null ? ImageUtil.loadImage(ImageUtil.toUrl(imgPath)) : null);
	}

	@Override
	public void paintOSD(OSDPanel panel, Graphics g, Rectangle rect)
	{
		g.setColor(Color.white);
		// Narrow panels start text at x=8 with no thumbnail; at OSDWIDTH or wider, text starts at
		// 80, right of the 65x65 image and its frame.
		int xbase = panel.getWidth() < OSDPanel.OSDWIDTH ? 8 : 80;
		if (clip != null)
		{
				if (xbase == 80)
				{
					if (imageCache != null)
					{
						g.drawImage(imageCache, 6, 6, 65, 65, panel);
					}
					g.setColor(Color.gray);
					g.draw3DRect(5, 5, 66, 66, false);
				}

				FontMetrics fm = panel.getFontMetrics(titleFont);
				g.setFont(titleFont);
				drawString3D(g, clip.getDisplayTitle(), xbase, 5 + fm.getAscent());

				// Info lines sit at y=30 and y=50 plus the font ascent, below the title.
				int ybase = 30;
				fm = panel.getFontMetrics(infoFont);
				g.setFont(infoFont);
				String txt = "Diffusseur: " + clip.getChannel();
				drawString3D(g, txt, xbase, ybase + fm.getAscent());
				ybase += 20;
				txt = "Genre: " + clip.getGenre();
				drawString3D(g, txt, xbase, ybase + fm.getAscent());
				g.setColor(Color.white);
				// Two 2-pixel white bars, along the top and near the bottom of rect.
				g.fillRect(rect.x + 1, rect.y + 1, rect.width - 2, 2);
				g.fillRect(rect.x + 1, rect.height - 3, rect.width - 2, 2);
		}
	}
}
