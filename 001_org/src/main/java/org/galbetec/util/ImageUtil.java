/*
 * Turns image references (http, https or file URLs, classpath paths, plain file paths) into URLs,
 * then resizes them into a file cache named by a hash of the URL, size and 16/9 flag.
 * getCachedResizedImageInfo checks for a cached file and otherwise calls resize, which goes
 * through HPresize: EXIF orientation is read first, then the image is decoded, rotated, scaled,
 * centred and written as PNG or GIF. A user rotation per URL is kept in a ".rot" file beside the
 * cache; getRotation must be read before the cache file name is built, because a non-zero rotation
 * is part of that name. The HTML helpers either point at an existing cache file or build a
 * generation URL carrying the same parameters.
 */
package org.galbetec.util;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.mortennobel.imagescaling.ResampleOp;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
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

import org.galbetec.data.MediaItem;
import org.galbetec.data.Music;
import org.galbetec.util.gif.AnimatedGifEncoder;
import org.galbetec.util.gif.GIFEncoder;

/**
 * Cette classe offre des outils de manipulation d'images.
 */
public class ImageUtil {

	/** Palette de couleur web. */
	public static final int WEB_COLORS = -1;
	/**
	 * Selects PNG output and the ".png" cache extension; any value other than this or WEB_COLORS
	 * is written through AnimatedGifEncoder and cached as ".gif".
	 */
	public static final int FULL_COLORS = Integer.MAX_VALUE;

	/**
	 * <p> Transforme l'adresse de l'image en URL de ressource, qu'elle soit au format de création de fichier, ou au
	 * format url </p>
	 */
	public static URL toUrl( String url )
	{
		// Only http and https URLs get their spaces encoded as %20; file URLs are passed through unchanged.
		if ( url.regionMatches( true, 0, "http:/", 0, "http:/".length() ) || url.regionMatches( true, 0, "https:/", 0, "https:/".length() ) ) {
			try {
				return new URL( url.replaceAll( " ", "%20" ) );
			}
			catch ( MalformedURLException e ) {
				throw new RuntimeException( "Bad url format : " + e );
			}
		}
		else if ( url.regionMatches( true, 0, "file:/", 0, "file:/".length() ) ) {
			try {
				return new URL( url );
			}
			catch ( MalformedURLException e ) {
				throw new RuntimeException( "Bad url format : " + e );
			}
		}
		else if ( url.regionMatches( true, 0, "./", 0, "./".length() ) ) {
			// Utilisation d'une image intégrée au package
			return ImageUtil.class.getResource( url.substring( 1 ) );
		}
		else {
			// Any other string is taken as a file path; a relative path becomes absolute through
			// toURI, against the working directory.
			try {
				return new File( url ).toURI().toURL();
			}
			catch ( MalformedURLException e ) {
				throw new RuntimeException( "Impossible to transform file format into url : " + e );
			}
		}

	}

	/**
	 * Charge l'image à partir de l'URL
	 */
	public static Image loadImage( URL iurl )
	{
		// ImageIO.read itself returns null when no reader knows the format, so callers get null
		// both for that case and for an IOException.
		try {
			return ImageIO.read( iurl );
		}
		catch ( IOException e ) {
			System.out.println( "Erreur lors du chargement de " + iurl + ": " + e.getMessage() );
			return null;
		}
	}

	/**
	 * Retourne le chemin de contexte de l'image redimensionnée en cache, ou null en cas d'erreur
	 */
	public static String getCachedResizedImagePath( URL url, int width, int height )
	{
		// Goes through the silent variant, so a failed resize gives null here instead of an
		// exception; the path is the "/getcacheimg/..." context path.
		ImageInfo ii = getSilentCachedResizedImageInfo( url, width, height );
		if ( ii == null ) return null;
		return ii.getPath();
	}

