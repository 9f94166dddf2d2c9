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
import org.galbetec.util.ImageSourceFromGoogleImage;
import org.galbetec.util.ImageSourceRandomizer;
import org.galbetec.util.ImageUtil;
import org.galbetec.util.MusicSlideshowUtil;
import org.galbetec.util.lyrics.LyricsSourceFromLocalFile;
import org.galbetec.util.lyrics.LyricsSourceFromSearchLyrics;
import org.galbetec.util.lyrics.LyricsSourceFromTag;

public class MusicPanel extends JPanel 
{
  public static final long serialVersionUID = 0L;
  
  
  /***********************************
   * Conf lié à l'affichage du cover *
   ***********************************/
  public static final int COVER_SIZE = 200;
  
  /************************************************
   * Panel contenant les différentes informations *
   ************************************************/
  
  // Image : cover redimensionné à 200 pixels et affiché
  // si demandé
  private ImagePanel picturePane = new ImagePanel();
  /**
   * Kept so the slideshow can reuse the embedded cover under the key "TAG".
   */
  private BufferedImage coverFromTag = null;
  
  // Paroles du morceau si aucune trouvé ou
  // non demandé le panneau est masqué
  private JScrollPane scrollPane;
  private JTextArea labelLyrics = new JTextArea(27,38);
  
  // Informations du morceau
  private JTextPane infoPane; 

  // Chemin du fichier musical en cours
  private String currentPath = null;
  private Hashtable<String, Image> imagesSlideShow = null;
  /**
   * Insertion order of the slideshow images; displayNextImage indexes this list, since Hashtable
   * has no order.
   */
  private ArrayList<String> keys = null;
  private Timer updatePicture = null;
  private int nbPicturesDisplayable = 0;
  private int indexCurrentPicture = 0;
  
  // options diverses liées à la musique
  private boolean displayCover = false;
  private boolean displayPicturesFromWeb = false;

  // Bouton pour sauvegarder les paroles
  private JButton saveLyrics = null;
  
  // Images et paroles sont récupérés en arrière-plan
  private RecuperationImagesWeb rechercheImages = null;
  private RecuperationLyricsWeb rechercheParoles = null;  

  // texte paroles à ne jamais sauver
  private final String NO_LYRICS = "Paroles non disponibles...";
  private final String SEARCH_LYRICS = "Récupération des paroles...";

  // objet musique en cours de traitement
  private Music currentMusic = null;
	private JPanel borderPanel;
  
