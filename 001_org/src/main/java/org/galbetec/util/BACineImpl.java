/*
 * Scrapes film listings out of HTML pages fetched with IOUtil.loadURLPage and builds FilmShortDesc
 * or FilmDated values from them. parseWeek reads one weekly agenda page, and parseActually reads
 * up to ten numbered listing pages. getVideoUrl turns a film id and a media id into a video file
 * URL taken from an XML reply. Both parsers work the same way: they split the page on a fixed HTML
 * marker, cut each chunk at an end marker, put each table row on its own line, then run the shared
 * static patterns on it. Any field a pattern does not match stays an empty string.
 */
package org.galbetec.util;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.util.java.DateUtil;

/**
 * Class to parse the teaser list in HTML pages.
 * 
 * @note <p>
 *       This class is very dependant of allocine web design.
 *       </p>
 */
public class BACineImpl implements BACine {
  // Utility constant
  private static final MessageFormat WEEK_URL =
      new MessageFormat(
          "http://www.allocine.fr/film/agenda_gen_date={0,date,dd/MM/yyyy}.html");
  /**
   * {0} receives a page number, which MessageFormat renders with the locale's number format; for
   * the pages 1 to 10 that parseActually requests, that is plain digits.
   */
  private static final MessageFormat ACTUALY_URL =
      new MessageFormat(
          "http://www.allocine.fr/film/alaffiche_gen_page={0}.html");
  /**
   * {0} is the media id and {1} the film id, in that order; getVideoUrl passes baid first and then
   * id.
   */
  private static final MessageFormat BAHD_URL =
      new MessageFormat(
          "http://www.allocine.fr/video/xml/videos.asp?media={0}&ref={1}&typeref=film&hd=1");
  // Utility pattern
  static Pattern parseFILM = Pattern
      .compile(".*fichefilm_gen_cfilm=(.*).html\">.*");
  /**
   * Like parseFILM above, every pattern starts with .*, and . does not match line breaks by
   * default, so find() can only match within a single line; this is why the parsers first break
   * blocks after each </tr>.
   */
  static Pattern parseTITLE = Pattern
      .compile(".*<h2><a class=\"link1\" href=\".*\">(.*)</a></h2>");
  static Pattern parseBA = Pattern.compile(".*player_gen_cmedia=(.*)&cfilm=.*");
  static Pattern parseHDREF = Pattern
      .compile(".*hd_path=\"(.*)\" .*hd_.*");
  static Pattern parseAFF = Pattern
      .compile(".*<img src=\"(.*)\" border=.*class=\"affichette\".*");
  static Pattern parseDesc1 = Pattern
      .compile(".*<h4>(.*)</a></h4></td></tr>.*");
  static Pattern parseDesc2 = Pattern.compile(".*<td><h4>(.*)</h4>.*");
  /**
   * Group 1 is the h5 text before the release-date label and group 2 the text after it;
   * parseActually uses them as the start of the description and as the date.
   */
  static Pattern parseDesc3 = Pattern
      .compile(".*<h5>(.*)Date de sortie :(.*)</h5>.*");

  /**
   * Returns the films for one week, never null, and empty when the page cannot be loaded or no
   * block qualifies. The date reference is replaced by what DateUtil.getLastDayFrom returns for
   * Wednesday, and that date, formatted dd/MM/yyyy, selects the page.
   */
  public List<FilmShortDesc> parseWeek(Calendar date) {
    boolean ok = false;
    // Wednesday of reference
    date = DateUtil.getLastDayFrom(Calendar.WEDNESDAY, date);
    System.out.print("Get the BACine for Wednesday "
        + new SimpleDateFormat("dd/MM/yyyy").format(date.getTime()));
    // Read HTML page
    String page = IOUtil.loadURLPage(WEEK_URL.format(new Object[] {
      date.getTime()
    }));

    List<FilmShortDesc> films = new ArrayList<FilmShortDesc>();
    if (page != null) {
      // Chunk 0 is the page text before the first film marker, so the loop starts at 1.
      String[] tab = StringUtil.split(page, "valign=\"top\"><a class=\"link1\"");
      for (int i = 1; i < tab.length; i++) {
        // Only the text up to the first end-of-table marker belongs to this film.
        String bloc = tab[i].split("</table></td></tr>")[0];
        // one line per table row
        bloc = bloc.replaceAll("</tr>", "</tr>\n");
        // Only blocks whose last row closes an h4 cell are treated as film entries; other blocks
        // are skipped and leave ok unchanged.
        if (bloc.endsWith("</h4></td></tr>\n")) {
          String filmID = "", BAID = "", title = "", affiche = "", desc = "";
          // Film ID
          Matcher m = parseFILM.matcher(bloc);
          if (m.find()) {
            filmID = m.group(1);
          }
          // Title
          m = parseTITLE.matcher(bloc);
          if (m.find()) {
            title = m.group(1);
          }
          // Bande-Annonce
          m = parseBA.matcher(bloc);
          if (m.find()) {
            BAID = m.group(1);
          }
          // Affiche
          m = parseAFF.matcher(bloc);
          if (m.find()) {
            affiche = m.group(1);
          }
          // Description
          m = parseDesc1.matcher(bloc);
          if (m.find()) {
            desc = m.group(1);
          }
          // ok records that at least one film block was found, even if all of its fields stayed
          // empty.
          ok = true;
          desc = StringUtil.removeHTMLCode(desc);
          // replaceAll takes a regex, but these literals have no special characters, so a break is
          // put before every occurrence; for example, "Drame De X Avec Y" becomes "Drame <BR>De X
          // <BR>Avec Y".
          desc = desc.replaceAll("De ", "<BR>De ");
          desc = desc.replaceAll("Avec ", "<BR>Avec ");
          films.add(new FilmShortDesc(filmID, title, desc, affiche, BAID));
        }
      }
    }
    // Only the console status depends on ok; the caller gets the list, possibly empty, either way.
    if (!ok) {
      System.out.println("Erreur lors de la récupération de données");
    } else {
      System.out.println(" OK");
    }
    return films;
  }

