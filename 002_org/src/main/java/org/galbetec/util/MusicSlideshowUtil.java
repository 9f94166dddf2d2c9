package org.galbetec.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Matcher;

import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.Music;
import org.galbetec.util.java.FilenameFilterByExtension;
import org.galbetec.util.java.FilenameFilterByPattern;

import sun.awt.image.codec.JPEGImageEncoderImpl;

/**
 * Cette  classe sert à récupérer des images à partir d'un fichier musical.
 * - Soit dans la pochette jointe à la musique
 * - Soit à partir d'un ensemble de répertoires finissants par le chemin de la musique
 * - Soit à partir des répertoires spécifiés dans les options
 * 
 * 
 */

public class MusicSlideshowUtil {
	
	/**
	 * Keys are the URL text and values the URL; the table removes duplicates by that text.
	 */
	private Hashtable<String,URL> ht=new Hashtable<String, URL>();
	
	/**
	 * Constructeur. La récupération de images s'effectue synchronement = le processus est lent
	 * @param music Le fichier music pour lequel on va récuperer les images
	 */
	public MusicSlideshowUtil(Music music) {
		getImagesURLsFromDirectories(music);
	}
	
	/**
	 * Génère une liste d'image à afficher les répertoire finissant par le chemin de la musique
	 * @param music
	 */
	
	private void getImagesURLsFromDirectories(Music music) {
		String fileFilters=HPConf.getString(HPConf.OPTIONS_MUSIC_FILEFILTER);
		boolean getFromCurrentDirectory=HPConf.getBool(HPConf.OPTIONS_MUSIC_DISPLAY_FROM_CURRENT);
		String specificDirectory=HPConf.getString(HPConf.OPTIONS_MUSIC_DISPLAY_FROM_SPEC);
		// Artiste and Album in the filter setting are regular expressions replaced with the tag
		// values; those values are inserted literally, and a missing tag counts as empty.
		fileFilters=fileFilters.replaceAll("Artiste", Matcher.quoteReplacement(music.getArtist()==null ? "" : music.getArtist()));
		fileFilters=fileFilters.replaceAll("Album", Matcher.quoteReplacement(music.getAlbum()==null ? "" : music.getAlbum()));
		
		ArrayList<FilenameFilterByPattern> listFilter= new ArrayList<FilenameFilterByPattern>();
		
		try {
			
			// A malformed filter string is ignored, leaving the filter list empty or partial,
			// which means no directory images are found.
			String[] tokens=StringUtil.convertFilterStringToPatternString(fileFilters, ";");
			
			for(int i=0;i<tokens.length;i++) {
				FilenameFilterByPattern l= new FilenameFilterByPattern(tokens[i]);
				listFilter.add(l);
			}
		} catch (Exception e) { }

		if (getFromCurrentDirectory) {
			String currentMusicPath=music.getPlayPath();
			
			// on utilise le chemin de lecture s'il existe,
			// sinon le chemin d'origine du fichier
			if (currentMusicPath==null || currentMusicPath.equals("")) {
				currentMusicPath=music.getPath();
			}
			// Remote addresses starting with http are skipped because they have no local parent
			// folder.
			if (currentMusicPath!=null && !currentMusicPath.equals("") && !currentMusicPath.toLowerCase().startsWith("http")) {
				File fichierMusic=new File(currentMusicPath);
				if (fichierMusic!=null) {
					File parentDirectory=fichierMusic.getParentFile();
					if (parentDirectory!=null) {
						getImagesURLsFromDirectory(parentDirectory,listFilter);
					}
				}
			}
			
		}
		
		// The specific directory is searched in addition to the music folder, with the same
		// filters.
		if (!specificDirectory.equals("")) {
					
			getImagesURLsFromDirectory(new File(specificDirectory),listFilter);
		}
		
	}

	/**
	 * Ajoute les images de directory à la liste finale
	 * @param directory Répertoire a partir duquel on cherche l'ensemble des images
	 * @param filterList Une liste de filtre 
	 */
	
