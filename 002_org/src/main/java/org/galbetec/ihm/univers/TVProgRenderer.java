/*
 * Paints channel and programme information onto an OSD panel. setProgram stores the channel, the
 * current programme and the next one, and loads the channel icon once; paintOSD then draws from
 * those fields on every repaint. Any of the three may be null, and paintOSD skips or replaces the
 * matching block of the drawing.
 */
package org.galbetec.ihm.univers;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import org.galbetec.data.FreeBoxTV;
import org.galbetec.ihm.mediaplayer.OSDPanel;
import org.galbetec.ihm.mediaplayer.OSDRenderer;
import org.galbetec.util.ImageUtil;
import org.galbetec.util.XMLTVProgram;

/**
 * Renderer pour afficher les infos TV dans l'OSD.
 * 
 **/

public class TVProgRenderer extends OSDRenderer {

  FreeBoxTV channel;
  XMLTVProgram prog;
  XMLTVProgram nextprog;

  Font titleFont = new Font("Arial", Font.BOLD, 18);
  Font infoFont = new Font("Arial", Font.PLAIN, 12);

  /**
   * Channel icon loaded in setProgram so that repaints never reload it; null whenever the channel
   * is null.
   */
  Image imageCache = null;

  /**
   * Settings du programmes et de la chaine
   * 
   * @param channel FreeBoxTV
   * @param prog XMLTVProgram
   * @param nextprog XMLTVProgram
   */
  public void setProgram(FreeBoxTV channel, XMLTVProgram prog, XMLTVProgram nextprog) {
    this.channel = channel;
    this.prog = prog;
    this.nextprog = nextprog;
    this.imageCache = channel == null ? null : ImageUtil.loadImage(ImageUtil.toUrl(channel.getIcon()));
  }

  /**
   * Dessin de l'OSD
   * 
   * @param panel OSDPanel composant d'affichage de l'OSD
   * @param g Graphics graphique a utiliser pour afficher
   * @param rect Rectangle dimensions du dessin
   */
  public void paintOSD(OSDPanel panel, Graphics g, Rectangle rect) {

    g.setColor(Color.white);

    // Panels at least OSDPanel.OSDWIDTH wide get an 80-pixel text indent, which leaves room for
    // the icon; narrower panels use 8 and the icon is not drawn.
    int xbase = (panel.getWidth() >= OSDPanel.OSDWIDTH ? 80 : 8);

    if (channel != null) {
      if (xbase == 80 && imageCache != null) {
        g.drawImage(imageCache, 6, 6, panel);
        g.setColor(Color.gray);
        // The sunken frame sits one pixel outside the image on each side: the image is at (6,6),
        // and the frame starts at (5,5) with the image's width and height plus one.
        g.draw3DRect(5, 5, imageCache.getWidth(null) + 1, imageCache.getHeight(null) + 1, false);
      }

      FontMetrics fm = panel.getFontMetrics(titleFont);
      g.setFont(titleFont);
      drawString3D(g, channel.getTitle(), xbase, 5 + fm.getAscent());
    }

    // Text rows sit 15 pixels apart starting at y = 25: the programme line, then the times and
    // progress bar, then the next programme.
    int ybase = 25;
    if (prog != null) {
      FontMetrics fm = panel.getFontMetrics(infoFont);
      g.setFont(infoFont);
      String txt = prog.getCategories() + ": " + prog.getTitle();
      drawString3D(g, txt, xbase, ybase + fm.getAscent());
    
      // Barre de progression 
      drawString3D(g, prog.getStartHour(), xbase, ybase + 15 + fm.getAscent());
      drawString3D(g, prog.getStopHour(), xbase + 140, ybase + 15 + fm.getAscent());
      int percent = prog.getPercent();
      g.setColor(Color.gray);
      g.fillRect(xbase + 35, ybase + 15 + 2, 100, 10);
      g.setColor(Color.yellow);      
      // The bar is 100 pixels wide, so percent maps straight to pixels; Math.min caps overruns, so
      // 130 percent fills the bar exactly as 100 does.
      g.fillRect(xbase + 35, ybase + 15 + 2, Math.min(percent, 100), 10);
      g.setColor(Color.white);
      g.drawRect(xbase + 35, ybase + 15 + 2, 100, 10);

    } else {
      FontMetrics fm = panel.getFontMetrics(infoFont);
      g.setFont(infoFont);
      String txt = "Programme non renseigné";
      drawString3D(g, txt, xbase, ybase + fm.getAscent());
    }

    if (nextprog != null) {
      FontMetrics fm = panel.getFontMetrics(infoFont);
      g.setFont(infoFont.deriveFont(Font.ITALIC));
      String txt = "A suivre: " + nextprog.getTitle();
      drawString3D(g, txt, xbase, ybase + 30 + fm.getAscent());
    }
    // Lignes de bordure haute et basse
    g.setColor(Color.white);
    g.fillRect(rect.x + 1, rect.y + 1, rect.width - 2, 2);
    // These 2-pixel lines are drawn last, so they lie over anything painted near the top and
    // bottom edges.
    g.fillRect(rect.x + 1, rect.height - 3, rect.width - 2, 2);
  }
}
