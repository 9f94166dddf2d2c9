/*
 * Keeps the skin catalogue in XML with XStream. The constructor makes itself the shared manager
 * and loads the catalogue from listeSkins.xml in the user's HomePlayer directory, copying a
 * bundled list there first if the file is missing. Each save rewrites that whole file. Single
 * skins are read from and written to their own informations.hpxml descriptor. upgradeSkinList
 * downloads a remote list and passes it to the base class merge, which then saves.
 */
package org.galbetec.skin;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;

import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.util.IOUtil;
import org.galbetec.util.XstreamFixedDomDriver;
import org.galbetec.util.java.ZipUtil;

public class HPSkinXMLManager extends HPSkinManager {
	public static final String listeSkinFileName = "listeSkins.xml";
	public static final String UPDATE_LISTE_SKINS_URL = "file:///d:/projets/persos/listeSkins.xml";
	
	public HPSkinXMLManager() {
		// Sets the static field directly instead of going through setInstance, so this manager
		// replaces any earlier one. The collection is then loaded immediately.
		HPSkinManager.instance = this;
		loadSkinCollection();
	}

	protected void loadSkinCollection() {
		File stream = getSkinListFile();
		if (stream != null && stream.exists()) {
			try {
				FileReader fr = new FileReader(stream);
				XStream xmlParser = HPSkinXMLManager
						.getHPSkinCollectionXMLFormatter();
				// If the file is missing or cannot be read, skinCollection keeps its previous
				// value, which is null on first construction.
				skinCollection = (HPSkinCollection) xmlParser.fromXML(fr);
				fr.close();
			} catch (FileNotFoundException exc) {
				Erreur
						.creationErreur(
								"Impossible de charger la liste des apparences",
								exc, Cause.UNKOWN, 4, true);
			} catch (IOException exc) {
				Erreur.creationErreur(
						"Impossible de charger la liste des apparences", exc,
						Cause.UNKOWN, 4, true);
			}
		}
		/*
		 * Les skins encore marquées NEW_SKIN au chargement repassent à l'état
		 * NOT_INSTALLED
		 */
		if (skinCollection == null || skinCollection.isEmpty())
			return;
		Iterator it = skinCollection.iterator();
		while (it.hasNext()) {
			HPSkin s = (HPSkin) it.next();
			// checkSkin gives newly discovered skins the NEW_SKIN state. Resetting them here means
			// that marker only lasts for the session in which the skin was found.
			if (s.getEtat() == EtatSkin.NEW_SKIN) {
				s.setEtat(EtatSkin.NOT_INSTALLED);
			}
		}
	}

	/**
	 * C'est le contenu déployé dans le code qui est utilisé
	 */
	public File getSkinListFile() {
		File retour = null;
		File hpUserHome = IOUtil.getHPUserHome();
		// Returning null here makes both loadSkinCollection and saveSkinCollection skip their
		// work.
		if (hpUserHome == null)
			return null;
		retour = new File(hpUserHome, listeSkinFileName);
		if (retour == null || !retour.exists()) {
			File base = new File(getClass().getResource("/bases/listeSkins.xml")
					.getFile());
			try {
				// createNewFile returns true only when it actually created the file, so the
				// bundled list is copied only into a file that did not exist. The File is returned
				// even if creation or copying fails, so callers still test exists().
				if (retour.createNewFile()) {
					IOUtil.copyFile(base, retour);
				}
			} catch (FileNotFoundException exc) {
				Erreur
						.creationErreur(
								"Erreur lors de la récupération de la liste des apparences.",
								exc, Cause.FILE_NOT_FOUND, 4,
								true);
			} catch (IOException exc) {
				Erreur
						.creationErreur(
								"Erreur lors de la récupération de la liste des apparences.",
								exc, Cause.UNKOWN, 4, true);
			}
		}
		return retour;
	}

	public HPSkin createHPSkinFromFile(File is) {
		HPSkin retour = null;
		if (is.exists()) {
			try {
				FileReader fr = new FileReader(is);
				XStream xmlParser = HPSkinXMLManager.getHPSkinXMLFormatter();
				// Gives null when the file does not exist or an IOException occurs. The transient
				// previewImage field is not part of the XML.
				retour = (HPSkin) xmlParser.fromXML(fr);
				fr.close();
			} catch (FileNotFoundException exc) {
				Erreur
						.creationErreur(
								"Impossible de charger la liste des apparences",
								exc, Cause.UNKOWN, 4, true);
			} catch (IOException exc) {
				Erreur.creationErreur(
						"Impossible de charger la liste des apparences", exc,
						Cause.UNKOWN, 4, true);
			}
		}
		return retour;
	}

	public void saveSkinCollection() {
		try {
			File fichier = getSkinListFile();
			if (fichier == null)
				return;
			if (!fichier.exists()) {
				fichier.createNewFile();
			}
			// FileWriter truncates the file, so the XML is always the full current collection,
			// never appended.
			FileWriter fw = new FileWriter(fichier);
			XStream xmlParser = HPSkinXMLManager
					.getHPSkinCollectionXMLFormatter();
			xmlParser.toXML(getSkinCollection(), fw);
			fw.close();
		} catch (IOException exc) {
			Erreur
					.creationErreur(
							"Erreur lors de la récupération de la sauvegarde de la liste des apparences.",
							exc, Cause.UNKOWN, 4, true);
		}
	}

