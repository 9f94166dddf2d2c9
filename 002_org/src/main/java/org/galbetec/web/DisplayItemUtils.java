/*
 * Builds short HTML labels for media items and HP menu links, for a list layout, a thumbnail
 * layout and a small-thumbnail layout used on category pages. Each label method picks the fields
 * from the first matching item subclass, orders them from the filter and sort strings, shortens
 * each field, escapes it, and only then adds markup. Adding the markup after escaping keeps the
 * tags intact. getNameForItem reuses the list label to get a one-character category key. The class
 * holds no state, so its methods can be called in any order.
 */
package org.galbetec.web;

import org.galbetec.data.Film;
import org.galbetec.data.FreeBoxTV;
import org.galbetec.data.MediaItem;
import org.galbetec.data.Music;
import org.galbetec.data.WEBClip;
import org.galbetec.data.WEBRadio;
import org.galbetec.data.WEBTV;
import org.galbetec.data.XMLChannel;
import org.galbetec.util.StringUtil;

public class DisplayItemUtils
{

    /**
     * Gives a MediaItem's title or an HPMenuLink's name; any other object, including null, yields
     * an empty string rather than an error.
     */
    public static String getShortNameFor (Object obj)
    {
        String shortName = "";
        if (obj instanceof MediaItem) {
            shortName = ((MediaItem) obj).getTitle();
        } else if (obj instanceof HPMenuLink) {
            shortName = ((HPMenuLink) obj).getName ();            
        }
        return shortName;
    }    


    /**
     * Retourne un label pour les interfaces en liste
     * @param item, le media concerné
     * @param tfilter, le filtre demandé
     * @param sorter, le tri demandé
     * @return un nom plus adapté à l'item
     */
    public static String getMediaLabelList (MediaItem item, String tfilter, String sorter)
    {
        // Fields are cut to 30 characters in list mode, against 40 in thumbs mode; the fallback
        // branch below uses its own limit of 45.
        int maxlen = 30;
        String label = ""; // It will be better to show nothing than weird things !

        // The instanceof tests run in order and the first match wins, so a subclass of a type
        // tested earlier is labelled by that earlier branch. tfilter and sorter are compared by
        // calling equals on them, so any branch that tests them needs non-null values.
        if (item instanceof Music)
        {

            Music mitem = (Music) item;

            String title = mitem.getTitle ();
            String album = mitem.getAlbum ();
            String artist = mitem.getArtist ();

            // le numéro de plage est ajouté au titre s'il n'y figure pas déjà
            String num = mitem.getNumber ();

            // A track number is added only when it is present, not "0" and not already a prefix of
            // the title. With num "3" and title "Song", sorter NUMBER gives "3 - Song" and any
            // other sorter gives "Song (3)". Because this is a plain prefix test, num "1" with
            // title "12 Bars" leaves the title unchanged.
            if ((num != null) && !num.equals ("") && !num.equals ("0") && !title.startsWith (num))
            {
                if (sorter.equals ("NUMBER"))
                    title = num + " - " + title;
                else
                    title = title + " (" + num + ")";
            }

            // When browsing by artist the artist is already known, so the label pairs album and
            // title instead. Sorting by ALBUM puts the album first and the title in small print;
            // any other sort puts the title first.
            if (tfilter.equals ("BY_ARTIST"))
            {

                if (sorter.equals ("ALBUM"))
                    label = escapeHtml (StringUtil.cut (album, maxlen)) + " - <small>" + escapeHtml (StringUtil.cut (title, maxlen)) + "</small>";
                else
                    label += escapeHtml (StringUtil.cut (title, maxlen)) + " - <small>" + escapeHtml (StringUtil.cut (album, maxlen)) + "</small>";
            }
            else
            {

                // Without the artist filter, the artist and the title are paired, and sorting by
                // ARTIST moves the artist to the front so that the visible text follows the sort
                // key.
                if (sorter.equals ("ARTIST"))
                    label = escapeHtml (StringUtil.cut (artist, maxlen)) + " - <small>" + escapeHtml (StringUtil.cut (title, maxlen)) + "</small>";
                else
                    label = escapeHtml (StringUtil.cut (title, maxlen)) + " - <small>" + escapeHtml (StringUtil.cut (artist, maxlen)) + "</small>";
            }

        }
        else if (item instanceof WEBRadio)
        {
            WEBRadio mitem = (WEBRadio) item;
            // Radios show the title followed by the genre in small print, whatever the filter and
            // sort values are.
            label = escapeHtml (StringUtil.cut (mitem.getTitle (), maxlen)) + " - <small>" + escapeHtml (StringUtil.cut (mitem.getGenre (), maxlen)) + "</small>";
        }

        else if (item instanceof WEBTV)
        {
            WEBTV mitem = (WEBTV) item;
            label = escapeHtml (StringUtil.cut (mitem.getTitle (), maxlen)) + " - <small>" + escapeHtml (StringUtil.cut (mitem.getGenre (), maxlen)) + "</small>";
        }

        else if (item instanceof WEBClip)
        {
            WEBClip mitem = (WEBClip) item;

            // Clips swap the title and the artist so that, when sorting by ARTIST, the sorted
            // field comes first.
            if (sorter.equals ("ARTIST"))
                label = escapeHtml (StringUtil.cut (mitem.getArtist (), maxlen)) + " - <small>" + escapeHtml (StringUtil.cut (mitem.getTitle (), maxlen)) + "</small>";
            else
                label = escapeHtml (StringUtil.cut (mitem.getTitle (), maxlen)) + " - <small>" + escapeHtml (StringUtil.cut (mitem.getArtist (), maxlen)) + "</small>";
        }

        else if (item instanceof Film)
        {
            Film mitem = (Film) item;

            // When filtering by genre, the genre is left out and only the title is shown;
            // otherwise the genre follows it in small print.
            if (tfilter.equals ("BY_GENRE"))
                label = escapeHtml (StringUtil.cut (mitem.getTitle (), maxlen));
            else
                label = escapeHtml (StringUtil.cut (mitem.getTitle (), maxlen)) + " - <small>" + escapeHtml (StringUtil.cut (mitem.getGenre (), maxlen)) + "</small>";
        }
        else if (item instanceof FreeBoxTV)
        {
            FreeBoxTV mitem = (FreeBoxTV) item;

            // The channel is escaped but not cut, so only the title is held to maxlen. The TITLE
            // sort puts the title first, and every other sort puts the channel first.
            if (sorter.equals ("TITLE"))
                label = escapeHtml (StringUtil.cut (mitem.getTitle (), maxlen)) + " - " + escapeHtml (mitem.getChannel ());
            else
                label = escapeHtml (mitem.getChannel ()) + " - " + escapeHtml (StringUtil.cut (mitem.getTitle (), maxlen));
        }

        else
        {
            // Any other MediaItem falls back to its display title, shortened to 45 characters.
            label = escapeHtml (StringUtil.cut (item.getDisplayTitle (), 45));
        }

        return label;
    }

