/*
 * Loads images from URLs, rotates, scales and centres them in a fixed box, encodes the result as
 * PNG or GIF, and caches the output as files under IOUtil.getImageCachePath(). Cache file names
 * come from StringUtil.hashString over the source URL, the size and the 16:9 flag. A digit is
 * added for the rotation, and the extension depends on the color mode. A separate .rot file per
 * URL remembers the last rotation. getCachedResizedImageInfo returns an existing non-empty cache
 * file, or else calls resize, which ends in HPresize to decode, transform and write the image,
 * while getCacheImageHTML builds an img tag that points either at the cached file or at an
 * endpoint that generates it.
 */
package org.galbetec.util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;

import org.galbetec.util.gif.AnimatedGifEncoder;
import org.galbetec.util.gif.GIFEncoder;

public class ImageUtil
{

    /**
     * Chooses how to read the string by its prefix, compared case-insensitively: http and https
     * get spaces turned into %20, file: URLs are parsed as they are, a leading "./" is resolved on
     * the classpath, and anything else is treated as a local file path. Parse failures become
     * unchecked RuntimeExceptions.
     */
    public static URL toUrl(String url)
    {
        if (url.regionMatches(true, 0, "http:/", 0, "http:/".length()) || url.regionMatches(true, 0, "https:/", 0, "https:/".length())) {
            try {
                return new URL(url.replaceAll(" ", "%20"));
            } catch (MalformedURLException e) {
                throw new RuntimeException("Bad url format : " + e);
            }
        } else if (url.regionMatches(true, 0, "file:/", 0, "file:/".length())) {
            try {
                return new URL(url);
            } catch (MalformedURLException e) {
                throw new RuntimeException("Bad url format : " + e);
            }
        } else if (url.regionMatches(true, 0, "./", 0, "./".length())) {
            // substring(1) drops only the dot, so "./img/a.png" is looked up as the absolute
            // resource "/img/a.png"; getResource returns null when no such resource exists.
            return ImageUtil.class.getResource(url.substring(1));
        } else {
            try {
                return new File(url).toURI().toURL();
            } catch (MalformedURLException e) {
                throw new RuntimeException("Impossible to transform file format into url : " + e);
            }
        }
    }

    /**
     * Returns null instead of throwing when reading fails, and the error is only printed;
     * ImageIO.read also yields null when no reader recognises the data.
     */
    public static Image loadImage(URL iurl)
    {
        Image img = null;
        try {
            img = ImageIO.read(iurl);
        } catch (IOException e) {
            System.out.println("Erreur lors du chargement de " + iurl + ": " + e.getMessage());
        }
        return img;
    }

    /**
     * Uses color mode -1 and returns null on any resize failure, because the silent variant
     * swallows the ImageException.
     */
    public static String getCachedResizedImagePath(URL url, int width, int height)
    {
        ImageInfo ii = getSilentCachedResizedImageInfo(url, width, height);
        if (ii == null) {
            return null;
        }
        return ii.getPath();
    }

    /**
     * Deletes the cache file that getCacheImageHTML would serve; the name built here carries no
     * rotation digit, so only the file for rotation 0 matches.
     */
    public static void clearCacheImageHTML(URL url, int width, int height, int colors, boolean format_169)
    {
        String cpath = StringUtil.hashString(url + "_" + width + "x" + height + (format_169 ? "169" : ""));
        String ext = (colors == Integer.MAX_VALUE) ? ".png" : ".gif";
        File filePath = new File(IOUtil.getImageCachePath(), cpath + ext);
        if (filePath.exists()) {
            filePath.delete();
        }
    }

    public static String getCacheImageHTML(URL url, int width, int height, int colors, boolean format_169)
    {
        return getCacheImageHTML(url, width, height, colors, format_169, -1);  // si rotation inconnue alors détermine rotation dans fichier ;
    }

    /**
     * An explicit value other than -1 is returned unchanged, while -1 means read the
     * IMAGE/rotation entry from this URL's .rot file if it exists. If there is no file or entry,
     * or reading fails, -1 becomes 0, so the result is never -1. Example: rotate -1 with a file
     * holding 2 gives 2.
     */
    public static int getRotation(URL url, int rotate)
    {
        // vérifier s'il existe un fichier de rotation
        String cpath = StringUtil.hashString(url + "");

        File rotationFile = new File(IOUtil.getImageCachePath(), cpath + ".rot");
        if (rotate == -1 && rotationFile.exists()) {
            try {
                Config conf = new Config();
                FileInputStream in = new FileInputStream(rotationFile);
                conf.load(in);
                in.close();
                rotate = conf.get("IMAGE", "rotation", rotate);
            } catch (Exception e) {
                System.out.println("Rotation file error: " + e.getMessage());
            }
        }
        return rotate == -1 ? 0 : rotate;
    }