  public MusicPanel ()
  {
    super ();
    
    imagesSlideShow = new Hashtable<String, Image>();
    keys = new ArrayList<String>();
    
    JPanel infoPanel = new JPanel (new BorderLayout (5, 5));
    infoPanel.setBorder (new TitledBorder ("Informations"));

    infoPane = new JTextPane ()
    {
      public static final long serialVersionUID = 1L;
      
      public void paintComponent (Graphics g)
      {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint
        (RenderingHints.KEY_TEXT_ANTIALIASING,
        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        super.paintComponent(g);
      }
    };
    
    infoPane.setBackground (Color.white);
    infoPane.setContentType ("text/html");
    infoPane.setEditable (false);
    infoPane.setFont (new Font ("Arial", Font.PLAIN, 12));
    
    
    infoPanel.add (picturePane, BorderLayout.WEST);
    infoPanel.add (infoPane, BorderLayout.CENTER);

    this.setLayout (new BorderLayout ());
    this.add (infoPanel, BorderLayout.NORTH);

    borderPanel = new JPanel(new BorderLayout ());
		borderPanel.setBorder (new TitledBorder ("Paroles"));

    scrollPane = new JScrollPane (labelLyrics);
    scrollPane.setWheelScrollingEnabled (true);
    borderPanel.add (scrollPane, BorderLayout.CENTER);

    saveLyrics = new JButton ();
    saveLyrics.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent ae)
      {
        saveCurrentLyrics ();
      }
    });
    Box savebox = Box.createVerticalBox ();
    saveLyrics.setIcon (new ImageIcon (getClass ().getResource ("/org/galbetec/ihm/images/save.gif")));
    // Tooltips du bouton savelabelLyrics
    String tooltip = "<html>";
    tooltip += "Sauvegarder les paroles.<br>";
    tooltip += "Les paroles seront sauvegardées dans un fichier local.<br>";
    tooltip += "Le fichier musical n'est en aucun cas modifié.<br>";
    tooltip += "Le répertoire de sauvegarde est défini dans les préférences.</html>";
    saveLyrics.setToolTipText (tooltip);
    saveLyrics.setPreferredSize (new Dimension (40, 40));
    saveLyrics.setMaximumSize (new Dimension (40, 40));
    savebox.add (saveLyrics);
    borderPanel.add (savebox, BorderLayout.EAST);
    
    borderPanel.setVisible (HPConf.getBool (HPConf.OPTIONS_MUSIC_LYRICS));
    this.add (borderPanel, BorderLayout.CENTER);
  }
  
  private void saveCurrentLyrics ()
  {
    String currentLyrics = labelLyrics.getText ();
    // Placeholder text shown while searching or after a failed search must never be saved as
    // lyrics.
    if (!currentLyrics.equals (NO_LYRICS) && !currentLyrics.equals (SEARCH_LYRICS) && currentMusic != null)
    {
      LyricsSourceFromLocalFile lsflf = new LyricsSourceFromLocalFile (currentMusic);
      lsflf.saveLyrics (currentLyrics);
    }
  }
  
  private String loadLyrics ()
  {
    if (currentMusic == null)
      return "";
    LyricsSourceFromLocalFile lsflf = new LyricsSourceFromLocalFile (currentMusic);
    return lsflf.getLyrics ();
  }
  
  public void setMusicPanel (MediaItem item)
  {
    // si l'item donnée ne correspond pas à une chanson on s'arrête!
    if (!(item instanceof Music))
      return;
    
    // on regarde si le chemin correspond à la musique déjà affichée
    if (currentPath != null && currentPath.equals (item.getPlayPath ()))
      return;
    
    // on regarde si le chemin correspond à la musique déjà affichée
    if (currentPath != null && currentPath.equals (item.getPath ()))
      return;
    
    // on sauvegarde les paroles en cours
    boolean search = HPConf.getBool (HPConf.OPTIONS_MUSIC_LYRICS);
    // Lyrics of the previous song are saved before currentMusic is replaced; afterwards they would
    // be attributed to the new song.
    if (search)
      saveCurrentLyrics ();
    
    // on récupere la nouvelle musique à traiter
    currentMusic = (Music)item;
    
    // on interrompt les recherches de la chanson précédente
    if (rechercheImages != null)
      rechercheImages.setGoOn (false);
    if (rechercheParoles != null)
      rechercheParoles.setGoOn (false);
    
    imagesSlideShow.clear ();
    keys.clear ();
    picturePane.clear ();
    
    // On met à jour le chemin en cours
    currentPath = item.getPlayPath ();
    if (currentPath == null || currentPath.equals (""))
      currentPath = item.getPath ();
    
    this.setVisible (true);

    // on arrete le timer si besoin
    stopTimer ();
    
    indexCurrentPicture = 0;
    
    // on récupere les données à afficher dans l'objet
    String path = item.getPlayPath ();
    if (path == null || path.equals (""))
      path = item.getPath ();
        
    displayCover = HPConf.getBool (HPConf.OPTIONS_MUSIC_DISPLAY_COVER);      
    displayPicturesFromWeb = HPConf.getBool (HPConf.SLIDESHOW_ADAPTED_TO_MUSIC);
    
    // si le fichier existe localement, on affiche la pochette et les paroles
    if (path != null && !path.equals ("") && (new File (path)).exists ())
    {
      // initialisation de l'image de la chanson
      if (displayCover)
      {
        // Récupération de l'image intégré dans la musique
        coverFromTag = MusicSlideshowUtil.coverInTag (currentMusic);
            
        if (coverFromTag != null)
        {
          picturePane.setImage (coverFromTag);
          picturePane.resizeImage (COVER_SIZE);
          // The cover is already on screen, so the slideshow starts at the next image.
          indexCurrentPicture++;
          if (imagesSlideShow.get ("TAG") == null)
          {
            // on ajoute l'image sur le disque dans le listing
            imagesSlideShow.put ("TAG", coverFromTag);
            keys.add ("TAG");
          }
        }
        else
        {
          displayCover = false;
          picturePane.clear ();
          
        }
      }
      
      // chargement des paroles contenu dans le ficher musical
      try
      {
        // affichage des paroles si option positionnée
        if (search)
        {
          labelLyrics.setText (loadLyrics ());
          boolean fromFile = true;
          if (labelLyrics.getText ().equals (""))
          {
            fromFile = false;
            LyricsSourceFromTag lsft = new LyricsSourceFromTag (currentMusic);
            // Tag text is re-decoded, encoded as cp1252 and read back as ISO-8859-1.
            labelLyrics.setText (new String(lsft.getLyrics ().getBytes ("cp1252"), "ISO-8859-1"));
          }

          // si on a un vide on va chercher sur le web les paroles
          if (labelLyrics.getText ().equals (""))
          {
            // recherche des paroles sur internet
            searchLyricsOnWeb (currentMusic);
          }
          // on sauve immédiatement si pas d'info dans le fichier
          else if (!fromFile)
          {
            // Lyrics taken from the tag are written to the local file at once, so the next load
            // finds them there.
            saveCurrentLyrics ();
          }
        }
        else
        {
          labelLyrics.setText ("");
        }
      }
      catch (UnsupportedEncodingException encodingEx)
      {
        // normalement le cp1252 sera toujours disponible
        System.out.println (encodingEx);
      }
      scrollPane.setViewportView (labelLyrics);
      labelLyrics.setCaretPosition (0);
    }
    else
    {
      // recherche des paroles sur internet
      if (search)
      {
        labelLyrics.setText (loadLyrics ());
        // fromFile stays true on this branch, so the save below is never reached here.
        boolean fromFile = true;
        if (labelLyrics.getText ().equals (""))
        {
          searchLyricsOnWeb (currentMusic);
        }
        // si on a pas récupéré les infos dans le fichier on sauve
        else if (!fromFile)
        {
          saveCurrentLyrics ();
        }
      }
      else
      {
        labelLyrics.setText ("");
      }
    }
    
    borderPanel.setVisible (HPConf.getBool (HPConf.OPTIONS_MUSIC_LYRICS));
    // initialisation du panneau d'information du titre en cours
    
    String infoText = "<html><body>";
    infoText += "<H1>" + currentMusic.getArtist () + "</H1>";
    infoText += "<H2><i>" + currentMusic.getTitle () + "</i></H2>";
    // Genres starting with "Inconn" are treated as unknown and are not shown.
    if (!currentMusic.getGenre ().startsWith ("Inconn"))
      infoText += currentMusic.getGenre () + "<BR>";
    infoText += currentMusic.getTime ();
    infoText += "</body></html>";

    infoPane.setText (infoText);
    
    // initialisation des images à afficher et lancement de la recherche web si besoin
    MusicSlideshowUtil mssu = new MusicSlideshowUtil (currentMusic);
    URL[] urls = mssu.getUrls ();
    if (urls != null)
    {
      loadBufferedImagesFromURLs (urls);
    }
    
    // on lance un thread qui recherche sur le web des images correspondant à la chanson ;
    // ces images seront affichées au défilement des images de la chanson.
    if (displayPicturesFromWeb)
    {
      // The timer starts before the search thread, so web images are picked up as they arrive, 10
      // s apart.
      startTimer ();
      updateSlideShow (currentMusic);
    }
    
    // on démarre ensuite la boucle d'affichage
    displayNextImage ();
    
  }
  
  
  /**
   * Conversion des url en réelles images.
   * Puis stockage de la référence de l'objet et de l'image.
   */
  private void loadBufferedImagesFromURLs (URL[] urls)
  {
    // chargement de chaque image
    BufferedImage img;
    for (int i=0; i<urls.length; i++)
    {
      img = (BufferedImage) ImageUtil.loadImage (urls[i]);
      if (img != null && imagesSlideShow.get (urls[i].toString ()) == null)
      {
        imagesSlideShow.put (urls[i].toString (), img);
        keys.add (urls[i].toString ());
      }
    }
  }
  
  private void startTimer ()
  {
    if (updatePicture == null)
    {
      updatePicture = new Timer (1000, new ActionListener ()
      {
        public void actionPerformed (ActionEvent ae)
        {
          displayNextImage ();
        }
      });
      // The constructor delay of 1000 is replaced here; the effective period is 10 s.
      updatePicture.setDelay (10000);
      updatePicture.setRepeats (true);
    }
    updatePicture.setInitialDelay (10000);
    updatePicture.start ();
  }
  
  private void stopTimer ()
  {
    if (updatePicture != null)
    {
      updatePicture.stop ();
    }
  }
  
  public void stop ()
  {
    stopTimer ();
    // on sauvegarde les paroles en cours
    saveCurrentLyrics ();
    
    // on interrompt aussi le thread d'obtention d'images
    if (rechercheImages != null)
    {
      rechercheImages.setGoOn (false);
    }
    if (rechercheParoles != null)
      rechercheParoles.setGoOn (false);
    
  }
  
  private void displayNextImage ()
  {
    nbPicturesDisplayable = imagesSlideShow.size ();
    
    // si on arrive à la fin des images du slideshow
    if (indexCurrentPicture == nbPicturesDisplayable)
      indexCurrentPicture = 0;
    
    // affichage de l'image courante
    if (imagesSlideShow.size () > 0 && indexCurrentPicture < imagesSlideShow.size ())
    {
      String key = keys.get (indexCurrentPicture);
      BufferedImage img = (BufferedImage) imagesSlideShow.get (key);
      if (img != null)
      {
        picturePane.setImage (img);
        picturePane.resizeImage (COVER_SIZE);
      }
    }
    // Incremented even when nothing is shown, so an empty table leaves the index at 1 until images
    // arrive.
    indexCurrentPicture++;
  }
  
  /**
   * Lance en arrière-plan la recherche des images correspondant à la musique indiquée.
   * 
   * @param music
   */
  public void updateSlideShow (Music music)
  {
    rechercheImages = new RecuperationImagesWeb (music);
    rechercheImages.setName ("updateSlideShowMusic");
    rechercheImages.start ();
  }
  
  public void searchLyricsOnWeb (Music music)
  {
    labelLyrics.setText (SEARCH_LYRICS);
    rechercheParoles = new RecuperationLyricsWeb (music);
    rechercheParoles.setName ("retrieveLyrics");
    rechercheParoles.start ();
  }
  
  /**
   * Ce thread va se charger de mettre à jour
   * la table de hashage des images svt la musique en cours.
   * La table des keys sera aussi mise à jour.
   */
  class RecuperationImagesWeb extends Thread
  {
    
    private boolean goOn = false;
    private Music music;
    
    /**
     * Initialisation de l'objet avec la musique concernée
     */
    public RecuperationImagesWeb (Music m)
    {
      music = m;
    }
    
    public void run ()
    {
      // Si non init on arrete
      if (music == null)
        return;
      
      goOn = true;
      
      // recherche par artiste et titre
      String search = music.getArtist () + " " + music.getTitle ();
      
      // Recuperation des images grâce à ImageSourceFromGoogleImage
      ImageSource imageSource = new ImageSourceFromGoogleImage (search);
      ImageSource imageSource3 = new ImageSourceRandomizer (imageSource);

      // On ajoute les nouvelles images au slideshow
      URL[] urls = imageSource3.getImages ();
      
      // on ajoute les images dans la table en checkant le flag
      for (int i=0; i<urls.length && goOn && music == currentMusic; i++)
      {
        try
        {
          Image loadimg = ImageUtil.loadImage (urls[i]);
          // A URL already in the table is skipped, which keeps keys free of duplicates.
          if (imagesSlideShow.get (urls[i].toString ()) == null)
          {
            imagesSlideShow.put (urls[i].toString (), loadimg);
            keys.add (urls[i].toString ());
          }
        }
        catch (Exception e)
        {
          // impossible de charger l'image qui correspond
        	System.out.println ("slideshow : image not found : " + urls[i].toString ());
        }
      }
      // Reset when the run ends, so setGoOn(false) after completion has no effect.
      goOn = false;
    }
    
    /**
     * Permet d'interrompre la recherche en cours, par exemple lors d'un changement de chanson.
     */
    public void setGoOn (boolean b)
    {
      goOn = b;
    }
  }
  
  /**
   * Thread qui va récuperer les parole d'une chanson.
   */
  class RecuperationLyricsWeb extends Thread
  {
    
    private boolean goOn = false;
    private Music music;
    
    /**
     * Initialisation de l'objet avec la musique concernée
     */
    public RecuperationLyricsWeb (Music m)
    {
      music = m;
    }
    
    public void run ()
    {
      // Si non init on arrete
      if (music == null)
        return;
      
      goOn = true;
      
      LyricsSourceFromSearchLyrics lsfsl = new LyricsSourceFromSearchLyrics (music);
      String lyrics = lsfsl.getLyrics ();
      
      // on arrête si la chanson a changé entre-temps
      if (!goOn || music != currentMusic)
        return;
      
      // Paroles de la chanson
      labelLyrics.setText (lyrics);
      
      // on arrête si aucune paroles n'a été trouvée
      if (lyrics.equals (""))
      {
        labelLyrics.setText (NO_LYRICS);
      }
      // si par contre on a trouvé les paroles sur le web,
      // on les sauve aussitôt
      else
      {
        // sauve le tout
        new LyricsSourceFromLocalFile (music).saveLyrics (lyrics);
      }
      
      goOn = false;
    }
    
    /**
     * Permet d'interrompre la recherche en cours, par exemple lors d'un changement de chanson.
     */
    public void setGoOn (boolean b)
    {
      goOn = b;
    }
    
    public boolean getGoOn ()
    {
      return goOn;
    }
  }
  
  /**
   * Panel qui ne va afficher que l'image, rien de plus à vrai dire !
   * 
   */
  class ImagePanel extends JPanel
  {
    public static final long serialVersionUID = 0L;
    
    private boolean hasImage = false;
    BufferedImage img = null;
    
    public ImagePanel ()
    {
      super ();
    }
    
    public void setImage (BufferedImage bi)
    {
      img = bi;
      repaint ();
    }
    
    public void resizeImage (int tailleMax)
    {
      img = ImageUtil.resizeBufferedImage (img, tailleMax);
      repaint ();
    }
    
    public Dimension getPreferredSize ()
    {
      return new Dimension (MusicPanel.COVER_SIZE, MusicPanel.COVER_SIZE);
    }
    
    /**
     * Afficher un cover simple sur un rectangle, rien  de plus !
     */
    public void paintComponent (Graphics g)
    {
      super.paintComponent (g);
      
      Graphics2D g2 = (Graphics2D) g;
      
      g2.setColor (new Color (0f, 0f, 0f));
      // The black square is always COVER_SIZE wide, whatever the panel size; the image is centred
      // on the whole panel.
      g2.fillRect (0, 0, MusicPanel.COVER_SIZE, MusicPanel.COVER_SIZE);
      
      if (img != null)
        g2.drawImage (img, null, (getWidth () - img.getWidth ()) / 2, (getHeight () - img.getHeight ()) / 2);
    }
    
    public void clear ()
    {
      img = null;
      repaint ();
    }
    
    /**
     * @return Returns the hasImage.
     */
    public boolean isHasImage ()
    {
      return hasImage;
    }
    
    /**
     * @param hasImage The hasImage to set.
     */
    public void setHasImage (boolean hasImage)
    {
      this.hasImage = hasImage;
    }
  }
}
