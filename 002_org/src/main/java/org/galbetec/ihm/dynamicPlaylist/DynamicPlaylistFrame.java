/*
 * Drives a two-step Swing wizard that creates or edits a dynamic playlist, with its two steps
 * shown as cards in a CardLayout. The first card takes the playlist name. The second card holds an
 * AND/OR aggregation choice and a list of criterion rows, each pairing a filter, an operator and a
 * value. The static show methods pick the media type and open the frame, and the constructors
 * build both cards through dpfInitComponents; when editing, they also refill the cards from an
 * existing playlist. On Save, the aggregation is read and every row is validated; the rows then
 * become Operation objects written to the file derived from the playlist name, and the media
 * manager's dynamic playlist caches are released.
 */
package org.galbetec.ihm.dynamicPlaylist;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import org.galbetec.data.FilmManager;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MusicManager;
import org.galbetec.data.PhotoManager;
import org.galbetec.data.WEBClipManager;
import org.galbetec.ihm.DecoratedFrame;
import org.galbetec.ihm.HPSkinTheme;
import org.galbetec.ihm.HPTextField;
import org.galbetec.playlist.DynaParam;
import org.galbetec.playlist.DynamicPlaylist;
import org.galbetec.playlist.Operation;
import org.galbetec.playlist.operators.Operator;

public class DynamicPlaylistFrame extends DecoratedFrame
{
    public static final long serialVersionUID = 1L;
    
    /**
     * Manager of the current media library; after a save its dynamic playlist manager is released
     * and it is reattached to the saved playlist.
     */
    private MediaManager mediaManager;
    
    /**
     * Name and identifier of the playlist, copied from the text field when Next is pressed or
     * taken from the edited playlist; save derives the target file from it.
     */
    private String playlistId = "";
    /**
     * Name field of the first card; it is disabled in edit mode so the existing id, and with it
     * the existing file, is kept.
     */
    private HPTextField playlistIdTextField = null;

    /**
     * macro type de média.
     */
    private String typeMedia = null;

    /**
     * La méthode d'agrégation (AND/OR).
     */
    private String aggregation = null;

    /**
     * La liste de choix de la méthode d'agrégation.
     */
    private JComboBox aggregationCB = null;

    /**
     * les valeurs possibles pour l'agrégation.
     */
    public static final String aggTextOR = "satisfont au moins un des critères";
    /**
     * Both wordings are the combo items; saveSecondScreen maps them back to AND/OR and the edit
     * constructor picks one from the stored aggregate, both by comparing against these constants.
     */
    public static final String aggTextAND = "satisfont tous les critères";
   
    /**
     * Le panneau regroupant les critères.
     */
    private Box criteresBox = null;
    
    /**
     * le nombre de critères.
     */
    private int nbCriteres = 0;
    
    /**
     * Les panneaux de critères.
     */
    private ArrayList<CriterePanel> criteres = null;
    
    /**
     * Les panneaux principaux de la première fenêtre.
     */
    private JPanel screens = null;
    /**
     * Cards registered under the names screen1 and screen2, which goToScreen rebuilds from a
     * number.
     */
    private JPanel screen1 = null;
    private JPanel screen2 = null;
    
    /**
     * Variable statique indiquant un verrouillage de la fenêtre.
     */
    static boolean locked = false;
    
    /**
     * Preferred size of the card panel and of the inner viewport, also used as the initial frame
     * size.
     */
    private static final Dimension DEFAULT_SIZE = new Dimension(650,400);


    //------------------------------------------------------------------------------
    // Variable d'édition
    //------------------------------------------------------------------------------
    private DynamicPlaylist dynamicPlaylist = null;

