package org.galbetec.skin;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.ihm.SystrayMenu;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;

/**
 * Holds one process-wide instance; subclasses decide how the collection is stored.
 */
public abstract class HPSkinManager {
	/**
	 * La version du moteur de constitution des skins. A chaque fois que les
	 * skins seront incompatibles avec le code précédent, alors on incrémentera
	 * ce numéro. Il sera inscrit dans le fichier de configuration de la skin.
	 */
	public static final String SKIN_ENGINE_VERSION = "1.5";

	protected static HPSkinManager instance = null;

	/**
	 * Collection des skins
	 */
	protected HPSkinCollection skinCollection;

	protected abstract void loadSkinCollection();

	/**
	 * Retourne le fichier de listeSkins.xml, ou null en cas d'erreur d'accès
	 * system
	 * 
	 * @return
	 */
	public abstract File getSkinListFile();

	public abstract HPSkin createHPSkinFromFile(File is);

	public abstract boolean saveHPSkinToDirectory(File directory, HPSkin skin);

	public abstract void saveSkinCollection();

	public abstract void upgradeSkinList();

	public static HPSkinManager shareInstance() {
		return instance;
	}

	/**
	 * Keeps the first instance set; later calls are ignored while one exists.
	 */
	public static void setInstance(HPSkinManager man) {
		if (instance == null)
			instance = man;
	}

	/**
	 * The skin stays in the collection if its directory was missing or could not be removed.
	 */
	public boolean suppressSkin(HPSkin skin) {
		boolean retour = false;
		if (skin.suppressSkinFromDisk()) {
			getSkinCollection().remove(skin);
			saveSkinCollection();
			retour = true;
		}
		return retour;
	}

	public boolean upgradeSkin(HPSkin skin) {
		boolean retour = false;
		if (skin != null) {
			if (skin.upgrade()) {
				saveSkinCollection();
				retour = true;
			}
		}
		return retour;
	}

	/**
	 * The collection is saved whether or not the download succeeded.
	 */
	public boolean installSkin(HPSkin skin) {
		boolean retour = false;
		if (skin != null) {
			retour = skin.downloadSkinToDisk();
			saveSkinCollection();
		}
		return retour;
	}

	/**
	 * Installe une apparence, depuis son url de déploiement. Télécharge et
	 * crée...
	 * 
	 * @param inputValue
	 * @return
	 */
	public HPSkin installSkinFromURL(String inputValue) {
		// Reads the skin description from the URL, copies its preview into the install directory,
		// then downloads the skin itself. Returns null when any step fails.
		HPSkin retour = null;
		try {
			File xmlFile = IOUtil.downloadTemporaryFile(inputValue,
					".hpxml");
			if (xmlFile != null && xmlFile.exists()) {
				retour = HPSkinManager.shareInstance().createHPSkinFromFile(
						xmlFile);
				if (retour != null) {
					// Uses the same four-character extension rule as HPSkin.downloadPreviewImage.
					String ext = retour.getPreviewImageURL().substring(
							retour.getPreviewImageURL().length() - 4);
					File prev = IOUtil.downloadTemporaryFile(retour
							.getPreviewImageURL(), ext);
					if (prev != null && prev.exists()) {
						File newPreview = new File(retour
								.getInstallDirectory(), prev.getName());
						IOUtil.copyFile(prev, newPreview);
						retour.setPreviewImageURL(newPreview.getName());
					}
				}
			}
			if (xmlFile != null)
				xmlFile.delete();
		} catch (IOException exc) {
			Erreur
					.creationErreur(
							"Erreur lors de l'installation de l'apparence depuis "
									+ inputValue, exc, Cause.UNKOWN,
							4, true);
			exc.printStackTrace();
		}
		boolean ok = false;
		if (retour != null) {
			ok = retour.downloadSkinToDisk();
			// The skin is added before the download result is checked, so after a failure it stays
			// in memory until the next save. The later add is a no-op for this same object.
			if (!skinCollection.contains(retour))
				skinCollection.add(retour);
		}
		if (!ok) {
			retour = null;
		} else {
			getSkinCollection().add(retour);
			saveSkinCollection();
		}
		return retour;
	}

	/**
	 * @return the skinCollection
	 */
	public HPSkinCollection getSkinCollection() {
		return skinCollection;
	}

	/**
	 * @param skinCollection
	 *            the skinCollection to set
	 */
	public void setSkinCollection(HPSkinCollection skinCollection) {
		this.skinCollection = skinCollection;
	}