    /**
     * Retourne un label pour les interfaces en thumbs
     * @param item, le media concerné
     * @param tfilter, le filtre demandé
     * @param sorter, le tri demandé
     * @return un nom plus adapté à l'item
     */
    public static String getMediaLabelThumbs (MediaItem item, String tfilter, String sorter)
    {
        // Thumbnail labels stack their two fields with <BR> instead of a dash and small print, and
        // each field is cut to 40 characters.
        int maxlen = 40;
        String label = ""; // It will be better to show nothing than weird things !

        if (item instanceof Music)
        {

            Music mitem = (Music) item;

            String title = mitem.getTitle ();
            String album = mitem.getAlbum ();
            String artist = mitem.getArtist ();

            String num = mitem.getNumber ();

            // Same track-number rule as the list label: NUMBER sorting puts the number in front,
            // and any other sort appends it in parentheses.
            if ((num != null) && !num.equals ("") && !num.equals ("0") && !title.startsWith (num))
            {
                if (sorter.equals ("NUMBER"))
                    title = num + " - " + title;
                else
                    title = title + " (" + num + ")";
            }

            if (tfilter.equals ("BY_ARTIST"))
            {

                if (sorter.equals ("ALBUM"))
                    label = escapeHtml (StringUtil.cut (album, maxlen)) + //
                            "<BR>" + //
                            escapeHtml (StringUtil.cut (title, maxlen));
                else
                    label += escapeHtml (StringUtil.cut (title, maxlen)) + //
                            "<BR>" + //
                            escapeHtml (StringUtil.cut (album, maxlen));
            }
            else
            {

                if (sorter.equals ("ARTIST"))
                    label = escapeHtml (StringUtil.cut (artist, maxlen)) + //
                            "<BR>" + //
                            escapeHtml (StringUtil.cut (title, maxlen));
                else
                    label = escapeHtml (StringUtil.cut (title, maxlen)) + //
                            "<BR>" + //
                            escapeHtml (StringUtil.cut (artist, maxlen));
            }

        }
        else if (item instanceof WEBRadio)
        {
            WEBRadio mitem = (WEBRadio) item;
            label = escapeHtml (StringUtil.cut (mitem.getTitle (), maxlen)) + //
                    "<BR>" + //
                    escapeHtml (StringUtil.cut (mitem.getGenre (), maxlen));
        }

        else if (item instanceof WEBTV)
        {
            WEBTV mitem = (WEBTV) item;
            label = escapeHtml (StringUtil.cut (mitem.getTitle (), maxlen)) + //
                    "<BR>" + //
                    escapeHtml (StringUtil.cut (mitem.getGenre (), maxlen));
        }

        else if (item instanceof WEBClip)
        {
            WEBClip mitem = (WEBClip) item;

            // When sorting by ARTIST the artist comes first. Otherwise the artist goes on the
            // second line in italics, a styling that only clips get in this method.
            if (sorter.equals ("ARTIST"))
                label = escapeHtml (StringUtil.cut (mitem.getArtist (), maxlen)) + //
                        "<BR>" + //
                        escapeHtml (StringUtil.cut (mitem.getTitle (), maxlen));
            else
                label = escapeHtml (StringUtil.cut (mitem.getTitle (), maxlen)) + //
                        "<BR><i>" + //
                        escapeHtml (StringUtil.cut (mitem.getArtist (), maxlen))
                        + "</i>";
        }

        else if (item instanceof Film)
        {
            Film mitem = (Film) item;

            if (tfilter.equals ("BY_GENRE"))
                label = escapeHtml (StringUtil.cut (mitem.getTitle (), maxlen));
            else
                label = escapeHtml (StringUtil.cut (mitem.getTitle (), maxlen)) + //
                        "<BR>" + //
                        escapeHtml (StringUtil.cut (mitem.getGenre (), maxlen));
        }
        else if (item instanceof FreeBoxTV)
        {
            FreeBoxTV mitem = (FreeBoxTV) item;

            // As in the list label, the channel is not cut, and the TITLE sort decides which field
            // goes on the first line.
            if (sorter.equals ("TITLE"))
                label = escapeHtml (StringUtil.cut (mitem.getTitle (), maxlen)) + "<BR>" + escapeHtml (mitem.getChannel ());
            else
                label = escapeHtml (mitem.getChannel ()) + "<BR>" + escapeHtml (StringUtil.cut (mitem.getTitle (), maxlen));
        }

        else
        {
            // The fallback here uses the same 40 limit as the other branches.
            label = escapeHtml (StringUtil.cut (item.getDisplayTitle (), maxlen));
        }

        return label;

    }

