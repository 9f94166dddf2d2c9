/*
 * Sends the whole body of the media named by the "stream" parameter, choosing by prefix. An http
 * URL is fetched unless it points to a local address. An ftp URL is read only from the configured
 * FTP host, using the credentials in the URL. "mediaindex_N" picks entry N of the session
 * playlist, or the current media when there is none. Any other value is a local path that must lie
 * in the shared folders. Failures are only logged to standard output.
 */
package org.galbetec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.data.MediaItem;
import org.galbetec.util.FTPBrowser;
import org.galbetec.util.FreeNavService;
import org.galbetec.util.HPConf;
import org.galbetec.util.HPSession;
import org.galbetec.util.StreamUtils;
import org.galbetec.util.WebUtil;

public class GetFBStreamServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    protected void doGet(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        // A missing parameter yields null, which fails on the first prefix test and ends in the
        // catch below.
        String media = WebUtil.getParam(request, "stream", null);
        try {
            if (media.toLowerCase().startsWith("http")) {
                URL url = new URL(media);
                // The server fetches no address of this machine or the local network for a client.
                if (WebUtil.isLocalAddress(url)) {
                    response.sendError(HttpServletResponse.SC_FORBIDDEN);
                    return;
                }
                StreamUtils.copy(url.openStream(), response.getOutputStream());
            }
            else if (media.toLowerCase().startsWith("ftp")) {
                URL url = new URL(media);
                String host = url.getHost();
                // Only the box's disk, the FTP host of the settings, is read for a client.
                if (!host.equalsIgnoreCase(HPConf.getString(HPConf.FTP_HOST))) {
                    response.sendError(HttpServletResponse.SC_FORBIDDEN);
                    return;
                }
                String[] userInfo = url.getUserInfo().split(":");
                String path = url.getPath();
                FTPBrowser ftp = new FTPBrowser();
                ftp.login(host, userInfo[0],
                        (userInfo.length > 1) ? userInfo[1] : "");
                StreamUtils.copy(ftp.getInputStream(path), response
                        .getOutputStream());
                ftp.close();
            }
            else if (media.toLowerCase().startsWith("mediaindex_")) {
                // The number after the first underscore is the index, so "mediaindex_3" selects
                // element 3.
                int index = Integer
                        .parseInt(media.substring(media.indexOf("_") + 1));
                Vector<MediaItem> items = (Vector<MediaItem>) HPSession
                        .get("CURRENT_PLAYLIST");
                MediaItem item = null;
                // With no playlist in the session, the index is ignored and CURRENT_MEDIA is sent.
                if (items == null) {
                    item = (MediaItem) HPSession.get("CURRENT_MEDIA");
                }
                else {
                    item = items.elementAt(index);
                }

                // set header and download
                response
                        .setContentType(getServletContext().getMimeType(
                                item.getPath()));

                FileInputStream file = new FileInputStream(item.getPath());
                StreamUtils.copy(file, response.getOutputStream());
                file.close();
            }
            else {
                // Only files of the shared media folders are sent.
                if (!FreeNavService.isInServiceDirectories(new File(media))) {
                    response.sendError(HttpServletResponse.SC_FORBIDDEN);
                    return;
                }
                FileInputStream file = new FileInputStream(media);
                StreamUtils.copy(file, response.getOutputStream());
                file.close();
            }
        } catch (Exception e) {
            System.out.println("GetFBStreamServlet.doGet error: "
                    + e.getMessage());
        }
    }

}
