/*
 * Loads slideshow images on its own thread into a cache keyed by URL and drops any URL that fails
 * to load. nextImage cycles through the slides and returns the cached image, or null when it is
 * not loaded yet.
 */
package org.galbetec.ihm.mediaplayer;

import java.awt.Image;
import java.net.URL;
import java.util.Hashtable;

import org.galbetec.util.ImageUtil;

public class SlideShowLoader implements Runnable {

	URL[] slides = null;
	Hashtable<URL, Image> cacheImage = new Hashtable<URL, Image>();
	int currentPos = -1;
	/**
	 * Created together with the loader, so start can only be called once per instance.
	 */
	Thread th = new Thread(this);


	public SlideShowLoader(URL[] slides) {
		this.slides = slides;
	}

	public void run() {
		for (int i = 0; slides != null && i < slides.length; i++) {
			URL slide = slides[i];
			try {
				Image loadimg = ImageUtil.loadImage(slide);
				cacheImage.put(slide, loadimg);
			} catch (Exception e) {
				System.out.println("slideshow : image not found url "+slide+" suppress this image from the slideshow and continue");
				// Example: with 4 slides and a failure at i=1, slides 0, 2 and 3 are copied into a
				// 3-element array.
				URL newSlides[] = new URL[slides.length-1];
				System.arraycopy(slides, 0, newSlides, 0, i);
				System.arraycopy(slides, i+1,  newSlides, i, newSlides.length-i);
				slides = newSlides;
				// the next slide now sits at index i
				i--;
			}
		}
	}

	public void start() {
		th.start();
	}

	public void stop() {
		if (th != null) {
			th.interrupt();
			th = null;
		}
		cacheImage.clear();
	}

	/**
	 * Advances and wraps to 0 after the last slide; returns null when slides is null or the image
	 * is not yet cached.
	 */
	public Image nextImage() {
		try {
			currentPos ++ ;
			currentPos = currentPos < slides.length ? currentPos : 0;
			URL slide = slides[currentPos];
			return cacheImage.get(slide);	
		} catch (Exception e) {
			return null;
		}
	}

}