	/**
	 * Supprime l'image correspondante du cache si elle existe
	 */
	public static void clearCacheImageHTML( URL url, int width, int height, int colors, boolean format_169 )
	{
		// Builds the same hashed name as the cache methods for rotation 0, for example hash of
		// "url_200x150" plus ".gif"; a rotated cache file carries a digit before the extension and
		// is not matched here.
		String cpath = StringUtil.hashString( url + "_" + width + "x" + height + ( format_169 ? "169" : "" ) );
		String ext = colors == FULL_COLORS ? ".png" : ".gif";
		File filePath = new File( IOUtil.getImageCachePath(), cpath + ext );
		if ( filePath.exists() ) filePath.delete();
	}

	/**
	 * Equivalent à getCacheImageHTML mais mais gère le cas particulier de la
	 * musique et les couleurs
	 */
	public static String getCacheImageHTML( MediaItem item, int width, int height, int colors, boolean format_169 )
	{
		// For music, the cover extracted to the cache is preferred; if extraction yields null, the
		// item's icon is used, as for every other item type.
		if ( item instanceof Music ) {
			Music music = (Music) item;
			URL url = MusicSlideshowUtil.extractCoverToCache( music );
			return getCacheImageHTML( url == null ? toUrl( item.getIcon() ) : url, width, height, colors, format_169 );
		}
		return getCacheImageHTML( toUrl( item.getIcon() ), width, height, colors, format_169 );
	}

	/**
	 * Equivalent à getCacheImageHTML mais mais gère les couleurs
	 */
	public static String getCacheImageHTML( URL url, int width, int height, int colors, boolean format_169 )
	{
		// Passing -1 as rotation means "use the saved rotation for this URL, or 0".
		return getCacheImageHTML( url, width, height, colors, format_169, -1 );
	}

	/**
	 * Returns the rotation saved in "<hash of url>.rot" under the IMAGE section, or the given
	 * value when no file exists or reading fails; -1 is finally mapped to 0, so the result is
	 * normally 0 to 3.
	 */
	public static int getRotation( URL url, int rotate )
	{
		String cpath = StringUtil.hashString( url + "" );
		File rotationFile = new File( IOUtil.getImageCachePath(), cpath + ".rot" );
		if ( rotationFile.exists() ) {
			try {
				Config conf = new Config();
				FileInputStream in = new FileInputStream( rotationFile );
				conf.load( in );
				in.close();
				rotate = conf.get( "IMAGE", "rotation", rotate );
			}
			catch ( Exception e ) {
				System.out.println( "Rotation file error: " + e.getMessage() );
			}
		}
		return rotate == -1 ? 0 : rotate;

	}

	/**
	 * Rotation 0 is stored as "no file", so getRotation then falls back to its argument; any other
	 * value overwrites the file.
	 */
	public static void setRotation( URL url, int rotate )
	{
		String cpath = StringUtil.hashString( url + "" );
		File rotationFile = new File( IOUtil.getImageCachePath(), cpath + ".rot" );
		if ( rotate == 0 ) {
			rotationFile.delete();
		}
		else {
			try {
				Config conf = new Config();
				FileOutputStream out = new FileOutputStream( rotationFile );
				conf.set( "IMAGE", "rotation", rotate );
				conf.dump( out );
				out.close();
			}
			catch ( Exception e ) {
				System.out.println( "Rotation file error: " + e.getMessage() );
			}
		}
	}

