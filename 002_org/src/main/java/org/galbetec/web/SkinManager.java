/*
 * Finds, parses and caches skins stored as directories under the skin root, each holding a
 * skin.xml file. XStream maps that file onto the private SkinData holder, which load(File)
 * converts into a Skin whose path is "/skins/" plus the directory name. load(String) caches
 * results by directory name, and the config, web and default loaders all go through it, falling
 * back to the default skin. getCurrenSkin keeps one shared current skin, loaded lazily. Other
 * methods list local skins, download a catalog of SkinDesc entries, map a display name back to its
 * directory, and scale a preview image.
 */
package org.galbetec.web;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StreamUtils;
import org.galbetec.util.XstreamFixedDomDriver;

public class SkinManager  {
	private static final String SKIN_CFG_FILE = "skin.xml";
	public static final String SKIN_DIR = "/skins/";
	public static final String WEB_SKIN = "hpweb";
	public static final String DEFAULT_SKIN = "mediask";
	/**
	 * Null until getCurrenSkin loads it from the configuration or setCurrenSkin assigns it.
	 */
	private static Skin currenSkin;
	
	 /**
	  * On any failure the stack trace is printed and the empty list created here is returned.
	  */
	 public static List<Skin.SkinDesc> loadSkinDescs(){ 
         List<Skin.SkinDesc> skins = new ArrayList<Skin.SkinDesc>();
         try { 
             XStream xmlParser = new XStream(new XstreamFixedDomDriver()); 
             xmlParser.alias("Skins", ArrayList.class);
             xmlParser.alias("SkinDesc", Skin.SkinDesc.class); 
             // Every type is first denied, then null, primitives and only ArrayList, SkinDesc and
             // String are allowed, so the catalog can only be mapped onto those classes.
             xmlParser.addPermission(NoTypePermission.NONE);
             xmlParser.addPermission(NullPermission.NULL);
             xmlParser.addPermission(PrimitiveTypePermission.PRIMITIVES);
             xmlParser.allowTypes(new Class[] { ArrayList.class, Skin.SkinDesc.class, String.class });
             ByteArrayOutputStream bout = new ByteArrayOutputStream();
             StreamUtils.copy(new URL("http://skin-catalog.example/skintv/list.xml").openStream(),bout);
             ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());
             skins = (ArrayList<Skin.SkinDesc>)xmlParser.fromXML(bin);
             
         } catch (Exception e) {
            e.printStackTrace();
         }
         return skins;
	 }
	
	
	
	/**
	 * Skips non-directories, "CVS" and the web skin, warns about directories without skin.xml, and
	 * loads the rest through load(File), which bypasses the cache; a directory whose file fails to
	 * read is logged and left out.
	 */
	public static List<Skin> getSkins(File skinRootDir){
		File[] skinDirs = skinRootDir.listFiles();
		List<Skin> skins = new ArrayList<Skin>();

		for (int i=0; i<skinDirs.length; i++)
		{
			File skinDir = skinDirs[i];
			if (!skinDir.isDirectory() || skinDir.getName().equals("CVS") || skinDir.getName().equals(WEB_SKIN)) continue;
			File skinXmlFile = new File(skinDir, SKIN_CFG_FILE);
			if (!skinXmlFile.isFile()) {
				System.out.println("The directory "+skinDir+" should contain a "+SKIN_CFG_FILE+" file");
				continue;
			}
			try {
				Skin skin = load(skinDir);
				skins.add(skin);
			} catch (IOException e) {
				System.out.println("Erreur lors du chargement du fichier de configuration "+skinXmlFile);
				e.printStackTrace();
			}
		}
		// Ordering uses the display name from skin.xml, ignoring case, not the directory name.
		Collections.sort(skins, new Comparator<Skin>(){
			public int compare(Skin o1, Skin o2) {
				return o1.getName().compareToIgnoreCase(o2.getName());
			}
		});
		return skins;
	}
	
	/**
	 * A cache hit returns the same Skin instance, so setProp changes on it are seen by later
	 * callers; a load that throws leaves nothing cached.
	 */
	public static Skin load(String dir) throws IOException{
		Skin skin = cacheSkin.get(dir);
		if (skin == null){
			skin = load(new File(IOUtil.getSkinDirectory(2), dir));
			if (skin != null) cacheSkin.put(dir, skin); 
		}
		return skin;
	}

	/**
	 * Repeated property names keep the last value; missing numeric elements stay 0 and so take
	 * Skin's defaults. A directory ".../blue" yields path "/skins/blue", which Skin.addPath
	 * prefixes to relative fragment names.
	 */
	static public Skin load(File dir) throws IOException{
		File file = new File(dir,SKIN_CFG_FILE);
		FileInputStream instream = new FileInputStream(file);
		SkinData sd = (SkinData)getXstream().fromXML(instream);
		instream.close();
		Map<String, String> props = new HashMap<String, String>();
		if (sd != null && sd.props != null){
			Iterator iter = sd.props.iterator();
			while (iter.hasNext()) {
				SkinData.Property prop = (SkinData.Property) iter.next();
				props.put(prop.name, prop.value);
			}
		}
		String path = new StringBuilder(SKIN_DIR).append(dir.getName()).toString();
		return new Skin(path,sd.skinName, sd.header, sd.footer, sd.smallHeader, sd.smallFooter, sd.videoIntro, 
		    sd.menuWidth, sd.menuHeight, sd.contentWidth, props	);
	}
	
	/**
	 * Ouvre la skin par défaut.
	 * Note: cette skin doit exister dans le répertoire skin par défaut.
	 */
	public static Skin loadDefaultSkin(){
		try {
			return load(DEFAULT_SKIN);
		} catch (IOException e) {
			System.out.println("Erreur lors du chargement de la skin TV par défaut.");
			// The default skin is the last fallback, so its failure becomes an unchecked
			// exception.
			throw new RuntimeException("The loading of the default skin failed",e);
		}
	}

	/**
	 * Keyed by the directory name given to load(String); no method here removes entries.
	 */
	static Hashtable<String,Skin> cacheSkin = new Hashtable<String,Skin>();

	/**
	 * Ouvre la skin par défaut de l'interface web (si existe, sinon la skin par défaut)
	 */
    public static Skin loadWebSkin(){ 
        try {
            File skinRootDir = IOUtil.getSkinDirectory(2);
            // The web skin is used only when its directory exists; an IOException while loading an
            // existing one is fatal rather than falling back to the default.
            if(new File(skinRootDir,WEB_SKIN).exists())
            {
                return load(WEB_SKIN);
            }
            
        } catch (IOException e) {
            System.out.println("Erreur lors du chargement de la skin WEB par défaut.");
            throw new RuntimeException("The loading of the default skin failed",e);
        }
        return loadDefaultSkin();
    }


	/**
	 * Charge la skin à partir du nom de la skin stockée dans la config.
	 */
	public static Skin loadSkinFromConfig(){
		String skinDir = HPConf.getString(HPConf.SERVICES_SKINDIR);
		// A missing or empty setting, or a load error, falls back to the default skin; errors are
		// printed, not rethrown.
		if (skinDir != null && !skinDir.equals("")){
			try {
				return load(skinDir);
			} catch (IOException e) {
				System.out.println("Erreur lors du chargement de la skin TV.");
				e.printStackTrace();
				System.out.println("Failed to load the skin "+skinDir+ " => use the default skin");
			}
		}
		return loadDefaultSkin();
	}
	
	/**
	 * Returns the directory of the first skin whose display name equals skinName exactly, or null;
	 * unlike getSkins it does not skip the web skin, and each candidate is parsed again without
	 * the cache.
	 */
	public static String getSkinDir(String skinName){
		File skinRootDir = IOUtil.getSkinDirectory(2);
		File[] skinDirs = skinRootDir.listFiles();

		for (int i=0; i<skinDirs.length; i++)
		{
			File skinDir = skinDirs[i];
			if (!skinDir.isDirectory() || skinDir.getName().equals("CVS")) continue;
			File skinXmlFile = new File(skinDir, SKIN_CFG_FILE);
			if (skinXmlFile.isFile()){
				
				try {
					Skin skin = load(skinDir);
					if (skin.getName().equals(skinName)){
						return skinXmlFile.getParentFile().getName();
					}
				} catch (IOException e) {
					//on ignore juste cette skin et on passe à la suivante
				}
			
			}
		}
		return null;
	}
	
	public static ImageIcon getPreviewImage(String skinName, int maxWidth, int maxHeight){
		// A null name, an unknown skin or a missing preview.png all yield an empty ImageIcon.
		if (skinName == null) return new ImageIcon();
		ImageIcon retour = null;
		File themeDir = IOUtil.getSkinDirectory(2);
		String skinPath = getSkinDir(skinName);
		if (skinPath==null) return new ImageIcon();
		File skinDir = new File(themeDir, skinPath);
		File preview = new File(skinDir,"preview.png");
		if (preview.exists()){
			retour = new ImageIcon(preview.getAbsolutePath());
			if (retour.getIconHeight()>maxHeight || retour.getIconWidth()>maxWidth){
				//Ajustement des dimensions de l'image
				float ratio = (float)maxHeight / (float)retour.getIconHeight();
				if (((float)maxWidth/(float)retour.getIconWidth())<ratio)
				    ratio = (float)maxWidth / (float)retour.getIconWidth();
				Image img = retour.getImage().getScaledInstance((int)(retour.getIconWidth()*ratio), (int)(retour.getIconHeight()*ratio), Image.SCALE_SMOOTH);
				retour = new ImageIcon(img);
			}
		}else{
			System.out.println("pas de preview pour "+preview.getAbsolutePath());
			retour = new ImageIcon();
		}
		return retour;
	}



	/**
	 * A new parser per call: root "skin" maps to SkinData, and repeated "property" elements go
	 * straight into props with no wrapping element.
	 */
	private static XStream getXstream() {
		XStream xstream = new XStream(new XstreamFixedDomDriver());
		xstream.alias("skin", SkinData.class);
		xstream.alias("property", SkinData.Property.class);
		xstream.addImplicitCollection(SkinData.class, "props", SkinData.Property.class);
		return xstream;
	}
	
	
	/**
	 * Field names must match skin.xml element names, since XStream maps elements to fields by
	 * name.
	 */
	static private class SkinData{
		private String skinName;
		private String header;
		private String footer;
		private String smallHeader;
		private String smallFooter;
		private String videoIntro;
		private int menuWidth;
		private int menuHeight;
		private int contentWidth;
		private ArrayList props;
		
		private static class Property{
			private String name;
			private String value;
		}
		
		
		
	}



    /**
     * After the first call the same instance is returned until setCurrenSkin replaces it; setting
     * null makes the next call reload from the configuration.
     */
    public static Skin getCurrenSkin() 
    {
        if(currenSkin==null)
        {
            currenSkin = loadSkinFromConfig();
        }
        
        return currenSkin;
    }



    public static void setCurrenSkin(Skin currenSkin) 
    {
        SkinManager.currenSkin = currenSkin;
    }

}
