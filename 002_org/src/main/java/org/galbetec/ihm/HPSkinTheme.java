/*
 * Holds one current skin theme in a static field. setCurrentTheme falls back to "default" when the
 * requested name is not a subdirectory of the PC skin directory, clears the previous theme's image
 * cache and builds a new theme. Each theme reads key=value lines from its config.properties
 * classpath resource into a table, which setBackground uses for colour properties. getImage loads
 * images from /themes/<name>/ on the classpath, caches them and substitutes an error image when
 * loading fails. getPreviewImage works on files in the skin directory instead, scaling preview.png
 * down to fit given bounds.
 */
package org.galbetec.ihm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.ImageIcon;

import org.galbetec.util.IOUtil;
import org.galbetec.util.ImageUtil;
import org.galbetec.util.StringUtil;

/**
 * Cette classe représente un thème homeplayer.
 * Le choix du theme courant se fait via la méthode (setCurrentTheme). 
 */
public class HPSkinTheme {
	
	public static final int PC_SKIN=1;
	public static final int TV_SKIN=2;
	/**
	 * Per-theme cache keyed by the requested resource name; release empties it when the theme is
	 * replaced.
	 */
	private Hashtable<String,Image> cacheImage = new Hashtable<String,Image>();
	
	private String name;
	/**
	 * Property name to raw value; a value starting with "C" holds a slash-separated colour.
	 */
	private Hashtable<String, String> windowsSkins = new Hashtable<String, String>();
	/**
	 * Null until the first setCurrentTheme call, so getCurrentTheme returns null before then.
	 */
	static HPSkinTheme currentTheme;
	
	/**
	 * Returns an Array containing all system installed Skin names
	 * @return   string[]
	 */
	public static String[] getStringNames() {
		
		ArrayList<String> al = new ArrayList<String>();
		File directory = IOUtil.getSkinDirectory(PC_SKIN);
		
		// The skin directory must exist and be readable: File.list returns null otherwise, and the
		// loop reads its length.
		String[] subdirs = directory.list();
		for(int i = 0 ; i < subdirs.length ; i++){
			File f = new File(directory,subdirs[i]);
			if(f.isDirectory()){
				al.add(subdirs[i]);
			}
		}	
		
		return (String[]) al.toArray(new String[0]);
	}
	
	public static final String DEFAULT_SKIN_NAME = "default" ;

	public static final String ERROR_THEME_IMG = "/org/galbetec/ihm/images/Cancel.gif";

	protected static final Component component = new Component() {
		public static final long serialVersionUID = 1L;
	};

	/**
	 * MediaTracker needs a Component at construction. Since Component is abstract, an empty
	 * anonymous subclass is used.
	 */
	protected static final MediaTracker tracker = new MediaTracker(component);
	
	/**
	 * Positionne une apparence particulière comme theme courant.
	 * @param skinName
	 */
	public static void setCurrentTheme( String skinName ) {
		String[] skinsAvailable = getStringNames();
		boolean found = false;
		// Case-sensitive match that stops at the first hit; any unknown name, including null, ends
		// up as "default".
		for (int i = 0; i < skinsAvailable.length && ! found; i++) {
			if ( skinsAvailable[i].equals( skinName ) ) {
				found = true;
			}
		}
		if(! found ) {
			skinName = DEFAULT_SKIN_NAME;
		}		
		if ( currentTheme != null ) {
			currentTheme.release(); // Nettoyage cache précédent.
		}
		currentTheme = new HPSkinTheme( skinName );
	}
	
	/**
	 * Retourne le thème courant de l'application.
	 */
	public static HPSkinTheme getCurrentTheme() {
		return currentTheme;
	}
	
	/**
	 * Libération cache images.
	 */
	public void release() {
		this.cacheImage.clear();
	}
	
	/**
	 *  Constructor 
	 * @param name  
	 */
	private HPSkinTheme( String name) {
		this.setName( name );
		loadWindowsSkinFile();
	}
	
	/**
	 * Positionne la couleur de la propriété spécifiée.
	 * @param property
	 */
	public void setBackground( Component comp, String property ) {

		String propertyValue = (String) windowsSkins.get( property );
		if(propertyValue != null) {
			// For example, "C255/128/0" gives substring "255/128/0" and Color(255,128,0). If
			// parsing fails, getColor returns null, and setBackground(null) makes the component
			// inherit its parent's background.
			if(propertyValue.startsWith("C")) { // Cas où la propriété concerne une couleur de background
				String v = propertyValue.substring(1);
				Color c = getColor(v);					
				if( comp != null ) {
					comp.setBackground(c);
				}
			} else if(propertyValue.startsWith("I")) { // Cas où la propriété concerne une image de background
				// non géré
			}					
		}
	}
	