	/**
	 * Génère la balise HTML de l'image : l'image en cache si elle existe, sinon
	 * l'url de génération de l'image à la taille donnée.
	 */
	public static String getCacheImageHTML( URL url, int width, int height, int colors, boolean format_169, int rotate )
	{
		// Same key as getCachedResizedImageInfo, so a tag pointing at the cache only appears once
		// that method has produced the file.
		String cpath = StringUtil.hashString( url + "" + "_" + width + "x" + height + ( format_169 ? "169" : "" ) );
		String ext = colors == FULL_COLORS ? ".png" : ".gif";
		rotate = getRotation( url, rotate );
		// The rotation digit is appended only when non-zero, for example rotation 1 gives
		// "<hash>1.png" while rotation 0 gives "<hash>.png".
		File filePath = new File( IOUtil.getImageCachePath(), cpath + ( rotate == 0 ? "" : Integer.toString( rotate ) ) + ext );
		if ( filePath.exists() ) {
			return "<img src=\"/getcacheimg/" + WebUtil.urlEncode( filePath.getAbsolutePath() ) + "\">";
		}
		else {
			// When no cache file exists, the tag carries a URL with every parameter needed to
			// rebuild the same cache entry, including the already resolved rotation and explicit
			// width and height attributes.
			String format169 = ( format_169 ? "&format=169" : "" );
			String urlImage = "/img2fb?image=" + WebUtil.urlEncode( url.toString() ) + "&size=" + width + "x" + height + "&cache=true"
			        + format169 + "&colors=" + colors + "&rotate=" + rotate;
			return "<img src=\"" + urlImage + "\" width=" + width + " height=" + height + ">";
		}
	}

	/** Equivalent à getCachedResizedImageInfo */
	public static URL getCachedResizedImageUrl( URL url, int width, int height )
	{
		// A colour value of -1 equals WEB_COLORS, so the default output is a GIF written by
		// GIFEncoder.
		return getCachedResizedImageUrl( url, width, height, -1 );
	}

	/** Equivalent à getCachedResizedImageInfo */
	public static URL getCachedResizedImageUrl( URL url, int width, int height, int color )
	{
		// Only the file URL of the cache entry is returned; null means resizing failed and was
		// already logged.
		ImageInfo ii = getSilentCachedResizedImageInfo( url, width, height, color );
		if ( ii == null ) return null;
		return ii.getUrl();
	}

	/**
	 * Equivalent à son autre forme avec -1 couleurs.
	 */
	public static ImageInfo getCachedResizedImageInfo( URL url, int width, int height ) throws ImageException
	{
		return getCachedResizedImageInfo( url, width, height, -1 );
	}

	/**
	 * Equivalent à son autre forme, sans le format 16/9
	 */
	public static ImageInfo getCachedResizedImageInfo( URL url, int width, int height, int colors ) throws ImageException
	{
		// Defaults to a plain frame and a rotation of -1, which resolves to the saved rotation or
		// 0.
		return getCachedResizedImageInfo( url, width, height, colors, false, -1 );
	}

