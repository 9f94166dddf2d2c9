/*
 * Builds a fixed list of news bulletin streams for four channels, with titles and addresses that
 * carry placeholders in braces of the form {format,letter,number}, passed through here unchanged.
 * Each bulletin has entries that differ only by that last number, 0, 1 or 2, and the entry with 0
 * is added only once the local hour has passed a threshold for that bulletin. No network access
 * happens here; the result depends only on the clock hour.
 */
package org.galbetec.util.tv;

import java.util.Calendar;
import java.util.Vector;

import org.galbetec.data.MediaItem;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.util.VideoWebModule;

public class JTPlaylist extends VideoWebModule.CachePlaylist {


    public JTPlaylist() {
        // Cached for one day, 86400000 milliseconds.
        super(86400000);
        setName("Les JT");
        setAutomatic(true);
    }


    /**
     * Same as the weather list helper except for the fixed genre "JT".
     */
    WEBVideoStream makeStream(String title, String channel, String url, String icon) {
        WEBVideoStream stream = new WEBVideoStream();
        stream.setTitle(title);
        stream.setChannel(channel);
        stream.setPath(url);
        stream.setIcon(icon);
        stream.setGenre("JT");
        return stream;
    }

    protected Vector<MediaItem> getMedias() {
        Vector<MediaItem> streams = new Vector<MediaItem>();

        // Hour 0 to 23 of the default time zone, read once so that every check in this call sees
        // the same value.
        int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        // Thresholds are 14 for the midday bulletins, 20 for the M6 Six' and the F3 19/20, and 21
        // for the F2 and TF1 evening news; the count is 18 before 14:00, 22 from 14 to 19, 24 at
        // 20 and 26 from 21 on.
        if (hourOfDay >= 14)
            streams.add(makeStream("13 heures de F2 du {EE dd,d,0}", "France 2", "http://videojts.francetv.fr/publicite/jt-asx.php?chaine=2&url=mms://sdmc.contents.edgestreams.net/horsgv/regions/siege/infos/f2/13h/HD_13h_{yyyyMMdd,d,0}.wmv", "./videotv/images/f2_13.gif"));
        streams.add(makeStream("13 heures de F2 du {EE dd,d,1}", "France 2", "http://videojts.francetv.fr/publicite/jt-asx.php?chaine=2&url=mms://sdmc.contents.edgestreams.net/horsgv/regions/siege/infos/f2/13h/HD_13h_{yyyyMMdd,d,1}.wmv", "./videotv/images/f2_13.gif"));
        streams.add(makeStream("13 heures de F2 du {EE dd,d,2}", "France 2", "http://videojts.francetv.fr/publicite/jt-asx.php?chaine=2&url=mms://sdmc.contents.edgestreams.net/horsgv/regions/siege/infos/f2/13h/HD_13h_{yyyyMMdd,d,2}.wmv", "./videotv/images/f2_13.gif"));

        if (hourOfDay >= 21)
            streams.add(makeStream("20 heures de F2 du {EE dd,d,0}", "France 2", "http://videojts.francetv.fr/publicite/jt-asx.php?chaine=2&url=mms://sdmc.contents.edgestreams.net/horsgv/regions/siege/infos/f2/20h/HD_20h_{yyyyMMdd,d,0}.wmv", "./videotv/images/f2_20.gif"));
        streams.add(makeStream("20 heures de F2 du {EE dd,d,1}", "France 2", "http://videojts.francetv.fr/publicite/jt-asx.php?chaine=2&url=mms://sdmc.contents.edgestreams.net/horsgv/regions/siege/infos/f2/20h/HD_20h_{yyyyMMdd,d,1}.wmv", "./videotv/images/f2_20.gif"));
        streams.add(makeStream("20 heures de F2 du {EE dd,d,2}", "France 2", "http://videojts.francetv.fr/publicite/jt-asx.php?chaine=2&url=mms://sdmc.contents.edgestreams.net/horsgv/regions/siege/infos/f2/20h/HD_20h_{yyyyMMdd,d,2}.wmv", "./videotv/images/f2_20.gif"));

        // The M6 addresses use the letter D in their placeholders where the titles and the other
        // channels use d; both are kept as written.
        if (hourOfDay >= 14)
            streams.add(makeStream("Le 12-50 de M6 du {EE dd,d,0}", "M6", "http://www.m6.fr/content/video/info/asx/National12_00_{ddMMyy,D,0}.asx", "./videotv/images/m6_1250.gif"));
        streams.add(makeStream("Le 12-50 de M6 du {EE dd,d,1}", "M6", "http://www.m6.fr/content/video/info/asx/National12_00_{ddMMyy,D,1}.asx", "./videotv/images/m6_1250.gif"));
        streams.add(makeStream("Le 12-50 de M6 du {EE dd,d,2}", "M6", "http://www.m6.fr/content/video/info/asx/National12_00_{ddMMyy,D,2}.asx", "./videotv/images/m6_1250.gif"));


        if (hourOfDay >= 20)
            streams.add(makeStream("Le Six' de M6 du {EE dd,d,0}", "M6", "http://www.m6.fr/content/video/info/asx/National_00_{ddMMyy,D,0}.asx", "./videotv/images/m6_6m.gif"));
        streams.add(makeStream("Le Six' de M6 du {EE dd,d,1}", "M6", "http://www.m6.fr/content/video/info/asx/National_00_{ddMMyy,D,1}.asx", "./videotv/images/m6_6m.gif"));
        streams.add(makeStream("Le Six' de M6 du {EE dd,d,2}", "M6", "http://www.m6.fr/content/video/info/asx/National_00_{ddMMyy,D,2}.asx", "./videotv/images/m6_6m.gif"));

        if (hourOfDay >= 14)
            streams.add(makeStream("Le 12/14 de F3 du {EE dd,d,0}", "France 3", "mms://sdmc.contents.edgestreams.net/horsgv/regions/siege/infos/f3/1214/HD_1214_{yyyyMMdd,d,0}.wmv", "./videotv/images/f3.gif"));
        streams.add(makeStream("Le 12/14 de F3 du {EE dd,d,1}", "France 3", "mms://sdmc.contents.edgestreams.net/horsgv/regions/siege/infos/f3/1214/HD_1214_{yyyyMMdd,d,1}.wmv", "./videotv/images/f3.gif"));
        streams.add(makeStream("Le 12/14 de F3 du {EE dd,d,2}", "France 3", "mms://sdmc.contents.edgestreams.net/horsgv/regions/siege/infos/f3/1214/HD_1214_{yyyyMMdd,d,2}.wmv", "./videotv/images/f3.gif"));

        if (hourOfDay >= 20)
            streams.add(makeStream("Le 19/20 de F3 du {EE dd,d,0}", "France 3", "mms://sdmc.contents.edgestreams.net/horsgv/regions/siege/infos/f3/1920/HD_1920_{yyyyMMdd,d,0}.wmv", "./videotv/images/f3.gif"));
        streams.add(makeStream("Le 19/20 de F3 du {EE dd,d,1}", "France 3", "mms://sdmc.contents.edgestreams.net/horsgv/regions/siege/infos/f3/1920/HD_1920_{yyyyMMdd,d,1}.wmv", "./videotv/images/f3.gif"));
        streams.add(makeStream("Le 19/20 de F3 du {EE dd,d,2}", "France 3", "mms://sdmc.contents.edgestreams.net/horsgv/regions/siege/infos/f3/1920/HD_1920_{yyyyMMdd,d,2}.wmv", "./videotv/images/f3.gif"));

        // The soir3 bulletin has only the entries numbered 1 and 2, never one numbered 0, whatever
        // the hour.
        streams.add(makeStream("Le soir3 de F3 du {EE dd,d,1}", "France 3", "mms://sdmc.contents.edgestreams.net/horsgv/regions/siege/infos/f3/soir3/HD_soir3_{yyyyMMdd,d,1}.wmv", "./videotv/images/f3.gif"));
        streams.add(makeStream("Le soir3 de F3 du {EE dd,d,2}", "France 3", "mms://sdmc.contents.edgestreams.net/horsgv/regions/siege/infos/f3/soir3/HD_soir3_{yyyyMMdd,d,2}.wmv", "./videotv/images/f3.gif"));

        // The TF1 addresses keep the placeholder numbered 0 in the directory part for all three
        // entries, and only the file name follows the entry's own number.
        if (hourOfDay >= 14)
            streams.add(makeStream("13 heures de TF1 du {EE dd,d,0}", "TF1", "http://s.tf1.fr/FluxJt/jt13d{ddMMyyyy,d,0}/jt13d{ddMMyyyy,d,0}.asx", "./videotv/images/tf1_13.gif"));
        streams.add(makeStream("13 heures de TF1 du {EE dd,d,1}", "TF1", "http://s.tf1.fr/FluxJt/jt13d{ddMMyyyy,d,0}/jt13d{ddMMyyyy,d,1}.asx", "./videotv/images/tf1_13.gif"));
        streams.add(makeStream("13 heures de TF1 du {EE dd,d,2}", "TF1", "http://s.tf1.fr/FluxJt/jt13d{ddMMyyyy,d,0}/jt13d{ddMMyyyy,d,2}.asx", "./videotv/images/tf1_13.gif"));

        if (hourOfDay >= 21)
            streams.add(makeStream("20 heures de TF1 du {EE dd,d,0}", "TF1", "http://s.tf1.fr/FluxJt/jt20d{ddMMyyyy,d,0}/jt20d{ddMMyyyy,d,0}.asx", "./videotv/images/tf1_20.gif"));
        streams.add(makeStream("20 heures de TF1 du {EE dd,d,1}", "TF1", "http://s.tf1.fr/FluxJt/jt20d{ddMMyyyy,d,0}/jt20d{ddMMyyyy,d,1}.asx", "./videotv/images/tf1_20.gif"));
        streams.add(makeStream("20 heures de TF1 du {EE dd,d,2}", "TF1", "http://s.tf1.fr/FluxJt/jt20d{ddMMyyyy,d,0}/jt20d{ddMMyyyy,d,2}.asx", "./videotv/images/tf1_20.gif"));


        return streams;
    }
}