    /**
     * Stores the rotation so that later calls passing -1 reuse it; rotation 0 deletes the file
     * instead of writing it, which getRotation also reads as 0. Write errors are printed and
     * ignored.
     */
    public static void setRotation(URL url, int rotate)
    {
        String cpath = StringUtil.hashString(url + "");
        File rotationFile = new File(IOUtil.getImageCachePath(), cpath + ".rot");
        if (rotate == 0) {
            rotationFile.delete();
        } else {
            try {
                Config conf = new Config();
                FileOutputStream out = new FileOutputStream(rotationFile);
                conf.set("IMAGE", "rotation", rotate);
                conf.dump(out);
                out.close();
            } catch (Exception e) {
                System.out.println("Rotation file error: " + e.getMessage());
            }
        }
    }

    /**
     * Returns HTML, not a path. When the cached file for this size, 16:9 flag, rotation and color
     * mode exists, the img tag points at /getcacheimg with the file's encoded absolute path.
     * Otherwise it points at /img2fb with every parameter in the query, so that request can
     * produce and cache the image. Only this second form carries width and height attributes.
     */
    public static String getCacheImageHTML(URL url, int width, int height, int colors, boolean format_169, int rotate)
    {
        // calcul nom fichier cache
        String cpath = StringUtil.hashString(url + "_" + width + "x" + height + (format_169 ? "169" : ""));
        String ext = (colors == Integer.MAX_VALUE) ? ".png" : ".gif";

        // Must run before the file name is built, because a nonzero rotation is appended to the
        // hash, e.g. rotation 1 gives <hash>1.gif.
        rotate = getRotation(url, rotate);

        File filePath = new File(IOUtil.getImageCachePath(), cpath + (rotate == 0 ? "" : Integer.toString(rotate)) + ext);
        if (filePath.exists()) {
            return "<img src=\"/getcacheimg/" + WebUtil.urlEncode(filePath.getAbsolutePath()) + "\">";
        }
        String format169 = format_169 ? "&format=169" : "";
        String urlImage = "/img2fb?image=" + WebUtil.urlEncode(url.toString()) + "&size=" + width + "x" + height + "&cache=true" + format169 + "&colors=" + colors + "&rotate=" + rotate;
        return "<img src=\"" + urlImage + "\" width=" + width + " height=" + height + ">";
    }

    public static URL getCachedResizedImageUrl(URL url, int width, int height)
    {
        return getCachedResizedImageUrl(url, width, height, -1);
    }

    /**
     * Returns the file URL of the cached image, or null when resizing failed.
     */
    public static URL getCachedResizedImageUrl(URL url, int width, int height, int color)
    {
        ImageInfo ii = getSilentCachedResizedImageInfo(url, width, height, color);
        if (ii == null) {
            return null;
        }
        return ii.getUrl();
    }

    public static ImageInfo getCachedResizedImageInfo(URL url, int width, int height) throws ImageException
    {
        return getCachedResizedImageInfo(url, width, height, -1);
    }

    /**
     * Defaults to no 16:9 squeeze and rotation -1, that is, the rotation remembered in the .rot
     * file.
     */
    public static ImageInfo getCachedResizedImageInfo(URL url, int width, int height, int colors) throws ImageException
    {
        return getCachedResizedImageInfo(url, width, height, colors, false, -1);
    }

