/*
 * Builds a two-column property table for a list of media items and shows it in a dialog. edit()
 * picks the rows from the first item's class and fills a MediaItemEditTableModel with parallel
 * title, getter and setter name arrays. It then installs the renderer and the path editor, and
 * returns what showDialog() gives. doOK() commits any cell still being edited, requires a title,
 * and has the model write the values into every item. needsPathChoice is shared by the editor and
 * the renderer and tells which rows get a file button and which file kind that button filters on.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

import org.galbetec.data.Film;
import org.galbetec.data.MediaItem;
import org.galbetec.data.Music;
import org.galbetec.data.Photo;
import org.galbetec.data.WEBClip;
import org.galbetec.data.WEBRadio;
import org.galbetec.data.WEBTV;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.data.XMLChannel;
import org.galbetec.util.HPConf;

/**
 * Edits the properties of one or several media items ("Propriétés", "Ajouter Média"): a row an
 * attribute of the items' kind; a path row has a button to choose a file. edit() answers 0 when
 * the user validated, and the items then hold the new values.
 */
public class MediaItemEditDialog extends GenericDialog {

	private static final long serialVersionUID = 1L;

	private JTable editTable;

	/**
	 * One entry per row of the current table: -1 for no file button, else the kind passed to
	 * MediaItemFileChooser; each edit() call replaces it.
	 */
	private int[] needsPathChoice;

	public MediaItemEditDialog(Frame frame) {
		super(frame, true);
		setTitle("Propriétés");
		setFullModal(true);
	}

	@Override
	protected void initComponents() {
		editTable = new JTable();
		JScrollPane scroll = new JScrollPane(editTable);
		scroll.setPreferredSize(new Dimension(450, 180));
		getContentPane().add(scroll, BorderLayout.CENTER);
	}

