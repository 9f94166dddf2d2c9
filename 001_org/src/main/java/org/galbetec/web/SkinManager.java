/*
 * Finds, parses and caches skins. Each skin is a directory under the skin root holding a skin.xml,
 * which a type-restricted XStream reads into SkinData and which becomes a Skin whose path is
 * /skins/ plus the directory name. load(String) caches by directory name in cacheSkin, while
 * load(File), getSkins and getSkinDir parse again on every call. The current skin is resolved
 * lazily from the SERVICES_SKINDIR setting with the default skin as fallback, and loadWebSkin
 * prefers the hpweb directory when it exists.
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

public class SkinManager {

    private static final String SKIN_CFG_FILE = "skin.xml";

    public static final String SKIN_DIR = "/skins/";

    public static final String WEB_SKIN = "hpweb";

    public static String DEFAULT_SKIN = "bgskin";

    /**
     * Cached current skin; stays null until getCurrenSkin resolves it or setCurrenSkin assigns it.
     */
    private static Skin currenSkin;

    /**
     * The remote list is downloaded whole into memory before parsing. Any failure, network errors
     * included, is printed and leaves the returned list empty.
     */
    public static List<Skin.SkinDesc> loadSkinDescs() {
	List<Skin.SkinDesc> skins = new ArrayList<Skin.SkinDesc>();
	try {
	    XStream xmlParser = new XStream(new XstreamFixedDomDriver());
	    // XStream permissions start by denying every type and then allow only nulls, primitives,
	    // the listed classes and org.galbetec types.
	    xmlParser.addPermission(NoTypePermission.NONE);
	    xmlParser.addPermission(NullPermission.NULL);
	    xmlParser.addPermission(PrimitiveTypePermission.PRIMITIVES);
	    xmlParser.allowTypes(new Class[] { ArrayList.class, String.class,
		    Skin.SkinDesc.class });
	    xmlParser.allowTypesByWildcard(new String[] { "org.galbetec.**" });
	    // Aliases map the XML root element "Skins" to an ArrayList and each "SkinDesc" element to
	    // a SkinDesc.
	    xmlParser.alias("Skins", ArrayList.class);
	    xmlParser.alias("SkinDesc", Skin.SkinDesc.class);
	    ByteArrayOutputStream bout = new ByteArrayOutputStream();
	    StreamUtils.copy(new URL(
		    "http://skins.example/skintv/list.xml").openStream(),
		    bout);
	    ByteArrayInputStream bin = new ByteArrayInputStream(bout
		    .toByteArray());
	    skins = (ArrayList) xmlParser.fromXML(bin);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return skins;
    }

    /**
     * Skips non-directories, CVS and the web skin. Directories without skin.xml are reported, and
     * unreadable ones are logged; both are left out. The result is sorted by display name,
     * ignoring case.
     */
    public static List<Skin> getSkins(File skinRootDir) {
	File[] skinDirs = skinRootDir.listFiles();
	List<Skin> skins = new ArrayList<Skin>();
	for (int i = 0; i < skinDirs.length; i++) {
	    File skinDir = skinDirs[i];
	    if (skinDir.isDirectory() && !skinDir.getName().equals("CVS")
		    && !skinDir.getName().equals(WEB_SKIN)) {
		File skinXmlFile = new File(skinDir, SKIN_CFG_FILE);
		if (!skinXmlFile.isFile()) {
		    System.out.println("The directory " + skinDir
			    + " should contain a " + SKIN_CFG_FILE + " file");
		} else {
		    try {
			Skin skin = load(skinDir);
			skins.add(skin);
		    } catch (IOException e) {
			System.out
				.println("Erreur lors du chargement du fichier de configuration "
					+ skinXmlFile);
			e.printStackTrace();
		    }
		}
	    }
	}
	Collections.sort(skins, new Comparator<Skin>() {
	    public int compare(Skin o1, Skin o2) {
		return o1.getName().compareToIgnoreCase(o2.getName());
	    }
	});
	return skins;
    }

    /**
     * The cache key is the directory name, so only the first call for a name reads its skin.xml.
     */
    public static Skin load(String dir) throws IOException {
	Skin skin = cacheSkin.get(dir);
	if (skin == null) {
	    skin = load(new File(IOUtil.getSkinDirectory(2), dir));
	    if (skin != null) {
		cacheSkin.put(dir, skin);
	    }
	}
	return skin;
    }

    /**
     * Parses without caching on every call. Properties are flattened into a map, and a later
     * property with the same name overwrites an earlier one.
     */
    public static Skin load(File dir) throws IOException {
	File file = new File(dir, SKIN_CFG_FILE);
	FileInputStream instream = new FileInputStream(file);
	SkinData sd = (SkinData) getXstream().fromXML(instream);
	instream.close();
	Map<String, String> props = new HashMap<String, String>();
	if (sd != null && sd.props != null) {
	    Iterator iter = sd.props.iterator();
	    while (iter.hasNext()) {
		SkinData.Property prop = (SkinData.Property) iter.next();
		props.put(prop.name, prop.value);
	    }
	}
	// A directory named "bgskin" gives the path "/skins/bgskin".
	String path = SKIN_DIR + dir.getName();
	return new Skin(path, sd.skinName, sd.header, sd.footer,
		sd.smallHeader, sd.smallFooter, sd.videoIntro, sd.menuWidth,
		sd.menuHeight, sd.contentWidth, props);
    }

    /**
     * There is no further fallback, so a failure here becomes a RuntimeException.
     */
    public static Skin loadDefaultSkin() {
	try {
	    return load(DEFAULT_SKIN);
	} catch (IOException e) {
	    System.out.println("Erreur lors du chargement de la skin TV par défaut.");
	    throw new RuntimeException("The loading of the default skin failed", e);
	}
    }

    static Hashtable<String, Skin> cacheSkin = new Hashtable<String, Skin>();

    /**
     * An IOException from an existing hpweb directory is rethrown rather than falling back; the
     * default skin is used only when hpweb is absent.
     */
    public static Skin loadWebSkin() {
	try {
	    File skinRootDir = IOUtil.getSkinDirectory(2);
	    if (new File(skinRootDir, WEB_SKIN).exists()) {
		return load(WEB_SKIN);
	    }
	} catch (IOException e) {
	    System.out.println("Erreur lors du chargement de la skin WEB par défaut.");
	    throw new RuntimeException("The loading of the default skin failed",
		    e);
	}
	return loadDefaultSkin();
    }

    /**
     * Load the skin whose directory is set in the loaded configuration
     */
    public static Skin loadSkinFromConfig() {
	// On failure the setting is rewritten to the default skin, so later calls stop retrying the
	// broken directory. The default skin is then loaded.
	String skinDir = HPConf.getString(HPConf.SERVICES_SKINDIR);
	if (skinDir != null && !skinDir.equals("")) {
	    try {
		return load(skinDir);
	    } catch (IOException e) {
		System.out.println("Erreur lors du chargement de la skin TV.");
		e.printStackTrace();
		System.out.println("Failed to load the skin "
			+ skinDir
			+ " => use the default skin");
		HPConf.set(HPConf.SERVICES_SKINDIR, SkinManager.DEFAULT_SKIN);
	    }
	}
	return loadDefaultSkin();
    }

    /**
     * Find the directory of a skin by using its name.
     * 
     * @param skinName
     *                The display name of the skin
     * @return The name of the directory of the skin
     */
    public static String getSkinDir(String skinName) {
	File skinRootDir = IOUtil.getSkinDirectory(2);
	File[] skinDirs = skinRootDir.listFiles();
	// Each call parses every skin.xml again and returns the directory of the first skin, in
	// listFiles order, whose display name equals skinName exactly. Unreadable skins are skipped
	// silently, and null means no match.
	for (int i = 0; i < skinDirs.length; i++) {
	    File skinDir = skinDirs[i];
	    if (skinDir.isDirectory() && !skinDir.getName().equals("CVS")) {
		File skinXmlFile = new File(skinDir, SKIN_CFG_FILE);
		if (skinXmlFile.isFile()) {
		    try {
			Skin skin = load(skinDir);
			if (skin.getName().equals(skinName))
			    return skinXmlFile.getParentFile().getName();
		    } catch (IOException e) {
		    }
		}
	    }
	}
	return null;
    }

    /**
     * Load the given preview skin. Skin path is searched by name
     */
    public static ImageIcon getPreviewImage(String skinName, int maxWidth,
	    int maxHeight) {
	if (skinName == null)
	    return new ImageIcon();
	ImageIcon retour = null;
	File themeDir = IOUtil.getSkinDirectory(2);
	String skinPath = getSkinDir(skinName);
	if (skinPath == null)
	    return new ImageIcon();
	File skinDir = new File(themeDir, skinPath);
	File preview = new File(skinDir, "preview.png");
	if (preview.exists()) {
	    retour = new ImageIcon(preview.getAbsolutePath());
	    if (retour.getIconHeight() > maxHeight
		    || retour.getIconWidth() > maxWidth) {
		// The ratio is the smaller of the height and width ratios, so both limits hold and the
		// aspect ratio is kept: 400x300 into 200x200 gives min(0.667, 0.5) = 0.5, so 200x150.
		float ratio = maxHeight / ((float) retour.getIconHeight());
		if (((float) maxWidth) / retour.getIconWidth() < ratio)
		    ratio = ((float) maxWidth) / retour.getIconWidth();
		Image img = retour.getImage().getScaledInstance(
			(int) (retour.getIconWidth() * ratio),
			(int) (retour.getIconHeight() * ratio),
			Image.SCALE_SMOOTH);
		retour = new ImageIcon(img);
	    }
	} else {
	    System.out.println("pas de preview pour "
		    + preview.getAbsolutePath());
	    retour = new ImageIcon();
	}
	return retour;
    }

    @SuppressWarnings("unchecked")
    private static XStream getXstream() {
	XStream xstream = new XStream(new XstreamFixedDomDriver());
	xstream.addPermission(NoTypePermission.NONE);
	xstream.addPermission(NullPermission.NULL);
	xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
	xstream.allowTypes(new Class[] { ArrayList.class, String.class,
		SkinData.class, SkinData.Property.class });
	xstream.alias("skin", SkinData.class);
	xstream.alias("property", SkinData.Property.class);
	// Property elements sit directly under the skin element with no wrapping element, and XStream
	// gathers them into props.
	xstream.addImplicitCollection(SkinData.class, "props", SkinData.Property.class);
	return xstream;
    }

    /**
     * Mirror of skin.xml that XStream fills field by field through the "skin" and "property"
     * aliases.
     */
    private static class SkinData {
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

	private static class Property {
	    private String name;
	    private String value;
	}
    }

    /**
     * Resolved once. A later configuration change takes effect only after setCurrenSkin; passing
     * null there forces a reload on the next call.
     */
    public static Skin getCurrenSkin() {
	if (currenSkin == null) {
	    currenSkin = loadSkinFromConfig();
	}
	return currenSkin;
    }

    public static void setCurrenSkin(Skin currenSkin) {
	SkinManager.currenSkin = currenSkin;
    }
}
