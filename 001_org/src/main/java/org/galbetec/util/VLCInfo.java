/*
 * Holds a snapshot of the media player's status, read from its local HTTP interface and
 * unmarshalled by XStream into this class and its nested audio, subtitle, chapter and title lists.
 * load() is the entry point: it builds a fresh instance on each call and falls back to an empty
 * default instance on any error. An instance maps the player's current node ID back to an entry of
 * the playlist stored in the session under CURRENT_PLAYLIST, using the first node ID, fetched on
 * demand from the playlist page, as the offset. Static helpers format second counts as clock
 * strings.
 */
package org.galbetec.util;

import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.data.MediaItem;

public class VLCInfo {

  /**
   * Leading and trailing groups are greedy and the dot stops at line breaks, so find() lands on
   * the first line holding an id tag and group 2 takes the text between that line's last opening
   * id tag and the closing tag after it.
   */
  private static Pattern firstItemIDPat =
      Pattern.compile("(.*)<id>(.*)</id>(.*)");

  public static String STATE_LOADING = "loading";

  public static String STATE_PLAYING = "playing";

  public static String STATE_STOP = "stop";

  public static String STATE_UNKNOWN = "unknown";

  public static String STATE_PAUSED = "paused";

  /**
   * Stays unknown unless the unmarshalled XML sets it; load() forces it to loading when the name
   * is still a placeholder.
   */
  protected String state = STATE_UNKNOWN;

  protected String currentNodeName = "";

  protected String currentNodeID = "0";

  protected String nextNodeID = "0";

  protected String prevNodeID = "0";

  /**
   * Null until getFirstNodeID() fetches and caches it, so the playlist page is requested at most
   * once per successful fetch on an instance.
   */
  protected String firstNodeID = null;

  protected int currentPlayTime = 0;

  protected int currentPlayLength = 0;

  protected Vector<AudioInfo> audioInfos = new Vector();

  protected Vector<SubTitleInfo> subTitleInfos = new Vector();

  protected Vector<ChapterInfo> chapterInfos = new Vector();

  protected Vector<TitleInfo> titleInfos = new Vector();

  protected VLCInfo() {

  }

  /**
   * Downloads the info page fully into memory before parsing, then lets XStream fill the fields by
   * name; any failure, including network or parse errors, yields a default instance whose state is
   * unknown and whose IDs are "0".
   */
  static VLCInfo load() throws VLCControl.VLCException {
    try {
      URL infoURl =
          new URL("http://127.0.0.1:" + VLCControl.getPort()
              + "/getinfo.html");
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      StreamUtils.copy(infoURl.openStream(), bout);
      ByteArrayInputStream bin =
          new ByteArrayInputStream(bout.toByteArray());
      XStream xstream = new XStream(new XstreamFixedDomDriver());
      // Limits which classes XStream will instantiate from the received XML to this application's
      // packages.
      xstream.allowTypesByWildcard(new String[] { "org.galbetec.**" });
      // These aliases must match the element names in the page, otherwise fromXML fails and the
      // default instance is returned.
      xstream.alias("VLCInfo", VLCInfo.class);
      xstream.alias("AudioInfo", AudioInfo.class);
      xstream.alias("SubTitleInfo", SubTitleInfo.class);
      xstream.alias("ChapterInfo", ChapterInfo.class);
      xstream.alias("TitleInfo", TitleInfo.class);
      VLCInfo info = (VLCInfo) xstream.fromXML(bin);
      // A literal placeholder name means the player has not resolved the item yet, so the instance
      // is marked loading and the name blanked.
      if (info.currentNodeName.equals("current_node_name")) {
        info.state = STATE_LOADING;
        info.currentNodeName = "";
      }
      return info;
    } catch (Exception e) {
      System.out.println("Error to get VLC Info.");
      return new VLCInfo();
    }
  }

  /**
   * Makes up to ten requests, since cpt is tested before increment and runs from 0 to 9, pausing
   * 300 ms after each; an interrupt restores the flag and stops retrying.
   */
  public static String getActuelFirstNodeID() throws VLCControl.VLCException {
    String pllist = null;
    int cpt = 0;

    while (pllist == null && cpt++ < 10) {
      pllist =
          IOUtil.loadURLPage("http://127.0.0.1:" + VLCControl.getPort()
              + "/vlccontrol.html?action=playlist");
      try {
        Thread.sleep(300);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        break;
      }
    }
    // "-1" means the page never loaded, while "0" below means it loaded but held no id tag.
    if (pllist == null)
      return "-1";

    Matcher matcher = firstItemIDPat.matcher(pllist);
    if (matcher.find())
      return matcher.group(2);
    return "0";

  }