	/**
	 * <p>
	 * Génère l'image informellement à partir de l'url passsée en paramètre, et
	 * retourne les informations associées à l'image générée
	 * </p>
	 * <p>
	 * L'image est générée dans un cache, et si elle existe dans le cache alors
	 * elle n'est pas générée
	 * </p>
	 */
	public static ImageInfo getCachedResizedImageInfo( URL url, int width, int height, int colors, boolean format_169, int rotate )
	        throws ImageException
	{
		// The key covers URL, target size and 16/9 flag; the colour count only changes the
		// extension, so PNG and GIF versions live side by side.
		String cpath = StringUtil.hashString( url + "_" + width + "x" + height + ( format_169 ? "169" : "" ) );

		// Resolved before the file name is built, since a non-zero rotation changes which cache
		// file is looked up.
		rotate = getRotation( url, rotate );

		File filePath = new File( IOUtil.getImageCachePath(), cpath + ( rotate == 0 ? "" : Integer.toString( rotate ) )
		        + ( colors == FULL_COLORS ? ".png" : ".gif" ) );
		URL fileUrl;
		try {
			fileUrl = filePath.toURI().toURL();
		}
		catch ( MalformedURLException e ) {
			throw new RuntimeException( e );
		}
		String ctxPath = "/getcacheimg/" + WebUtil.urlEncode( filePath.getAbsolutePath() );
		boolean cacheOk = false;
		if ( filePath.exists() ) {
			// A zero-length file is treated as a broken earlier write: it is deleted and the image
			// is generated again below.
			if ( filePath.length() == 0 ) {
				System.out.println( "Error : the cache file length is 0. cache file : " + filePath + ". url = " + url );
				filePath.delete();
			}
			else
				cacheOk = true;
		}
		if ( cacheOk ) {
			// On a cache hit the size is not known yet; UrlImageInfo reads it from the file only
			// when width or height is asked for.
			return new UrlImageInfo( fileUrl, ctxPath );
		}
		else {
			ImageInfo ii;
			try {
				// Opening the output creates or truncates the cache file before resizing starts,
				// which is why every failure path below deletes it.
				FileOutputStream out = new FileOutputStream( filePath );
				try {
					ii = resize( url, width, height, colors, format_169, rotate, out );
					// Saved only after a successful resize, so a failed attempt leaves the
					// previous rotation file untouched.
					setRotation( url, rotate );
				}
				catch ( OutOfMemoryError e ) {
					throw new ImageException( "Impossible to resize the image " + url + " because of a lake of memory (image too big)", e );
				}
				catch ( ImageException e ) {
					throw new ImageException( "Impossible to resize the image " + url, e );
				}
				catch ( FileNotFoundException e ) {
					throw new ImageNotFoundException( "The file " + url + " can not be found", e );
				}
				catch ( IllegalArgumentException e ) {
					throw new ImageNotFoundException( "The file " + url + " can not be found", e );
				}
				catch ( IOException e ) {
					throw new ImageException( "Impossible to resize the image " + url + " and to save it to a cache file", e );
				}
				finally {
					out.close();
				}
			}
			catch ( ImageException e ) {
				filePath.delete();
				throw e;
			}
			catch ( IOException e ) {
				filePath.delete();
				throw new ImageException( "Impossible to resize the image " + url + " and to save it to a cache file" );
			}
			// The dimensions come from the resize result, which always equal the requested frame
			// size, while URL and path point at the new cache file.
			return new ImageInfo( fileUrl, ctxPath, ii.getWidth(), ii.getHeight() );
		}
	}

	/**
	 * Unchecked, so callers of the cache methods are not forced to catch it even though the
	 * signatures declare it.
	 */
	public static class ImageException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public ImageException( String message, Throwable cause )
		{
			super( message, cause );
		}

