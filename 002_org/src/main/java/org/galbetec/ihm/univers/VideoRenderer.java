/*
 * Paints a media's information over the video. setInfo stores a title and info lines and loads the
 * image once from its path; paintOSD then draws them with drawString3D, plus two white bars inside
 * the given rectangle. setMedia fills it from a film, and ClipRenderer reuses setInfo with its own
 * lines.
 */
package org.galbetec.ihm.univers;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import org.galbetec.data.Film;
import org.galbetec.ihm.mediaplayer.OSDPanel;
import org.galbetec.ihm.mediaplayer.OSDRenderer;
import org.galbetec.util.ImageUtil;

/**
 * On-screen information of the film that plays: its poster, title, director and genre.
 */
public class VideoRenderer extends OSDRenderer {

	Font titleFont = new Font("Arial", Font.BOLD, 18);

	Font infoFont = new Font("Arial", Font.PLAIN, 12);

	String title;

	String[] lines;

	Image imageCache;

	public void setMedia(Film film) {
		setInfo(film == null ? null : film.getIcon(), film == null ? null : film.getDisplayTitle(),
				film == null ? null : new String[] { "R\u00e9alisateur: " + film.getDirector(), "Genre: " + film.getGenre() });
	}

	/** What is shown: an image (path or URL), a title and info lines; a null title shows nothing. */
	void setInfo(String imagePath, String title, String[] lines) {
		this.title = title;
		this.lines = lines;
		// The image is loaded here rather than on each paint; a null or empty path leaves no
		// image.
		imageCache = imagePath != null && !imagePath.equals("") ? ImageUtil.loadImage(ImageUtil.toUrl(imagePath)) : null;
	}

	@Override
	public void paintOSD(OSDPanel panel, Graphics g, Rectangle rect) {
		if (title == null) {
			return;
		}
		// narrow panels drop the image
		int xbase = panel.getWidth() < OSDPanel.OSDWIDTH ? 8 : 80;
		// From OSDWIDTH up, the text starts at x 80, to the right of the 66-pixel frame drawn at x
		// 5.
		if (xbase == 80) {
			if (imageCache != null) {
				g.drawImage(imageCache, 6, 6, 65, 65, panel);
			}
			g.setColor(Color.gray);
			g.draw3DRect(5, 5, 66, 66, false);
		}
		g.setColor(Color.white);
		FontMetrics fm = panel.getFontMetrics(titleFont);
		g.setFont(titleFont);
		drawString3D(g, title, xbase, 5 + fm.getAscent());
		fm = panel.getFontMetrics(infoFont);
		g.setFont(infoFont);
		int ybase = 30;
		// lines is never null when title is set through setMedia; each line sits 20 px below the
		// previous one, starting from y 30.
		for (String line : lines) {
			drawString3D(g, line, xbase, ybase + fm.getAscent());
			ybase += 20;
		}
		g.setColor(Color.white);
		g.fillRect(rect.x + 1, rect.y + 1, rect.width - 2, 2);
		g.fillRect(rect.x + 1, rect.height - 3, rect.width - 2, 2);
	}
}