  /**
   * Example: 3725 gives h=1, m=(3725-3600)/60=2, s=5, so "01:02:05"; 125 gives h=0, so the hour
   * part is dropped and the result is "02:05".
   */
  public static String getVLCTime(int time) {
    DecimalFormat dformat = new DecimalFormat("00");

    int h = time / 3600;
    int m = (time - (h * 3600)) / 60;
    int s = time % 60;
    return (h != 0 ? dformat.format(h) + ":" : "")//
        + dformat.format(m) + ":" + dformat.format(s);
  }

  /**
   * Shows the remaining time when a length is known, else the elapsed time; example: time 3725,
   * currentime 125 leaves 3600, giving "01-00-00".
   */
  public static String getVLCResTimeLCD(int time, int currentime) {
    DecimalFormat dformat = new DecimalFormat("00");
    int h = (time != 0 ? time - currentime : currentime) / 3600;
    int m =
        ((time != 0 ? time - currentime : currentime) - (h * 3600)) / 60;
    int s = (time != 0 ? time - currentime : currentime) % 60;
    return dformat.format(h) + "-" + dformat.format(m) + "-"
        + dformat.format(s);
  }

  public String getState() {
    return state;
  }

  /**
   * The name arrives URL-encoded and is decoded on each read.
   */
  public String getCurrentNodeName() {
    return WebUtil.urlDecode(currentNodeName);
  }

  public String getCurrentNodeID() {
    return currentNodeID;
  }

  public String getNextNodeID() {
    return nextNodeID;
  }

  public String getPrevNodeID() {
    return prevNodeID;
  }

  public int getCurrentPlayTime() {
    return currentPlayTime;
  }

  public int getCurrentPlayLength() {
    return currentPlayLength;
  }

  /**
   * A thrown exception leaves the field null, so the next call tries again; a returned "-1" or "0"
   * is cached.
   */
  public String getFirstNodeID() {
    if (firstNodeID == null)
      try {
        firstNodeID = getActuelFirstNodeID();
      } catch (VLCControl.VLCException e) {
        e.printStackTrace();
      }
    return firstNodeID;
  }

  /**
   * A media item stored in the session takes priority over the playlist lookup.
   */
  public MediaItem getCurrentMedia() {
    MediaItem media = (MediaItem) HPSession.get("CURRENT_MEDIA");
    if (media != null)
      return media;

    if (state.equals(VLCInfo.STATE_LOADING))
      return null; // no media info found the media for next chapter is loading

    List playlist = (List) HPSession.get("CURRENT_PLAYLIST");
    if (playlist == null)
      return null; // Cas d'un lecture direct d'un fichier VLC

    try {
      // A null first ID makes parseInt throw NumberFormatException, which is caught below and
      // yields null.
      int firstPos = Integer.parseInt(getFirstNodeID());
      int currentPos = Integer.parseInt(getCurrentNodeID());
      // Node IDs are assumed consecutive from the first item; example: first 5, current 7 gives
      // index 2, the third playlist entry.
      int playListPos = currentPos - firstPos;
      if (playListPos < 0 || playListPos >= playlist.size())
        return null;

      return (MediaItem) playlist.get(playListPos);
    } catch (NumberFormatException e) {
      System.out.println("Error : VLC info invalid");
      return null;
    }
  }

  /**
   * Never returns null, so callers can iterate without a check.
   */
  public List getCurrentPlayList() {
    List playlist = (List) HPSession.get("CURRENT_PLAYLIST");
    if (playlist == null)
      return new ArrayList();
    else
      return playlist;
  }
  /**
   * Shared shape of the four track lists; id, name and selected are filled by XStream from the
   * XML, and the name is URL-decoded on read.
   */
  public class GenericInfo {
    int id;

    String name;

    boolean selected;

    GenericInfo() {
    }

    public int getId() {
      return id;
    }

    public String getName() {
      return WebUtil.urlDecode(name);
    }

    public boolean isSelected() {
      return selected;
    }
  }

  public class AudioInfo extends GenericInfo {
    AudioInfo() {
      super();
    }
  }

  public class SubTitleInfo extends GenericInfo {
    SubTitleInfo() {
      super();
    }
  }

  public class ChapterInfo extends GenericInfo {
    ChapterInfo() {
      super();
    }
  }

  public class TitleInfo extends GenericInfo {
    TitleInfo() {
      super();
    }
  }

  public Vector<AudioInfo> getAudioInfos() {
    return audioInfos;
  }

  public Vector<ChapterInfo> getChapterInfos() {
    return chapterInfos;
  }

  public Vector<SubTitleInfo> getSubTitleInfos() {
    return subTitleInfos;
  }

  public Vector<TitleInfo> getTitleInfos() {
    return titleInfos;
  }
}