    /**
     * Opens the dialog for a new Dynamic Playlist.
     */
    public static void showNewDialog()
    {
        // The media type comes from the class of the current manager; a manager of any other class
        // leaves typeMedia null, and then no frame is opened.
        MediaManager mm = MediaManager.getCurrentMediaManager();
        
        String typeMedia = null;
        if (mm instanceof MusicManager)
        	typeMedia = "MUSIC";
        else if (mm instanceof PhotoManager)
        	typeMedia = "PHOTO";
        else if (mm instanceof FilmManager)
        	typeMedia = "FILM";
        else if (mm instanceof WEBClipManager)
        	typeMedia = "WEBCLIP";
        
        if (typeMedia != null)
            new DynamicPlaylistFrame(typeMedia, mm);
    }
    
    /**
     * Opens the dialog for a new Dynamic Playlist.
     */
    private DynamicPlaylistFrame(String dp, MediaManager mm)
    {
    	// typeMedia must be set before dpfInitComponents, since the title and every criterion
    	// row's filter list are built from it.
    	typeMedia = dp;
    	this.mediaManager = mm;
        // A fresh empty playlist is edited in create mode; its content is only filled in by
        // saveDynamicPlaylist.
        dynamicPlaylist = new DynamicPlaylist();
        
        dpfInitComponents();

        HPSkinTheme.getCurrentTheme().setBackground(this, "dynamicplaylistdialog.background");

        // pack resizes the frame to the preferred size of its content, replacing the setSize made
        // during initialisation.
        pack();
        this.setAlwaysOnTop(true);
        setVisible(true);
        toFront();
    }

    /**
     * Opens the dialog for Dynamic Playlist editing.
     */
    public static void showEditDialog(DynamicPlaylist dp)
    {
        MediaManager mm = MediaManager.getCurrentMediaManager();
        // Editing uses the playlist's own stored media type rather than the current manager's; a
        // playlist without a type opens nothing.
        String typeMedia = dp.getTypeMedia();
        if (typeMedia != null)
            new DynamicPlaylistFrame(typeMedia, mm, dp);
    }

    /**
     * Opens the dialog for Dynamic Playlist editing.
     */
    private DynamicPlaylistFrame(String tm, MediaManager mm, DynamicPlaylist dp)
    {
    	typeMedia = tm;
    	mediaManager = mm;
        dynamicPlaylist = dp;

        dpfInitComponents();

        HPSkinTheme.getCurrentTheme().setBackground(this, "dynamicplaylistdialog.background");

        this.playlistIdTextField.setText(dp.getId());
        this.playlistIdTextField.setEnabled(false);
        this.playlistId = dp.getId();
        // Any stored aggregate other than "OR", including null, selects the AND wording.
        this.aggregationCB.setSelectedItem("OR".equals(dp.getAggregate()) ? aggTextOR : aggTextAND);
        
        //suppression de tous les critères de la boite!
        for (int i = 0; i < criteres.size(); i++)
        {
        	CriterePanel cp = criteres.get(i);
        	supprimerUnCritere(cp, true);
        }
        // Restarting the counter makes the rebuilt rows number their ids from 0.
        nbCriteres = 0;
        //ajout des critères
        int i=0;
        // One row is added per stored operation, in stored order, so saving again without changes
        // writes the operations back in the same order.
        while (i < dp.getOperations().size())
        {
        	Operation op = (Operation) dp.getOperations().get(i);
        	CriterePanel cp = ajouterUnCritere();
        	
        	// setFilter selects the matching DynaParam by equals; if none matches, the combo keeps
        	// its current selection.
        	cp.setFilter(op.getOperande());
        	//reset des opérateurs pour prendre en compte le DynaParam que l'on vient de définir
        	cp.setOperators();
        	cp.setOperator(op.getOperator());
        	
	    // The value is restored only for operators that take an argument. A String attribute is
	    // shown as is and an Integer such as 10 becomes the text "10"; attributes of other types
	    // leave the field empty.
	    if (op.getOperator().getNbChildren() > 0) {
	
	        	if (op.getAttribute() instanceof String)
	                cp.setValue((String)op.getAttribute());
	        	else if (op.getAttribute() instanceof Integer)
	        		cp.setValue(((Integer)op.getAttribute()).toString());
	    }
	
        	i++;
        }
        
        // Edit mode opens directly on the criteria card, since the name is already fixed.
        goToScreen(2);

        pack();
        this.setAlwaysOnTop(true);
        setVisible(true);
        toFront();
    }

