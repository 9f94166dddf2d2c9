/*
 * Picks a traffic map image for a numbered zone from three parallel arrays indexed by zone:
 * display titles, traffic map paths and background map paths on a fixed remote site. A zone with
 * no background is answered with the remote map's address. A zone with one gets a composite GIF in
 * the image cache directory, made of the cached background with the traffic map drawn over it.
 */
package org.galbetec.util;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import org.galbetec.util.gif.GIFEncoder;

public class InfoTrafficService
{

    /**
     * Indexed by the same zone number as infoCarte and infoFond, so the three arrays must keep the
     * same length and order.
     */
    private static String[] infoZone = {
            "France",
            "Ile de France",
            "Région Nord-Ouest",
            "Région Nord-Est",
            "Région Ouest",
            "Région Est",
            "Région Sud-Ouest",
            "Région Sud-Est",
            "IDF",
            "Paris",
            "IDF Nord-Ouest",
            "IDF Nord-Est",
            "IDF Sud-Ouest",
            "IDF Sud-Est",
            "Paris",
            "Paris Centre",
            "Paris Nord-Ouest",
            "Paris Nord-Est",
            "Paris Sud-Ouest",
            "Paris Sud-Est"
    };

    private static String[] infoCarte = {
            "/infotrafic/www/france_cgcr.gif",
            "" /* ie ile de france */,
            "/infotrafic/www/france_nocr.gif",
            "/infotrafic/www/france_necr.gif",
            "/infotrafic/www/france_ouestcr.gif",
            "/infotrafic/www/france_estcr.gif",
            "/infotrafic/www/france_socr.gif",
            "/infotrafic/www/france_secr.gif",
            "/infotrafic/www/idf_cgcr.gif" ,
            "Paris",
            "/infotrafic/www/idf_nocr.gif",
            "/infotrafic/www/idf_necr.gif",
            "/infotrafic/www/idf_socr.gif",
            "/infotrafic/www/idf_secr.gif",
            "/infotrafic/www/idf_pccr.gif",
            "/infotrafic/www/paris_cecr.gif",
            "/infotrafic/www/paris_nocr.gif",
            "/infotrafic/www/paris_necr.gif",
            "/infotrafic/www/paris_socr.gif",
            "/infotrafic/www/paris_secr.gif"
    };

    /**
     * An empty entry means the zone has no background, and getImagePath returns the remote map
     * directly.
     */
    private static String[] infoFond = {
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "/infotrafic/www/fond_idf_cg.gif",
            "",
            "/infotrafic/www/fond_idf_no.gif",
            "/infotrafic/www/fond_idf_ne.gif",
            "/infotrafic/www/fond_idf_so.gif",
            "/infotrafic/www/fond_idf_se.gif",
            "/infotrafic/www/fond_idf_pc.gif",
            "/infotrafic/www/fond_paris_ce.gif",
            "/infotrafic/www/fond_paris_no.gif",
            "/infotrafic/www/fond_paris_ne.gif",
            "/infotrafic/www/fond_paris_so.gif",
            "/infotrafic/www/fond_paris_se.gif"
    };

    /**
     * No bounds check: with 20 entries, a zone outside 0..19 throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getTitleZone(int zone)
    {

        return infoZone[zone];
    }

    public String getImagePath(int zone)
    {
        try {
            if (infoFond[zone].equals("")) {
                String path = "http://www.v-trafic.com" + infoCarte[zone];
                return path;
            } else {
                // superpose la carte du trafic sur le fond de carte
                BufferedImage imageFond = (BufferedImage) ImageUtil.loadImage(ImageUtil.getCachedResizedImageUrl(new URL("http://www.v-trafic.com" + infoFond[zone]), Integer.MAX_VALUE, Integer.MAX_VALUE, 255));
                BufferedImage imageTraffic = (BufferedImage) ImageUtil.loadImage(new URL("http://www.v-trafic.com" + infoCarte[zone]));
                Graphics g = imageFond.getGraphics();
                // Drawn at (0, 0) with no scaling, so the traffic map covers the background from
                // its top-left corner at its own size.
                g.drawImage(imageTraffic, 0, 0, null);

                // The file name is fixed, so each composite overwrites the previous one, and the
                // returned path always names the latest.
                File dst = new File(IOUtil.getImageCachePath(), "infotraffic.gif");
                FileOutputStream out = new FileOutputStream(dst);
                GIFEncoder.writeGIF(out, imageFond, 0);
                out.close();
                return dst.getAbsolutePath();
            }
        } catch (IOException e) {
            System.out.println("Erreur dans InfoTrafficService: " + e.getMessage());
        }
        return "";
    }

}
