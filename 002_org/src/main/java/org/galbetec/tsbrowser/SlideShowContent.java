package org.galbetec.tsbrowser;

import java.util.Vector;

/**
 * Content parsed from a tvcContent XML slideshow description; holds the images in document order.
 */
public class SlideShowContent extends ContentInfo {

	
	/**
	 * Classe qui contient les informations liées aux images du slideshow.
	 *
	 */
	public static class SlideShowImage 
	{
		/**
		 * Image address as read from the source url element; stored as given.
		 */
		String url;
		/**
		 * Title shown for this image; may repeat across images.
		 */
		String title;		
		/**
		 * @return title
		 */
		public String getTitle() {
			return title;
		}
		/**
		 * @param title le titre à attribué
		 */
		public void setTitle(String title) {
			this.title = title;
		}
		/**
		 * @return url
		 */
		public String getUrl() {
			return url;
		}
		/**
		 * @param url l'URL de l'image
		 */
		public void setUrl(String url) {
			this.url = url;
		}		
		
	}
	
	/**
	 * On défini les images pour le slide show
	 */
	Vector<SlideShowImage>  images = new Vector<SlideShowImage>();
	
	
	
	/**
	 * Lecture de propriété images
	 * @return images
	 */
	public Vector<SlideShowImage> getImages() {
		// Returns the live vector, so callers that change it change this content.
		return images;
	}

	/**
	 * Définition de la propriété images
	 * @param images valeur à attribuer à la propriété images
	 */
	public void setImages(Vector<SlideShowImage> images) {
		// Replaces the list by reference; a null argument leaves the content without a list.
		this.images = images;
	}

	/**
	 * Sample entry point: builds a slideshow description with three images, two sharing the same
	 * URL, and parses it.
	 */
	public static void main(String[] args) 
	{
		String desc = "";
		desc+="<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n";
		desc+="<tvcContent>\n";
		desc+="<content>\n";
		desc+="<contentInfo>\n";
		desc+="<tvc:slideshowInfo xmlns:tvc=\"http://telesite.free.fr/xml/ns/common-content\">\n";
		desc+="<tvc:imageInfo>\n";
		desc+="<title>Cineclic - Cineclic.fr - photos : LES VACANCES DE MISTER BEAN</title>\n";
		desc+="<source>\n";
		desc+="<url>http://194.2.120.77/ImagesCinefil/PhotoGrandFormat/a38094-1.jpeg</url>\n";
		desc+="</source>\n";
		desc+="</tvc:imageInfo>\n";
		desc+="<tvc:imageInfo>\n";
		desc+="<title>Cineclic - Cineclic.fr - photos : LES VACANCES DE MISTER BEAN</title>\n";
		desc+="<source>\n";
		desc+="<url>http://194.2.120.77/ImagesCinefil/PhotoGrandFormat/a38094-1.jpeg</url>\n";
		desc+="</source>\n";
		// Duplicate entries are kept on purpose to show that parsing does not merge identical
		// images.
		desc+="</tvc:imageInfo>\n";
		desc+="<tvc:imageInfo>\n";
		desc+="<title>Cineclic - Cineclic.fr - photos : LES VACANCES DE MISTER BEAN</title>\n";
		desc+="<source>\n";
		desc+="<url>http://194.2.120.77/ImagesCinefil/PhotoGrandFormat/a38094-2.jpeg</url>\n";
		desc+="</source>\n";
		desc+="</tvc:imageInfo>\n";
		// Both modes are off in the sample, so images would play once, in order.
		desc+="<randomMode>false</randomMode>\n";
		desc+="<loopMode>false</loopMode>\n";
		desc+="</tvc:slideshowInfo>\n";
		desc+="</contentInfo>\n";
		desc+="</content>\n";
		desc+="</tvcContent>\n";
		getContent(desc);
		
	}
}