    /**
     * Left empty: setup is done in dpfInitComponents, which the constructors call after typeMedia
     * and mediaManager are set.
     */
    @Override
    protected void initComponents()
    {
    }
	
    /**
     * Order matters here. The card panel must exist before the two create methods add their cards
     * to it, and createSecondScreen builds the first criterion row, which reads typeMedia.
     */
    protected void dpfInitComponents() {
		        
        setTitle(typeMedia + " : création d'une liste de lecture dynamique");
        
		this.screens = new JPanel();
		this.screens.setLayout(new CardLayout());
		this.screens.setPreferredSize(DEFAULT_SIZE);
		
		createFirstScreen();
		createSecondScreen();
		
		//calage à 650x400 px
		this.setSize(DEFAULT_SIZE);
		
		goToScreen(1);
		
		// The card panel becomes the viewport of the decorated frame's inner panel, whose minimum
		// and maximum sizes are then pinned to its preferred size.
		this.getInnerPanel().setViewPort(this.screens);
		this.getInnerPanel().getViewPort().setPreferredSize(DEFAULT_SIZE);
		
		this.getInnerPanel().setMinimumSize(this.getInnerPanel().getPreferredSize());
		this.getInnerPanel().setMaximumSize(this.getInnerPanel().getPreferredSize());
		
		this.setIconImage(new ImageIcon(this.getClass().getResource("/org/galbetec/ihm/images/homeplayer.gif")).getImage());
	}
	
	public String getTypeMedia() {
		return typeMedia;
	}
	
	public void setTypeMedia(String typeMedia) {
		this.typeMedia = typeMedia;
	}
	
	/**
	 * Counts the invalid rows rather than stopping at the first, so the message reports the total:
	 * one bad row gives "1 critère est invalide." and three give "3 critères sont invalides.".
	 * Returns false when at least one row fails and true when there are no rows.
	 */
	public boolean valider() {
		boolean retour = true;
		
		int nbCriteresInvalides = 0;
		Iterator<CriterePanel> it =this.criteres.iterator();
		while(it.hasNext()) {
			CriterePanel cp = it.next();
			if (!cp.valider())
				nbCriteresInvalides++;
		}
		
		if (nbCriteresInvalides > 0) {
			String message = nbCriteresInvalides+"";
			message += (nbCriteresInvalides == 1) ? " critère est invalide." : " critères sont invalides.";
			JOptionPane.showMessageDialog(this, message, "Erreur lors de la saisie des critères.", JOptionPane.ERROR_MESSAGE);
			retour = false;
		}
		
		return retour;
	}
	
