/*
 * Returns the same three weather streams on every call, for France 2, France 3 and TF1, with genre
 * "Meteo" and a one-day cache. Only the titles carry a date placeholder; the addresses are fixed,
 * so each refresh yields the same paths.
 */
package org.galbetec.util.tv;

import java.util.Vector;

import org.galbetec.data.MediaItem;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.util.VideoWebModule;

public class MeteoPlaylist extends VideoWebModule.CachePlaylist {

    public MeteoPlaylist() {
        super(86400000);
        setName("Les Meteos");
        setAutomatic(true);
    }

    WEBVideoStream makeStream(String title, String channel, String url, String icon) {
        WEBVideoStream stream = new WEBVideoStream();
        stream.setTitle(title);
        stream.setChannel(channel);
        stream.setPath(url);
        stream.setIcon(icon);
        stream.setGenre("Meteo");
        return stream;
    }

    /**
     * No network or clock access; the list always has exactly three items in this order.
     */
    protected Vector<MediaItem> getMedias() {
        Vector<MediaItem> streams = new Vector<MediaItem>();

        streams.add(makeStream("La météo de F2 du {EE dd,d,1}", "France 2", "mms://a988.v101995.c10199.e.vm.akamaistream.net/7/988/10199/3f97c7e6/ftvigrp.download.akamai.com/10199/horsgv/regions/siege/france2/meteo/meteo_GT.wmv", "./videotv/images/f2.gif"));
        streams.add(makeStream("La météo de F3 du {EE dd,d,1}", "France 3", "mms://a988.v101995.c10199.e.vm.akamaistream.net/7/988/10199/3f97c7e6/ftvigrp.download.akamai.com/10199/horsgv/regions/siege/france3/meteo/meteo_GT.wmv", "./videotv/images/f3.gif"));
        streams.add(makeStream("La météo de TF1 du {EE dd,d,1}", "TF1", "http://s.tf1.fr/mmdia/v/52/0/1746520g.asx", "./videotv/images/tf1_meteo.gif"));

        return streams;
    }
}
