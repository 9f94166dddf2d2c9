/*
 * Shows the current music track in three parts: an HTML info pane, a cover or slideshow image, and
 * an editable lyrics area. setMusicPanel drives everything. It clears the shared slideshow map and
 * key list and puts the tag cover first. It then takes lyrics from a local file, then the tag,
 * then a web-search thread, and starts background loaders that append images to the map and keys.
 * A Swing timer then cycles through the keys with indexCurrentPicture. The lyrics thread compares
 * against currentMusic so it can drop results for a track no longer shown. stop halts the timer,
 * saves the lyrics and signals both web threads to end.
 */
package org.galbetec.ihm.mediaplayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

import org.galbetec.data.MediaItem;
import org.galbetec.data.Music;
import org.galbetec.util.HPConf;
import org.galbetec.util.ImageSource;
import org.galbetec.util.ImageSourceFromBingImage;
import org.galbetec.util.ImageSourceRandomizer;
import org.galbetec.util.ImageUtil;
import org.galbetec.util.MusicSlideshowUtil;
import org.galbetec.util.lyrics.LyricsSourceFromLocalFile;
import org.galbetec.util.lyrics.LyricsSourceFromSearchLyrics;
import org.galbetec.util.lyrics.LyricsSourceFromTag;

public class MusicPanel extends JPanel {

	public static final long serialVersionUID = 0L;
	public static final int COVER_SIZE = 200;
	private ImagePanel picturePane = new ImagePanel();
	private BufferedImage coverFromTag = null;
	private JScrollPane scrollPane;
	private JTextArea labelLyrics = new JTextArea(27, 38);
	private JTextPane infoPane;

	private String currentPath = null;
	/**
	 * Images are stored by key, either "TAG" or a URL string. keys keeps insertion order so
	 * displayNextImage can address them by index. The UI thread, the gallery loader and the web
	 * image thread all add to both.
	 */
	private Hashtable<String, Image> imagesSlideShow = null;
	private ArrayList<String> keys = null;
	private Timer updatePicture = null;
	private int nbPicturesDisplayable = 0;
	/**
	 * Index into keys of the next image to display; it wraps to 0 when it equals the map size.
	 */
	private int indexCurrentPicture = 0;

	private boolean displayCover = false;

	private boolean displayPicturesFromWeb = false;
	private JButton saveLyrics = null;

	private RecuperationImagesWeb rechercheImages = null;
	private RecuperationLyricsWeb rechercheParoles = null;

	/**
	 * Placeholder texts; saveCurrentLyrics refuses to write either of them to a file.
	 */
	private final String NO_LYRICS = "Paroles non disponibles...";
	private final String SEARCH_LYRICS = "Récupération des paroles...";

	private Music currentMusic = null;
	private JPanel borderPanel;

