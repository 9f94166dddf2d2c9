/*
 * Collects the pictures shown while a track plays: web-search results for the track, its embedded
 * cover, and images from folders on disk. An instance scans the track's own folder and/or a
 * configured folder in its constructor, keeping files that match name patterns built from
 * configuration and an image-extension list. Results are keyed by URL text, so the same file found
 * twice is kept once. getSlideFormMusic merges the three sources, putting the cover first.
 * extractCoverToCache saves an embedded cover as a JPEG in the image cache and reuses a file
 * already there.
 */
package org.galbetec.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Matcher;

import javax.imageio.ImageIO;

import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.Music;
import org.galbetec.util.java.FilenameFilterByExtension;
import org.galbetec.util.java.FilenameFilterByPattern;

public class MusicSlideshowUtil
{
    /**
     * Keyed by URL text and valued by the URL. getUrls and getUrlsStrings enumerate this table, so
     * their order is the table's, not the order files were found.
     */
    private Hashtable<String,URL> ht = new Hashtable<String,URL>();

    public MusicSlideshowUtil(Music music)
    {
        // All scanning happens here; the getters only read the filled table.
        getImagesURLsFromDirectories(music);
    }

    private void getImagesURLsFromDirectories(Music music)
    {
        String fileFilters = HPConf.getString(HPConf.OPTIONS_MUSIC_FILEFILTER);
        boolean getFromCurrentDirectory = HPConf.getBool(HPConf.OPTIONS_MUSIC_DISPLAY_FROM_CURRENT);
        String specificDirectory = HPConf.getString(HPConf.OPTIONS_MUSIC_DISPLAY_FROM_SPEC);

        // quoteReplacement keeps a '$' or '\' in a tag literal; for example, artist "AC$DC" turns
        // "Artiste*.jpg" into "AC$DC*.jpg" instead of being read as a group reference.
        fileFilters = fileFilters.replaceAll("Artiste",Matcher.quoteReplacement(music.getArtist()));
        fileFilters = fileFilters.replaceAll("Album",Matcher.quoteReplacement(music.getAlbum()));

        ArrayList<FilenameFilterByPattern> listFilter = new ArrayList<FilenameFilterByPattern>();
        try
        {
            // A conversion failure is swallowed, leaving whatever patterns were added. With no
            // patterns the scan loop below runs zero times and no images are found.
            String[] tokens = StringUtil.convertFilterStringToPatternString(fileFilters,";");

            for (int i=0;i<tokens.length;i++)
            {
                FilenameFilterByPattern l = new FilenameFilterByPattern(tokens[i]);
                listFilter.add(l);
            }

        }
        catch (Exception e){}

        if (getFromCurrentDirectory)
        {
            String currentMusicPath = music.getPlayPath();
            // Falls back to the stored path when the play path is null or empty.
            if (currentMusicPath == null || currentMusicPath.equals("")) currentMusicPath = music.getPath();
            // Paths starting with "http" in any case have no local parent folder, so they are
            // skipped.
            if ((currentMusicPath!=null)&&(!currentMusicPath.equals("")) && (!currentMusicPath.toLowerCase().startsWith("http")))
            {
                File fichierMusic =  new File(currentMusicPath);
                if (fichierMusic!=null)
                {
                    File parentDirectory = fichierMusic.getParentFile();
                    if (parentDirectory != null)
                    {
                        getImagesURLsFromDirectory(parentDirectory, listFilter);
                    }

                }
            }

        }

        // Scanned in addition to the track's folder, and results from both go into the same table.
        if (!specificDirectory.equals("")) getImagesURLsFromDirectory((new File(specificDirectory)),listFilter);             
    }