	public static XStream getHPSkinCollectionXMLFormatter() {
		XStream xstream = new XStream(new XstreamFixedDomDriver());
		// NO_REFERENCES writes every object in full instead of as a back-reference, so each HPSkin
		// element stands on its own.
		xstream.setMode(XStream.NO_REFERENCES);
		xstream.alias("HPSkinCollection", HPSkinCollection.class);
		xstream.alias("HPSkin", HPSkin.class);
		xstream.alias("EtatSkin", EtatSkin.class);
		xstream.alias("HashMap", HashMap.class);
		restrictTypes(xstream);
		return xstream;
	}

	private static void restrictTypes(XStream xstream) {
		// NONE first clears every permission. Only null, primitives and the listed classes are
		// then allowed, and XStream throws on any other type it finds in the XML.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { HPSkinCollection.class,
				HPSkin.class, EtatSkin.class, HashMap.class, String.class,
				Date.class, java.util.List.class });
	}

	/**
	 * Same settings as the collection formatter but without the HPSkinCollection alias. It is used
	 * for one-skin descriptors whose root element is HPSkin.
	 */
	public static XStream getHPSkinXMLFormatter() {
		XStream xstream = new XStream(new XstreamFixedDomDriver());
		xstream.setMode(XStream.NO_REFERENCES);
		xstream.alias("HPSkin", HPSkin.class);
		xstream.alias("EtatSkin", EtatSkin.class);
		xstream.alias("HashMap", HashMap.class);
		restrictTypes(xstream);
		return xstream;
	}

	public void upgradeSkinList() {
		File prev = IOUtil.downloadTemporaryFile(UPDATE_LISTE_SKINS_URL, ".xml");
		if (prev != null && prev.exists()) {
			try {
				FileReader fr = new FileReader(prev);
				XStream xmlParser = HPSkinXMLManager
						.getHPSkinCollectionXMLFormatter();
				HPSkinCollection coll = (HPSkinCollection) xmlParser
						.fromXML(fr);
				fr.close();
				// Passing the list to the base merge marks newer entries as upgradable, adds
				// unknown skins as NEW_SKIN, and saves the catalogue.
				super.upgradeSkinCollection(coll);
			} catch (FileNotFoundException exc) {
				Erreur
						.creationErreur(
								"Impossible de charger la mise à jour de la liste des apparences",
								exc, Cause.UNKOWN, 4, true);
			} catch (IOException exc) {
				Erreur
						.creationErreur(
								"Impossible de charger la mise à jour de la liste des apparences",
								exc, Cause.UNKOWN, 4, true);
			}
		}
	}

	/**
	 * Prend une apparence chargée en mémoire et le sauve dans un répertoire.
	 * 
	 * @param skin
	 * @return
	 */
	public boolean saveHPSkinToDirectory(File directory, HPSkin skin) {
		// The target must already be a directory, because the descriptor and the zip are both
		// written inside it.
		if (!directory.isDirectory())
			return false;
		boolean retour = false;
		File stream = new File(directory, "informations.hpxml");
		XStream xstream = HPSkinXMLManager.getHPSkinXMLFormatter();
		if (stream != null) {
			boolean goOn = true;
			if (stream.exists()) {
				int r = JOptionPane
						.showConfirmDialog(
								null,
								"Une skin existe déjà dans ce répertoire.\nSi vous continuez, elle sera écrasée.\nVoulez-vous continuer ?",
								"HomePlayer", JOptionPane.YES_NO_OPTION);
				// Answering no leaves the existing descriptor untouched and the method returns
				// false.
				if (r == JOptionPane.NO_OPTION) {
					goOn = false;
				}
			}
			if (goOn) {
				try {
					FileWriter fw = new FileWriter(stream);
					xstream.toXML(skin, fw);
					/*
					 * Puis on zip le répertoire, en zip/hpskin.zip
					 */
					fw.close();
					File skinInstallDirectory = IOUtil
							.getSkinDirectory(skin.getType());
					File skinDirectory = new File(skinInstallDirectory, skin
							.getName());
					// The zip is built from the installed copy of the skin, not from the target
					// directory. For example, a PC skin named Blue in target D zips the skin
					// directory for PC_SKIN plus Blue into D/hpskin.zip. The descriptor is written
					// even when no installed copy exists, but the result is true only when one
					// does.
					if (skinDirectory.exists()) {
						/*
						 * Le zip ne doit pas se faire dans le même rép que
						 * les fichiers à zipper !
						 */
						File zipFile = new File(directory, "hpskin.zip");
						ZipUtil.zipDir(skinDirectory, zipFile);
						retour = true;
					}
				} catch (IOException exc) {
					exc.printStackTrace();
					Erreur.creationErreur("Impossible d'écrire sur le fichier "
							+ stream.getAbsolutePath(), exc, Cause.UNKOWN,
							4, true);
				}
			}
		}
		return retour;
	}
}
