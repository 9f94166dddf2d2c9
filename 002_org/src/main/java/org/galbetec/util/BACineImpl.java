/*
 * Implements BACine by downloading HTML pages from a film listing site with IOUtil.loadURLPage and
 * scraping them with regular expressions. parseWeek and parseActually cut each page into per-film
 * blocks at fixed markup strings and insert a newline after every </tr> so that each pattern
 * matches within one row. They fill film objects from the patterns that match and leave empty
 * strings for the rest. getVideoUrl asks a separate XML page for a trailer's HD path. A failed
 * download yields an empty list or null, not an exception.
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

public class BACineImpl implements BACine {

    /**
     * Puts the week date into the query as day/month/four-digit year.
     */
    private static final MessageFormat WEEK_URL = new MessageFormat(
            "http://www.allocine.fr/film/agenda_gen_date={0,date,dd/MM/yyyy}.html");

    /**
     * Takes the 1-based result page number.
     */
    private static final MessageFormat ACTUALY_URL = new MessageFormat(
            "http://www.allocine.fr/film/alaffiche_gen_page={0}.html");

    /**
     * {0} is the trailer id and {1} the film id, in that order.
     */
    private static final MessageFormat BAHD_URL = new MessageFormat(
            "http://www.allocine.fr/video/xml/videos.asp?media={0}&ref={1}&typeref=film&hd=1");

    

    /**
     * Patterns are applied with find(), and . does not cross line breaks, so each capture stays
     * within one row; the greedy (.*) captures up to the last occurrence of the closing text on
     * that row.
     */
    static Pattern parseFILM = Pattern
            .compile(".*fichefilm_gen_cfilm=(.*).html\">.*");

    static Pattern parseTITLE = Pattern
            .compile(".*<h2><a class=\"link1\" href=\".*\">(.*)</a></h2>");

    static Pattern parseBA = Pattern
            .compile(".*player_gen_cmedia=(.*)&cfilm=.*");

    static Pattern parseHDREF = Pattern.compile(".*hd_path=\"(.*)_hd\" .*");

    static Pattern parseAFF = Pattern
            .compile(".*<img src=\"(.*)\" border=.*class=\"affichette\".*");

    static Pattern parseDesc1 = Pattern
            .compile(".*<h4>(.*)</a></h4></td></tr>.*");

    static Pattern parseDesc2 = Pattern.compile(".*<td><h4>(.*)</h4>.*");

    /**
     * Group 1 is the text before the release-date label, and group 2 is the text after it.
     */
    static Pattern parseDesc3 = Pattern
            .compile(".*<h5>(.*)Date de sortie :(.*)</h5>.*");

    public List<BACine.FilmShortDesc> parseWeek(Calendar date)
    {
        boolean ok = false;
        // Before the URL is built, the date is replaced by the Wednesday returned by
        // DateUtil.getLastDayFrom.
        date = DateUtil.getLastDayFrom(Calendar.WEDNESDAY, date);
        System.out.print("Get the BACine for Wednesday "
                + new SimpleDateFormat("dd/MM/yyyy").format(date.getTime()));
        String page = IOUtil.loadURLPage(WEEK_URL
                .format(new Object[]
                                   { date.getTime() }));
        List<BACine.FilmShortDesc> films = new ArrayList<BACine.FilmShortDesc>();

        if (page != null)
        {
            // Element 0 is the markup before the first film marker, so the loop starts at 1.
            String[] tab = StringUtil.split(page, "valign=\"top\"><a class=\"link1\"");

            for (int i = 1; i < tab.length; i++)
            {
                // Keeps only the text before the first </table></td></tr> of the block.
                String bloc = tab[i].split("</table></td></tr>")[0];

                bloc = bloc.replaceAll("</tr>", "</tr>\n");

                // Only blocks ending in the description row, once the newlines are added, count as
                // films; other blocks are skipped.
                if (bloc.endsWith("</h4></td></tr>\n"))
                {
                    String filmID = "";
                    String BAID = "";
                    String title = "";
                    String affiche = "";
                    String desc = "";
                    Matcher m = parseFILM.matcher(bloc);
                    if (m.find())
                        filmID = m.group(1);
                    m = parseTITLE.matcher(bloc);
                    if (m.find())
                        title = m.group(1);

                    m = parseBA.matcher(bloc);
                    if (m.find())
                        BAID = m.group(1);

                    m = parseAFF.matcher(bloc);
                    if (m.find())
                        affiche = m.group(1);

                    m = parseDesc1.matcher(bloc);
                    if (m.find())
                        desc = m.group(1);

                    // ok only chooses the message printed below; the list is returned either way
                    // and is empty when nothing matched or the page failed to load.
                    ok = true;

                    desc = StringUtil.removeHTMLCode(desc);
                    // After the HTML is stripped, a <BR> goes before every "De " and "Avec " so
                    // these credits start on new lines.
                    desc = desc.replaceAll("De ", "<BR>De ");
                    desc = desc.replaceAll("Avec ", "<BR>Avec ");
                    films.add(new BACine.FilmShortDesc(filmID, title, desc, affiche, BAID));
                }
            }

        }
        if (!ok)
            System.out.println("Erreur lors de la récupération de données");
        else
            System.out.println(" OK");
        return films;
    }

    public List<BACine.FilmDated> parseActually()
    {
        System.out.print("Get the BACine for Actually");

        boolean ok = false;

        List<BACine.FilmDated> films = new ArrayList<BACine.FilmDated>();

        int npage = 0;

        // Always requests pages 1 to 10; a page that fails to load is skipped and the loop
        // continues.
        while (npage < 10)
        {
            String page = IOUtil.loadURLPage(ACTUALY_URL
                    .format(new Object[]{new Integer(npage + 1)}));
            if (page != null)
            {
                System.out.print(" " + (npage + 1));

                String tab[] = StringUtil.split(page, "<tr><td style=\"padding:");

                // The first two elements and the last one are skipped; only those in between are
                // examined.
                for (int i = 2; i < tab.length - 1; i++)
                {
                    String bloc = tab[i].split("<script language=\"javascript\">")[0];

                    bloc = bloc.replaceAll("</tr>", "</tr>\n");

                    String filmID = "";
                    String BAID = "";
                    String title = "";
                    String affiche = "";
                    String desc = "";
                    String date = "";

                    // Blocks without a film page link are ignored.
                    if (bloc.indexOf("fichefilm_gen_cfilm") != -1)
                    {
                        Matcher m = parseFILM.matcher(bloc);
                        if (m.find())
                            filmID = m.group(1);
                        m = parseTITLE.matcher(bloc);
                        if (m.find())
                            title = m.group(1);
                        m = parseBA.matcher(bloc);
                        if (m.find())
                            BAID = m.group(1);
                        m = parseAFF.matcher(bloc);
                        if (m.find())
                            affiche = m.group(1);
                        m = parseDesc3.matcher(bloc);
                        if (m.find())
                        {
                            desc = m.group(1);
                            date = m.group(2);
                        }
                        // The second description is appended after the text found before the
                        // release date.
                        m = parseDesc2.matcher(bloc);
                        if (m.find())
                        {
                            desc += m.group(1);
                        }
                        desc = StringUtil.removeHTMLCode(desc);
                        desc = desc.replaceAll("De ", "<BR>De ");
                        desc = desc.replaceAll("Avec ", "<BR>Avec ");
                        // Entries are kept only when a title was found; ok is set by the first
                        // kept film.
                        if (!title.equals(""))
                        {
                            films.add(new BACine.FilmDated(filmID, title, date, desc, affiche, BAID));
                            ok = true;
                        }
                    }
                }

            }
            npage++;
        }

        if (!ok)
            System.out.println("Erreur lors de la récupération de données");
        else
            System.out.println(" OK");
        return films;

    }

    public static void main(String[] args) {
        new BACineImpl().parseWeek(Calendar.getInstance());
    }

    /**
     * Delegates to the static getVideoUrl.
     */
    public String getFLVUrl(String id, String baid)
    {
        return getVideoUrl(id, baid);
    }

    public static String getVideoUrl(String id, String baid)
    {
        // An empty trailer id returns null without any request; a null one throws
        // NullPointerException.
        if (!baid.equals(""))
        {

            String bahdpage = IOUtil.loadURLPage(BAHD_URL
                    .format(new Object[]
                                       { baid, id }));

            if (bahdpage != null)
            {
                Matcher m = parseHDREF.matcher(bahdpage);
                if (m.find())
                {
                    // The captured path gets the fixed media host prefix and the _hd.flv suffix,
                    // e.g. a capture /x/y ends in /x/y_hd.flv.
                    return new StringBuilder(
                            "http://a69.g.akamai.net/n/69/31971/v1/mediaplayer.allocine.fr")
                            .append(m.group(1)).append("_hd.flv").toString();
                }
            }
        }
        return null;
    }
}
