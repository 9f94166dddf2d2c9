/*
 * Runs a Google Images search for a term and pulls image URLs out of the returned HTML. getImages
 * fills the URL-encoded term into the search address and loads the page. It then scans for each
 * imgurl= parameter and turns its value into a URL, stopping once maxImage URLs are collected.
 */
package org.galbetec.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Try to get an image based on google image search
 * 
 */
public class ImageSourceFromGoogleImage implements ImageSource {

    /**
     * The {0} slot receives the URL-encoded search term.
     */
    private static final MessageFormat GOOGLE_IMAGE_URL = new MessageFormat("http://images.google.fr/images?q={0}");

    private String search;
    /**
     * -1 means no limit on the number of URLs returned.
     */
    private int maxImage = -1;

    public ImageSourceFromGoogleImage(String search) {
        this(search, -1);
    }

    public ImageSourceFromGoogleImage(String search, int maxImage) {
        this.search = search;
        this.maxImage = maxImage;
    }

    public URL[] getImages() {
        String googleImageSearchUrl = GOOGLE_IMAGE_URL.format(new Object[]{WebUtil.urlEncode(search)});
        String page = IOUtil.loadURLPage(googleImageSearchUrl);
        // A failed download gives an empty array.
        if (page == null) {
            System.out.println("Erreur lors de la récupération des images de Google.");
            return new URL[0];
        }

        Collection<URL> col = new ArrayList<URL>();
        int end;
        // Each value runs from just after imgurl= up to the next '&', and the next search starts
        // from that '&'; for example imgurl=a.com/x.jpg&h=1 yields a.com/x.jpg.
        for(int idx=page.indexOf("imgurl="); idx >= 0; idx=page.indexOf("imgurl=",end)) {
            end = page.indexOf("&",idx+1);
            String imagDesc = page.substring(idx+"imgurl=".length(), end);
            String u_ral = imagDesc;
            if (!u_ral.startsWith("http://"))
                u_ral = ("http://"+WebUtil.urlDecode(u_ral));
            
            try {
                col.add(new URL(u_ral));
                // The count is checked after each successful add, so with maxImage 3 the loop
                // stops right after the third valid URL, and malformed values do not count.
                if (maxImage != -1 
                    && col.size() == maxImage) {
                    break;
                }
            } catch (MalformedURLException e) {
                System.out.println("Google image url malformed : "+u_ral);
                e.printStackTrace();
            }
        }
        return col.toArray(new URL[col.size()]);
    }

    public static void main(String[] args) throws Exception {
        // Runs a sample search and discards the result.
        new ImageSourceFromGoogleImage("paysages").getImages();
    }
}
