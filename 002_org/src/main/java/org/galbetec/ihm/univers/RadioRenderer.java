/*
 * Paints the radio OSD: the station title and genre in white, plus the station icon in a framed
 * 65x65 box when the panel is at least OSDWIDTH wide. It then draws 2-pixel white bars along the
 * top and bottom of the given rectangle. setMedia stores the station and loads its icon once into
 * imageCache, so painting never reloads it.
 */
package org.galbetec.ihm.univers;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import org.galbetec.data.WEBRadio;
import org.galbetec.ihm.mediaplayer.OSDPanel;
import org.galbetec.ihm.mediaplayer.OSDRenderer;
import org.galbetec.util.ImageUtil;

public class RadioRenderer extends OSDRenderer {

    WEBRadio radio;
    Font titleFont = new Font("Arial", Font.BOLD, 18);
    Font infoFont = new Font("Arial", Font.PLAIN, 12);
    Image imageCache = null;

    public RadioRenderer() {
    }

    public void setMedia(WEBRadio radio) {
        this.radio = radio;
        // A null station clears the icon, and paintOSD then draws only the bars.
        if (radio == null) {
            imageCache = null;
            return;
        }
        String imgPath = radio.getIcon();
        // A local-server prefix on the icon URL is rewritten to a path relative to the working
        // directory before loading.
        imgPath = imgPath.replaceAll("http://127.0.0.1:8080/", "./");
        imageCache = ImageUtil.loadImage(ImageUtil.toUrl(imgPath));
    }

    @Override
    public void paintOSD(OSDPanel panel, Graphics g, Rectangle rect) {

        g.setColor(Color.white);
        // On a narrow panel the text starts at x 8 and no icon is drawn. On a wide panel it starts
        // at x 80, to the right of the framed box that spans 5 to 71.
        int xbase = panel.getWidth() < OSDPanel.OSDWIDTH ? 8 : 80;
        if (radio != null) {
            if (xbase == 80) {

                if (imageCache != null) {
                    g.drawImage(imageCache, 6, 6, 65, 65, panel);
                }
                g.setColor(Color.gray);
                g.draw3DRect(5, 5, 66, 66, false);
            }

            FontMetrics fm = panel.getFontMetrics(titleFont);
            g.setFont(titleFont);
            // The title's baseline is 5 plus the ascent, so its top sits at y 5. The genre line
            // below uses y 25 plus the ascent.
            drawString3D(g, radio.getTitle(), xbase, 5 + fm.getAscent());

            int ybase = 25;

            fm = panel.getFontMetrics(infoFont);
            g.setFont(infoFont);
            String txt = new StringBuilder("Genre: ").append(radio.getGenre()).toString();
            drawString3D(g, txt, xbase, ybase + fm.getAscent());
        }
        g.setColor(Color.white);
        g.fillRect(rect.x + 1, rect.y + 1, rect.width - 2, 2);
        g.fillRect(rect.x + 1, rect.height - 3, rect.width - 2, 2);
    }
}