    /**
     * Retourne un label pour les interfaces en petits thumbs, utilisé pour les pages de category
     * @param item, le media concerné
     * @param tfilter, le filtre demandé
     * @param sorter, le tri demandé
     * @return un nom plus adapté à l'item
     */
    public static String getMediaLabelSmallThumbs (MediaItem item, String tfilter, String sorter)
    {
        // Small thumbnails shorten with StringUtil.cutpx and a limit of 350 instead of cut, and
        // put the second field in small print on its own line.
        int maxlen = 350;
        String label = ""; // It will be better to show nothing than weird things !

        if (item instanceof Music)
        {

            Music mitem = (Music) item;

            String title = mitem.getTitle ();
            String album = mitem.getAlbum ();
            String artist = mitem.getArtist ();

            // le numéro de plage est ajouté au titre s'il n'y figure pas déjà
            String num = mitem.getNumber ();

            // Same track-number rule as in the other two label methods.
            if ((num != null) && !num.equals ("") && !num.equals ("0") && !title.startsWith (num))
            {
                if (sorter.equals ("NUMBER"))
                    title = num + " - " + title;
                else
                    title = title + " (" + num + ")";
            }

            if (tfilter.equals ("BY_ARTIST"))
            {

                if (sorter.equals ("ALBUM"))
                    label = escapeHtml (StringUtil.cutpx (album, maxlen)) + //
                            " <BR><small>" + //
                            escapeHtml (StringUtil.cutpx (title, maxlen)) + "</small>";
                else
                    label += escapeHtml (StringUtil.cutpx (title, maxlen)) + //
                            " <BR><small>" + //
                            escapeHtml (StringUtil.cutpx (album, maxlen)) + "</small>";
            }
            else
            {

                if (sorter.equals ("ARTIST"))
                    label = escapeHtml (StringUtil.cutpx (artist, maxlen)) + //
                            " <BR><small>" + //
                            escapeHtml (StringUtil.cutpx (title, maxlen)) + "</small>";
                else
                    label = escapeHtml (StringUtil.cutpx (title, maxlen)) + //
                            " <BR><small>" + //
                            escapeHtml (StringUtil.cutpx (artist, maxlen)) + "</small>";
            }

        }
        else if (item instanceof WEBRadio)
        {
            WEBRadio mitem = (WEBRadio) item;
            label = escapeHtml (StringUtil.cutpx (mitem.getTitle (), maxlen)) + //
                    " <BR><small>" + //
                    escapeHtml (StringUtil.cutpx (mitem.getGenre (), maxlen)) + "</small>";
        }

        else if (item instanceof WEBTV)
        {
            WEBTV mitem = (WEBTV) item;
            label = escapeHtml (StringUtil.cutpx (mitem.getTitle (), maxlen)) + //
                    "<BR><small>" + //
                    escapeHtml (StringUtil.cutpx (mitem.getGenre (), maxlen)) + "</small>";
        }

        else if (item instanceof WEBClip)
        {
            WEBClip mitem = (WEBClip) item;

            if (sorter.equals ("ARTIST"))
                label = escapeHtml (StringUtil.cutpx (mitem.getArtist (), maxlen)) + //
                        "<BR><small>" + //
                        escapeHtml (StringUtil.cutpx (mitem.getTitle (), maxlen)) + "</small>";
            else
                label = escapeHtml (StringUtil.cutpx (mitem.getTitle (), maxlen)) + //
                        "<BR><small>" + //
                        escapeHtml (StringUtil.cutpx (mitem.getArtist (), maxlen)) + "</small>";
        }

        else if (item instanceof Film)
        {
            Film mitem = (Film) item;

            if (tfilter.equals ("BY_GENRE"))
                label = escapeHtml (StringUtil.cutpx (mitem.getTitle (), maxlen));
            else
                label = escapeHtml (StringUtil.cutpx (mitem.getTitle (), maxlen)) + //
                        "<BR><small>" + //
                        escapeHtml (StringUtil.cutpx (mitem.getGenre (), maxlen)) + "</small>";
        }
        else if (item instanceof FreeBoxTV)
        {
            FreeBoxTV mitem = (FreeBoxTV) item;

            if (sorter.equals ("TITLE"))
                label = escapeHtml (StringUtil.cutpx (mitem.getTitle (), maxlen)) + "<BR>" + escapeHtml (mitem.getChannel ());
            else
                label = escapeHtml (mitem.getChannel ()) + "<BR>" + escapeHtml (StringUtil.cutpx (mitem.getTitle (), maxlen));

        }
        else if (item instanceof XMLChannel)
        {
            // XMLChannel has its own branch only in this method; in the list and thumbs labels it
            // falls through to the display-title fallback.
            XMLChannel mitem = (XMLChannel) item;
            label = escapeHtml (StringUtil.cutpx (mitem.getTitle (), maxlen)) + "<BR><small>" + escapeHtml (StringUtil.cutpx (mitem.getGenre (), maxlen)) + "</small>";
        }
        else
        {
            // Unmatched items show their display title, shortened with the same cutpx limit of
            // 350.
            label = escapeHtml (StringUtil.cutpx (item.getDisplayTitle (), maxlen));
        }

        return label;

    }