    /**
     * Computes the cache file for the parameters and returns it when it is present and non-empty;
     * otherwise it renders the image into that file through resize. Any failure while rendering
     * deletes the partial file before the exception leaves, so a broken file is not served later.
     * The result carries the file URL and the /getcacheimg context path.
     */
    public static ImageInfo getCachedResizedImageInfo(URL url, int width, int height, int colors, boolean format_169, int rotate) throws ImageException
    {
        // calcul path fichier
        String cpath = StringUtil.hashString(url + "_" + width + "x" + height + (format_169 ? "169" : ""));

        rotate = getRotation(url, rotate);

        // PNG for FULL_COLORS (Integer.MAX_VALUE), GIF for every other color value, WEB_COLORS
        // included.
        File filePath = new File(IOUtil.getImageCachePath(), cpath + (rotate == 0 ? "" : Integer.toString(rotate)) + ((colors == Integer.MAX_VALUE) ? ".png" : ".gif"));
        URL fileUrl;
        try {
            fileUrl = filePath.toURI().toURL();
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
        String ctxPath = "/getcacheimg/" + WebUtil.urlEncode(filePath.getAbsolutePath());

        // si fichier existe, retourner directement
        boolean cacheOk = false;
        if (filePath.exists()) {
            // A zero-length file is treated as a failed earlier write: it is deleted and
            // regenerated instead of being returned.
            if (filePath.length() == 0) {
                System.out.println("Error : the cache file length is 0. cache file : " + filePath + ". url = " + url);
                filePath.delete();
            } else {
                cacheOk = true;
            }
        }

        if (cacheOk) {
            // The dimensions are not known here; UrlImageInfo reads them from the file only when
            // asked.
            return new UrlImageInfo(fileUrl, ctxPath);
        }

        // si pas de fichier, créer fichier
        ImageInfo ii;
        try {
            FileOutputStream out = new FileOutputStream(filePath);
            try {
                ii = resize(url, width, height, colors, format_169, rotate, out);
                // Saved only after a successful resize, and it saves the resolved rotation, so a
                // resolved 0 removes any .rot file.
                setRotation(url, rotate);
            } catch (OutOfMemoryError e) {
                throw new ImageException("Impossible to resize the image " + url + " because of a lake of memory (image too big)", e);
            } catch (ImageException e) {
                throw new ImageException("Impossible to resize the image " + url, e);
            } catch (FileNotFoundException e) {
                throw new ImageNotFoundException("The file " + url + " can not be found", e);
            } catch (IllegalArgumentException e) {
                throw new ImageNotFoundException("The file " + url + " can not be found", e);
            } catch (IOException e) {
                throw new ImageException("Impossible to resize the image " + url + " and to save it to a cache file", e);
            } finally {
                // HPresize already closes the stream on success; closing a FileOutputStream again
                // has no effect, and this line also closes it on failure.
                out.close();
            }
        } catch (ImageException e) {
            filePath.delete();
            throw e;
        } catch (IOException e) {
            filePath.delete();
            throw new ImageException("Impossible to resize the image " + url + " and to save it to a cache file");
        }

        // Rewraps the dimensions from resize with the cache file's URL and path, since resize
        // returns them with a null location.
        return new ImageInfo(fileUrl, ctxPath, ii.getWidth(), ii.getHeight());
    }

    public static ImageInfo getSilentCachedResizedImageInfo(URL url, int width, int height)
    {
        return getSilentCachedResizedImageInfo(url, width, height, -1);
    }

    /**
     * Swallows the ImageException after printing it and returns null, so callers must check for
     * null rather than catch.
     */
    public static ImageInfo getSilentCachedResizedImageInfo(URL url, int width, int height, int color)
    {
        try {
            return getCachedResizedImageInfo(url, width, height, color);
        } catch (ImageException e) {
            System.out.println("Impossible to resize the image " + url);
            e.printStackTrace();
            return null;
        }
    }

    public static ImageInfo resize(URL url, int maxWidth, int maxHeight, int colors, OutputStream out) throws java.io.FileNotFoundException, java.io.IOException, ImageException, java.lang.OutOfMemoryError
    {
        return resize(url, maxWidth, maxHeight, colors, false, out);
    }

    public static ImageInfo resize(URL url, int maxWidth, int maxHeight, int colors, boolean format_169, OutputStream out) throws java.io.FileNotFoundException, java.io.IOException, ImageException, java.lang.OutOfMemoryError
    {
        return resize(url, maxWidth, maxHeight, colors, format_169, 0, out);
    }

    /**
     * Every resize overload ends here; the shorter ones default to no 16:9 squeeze and rotation 0.
     */
    public static ImageInfo resize(URL url, int maxWidth, int maxHeight, int colors, boolean format_169, int rotate, OutputStream out) throws java.io.FileNotFoundException, java.io.IOException, ImageException, java.lang.OutOfMemoryError
    {
        return HPresize(url, maxWidth, maxHeight, colors, format_169, rotate, out);
    }

    /**
     * Color mode that selects GIFEncoder output in HPresize.
     */
    public static final int WEB_COLORS = -1;
    /**
     * Color mode that selects PNG output; any value other than these two produces a GIF through
     * AnimatedGifEncoder.
     */
    public static final int FULL_COLORS = Integer.MAX_VALUE;

    /**
     * Decodes the URL's content with ImageIO, closing the stream even when decoding fails, then
     * hands the image to the BufferedImage overload and logs the time taken. A null result from
     * ImageIO, meaning no reader knows the format, becomes an ImageException.
     */
    public static ImageInfo HPresize(URL url, int maxWidth, int maxHeight, int colors, boolean format_169, int rotate, OutputStream out) throws java.io.FileNotFoundException, java.io.IOException, ImageException, java.lang.OutOfMemoryError
    {
        long time = System.currentTimeMillis();
        InputStream imageStream = url.openStream();
        BufferedImage planarImage;
        try {
            planarImage = ImageIO.read(imageStream);
        } finally {
            imageStream.close();
        }
        if (planarImage == null) {
            throw new ImageException("Impossible to read the image " + url + ". ImageIO is unable to read it");
        }

        try {
            // A RuntimeException from this call is examined below; any other throwable is only
            // printed, and processing goes on.
            planarImage.getWidth();
        } catch (RuntimeException e) {
            // walk the cause chain; a memory error found there is rethrown as is
            Throwable root = e;
            // Each cause is rethrown so the catch clauses can sort it by type:
            // InvocationTargetException wrappers are skipped to reach the next cause, an
            // OutOfMemoryError goes to the caller, and anything else ends the walk. The comparison
            // with root itself stops on a cause that refers to itself.
            while (root.getCause() != null && root.getCause() != root) {
                try {
                    root = root.getCause();
                    throw root;
                } catch (InvocationTargetException e2) {
                    // continue
                } catch (java.lang.OutOfMemoryError e2) {
                    throw e2;
                } catch (Throwable e2) {
                    break;
                }
            }
            throw new ImageException("Impossible to read the image " + url + ". JAI is unable to read it", e);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        ImageInfo info = HPresize(planarImage, maxWidth, maxHeight, colors, format_169, rotate, out);
        System.out.println("Image (" + url.toString() + ") generated in " + (System.currentTimeMillis() - time) + " ms");
        // Drops the local reference to the decoded image and requests a collection before
        // returning.
        planarImage = null;
        System.gc();
        return info;
    }

    /**
     * Turns the image 90 degrees clockwise onto a canvas whose width and height are swapped, plus
     * one pixel each. It rotates around the image centre after a shift that recentres it. Example:
     * a 4x2 image gives a 3x5 canvas and a shift of (0, 1), because (3-4)/2 truncates to 0.
     */
    public static BufferedImage rotate90DX(BufferedImage bi)
    {
        int w = bi.getWidth();
        int h = bi.getHeight();
        int neww = h + 1;
        int newh = w + 1;
        // On Mac the target is always ARGB; elsewhere it keeps the source image type.
        BufferedImage tmp = new BufferedImage(neww, newh, IOUtil.isMac() ? BufferedImage.TYPE_INT_ARGB : bi.getType());
        Graphics2D g = tmp.createGraphics();
        g.translate((neww - w) / 2, (newh - h) / 2);
        g.rotate(Math.toRadians(90), w / 2, h / 2);
        g.drawImage(bi, null, 0, 0);
        g.dispose();
        return tmp;
    }

    /**
     * Same as rotate90DX with the angle negated, so the image turns 90 degrees counterclockwise.
     */
    public static BufferedImage rotate90SX(BufferedImage bi)
    {
        int w = bi.getWidth();
        int h = bi.getHeight();
        int neww = h + 1;
        int newh = w + 1;
        BufferedImage tmp = new BufferedImage(neww, newh, IOUtil.isMac() ? BufferedImage.TYPE_INT_ARGB : bi.getType());
        Graphics2D g = tmp.createGraphics();
        g.translate((neww - w) / 2, (newh - h) / 2);
        g.rotate(Math.toRadians(-90), w / 2, h / 2);
        g.drawImage(bi, null, 0, 0);
        g.dispose();
        return tmp;
    }

    /**
     * Copies pixel by pixel, sending (i, j) to (width-1-i, height-1-j); in a 4x3 image, (0, 0)
     * lands at (3, 2). The canvas keeps the original size.
     */
    public static BufferedImage rotate180(BufferedImage bi)
    {
        int width = bi.getWidth();
        int height = bi.getHeight();

        BufferedImage biFlip = new BufferedImage(width, height,
                IOUtil.isMac() ? BufferedImage.TYPE_INT_ARGB : bi.getType());

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                biFlip.setRGB(width - 1 - i, height - 1 - j, bi.getRGB(i, j));
            }
        }

        return biFlip;
    }