	public int edit(Vector<MediaItem> items, boolean isNew) {
		// isNew wins over the count; three existing items give "Propriétés de 3 médias", one gives
		// "Propriétés".
		setTitle(isNew ? "Ajouter un média" : (items.size() > 1 ? "Propriétés de " + items.size() + " médias" : "Propriétés"));
		// Only the first item's class chooses the rows, so every item is edited through that
		// class's attributes; items must not be empty, since firstElement throws
		// NoSuchElementException.
		MediaItem item = items.firstElement();
		String[] titles, getters, setters;
		// 2 audio, 8 video, 4 image file chooser; -1 no chooser
		if (item instanceof Music) {
			// The four arrays are parallel: index i of each describes row i, so they must keep the
			// same length and order; here row 5, "Fichier", reads getPath, writes setPath and
			// opens an audio chooser.
			titles = new String[] { "Titre", "Artiste", "Album", "Genre", "Piste", "Fichier" };
			getters = new String[] { "getTitle", "getArtist", "getAlbum", "getGenre", "getNumber", "getPath" };
			setters = new String[] { "setTitle", "setArtist", "setAlbum", "setGenre", "setNumber", "setPath" };
			needsPathChoice = new int[] { -1, -1, -1, -1, -1, 2 };
		} else if (item instanceof Film) {
			titles = new String[] { "Titre", "Genre", "Réalisateur", "Date", "Acteurs", "Synopsis", "Affiche", "Fichier" };
			getters = new String[] { "getTitle", "getGenre", "getDirector", "getDate", "getCasting", "getSynopsis", "getAffiche", "getPath" };
			setters = new String[] { "setTitle", "setGenre", "setDirector", "setDate", "setCasting", "setSynopsis", "setAffiche", "setPath" };
			// A film has two file rows: the poster picks an image, the file a video, which may be
			// a VIDEO_TS folder.
			needsPathChoice = new int[] { -1, -1, -1, -1, -1, -1, 4, 8 };
		} else if (item instanceof Photo) {
			titles = new String[] { "Titre", "Album", "Genre", "Fichier" };
			getters = new String[] { "getTitle", "getAlbum", "getGenre", "getPath" };
			setters = new String[] { "setTitle", "setAlbum", "setGenre", "setPath" };
			needsPathChoice = new int[] { -1, -1, -1, 4 };
		} else if (item instanceof WEBClip) {
			titles = new String[] { "Titre", "Artiste", "Genre", "Flux" };
			getters = new String[] { "getTitle", "getArtist", "getGenre", "getPath" };
			setters = new String[] { "setTitle", "setArtist", "setGenre", "setPath" };
			// No row of a clip gets a file button, so its "Flux" is typed by hand.
			needsPathChoice = new int[] { -1, -1, -1, -1 };
		} else if (item instanceof WEBRadio || item instanceof WEBTV) {
			// Radio and TV channels share the same five rows, with an image chooser on the icon
			// row only.
			titles = new String[] { "Titre", "Genre", "Pays", "Image", "Flux" };
			getters = new String[] { "getTitle", "getGenre", "getCountry", "getIcon", "getPath" };
			setters = new String[] { "setTitle", "setGenre", "setCountry", "setIcon", "setPath" };
			needsPathChoice = new int[] { -1, -1, -1, 4, -1 };
		} else if (item instanceof WEBVideoStream) {
			titles = new String[] { "Titre", "Genre", "Chaîne/diffuseur", "Date", "Image", "Flux" };
			getters = new String[] { "getTitle", "getGenre", "getChannel", "getLastDate", "getIcon", "getPath" };
			setters = new String[] { "setTitle", "setGenre", "setChannel", "setLastDate", "setIcon", "setPath" };
			needsPathChoice = new int[] { -1, -1, -1, -1, 4, -1 };
		} else if (item instanceof XMLChannel) {
			titles = new String[] { "Titre", "Diffuseur", "Genre", "Image", "Flux" };
			getters = new String[] { "getTitle", "getBroadcast", "getGenre", "getIcon", "getPath" };
			setters = new String[] { "setTitle", "setBroadcast", "setGenre", "setIcon", "setPath" };
			needsPathChoice = new int[] { -1, -1, -1, 4, -1 };
		} else {
			// Any other kind gets only title, genre and path, none with a file button.
			titles = new String[] { "Titre", "Genre", "Flux" };
			getters = new String[] { "getTitle", "getGenre", "getPath" };
			setters = new String[] { "setTitle", "setGenre", "setPath" };
			needsPathChoice = new int[] { -1, -1, -1 };
		}
		// A new model on each call, so the values shown are read from the items as they are now.
		editTable.setModel(new MediaItemEditTableModel(items, titles, getters, setters));
		editTable.getColumnModel().getColumn(0).setPreferredWidth(110);
		editTable.getColumnModel().getColumn(0).setMaxWidth(110);
		// Both columns share this call's needsPathChoice; the renderer sets a tooltip only on
		// column 1.
		editTable.getColumnModel().getColumn(0).setCellRenderer(new MediaEditRenderer(needsPathChoice));
		editTable.getColumnModel().getColumn(1).setCellRenderer(new MediaEditRenderer(needsPathChoice));
		// Only the value column gets the editor; column 0 is never editable, as the model allows
		// edits on column 1 only.
		editTable.getColumnModel().getColumn(1).setCellEditor(new PathCellEditor());
		editTable.getTableHeader().setReorderingAllowed(false);
		editTable.setRowHeight(20);
		editTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Packed after the model is set, so the dialog fits the row count of this kind.
		pack();
		setLocationRelativeTo(getParent());
		return showDialog();
	}

	@Override
	public boolean doOK() {
		// Typed text lives only in the editor until editing stops; stopping it pushes the text
		// through getCellEditorValue into the model before the title check and the write-back.
		if (editTable.isEditing()) {
			editTable.getCellEditor().stopCellEditing();
		}
		MediaItemEditTableModel model = (MediaItemEditTableModel) editTable.getModel();
		// Row 0 is the title in every layout above. The check runs only when the items share a
		// title or the user typed one; a differing title left untouched is not checked.
		if (!model.isMultiValueAt(0) && model.getValue("getTitle").equals("")) {
			JOptionPane.showMessageDialog(this, "Vous devez au moins saisir un titre.");
			return false;
		}
		model.validate();
		return true;
	}

	/** The text of a value cell, with a button to choose a file on the rows that take a path. */
	private class PathCellEditor extends AbstractCellEditor implements TableCellEditor {
		private static final long serialVersionUID = 1L;

		private final JTextField text = new JTextField();