	private void getImagesURLsFromDirectory(File directory, ArrayList<FilenameFilterByPattern> filterList) {
		
		String service_extensions = HPConf.getString(HPConf.SERVICES_IMAGE_EXT);
		
		String[] extensions=StringUtil.split(service_extensions,",");
				
		FilenameFilterByExtension byExt=new FilenameFilterByExtension(extensions);
		
		for(int i=0;i<filterList.size();i++) {
		
			FilenameFilterByPattern ffbp=filterList.get(i);
			
			// Each pattern filter is run separately, so an image matching several patterns comes
			// back several times and is merged by the table.
			ImageSourceFromDirectory imsf=new ImageSourceFromDirectory(directory,false,ffbp);
			
			URL[] urls=imsf.getImages();
			
			for(int j=0;j<urls.length;j++) {
				if (ht.get(urls[j])==null) {
					// Only files whose extension is in the image extensions setting are kept.
					if (byExt.accept(directory,urls[j].toString()))
					ht.put(urls[j].toString(),urls[j]);
				}
			}
		}
	}

	/**
	 * Renvoit les Urls des images en valeur
	 * @return Un tableau d'<code>URL</code>
	 */
	
	public URL[] getUrls() {
		// Order follows Hashtable enumeration, not file or filter order.
		URL[] retour=new URL[ht.size()];
		int i=0;
		Enumeration<URL> enumeration=ht.elements();
		while(enumeration.hasMoreElements()) {
			retour[i]=enumeration.nextElement();
			i++;
		}
		return retour;
	}
	
	/**
	 * Renvoit les Urls des images en Clé
	 * @return Un tableau de <code>String</code>
	 */
	public String[] getUrlsStrings() {
		String[] retour=new String[ht.size()];
		
		int i=0;
		Enumeration<String> enumeration=ht.keys();
		while(enumeration.hasMoreElements()) {
			retour[i]=enumeration.nextElement();
			i++;
		}
		
		return retour;
	}
	
	/**
	 * Récupère la pochette qui se trouve dans la musique sous forme d'une IMAGE
	 * @param m Une musique MP3
	 * @return Une image
	 */
	
	public static BufferedImage coverInTag(Music m) {
		ImageSourceFromTag isft=new ImageSourceFromTag(m);
		return isft.getEmbeddedImage();
	}
	
	/**
	 * Récupère la pochette qui se trouve dans la musique. <br/>
	 * Si la musique possede une pochette alors le programme cree une image sur le disque
	 * et renvoie l'URL de celle-ci
	 * @param m Une musique MP3
	 * @return Un URL d'une pochette d'album
	 */
	public static URL extractCoverToCache(Music m) {
		URL retour=null;
		
		
		ImageSourceFromTag isft=new ImageSourceFromTag(m);
		BufferedImage bi=null;
		if((bi=isft.getEmbeddedImage())!=null) {
		
		
		// The cache name joins artist, album and title with no separator, so different tags can
		// map to the same file and overwrite it.
		String filename=m.getArtist()+m.getAlbum()+m.getTitle();
		
		File file=new File(IOUtil.getImageCachePath(),filename+".jpg");
		if (file!=null) {
			try {
				// The canonical paths are compared so a name containing ".." or separators cannot
				// write outside the image cache folder.
				String basePath = new File(IOUtil.getImageCachePath(), ".").getCanonicalPath();
				// A trailing separator stops a sibling folder sharing the same prefix from passing
				// the check.
				if (!basePath.endsWith(File.separator)) basePath += File.separator;
				if (!file.getCanonicalPath().startsWith(basePath)) {
					System.out.println("Erreur lors de l'extraction de "+file.getAbsolutePath());
					return null;
				}
	
				FileOutputStream fos = new FileOutputStream(file);
				ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
					
				// The image is encoded fully in memory before anything is written to the file.
				new JPEGImageEncoderImpl(arrayOutputStream).encode(bi);					
					
				arrayOutputStream.writeTo(fos);
					
				fos.close();
					
					
				// The URL is set only after the file is written and closed; on any error the
				// method returns null.
				retour=file.toURL();
					
			} catch (FileNotFoundException exc) {
					
				System.out.println("Erreur lors de l'extraction de "+file.getAbsolutePath()+": "+exc.getMessage());
			} catch (IOException exc) {
					
				System.out.println("Erreur lors de l'extraction de "+file.getAbsolutePath()+": "+exc.getMessage());
		}
		
	}
				
		}
		
		return retour;
	}
	
	/**
	 * Transforme un tableau d'<code>URL</code> en <code>ArrayList</code>
	 * @param urls Le tableau d'URL
	 * @return L'ArrayList gérant les URLs
	 */
	public static ArrayList<URL> transformURLtoArrayList(URL[] urls){
		ArrayList<URL> retour= new ArrayList<URL>();
		if (urls!=null) {
			for(int i=0;i<urls.length;i++)
				retour.add(urls[i]);
				// A null array gives an empty list, never null.
				return retour;
		}
		else return retour;
	}
	