	/**
	 * Va mettre à jour la liste des skins fournies par le site centralisé.
	 */
	protected void upgradeSkinCollection(HPSkinCollection coll) {
		// A null or empty list returns without saving.
		if (coll == null || coll.isEmpty())
			return;
		Iterator it = coll.iterator();
		while (it.hasNext()) {
			HPSkin skin = (HPSkin) it.next();
			checkSkin(skin);
		}
		saveSkinCollection();
	}

	/**
	 * Va vérifier si la skin passée est upgradable, si oui, va lui donner les
	 * bonnes valeurs... !
	 * 
	 * @param s
	 */
	protected void checkSkin(HPSkin s) {
		// Entries without an install URL are ignored, and matching is by guid. A known skin is
		// updated only when the incoming dateMAJ is later, so both dates must be non-null. An
		// unknown skin is added as NEW_SKIN.
		if (s == null || s.getInstallURL() == null
				|| s.getInstallURL().equals(""))
			return;
		/* On cherche si la skin est déjà dans la collection de skin */
		HPSkin foundSkin = null;
		Iterator it = skinCollection.iterator();
		while (it.hasNext()) {
			HPSkin skin = (HPSkin) it.next();
			if (skin.equals(s)) {
				foundSkin = skin;
				break;
			}
		}
		/* Sinon, on l'ajoute */
		if (foundSkin != null) { // On fait les comparaison s'il y en a...
			/* Si oui, on regarde si la version n'est pas plus récente */
			if (foundSkin.getDateMAJ().before(s.getDateMAJ())) {
				foundSkin.makeUpgradableTo(s);
				switch (foundSkin.getEtat()) {
				/*
				 * Gestion des types d'états pour la notification
				 */
				case NOT_INSTALLED:
					foundSkin.setEtat(EtatSkin.NEW_SKIN);
					break;
				default:
					break;
				}
			}
		} else {
			/* On rajoute la skin à la collection */
			s.setEtat(EtatSkin.NEW_SKIN);
			skinCollection.add(s);
		}
	}

	/**
	 * Va se charger de positionner la nouvelle skin, pour qu'elle soit
	 * effectivement appliquée.
	 * 
	 * @param newSkin
	 */
	public void changeSkinUtilisee(HPSkin newSkin) {
		// PC skins are recorded under OPTIONS_IHM_SKIN and TV skins under SERVICES_SKINDIR; other
		// types are ignored. The configuration is saved and the user notified only when the name
		// actually changes. The new skin applies after a restart.
		String newSkinName = newSkin.getName();
		boolean changed = false;
		switch (newSkin.getType()) {
		case HPSkin.PC_SKIN: {
			if (!newSkinName.equals(HPConf
					.getString(HPConf.OPTIONS_IHM_SKIN))) {
				HPConf.set(HPConf.OPTIONS_IHM_SKIN,
						newSkinName);
				changed = true;
			}
			break;
		}
		case HPSkin.TV_SKIN: {
			if (!newSkinName.equals(HPConf.getString(HPConf.SERVICES_SKINDIR))) {
				HPConf.set(HPConf.SERVICES_SKINDIR, newSkinName);
				changed = true;
			}
			break;
		}
		default:
			break;
		}
		if (changed) {
			String messageBalloon = "Un redémarrage est nécessaire pour prendre\nen compte le changement d'apparence.";
			SystrayMenu.showBallon(messageBalloon, null);
			HPConf.saveSilently();
		}
	}

	/**
	 * Returns an empty string for any type other than PC_SKIN and TV_SKIN.
	 */
	public String getSkinNameInPrefs(int type) {
		String retour = "";
		switch (type) {
		case HPSkin.PC_SKIN: {
			retour = HPConf
					.getString(HPConf.OPTIONS_IHM_SKIN);
			break;
		}
		case HPSkin.TV_SKIN: {
			retour = HPConf.getString(HPConf.SERVICES_SKINDIR);
			break;
		}
		default:
			break;
		}
		return retour;
	}

	/**
	 * Ajoute une skin à la liste, et la prépare pour une skin en développement
	 * 
	 * @param s
	 */
	public void addSkinForDevelopping(HPSkin s) {
		// The state is left as the caller set it, and the duplicate test is by reference.
		if (!getSkinCollection().contains(s)) {
			getSkinCollection().add(s);
			saveSkinCollection();
		}
	}
}
