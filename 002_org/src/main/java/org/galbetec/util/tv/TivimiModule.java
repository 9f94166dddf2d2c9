/*
 * Discovers playlists from a remote XML service in two stages: initPlaylists fetches the channel
 * list and, for each channel but id "6", parseChannel fetches that channel's playlists and
 * registers one TivimiPlaylist per entry. Each playlist fetches its own video list only when its
 * media are requested. Every response has "/>" replaced by a newline first, so each self-closing
 * element sits on its own line for the line-bound regular expressions.
 */
package org.galbetec.util.tv;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.util.IOUtil;
import org.galbetec.util.VideoWebModule;

public class TivimiModule extends VideoWebModule {

    /**
     * Groups capture attribute values; a line matches only if an attribute starting with "de"
     * follows nom, so <channel id="3" nom="Cinema" desc=...> gives "3" and "Cinema". The greedy .*
     * in each group takes the last closing quote before the next literal, not the first.
     */
    static final Pattern PAT1 = Pattern.compile(".*<channel id=\"(.*)\" nom=\"(.*)\" de.*");
    static final Pattern PAT2 = Pattern.compile(".*<playlist id=\"(.*)\" nom=\"(.*)\" de.*");
    static final Pattern PAT3 = Pattern.compile(".*<video id=\".*\" titre=\"(.*)\" vignette=\"(.*)\" fichierLD.* fichierHD=\"(.*)\" refLabel=.*");

    static TivimiModule instance = new TivimiModule();

    public static TivimiModule shareInstance() {
        return instance;
    }

    protected void initPlaylists() {
        String channels = IOUtil.loadURLPage("http://www.tivimi.fr/channels.xml");
        // A failed channel fetch leaves the module with no playlists and no error raised.
        if (channels == null)
            return;

        channels = channels.replaceAll("/>", "\n");

        Matcher m1 = PAT1.matcher(channels);

        while (m1.find()) {
            String id = m1.group(1);
            String name = m1.group(2);

            // Channel id "6" is compared as text and never gets its playlists loaded.
            if (id.equals("6")) continue;

            parseChannel(id, name);
        }
    }

    /**
     * Same fill loop as the TV module, but over this instance's own playlists.
     */
    public void initCache() {
        Vector playlisttv = getPlaylists();

        for (int i = 0; i < playlisttv.size(); i++) {
            MediaPlayList playlist = (MediaPlayList) playlisttv.get(i);
            playlist.getFullMediaItems(null);
        }
    }

    /**
     * Inner, non-static class, so each playlist keeps a reference to the module that created it.
     */
    public class TivimiPlaylist extends VideoWebModule.CachePlaylist {

        /**
         * Playlist id from the service, sent as the cplaylist query value.
         */
        String id;

        public TivimiPlaylist(String title, String id) {
            super(86400000);
            setName(title);
            setAutomatic(true);
            this.id = id;
        }

        protected Vector<MediaItem> getMedias() {
            Vector<MediaItem> streams = new Vector<MediaItem>();

            String videosURL = "http://www.tivimi.fr/videos.xml?cplaylist=" + id;

            String videos = IOUtil.loadURLPage(videosURL);
            if (videos == null)
                return streams;

            String rootUrlImg = "http://a69.g.akamai.net/n/69/10688/v1/img5.allocine.fr/acmedia";
            String rootUrlPath = "http://a69.g.akamai.net/n/69/31971/v1/mediaplayer.allocine.fr";

            // Same line splitting as the channel list, needed for PAT3 to match one video per
            // line.
            videos = videos.replaceAll("/>", "\n");

            Matcher m1 = PAT3.matcher(videos);

            while (m1.find()) {
                String vname = m1.group(1);
                String vimg = m1.group(2);
                String vurl = m1.group(3);

                WEBVideoStream video = new WEBVideoStream();

                video.setTitle(vname);
                video.setChannel("tivimi by ALLOCINE");
                // The vignette value is appended to the image root, and the fichierHD value to the
                // media root with ".flv" added.
                video.setIcon(rootUrlImg + vimg);
                video.setPath(rootUrlPath + vurl + ".flv");

                streams.add(video);
            }

            return streams;
        }
    }

    /**
     * Names each playlist "channel - playlist" and registers it on this module; a failed fetch
     * adds nothing for that channel.
     */
    public void parseChannel(String cid, String cname) {
        String playlistsPage = IOUtil.loadURLPage("http://www.tivimi.fr/playlists.xml?cchannel=" + cid);
        if (playlistsPage == null)
            return;

        playlistsPage = playlistsPage.replaceAll("/>", "\n");

        Matcher m1 = PAT2.matcher(playlistsPage);

        while (m1.find()) {
            String pid = m1.group(1);
            String pname = m1.group(2);

            TivimiPlaylist playlist = new TivimiPlaylist(cname + " - " + pname, pid);
            addPlaylist(playlist);
        }
    }
}