    private void getImagesURLsFromDirectory(File directory, ArrayList<FilenameFilterByPattern> filterList)
    {
        String service_extensions= HPConf.getString(HPConf.SERVICES_IMAGE_EXT);
        String[] extensions = StringUtil.split(service_extensions,",");
        FilenameFilterByExtension byExt = new FilenameFilterByExtension(extensions);

        for (int i=0; i<filterList.size(); i++)
        {   
            FilenameFilterByPattern ffbp = filterList.get(i);
            // One scan per pattern, so a file matching several patterns is returned several times
            // but stored once.
            ImageSourceFromDirectory imsf = new ImageSourceFromDirectory(directory,false,ffbp);

            URL[] urls = imsf.getImages();
            for (int j=0; j<urls.length;j++)
            {
                if (ht.get(urls[j])== null)
                {
                    // The extension check runs on the full URL text, after the pattern match.
                    if (byExt.accept(directory,urls[j].toString())) ht.put(urls[j].toString(),urls[j]);
                }
            }
        }
    }

    public URL[] getUrls()
    {
        URL[] retour = new URL[ht.size()];

        int i = 0;
        Enumeration <URL>enumeration = ht.elements();
        while (enumeration.hasMoreElements())
        {
            retour[i]= enumeration.nextElement();
            i++;
        }

        return retour;
    }
    public String[] getUrlsStrings()
    {
        String[] retour = new String[ht.size()];

        int i = 0;
        Enumeration <String>enumeration = ht.keys();
        while (enumeration.hasMoreElements())
        {
            retour[i]= enumeration.nextElement();
            i++;
        }

        return retour;
    }

    /**
     * Reads the embedded picture directly, without writing it to the cache.
     */
    public static BufferedImage coverInTag(Music m)
    {
        ImageSourceFromTag isft = new ImageSourceFromTag(m);
        return isft.getEmbeddedImage();
    }

    public static URL extractCoverToCache(Music m)
    {
        URL retour = null;
        ImageSourceFromTag isft = new ImageSourceFromTag(m);
        BufferedImage bi = null;

        if ( (bi=isft.getEmbeddedImage())!= null)
        {
            // Tag values are joined without separators; String.valueOf turns a null artist into
            // "null". Artist "A", album "B", title "C" gives "ABC.jpg".
            String filename = new StringBuilder(String.valueOf(m.getArtist())).append(m.getAlbum()).append(m.getTitle()).toString();
            File file = new File(IOUtil.getImageCachePath(),new StringBuilder(filename).append(".jpg").toString());

            try
            {
                // Tag text may contain ".." or separators. Comparing canonical paths keeps the
                // written file inside the cache folder.
                if (!isInsideDirectory(new File(IOUtil.getImageCachePath(),"."),file))
                {
                    System.out.println(new StringBuilder("Erreur lors de l'extraction de ").append(file.getAbsolutePath()).append(": outside of the image cache"));
                    return retour;
                }
            }
            catch (IOException exc)
            {
                System.out.println(new StringBuilder("Erreur lors de l'extraction de ").append(file.getAbsolutePath()).append(": ").append(exc.getMessage()));
                return retour;
            }

            // An existing file is returned as is, so a cover already cached under that name is not
            // rewritten.
            if (file.exists()) 
            {
                try
                {
                    return retour= file.toURL();
                }
                catch (MalformedURLException e)
                {
                    e.printStackTrace();
                    return retour;
                }
            }

            try
            {
                // On a write error the message is printed and null is returned.
                ImageIO.write(bi,"jpeg",file);
                retour = file.toURL();
            }
            catch (FileNotFoundException exc)
            {
                System.out.println(new StringBuilder("Erreur lors de l'extraction de ").append(file.getAbsolutePath()).append(": ").append(exc.getMessage()));
            }
            catch (IOException exc)
            {
                System.out.println(new StringBuilder("Erreur lors de l'extraction de ").append(file.getAbsolutePath()).append(": ").append(exc.getMessage()));
            }
        }

        return retour;
    }
    /**
     * The trailing separator stops a sibling folder from matching by prefix: "/c/cache2/x.jpg"
     * does not start with "/c/cache/".
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException
    {
        String basePath = directory.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * A null array gives an empty list, never null.
     */
    public static ArrayList<URL> transformURLtoArrayList(URL[] urls)
    {
        ArrayList<URL> retour = new ArrayList<URL>();

        if (urls!= null)
        {
            for (int i=0;i<urls.length;i++)
            {
                retour.add(urls[i]);
            }
            return retour;
        }
        else 
        {
            return retour;
        }
    }

