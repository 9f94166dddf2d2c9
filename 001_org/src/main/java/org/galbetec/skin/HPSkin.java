package org.galbetec.skin;

import java.awt.Image;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.ImageIcon;

import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.util.IOUtil;
import org.galbetec.util.java.ZipUtil;

/**
 * Classe permettant de modéliser une skin du homeplayer, pour la charger,
 * l'installer, etc...
 */
public class HPSkin {
	public static final int UNKOWN = 0;
	public static final int PC_SKIN = 1;
	public static final int TV_SKIN = 2;
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"dd/MM/yyyy");
	/**
	 * Taille maximale de l'aperçu des apparences
	 */
	public static final int PREVIEW_MAX_WIDTH = 240;
	public static final int PREVIEW_MAX_HEIGHT = 240;
	/**
	 * Le nom de la skin
	 */
	private String name = "";
	/**
	 * Nom du fournisseur
	 */
	private String fournisseur = "";
	/**
	 * Une description de la skin
	 */
	private String description = "";
	/**
	 * Date de mise à jour de l'apparence, comparée à celle de la liste des
	 * skins pour savoir si une mise à jour est disponible.
	 */
	private Date dateMAJ = null;
	/**
	 * Numéro de version du moteur du skin requis pour afficher correctement
	 * l'apparence.
	 */
	private String compatibility = "";
	/**
	 * Le type de l'apparence : PC_SKIN ou TV_SKIN
	 */
	private int type = UNKOWN;
	/**
	 * permet d'identifier de manière unique l'apparence.
	 */
	private String guid = "";
	/**
	 * L'état de la skin
	 */
	private EtatSkin etat = EtatSkin.NOT_INSTALLED;
	/**
	 * L'URL de l'image de présentation de l'apparence
	 */
	private String previewImageURL = "";
	/**
	 * L'URL d'installation de l'apparence, sous forme d'un fichier zip
	 * téléchargé.
	 */
	private String installURL = "";
	/**
	 * L'apercu de l'apparence
	 */
	private transient ImageIcon previewImage = null;
	/**
	 * Un tableau de données permettant d'y mettre tout et n'importe quoi
	 */
	private HashMap<String, String> options = new HashMap<String, String>();
	
	/**
	 * Accesseur compatibility
	 * 
	 * @return the compatibility
	 */
	public String getCompatibility() {
		return compatibility;
	}

	/**
	 * Mutateur compatibility
	 * 
	 * @param compatibility
	 *            the compatibility to set
	 */
	public void setCompatibility(String compatibility) {
		this.compatibility = compatibility;
	}

	/**
	 * Accesseur dateMAJ
	 * 
	 * @return the dateMAJ
	 */
	public Date getDateMAJ() {
		return dateMAJ;
	}

	/**
	 * Mutateur dateMAJ
	 * 
	 * @param dateMAJ
	 *            the dateMAJ to set
	 */
	public void setDateMAJ(Date dateMAJ) {
		this.dateMAJ = dateMAJ;
	}

	/**
	 * Accesseur description
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Mutateur description
	 * 
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Accesseur fournisseur
	 * 
	 * @return the fournisseur
	 */
	public String getFournisseur() {
		return fournisseur;
	}

	/**
	 * Mutateur fournisseur
	 * 
	 * @param fournisseur
	 *            the fournisseur to set
	 */
	public void setFournisseur(String fournisseur) {
		this.fournisseur = fournisseur;
	}

	/**
	 * Accesseur name
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Mutateur name
	 * 
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Accesseur type
	 * 
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * Mutateur type
	 * 
	 * @param type
	 *            the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * setOptions accepts null, so this getter puts an empty map back in its place.
	 */
	public HashMap<String, String> getOptions() {
		if (options == null)
			options = new HashMap<String, String>();
		return options;
	}

	public void setOptions(HashMap<String, String> options) {
		this.options = options;
	}
	
	/**
	 * True only for a TV skin whose "videoIntro" option is exactly the text "true".
	 */
	public boolean hasVideoIntroduction() {
		String s = options.get("videoIntro");
		if ("true".equals(s) && getType() == TV_SKIN) {
			return true;
		}
		return false;
	}
	
	/**
	 * Stored as the text "true" or "false", which is the form hasVideoIntroduction reads back.
	 */
	public void setVideoIntroduction(boolean b) {
		options.put("videoIntro", ""+ b);
	}

	/**
	 * Accesseur guid
	 * 
	 * @return the guid
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * Mutateur guid
	 * 
	 * @param guid
	 *            the guid to set
	 */
	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * Accesseur etat
	 * 
	 * @return the etat
	 */
	public EtatSkin getEtat() {
		return etat;
	}

	/**
	 * Mutateur etat
	 * 
	 * @param onDisk
	 *            the etat to set
	 */
	public void setEtat(EtatSkin onDisk) {
		etat = onDisk;
	}

	/**
	 * Accesseur installURL
	 * 
	 * @return the installURL
	 */
	public String getInstallURL() {
		return installURL;
	}

	/**
	 * Mutateur installURL
	 * 
	 * @param installURL
	 *            the installURL to set
	 */
	public void setInstallURL(String installURL) {
		this.installURL = installURL;
	}

	/**
	 * Accesseur previewImageURL
	 * 
	 * @return the previewImageURL
	 */
	public String getPreviewImageURL() {
		return previewImageURL;
	}

	/**
	 * Mutateur previewImageURL
	 * 
	 * @param previewImageURL
	 *            the previewImageURL to set
	 */
	public void setPreviewImageURL(String previewImageURL) {
		this.previewImageURL = previewImageURL;
	}

	/**
	 * Accesseur previewImage
	 * 
	 * @return the previewImage
	 */
	public ImageIcon getPreviewImage() {
		// The image is cached after the first successful load, and erasePreviewImage clears it.
		// Installed and development skins read the preview from their install directory, where
		// previewImageURL is a bare file name. Other states download it to a temporary file
		// whenever the cache is empty. If no file is found, null is returned and the load is
		// retried on the next call.
		if (previewImage == null) {
			File preview = null;
			if (getEtat() == EtatSkin.INSTALLED || getEtat() == EtatSkin.DEVELOP) {
				preview = new File(getInstallDirectory(), getPreviewImageURL());
			} else {
				preview = this.downloadPreviewImage();
			}
			if (preview != null && preview.exists()) {
				previewImage = new ImageIcon(preview.getAbsolutePath());
				// On doit réduire l'image proprement à l'aide d'un filtre
				if (previewImage != null
						&& (previewImage.getIconHeight() > PREVIEW_MAX_HEIGHT || previewImage
								.getIconWidth() > PREVIEW_MAX_WIDTH)) {
					// The smaller ratio is used, so both sides fit within 240 and the aspect is
					// kept. For example, 480x320 gives 240/320 = 0.75 and 240/480 = 0.5, so 0.5 is
					// used and the result is 240x160.
					float ratio = (float) PREVIEW_MAX_HEIGHT
							/ (float) previewImage.getIconHeight();
					float ratioX = (float) PREVIEW_MAX_WIDTH
							/ previewImage.getIconWidth();
					if (ratioX < ratio)
						ratio = ratioX;
					Image img = previewImage.getImage().getScaledInstance(
							(int) (previewImage.getIconWidth() * ratio),
							(int) (previewImage.getIconHeight() * ratio),
							Image.SCALE_SMOOTH);
					previewImage = new ImageIcon(img);
				}
			}
		}
		return previewImage;

	}

	/**
	 * Forces the next getPreviewImage call to reload the image from previewImageURL.
	 */
	public void erasePreviewImage() {
		previewImage = null;
	}

	/**
	 * Télécharge temporairement une image de preview. NE supprime pas le
	 * fichier, pour utilisation ultérieure. C'est au soin de l'utilisateur de
	 * supprimer le fichier temporaire.
	 * 
	 * @return un File contenant l'image, ce fichier est dans un répertoire
	 *         temporaire.
	 */
	private File downloadPreviewImage() {
		// The extension is taken as the last four characters of the URL, e.g. ".png". The URL must
		// therefore be at least four characters long, or substring throws.
		File preview = null;
		String ext = getPreviewImageURL().substring(
				getPreviewImageURL().length() - 4);
		preview = IOUtil
				.downloadTemporaryFile(this.getPreviewImageURL(), ext);
		return preview;
	}

	/**
	 * Indique que la skin a été correctement installée. Copie l'image de
	 * preview dans le rép de la skin
	 */
	private boolean setSkinInstalled() {
		boolean retour = false;
		// Returns false and changes nothing for a skin already INSTALLED or DEVELOP. The state
		// becomes INSTALLED before the preview is copied, so it stays INSTALLED even when the copy
		// fails and false is returned.
		if (getEtat() != EtatSkin.INSTALLED && getEtat() != EtatSkin.DEVELOP) {
			setEtat(EtatSkin.INSTALLED);
			File f = new File(this.getPreviewImageURL());
			String previewName = "";
			/*
			 * On copie l'image de présentation de la skin dans son répertoire.
			 */
			if (f.exists()) { // on gère deux cas.
				previewName = f.getName();
			} else {
				f = this.downloadPreviewImage();
				if (f == null)
					return retour;
				previewName = f.getName();
			}
			File newPreview = new File(this.getInstallDirectory(), previewName);
			try {
				IOUtil.copyFile(f, newPreview);
				// From here on previewImageURL holds only the file name, which getPreviewImage
				// resolves against getInstallDirectory.
				this.setPreviewImageURL(previewName);
				retour = true;
			} catch (FileNotFoundException exc) {
				Erreur
						.creationErreur("Erreur lors de l'installation de l'apparence "+ getName(), exc,
								Cause.FILE_NOT_FOUND, 4,
								true);
			} catch (IOException exc) {
				Erreur.creationErreur("Erreur lors de l'installation de l'apparence "+ getName(), exc,
						Cause.UNKOWN, 4, true);
			}
			// The source file is deleted whether the copy succeeded or not, and whether it was
			// local or temporary.
			f.delete();
		}
		return retour;
	}

	/**
	 * Renvoie le répertoire d'installation de la skin, selon son type.
	 * 
	 * @return
	 */
	public File getInstallDirectory() {
		// The install directory is the type's skin directory joined with the skin name.
		// suppressSkinFromDisk and getPreviewImage rely on this same layout.
		File retour = null;
		File skinsDir = IOUtil.getSkinDirectory(getType());
		retour = new File(skinsDir, getName());
		return retour;
	}

	/**
	 * Indique que les deux apparences sont identiques...
	 * 
	 * @param s
	 * @return
	 */
	public boolean equals(HPSkin s) {
		// Identity is the guid alone, and s must not be null. This overloads Object.equals rather
		// than overriding it. ArrayList.contains and remove therefore still compare references.
		return (this.getGuid().equals(s.getGuid()));

	}

	/**
	 * Change la skin pour lui permettre de s'upgrader. Récupère les données de
	 * la skin passée en paramètre.
	 * 
	 * @param s
	 * @return
	 */
	public void makeUpgradableTo(HPSkin s) {
		// Copies every field except name, type and guid, so the skin keeps its install directory.
		// The options map is shared with s, not copied.
		this.setDateMAJ(s.getDateMAJ());
		this.setDescription(s.getDescription());
		this.setFournisseur(s.getFournisseur());
		this.setInstallURL(s.getInstallURL());
		this.setCompatibility(s.getCompatibility());
		this.setEtat(EtatSkin.UPGRADABLE);
		this.setOptions(s.getOptions());
		/*
		 * L'url de preview pouvant changer, on efface l'aperçu précédent.
		 */
		this.erasePreviewImage();
		this.setPreviewImageURL(s.getPreviewImageURL());
	}

	/**
	 * Supprime la version précédente de la skin et la récupère à partir de son
	 * serveur.
	 * 
	 * @return
	 */
	public boolean upgrade() {
		// Only UPGRADABLE skins are handled. If the old directory is missing, suppressSkinFromDisk
		// returns false and nothing is downloaded. When it succeeds, the state becomes UNKNOWN,
		// which downloadSkinToDisk accepts.
		boolean retour = false;
		if (getEtat() == EtatSkin.UPGRADABLE) {
			if (suppressSkinFromDisk()) {
				retour = downloadSkinToDisk();
			}
		}
		return retour;
	}

	/**
	 * Va se charger de récupérer la skin depuis son serveur et l'installer dans
	 * le répertoire du HomePlayer, comme il se doit....
	 * 
	 * @return
	 */
	public boolean downloadSkinToDisk() {
		// An INSTALLED or DEVELOP skin is never overwritten.
		if (getEtat() == EtatSkin.INSTALLED || getEtat() == EtatSkin.DEVELOP) {
			return false;
		}
		/*
		 * On récupère et on installe la skin dans son répertoire...
		 */
		boolean retour = false;
		String zipURL = this.getInstallURL();
		if (zipURL != null && !zipURL.equals("")) {
			/* 1) On télécharge le zip de l'apparence. */
			File directory = IOUtil.getSkinDirectory(getType());
			File zip = IOUtil
					.verboseDownloadFileIn(zipURL, directory, true);
			/* 2) On décompresse le zip. */
			if (zip != null && zip.exists()) {
				try {
					ZipUtil.unzip(zip, directory);
					/* 3) On supprime le zip ! */
					zip.delete();
					/* 4) On marque la skin comme installée... */
					retour = setSkinInstalled();
				} catch (IOException exc) {
					Erreur
							.creationErreur(
									"Erreur lors du téléchargement de l'apparence.",
									exc, Cause.UNKOWN, 4,
									true);
				}
			}
		}
		return retour;
	}

	/**
	 * Va se charger d'indiquer que l'apparence n'est plus installée sur le
	 * disque.
	 * 
	 * @return
	 */
	public boolean suppressSkinFromDisk() {
		// Returns false and leaves the state unchanged when the directory is missing. If the
		// directory exists, the state becomes UNKNOWN even when deleteDir fails.
		boolean retour = false;
		File themeDir = IOUtil.getSkinDirectory(getType());
		File skinDir = new File(themeDir, this.getName());
		if (skinDir.exists() && skinDir.isDirectory()) {
			retour = IOUtil.deleteDir(skinDir);
			this.setEtat(EtatSkin.UNKNOWN);
		}
		return retour;
	}
	
	public void createGUID() {
		// The guid is name + supplier + current milliseconds, e.g. "Bleu" + "Moi" at 1000 ms gives
		// "BleuMoi1000". Two calls in the same millisecond with the same name and supplier produce
		// the same guid.
		String g = this.name + this.fournisseur + new Date().getTime() ;
		this.setGuid(g);
	}

}
