/*
 * Lets the user browse Shoutcast radio stations and web TV channels and store the chosen ones in
 * the media database. The Radios/TVs buttons set radioMode and call initialize, which fills the
 * genre list from lists fetched once through ShoutcastParser and then cached. In radio mode,
 * picking a genre loads that genre's stations into the media list; in TV mode the media list is
 * filled at once. Selecting media enables the add button, which copies each selected item into a
 * new WEBRadio or WEBTV and inserts or updates it in HPDB by GUID. initialize needs initComponents
 * to have run first, since it uses genreList, radioList and addBtn.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaItemSorter;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.WEBRadio;
import org.galbetec.data.WEBTV;
import org.galbetec.database.HPDB;
import org.galbetec.util.ShoutcastParser;

public class ShoutcastDialog extends GenericDialog {
	
	public static final long serialVersionUID = 1;
	
	JList genreList;
	JList radioList;
	JButton addBtn;
	/**
	 * Radio genres cached after the first fetch, with a display entry at index 0 that the genre
	 * listener maps to the Top500 list.
	 */
	Vector<String> rgenres;
	/**
	 * TV genre list; it holds only the single 'Toutes' entry, so the TV media list is never
	 * narrowed by genre.
	 */
	Vector<String> tgenres;
	/**
	 * All web TV channels, fetched once and sorted by title.
	 */
	Vector<MediaItem> tvs;
	/**
	 * Set by the Radios/TVs buttons; decides what the genre listener loads, what initialize shows
	 * and which add method runs.
	 */
	boolean radioMode = true;

	public ShoutcastDialog(Frame parent) {
		super(parent, true);
	}
	
	protected void initComponents() {
		setTitle("Ajouter des radios/tvs 'shoutcast' dans le media center");
		CANCELBtn.setText("Fermer");
		OKBtn.setVisible(false);
		
		genreList = new JList();
		JScrollPane sc1 = new JScrollPane(genreList);
		JPanel panel1 = new JPanel(new BorderLayout());
		panel1.setBorder(new TitledBorder("Genres"));
		panel1.add(sc1, BorderLayout.CENTER);
		panel1.setPreferredSize( new Dimension(130, 300) );
		genreList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent lse) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Only radio mode loads stations per genre; in TV mode, or when the selection is
				// cleared (index -1), the add button is just disabled. Index 0 is the entry
				// initialize inserts, and it is requested as Top500.
				if( radioMode && genreList.getSelectedIndex() >= 0 ) {
					String genre = genreList.getSelectedIndex() == 0 ? "Top500" : (String) genreList.getSelectedValue();
					try {
						Vector<MediaItem> radios = ShoutcastParser.getRadios(genre, rgenres);
						// Top500 keeps the order the parser returned; every other genre is sorted
						// by title.
						if( !genre.equals("Top500") )
							MediaItemSorter.sort(radios, "getTitle");
						radioList.setModel( new DefaultComboBoxModel<MediaItem>(radios) );
						// The new model has no selection, so adding stays off until a station is
						// picked.
						addBtn.setEnabled(false);
					} catch( Exception e ) {
						JOptionPane.showMessageDialog(ShoutcastDialog.this, "Impossible de lire la liste des radios.", "Erreur", JOptionPane.ERROR_MESSAGE);
						e.printStackTrace();
					}
				} else {
					addBtn.setEnabled(false);
				}
				// Reached after both the loaded path and the error dialog, so the wait cursor is
				// reset either way.
				setCursor(Cursor.getDefaultCursor());
			}
		});

		radioList = new JList();
		radioList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		radioList.setCellRenderer(new RadioCellRenderer());
		radioList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent lse) {
				int[] index = radioList.getSelectedIndices();
				// Enabled for one or more selected items, disabled for none.
				addBtn.setEnabled( index != null && index.length > 0 );
			}
		});
		JScrollPane sc2 = new JScrollPane(radioList);
		JPanel panel2 = new JPanel(new BorderLayout());
		panel2.setBorder(new TitledBorder("Liste des Médias"));
		panel2.add(sc2, BorderLayout.CENTER);
		panel2.setPreferredSize( new Dimension(500, 400) );

		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(panel1, BorderLayout.WEST);
		topPanel.add(panel2, BorderLayout.CENTER);
		
        JRadioButton rb1 = new JRadioButton("Radios");
        JRadioButton rb2 = new JRadioButton("TVs");
        JPanel selPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 10));
        selPanel.add(rb1);
        selPanel.add(rb2);
        rb1.setSelected(true);

        ButtonGroup bg=new ButtonGroup();
        bg.add(rb1);
        bg.add(rb2);
        
        rb1.addActionListener(new ActionListener(){
       	 public void actionPerformed(ActionEvent e){
       		radioMode = true;
       		// initialize replaces both list models, so switching modes drops the current
       		// selection.
       		initialize();
       	 }
        });
        
        rb2.addActionListener(new ActionListener(){
       	 public void actionPerformed(ActionEvent e){
       		radioMode = false;
       		initialize();
       	 }
        });
		
		topPanel.add(selPanel, BorderLayout.NORTH);
		
		addBtn = new JButton();
		addBtn.setText("Ajouter dans 'Mes radios'");
		addBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if( radioMode )
					addRadios();
				else
					addTVs();
			}
		});
		JPanel btnPanel = new JPanel();
		btnPanel.setLayout( new FlowLayout(FlowLayout.RIGHT) );
		btnPanel.add(addBtn);
		topPanel.add(btnPanel, BorderLayout.SOUTH);
		
		getContentPane().add(topPanel, BorderLayout.CENTER);
	}
	
	/**
	 * Saves every selected station: keys is read once before the loop, and a station whose GUID is
	 * already a key is updated, otherwise inserted. A fresh WEBRadio is built from copied fields
	 * rather than saving the listed object. An exception stops the loop and shows an error, and
	 * stations handled before it stay saved.
	 */
	public void addRadios() {
		try {
			Object[] radios = radioList.getSelectedValues();
			Hashtable<String,String> keys = HPDB.readKeyMedias(WEBRadio.class);
			for( int i = 0; radios != null && i < radios.length; i++ ) {
				WEBRadio radio = (WEBRadio) radios[i];
				WEBRadio nradio = new WEBRadio();
				nradio.setGenre( radio.getGenre() );
				nradio.setGUID( radio.getGUID() );
				nradio.setPath( radio.getPath() );
				nradio.setIcon( radio.getIcon() );
				// Keeps the text before the first '-->', trimmed: 'Station A --> Song B' gives
				// 'Station A'; a title without '-->' is only trimmed.
				nradio.setTitle( radio.getTitle().split("-->")[0].trim() );
				if( keys.containsKey(nradio.getGUID()) ) {
					HPDB.updateMedia(nradio);
				} else {
					HPDB.insertMedia(nradio);
				}
				// Called once per saved station, inside the loop.
				MultiMediaManagerFrame.notifyTreeChanged(MultiMediaManager.shareInstance().getWebRadioManager());
			}
			// The count is the number selected; the message appears only when the whole loop
			// finished without an exception.
			if( radios != null && radios.length > 0 )
				JOptionPane.showMessageDialog(ShoutcastDialog.this, String.valueOf(radios.length) + " radio(s) ont été ajoutée(s).", "Message", JOptionPane.INFORMATION_MESSAGE);
		} catch( Exception e ) {
			JOptionPane.showMessageDialog(ShoutcastDialog.this, "Erreur lors de l'ajout des radios.", "Erreur", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}
	
	/**
	 * Same insert-or-update by GUID as addRadios, but for WEBTV records, and the title is stored
	 * unchanged.
	 */
	public void addTVs() {
		try {
			Object[] radios = radioList.getSelectedValues();
			Hashtable<String,String> keys = HPDB.readKeyMedias(WEBTV.class);
			for( int i = 0; radios != null && i < radios.length; i++ ) {
				WEBTV radio = (WEBTV) radios[i];
				WEBTV nradio = new WEBTV();
				nradio.setGenre( radio.getGenre() );
				nradio.setGUID( radio.getGUID() );
				nradio.setPath( radio.getPath() );
				nradio.setIcon( radio.getIcon() );
				nradio.setTitle( radio.getTitle() );
				if( keys.containsKey(nradio.getGUID()) ) {
					HPDB.updateMedia(nradio);
				} else {
					HPDB.insertMedia(nradio);
				}
			}
			if( radios != null && radios.length > 0 )
				JOptionPane.showMessageDialog(ShoutcastDialog.this, String.valueOf(radios.length) + " TV(s) ont été ajoutée(s).", "Message", JOptionPane.INFORMATION_MESSAGE);
		} catch( Exception e ) {
			JOptionPane.showMessageDialog(ShoutcastDialog.this, "Erreur lors de l'ajout des tvs.", "Erreur", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the genre and media lists for the current mode and leaves adding disabled until media
	 * are selected.
	 */
	public void initialize() {
		try {
			if( radioMode ) {
				if( rgenres == null ) {
					// If getGenres throws, rgenres stays null and the next call fetches again.
					rgenres = ShoutcastParser.getGenres();
					// This display entry at index 0 stands for the Top500 list in the genre
					// listener.
					rgenres.insertElementAt("Les plus écoutées", 0);
				}
				genreList.setModel( new DefaultComboBoxModel<String>(rgenres) );
				radioList.setModel( new DefaultComboBoxModel<MediaItem>() );
				addBtn.setText("Ajouter dans 'Mes Radios'");
			} else {			
				if( tgenres == null ) {
					tgenres = new Vector<String>();
					tvs = ShoutcastParser.getWEBTV();
					MediaItemSorter.sort(tvs, "getTitle");
					tgenres.insertElementAt("Toutes", 0);
				}
				genreList.setModel( new DefaultComboBoxModel<String>(tgenres) );
				// In TV mode the media list is filled right away, while in radio mode it stays
				// empty until a genre is selected.
				radioList.setModel(new DefaultComboBoxModel<MediaItem>(tvs));
				addBtn.setText("Ajouter dans 'Mes WEB TV'");
			}
			addBtn.setEnabled(false);
		} catch( Exception e ) {
			JOptionPane.showMessageDialog(ShoutcastDialog.this, "Impossible de lire la liste des genres.", "Erreur", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}
	
	public class RadioCellRenderer extends DefaultListCellRenderer {
		public static final long serialVersionUID = 1;
		/**
		 * Shows a WEBTV as 'title [genre]' and any other item by title alone: title 'News' with
		 * genre 'Info' shows 'News [Info]'. Every value is cast to MediaItem, so the list must
		 * hold only MediaItems.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			if( value instanceof WEBTV )
				value = ((MediaItem) value).getTitle() + " [" + ((MediaItem) value).getGenre() + "]";
			else
				value = ((MediaItem) value).getTitle();
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}
}