  /**
   * Reads listing pages 1 to 10 in order and collects every film that has a title into one list. A
   * page that fails to load is skipped and its number is not printed.
   */
  public List<FilmDated> parseActually() {
    System.out.print("Get the BACine for Actually");
    boolean ok = false;
    List<FilmDated> films = new ArrayList<FilmDated>();
    for (int npage = 0; npage < 10; npage++) {
      // Read HTML page
      String page = IOUtil.loadURLPage(ACTUALY_URL.format(new Object[] {
        (new Integer(npage + 1))
      }));
      if (page != null) {
        System.out.print(" " + (npage + 1));
        String[] tab = StringUtil
            .split(page, "<tr><td style=\"padding:");
        // Starting at 2 and stopping before the last chunk skips chunks 0 and 1 and the trailing
        // page text after the last marker.
        for (int i = 2; i < tab.length - 1; i++) {
          // Everything from the first script tag onwards is dropped from the block.
          String bloc = tab[i].split("<script language=\"javascript\">")[0];
          // one line per table row
          bloc = bloc.replaceAll("</tr>", "</tr>\n");
          // Blocks without a film link are not film rows.
          if (bloc.indexOf("fichefilm_gen_cfilm") != -1) {
            String filmID = "", BAID = "", title = "", affiche = "", desc = "",
                date = "";
            // Film ID
            Matcher m = parseFILM.matcher(bloc);
            if (m.find()) {
              filmID = m.group(1);
            }
            // Title
            m = parseTITLE.matcher(bloc);
            if (m.find()) {
              title = m.group(1);
            }
            // Bande-Annonce
            m = parseBA.matcher(bloc);
            if (m.find()) {
              BAID = m.group(1);
            }
            // Affiche
            m = parseAFF.matcher(bloc);
            if (m.find()) {
              affiche = m.group(1);
            }
            // The description is built from two parts: the h5 text before the release-date label,
            // then the first h4 cell text appended to it. The date stays empty when the label is
            // missing.
            m = parseDesc3.matcher(bloc);
            if (m.find()) {
              desc = m.group(1);
              date = m.group(2);
            }
            m = parseDesc2.matcher(bloc);
            if (m.find()) {
              desc += m.group(1);
            }
            desc = StringUtil.removeHTMLCode(desc);
            desc = desc.replaceAll("De ", "<BR>De ");
            desc = desc.replaceAll("Avec ", "<BR>Avec ");
            // Unlike in parseWeek, a block counts only when a title was captured.
            if (!title.equals("")) {
              films.add(new FilmDated(filmID, title, date, desc, affiche, BAID));
              ok = true;
            }
          }
        }
      }
    }
    if (!ok) {
      System.out.println("Erreur lors de la récupération de données");
    } else {
      System.out.println(" OK");
    }
    return films;
  }

  /**
   * Manual check: prints the video URL found for one fixed film id and media id, or null.
   */
  public static void main(String[] args) {
    System.out.println(new BACineImpl().getFLVUrl("130203", "19117783"));
  }

  /**
   * Instance form of getVideoUrl, with the same arguments and the same result.
   */
  public String getFLVUrl(String id, String baid) {
    return getVideoUrl(id, baid);
  }

  /**
   * Returns null when baid is empty, when the XML cannot be loaded, or when it holds no hd_path
   * attribute; baid must not be null. Otherwise the result is the fixed media server prefix, then
   * the captured path, then ".flv", so a path "/a/b" gives the prefix followed by "/a/b.flv".
   */
  public static String getVideoUrl(String id, String baid) {
    String bahdpage = null;
    if (!baid.equals("")) {
      bahdpage = IOUtil.loadURLPage(BAHD_URL
          .format(new Object[] {
              baid, id
          }));
      if (bahdpage != null) {
        Matcher m = parseHDREF.matcher(bahdpage);
        if (m.find()) {
          return "http://a69.g.akamai.net/n/69/31971/v1/mediaplayer.allocine.fr"
              + m.group(1) + ".flv";
        }
      }
    }
    return null;
  }
}