	public MusicPanel() {
		imagesSlideShow = new Hashtable<String, Image>();
		keys = new ArrayList<String>();

		JPanel infoPanel = new JPanel(new BorderLayout(5, 5));
		infoPanel.setBorder(new TitledBorder("Informations"));

		// Anonymous subclass that turns on text antialiasing before the normal painting.
		infoPane = new JTextPane() {
			public static final long serialVersionUID = 1L;

			public void paintComponent(Graphics g) {
				Graphics2D g2d = (Graphics2D) g;
				g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				super.paintComponent(g);
			}
		};

		infoPane.setBackground(Color.white);
		infoPane.setContentType("text/html");
		infoPane.setEditable(false);
		infoPane.setFont(new Font("Arial", Font.PLAIN, 12));
		infoPanel.add(picturePane, BorderLayout.WEST);
		infoPanel.add(infoPane, BorderLayout.CENTER);
		this.setLayout(new BorderLayout());
		add(infoPanel, BorderLayout.NORTH);

		// Panel des paroles
		borderPanel = new JPanel(new BorderLayout());
		borderPanel.setBorder(new TitledBorder("Paroles"));
		scrollPane = new JScrollPane(labelLyrics);
		scrollPane.setWheelScrollingEnabled(true);
		borderPanel.add(scrollPane, BorderLayout.CENTER);
		saveLyrics = new JButton();

		saveLyrics.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				saveCurrentLyrics();
			}
		});
		Box savebox = Box.createVerticalBox();
		saveLyrics.setIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/save.gif")));
		String tooltip = "<html>Sauvegarder les paroles.<br>Les paroles seront sauvegardées dans un fichier local.<br>Le fichier musical n'est en aucun cas modifié.<br>Le répertoire de sauvegarde est défini dans les préférences.</html>";
		saveLyrics.setToolTipText(tooltip);
		saveLyrics.setPreferredSize(new Dimension(40, 40));
		saveLyrics.setMaximumSize(new Dimension(40, 40));
		savebox.add(saveLyrics);
		borderPanel.add(savebox, BorderLayout.EAST);

		borderPanel.setVisible(HPConf.getBool(HPConf.OPTIONS_MUSIC_LYRICS));
		add(borderPanel, BorderLayout.CENTER);
	}

	/**
	 * Sauvegarde les paroles actuelles si elles ne sont pas des messages internes
	 * et qu'un morceau est en cours.
	 */
	private void saveCurrentLyrics() {
		String currentLyrics = labelLyrics.getText();
		if (currentLyrics.equals(NO_LYRICS) || currentLyrics.equals(SEARCH_LYRICS))
			return;
		// The local lyrics file is built from currentMusic, so nothing is saved when no track is
		// set.
		if (currentMusic == null)
			return;
		LyricsSourceFromLocalFile lsflf = new LyricsSourceFromLocalFile(currentMusic);
		lsflf.saveLyrics(currentLyrics);
	}

	/**
	 * Returns "" when there is no track; setMusicPanel treats an empty result as "not found" and
	 * moves on to the tag and then the web.
	 */
	private String loadLyrics() {
		if (currentMusic == null)
			return "";
		LyricsSourceFromLocalFile lsflf = new LyricsSourceFromLocalFile(currentMusic);
		return lsflf.getLyrics();
	}

	/**
	 * Affiche les informations, la pochette, les paroles et les images du morceau.
	 */
	public void setMusicPanel(MediaItem item) {

		if (!(item instanceof Music))
			return;
		// A track already shown, matched by play path or by path, is ignored so its slideshow and
		// lyrics keep their state.
		if (currentPath != null && currentPath.equals(item.getPlayPath()))
			return;
		if (item.getPath().equals(currentPath))
			return;
		// Interrupts the previous track's gallery loader and drops the reference before the shared
		// map and keys are cleared.
		if (loadImageThread != null) {
			loadImageThread.interrupt();
			loadImageThread = null;
		}
		boolean search = HPConf.getBool(HPConf.OPTIONS_MUSIC_LYRICS);
		// Must run before currentMusic is replaced, because saveCurrentLyrics writes the lyrics
		// for currentMusic.
		if (search)
			saveCurrentLyrics();
		currentMusic = (Music) item;
		imagesSlideShow.clear();
		keys.clear();
		picturePane.clear();
		// Falls back to the plain path when the play path is null or empty; the duplicate checks
		// at the top compare against this value.
		currentPath = item.getPlayPath();
		if (currentPath == null || currentPath.equals(""))
			currentPath = item.getPath();

		setVisible(true);
		stopTimer();
		// Restarts the slideshow. If a tag cover is found, the index is raised to 1. With keys
		// ["TAG", url1, url2] the first displayNextImage then shows url1; with only ["TAG"] it
		// wraps to 0 and shows the cover.
		indexCurrentPicture = 0;

		String path = item.getPlayPath();

		if (path == null || path.equals(""))
			path = item.getPath();

		this.displayCover = HPConf.getBool(HPConf.OPTIONS_MUSIC_DISPLAY_COVER);

		displayPicturesFromWeb = HPConf.getBool(HPConf.SLIDESHOW_ADAPTED_TO_MUSIC);

		// Only an existing local file gets the tag cover and tag lyrics; otherwise only the local
		// lyrics file and the web search are tried.
		if (path != null && !path.equals("") && new File(path).exists()) {

			if (displayCover) {

				// l'album est en local. Verifions si le tag possede une image et la recuperer.
				coverFromTag = MusicSlideshowUtil.coverInTag(currentMusic);

				if (coverFromTag != null) {
					picturePane.setImage(coverFromTag);
					picturePane.resizeImage(COVER_SIZE);
					indexCurrentPicture++;
					// The "TAG" key is added at most once.
					if (imagesSlideShow.get("TAG") == null) {
						imagesSlideShow.put("TAG", coverFromTag);
						keys.add("TAG");
					}
				} else {
					displayCover = false;
					picturePane.clear();
				}
			}

			try {
				if (search) {

					// On verifie si les paroles se trouvent sur un fichier local.
					labelLyrics.setText(loadLyrics());
					boolean fromFile = true;

					if (labelLyrics.getText().equals("")) {
						fromFile = false;
						LyricsSourceFromTag lsft = new LyricsSourceFromTag(currentMusic);
						// The tag lyrics are encoded to cp1252 bytes and decoded as ISO-8859-1; an
						// unsupported encoding lands in the catch below.
						labelLyrics.setText(new String(lsft.getLyrics().getBytes("cp1252"), "ISO-8859-1"));
					}

					// Si pas de fichier local et pas de paroles dans le tag, recherche sur le site.
					if (labelLyrics.getText().equals(""))
						searchLyricsOnWeb(currentMusic);
					else if (!fromFile)
						// si les paroles etaient présentes dans le tag, on sauvegarde dans
						// un fichier local pour ne plus avoir a les rechercher partout la prochaine
						// fois.
						saveCurrentLyrics();
				} else
					labelLyrics.setText("");
			} catch (UnsupportedEncodingException exc) {
				System.out.println(exc);
			}

			scrollPane.setViewportView(labelLyrics);
			// Puts the caret at the start so the lyrics view opens at the top.
			labelLyrics.setCaretPosition(0);
		}
		else {
			if (search) {
				// On verifie si les paroles se trouvent sur un fichier local.
				labelLyrics.setText(loadLyrics());
				boolean fromFile = true;
				// Si pas de fichier local , recherche sur le site.
				if (labelLyrics.getText().equals("")) {
					searchLyricsOnWeb(currentMusic);
				} else if (!fromFile)
					// si les paroles ont ete recuperees on sauvegarde dans
					// un fichier local pour ne plus avoir a les rechercher partout la prochaine
					// fois.
					saveCurrentLyrics();
			} else
				labelLyrics.setText("");
		}

		// Reapplied on every track so a change to the lyrics option takes effect.
		borderPanel.setVisible(HPConf.getBool(HPConf.OPTIONS_MUSIC_LYRICS));

		String infoText = "<html><body>";
		infoText += "<H1>" + currentMusic.getArtist() + "</H1>";
		infoText += "<H2><i>" + currentMusic.getTitle() + "</i></H2>";
		// The genre line is left out when the genre starts with "Inconn".
		if (!(currentMusic.getGenre().startsWith("Inconn")))
			infoText += currentMusic.getGenre() + "<BR>";
		infoText += currentMusic.getTime();
		infoText += "</body></html>";
		infoPane.setText(infoText);

		// Chargement des images de la galerie associees au morceau.
		ArrayList imagesUrl = MusicSlideshowUtil.getSlideFormMusic(currentMusic);
		// The gallery loads on a background thread, so the displayNextImage call below may not see
		// those images yet.
		if (imagesUrl != null)
			loadBufferedImagesFromURLs(imagesUrl);

		// The web slideshow both starts the 10-second timer and launches the image search thread.
		if (displayPicturesFromWeb) {
			startTimer();
			updateSlideShow(currentMusic);
		}

		// Affiche l'image suivante de la galerie.
		displayNextImage();

	}

	Thread loadImageThread = null;

	/**
	 * Runs in its own thread. It skips URLs whose image is null or already stored; any exception
	 * ends the loop for all remaining URLs.
	 */
	private void loadBufferedImagesFromURLs(ArrayList imagesUrl) {

		loadImageThread = new Thread(new Runnable() {
			public void run() {
				try {
					for (int i = 0; i < imagesUrl.size(); i++) {
						URL imageURL = (URL) imagesUrl.get(i);
						BufferedImage img = (BufferedImage) ImageUtil.loadImage(imageURL);
						if (img != null && imagesSlideShow.get(imageURL.toString()) == null) {
							imagesSlideShow.put(imageURL.toString(), img);
							keys.add(imageURL.toString());
						}
					}
				} catch (Exception e) {

				}
			}
		});
		loadImageThread.start();
	}

	private void startTimer() {
		if (updatePicture == null) {
			// The timer is created once. Its 1000 ms delay is replaced by 10000 ms, and the
			// initial delay is reset on every start, so the first change comes 10 s after a track
			// begins. Ticks run on the Swing event thread.
			updatePicture = new Timer(1000, new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					displayNextImage();
				}
			});
			updatePicture.setDelay(10000);
			updatePicture.setRepeats(true);
		}
		updatePicture.setInitialDelay(10000);
		updatePicture.start();
	}

	private void stopTimer() {
		if (updatePicture != null)
			updatePicture.stop();
	}

	public void stop() {
		stopTimer();
		// Saves before the web threads are signalled, while currentMusic still names the track
		// shown.
		this.saveCurrentLyrics();
		if (this.rechercheImages != null)
			rechercheImages.setGoOn(false);
		if (this.rechercheParoles != null)
			rechercheParoles.setGoOn(false);
	}

	private void displayNextImage() {
		nbPicturesDisplayable = imagesSlideShow.size();
		// Wraps at the end. With 3 images and index 3, the index resets to 0, keys[0] is shown and
		// the index becomes 1.
		if (indexCurrentPicture == nbPicturesDisplayable) {
			indexCurrentPicture = 0;
		}
		if (imagesSlideShow.size() > 0 && indexCurrentPicture < imagesSlideShow.size()) {
			String key = keys.get(indexCurrentPicture);
			BufferedImage img = (BufferedImage) imagesSlideShow.get(key);
			if (img != null) {
				picturePane.setImage(img);
				picturePane.resizeImage(COVER_SIZE);
			}
		}
		// Incremented even when nothing was shown, for example when the map is empty.
		indexCurrentPicture++;
	}

	/**
	 * Recherche des images sur le web pour créer une galerie d'images.
	 */
	public void updateSlideShow(Music music) {
		// Each call creates a new thread and overwrites the reference, so stop signals only the
		// latest one.
		rechercheImages = new RecuperationImagesWeb(music);
		rechercheImages.setName("updateSlideShowMusic");
		rechercheImages.start();
	}

	public void searchLyricsOnWeb(Music music2) {
		// The placeholder stays visible while the thread runs; saveCurrentLyrics will not save it.
		labelLyrics.setText(SEARCH_LYRICS);
		rechercheParoles = new RecuperationLyricsWeb(music2);
		rechercheParoles.setName("retrieveLyrics");
		rechercheParoles.start();
	}

	class RecuperationImagesWeb extends Thread {
		private boolean goOn = false;
		private Music music;

		public RecuperationImagesWeb(Music m) {
			music = m;
		}

		public void run() {
			if (music == null)
				return;
			goOn = true;
			String search = music.getArtist() + " " + music.getTitle();
			ImageSource imageSource = new ImageSourceFromBingImage(search);
			ImageSource randomSource = new ImageSourceRandomizer(imageSource);
			URL urls[] = randomSource.getImages();
			// goOn is checked between downloads, so setGoOn(false) takes effect after the image in
			// progress; the query is artist plus title, passed through the randomizer.
			for (int i = 0; i < urls.length && goOn; i++) {
				try {
					Image loadimg = ImageUtil.loadImage(urls[i]);
					// A URL already in the map is skipped after its image has been loaded; a
					// failed load is logged and the loop goes on to the next URL.
					if (imagesSlideShow.get(urls[i].toString()) == null) {
						imagesSlideShow.put(urls[i].toString(), loadimg);
						keys.add(urls[i].toString());
					}
				} catch (Exception e) {
					System.out.println("slideshow : image not found : " + urls[i].toString());
				}
			}
			goOn = false;
		}

		public void setGoOn(boolean b) {
			goOn = b;
		}
	}

	class RecuperationLyricsWeb extends Thread {

		private boolean goOn = false;
		private Music music;

		public RecuperationLyricsWeb(Music m) {
			music = m;
		}

		public void run() {
			if (music == null)
				return;

			goOn = true;
			LyricsSourceFromSearchLyrics lsfsl = new LyricsSourceFromSearchLyrics(music);
			// The lyrics are shown only while this track is still the current one. When they are
			// empty, NO_LYRICS replaces whatever was shown.
			String lyrics = lsfsl.getLyrics();
			if (music != currentMusic) {
				goOn = false;
				return;
			}
			labelLyrics.setText(lyrics);

			// Non-empty lyrics are saved for currentMusic, which the identity check above has
			// matched to this thread's track.
			if (lyrics.equals(""))
				labelLyrics.setText(NO_LYRICS);
			else
				saveCurrentLyrics();

			goOn = false;
		}

		public void setGoOn(boolean b) {
			goOn = b;
		}

		public boolean getGoOn() {
			return goOn;
		}
	}

	/**
	 * Classe privee permettant de creer le panel ou sera affiche l'image
	 */
	class ImagePanel extends JPanel {

		public static final long serialVersionUID = 0L;
		private boolean hasImage = false;
		BufferedImage img = null;

		public ImagePanel() {
		}

		public void setImage(BufferedImage bi) {
			img = bi;
			repaint();
		}

		public void resizeImage(int tailleMax) {
			// Replaces img with a scaled copy of the image last set, which is why it is called
			// right after setImage.
			img = ImageUtil.resizeBufferedImage(img, tailleMax);
			repaint();
		}

		public Dimension getPreferredSize() {
			return new Dimension(COVER_SIZE, COVER_SIZE);
		} // getPrefer

		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D) g;
			g2.setColor(new Color(0.0f, 0.0f, 0.0f));
			// Paints a black COVER_SIZE square, then centres the image in the actual component. A
			// 200×150 image in a 200×200 panel is drawn at (0, 25).
			g2.fillRect(0, 0, COVER_SIZE, COVER_SIZE);
			if (img != null)
				g2.drawImage(img, null, (getWidth() - img.getWidth()) / 2, (getHeight() - img.getHeight()) / 2);
		} // paintCo

		public void clear() {
			img = null;
			repaint();
		} // clear

		/**
		 * @return the hasImage
		 */
		public boolean isHasImage() {
			return hasImage;
		}

		/**
		 * @param hasImage
		 *            the hasImage to set
		 */
		public void setHasImage(boolean hasImage) {
			this.hasImage = hasImage;
		}

	} // Fin ImagePanel

}
