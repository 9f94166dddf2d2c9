/*
 * Fetches Shoutcast directory pages over HTTP through IOUtil and turns them into lists of genre
 * names, of WEBRadio items for one genre, and of WEBTV items. The pages are scanned with regular
 * expressions rather than an XML parser. The genre list from getGenres is meant to be passed into
 * getRadios, which uses it to tag each station. A null download prints a message and yields an
 * empty list.
 */
package org.galbetec.util;

import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.data.MediaItem;
import org.galbetec.data.WEBRadio;
import org.galbetec.data.WEBTV;

/**
 * Liste les WebRadios et WEBTV sur shoutcast.com
 */
public class ShoutcastParser
{
   /**
    * Renvoit la liste des genres
    * @return Liste par genre
    * @throws Exception Erreur
    */
   public static Vector<String> getGenres() throws Exception
   {
      Vector<String> genres = new Vector<String>();

      // A null page leads to the else branch, and an empty list is returned.
      String genrelist = IOUtil.loadURLPage("http://www.shoutcast.com/sbin/newxml.phtml");
      if (genrelist != null)
      {
         String[] genresTab = genrelist.split("<genre");
         Pattern pat4 = Pattern.compile(".*name=\"(.*)\".*");
         // Starts at 1 because the first split piece is the text before the first <genre tag. Each
         // later piece holds one tag's attributes.
         for (int i = 1; i < genresTab.length; i++)
         {
            Matcher m4 = pat4.matcher(genresTab[i]);
            String genre = "";
            if (m4.find())
            {
               genre = m4.group(1);
            }
            // Pieces with no name attribute, or with an empty one, are skipped.
            if (!genre.equals("") )
               genres.add(genre);
         }
      }
      else
         System.out.println("Impossible d'accéder à la liste des WEBRadios Shoutcast");
     
      return genres;
   }
   
   /**
    * Renvoit la liste des webradios d'un genre donné
    * @param genreTag Genre à lister
    * @param genres Liste des genres
    * @return Liste des WebRadios
    * @throws Exception
    */
   public static Vector<MediaItem> getRadios(String genreTag, Vector genres) throws Exception
   {
      Vector<MediaItem> radios = new Vector<MediaItem>();
      // Station ids already seen. It is used as a set, so a station listed twice is added only
      // once.
      Hashtable<String,String> ref = new Hashtable<String,String>();

      byte[] tab = IOUtil.readURLBytes("http://www.shoutcast.com/sbin/newxml.phtml?genre="+genreTag);
      if (tab != null)
      {
         String playlist = new String(tab, "UTF-8");
         // Groups are 1 name, 2 id, 3 bitrate and 4 genre. Since . does not match line breaks,
         // each match lies within one line of the page.
         Pattern pat1 = Pattern.compile(".*name=\"(.*)\" mt=.* id=\"(.*)\" br=\"(.*)\" genre=\"(.*)\" ct.*lc=\"(.*)\">.*");
         Matcher m1 = pat1.matcher(playlist);
         while ( m1.find() )
         {
            String name = m1.group(1);
            String id = m1.group(2);

            if ( ref.get(id) == null )
            {
               ref.put(id, id);
               
               String genre = m1.group(4).toLowerCase();
               String br = m1.group(3);
               // A non-numeric bitrate throws NumberFormatException, which leaves the method and
               // discards the stations gathered so far.
               int bitrate = Integer.parseInt(br);
               // Stations below 48 are dropped, but their id stays in ref, so a later entry with
               // the same id is ignored too.
               if (bitrate >= 48)
               {
                  // Trims the name and rewrites a fixed set of HTML character references. The ones
                  // replaced with an empty string are removed outright.
                  name = name.trim();
                  name = name.replaceAll("&amp;", "&");
                  name = name.replaceAll("&#42;", "*");
                  name = name.replaceAll("&#126;", "~");
                  name = name.replaceAll("&#255;", "");
                  name = name.replaceAll("&#94;", "^");
                  name = name.replaceAll("&#124;", "|");
                  name = name.replaceAll("&#205;", "");
                  name = name.replaceAll("&#226;", "");
                  name = name.replaceAll("&#227;", "");
                  name = name.replaceAll("&#228;", "");
                  name = name.replaceAll("&#230;", "");
                  name = name.replaceAll("&#232;", "");
                  name = name.replaceAll("&#233;", "");
                  name = name.replaceAll("&#237;", "");
                  name = name.replaceAll("&#238;", "");
                  name = name.replaceAll("&#240;", "");

                  // Tags the station with every known genre whose lowercase form is a substring of
                  // the station's lowercase genre. For example, genre "Rock Pop" with genres [Pop,
                  // Rock, Jazz] gives "Pop,Rock", in the order of the genres list.
                  String tgenre = "";
                  for (int j = 0; j < genres.size(); j++)
                  {
                     if (genre.indexOf(genres.get(j).toString().toLowerCase()) != -1)
                        tgenre += genres.get(j).toString()+",";
                  }
                  // Drops the trailing comma. The string stays empty when no genre matched.
                  tgenre = tgenre.length() == 0 ? tgenre : tgenre.substring(0, tgenre.length()-1);
                  WEBRadio radio = new WEBRadio();
                  radio.setPath("http://www.shoutcast.com/sbin/tunein-station.pls?id="+id+"&filename=playlist.pls");
                  radio.setGenre(tgenre);
                  // The title carries the bitrate, for example "Name --> bitrate=128".
                  radio.setTitle(name+" --> bitrate="+br);
                  radio.setIcon("http://www.shoutcast.com/images/sc-logo.gif");
                  radios.add(radio);
               }
            }
         }
      }
      else
         System.out.println("Impossible d'accéder à la liste des WEBRadios Shoutcast");

      return radios;
   }
   
