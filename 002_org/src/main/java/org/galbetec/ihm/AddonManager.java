/*
 * Loads add-on descriptors from XML files in the /addons classpath folder and exposes each one as
 * an entry in an "Extras" menu. The single shared instance must have initialize() called first: it
 * parses the descriptors, collects each add-on's jar from /addons/lib, and builds one class loader
 * over all of them. Each menu item carries its add-on's name as its action command. When an item
 * is clicked, actionPerformed finds the add-on by that name and reflectively calls its class's
 * static no-argument start().
 */
package org.galbetec.ihm;

import com.thoughtworks.xstream.XStream;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.galbetec.util.IOUtil;
import org.galbetec.util.XstreamFixedDomDriver;

/**
 * Gestionnaire des extensions (Addons).
 * 
 */
public class AddonManager implements ActionListener {
	/**
	 * Created eagerly when the class loads, so shareInstance() never returns null.
	 */
	private static AddonManager instance = new AddonManager();

	/**
	 * Null means initialize() has not run yet, and it is what makes repeated initialize() calls
	 * return early.
	 */
	Vector<Addon> addons = null;

	/**
	 * Stays null when no descriptor was parsed, because the loader is only built when there is at
	 * least one jar URL.
	 */
	URLClassLoader classLoader;

	/**
	 * Permet de gérer l'unicité de l'instance.
	 * 
	 * @return l'instance unique du gestionnaire
	 */
	public static AddonManager shareInstance() {
		return instance;
	}

	/**
	 * Cette méthode renvoie un objet XStream qui sera utilisé
	 * pour désérialiser les fichiers XML des Addons.
	 */
	private XStream getXMLFormatter() {
		XStream xstream = new XStream(new XstreamFixedDomDriver());
		// Deserialization is limited to classes under org.galbetec, and the alias maps the <Addon>
		// root element to the inner Addon class.
		xstream.allowTypesByWildcard(new String[] { "org.galbetec.**" });

		xstream.alias("Addon", Addon.class);
		return xstream;
	}

	/**
	 * Chargement des Addon
	 */
	public void initialize() {
		if (addons != null)
			return;

		addons = new Vector<Addon>();

		File dir = null;

		try {
			// A missing /addons resource makes getResource return null and the chained call throw,
			// which is caught here. The vector stays empty rather than null, so later calls still
			// return early.
			dir = new File(IOUtil.filePath(getClass().getResource("/addons").getFile()));
		} catch (Exception e) {
			System.out.println("No Addon");
			return;
		}

		// listFiles returns null when the path is not a readable directory, which the loop
		// condition guards against.
		File[] addonFiles = dir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(".xml");
			}
		});

		XStream parser = getXMLFormatter();
		Vector<URL> urls = new Vector<URL>();
		for (int i = 0; addonFiles != null && i < addonFiles.length; i++) {
			try {
				// A descriptor that fails to parse is logged and skipped, and the remaining files
				// still load.
				if (addonFiles[i].isFile()) {
					FileInputStream fileStream = new FileInputStream(addonFiles[i]);
					Addon addon = (Addon) parser.fromXML(fileStream);
					fileStream.close();
					addons.add(addon);
					System.out.println("Added Addon '" + addon.name);
					URL url = getClass().getResource("/addons/lib/" + addon.jarName);
					urls.add(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Addon error: " + addonFiles[i].getAbsolutePath());
			}
		}

		if (urls.size() > 0) {
			URL[] aUrls = new URL[urls.size()];
			aUrls = urls.toArray(aUrls);
			// The system class loader is the parent, so add-on classes can see the application's
			// classes.
			classLoader = new URLClassLoader(aUrls, ClassLoader.getSystemClassLoader());
		}
	}

	/**
	 * Linear search returning the first add-on with an equal name, or null if none matches or
	 * initialize() never ran.
	 */
	private Addon getAddOn(String name) {
		for(int i=0; addons != null && i < addons.size(); i++) {
			Addon addon = addons.get(i);
			if( addon.name.equals(name) ) {
				return addon;
			}
		}
		return null;
	}

	public void actionPerformed(ActionEvent ae) {
		Class<?> cl;
		Addon addon = getAddOn(ae.getActionCommand());
		if( addon != null ) {
			try {
				cl = classLoader.loadClass(addon.className);
				// A null parameter-type array selects the no-argument start(), and passing a null
				// target to invoke requires that start() be static.
				Method m = cl.getMethod("start" /* The method they are calling */, null /* The method params as Class[] */);
				m.invoke(null /* an object, if you call a static method, can be null */, null /* Object[] Method params */);
			} catch(InvocationTargetException e) {
			} catch(IllegalAccessException e) {
			} catch(ClassNotFoundException e) {
				System.out.println("No Class "+addon.className);
			} catch(NoSuchMethodException e) {
				System.out.println("No Method 'showFrame' for "+addon.className);
			}
		} else {
			System.out.println("No Addon: "+ae.getActionCommand());
		}
	}

	/**
	 * Etablit la JMenu Addon
	 */
	public JMenu getJMenu() {
		JMenu menu = new JMenu("Extras");

		for (int i = 0; addons != null && i < addons.size(); i++) {
			Addon addon = addons.get(i);

			// An empty menu title keeps the add-on loaded but gives it no menu entry.
			if (addon.menuTitle.equals("")) {
				continue;
			}

			JMenuItem item = new JMenuItem();
			item.setText(addon.menuTitle);
			item.setActionCommand(addon.name);
			item.addActionListener(this);
			menu.add(item);
		}
		// Returns null instead of an empty menu, so callers can leave the "Extras" menu out.
		return (menu.getMenuComponentCount() == 0) ? null : menu;
	}

	/**
	 * Description d'un Addon.
	 */
	class Addon { // Ne peut pas être privée car référencée lors de la
		// linéarisation
		String name = null;

		/**
		 * Label shown in the Extras menu.
		 */
		String menuTitle = null;

		/**
		 * Fully qualified class loaded through classLoader, which must declare a public static
		 * start().
		 */
		String className = null;

		/**
		 * Jar file name, resolved under the /addons/lib classpath folder.
		 */
		String jarName = null;
	}
}