    /**
     * ARGB canvas, so any area not drawn on stays transparent.
     */
    public static BufferedImage makeImage(int w, int h)
    {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        return image;

    }

    /**
     * Applies the rotation code (1 = rotate90DX, 2 = rotate180, 3 = rotate90SX, any other value
     * none). It then scales the image to fit inside maxWidth x maxHeight without enlarging it,
     * centres it on a canvas of exactly that size, and encodes it to out according to colors. The
     * returned ImageInfo carries only the canvas size, with a null URL and path; out is closed on
     * success.
     */
    public static ImageInfo HPresize(BufferedImage planarImage, int maxWidth, int maxHeight, int colors, boolean format_169, int rotate, OutputStream out) throws java.io.FileNotFoundException, java.io.IOException, ImageException, java.lang.OutOfMemoryError
    {
        BufferedImage resimage;
        BufferedImage desimage;

        try {
            if (rotate == 1) {
                planarImage = rotate90DX(planarImage);
            } else if (rotate == 2) {
                planarImage = rotate180(planarImage);
            } else if (rotate == 3) {
                planarImage = rotate90SX(planarImage);
            }

            // Integer.MAX_VALUE for a dimension means keep the rotated image's own size in that
            // direction.
            if (maxWidth == Integer.MAX_VALUE) {
                maxWidth = planarImage.getWidth();
            }

            if (maxHeight == Integer.MAX_VALUE) {
                maxHeight = planarImage.getHeight();
            }

            // The smaller of the two ratios keeps the aspect ratio while meeting both limits.
            // Example: 1200x900 into 590x440 gives min(0.4917, 0.4889) = 0.4889, about 587x440.
            float scale = (float) Math.min(((double) maxWidth / planarImage.getWidth()), ((double) maxHeight / planarImage.getHeight()));

            // The image is first copied into an ARGB canvas of the same size, and it is this copy
            // that gets scaled.
            resimage = makeImage(planarImage.getWidth(), planarImage.getHeight());
            Graphics g = resimage.getGraphics();
            // With format_169 the horizontal scale is divided by 4/3, which narrows the result;
            // e.g. scale 0.4889 gives scalex 0.3667.
            float scalex = format_169 ? scale / (4f / 3f) : scale;
            float scaley = scale;
            g.drawImage(planarImage, 0, 0, null);
            g.dispose();

            // Only shrinking happens: when the image already fits, the rotated original is centred
            // unscaled, and the 16:9 squeeze is not applied.
            if (scale < 1f) {
                AffineTransformOp op = new AffineTransformOp(AffineTransform.getScaleInstance(scalex, scaley), AffineTransformOp.TYPE_BILINEAR);
                resimage = op.filter(resimage, null);
            } else {
                resimage = planarImage;
            }

            // centre l'image dans le cadre final
            desimage = makeImage(maxWidth, maxHeight);

            Graphics g2 = desimage.getGraphics();
            // The offset is half the leftover space, truncated; a 587-pixel-wide image on a 590
            // canvas is drawn at x = 1.
            g2.drawImage(resimage, (maxWidth - resimage.getWidth()) / 2, (maxHeight - resimage.getHeight()) / 2, null);
            g2.dispose();

            if (colors == Integer.MAX_VALUE) {
                ImageIO.write(desimage, "png", out);
                out.close();
            } else if (colors == WEB_COLORS) {
                GIFEncoder.writeGIF(out, desimage, 6);
                out.close();
            } else {
                // Encoding into memory first means nothing has reached out if the encoder throws,
                // so the fallback can still write a complete GIF to the same stream.
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                try {
                    AnimatedGifEncoder e = new AnimatedGifEncoder();
                    e.start(buf);
                    e.addFrame(desimage);
                    e.finish();
                } catch (Exception e) {
                    // fall back to the GIFEncoder
                    return HPresize(planarImage, maxWidth, maxHeight, WEB_COLORS, format_169, 0, out);
                }
                buf.writeTo(out);
                out.close();
            }

            ImageInfo info = new ImageInfo(null, null, desimage.getWidth(), desimage.getHeight());

            //libere memoire
            resimage = null;
            desimage = null;
            return info;
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Exception e) {
            throw new ImageException("unexpected error during the resizing of the image ", e);
        } catch (java.lang.OutOfMemoryError e) {
            throw new ImageException("image  to big to be loaded with actuel memory parameter", e);
        }

    }

