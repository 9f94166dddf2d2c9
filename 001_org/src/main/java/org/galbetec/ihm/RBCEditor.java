/*
 * Edits one web radio in a modal dialog. The top table shows the radio's title, genre, country and
 * image, with each field reached through getter and setter names. The lower table lists a playlist
 * read as XML from a per-radio file under the user's home folder. The toolbar removes selected
 * tracks or opens a nested search dialog whose chosen results are appended to the playlist. `edit`
 * must run first, because it builds both table models; `doOK` then reads the edit model when the
 * user confirms.
 */
package org.galbetec.ihm;

import com.thoughtworks.xstream.XStream;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.WEBRadio;
import org.galbetec.util.AttributeWithMultipleChoice;
import org.galbetec.util.GUIDGenerator;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.RadioBlobClub;
import org.galbetec.util.collections.MediaItemCollection;

public class RBCEditor extends GenericDialog {

	public static final long serialVersionUID = 0x1L;
	/**
	 * Shows the playlist; its model is always a MediaItemTableModel, which the toolbar actions
	 * cast to.
	 */
	JTable playTable;
	/**
	 * One-row attribute table: column 0 holds the labels, and column 1 holds the editable values.
	 */
	JTable editTable;
	JButton delBtn;
	JButton updateInfoBtn;

	/**
	 * Replaced on every call to `edit`. It is empty when no saved file exists or the file cannot
	 * be read.
	 */
	Vector<MediaItem> playlist;

	public RBCEditor(JFrame frame) {
		super(frame, true);
		setTitle("Edition du radio 'Radio Blog Club'");
		setFullModal(true);
	}