   /**
    * Renvoit La liste des WEBTV
    * @return Liste des WEBTV
    * @throws Exception
    */
   public static Vector<MediaItem> getWEBTV() throws Exception
   {
      Vector<MediaItem> tvs = new Vector<MediaItem>();
      Hashtable<String,String> ref = new Hashtable<String,String>();

      byte[] tab = IOUtil.readURLBytes("http://www.shoutcast.com/sbin/newtvlister.phtml?alltv=1");
      if (tab != null)
      {
         String playlist = new String(tab,"UTF-8");

         // Groups are 1 name, 2 id and 3 genre. The bitrate is matched but not kept, and no
         // bitrate filter applies to TV entries.
         Pattern pat1 = Pattern.compile(".*name=\"(.*)\" id=\"(.*)\" br=.*genre=\"(.*)\" lc=.*>.*");
         Matcher m1 = pat1.matcher(playlist);
         while ( m1.find() )
         {
            String name = m1.group(1);
            String id = m1.group(2);
            String genre = m1.group(3);
            
            // Uses the same id-based deduplication as getRadios.
            if ( ref.get(id) == null )
            {
               ref.put(id, id);
               
               name = name.trim();
               name = name.replaceAll("&amp;", "&");
               name = name.replaceAll("&#42;", "*");
               name = name.replaceAll("&#126;", "~");
               name = name.replaceAll("&#255;", "");
               name = name.replaceAll("&#94;", "^");
               name = name.replaceAll("&#124;", "|");
               name = name.replaceAll("&#205;", "");
               name = name.replaceAll("&#226;", "");
               name = name.replaceAll("&#227;", "");
               name = name.replaceAll("&#228;", "");
               name = name.replaceAll("&#230;", "");
               name = name.replaceAll("&#232;", "");
               name = name.replaceAll("&#233;", "");
               name = name.replaceAll("&#237;", "");
               name = name.replaceAll("&#238;", "");
               name = name.replaceAll("&#240;", "");

               WEBTV tv = new WEBTV();
               
               // Turns the space-separated genre into a comma list, so "Music  News" becomes
               // "Music News" and then "Music,News".
               genre = genre.trim();
               genre = genre.replaceAll("&amp;", "&");
               genre = genre.replaceAll("  ", " ");
               genre = genre.replaceAll(" ", ",");
               tv.setPath("http://www.shoutcast.com/sbin/tunein-tvstation.pls?id="+id);
               tv.setGenre(genre);
               tv.setTitle(name);
               tv.setIcon("http://www.shoutcast.com/images/sc-logo.gif");
               tvs.add(tv);
            }
         }
      }
      else
         System.out.println("Impossible d'accéder à la liste des WEBTVs Shoutcast");

      return tvs;
   }

   /**
    * Runs the TV listing once and discards the result.
    */
   public static void main(String[] args) throws Exception
   {
      getWEBTV();
   } 

}
