/*
 * Represents a photo media item whose genre, title and album can be filled from JPEG IPTC keywords
 * or from the photo's own path. getIPTC reads the first Keywords tag of a .jpg or .jpe file
 * through the metadata-extractor library, and updateGenreFromIPTC and getTitle build on it.
 * updateInfoFromFileName turns a placeholder pattern into a regex and matches it against the path
 * to set the fields.
 */
package org.galbetec.data;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.Tag;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;

public class Photo extends MediaItem {

    public static final String nomType = "PHOTO";

    public Photo() {
        super();
        this.setTypeMedia(nomType);
    }

    String album = "";

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }


    @Override
    public String getIcon() {
        // The photo file itself serves as its icon, so the icon is simply the item's path.
        return getPath();
    }

    //IPTC K/W : JPEG
    public boolean updateGenreFromIPTC() {
        String path = this.getPath();
        String tag = getIPTC(path);
        if (tag != null) {
            // Keywords come back space-separated, and commas turn them into a genre list, e.g.
            // "sea beach" becomes "sea,beach".
            this.setGenre(tag.replaceAll(" ", ","));
            return true;
        }

        return false;
    }


    public static String getTitle(String path) {
        try {

            // Takes the text after the last '/'. A path without '/' is used whole, because
            // lastIndexOf gives -1 and +1 gives 0.
            String title = path.substring(path.lastIndexOf('/') + 1, path.length());
            title = IOUtil.getFileName(title);
            String tag = getIPTC(path);
            if (tag != null) {
                title += " - " + tag;
            }

            return title;
        } catch (Exception e) {
        }

        // Any failure, such as a null path, yields an empty title rather than an exception.
        return "";
    }

    public static String getIPTC(String path) {
        // Only files ending in .jpg or .jpe, in any letter case, are read; every other path gives
        // null.
        if (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpe")) {
            try {
                File img = new File(path);
                Metadata data = JpegMetadataReader.readMetadata(img);

                for (Iterator it = data.getDirectoryIterator(); it.hasNext();) {
                    Directory directory = (Directory) it.next();

                    for (Iterator tags = directory.getTagIterator(); tags.hasNext();) {
                        Tag tag = (Tag) tags.next();

                        try {
                            // Returns on the first tag named Keywords in any directory, so later
                            // Keywords tags are ignored.
                            if (tag.getTagName().equals("Keywords")) {
                                String desc = tag.getDescription();
                                return desc;
                            }

                        } catch (MetadataException me) {
                        }
                    }
                }
            } catch (Exception e) {

            }

        }

        // Null means no Keywords tag was found or reading the file failed.
        return null;
    }


    //update from filename
    public boolean updateInfoFromFileName(String pattern) {
        // oriPattern keeps the placeholder words and the real separator. It is the text the
        // generated regex is matched against below, to learn the order of the placeholders.
        String oriPattern = StringUtil.gsub(pattern, "{/}", File.separator);

        // On Windows the separator becomes an escaped backslash, so the pattern stays a valid
        // regex.
        pattern = StringUtil.gsub(pattern, "{/}", File.separator.equals("\\") ? "\\\\" : File.separator);

        if (pattern.indexOf("Genre") != -1) {
            pattern = pattern.replaceAll("Genre", "(.*)");
        }
        if (pattern.indexOf("Album") != -1) {
            pattern = pattern.replaceAll("Album", "(.*)");
        }

        if (pattern.indexOf("Title") != -1) {
            pattern = pattern.replaceAll("Title", "(.*)");
        }

        Vector<String> properties = new Vector<String>();
        // Matching the generated regex against the original pattern captures the placeholder names
        // in order. On a '/' system, "Genre{/}Title" becomes "(.*)/(.*)" and yields Genre, then
        // Title.
        Pattern pat = Pattern.compile(pattern);
        Matcher m = pat.matcher(oriPattern);
        if (m.find()) {
            int count = m.groupCount();
            for (int i = 0; i < count; i++) {
                properties.addElement(m.group(i + 1));
            }
        }

        String path = IOUtil.getFileName(this.getPath());

        // The path must contain a separator followed by the pattern; the leading .* absorbs the
        // earlier directories.
        pat = Pattern.compile(".*" + (File.separator.equals("\\") ? "\\\\" : File.separator) + pattern);
        m = pat.matcher(path);
        if (m.find()) {
            int count = m.groupCount();

            boolean titleset = false;
            boolean genreset = false;
            boolean albumset = false;
            // Group i pairs with the i-th placeholder name. When a name repeats, only its first
            // group is used.
            for (int i = 0; i < count; i++) {
                String value = m.group(i + 1);
                String name = properties.elementAt(i).toString();
                if (name.equals("Title") && !titleset) {
                    this.setTitle(value);
                    titleset = true;
                } else if (name.equals("Genre") && !genreset) {
                    this.setGenre(value);
                    genreset = true;
                } else if (name.equals("Album") && !albumset) {
                    this.setAlbum(value);
                    albumset = true;
                }

            }
            return true;
        } else {
            return false;
        }

    }

}