		public ImageException( String message )
		{
			super( message );
		}
	}

	/**
	 * Subclass of ImageException, so a catch of ImageException also covers missing images.
	 */
	public static class ImageNotFoundException extends ImageException {
		private static final long serialVersionUID = 1L;

		public ImageNotFoundException( String message, Throwable cause )
		{
			super( message, cause );
		}

		public ImageNotFoundException( String message )
		{
			super( message );
		}
	}

	/** Equivalent à getCachedResizedImageInfo mais sans exception */
	public static ImageInfo getSilentCachedResizedImageInfo( URL url, int width, int height )
	{
		return getSilentCachedResizedImageInfo( url, width, height, -1 );
	}

	/** Equivalent à getCachedResizedImageInfo mais sans exception */
	public static ImageInfo getSilentCachedResizedImageInfo( URL url, int width, int height, int color )
	{
		// Only ImageException is swallowed and logged; other runtime exceptions still reach the
		// caller.
		try {
			return getCachedResizedImageInfo( url, width, height, color );
		}
		catch ( ImageException e ) {
			System.out.println( "Impossible to resize the image " + url );
			e.printStackTrace();
		}
		return null;
	}

	// #################################################################################################

	public static ImageInfo resize( URL url, int maxWidth, int maxHeight, int colors, OutputStream out ) throws FileNotFoundException,
	        IOException, ImageException, OutOfMemoryError
	{
		// Keeps the plain frame (no 16/9 squeeze).
		return resize( url, maxWidth, maxHeight, colors, false, out );
	}

	// #################################################################################################

	public static ImageInfo resize( URL url, int maxWidth, int maxHeight, int colors, boolean format_169, OutputStream out )
	        throws FileNotFoundException, IOException, ImageException, OutOfMemoryError
	{
		// Rotation 0 here means no user rotation; EXIF orientation is still applied inside
		// HPresize.
		return resize( url, maxWidth, maxHeight, colors, format_169, 0, out );
	}

	// #################################################################################################

	/**
	 * <p> Redimensionne l'image en déléguant à HPresize. </p>
	 * 
	 * @return the width and the height of the generated image
	 */
	public static ImageInfo resize( URL url, int maxWidth, int maxHeight, int colors, boolean format_169, int rotate, OutputStream out )
	        throws FileNotFoundException, IOException, ImageException, OutOfMemoryError
	{
		// The output stream is closed by HPresize on success.
		return HPresize( url, maxWidth, maxHeight, colors, format_169, rotate, out );

	}

	// #################################################################################################

	public static ImageInfo HPresize( URL url, int maxWidth, int maxHeight, int colors, boolean format_169, int rotate, OutputStream out )
	        throws FileNotFoundException, IOException, ImageException, OutOfMemoryError
	{
		long time = System.currentTimeMillis();

		// The first stream is read only for metadata; a second stream is opened below because this
		// one is consumed and closed by try-with-resources.
		try ( BufferedInputStream stream = new BufferedInputStream( url.openStream() ) ) {
			Metadata metadata = ImageMetadataReader.readMetadata( stream, false );
			Directory directory = metadata.getDirectory( ExifIFD0Directory.class );
			if ( directory != null && directory.containsTag( ExifIFD0Directory.TAG_ORIENTATION ) ) {
				int exifOrientation = directory.getInt( ExifIFD0Directory.TAG_ORIENTATION );
				// EXIF orientations 3, 6 and 8 are folded into the quarter-turn count modulo 4;
				// for example a saved rotation of 1 with orientation 6 becomes 2, which HPresize
				// applies as a 180° turn. Other orientation values leave the rotation unchanged.
				switch ( exifOrientation ) {
				case 3:
					// rotation +180°
					// 0 => 2
					// 1 => 3
					// 2 => 0
					// 3 => 1
					rotate = ( rotate + 2 ) % 4;
					break;

				case 6:
					// 0 => 1
					// 1 => 2
					// 2 => 3
					// 3 => 0
					rotate = ( rotate + 1 ) % 4;
					break;

				case 8:
					// rotation -90°
					// 0 => 3
					// 1 => 0
					// 2 => 1
					// 3 => 2
					rotate = ( rotate + 3 ) % 4;
					break;
				default:
					break;
				}

			}
		}
		catch ( ImageProcessingException e ) {
			e.printStackTrace();
		}
		catch ( MetadataException e ) {
			e.printStackTrace();
		}

		// A metadata parsing failure is only printed, and the image is still decoded with the
		// unchanged rotation; an IOException from either stream leaves the method.
		InputStream imageStream = url.openStream();
		BufferedImage planarImage;
		try {
			planarImage = ImageIO.read( imageStream );
		}
		finally {
			imageStream.close();
		}
		// ImageIO.read returns null for formats it has no reader for, so that case becomes an
		// explicit ImageException.
		if ( planarImage == null ) {
			throw new ImageException( "Impossible to read the image " + url + ". ImageIO is unable to read it" );
		}
		try {
			planarImage.getWidth();
		}
		catch ( RuntimeException e ) {

			// Remonte la chaine des causes ; une erreur mémoire est propagée
			Throwable root = e;
			// Walks the cause chain: InvocationTargetException links are skipped, an
			// OutOfMemoryError is rethrown as is, and any other cause stops the walk, after which
			// the original exception is wrapped.
			while ( root.getCause() != null && root.getCause() != root ) {
				try {
					root = root.getCause();
					throw root;
				}
				catch ( InvocationTargetException ex ) {
					continue;
				}
				catch ( OutOfMemoryError ex ) {
					throw ex;
				}
				catch ( Throwable ex ) {
				}
				break;
			}
			throw new ImageException( "Impossible to read the image " + url + ". JAI is unable to read it", e );
		} 
		catch (Throwable t) {
			t.printStackTrace();
		}
				
		// The rotation passed on already includes the EXIF correction from above.
		ImageInfo info = HPresize( planarImage, maxWidth, maxHeight, colors, format_169, rotate, out );
		System.out.println( "Image (" + url.toString() + ") generated in " + ( System.currentTimeMillis() - time ) + " ms" );
		planarImage = null;
		// The decoded image reference is dropped and a collection requested once the output has
		// been written.
		System.gc();
		return info;
	}

	// #################################################################################################

	public static BufferedImage rotate90DX( BufferedImage bi )
	{
		int w = bi.getWidth();
		int h = bi.getHeight();

		// The canvas is one pixel larger than the swapped size; for a 400x300 source the canvas is
		// 301x401, the shift is (-49, 50), and after turning 90° clockwise around (200,150) the
		// corners land at (301,0) and (1,400), filling it.
		int neww = h + 1;
		int newh = w + 1;
		// On Mac, and for a source of custom type, which has no type to copy, the target is ARGB;
		// elsewhere it keeps the source type.
		BufferedImage tmp = new BufferedImage( neww, newh, IOUtil.isMac() || bi.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : bi.getType() );
		Graphics2D g = tmp.createGraphics();
		// Translation is applied before the rotation, so the rotation happens around the source
		// centre and the result is then moved into the new canvas.
		g.translate( ( neww - w ) / 2, ( newh - h ) / 2 );
		g.rotate( Math.toRadians( 90 ), w / 2, h / 2 );
		g.drawImage( bi, null, 0, 0 );

		g.dispose();
		return tmp;
	}

	public static BufferedImage rotate90SX( BufferedImage bi )
	{
		int w = bi.getWidth();
		int h = bi.getHeight();

		int neww = h + 1;
		int newh = w + 1;
		BufferedImage tmp = new BufferedImage( neww, newh, IOUtil.isMac() || bi.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : bi.getType() );
		Graphics2D g = tmp.createGraphics();
		g.translate( ( neww - w ) / 2, ( newh - h ) / 2 );
		// Same layout as rotate90DX, but turned counterclockwise, so the source's top-left corner
		// ends at the bottom-left.
		g.rotate( Math.toRadians( -90 ), w / 2, h / 2 );
		g.drawImage( bi, null, 0, 0 );

		g.dispose();
		return tmp;
	}

	public static BufferedImage rotate180( BufferedImage bi )
	{
		int width = bi.getWidth();
		int height = bi.getHeight();

		BufferedImage biFlip = new BufferedImage( width, height, IOUtil.isMac() || bi.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : bi.getType() );

		// Pixel by pixel copy, mirrored on both axes: (0,0) goes to (width-1, height-1), which
		// gives a 180° turn with unchanged size.
		for ( int i = 0; i < width; i++ ) {
			for ( int j = 0; j < height; j++ )
				biFlip.setRGB( width - 1 - i, height - 1 - j, bi.getRGB( i, j ) );
		}

		return biFlip;
	}

	// #################################################################################################

	public static BufferedImage makeImage( int w, int h )
	{
		// New ARGB pixels start at zero, so areas not drawn later stay fully transparent.
		BufferedImage image = new BufferedImage( w, h, BufferedImage.TYPE_INT_ARGB );
		return image;
	}

	// #################################################################################################
	// #################################################################################################

	public static ImageInfo HPresize( BufferedImage planarImage, int maxWidth, int maxHeight, int colors, boolean format_169, int rotate,
	        OutputStream out ) throws FileNotFoundException, IOException, ImageException, OutOfMemoryError
	{
		try {
			// Rotation codes: 1 turns clockwise, 2 turns half round, 3 turns counterclockwise; any
			// other value leaves the image as is.
			if ( rotate == 1 ) {
				planarImage = rotate90DX( planarImage );
			}
			else if ( rotate == 2 ) {
				planarImage = rotate180( planarImage );
			}
			else if ( rotate == 3 ) {
				planarImage = rotate90SX( planarImage );
			}
			// Integer.MAX_VALUE for a bound means "keep the source size" on that axis, measured
			// after rotation.
			if ( maxWidth == Integer.MAX_VALUE ) maxWidth = planarImage.getWidth();
			if ( maxHeight == Integer.MAX_VALUE ) maxHeight = planarImage.getHeight();

			// With the 16/9 flag, the horizontal scale is 3/4 of the vertical one, so the picture
			// is squeezed horizontally.
			double aspectRatio = format_169 ? (double) 4.0 / (double) 3.0 : 1.0;

			double scaley = (double) maxHeight / (double) planarImage.getHeight();
			double scalex = scaley / aspectRatio;

			// Fits the height first and falls back to the width if that overflows. For 1600x1200
			// into 590x440 with the flag: scaley 0.367, scalex 0.275, 440 wide, so no fallback.
			// For 2000x1000 without the flag, 880 exceeds 590, so the scale becomes 0.295 and the
			// result 590x295.
			if ( scalex * planarImage.getWidth() > maxWidth ) {
				scalex = (double) maxWidth / (double) planarImage.getWidth();
				scaley = scalex * aspectRatio;
			}

			// The source is first drawn into an ARGB copy, so the resampler and the encoders work
			// on that one pixel type whatever the decoder produced.
			BufferedImage resimage = makeImage( planarImage.getWidth(), planarImage.getHeight() );
			Graphics g = resimage.getGraphics();
			g.drawImage( planarImage, 0, 0, null );
			g.dispose();

			// Sizes are truncated to int; in the 1600x1200 case without the flag, 1600 × 0.3667
			// gives 586 pixels wide.
			ResampleOp  resampleOp = new ResampleOp ((int)(resimage.getWidth() * scalex),(int)(resimage.getHeight()	* scaley));
			resimage = resampleOp.filter(resimage, null);
			
			// The final image always has exactly the requested frame size; the resampled picture
			// is centred in it, for example at x offset (590-586)/2 = 2, and the margins stay
			// transparent.
			BufferedImage desimage = makeImage( maxWidth, maxHeight );
			Graphics g2 = desimage.getGraphics();

			// Image redimensionnée centrée dans l'image finale
			g2.drawImage( resimage, ( maxWidth - resimage.getWidth() ) / 2, ( maxHeight - resimage.getHeight() ) / 2, null );
			g2.dispose();

			// The colour value picks the encoder: PNG for FULL_COLORS, GIFEncoder for WEB_COLORS,
			// and AnimatedGifEncoder with a single frame for anything else.
			if(colors == FULL_COLORS) {
				ImageIO.write( desimage, "png", out );
				out.close();
			} else if ( colors == WEB_COLORS ) {
				// GIF
				GIFEncoder.writeGIF( out, desimage, 6 );
				out.close();
			}
			else {
				try {
					AnimatedGifEncoder e = new AnimatedGifEncoder();
					e.start( out );
					e.addFrame( desimage );
					e.finish();
					out.close();
				}
				catch ( Exception e ) {
					// If the single-frame encoder throws, the whole method runs again with
					// WEB_COLORS, writing to the same stream.
					return HPresize( planarImage, maxWidth, maxHeight, -1, format_169, rotate, out );
				}
			}
			// Only the size is filled in; callers such as getCachedResizedImageInfo add URL and
			// path themselves.
			ImageInfo info = new ImageInfo( null, null, desimage.getWidth(), desimage.getHeight() );
			resimage = null;
			desimage = null;
			return info;
		}
		catch ( FileNotFoundException e ) {
			throw e;
		}
		catch ( Exception e ) {
			throw new ImageException( "unexpected error during the resizing of the image ", e );
		}
		catch ( OutOfMemoryError e ) {
			throw new ImageException( "image  to big to be loaded with actuel memory parameter", e );
		}
	}

	// #################################################################################################

	public static BufferedImage resizeBufferedImage( BufferedImage img, int tailleMax )
	{
		// Scales so the longer side equals tailleMax, only ever shrinking: 1000x500 with tailleMax
		// 200 gives ratio 0.2 and 200x100, while a smaller image is returned as the same object. A
		// null image gives null.
		if ( img != null ) {
			float ratio = 0;
			if ( img.getHeight() > img.getWidth() )
				ratio = (float) tailleMax / (float) img.getHeight();
			else
				ratio = (float) tailleMax / (float) img.getWidth();
			if ( ratio < 1.0 ) {
				AffineTransform at = new AffineTransform();
				at.scale( ratio, ratio );
				// Nearest-neighbour sampling, with no smoothing.
				AffineTransformOp op = new AffineTransformOp( at, AffineTransformOp.TYPE_NEAREST_NEIGHBOR );
				img = op.filter( img, null );
			}
		}
		return img;
	}

	// ####################################################################

	public static class ImageInfo {
		/**
		 * Plain holder; -1 for width or height means "not known yet", as used by UrlImageInfo.
		 */
		protected int width, height;
		protected URL url;
		protected String path;

		public ImageInfo( URL url, String path, int width, int height )
		{
			super();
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

	// ####################################################################

	public static class UrlImageInfo extends ImageInfo {

		/**
		 * Created for cache hits, where only the file URL and context path are known.
		 */
		public UrlImageInfo( URL url, String path )
		{
			super( url, path, -1, -1 );
		}

		@Override
		public int getHeight()
		{
			// The size is read lazily, once, on the first request; if reading fails the value
			// stays -1 and the read is tried again on the next call.
			if ( height == -1 ) getImageInfo();
			return height;
		}

		@Override
		public int getWidth()
		{
			if ( width == -1 ) getImageInfo();
			return width;
		}

		private void getImageInfo()
		{
			// Decodes the whole image only to learn its size, and sets width and height together.
			try {
				BufferedImage img = ImageIO.read( url );
				width = img.getWidth();
				height = img.getHeight();
			}
			catch ( IOException e ) {
				System.out.println( "Erreur lors de la récupération des informations de " + url + ": " + e.getMessage() );
			}
		}

	}

	// ###################################################################

	static void memoryDebug()
	{
		double lmfree = Runtime.getRuntime().freeMemory();
		double lmtotal = Runtime.getRuntime().totalMemory();

		// Dividing bytes by 104857.6, truncating, then dividing by 10 gives megabytes with one
		// decimal, for example 52,428,800 bytes gives 500 and then 50.0.
		double mused = (long) ( ( lmtotal - lmfree ) / 104857.6 ) / 10.0;
		double mtotal = (long) ( lmtotal / 104857.6 ) / 10.0;

		System.out.println( "Memory Used: " + mused + "Mb  Total:" + mtotal + "Mb" );
	}

	// ###################################################################

	public static void main( String[] args ) throws Exception
	{
		// Manual check: prints memory use before and after resizing one local file into a 590x440
		// PNG, with the 16/9 flag and a clockwise quarter turn.
		memoryDebug();
		
		FileOutputStream out = new FileOutputStream( "D:\\testimage.png" );
		
		HPresize( toUrl( "D:\\Mes documents\\Mes images\\Gala danse 2006\\DSC_0272.jpg" ), 590, 440, FULL_COLORS, true, 1, out );
		out.close();
		
		memoryDebug();
	}

}