	@Override
	protected void initComponents() {
		// The attribute table is fixed at a height of 104 in the north, and the playlist with its
		// toolbar fills the centre.
		JPanel panel = new JPanel(new BorderLayout());

		editTable = new JTable();
		JScrollPane sc1 = new JScrollPane(editTable);
		sc1.setPreferredSize(new Dimension(400, 104));
		panel.add(sc1, BorderLayout.NORTH);

		JPanel playlistPanel = new JPanel(new BorderLayout());

		JToolBar cmdPanel = new JToolBar();
		cmdPanel.setFloatable(false);

		delBtn = new JButton();
		delBtn.setIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/deleteitem.gif")));
		delBtn.setRolloverIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/deleteitemON.gif")));
		delBtn.setToolTipText("Supprimer les médias sélectionnés");
		delBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				deleteMedias();
			}
		});

		updateInfoBtn = new JButton();
		updateInfoBtn.setIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/updateinfo.gif")));
		updateInfoBtn.setRolloverIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/updateinfoON.gif")));
		updateInfoBtn.setToolTipText("Rechercher des music sur le net");
		updateInfoBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addMusic();
			}
		});
		cmdPanel.add(delBtn);
		cmdPanel.add(updateInfoBtn);
		playlistPanel.add(cmdPanel, BorderLayout.NORTH);

		playTable = new JTable();
		// Any change in selection re-evaluates whether deletion is possible.
		playTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent lse) {
				updateToolBarContext();
			}
		});
		JScrollPane sc2 = new JScrollPane(playTable);
		sc2.setPreferredSize(new Dimension(400, 400));
		playlistPanel.add(sc2, BorderLayout.CENTER);

		playTable.getTableHeader().setReorderingAllowed(false);

		panel.add(playlistPanel, BorderLayout.CENTER);

		getContentPane().add(panel, BorderLayout.CENTER);
	}

	private void updateToolBarContext() {
		// Builds the whole selection list only to count it. The button is enabled only when at
		// least one row is selected.
		delBtn.setEnabled(getSelectedMedias().size() > 0);
	}

	/**
	 * return a vector of media
	 *
	 * @return Vector
	 */
	public Vector getSelectedMedias() {
		// View rows are used directly as model indices; no row sorter is installed on this table,
		// so the two match. With no selection it returns an empty vector, never null.
		int[] rows = playTable.getSelectedRows();
		Vector medias = new Vector();
		if (rows != null && rows.length != 0) {
			MediaItemTableModel model = (MediaItemTableModel) playTable.getModel();
			for (int i = 0; i < rows.length; i++) {
				medias.addElement(model.getMediaItem(rows[i]));
			}
		}
		return medias;
	}

	public Vector getPlaylist() {
		return playlist;
	}

	public void deleteMedias() {
		// Items are collected before any removal and then removed by object, so deleting one
		// cannot shift the rows still to be removed. One `fireTableDataChanged` at the end
		// refreshes the table once.
		Vector medias = getSelectedMedias();
		MediaItemTableModel model = (MediaItemTableModel) playTable.getModel();
		for (int i = 0; i < medias.size(); i++) {
			model.removeMediaItem((MediaItem) medias.get(i));
		}
		model.fireTableDataChanged();
	}

	public void addMusic() {
		// The parent is cast to JFrame, so this dialog's owner must be a frame. A status of 0 from
		// `showDialog` is taken as confirmation; anything else adds nothing.
		RBCSeachDialog dialog = new RBCSeachDialog((JFrame) getParent());
		if (dialog.showDialog() == 0) {
			MediaItemTableModel model = (MediaItemTableModel) playTable.getModel();
			MediaItemCollection medias = dialog.getSelectedMedias();
			for (int i = 0; i < medias.size(); i++) {
				model.addMediaItem(medias.get(i));
			}
			model.fireTableDataChanged();
		}
	}

	/**
	 * Per-row file-type code for the attribute table, with -1 meaning no file chooser. The same
	 * array is shared by both renderers and the cell editor, and it is rebuilt on each `edit`.
	 */
	int[] needsPathChoice = null;

	/**
	 * Returns whatever status `showDialog` returns once the user closes the dialog.
	 */
	public int edit(WEBRadio radio) {

		// Enregistrement des attributs du site web
		String[] titles = null;
		String[] getters = null;
		String[] setters = null;

		titles = new String[] { "Titre", "Genre", "Pays", "Image" };
		getters = new String[] { "getTitle", "getGenre", "getCountry", "getIcon" };
		setters = new String[] { "setTitle", "setGenre", "setCountry", "setIcon" };
		// only the image row gets a file chooser (4 = image files)
		needsPathChoice = new int[] { -1, -1, -1, 4 };

		Vector<WEBRadio> items = new Vector<>();
		items.add(radio);

		// Affichage des infos du site web sous forme de tableau
		editTable.setModel(new MediaItemEditTableModel(items, titles, getters, setters));
		// The label column is capped at 100 pixels. Only column 1 gets the click editor, so labels
		// stay read-only.
		editTable.getColumnModel().getColumn(0).setPreferredWidth(100);
		editTable.getColumnModel().getColumn(0).setMaxWidth(100);
		editTable.getColumnModel().getColumn(0).setCellRenderer(new MediaItemEditDialog.MediaEditRenderer(needsPathChoice));
		editTable.getColumnModel().getColumn(1).setCellRenderer(new MediaItemEditDialog.MediaEditRenderer(needsPathChoice));
		editTable.getColumnModel().getColumn(1).setCellEditor(new SimpleClickTableCellEditor(this, needsPathChoice));
		editTable.getTableHeader().setReorderingAllowed(false);
		editTable.setRowHeight(20);
		editTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Lecture du fichier de la liste des musiques du site web
		XStream xmlParser = MultiMediaManager.getExternalXMLFormatter();
		// The file name depends on the GUID made from the radio's current title. A radio titled
		// "Jazz" reads `radioblog/<GUID of "Jazz">.xml`, so changing the title points to a
		// different file.
		File file = new File(IOUtil.getHPUserHome(), "radioblog/" + GUIDGenerator.makeGUID(radio.getTitle()) + ".xml");
		// The empty default stays in place when the file is missing or parsing throws, because the
		// assignment below happens only after `fromXML` returns.
		playlist = new Vector<>();

		if (file.exists()) {

			// on essaye de voir si l'object a deja été enregistré
			try {

				// The file must hold a serialized Vector, otherwise the cast throws and the catch
				// leaves the playlist empty.
				playlist = (Vector) xmlParser.fromXML(new FileInputStream(file));

			} catch (Exception e) {

				System.out.println("Impossible de lire le fichier " + file.getAbsolutePath());
			}
		}

		// Affichage des infos des items du web sous forme de tableau
		playTable.setModel(new MediaItemTableModel(playlist, new String[] { "Titre", "Artiste" }, new String[] { "getTitle", "getArtist" },
				new String[2]));

		// A new model starts with no selection, so the delete button is disabled before the dialog
		// opens.
		updateToolBarContext();
		int status = showDialog();
		return status;
	}

	/**
	 * called when the user close the dialog after clicking the OK button return false if the user must return to the edit and true in the other case
	 *
	 * @return boolean
	 */
	public boolean doOK() {
		// Commits a cell that is still being edited, so the typed text reaches the model before
		// the title check.
		if (editTable.isEditing()) {
			editTable.getCellEditor().stopCellEditing();
		}
		// From editable table
		MediaItemEditTableModel model = (MediaItemEditTableModel) editTable.getModel();

		if (model.getValue("getTitle").equals("")) {

			// A title is mandatory
			JOptionPane.showMessageDialog(this, "Vous devez au moins saisir un titre.");
			// Returning false keeps the dialog open, and nothing is validated.
			return false;
		}

		model.validate();
		return true;
	}

	public void updateRow(Object newPath, int row) {
		MediaItemEditTableModel model = (MediaItemEditTableModel) editTable.getModel();
		// Always writes to column 1, the value column. The editor calls this for both chosen paths
		// and combo choices.
		model.setValueAt(newPath, row, 1);
	}

	/**
	 * Edits the value column, either as a text field, with a browse button on rows whose code is
	 * not -1, or as a combo box for multiple-choice attributes. `currentRow` and `valueContainer`
	 * carry the state of the current edit between the builder, the listeners and
	 * `getCellEditorValue`.
	 */
	public static class SimpleClickTableCellEditor extends AbstractCellEditor implements TableCellEditor {
		public static final long serialVersionUID = 0x0L;

		JTextField component = new JTextField();
		JComboBox combo = null;
		JButton bouton = new JButton();
		RBCEditor parent = null;
		Object valueContainer = null;
		/**
		 * Set by any key press in the text field and reset at the start of each edit.
		 */
		boolean modify = false;
		/**
		 * When the row is multi-valued and nothing was typed, `getCellEditorValue` returns null
		 * instead of the displayed text.
		 */
		boolean multivalue = false;
		int[] needsPathChoice = null;
		/**
		 * Stays -1 until the first edit starts. The browse button uses it to index
		 * `needsPathChoice`.
		 */
		int currentRow = -1;

		public SimpleClickTableCellEditor(final RBCEditor p, final int[] n) {
			valueContainer = null;
			parent = p;
			needsPathChoice = n;
			component.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent ke) {
					modify = true;
				}
			});
			bouton.setIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/openitem.gif")));
			bouton.setPreferredSize(new Dimension(60, 20));
			bouton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					// The row's code chooses the chooser type. Row 3 has code 4 in `edit`, which
					// gives an image chooser.
					MediaItemFileChooser chooser = new MediaItemFileChooser(needsPathChoice[currentRow]);
					chooser.setApproveButtonText("Sélectionner");
					chooser.setDialogTitle("Choisir un nouveau fichier");
					if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
						File dir = chooser.getSelectedFile();
						// The path goes straight into the model and also into the text field shown
						// in the cell.
						updatePath(dir.getAbsolutePath());
					}
				}
			});
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int rowIndex, int vColIndex) {
			MediaItemEditTableModel model = (MediaItemEditTableModel) table.getModel();
			multivalue = model.isMultiValueAt(rowIndex);
			modify = false;
			// A new panel is built for every edit, while the text field and button are reused.
			JPanel panel = new JPanel(new BorderLayout());
			if (value instanceof String) {
				component.setText((String) value);
				panel.add(component, BorderLayout.CENTER);
				// The browse button appears only in the value column, for rows covered by the
				// array whose code is not -1. Any value that is neither a String nor a
				// multiple-choice attribute gets an empty panel.
				if ((vColIndex != 0) && (needsPathChoice != null) && (needsPathChoice.length > rowIndex) && (needsPathChoice[rowIndex] != -1)) {
					panel.add(bouton, BorderLayout.EAST);
				}
				valueContainer = component;
			} else if (value instanceof AttributeWithMultipleChoice) {
				final AttributeWithMultipleChoice awmc = (AttributeWithMultipleChoice) value;
				valueContainer = awmc;
				combo = new JComboBox(awmc.getChoicesArray());
				int si = awmc.getCurrentChoiceIndex();
				// An index of -1 means nothing is chosen yet, so the first entry is shown.
				if (si == -1) {
					si = 0;
				}
				// The index is set before the listener is added, so this initial selection does
				// not write back to the model.
				combo.setSelectedIndex(si);
				combo.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						component.setText((String) combo.getSelectedItem());
						awmc.setChoice((String) combo.getSelectedItem());
						// Each combo change is written to the model at once, using the row stored
						// when this edit began.
						parent.updateRow(awmc, currentRow);
					}
				});
				panel.add(combo, BorderLayout.CENTER);
			}
			// This is set last, but the listeners read it only when the user acts, by which time
			// it holds this row.
			currentRow = rowIndex;
			return panel;
		}

		public void updatePath(String newPath) {
			parent.updateRow(newPath, currentRow);
			component.setText(newPath);
		}

		public Object getCellEditorValue() {
			// Checks run in order: an untouched multi-value row gives null, a combo gives the
			// attribute object itself, and a text field gives its text.
			if (!modify && multivalue)
				return null;
			if (valueContainer instanceof AttributeWithMultipleChoice)
				return valueContainer;
			if (valueContainer instanceof JTextField) {
				return component.getText();
			}
			return null;
		}

		/**
		 * 
		 * Only accept table cell editing for whom direct click.
		 * 
		 * @param evt
		 * @return boolean
		 */
		public boolean isCellEditable(EventObject evt) {
			// Any mouse event with a click count of at least 1 starts editing, so a single click
			// is enough. Events that are not mouse events always allow editing.
			if (evt instanceof java.awt.event.MouseEvent) {
				int clickCount = 1;
				if (((java.awt.event.MouseEvent) evt).getClickCount() >= clickCount) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		}
	}

	/**
	 * Chooser limited to one media kind: code 2 selects audio, 8 video and 4 image, with
	 * extensions read from HPConf.
	 */
	public static class MediaItemFileChooser extends JFileChooser {

		public static final long serialVersionUID = 0x0L;
		public String description = "";
		public String extensions = "";
		int currentFileFilter = 0;

		private void setFileFilters(String type) {
			// Any other type string leaves both strings empty, so the description becomes " ()".
			if (type.equals("Music")) {
				extensions = HPConf.getString(HPConf.SERVICES_MUSIC_EXT);
				description = "Fichier audio";
				currentFileFilter = 2;
			} else if (type.equals("Film")) {
				extensions = HPConf.getString(HPConf.SERVICES_VIDEO_EXT);
				description = "Fichier vidéo";
				currentFileFilter = 8;
			} else if (type.equals("Photo")) {
				extensions = HPConf.getString(HPConf.SERVICES_IMAGE_EXT);
				description = "Fichier image";
				currentFileFilter = 4;
			}
			// A "Photo" chooser, for example, gets the description "Fichier image (" plus the
			// configured image extensions plus ")".
			description = description + " (" + extensions + ")";
		}

		/**
		 * For a code other than 2, 4 or 8, no branch runs and the filter is built from an empty
		 * extension list and an empty description.
		 */
		public MediaItemFileChooser(int typeFileFilter) {
			currentFileFilter = typeFileFilter;
			// Directories must be selectable so that a VIDEO_TS folder can be picked as a video.
			setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			switch (typeFileFilter) {
			case 2:
				setFileFilters("Music");
				break;
			case 8:
				setFileFilters("Film");
				break;
			case 4:
				setFileFilters("Photo");
				break;
			}
			MediaFileFilter mff = new MediaFileFilter(extensions, description);
			setFileFilter(mff);
		}

		public boolean isTraversable(File f) {
			boolean retour = true;
			// In video mode a folder whose path ends in VIDEO_TS is not entered, so it can be
			// selected as a single item.
			if ((currentFileFilter == 8) && (f.getAbsolutePath().endsWith("VIDEO_TS"))) {
				retour = false;
			} else {
				retour = super.isTraversable(f);
			}
			return retour;
		}

		public void approveSelection() {
			File f = getSelectedFile();

			if (f != null) {
				// Regular files are accepted in any mode, and VIDEO_TS folders only in video mode.
				// For anything else the call does nothing, and the chooser stays open.
				if (((f.isDirectory()) && (f.getAbsolutePath().endsWith("VIDEO_TS")) && (currentFileFilter == 8)) || (f.isFile())) {
					super.approveSelection();
				}
			}
		}
	}

	/**
	 * Inner search dialog that lists tracks found from a search term and hands the selected rows
	 * back to `addMusic`.
	 */
	public class RBCSeachDialog extends GenericDialog {

		public static final long serialVersionUID = 0x1L;
		JTable playTable;
		JButton searchBtn;
		JTextField searchTxt;

		public RBCSeachDialog(JFrame frame) {
			super(frame, true);
			setFullModal(true);
			setTitle("Recherche de musiques");
		}

		public void initComponents() {
			JPanel panel = new JPanel(new BorderLayout(10, 10));

			JPanel topPanel = new JPanel(new BorderLayout(5, 5));
			topPanel.add(new JLabel("Entrer le nom d'un artiste ou le titre d'une chanson:"), BorderLayout.NORTH);

			JPanel searchPanel = new JPanel(new BorderLayout(5, 5));
			searchTxt = new JTextField();

			// Pressing Enter in the field runs the same search as the button.
			searchTxt.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent arg0) {
					searchMusics();
				}
			});

			searchPanel.add(searchTxt, BorderLayout.CENTER);
			searchBtn = new JButton("rechercher");
			searchBtn.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent arg0) {
					searchMusics();
				}
			});
			searchPanel.add(searchBtn, BorderLayout.EAST);
			topPanel.add(searchPanel, BorderLayout.CENTER);

			panel.add(topPanel, BorderLayout.NORTH);

			playTable = new JTable();
			JScrollPane sc1 = new JScrollPane(playTable);
			sc1.setPreferredSize(new Dimension(400, 400));

			panel.add(sc1, BorderLayout.CENTER);
			playTable.setModel(new MediaItemTableModel(new Vector<MediaItem>(), new String[] { "Titre", "Artiste" }, new String[] { "getTitle",
					"getArtist" }, new String[2]));

			getContentPane().add(panel, BorderLayout.CENTER);

			OKBtn.setText("Ajouter");
			// "Ajouter" stays disabled until at least one result row is selected.
			OKBtn.setEnabled(false);

			playTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent lse) {
					OKBtn.setEnabled(getSelectedMedias().size() > 0);
				}
			});
		}

		private void searchMusics() {
			// The wait cursor is set before the search runs and reset once `WaitDialog.show`
			// returns.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			WaitDialog.show(this, "<html>Recherche des morceaux pour:<BR>" + searchTxt.getText() + "</html>", new Runnable() {
				public void run() {
					RadioBlobClub parser = new RadioBlobClub();
					Vector<MediaItem> musics = new Vector<>();
					try {
						// Passes the typed text and 200. If the call throws, the empty vector is
						// kept and the table is cleared.
						musics = parser.getPlaylist(searchTxt.getText(), 200);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Only the data model is replaced, so the selection listener set in
					// `initComponents` stays attached and the previous selection is cleared.
					playTable.setModel(new MediaItemTableModel(musics, new String[] { "Titre", "Artiste" }, new String[] { "getTitle", "getArtist" },
							new String[2]));
				}
			});
			setCursor(Cursor.getDefaultCursor());
		}

		/**
		 * return a collection of media
		 * 
		 * @return MediaItemCollection
		 */
		public MediaItemCollection getSelectedMedias() {
			// As in the outer dialog, view rows are used as model indices. When nothing is
			// selected, the result is an empty collection.
			int[] rows = playTable.getSelectedRows();
			MediaItemCollection medias = new MediaItemCollection();
			if (rows != null && rows.length != 0) {
				MediaItemTableModel model = (MediaItemTableModel) playTable.getModel();
				for (int i = 0; i < rows.length; i++) {
					medias.add(model.getMediaItem(rows[i]));
				}
			}
			return medias;
		}
	}
}
