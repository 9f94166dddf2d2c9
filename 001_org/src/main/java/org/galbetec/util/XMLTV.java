/*
 * Imports TV listings in XMLTV form and answers what is on a channel now or next. update() scans
 * the file line by line, building channels and programmes with regexes, and either writes them
 * through HPDB or merges them into per-channel XML files under the progtv directory plus a
 * channels.xml index. A lazily created singleton holds the channel list read from HPDB and a cache
 * of channels for a set of bouquets. Writing the files resets that singleton so the next
 * shareInstance() call rereads the channels, and the lookups by name read the channel from HPDB on
 * each call.
 */
package org.galbetec.util;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.data.FreeBoxTV;
import org.galbetec.database.HPDB;

public class XMLTV {

  /**
   * The aliases set the element names used in the saved channel files and in channels.xml, so
   * files written here and readers of them must agree.
   */
  private static XStream getExternalXMLFormatter() {
    XStream xstream = new XStream(new XstreamFixedDomDriver());
    xstream.allowTypesByWildcard(new String[] { "org.galbetec.**" });
    xstream.alias("Medias", Vector.class);
    xstream.alias("Channel", XMLTVChannel.class);
    xstream.alias("Programme", XMLTVProgram.class);
    return xstream;
  }

  private static XMLTV instance = null;

  private Vector<XMLTVChannel> channels = null;

  /**
   * Filled by loadBouquetProg and searched by getChannel; it is not refreshed until
   * clearBouquetProg empties it.
   */
  private Vector<XMLTVChannel> cacheProg = new Vector();

  private XMLTV() {
  }

  /**
   * A failed read leaves an empty channel list rather than a null, so getChannels() callers can
   * iterate safely.
   */
  public static XMLTV shareInstance() {
    if (instance == null) {
      instance = new XMLTV();
      try {
        instance.channels = HPDB.readChannels();
      } catch (Exception e) {
        System.out.println("Unable to read channels");
        e.printStackTrace();
        instance.channels = new Vector();
      }
    }
    return instance;
  }

  /**
   * A non-empty cache makes this a no-op even for different bouquets; call clearBouquetProg first
   * to load another set. Channels that fail to load are skipped.
   */
  public void loadBouquetProg(String[] bouquets) {
    // Si cache prog deja rempli , ne rien faire
    if (cacheProg.size() == 0) {
      for (int i = 0; bouquets != null && i < bouquets.length; i++) {
        XMLTVChannel channel = loadChannel(bouquets[i]);
        if (channel != null)
          cacheProg.add(channel);
      }
    }
  }

  public void clearBouquetProg() {
    cacheProg.removeAllElements();
  }

  /**
   * With db true the program table is reset, then channels and programmes are inserted as parsed;
   * with db false channels are collected and written to files at the end. Channels must precede
   * their programmes in the file, because parseProgram looks the channel up in channelsHash and
   * drops programmes whose channel has not been seen yet.
   */
  public static void update(File file, boolean db) throws IOException {
    BufferedReader reader =
        new BufferedReader(new InputStreamReader(new FileInputStream(file),
            "UTF-8"));
    Hashtable<String, XMLTVChannel> channelsHash =
        new Hashtable<String, XMLTVChannel>();
    Vector<XMLTVChannel> channels =
        new Vector<XMLTVChannel>();
    if (db) {
      try {
        HPDB.resetTVProgram();
      } catch (Exception e) {
        System.out.println("Error in HPDB.insertProgram : "
            + e.getMessage());
      }
    }
    while (reader.ready()) {
      String line = reader.readLine();
      line = line.trim();
      if (line.startsWith("<channel")) {
        XMLTVChannel channel = parseChannel(line, reader, db);
        if (channel != null) {
          channelsHash.put(channel.getId(), channel);
          if (db) {
            try {
              HPDB.insertChannel(channel);
            } catch (Exception e) {
              System.out.println("Error in HPDB.insertProgram : "
                  + e.getMessage());
            }
          } else
            channels.add(channel);
        }
      } else if (line.startsWith("<programme")) {
        parseProgram(line, reader, channelsHash, db);
      }

    }

    reader.close();
    if (!db)
      updateChannels(channels);
  }