    /**
     * Shrinks the image so that its longer side equals tailleMax, keeping the aspect ratio with
     * nearest-neighbour sampling. An image already within the limit, or null, comes back
     * unchanged. Example: 2000x1000 with tailleMax 500 gives ratio 0.25 and 500x250.
     */
    public static BufferedImage resizeBufferedImage(BufferedImage img, int tailleMax)
    {
        if (img != null) {
            float ratio = 0f;
            if (img.getHeight() > img.getWidth()) {
                ratio = (float) tailleMax / (float) img.getHeight();
            } else {
                ratio = (float) tailleMax / (float) img.getWidth();
            }
            if (ratio < 1) {
                AffineTransform at = new AffineTransform();
                at.scale(ratio, ratio);
                AffineTransformOp op = new AffineTransformOp(at, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
                img = op.filter(img, null);
            }
        }
        return img;
    }

    /**
     * Result of a resize or cache lookup: the URL and context path of the file, when known, plus
     * its pixel dimensions.
     */
    public static class ImageInfo
    {
        protected int width;
        protected int height;
        protected URL url;
        protected String path;

        public ImageInfo(URL url, String path, int width, int height)
        {
            this.width = width;
            this.height = height;
            this.url = url;
            this.path = path;
        }

        public int getHeight()
        {
            return height;
        }

        public URL getUrl()
        {
            return url;
        }

        public int getWidth()
        {
            return width;
        }

        public String getPath()
        {
            return path;
        }
    }

    /**
     * ImageInfo for an existing cache file whose size has not been read yet; -1 marks width and
     * height as unread, and the first getter call reads the image from the URL to fill in both.
     */
    public static class UrlImageInfo extends ImageInfo
    {
        public UrlImageInfo(URL url, String path)
        {
            super(url, path, -1, -1);
        }

        @Override
        public int getHeight()
        {
            if (height == -1) {
                getImageInfo();
            }
            return height;
        }

        @Override
        public int getWidth()
        {
            if (width == -1) {
                getImageInfo();
            }
            return width;
        }

        /**
         * If reading fails the fields stay -1, so a later getter call tries again.
         */
        private void getImageInfo()
        {
            try {
                BufferedImage img = ImageIO.read(url);
                width = img.getWidth();
                height = img.getHeight();
            } catch (IOException e) {
                System.out.println("Erreur lors de la récupération des informations de " + url + ": " + e.getMessage());
            }
        }
    }

    /**
     * Unchecked, so callers of the resize methods are not forced to catch it even where it is
     * declared.
     */
    public static class ImageException extends RuntimeException
    {
        private static final long serialVersionUID = 1L;

        public ImageException(String message, Throwable cause)
        {
            super(message, cause);
        }

        public ImageException(String message)
        {
            super(message);
        }
    }

    /**
     * Marks a source image that could not be found, so callers can tell it apart from a failed
     * resize.
     */
    public static class ImageNotFoundException extends ImageException
    {
        private static final long serialVersionUID = 1L;

        public ImageNotFoundException(String message, Throwable cause)
        {
            super(message, cause);
        }

        public ImageNotFoundException(String message)
        {
            super(message);
        }
    }

    /**
     * Prints heap use in megabytes with one decimal: the bytes are divided by a tenth of a
     * megabyte (104857.6), truncated, then divided by 10. Example: 157286400 bytes become 1500,
     * then 150.0.
     */
    static void memoryDebug()
    {
        double lmfree = Runtime.getRuntime().freeMemory();
        double lmtotal = Runtime.getRuntime().totalMemory();
        double mused = (long) ((lmtotal - lmfree) / 104857.6) / 10.0; // Used memory in MB
        double mtotal = (long) (lmtotal / 104857.6) / 10.0;       // Total memory allocated

        System.out.println("Memory Used: " + mused + "Mb  Total:" + mtotal + "Mb");
    }

    /**
     * Manual test entry point that resizes a local JPEG to a 590x440 PNG with the 16:9 squeeze and
     * rotation 1, printing heap use before and after.
     */
    public static void main(String[] args) throws Exception
    {
        memoryDebug();
        FileOutputStream out = new FileOutputStream("D:\\testimage.png");
        HPresize(toUrl("D:\\Mes documents\\Mes images\\Gala danse 2006\\DSC_0272.jpg"), 590, 440, ImageUtil.FULL_COLORS, true, 1, out);
        out.close();
        memoryDebug();
    }

}