		/**
		 * The row being edited, kept because the browse button's listener runs later and needs the
		 * file kind of that row.
		 */
		private int row;

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			this.row = row;
			text.setText(value == null ? "" : value.toString());
			// A new panel, and on path rows a new button, is made each time editing starts, so no
			// listener from an earlier row stays attached.
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(text, BorderLayout.CENTER);
			if (needsPathChoice[row] != -1) {
				JButton browse = new JButton(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/openitem.gif")));
				browse.setPreferredSize(new Dimension(60, 20));
				browse.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						MediaItemFileChooser chooser = new MediaItemFileChooser(null, needsPathChoice[PathCellEditor.this.row]);
						chooser.setApproveButtonText("Sélectionner");
						chooser.setDialogTitle("Choisir un nouveau fichier");
						if (chooser.showOpenDialog(MediaItemEditDialog.this) == JFileChooser.APPROVE_OPTION) {
							// Only the text field changes here; the model gets the path when
							// editing stops.
							text.setText(chooser.getSelectedFile().getAbsolutePath());
						}
					}
				});
				panel.add(browse, BorderLayout.EAST);
			}
			return panel;
		}

		public Object getCellEditorValue() {
			MediaItemEditTableModel model = (MediaItemEditTableModel) editTable.getModel();
			// a shared cell of several items left empty keeps their own values
			if (model.isMultiValueAt(row) && text.getText().equals("")) {
				return null;
			}
			// On a row the items share, an empty text is returned as it is and clears that
			// attribute in every item on validation.
			return text.getText();
		}
	}

	/** Bold attribute names; a value that differs between the items shows as such. */
	public static class MediaEditRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		private final int[] needsPathChoice;

		public MediaEditRenderer(int[] needsPathChoice) {
			this.needsPathChoice = needsPathChoice;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Column 0 holds the attribute names and is bold; values are plain.
			label.setFont(label.getFont().deriveFont(column == 0 ? Font.BOLD : Font.PLAIN));
			// Set on each call so the grey of a multi-value cell does not carry over to the next
			// cell painted.
			label.setForeground(isSelected ? table.getSelectionForeground() : Color.BLACK);
			// The empty value the model gives a differing cell is replaced by a grey placeholder,
			// even when selected.
			if (column == 1 && table.getModel() instanceof MediaItemEditTableModel && ((MediaItemEditTableModel) table.getModel()).isMultiValueAt(row)) {
				label.setText("<valeurs multiples>");
				label.setForeground(Color.GRAY);
			}
			// The bounds check keeps the tooltip off rows beyond needsPathChoice when the table
			// has more rows than the array.
			label.setToolTipText(column == 1 && needsPathChoice != null && row < needsPathChoice.length && needsPathChoice[row] != -1
					? "Cliquez pour choisir un fichier" : null);
			return label;
		}
	}

	/**
	 * A file chooser filtered on the media extensions of the settings: 2 audio, 8 video (a
	 * VIDEO_TS folder is chosen as one item), 4 image.
	 */
	public static class MediaItemFileChooser extends JFileChooser {
		private static final long serialVersionUID = 1L;

		private final int fileType;

		public MediaItemFileChooser(String currentDirectory, int fileType) {
			super(currentDirectory);
			this.fileType = fileType;
			// Folders must be selectable so that a VIDEO_TS folder can be chosen; approveSelection
			// refuses every other folder.
			setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			String extensions = null;
			String description = null;
			if (fileType == 2) {
				extensions = HPConf.getString(HPConf.SERVICES_MUSIC_EXT);
				description = "Fichier audio";
			} else if (fileType == 8) {
				extensions = HPConf.getString(HPConf.SERVICES_VIDEO_EXT);
				description = "Fichier vidéo";
			} else if (fileType == 4) {
				extensions = HPConf.getString(HPConf.SERVICES_IMAGE_EXT);
				description = "Fichier image";
			}
			// For any other kind, such as -1, no filter is set and every file shows.
			if (extensions != null) {
				// For example "Fichier audio (mp3,ogg)" when the music extensions are "mp3,ogg".
				setFileFilter(new MediaFileFilter(extensions, description + " (" + extensions + ")"));
			}
		}

		@Override
		public boolean isTraversable(File f) {
			// For video, a folder whose path ends in VIDEO_TS, matched with case, is not entered
			// and can be chosen as one item.
			if (fileType == 8 && f.getAbsolutePath().endsWith("VIDEO_TS")) {
				return false;
			}
			return super.isTraversable(f);
		}

		@Override
		public void approveSelection() {
			File f = getSelectedFile();
			// Only a regular file, or a VIDEO_TS folder for kind 8, is approved; any other
			// selection, including none, leaves the chooser open.
			if (f != null && (f.isFile() || (fileType == 8 && f.isDirectory() && f.getAbsolutePath().endsWith("VIDEO_TS")))) {
				super.approveSelection();
			}
		}
	}
}