	public void createFirstScreen() {
		this.screen1 = new JPanel(new BorderLayout());
		HPSkinTheme.getCurrentTheme().setBackground(this.screen1, "dynamicplaylistdialog.background");
		this.screen1.setSize(new Dimension(600,600));
		
		//le panneau central : label + texte et zone boutons
		this.screen1.add(new JLabel("Nom de la liste de lecture dynamique : "), BorderLayout.WEST);
		
		Box b = Box.createVerticalBox();
		b.add(Box.createGlue());
		
		this.playlistIdTextField = new HPTextField();
		this.playlistIdTextField.setMaximumSize(new Dimension(300,20));
		
		b.add(this.playlistIdTextField);
		b.add(Box.createGlue());
		
		this.screen1.add(b, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel();
		
		JButton suivant = new JButton("Suivant >>");
		suivant.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// Only an exactly empty name is rejected; a name made of spaces passes.
				if (DynamicPlaylistFrame.this.playlistIdTextField.getText().equals(""))
					JOptionPane.showMessageDialog(DynamicPlaylistFrame.this, "Veuillez donner un nom à la liste de lecture", "Erreur", JOptionPane.ERROR_MESSAGE);
				else {
					// saveFirstScreen runs before the switch so that playlistId holds the typed
					// name; in edit mode the disabled field still holds the original id.
					saveFirstScreen();
					goToScreen(2);
				}
			}
    	});
		
		JButton cancelButton = new JButton("Quitter");
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				quitter();
			}
    	});
		
		buttonPanel.add(suivant);
		buttonPanel.add(cancelButton);
		
		this.screen1.add(buttonPanel, BorderLayout.SOUTH);
		
		this.screens.add(this.screen1, "screen1");
	}
	
	public void quitter() {
		this.dispose();
	}
	
	public void createSecondScreen() {
		
		// The list and the criteria box must both exist before ajouterUnCritere is called below.
		this.criteres = new ArrayList<CriterePanel>();
		
		this.screen2 = new JPanel(new BorderLayout());
		HPSkinTheme.getCurrentTheme().setBackground(this.screen2, "dynamicplaylistdialog.background");
		
		JPanel panelAgg = new JPanel();
		
		panelAgg.add(new JLabel("Voulez vous obtenir les éléments qui "));
		this.aggregationCB = new JComboBox();
		aggregationCB.addItem(aggTextAND);
		aggregationCB.addItem(aggTextOR);
		panelAgg.add(this.aggregationCB);
		this.screen2.add(panelAgg, BorderLayout.NORTH);

		JPanel criterePanel = new JPanel();
		criterePanel.setBorder(new TitledBorder("Critères de sélection"));
		this.criteresBox = Box.createVerticalBox();
		this.criteresBox.setAlignmentX(0f);
		// This button is added as the first child of criteresBox; supprimerUnCritere never removes
		// it because it is not a Box.
		JButton boutonAjoutCritere = new JButton("Ajouter un critère");
		boutonAjoutCritere.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				ajouterUnCritere();
			}
    	});
		
		//ajout du premier bouton de sélection
		this.criteresBox.add(boutonAjoutCritere);
		
		criterePanel.add(this.criteresBox);
		
		//ajout d'un premier critère
		ajouterUnCritere();
		
		JScrollPane scrollpane = new JScrollPane(criterePanel);
		this.screen2.add(scrollpane, BorderLayout.CENTER);
		
		
		JPanel buttonPanel = new JPanel();
		
		JButton precedent = new JButton("<< Précédent");
		precedent.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// Going back also stores the aggregation choice, so it survives a return to the
				// first card.
				if (checkSecondScreen()) {
					saveSecondScreen();
					goToScreen(1);
				}
			}
    	});
		
		JButton suivant = new JButton("Sauvegarder");
		suivant.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// The aggregation is stored before validation, and save runs only when every row
				// passes valider.
				if (checkSecondScreen()) {
					saveSecondScreen();
					if (valider())
						save();
				}
			}
    	});
		
		JButton cancelButton = new JButton("Quitter");
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				quitter();
			}
    	});
		
		buttonPanel.add(precedent);
		buttonPanel.add(suivant);
		buttonPanel.add(cancelButton);
		
		this.screen2.add(buttonPanel, BorderLayout.SOUTH);
		
		this.screens.add(this.screen2, "screen2");

	}
	
	/**
	 * Each row is a horizontal box holding the panel and its delete button, appended after the add
	 * button. The panel's id is the current counter, which removal never decrements, so ids stay
	 * distinct until the edit constructor resets it. revalidate makes the new row appear at once.
	 */
	public CriterePanel ajouterUnCritere() {
		Box horizontal =  Box.createHorizontalBox();
		CriterePanel cp = new CriterePanel(nbCriteres);
		nbCriteres++;
		
		horizontal.add(cp);
		this.criteres.add(cp);
		SuppressionButton supprimer = new SuppressionButton("Supprimer", cp);
		horizontal.add(supprimer);
		
		//ajout du bouton supplémentaire
		this.criteresBox.add(horizontal);
		this.criteresBox.revalidate();
		
		return cp;
	}

	/**
	 * Without forceRemove, the call is ignored when cp is null or is the last remaining row, so a
	 * row's own delete button can never empty the list. The panel is removed from criteres, then
	 * the row box whose first CriterePanel is cp is removed from criteresBox; children that are
	 * not Boxes, like the add button, are skipped.
	 */
	public void supprimerUnCritere(CriterePanel cp, boolean forceRemove) {
		if ( (cp != null && this.criteres.size() > 1) || forceRemove) {
			this.criteres.remove(cp);
			
			//suppression du premier JPanel de cette critereBox, qui contient le critere correspondant
			Component[] components = this.criteresBox.getComponents();
			if (components != null) {
				boolean found = false;
				for (int i=0; i<components.length; i++)  {
					if (components[i] instanceof Box) {
						Box jp = (Box)components[i];
						Component[] comps = jp.getComponents();
						
						for (int j=0; j<comps.length; j++) {
							if (comps[j] instanceof CriterePanel) {
								if (comps[j].equals(cp))
									found = true;
								
								// Each row holds a single CriterePanel, so the inner search stops
								// at the first one found, whether or not it matches.
								break;
							}
						}
					}
					
					if (found) {
						this.criteresBox.remove(i);
						break;
					}
				}
					
			}
			
			this.criteresBox.revalidate();
		}
	}
	
	/**
	 * Delete button bound to one row's panel; it passes forceRemove false so the last row is kept.
	 */
	class SuppressionButton extends JButton {
		public static final long serialVersionUID = 0;
		private CriterePanel cp;
		public SuppressionButton(String title, CriterePanel c) {
			super(title);
			cp = c;
			
			addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae) {
					supprimerUnCritere(cp, false);
				}
	    	});
		}
	}
	
	/**
	 * Always returns true; both buttons of the second card still call it before storing the
	 * aggregation.
	 */
	private boolean checkSecondScreen() {
		boolean retour = true;
		
		// pour le moment, on accepte tout
		
		return retour;
	}
	
	private void saveFirstScreen() {
		this.playlistId = this.playlistIdTextField.getText();
	}
	
	/**
	 * Maps the selected wording back to the stored code "AND" or "OR"; if neither matches,
	 * aggregation keeps its previous value.
	 */
	private void saveSecondScreen() {
		if (aggTextAND.equals(this.aggregationCB.getSelectedItem()))
            this.aggregation = "AND";
        else if (aggTextOR.equals(this.aggregationCB.getSelectedItem()))
            this.aggregation = "OR";
	}
	
	/**
	 * Card names are "screen" followed by the number, so only 1 and 2 match registered cards.
	 */
	private void goToScreen(int i) {
		((CardLayout)this.screens.getLayout()).show(this.screens, "screen"+i);
	}

	
	/**
	 * The target file depends only on the playlist name. When the file exists, only an explicit No
	 * answer cancels; any other answer saves over it.
	 */
	public void save() {
		File fichier = DynamicPlaylist.getFileFromId(this.playlistId);
		
		boolean doSave = true;
		if (fichier.exists()) {
			int retour = JOptionPane.showConfirmDialog(this, "Voulez-vous écraser la liste de lecture existante?" , "Question", JOptionPane.YES_NO_OPTION);
			if (retour == JOptionPane.NO_OPTION)
				doSave = false;
		}
		
		if (doSave) {
			saveDynamicPlaylist(fichier);
			JOptionPane.showMessageDialog(this, this.playlistId+" est sauvegardée.", "", JOptionPane.INFORMATION_MESSAGE);
		}
	}


    /**
     * Saves the dynamic playlist to the disk.
     */
    private void saveDynamicPlaylist(File fichier)
    {
    	// The playlist is detached from its manager and emptied of media items before being
    	// rewritten. Its operations are then rebuilt entirely from the current rows, in row order.
    	this.dynamicPlaylist.getMediaItems().clear();
    	this.dynamicPlaylist.setMediaManager(null);
        this.dynamicPlaylist.setTypeMedia(this.getTypeMedia());
    	
        this.dynamicPlaylist.setAggregate(this.aggregation);
        this.dynamicPlaylist.setId(this.playlistId);
        this.dynamicPlaylist.getOperations().clear();
        Iterator<CriterePanel> it = this.criteres.iterator();
        while (it.hasNext())
        {
            CriterePanel cp = it.next();
        	Operation operation = new Operation();
            DynaParam filter = cp.getFilter();
            Operator op = cp.getOperator();
            if (op == null) /*sans opérateur sélectionné, on prend l'opérateur sans paramètre du filtre*/
            	op = Operator.getOperatorWithoutParams(filter);
            // For a numeric filter this is an Integer, so valider must have passed first:
            // unparsable text would throw NumberFormatException here.
            Object value = cp.getValueToSave();
            
            operation.setOperator(op);
            operation.setOperande(filter);
            operation.setAttribute(value);
            operation.setTypeMedia(this.getTypeMedia());
            
            this.dynamicPlaylist.addOperation(operation);
        }
        
        // A write failure is only printed to standard output; the cache release and the manager
        // reattachment below still run.
        try {
        	this.dynamicPlaylist.saveToDisk(fichier);
		} catch (IOException exc) {
			System.out.println("Erreur lors de la sauvegarde de la playlist dynamique "+fichier.getAbsolutePath()+": "+exc.getMessage());
		}
		
		//destruction des caches de la MediaList
		this.mediaManager.getDynamicPlaylistManager().release();
		
		//régénération de la dynamic playlist
		this.dynamicPlaylist.setMediaManager(this.mediaManager);
	}
    
    /**
     * One criterion row: a filter combo listing the DynaParams for the frame's media type, an
     * operator combo refilled whenever the filter changes, and a free-text value field.
     */
    class CriterePanel extends JPanel {

		public static final long serialVersionUID = 0;
		
		private int id;
		
		private JComboBox selectionFiltre = null;
		private JComboBox selectionOperator = null;

		/**
		 * La zone de texte contenant la valeur recherchée.
		 */
		private HPTextField value = null;
    	
    	public CriterePanel (int i) {
    		super();
    		
    		this.id = i;
    		
    		Box panel = Box.createHorizontalBox();
    		
    		// Reads the enclosing frame's typeMedia, so rows can only be built after it is set.
    		selectionFiltre = new JComboBox(DynaParam.getDynaParamFor(typeMedia));
    		selectionFiltre.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae) {
					setOperators();
				}
	    	});
    		panel.add(selectionFiltre);
    		value = new HPTextField();
    		value.setPreferredSize(new Dimension(200, 15));
    		
    		selectionOperator = new JComboBox(); 
    		// value must already exist here, because setOperators shows or hides it.
    		setOperators();
    			    		
    		panel.add(selectionOperator);
    		
    		panel.add(value);
    		
    		add(panel);
    	}
    	
    	//à l'initialisation, on active les boîtes avec les bons opérateurs. En fonction du sélecteur sélectionné.
    	public void setOperators() {
    		// Picks the operator set from the filter's kind, checking literal, then numeric, then
    		// special. With no operators, both the operator combo and the value field are hidden;
    		// getOperator then returns null and valider accepts an empty value.
    		DynaParam current = (DynaParam)selectionFiltre.getSelectedItem();
    		
    		if (current != null) {
	    		//suppression du contenu de la boîte
	        	selectionOperator.removeAllItems();
	        	
	        	Operator[] nouveauxItems = (Operator[])null;
	        	
	        	if (current.isLitteralOperande()) {
	        		nouveauxItems = Operator.getLitteralOperators();
	        	}
	        	else if (current.isNumericOperande()) 
	        		nouveauxItems = Operator.getNumericOperators();
	        	else if (current.isSpecialOperande()) {
	        		nouveauxItems = Operator.getSpecialOperatorFor(current);
	        	}
	        	
	        	if (nouveauxItems != null && nouveauxItems.length > 0) {
	        		selectionOperator.setVisible(true);
	        		value.setVisible(true);
	        		for (int i=0; i<nouveauxItems.length; i++) {
	        			selectionOperator.addItem(nouveauxItems[i]);
	        		}
	        	}
	        	else {
	        		selectionOperator.setVisible(false);
	        		value.setVisible(false);
	        	}
    		}
    	}
    	
    	public int getId() {
    		return id;
    	}
    	
    	/**
    	 * Returns "" when the field is absent, so callers can compare with "" without a null
    	 * check.
    	 */
    	public String getValue() {
    		String retour = "";
    		
    		if (value != null)
    			retour = value.getText();
    		
    		return retour;
    	}
    	
    	/**
    	 * Returns the text for literal and special filters and an Integer for numeric ones, so
    	 * "42" becomes Integer 42.
    	 */
    	public Object getValueToSave() {
    		Object retour = value.getText();
    		
    		if (this.getFilter().isNumericOperande()) {
    			retour = Integer.valueOf(value.getText());
    		}

    		return retour;
    	}
    	
    	public void setValue(String s) {
    		value.setText(s);
    	}
    	
    	public DynaParam getFilter() {
    		return (DynaParam)selectionFiltre.getSelectedItem();
    	}
    	
    	/**
    	 * Compares with equals, so a DynaParam equal to a listed one selects the list's own
    	 * instance.
    	 */
    	public void setFilter(DynaParam param) {
    		for (int i=0; i<selectionFiltre.getItemCount(); i++) {
    			DynaParam dp = (DynaParam)selectionFiltre.getItemAt(i);
    			if (dp.equals(param))
    				selectionFiltre.setSelectedItem(dp);
    		}
    	}
    	
    	public Operator getOperator() {
    		return (Operator)selectionOperator.getSelectedItem();
    	}
    	
    	public void setOperator(Operator param) {
    		for (int i=0; i<selectionOperator.getItemCount(); i++) {
    			Operator o = (Operator)selectionOperator.getItemAt(i);
    			if (o.equals(param)) {
    				selectionOperator.setSelectedItem(o);
    				break;
    			}
    		}
    	}
    	
    	/**
    	 * An empty value fails only while the field is visible. A numeric filter needs text
    	 * parsable as an int, and LAST_PLAYED needs an int of at most 20, so "5" passes and "25"
    	 * fails. NEVER_PLAYED, other special filters and literal filters pass.
    	 */
    	public boolean valider() {
    		if (getValue().equals("") && value.isVisible())
    			return false;
    		
    		DynaParam current = getFilter();
    		//contrôle de la valeur pour un DynaParam à valeur numérique
    		if (current.isNumericOperande()) {
    			try {
    				Integer.parseInt(getValue());
    			} catch (NumberFormatException e) {
    				return false;
    			}
    		}
    		else if (current.isSpecialOperande()) {
    			if (current.equals(DynaParam.LAST_PLAYED)) {
	    			try {
	    				int i = Integer.parseInt(getValue());
	    				if (i <= 20)
	    					return true;
	    				return false;
	    			} catch (NumberFormatException e) {
	    				return false;
	    			}
	    		} else if (current.equals(DynaParam.NEVER_PLAYED)) {
	    			return true;
	    		}
    		}

    		return true;
    	}
    }

	/**
	 * Accessors for the manager that saveDynamicPlaylist releases and then reattaches to the saved
	 * playlist.
	 */
	public MediaManager getMediaManager()
	{
		return mediaManager;
	}
	
	public void setMediaManager(MediaManager mediaManager)
	{
		this.mediaManager = mediaManager;
	}
}