    /**
     * Retourne le category pour un libellé, utilisé pour les pages de category
     * exemple : Black-> category "B"
     */
    public static String getNameForItem (Object obj, String tfilter, String sorter)
    {

        // Other objects, null included, yield an empty key.
        String retour = "";

        if (obj instanceof MediaItem)
        {

            MediaItem item = (MediaItem) obj;
            // The key is the first character of the escaped list label, so the filter and the sort
            // also decide which field gives the letter. For example, an artist-sorted track by
            // "Black" gives "B", while a label that begins with an escaped ampersand gives "&". An
            // empty label makes substring(0, 1) throw StringIndexOutOfBoundsException.
            retour = getMediaLabelList (item, tfilter, sorter).substring (0, 1);
        }
        else if (obj instanceof HPMenuLink)
        {

            HPMenuLink menuLink = (HPMenuLink) obj;
            // Menu links take their key from the raw, unescaped name, and an empty name throws in
            // the same way as an empty label.
            retour = menuLink.getName ().substring (0, 1);
        }

        return retour;
    }

    /**
     * Replaces the five characters that are significant in HTML text and attributes with entities
     * and copies every other character unchanged. A null input returns null.
     */
    private static String escapeHtml (String s)
    {
        if (s == null)
            return null;
        // The initial capacity is the input length; each entity only makes the builder grow past
        // it.
        StringBuilder sb = new StringBuilder (s.length ());
        for (char c : s.toCharArray ())
        {
            switch (c)
            {
                case '&': sb.append ("&amp;"); break;
                case '<': sb.append ("&lt;"); break;
                case '>': sb.append ("&gt;"); break;
                case '"': sb.append ("&quot;"); break;
                // The apostrophe is written as the numeric entity &#39;.
                case '\'': sb.append ("&#39;"); break;
                default: sb.append (c);
            }
        }
        return sb.toString ();
    }


}
