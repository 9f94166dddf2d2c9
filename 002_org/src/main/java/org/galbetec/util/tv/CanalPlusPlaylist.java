/*
 * Builds Canal+ playlists by scraping one web page per show for image tags whose file names hold a
 * show tag and a key, and turning each match into a stream with a flv path and a date title. Pages
 * come through loadURLPage, which follows Location headers and empty responses recursively, passes
 * on the name=value part of each Set-Cookie header, and gives up when an address and cookie pair
 * repeats. Each nested subclass only supplies the page address, tag, title prefix, genre and cache
 * lifetime in milliseconds (3600000 is one hour, 86400000 one day).
 */
package org.galbetec.util.tv;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.data.MediaItem;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.tsbrowser.URLContent;
import org.galbetec.util.VideoWebModule;

public abstract class CanalPlusPlaylist extends VideoWebModule.CachePlaylist {

    /**
     * Entry point without a cookie; a malformed address yields "" rather than null, which
     * getMedias does not stop on but which simply produces no matches and an empty list.
     */
    String loadURLPage(String uri) {
        try {
            return loadURLPage(new URL(uri), null);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
    }

    String loadURLPage(URL uri, String cookie) {
        return loadURLPage(uri, cookie, new HashSet<String>());
    }

    /**
     * The visited set is created once per top-level call and shared down the whole redirect chain;
     * the method returns null on a repeated hop or on any exception, and the page text otherwise.
     */
    private String loadURLPage(URL uri, String cookie, Set<String> visited) {

        // The same address requested again with the same cookie would repeat forever.
        if (!visited.add(uri + " " + cookie))
            return null;

        try {

            URLContent url = new URLContent(uri);


            if (cookie != null)
                url.setRequestHeader("Cookie", cookie);

            HttpURLConnection http = url.connect();

            String location = http.getHeaderField("Location");
            // An empty body (length 0, not the -1 reported when the length is unknown) is retried
            // at the same address, so the retry differs only by the cookie the server just set; if
            // that cookie is unchanged the visited check ends the loop.
            if (location != null || http.getContentLength() == 0) {
                URL redirect;
                if (location != null)
                    redirect = location.startsWith("http") ? new URL(location) : new URL(uri, location);
                else
                    redirect = uri;

                // The outgoing cookie is replaced, not merged: a hop without Set-Cookie continues
                // with no cookie at all.
                cookie = http.getHeaderField("Set-Cookie");
                if (cookie != null)
                    cookie = cookie.substring(0, cookie.indexOf(";"));

                return loadURLPage(redirect, cookie, visited);
            } else {

                url.read();
                String page = url.getStringContents();
                return page;
            }
        } catch (Exception e) {
            System.out.println("Error loading " + uri + " : " + e);
            return null;
        }
    }

    protected Vector<MediaItem> getMedias(String pageurl, String emtag, String emtitle, String genre) {
        Vector<MediaItem> streams = new Vector<MediaItem>();

        String page = loadURLPage(pageurl);
        if (page == null)
            return streams;

        // The page is cut down to the span from 100 characters before the first occurrence of the
        // tag to 100 after the last, so a tag at 500 and 2000 keeps substring(400, 2100); with no
        // occurrence the whole page is kept.
        int findex = page.indexOf(emtag);
        int lindex = page.lastIndexOf(emtag);
        page = page.substring(findex == -1 ? 0 : findex - 100, lindex == -1 ? page.length() : lindex + 100);

        // Without DOTALL, each .* stays on one line, and the greedy leading .* means at most one
        // match per line, its last image; group 1 is the image address up to the tag and group 2
        // the key between the tag and "_image_L.jpg".
        Pattern pat = Pattern.compile(".*img.*src=\"(.*)" + emtag + "(.*)_image_L.jpg\".*");

        Matcher m = pat.matcher(page);

        while (m.find()) {
            String key = m.group(2);

            String url = "http://vod-flash.canalplus.fr/" + emtag + key + "_video_H.flv";

            // The first six key characters are read as pairs in reverse order, so a key starting
            // "090315" gives the title date "15/03/09".
            String date = key.substring(4, 6) + "/" + key.substring(2, 4) + "/" + key.substring(0, 2);

            String title = emtitle + " DU " + date;

            WEBVideoStream stream = new WEBVideoStream();

            stream.setTitle(title);
            stream.setChannel("Canal+");
            stream.setPath(url);
            // The icon is rebuilt from both groups around the tag, reproducing the matched image
            // address.
            stream.setIcon(m.group(1) + emtag + m.group(2) + "_image_L.jpg");
            stream.setGenre(genre);

            streams.add(stream);
        }

        return streams;
    }

    /**
     * The cache lifetime goes straight to CachePlaylist; name and automatic flag are set for every
     * show the same way.
     */
    public CanalPlusPlaylist(String name, long timeCacheValid) {
        super(timeCacheValid);
        setName(name);
        setAutomatic(true);
    }

    /**
     * Each show subclass is only a fixed set of arguments to the shared scraper; adding a show
     * means another subclass with its own page, tag, title and genre.
     */
    public static class Guignol extends CanalPlusPlaylist {
        public Guignol() {
            super("Les Guignols", 3600000);
        }

        protected Vector<MediaItem> getMedias() {
            return getMedias("http://www.canalplus.fr/index.php?pid=1784", "LES_GUIGNOLS_EMISSION_", "LES GUIGNOLS", "Humour");
        }
    }

    public static class Zapping extends CanalPlusPlaylist {
        public Zapping() {
            super("Le Zapping", 3600000);
        }

        protected Vector<MediaItem> getMedias() {
            return getMedias("http://www.canalplus.fr/c-infos-documentaires/pid1830-c-zapping.html", "ZAPPING_EMISSION_", "ZAPPING", "Divers");
        }
    }

    public static class BoiteAQuestion extends CanalPlusPlaylist {
        public BoiteAQuestion() {
            super("La boîte à question", 3600000);
        }

        protected Vector<MediaItem> getMedias() {
            return getMedias("http://www.canalplus.fr/c-humour/pid1786-c-la-boite-a-questions.html", "LA_BOITE_A_QUESTIONS_EMISSION_", "LA BOITE A QUESTIONS", "Divers");
        }
    }

    public static class Pepites extends CanalPlusPlaylist {
        public Pepites() {
            super("Pépites sur le net", 86400000);
        }

        protected Vector<MediaItem> getMedias() {
            return getMedias("http://www.canalplus.fr/c-humour/pid1778-c-pepites-sur-le-net.html", "PEPITES_SUR_LE_NET_EMISSION_", "PEPITES", "Divers");
        }
    }

     public static class LeMeilleur extends CanalPlusPlaylist {
        public LeMeilleur() {
            super("C+ le meilleur", 3600000);
        }

        protected Vector<MediaItem> getMedias() {
            return getMedias("http://www.canalplus.fr/index.php?pid=1831", "LE_MEILLEUR_DU_HIER_EMISSION_", "LE MEILLEUR", "Divers");
        }
    }

    public static class SAV extends CanalPlusPlaylist {
        public SAV() {
            super("SAV des emissions", 3600000);
        }

        protected Vector<MediaItem> getMedias() {
            return getMedias("http://www.canalplus.fr/c-humour/pid1782-c-sav-des-emissions.html", "SAV_EMISSION_", "SAV", "Humour");
        }
    }

     public static class Groland extends CanalPlusPlaylist {
        public Groland() {
            super("Groland", 86400000);
        }

        protected Vector<MediaItem> getMedias() {
            return getMedias("http://www.canalplus.fr/c-humour/pid1787-c-groland.html", "GROLAND_EMISSION_", "GROLAND", "Humour");
        }
    }


}