  /**
   * For each parsed channel, an existing channel of the same name is merged with the new
   * programmes, sorted and pruned of old entries before saving.
   */
  private static void updateChannels(Vector channels) throws IOException {
    // recuperation du repertoire des programmes TV
    File progroot = getProgTVDir();
    if (!progroot.exists())
      progroot.mkdirs();
    else
      progroot.setLastModified(new Date().getTime());
    XStream xmlParser = getExternalXMLFormatter();
    Vector<XMLTVChannel> schannels = new Vector();
    // on parcourt les chaines et on les sauvegarde
    for (int i = 0; i < channels.size(); i++) {
      XMLTVChannel channel = (XMLTVChannel) channels.elementAt(i);
      XMLTVChannel oldchannel = loadChannel(channel.getName());
      if (oldchannel != null) { // Si il existait une chaine TV
        // Merger une nouvelle chaine a l'existant
        oldchannel.addPrograms(channel.getPrograms());
        channel = oldchannel;

        // sort prog of the channel
        Collections.sort(channel.getPrograms(),
            XMLTVProgram.getComparator());

        // remove old program
        channel.removeOldPrograms();
      }

      File file =
          new File(progroot, channel.getName().replaceAll(" ", "") + ".xml");
      // An empty channel does not overwrite an existing file, but a missing file is still created.
      if ((channel.getPrograms().size() != 0) || !file.exists())
        IOUtil.saveXML(xmlParser, file, channel);

      // cree un nouvelle objet channel pour	sauvegarder dans le fichier channels.xml
      XMLTVChannel nchannel = new XMLTVChannel();
      nchannel.setIcon(channel.getIcon());
      nchannel.setName(channel.getName());
      schannels.addElement(nchannel);

    }
// sauvegarde des fichiers channels.xml
    File channelsFile = new File(progroot, "channels.xml");
    IOUtil.saveXML(xmlParser, channelsFile, schannels);
    // reset de l'instance pour repasser par le constructeur
    instance = null;
  }

  private static File getProgTVDir() {
    File progroot = new File(IOUtil.getHPUserHome(), "progtv");
    return progroot;
  }

  private static Pattern channelpat1 = Pattern.compile(".*id=\"(.*)\".*");

  private static Pattern channelpat2 =
      Pattern.compile(".*<display-name>(.*)</display-name>.*");

  private static Pattern channelpat3 =
      Pattern.compile(".*<icon src=\"(.*)\".*");

  /**
   * Expects the display name and the icon on the two lines right after the opening tag and always
   * consumes those two lines.
   */
  private static XMLTVChannel parseChannel(String line,
      BufferedReader reader, boolean db) throws IOException {
    XMLTVChannel channel = null;
    Matcher m1 = channelpat1.matcher(line);
    if (m1.matches()) {
      channel = new XMLTVChannel();
      channel.setId(m1.group(1));
    }
    line = reader.readLine();
    Matcher m2 = channelpat2.matcher(line);
    if (m2.matches()) {
      channel.setName(m2.group(1));
    }
    line = reader.readLine();
    Matcher m3 = channelpat3.matcher(line);
    if (m3.matches()) {
      channel.setIcon(m3.group(1));
    }
    return channel;
  }

  /**
   * Keeps the start and stop attributes only up to a space, dropping what follows it, and requires
   * the channel attribute after them on the same line.
   */
  private static Pattern progpat1 =
      Pattern.compile(".*<programme start=\"(.*) +.*\" stop=\"(.*) +.*\" show.*channel=\"(.*)\">.*");

  private static Pattern progpat2 =
      Pattern.compile(".*<category.*>(.*)</category>.*");

  private static Pattern progpat3 = Pattern.compile(".*<desc.*>(.*)</desc>.*");

  private static Pattern progpat4 =
      Pattern.compile(".*<title>(.*)</title>.*");

  private static Pattern progpat5 =
      Pattern.compile(".*<actor>(.*)</actor>.*");

  /**
   * Reads lines until one starts with the closing programme tag, testing each against the title,
   * description, category and actor patterns; if the opening line does not match, no further lines
   * are consumed here.
   */
  private static void parseProgram(String line, BufferedReader reader,
      Hashtable channelsHash, boolean db) throws IOException {
    XMLTVProgram prog = null;
    XMLTVChannel channel = null;
    Matcher m1 = progpat1.matcher(line);
    if (m1.matches()) {
      prog = new XMLTVProgram();
      String start = m1.group(1);
      String end = m1.group(2);
      String channelID = m1.group(3);
      prog.setStart(start);
      prog.setStop(end);
      prog.setChannelId(channelID);
      channel = (XMLTVChannel) channelsHash.get(channelID);
    }

    while ((prog != null) && !line.startsWith("</prog")) {
      line = reader.readLine();
      line = line.trim();
      m1 = progpat4.matcher(line);
      if (m1.matches()) {
        String title = m1.group(1);
        prog.setTitle(title);
      }
      m1 = progpat3.matcher(line);
      if (m1.matches()) {
        String desc = m1.group(1);
        // A description holding an info-page path is stored as the program info ID instead, and
        // only the first real description is kept.
        if (desc.startsWith("/fiche/emi_"))
          prog.setInfoProgID(desc);
        else if (prog.getDescription().equals(""))
          prog.setDescription(desc);
      }
      m1 = progpat2.matcher(line);
      if (m1.matches()) {
        String cat = m1.group(1);
        // Repeated categories and actors are joined with commas in file order.
        if (prog.getCategories().equals(""))
          prog.setCategories(cat);
        else
          prog.setCategories(prog.getCategories() + "," + cat);
      }
      m1 = progpat5.matcher(line);
      if (m1.matches()) {
        String act = m1.group(1);
        if (prog.getCasting().equals(""))
          prog.setCasting(act);
        else
          prog.setCasting(prog.getCasting() + "," + act);
      }

    }
    // A programme with no known channel is discarded, also in database mode.
    if ((prog != null) && (channel != null)) {
      if (db) {
        try {
          HPDB.insertProgram(prog);
        } catch (Exception e) {
          System.out.println("Error in HPDB.insertProgram : "
              + e.getMessage());
        }
      } else
        channel.getPrograms().add(prog);
    }
  }