	private static Color getColor(String value){
		Color retour = null;
		String[] colorsValues = StringUtil.split(value, "/");
		
		try {
			if (colorsValues != null) {
				// Three parts give an opaque RGB colour and four add alpha; any other count
				// returns null. Numbers outside 0..255 make the Color constructor throw
				// IllegalArgumentException, which this catch does not handle.
				switch (colorsValues.length) {
				case 3:
					retour = new Color(Integer.valueOf(colorsValues[0])
							.intValue(), Integer.valueOf(colorsValues[1])
							.intValue(), Integer.valueOf(colorsValues[2])
							.intValue());
					break;
				case 4:
					retour = new Color(Integer.valueOf(colorsValues[0])
							.intValue(), Integer.valueOf(colorsValues[1])
							.intValue(), Integer.valueOf(colorsValues[2])
							.intValue(), Integer.valueOf(colorsValues[3])
							.intValue());
					break;
				}
			}
		} catch (NumberFormatException exc) {
			System.out.println("la propriete est invalide");
		}
		return retour;
	}

	/**
	 * charge le ficher config.properties situé pour l'apparence spécifiée
	 */
	private void loadWindowsSkinFile() {
		this.windowsSkins.clear();
		
		URL confURL = getFileURL( "config.properties" );
		if ( confURL != null ) {
			File conf;
			try {
				// getSchemeSpecificPart decodes escapes such as %20, which getPath in the fallback
				// keeps. A resource packed in a jar yields a path that is not an existing file, so
				// the table stays empty.
				conf = new File( confURL.toURI().getSchemeSpecificPart() );
			} catch ( URISyntaxException exc ) {
				conf = new File( confURL.getPath() );
			}
			try {
				if(conf != null && conf.exists()){
					
					BufferedReader br = new BufferedReader(new FileReader(conf));
					String line = "";
					while((line = br.readLine()) != null ){
						if(line.startsWith("#")){
							continue;
						}else{
							String[] s = (String[]) StringUtil.split(line,"=");
							// Comment lines are skipped, and only lines that split into exactly
							// two parts are stored; a repeated key keeps its last value.
							if(s != null && s.length == 2){
								this.windowsSkins.put(s[0],s[1]);
							}						
						}
					}
				}
			} catch(FileNotFoundException exc){
				System.out.println( "Aucun fichier de propriete pour l'apparence " + name + " (" + conf.getAbsolutePath() + ")" );
			} catch(IOException exc){				
				System.out.println( "Erreur lors du chargement de propriete pour l'apparence " + name + " (" + conf.getAbsolutePath() + ")" );
			}
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * On a load failure, the error image is cached under the requested name, so later calls return
	 * it without retrying the theme resource.
	 */
	public Image getImage( String name ) {			
		Image image = getCacheImage(name);
		if (image == null) {
			URL url = getFileURL( name );
			try {
				image = ImageUtil.loadImage( url );
			}
			catch (Exception e) {
				System.out.println( "L'image " + name + " requise par le th\u00e8me " + currentTheme.name + " est absente: " + e.getMessage() );
				try {
					url = getClass().getResource( ERROR_THEME_IMG ); 
					image = ImageUtil.loadImage(url);
				}
				catch (Exception e2) {
					System.out.println( "Le r\u00e9pertoire standard d'images de HomePlayer est incomplet: " + e2.getMessage() );
				}
			}
			if (image != null) {
				this.setCacheImage(name, image);
			}
		}
		return image;
	}

	private URL getFileURL( String name ) {
		// For example, theme "default" and name "config.properties" resolve to
		// "/themes/default/config.properties".
		return getClass().getResource( "/themes/" + getName() + "/" + name );
	}

	private void setCacheImage(String name, Image image) {
		this.cacheImage.put(name,image);
	}

	private Image getCacheImage(String name) {
		return (Image) this.cacheImage.get(name);
	}
	
	/**
	 * Retourne l'aperçu d'un skin, réduit aux dimensions maximales indiquées.
	 * @param skinName
	 * @param maxWidth
	 * @param maxHeight
	 */
	public static ImageIcon getPreviewImage(String skinName,int maxWidth,int maxHeight) {
		
		if( skinName == null ) {
			// A null name gets an empty icon rather than an exception.
			return new ImageIcon();
		}
		ImageIcon retour = null;
		File themeDir = IOUtil.getSkinDirectory(PC_SKIN);
		File skinDir = new File(themeDir,skinName);
		File preview = new File(skinDir, "preview.png");
		
		if(preview.exists()) {
			retour = new ImageIcon( preview.getAbsolutePath() );
			if(retour.getIconHeight() > maxHeight
					|| retour.getIconWidth() > maxWidth) {
				// The smaller of the height and width ratios wins. A 800x600 preview with limits
				// 400x400 gives 400/600≈0.67 and 400/800=0.5, so 0.5 yields 400x300. Previews
				// already within the limits are never enlarged.
				float ratio = (float) maxHeight / retour.getIconHeight() ;
				if(((float)maxWidth / retour.getIconWidth()) < ratio) {
					ratio = (float) maxWidth / retour.getIconWidth();
				}
				Image img = retour.getImage().getScaledInstance(
						(int) (retour.getIconWidth() * ratio),
						(int) (retour.getIconHeight() * ratio), Image.SCALE_SMOOTH);
				retour = new ImageIcon(img);
			}
		} else {
			System.out.println( "pas de preview pour " + preview.getAbsolutePath() );
			retour = new ImageIcon();
		}
		return retour;
	}

}