	/**
	 * Récupère une liste d'image pour une musique. La liste contient l'image de la pochette
	 * et toutes les autres images se trouvant dans les répertoires finissants par le chemin
	 * de la musique comme spécifié dans les options
	 * @param music La musique pour laquelle on va récupérer les images
	 * @return Une liste d'image ou de slide
	 */
	
	public static ArrayList getSlideFormMusic(Music music) {
		
		 // par défaut la source d'image n'existe pas
        ArrayList pictures = new ArrayList();

        // Cas des sources Google Image
        if (HPConf.getBool(HPConf.SLIDESHOW_ADAPTED_TO_MUSIC)){

            String search = null;
            String path = music.getPath();

            try {
                // si le morceau est local et que ne n'a pas _encore_ été scanné dans la bdd
                // il faut récupérer les informations ID3
                if (MultiMediaManager.shareInstance().isMediaPC(music) && music.getTime().equals("") && (music.updateInfoFromID3())){
                    String artist = music.getArtist();

                    String title = music.getTitle();
                    String album = music.getAlbum();
                    // Without a title the album stands in, giving "artist album" instead of
                    // "artist title".
                    if (title.equals("")){
                        search = artist+" "+album;
                    } else {
                        search = artist+" "+title;
                    }

                    if (search.trim().equals("")) {
                                search = null;
                    }
                } else { // si le morceau n'est pas local ou qu'il a déjà été scanné
                    // Non-local or scanned tracks always give a non-null search, even if it is
                    // just a single space.
                    search = music.getArtist()+" "+music.getTitle() ;
                }

            } catch (Exception e){
                System.out.println("Error during the reading of ID3 tag of mp3 "+path);
                e.printStackTrace();
            }

            // récupération des images via les informations retrouvées dans les ID3
            if (search == null){
                // générée à partir du nom du fichier
                search = IOUtil.getSmartMp3FileName(new File(path).getName());
                // optimisation de la recherche
                // i.e. Pick-Up.mp3 	-> Pick up
                //      Get_Lucky.mp3	-> Get Lucky
            }

          System.out.println("SEARCH: "+search);

            // =============================
            // recherche par titre de musique
            if (!search.trim().equals("")) {
                ImageSource imageSource;

                // si le search existe alors on procède comme pour les vidéos...
                imageSource = new ImageSourceFromGoogleImage(search);
                // The search text is stored in the session so other parts can see what was looked
                // up.
                HPSession.set("GOOGLE_IMAGE_SEARCH", search);
                // on ajoute un randomizer pour avoir des images variées
                imageSource = new ImageSourceRandomizer(imageSource);

                // on récupère la première page et on ajoute seulement cette première série d'images
                // car le search est assez fin et peut ramener un nombre limité de photos (voir 1 ou 2)
                URL[] slides = imageSource.getImages();

                // si on a des résultats, on les ajoute à la liste des slides
                if (slides != null && slides.length != 0) {
                	pictures.addAll(transformURLtoArrayList(slides));
                }
            }
        }
        
        
        
		boolean cover=HPConf.getBool(HPConf.OPTIONS_MUSIC_DISPLAY_COVER);
		if (cover) {
			URL urlCover=extractCoverToCache(music);
			// The cover is put at index zero so it is shown before the searched and directory
			// images.
			if (urlCover!=null) pictures.add(0,urlCover);
		}
		
		// The directory step repeats the current-directory check, but the specific directory is
		// searched as well once it runs.
		if (HPConf.getBool(HPConf.OPTIONS_MUSIC_DISPLAY_FROM_CURRENT)) {
			pictures.addAll(getImagesFromDirectories(music));
		}
		
		
		return pictures;
	}

	/**
	 * Récupère uniquement les images se trouvant dans les répertoires finissants par le chemin
	 * de la musique comme spécifié dans les options
	 * @param music La musique pour laquelle on va récupérer les images
	 * @return Une liste d'image
	 */
	
	public static ArrayList getImagesFromDirectories(Music music) {
		MusicSlideshowUtil mssu=new MusicSlideshowUtil(music);
		URL[] urls=mssu.getUrls();
		ArrayList retour=transformURLtoArrayList(urls);
		return retour;
		
	}

	public static void main(String[] args) {
		Music music=new Music();
		music.setPath("d:\\01Martyr(SingleVersion).mp3");
		extractCoverToCache(music);
	}
	

	

}
