/*
 * Streams media to HTTP clients, picking the source from the decoded path info: the session
 * playlist, a remote http URL relayed through this server, or a local file inside the shared
 * folders. A local file is sent only as a single byte range. A playlist is sent as one continuous
 * audio/mpeg body. MP3 entries are copied as they are, while other formats are transcoded by one
 * VLC player shared by all instances, which writes a temporary file that is read as it grows.
 * Calls to that transcoding are serialized on the class lock, because the player and the temp file
 * are shared.
 */
package org.galbetec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.data.Music;
import org.galbetec.ihm.mediaplayer.PlayerInterface;
import org.galbetec.tsbrowser.URLContent;
import org.galbetec.util.FreeNavService;
import org.galbetec.util.HPSession;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StreamUtils;
import org.galbetec.util.StringUtil;
import org.galbetec.util.VLCControl;
import org.galbetec.util.WebUtil;

public class DirectStreamServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    /**
     * Holds an inclusive byte interval taken from a Range header: start 0 and end 499 cover 500
     * bytes.
     */
    class ByteRange {
        long start;

        long end;

        public long getEnd() {
            return end;
        }

        public void setEnd(long end) {
            this.end = end;
        }

        public long getStart() {
            return start;
        }

        public void setStart(long start) {
            this.start = start;
        }

        public ByteRange(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Shared by every servlet instance and created lazily by createRecorder; it stays null when
     * the VLC lookup throws.
     */
    private static PlayerInterface wvlcRecorder = null;

    private void createRecorder() {
        try {
            if (wvlcRecorder == null) {
                wvlcRecorder = VLCControl.getVLCComponent().getPlayer();
                wvlcRecorder.setAutoDestroy(true);
            }
        } catch (Exception e) {
            System.out.println("VLC path not configurated.");
            System.out.println("Can't start recoder.");
        }
    }

    /**
     * Returns true only when copying to out threw, for example when the client went away; it
     * returns false when the player finished or never wrote more than 512 KiB, in which case
     * nothing is sent.
     */
    private boolean streamVLC(Music m, OutputStream out)
            throws IOException, InterruptedException {
        File tempFile = new File(IOUtil.getHPUserHome(), "musicStream.mp3");

        boolean interrupted = false;

        createRecorder();

        // The player is stopped and its playlist cleared before the temp file is deleted, so
        // output left by an earlier run is removed and the new run starts from an empty file.
        wvlcRecorder.stop();

        wvlcRecorder.clearPlaylist();
        // destroy file
        while (tempFile.exists()) {
            tempFile.delete();
            Thread.sleep(100);
        }

        // VLC output option: transcode the audio to MP3 at 128 kbit/s and write the raw stream
        // into the temp file.
        String sout = "sout=#transcode{acodec=mp3,ab=128}:duplicate{dst=std{access=file,mux=raw,url=\""
                + tempFile.getAbsolutePath() + "\"}}";
        wvlcRecorder.add(m.getPlayPath(), new String[] { sout });

        wvlcRecorder.play();

        System.out.println("PLAY : " + m.getPlayPath());

        // wait 512k of data
        while (tempFile.length() <= 512 * 1024) {
            Thread.sleep(100);
            if (!wvlcRecorder.isPlaying())
                break;// end of stream
        }

        // if stream is not stopped
        if (tempFile.length() > 512 * 1024) {
            System.out.println("STREAM : " + m.getPlayPath());
            FileInputStream in = null;
            try {
                in = new FileInputStream(tempFile);
                byte[] buf = new byte[8192];
                // Reads the end of the growing file. isPlaying is sampled before each read, so
                // after the player stops one more read drains the bytes written last; the loop
                // exits only when a read returns nothing and the player had already stopped.
                while (true) {
                    boolean playing = wvlcRecorder.isPlaying();
                    int n = in.read(buf);
                    if (n > 0)
                        out.write(buf, 0, n);
                    else if (!playing)
                        break;
                    else
                        Thread.sleep(100);
                }
                in.close();
            } catch (Exception e) {
                interrupted = true;
                System.out.println("INTERRUPT : " + m.getPlayPath());
            } finally {
                if (in != null)
                    in.close();
            }
        }

        // Cleanup runs on every path, so the next call finds an idle player and no temp file.
        wvlcRecorder.stop();
        wvlcRecorder.clearPlaylist();
        while (tempFile.exists()) {
            tempFile.delete();
            Thread.sleep(100);
        }
        System.out.println("STOP : " + m.getPlayPath());

        return interrupted;
    }

    /**
     * Content-Length is the sum of the source file sizes and is sent only when every entry ends in
     * .mp3, since transcoded output has a different size: two MP3s of 3,000,000 and 4,000,000
     * bytes give 7000000.
     */
    @SuppressWarnings("unchecked")
    protected void streamPlaylist(HttpServletRequest request,
            HttpServletResponse response) {
        // calc length
        List<Music> playlist = (List<Music>) HPSession.get("CURRENT_PLAYLIST");
        long transfertLength = 0;
        boolean knownLength = true;
        for (Music m : playlist) {
            transfertLength += new File(m.getPath()).length();
            if (!m.getPath().toLowerCase().endsWith(".mp3"))
                knownLength = false;
        }

        // set header
        String mimeType = "audio/mpeg";
        response.setContentType(mimeType);
        if (knownLength)
            response.addHeader("Content-Length", Long.toString(transfertLength));

        // stream all
        for (Music m : playlist) {
            try {
                // Records the entry being sent under CURRENT_MEDIA, which GetFBStreamServlet reads
                // when no playlist is set.
                HPSession.set("CURRENT_MEDIA", m);
                if (m.getPath().toLowerCase().endsWith(".mp3")) {
                    FileInputStream in = new FileInputStream(
                            new File(m.getPath()));
                    StreamUtils.copy(in, response.getOutputStream());
                    in.close();
                } else {
                    boolean interrupted;
                    // Holds the class lock for the whole transcode, so a second client waits until
                    // the first has finished or been interrupted.
                    synchronized (DirectStreamServlet.class) {
                        interrupted = streamVLC(m,
                                response.getOutputStream());
                    }
                    if (interrupted)
                        break;
                }
            } catch (Exception e) {
                break;
            }
        }
    }

    /**
     * Returns null when the header is absent or does not start with "bytes". Otherwise each
     * comma-separated piece loses its first six characters and is split at the dash: "bytes=0-499"
     * gives 0..499, and "bytes=100-" with dataLen 1000 gives 100..999.
     */
    private ArrayList<ByteRange> parseRange(String str, long dataLen) {
        ArrayList<ByteRange> l = null;

        if (str == null || !str.startsWith("bytes"))
            return l;

        l = new ArrayList<ByteRange>(8);

        String ranges[] = str.split(",");

        for (String r : ranges) {
            //
            // cut the "bytes=" prefix
            //
            r = r.substring(6);

            int dashPos = r.indexOf('-');

            // need a long!!!
            long end = dataLen - 1;

            long start = Long.parseLong(r.substring(0, dashPos));

            // A dash as the last character means an open-ended range, so end keeps dataLen - 1.
            if (dashPos < r.length() - 1) {
                end = Long.parseLong(r.substring(dashPos + 1, r.length()));
            }

            l.add(new ByteRange(start, end));
        }

        return l;
    }

    /**
     * Answers 501 unless exactly one range was parsed, so a request without a Range header is not
     * served. For 100..999 of a 1000-byte file it sends 900 bytes with "Content-Range: bytes
     * 100-999/1000" and status 206.
     */
    protected void streamFile(String path, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        long fullSize = new File(path).length();
        String rangeHeader = request.getHeader("range");

        ArrayList<ByteRange> ranges = parseRange(rangeHeader, fullSize);

        // only a single byte range is supported
        if (ranges == null || ranges.size() != 1) {
            response.setStatus(HttpServletResponse.SC_NOT_IMPLEMENTED);
            return;
        }

        ByteRange range = ranges.get(0);
        long start = range.getStart();
        long end = range.getEnd();
        long transfertLength = (end - start) + 1;

        String mimeType = getServletContext().getMimeType(path);
        response.setContentType(mimeType);
        response.setHeader("Content-Range", "bytes " + start + "-" + end + "/"
                + fullSize);
        response.addHeader("Content-Length", Long.toString(transfertLength));
        response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);

        FileInputStream in = new FileInputStream(new File(path));

        FileChannel ch = in.getChannel();

        WritableByteChannel out = Channels.newChannel(response
                .getOutputStream());

        // Copies straight from file offset start into the response channel, without a user-space
        // buffer.
        ch.transferTo(start, transfertLength, out);

        in.close();
    }

    /**
     * Maps each normalized URL to its latest URLContent. It is an instance field shared by all
     * requests to this servlet.
     */
    Hashtable contentsLengh = new Hashtable();

    protected void streamURL(String path, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        path = StringUtil.gsub(path, ":/", "://");
        // The server fetches no address of this machine or the local network for a client.
        if (WebUtil.isLocalAddress(new URL(path))) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        // A new request for the same URL, such as a seek, closes the previous connection's stream
        // before opening a fresh one.
        URLContent url = (URLContent) contentsLengh.get(path);
        if (url != null)
            url.getInputStream().close();

        url = new URLContent(path);
        contentsLengh.put(path, url);

        // The client's Range header is forwarded, and the remote Content-Range and Content-Length
        // are echoed back. The status is always 206 and the type is always video/x-msvideo.
        url.setRequestHeader("range", request.getHeader("range"));
        url.connect();

        String mimeType = "video/x-msvideo";
        response.setHeader("Content-Range", url.getHttpConnect().getHeaderField("Content-Range"));
        response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
        response.setContentType(mimeType);
        response.addHeader("Content-Length", url.getHttpConnect().getHeaderField("Content-Length"));
        contentsLengh.put(path, url);
        // Copy errors, such as a client disconnect, are swallowed.
        try {
            StreamUtils.copy(url.getInputStream(), response.getOutputStream());
        } catch (Exception e) {

        }
    }

    @Override
    protected void doGet(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        // On Windows the leading slash is dropped, so "/C:/media/a.mp3" becomes "C:/media/a.mp3".
        // The result is then URL-decoded and matched in order: the literal CURRENT_PLAYLIST, then
        // a case-insensitive "http:" prefix, then a shared-folder file, and 403 for anything else.
        String rpath = (IOUtil.isWin()) ? request.getPathInfo().substring(
                "/".length()) : request.getPathInfo();
        String path = WebUtil.urlDecode(rpath);

        if (path.equals("CURRENT_PLAYLIST")) {
            streamPlaylist(request, response);
        } else if (path.toLowerCase().startsWith("http:")) {
            streamURL(path, request, response);
        } else if (FreeNavService.isInServiceDirectories(new File(path))) {
            streamFile(path, request, response);
        } else {
            // Only files of the shared media folders are sent.
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
        }
    }
}
