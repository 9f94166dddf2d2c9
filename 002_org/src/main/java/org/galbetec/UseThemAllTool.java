/*
 * Asks a UseThemAll service expected at localhost:8080 for a free HTTP port when the configured
 * one cannot be used, and hands that port back at exit. The static flag records whether a port was
 * borrowed: HomePlayer.startTomcat sets it, and releasePort contacts the service only when it is
 * set.
 */
package org.galbetec;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.galbetec.util.IOUtil;
import org.galbetec.util.StreamUtils;
import org.galbetec.util.WebUtil;

public class UseThemAllTool {

    /**
     * Plain static field with no synchronization; it is written during Tomcat start and read in
     * quit.
     */
    private static boolean useThemAllActivated = false;

    public static boolean isUseThemAllActivated() {
        return useThemAllActivated;
    }

    public static void setUseThemAllActivated(boolean useThemAllActivated) {
        UseThemAllTool.useThemAllActivated = useThemAllActivated;
    }

    /**
     * Sends a GET carrying the application name and version plus a logo path. It returns the
     * response body parsed as an int, or -1 on a 404, a body that is not an integer, or an I/O
     * failure. For example, "8081" gives 8081, while "8081\n" fails parseInt and gives -1.
     */
    public static int getFreePort() {
        URL utafp = null;
        try {
            String url = "http://localhost:8080/UseThemAll/getFreePort";
            url += "?name=" + WebUtil.urlEncode("HomePlayer " + HomePlayer.VERSIONSTR);
            url += "&logoUrl=" + WebUtil.urlEncode("/images/duke.gif");

            utafp = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) utafp.openConnection();
            // Only reads are limited to 4000 ms; no connect timeout is set here.
            conn.setReadTimeout(4000);
            conn.connect();
            if (conn.getResponseCode() == 404) {
                System.out.println("The application on the port 8080 seams to not be UseThemAll : the url " + utafp +
                        " returned a 404");
                return -1;
            }

            String portStr = StreamUtils.toString(conn.getInputStream());
            try {
                return Integer.parseInt(portStr);
            } catch (NumberFormatException e) {
                System.out.println("Bad response from UseTehmAll (??) : " + utafp + " returned " + portStr);
                return -1;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return -1;
        } catch (IOException e) {
            System.out.println("Error reading the url " + utafp);
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Does nothing unless a port was borrowed. A null response from the service is only logged.
     */
    public static void releasePort(int httpPort) {
        if (isUseThemAllActivated()) {
            String s = IOUtil.loadURLPage
                    ("http://localhost:8080/UseThemAll/releasePort?port=" + httpPort);
            if (s == null) {
                System.out.println("Problème lors de la libération du port pour UseThemAll");
            } else {
                System.out.println("Port realesed for UseThemAll. Response : " + s);
            }
        }

    }
}
