package org.galbetec.ihm.mediaplayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.galbetec.data.MediaItem;
import org.galbetec.ihm.HPSkinTheme;
import org.galbetec.ihm.univers.HPUnivers;
import org.galbetec.util.vod.VODElement;
import org.galbetec.util.vod.VODPlaylist;

/**
 * Overlay of the player window listing the playlists of the universe ("Tous", the user's
 * selections...): one is chosen in the list box, its items below; choosing an item (double click
 * or Enter) tells the listener. With a select listener, a button opens a file instead.
 */
public class PlaylistPanel extends Panel {

	private static final long serialVersionUID = 1L;

	/**
	 * Insertion order is the order of names in the combo box. displayPage searches in this order,
	 * and the first list holding the item wins.
	 */
	private final Map<String, Vector<?>> playlists = new LinkedHashMap<String, Vector<?>>();

	private String preselectedPlayListName = "Tous";

	private final JLabel header = new JLabel();

	private final JComboBox names = new JComboBox();

	private final JList items = new JList();

	private final JButton selectBtn = new JButton("Choisir un fichier...");

	private ActionListener listener;

	private ActionListener selectListener;

	/**
	 * Set while code changes the combo box, so its action listener does not take that change for
	 * the user's choice and overwrite preselectedPlayListName.
	 */
	private boolean filling = false;

	public PlaylistPanel() {
		setLayout(new BorderLayout());
		setBackground(new Color(0, 0, 1));
		Panel north = new Panel(new BorderLayout());
		north.add(header, BorderLayout.NORTH);
		north.add(names, BorderLayout.SOUTH);
		add(north, BorderLayout.NORTH);
		items.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		items.setBackground(new Color(19, 21, 18));
		items.setForeground(Color.white);
		// Cells show getLabel's text instead of the items' own toString.
		items.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				return super.getListCellRendererComponent(list, getLabel(value), index, isSelected, cellHasFocus);
			}
		});
		add(new JScrollPane(items), BorderLayout.CENTER);
		selectBtn.setVisible(false);
		add(selectBtn, BorderLayout.SOUTH);
		names.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only a user's choice reaches this point, so only a user's choice becomes the new
				// preselection.
				if (!filling && names.getSelectedItem() != null) {
					preselectedPlayListName = (String) names.getSelectedItem();
					showPlaylist(preselectedPlayListName);
				}
			}
		});
		items.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				if (me.getClickCount() == 2) {
					fireSelected();
				}
			}
		});
		items.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
					fireSelected();
				}
			}
		});
		selectBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (selectListener != null) {
					selectListener.actionPerformed(new ActionEvent(PlaylistPanel.this, 0, "ACTION_SELECT"));
				}
			}
		});
	}

	/** The text of an entry: a media's title, a universe's name. */
	static String getLabel(Object value) {
		if (value instanceof MediaItem) {
			return ((MediaItem) value).getDisplayTitle();
		}
		if (value instanceof HPUnivers) {
			return ((HPUnivers) value).getName();
		}
		return String.valueOf(value);
	}

	private void fireSelected() {
		// Nothing is sent when no item is selected, for example after a double click on an empty
		// list.
		if (listener != null && getSelected() != null) {
			listener.actionPerformed(new ActionEvent(this, 0, "ACTION_SELECTED"));
		}
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	public void setSelectListener(ActionListener selectListener) {
		this.selectListener = selectListener;
		// The file button shows only while a select listener is set; validate lays the panel out
		// again for it.
		selectBtn.setVisible(selectListener != null);
		validate();
	}

	/** The image of the theme shown on top, by its file name. */
	public void setHeaderImage(String imageName) {
		Image image = imageName == null ? null : HPSkinTheme.getCurrentTheme().getImage(imageName);
		header.setIcon(image == null ? null : new ImageIcon(image));
	}

	public void clearPlaylist() {
		playlists.clear();
		filling = true;
		// Code changes here can fire the combo box's action, so filling keeps the preselection as
		// it was.
		names.removeAllItems();
		filling = false;
		items.setListData(new Object[0]);
	}

	/** Adds a list (replacing one of the same name); the preselected one is shown. */
	public void addPlaylist(String name, Vector<?> list) {
		// A replaced list keeps its place in the combo box; only a new name is added.
		boolean isNew = !playlists.containsKey(name);
		// A null list is stored as an empty one, so later contains calls find an object to search.
		playlists.put(name, list == null ? new Vector<Object>() : list);
		filling = true;
		if (isNew) {
			names.addItem(name);
		}
		filling = false;
		// The first list added is shown whatever its name, so the panel has content before the
		// preselected list arrives.
		if (name.equals(preselectedPlayListName) || playlists.size() == 1) {
			showPlaylist(name);
		}
	}

	/** Adds the streams of a VOD playlist, read from its site now. */
	public void addPlaylist(String name, VODPlaylist playlist) {
		addPlaylist(name, new Vector<VODElement>(playlist.getStreams()));
	}

	private void showPlaylist(String name) {
		Vector<?> list = playlists.get(name);
		// An unknown name is ignored, and the list already shown stays.
		if (list == null) {
			return;
		}
		filling = true;
		names.setSelectedItem(name);
		filling = false;
		items.setListData(list);
	}

	/** Shows the list that holds the item and selects it there. */
	public void displayPage(Object item) {
		Vector<?> current = getCurrentPlaylist();
		// The search runs only when the item is not in the list shown.
		if (item != null && (current == null || !current.contains(item))) {
			for (Map.Entry<String, Vector<?>> entry : playlists.entrySet()) {
				if (entry.getValue().contains(item)) {
					showPlaylist(entry.getKey());
					break;
				}
			}
		}
		// Selects the item and scrolls to it; a null item clears the selection.
		items.setSelectedValue(item, true);
		items.requestFocus();
	}

	/** The items of the list shown. */
	@SuppressWarnings("unchecked")
	public Vector<MediaItem> getCurrentPlaylist() {
		// Null when the combo box has no selection. The cast is unchecked: a list can also hold
		// VODElement or HPUnivers entries.
		return (Vector<MediaItem>) playlists.get(names.getSelectedItem());
	}

	public Object getSelected() {
		return items.getSelectedValue();
	}

	public String getPreselectedPlayListName() {
		return preselectedPlayListName;
	}

	public void setPreselectedPlayListName(String name) {
		this.preselectedPlayListName = name;
		// If no list has this name yet, addPlaylist shows it when it arrives.
		showPlaylist(name);
	}

	/** Shown along the right edge of the video, which bounds.x gives. */
	public void setVisible(boolean visible, Rectangle bounds) {
		// The panel's right edge sits at bounds.x. With x 640 and width 200, it spans 440 to 640.
		setBounds(bounds.x - bounds.width, bounds.y, bounds.width, bounds.height);
		validate();
		setVisible(visible);
	}
}