    /**
     * Returns a raw list of URLs: search results first, then the cover inserted at index 0, then
     * folder images appended at the end.
     */
    public static ArrayList getSlideFormMusic(Music music)
    {
        ArrayList pictures = new ArrayList();
        if (HPConf.getBool(HPConf.SLIDESHOW_ADAPTED_TO_MUSIC))
        {
            String search = null;
            String path = music.getPath();
            try
            {
                // For local media with an empty time, the tags are re-read. If that succeeds, the
                // title is used, or the album when the title is empty: artist "X", title "", album
                // "Y" gives "X Y". An all-blank result becomes null.
                if (MultiMediaManager.shareInstance().isMediaPC(music) && (music.getTime().equals("")) && (music.updateInfoFromID3()))
                {
                    String artist = music.getArtist();           
                    String title = music.getTitle();
                    String album = music.getAlbum();

                    if (title.equals("")) search = new StringBuilder(String.valueOf(artist)).append(" ").append(album).toString();
                    else search = new StringBuilder(String.valueOf(artist)).append(" ").append(title).toString();

                    if (search.trim().equals("")) search = null;
                }
                else
                {
                    search = new StringBuilder(String.valueOf(music.getArtist())).append(" ").append(music.getTitle()).toString(); 
                }
            }
            catch (Exception e)
            {
                // search stays null here, so the file-name fallback below is used.
                System.out.println(new StringBuilder("Error during the reading of ID3 tag of mp3 ").append(path));
                e.printStackTrace();
            }

            // Reached when the tags gave nothing usable or reading them failed.
            if (search == null) search = IOUtil.getSmartMp3FileName((new File(path)).getName());

            System.out.println(new StringBuilder("SEARCH: ").append(search));
            if (!search.trim().equals("")) 
            {
                ImageSource imageSource = new ImageSourceFromGoogleImage(search);
                // The query is stored in the session under this key before the images are fetched.
                HPSession.set("BING_IMAGE_SEARCH", search);
                imageSource = new ImageSourceRandomizer(imageSource);
                URL[] slides = imageSource.getImages();
                if ((slides != null) && (slides.length != 0)) pictures.addAll(MusicSlideshowUtil.transformURLtoArrayList(slides));
            }
        }

        boolean cover = HPConf.getBool(HPConf.OPTIONS_MUSIC_DISPLAY_COVER);

        if (cover && MultiMediaManager.shareInstance().isMediaPC(music))
        {
            URL urlCover = MusicSlideshowUtil.extractCoverToCache(music);
            if (urlCover!=null) pictures.add(0, urlCover);
        }

        // The folder scan runs only for local media, and only when at least one of the two folder
        // options is set.
        if ((HPConf.getBool(HPConf.OPTIONS_MUSIC_DISPLAY_FROM_CURRENT) || !HPConf.getString(HPConf.OPTIONS_MUSIC_DISPLAY_FROM_SPEC).equals("")) && MultiMediaManager.shareInstance().isMediaPC(music))
        {
            pictures.addAll(MusicSlideshowUtil.getImagesFromDirectories(music));
        }

        return pictures;
    }

    public static ArrayList getImagesFromDirectories(Music music)
    {
        MusicSlideshowUtil mssu = new MusicSlideshowUtil(music);

        URL[] urls = mssu.getUrls();
        ArrayList retour = transformURLtoArrayList(urls);

        return retour;
    }

    /**
     * Runs a cover extraction on a fixed sample path.
     */
    public static void main(String [] args)
    {
        Music music = new Music();
        music.setPath("d:\\01Martyr(SingleVersion).mp3");
        extractCoverToCache(music);
    }
}