  /**
   * Strips the stream-quality suffixes first, then maps known names to the spelling used in the
   * listings, then removes audio-format markers; example: "Channel X HD" becomes "Channel X".
   */
  public static String getFreeboxChannelToProgChannel(String channelname) {
    //TODO A refaire correctement
    if (channelname.endsWith("(h264)"))
      channelname = StringUtil.gsub(channelname, "(h264)", "").trim();
    if (channelname.endsWith("(bas debit)"))
      channelname =
          StringUtil.gsub(channelname, "(bas debit)", "").trim();
    if (channelname.endsWith("HD"))
      channelname = StringUtil.gsub(channelname, "HD", "").trim();

    if (channelname.startsWith("France 3"))
      channelname = "France 3";
    else if (channelname.indexOf("i>") != -1)
      channelname = "i-télé";
    else if (channelname.equals("RAI UNO"))
      channelname = "Rai 1";
    else if (channelname.indexOf("Europe 2 TV") != -1)
      channelname = "Europe 2";
    else if (channelname.indexOf("RTL9") != -1)
      channelname = "RTL 9";
    else if (channelname.indexOf("TV5") != -1)
      channelname = "TV 5";
    else if (channelname.indexOf("M6") != -1)
      channelname = "M 6";
    else if (channelname.indexOf("AB Mo") != -1)
      channelname = "Moteurs";
    else if (channelname.startsWith("BBC Prime"))
      channelname = "BBC Prime";

    channelname = channelname.replaceAll(" 5.1", "");
    channelname = channelname.replaceAll(" Stéréo", "");
    return channelname;
  }

  public XMLTVProgram getProgramNow(FreeBoxTV fbtv) {
    return getProgramNow(getFreeboxChannelToProgChannel(fbtv.getTitle()));
  }

  public XMLTVProgram getProgramNext(FreeBoxTV fbtv) {
    return getProgramNext(getFreeboxChannelToProgChannel(fbtv.getTitle()));
  }

  /**
   * Searches only the bouquet cache, by exact name, and returns the first match.
   */
  public XMLTVChannel getChannel(String channelname) {
    for (int i = 0; i < cacheProg.size(); i++) {
      XMLTVChannel channel = (XMLTVChannel) cacheProg.elementAt(i);
      if (channel.getName().equals(channelname)) {
        return channel;
      }
    }
    return null;
  }

  public static XMLTVChannel loadChannel(String channelname) {
    try {
      XMLTVChannel channel = HPDB.readChannel(channelname);
      return channel;
    } catch (Exception e) {
      System.out.println("Impossible to read the programm of the channel '"
          + channelname + "'");
    }
    return null;
  }

  public XMLTVProgram getProgramNow(String channelname) {
    XMLTVChannel channel = loadChannel(channelname);
    if (channel == null)
      return null;
    XMLTVProgram prog = channel.getProgramNow();
    return prog;
  }

  /**
   * Returns the program after the current one; null when nothing is on now or the current one is
   * last, as with three programs and index 2, since 2 >= 3-1.
   */
  public XMLTVProgram getProgramNext(String channelname) {
    XMLTVChannel channel = loadChannel(channelname);
    if (channel == null)
      return null;

    XMLTVProgram prog = channel.getProgramNow();
    int index = (prog == null) ? -1 : channel.getPrograms().indexOf(prog);
    if ((index == -1) || (index >= channel.getPrograms().size() - 1))
      return null;
    return (XMLTVProgram) channel.getPrograms().get(index + 1);
  }

  public Vector getChannels() {
    return channels;
  }

  public Vector getCacheProg() {
    return cacheProg;
  }

  public static void main(String[] args) throws Exception {
    update(new File("d:\\hptvfr.xml"), true);
  }
}
