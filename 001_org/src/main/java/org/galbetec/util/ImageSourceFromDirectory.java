/*
 * Collects URLs for the files under a directory that pass a caller-supplied filter, descending
 * into subdirectories only when recursive is set. The constructor wraps the caller's filter so
 * hidden entries are always rejected, and directories are rejected when not recursive, before the
 * caller's filter is consulted. getImages checks the directory and then lets addFiles walk the
 * tree depth-first, appending each accepted file's URL to one shared list.
 */
package org.galbetec.util;

import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import org.galbetec.util.java.FilenameFilterEx;

/**
 * <p>
 * Get the URLs of the images found in a directory (and optionally its sub directories).
 * Hidden files are always skipped.
 * </p>
 * 
 */
public class ImageSourceFromDirectory implements ImageSource {


    private final File directory;    
    private final boolean recursive;
    private final FilenameFilterEx filter;
    
    public ImageSourceFromDirectory(File directory, boolean recursive) {
        // The default filter accepts every entry, so only the hidden and directory rules of the
        // wrapper apply.
        this(directory, recursive, new FilenameFilterEx() {
            public boolean accept(File dir, String name, File pathname) {
                return true;
            }
        });
    }
    
    public ImageSourceFromDirectory(File directory, boolean recursive, final FilenameFilterEx filter) {
        super();
        this.directory = directory;
        this.recursive = recursive;
        // The caller's filter also sees directories when recursive, so rejecting a directory there
        // prunes its whole subtree.
        this.filter = new FilenameFilterEx() {
            public boolean accept(File dir, String name, File pathname) {
                if (pathname.isDirectory() && ImageSourceFromDirectory.this.recursive==false)
                    return false;
                if (pathname.isHidden())
                    return false;
                return filter.accept(dir, name, pathname);
            }     
        };
    }

    public URL[] getImages() {
        // A missing path or a plain file yields an empty array, never null.
        if (!this.directory.isDirectory()) {
            System.out.println("Impossible to get Images from "+directory+" : it is not a valid directory");
            return new URL[0];
        }
        
        Collection<URL> col = new ArrayList<URL>();
        addFiles(col,directory);
        
        return col.toArray(new URL[col.size()]);
    }

    private void addFiles(Collection<URL> col, File dir) {
        // The cast selects the FileFilter overload of listFiles, so the wrapped filter decides
        // every entry.
        File[] files = dir.listFiles((FileFilter)filter);
        // listFiles returns null when the directory cannot be read
        if (files == null)
            return;
        for(File file : files) {
            // Directories only reach this point when recursive is set, because the wrapper rejects
            // them otherwise.
            if (file.isDirectory()) {
                addFiles(col, file);
            } else {
                try {
                    // A file whose path cannot become a URL is logged and skipped, and the scan
                    // goes on with the rest.
                    col.add(file.toURL());
                } catch (MalformedURLException e) {
                    System.out.println("Impossible to transform file path "+file+" to an URL => skip it");
                    e.printStackTrace();
                }
            }
        }
    }

}
