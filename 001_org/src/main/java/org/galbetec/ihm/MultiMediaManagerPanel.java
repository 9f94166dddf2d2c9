/*
 * A Swing panel for browsing a media library: a tree on the left holds managers, playlists,
 * filters and tags, and a table on the right shows the items of the selected tree node, either as
 * sortable detail rows or as thumbnails. Selecting a node goes through selectTreeNode, which sets
 * the shared current MediaManager, rebuilds the table and its model, and refreshes the toolbar.
 * Most actions (play, delete, edit, update info, add to playlist) then read the table selection
 * through getSelectedMedias and write changes back through HPDB. The isThumbMode flag decides
 * whether the table holds a MediaThumbTableModel directly or a MediaItemTableModel wrapped in a
 * TableSorter, and the row-reading methods cast to match. Playback is handed to two
 * ActionListeners set from outside, and the play controls are enabled only when the matching
 * listener is set.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.galbetec.data.DynamicPlaylistManager;
import org.galbetec.data.Film;
import org.galbetec.data.FilmManager;
import org.galbetec.data.FreeBoxTVManager;
import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaItemFilter;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.Music;
import org.galbetec.data.MusicManager;
import org.galbetec.data.Photo;
import org.galbetec.data.PhotoManager;
import org.galbetec.data.PlayListManager;
import org.galbetec.data.PodcastChannelManager;
import org.galbetec.data.RSSChannelManager;
import org.galbetec.data.TeleSiteManager;
import org.galbetec.data.WEBClipManager;
import org.galbetec.data.WEBRadioManager;
import org.galbetec.data.WEBTVManager;
import org.galbetec.data.WEBVideoStreamManager;
import org.galbetec.data.XMLChannel;
import org.galbetec.database.HPDB;
import org.galbetec.ihm.dynamicPlaylist.DynamicPlaylistFrame;
import org.galbetec.ihm.tree.MediaManagerNode;
import org.galbetec.ihm.tree.MediaTreeRenderer;
import org.galbetec.playlist.DynamicPlaylist;
import org.galbetec.util.Config;
import org.galbetec.util.CoverFromSlothRadio;
import org.galbetec.util.GUIDGenerator;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.UserConfig;
import org.galbetec.util.collections.MediaItemCollection;
import org.galbetec.util.collections.MediaItemFilterCollection;
import org.galbetec.util.vod.VODElement;
import org.galbetec.util.vod.VODPlaylist;
import org.galbetec.util.vod.VODStream;

public class MultiMediaManagerPanel extends javax.swing.JPanel {

	public static final long serialVersionUID = 1L;

	private javax.swing.JScrollPane scrollPane1;
	/**
	 * Holds the media table; hidden at construction and made visible by the first selectTreeNode,
	 * which also points its viewport at each newly built table.
	 */
	private javax.swing.JScrollPane scrollPane2;
	private javax.swing.JSplitPane splitPane;

	private javax.swing.JTable mediaTable;
	private javax.swing.JTree mediaTree;

	/**
	 * Context menu for table rows; itemListMousePressed enables its entries for the current
	 * manager and selection just before showing it.
	 */
	private javax.swing.JPopupMenu mediaPopupMenu;
	/**
	 * Shown for manual playlists in the tree, and only when every selected tree path holds a
	 * playlist.
	 */
	private javax.swing.JPopupMenu playlistPopupMenu;
	private javax.swing.JPopupMenu dynamicPlaylistPopupMenu;
	private javax.swing.JMenuItem renamePlaylistItem;
	private javax.swing.JMenuItem deletePlaylistItem;
	private javax.swing.JMenuItem deleteDynamicPlaylistItem;

	private javax.swing.JMenuItem editDynamicPlaylistItem;

	private javax.swing.JMenuItem updateItemInfo;
	private javax.swing.JMenuItem editItemInfo;
	private javax.swing.JMenuItem addItemInfo;
	/**
	 * Submenu cleared and refilled from the current manager's playlists each time the row popup
	 * opens.
	 */
	private javax.swing.JMenu addPlaylistMenu;
	/**
	 * Replaced by a new JMenuItem every time the row popup is built, so this field holds only the
	 * latest instance.
	 */
	private javax.swing.JMenuItem addNewItem;
	private javax.swing.JMenuItem deleteItem;
	private javax.swing.JMenuItem playItem;
	private javax.swing.JMenuItem playFBItem;

	private javax.swing.JButton playBtn;
	private javax.swing.JButton playFBBtn;
	private javax.swing.JButton newBtn;
	private javax.swing.JButton delBtn;
	private javax.swing.JButton updateInfoBtn;
	private javax.swing.JButton createDynamicPlaylistButton;

	private javax.swing.JButton displayBtn;

	/**
	 * Sort-column chooser used only in thumbnail mode, where the table has no sortable header; it
	 * is hidden in detail mode.
	 */
	javax.swing.JComboBox sortedSelector;
	javax.swing.JLabel sortedLabel;

	/**
	 * Builds the whole component tree; the tree is left without a model, so the panel shows
	 * nothing until a model is set from outside.
	 */
	public MultiMediaManagerPanel() {
		initComponents();
	}

	/**
	 * initTree and initTable must run before the menus and scroll panes below reference mediaTree
	 * and mediaTable, and makeMediaToolBar must create the buttons that updateToolBarContext later
	 * enables.
	 */
	private void initComponents() {

		splitPane = new javax.swing.JSplitPane();
		scrollPane1 = new javax.swing.JScrollPane();
		mediaTree = new javax.swing.JTree();
		scrollPane2 = new javax.swing.JScrollPane();

		mediaPopupMenu = new javax.swing.JPopupMenu();
		playlistPopupMenu = new javax.swing.JPopupMenu();
		dynamicPlaylistPopupMenu = new javax.swing.JPopupMenu();
		renamePlaylistItem = new javax.swing.JMenuItem();
		deletePlaylistItem = new javax.swing.JMenuItem();
		deleteDynamicPlaylistItem = new javax.swing.JMenuItem();

		editDynamicPlaylistItem = new javax.swing.JMenuItem();

		deleteItem = new javax.swing.JMenuItem();
		playItem = new javax.swing.JMenuItem();
		playFBItem = new javax.swing.JMenuItem();
		addPlaylistMenu = new javax.swing.JMenu();
		addNewItem = new javax.swing.JMenuItem();
		updateItemInfo = new javax.swing.JMenuItem();
		editItemInfo = new javax.swing.JMenuItem();
		addItemInfo = new javax.swing.JMenuItem();

		initTree();
		initTable();

		playItem.setText("Lecture");
		playItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				playMedias();
			}
		});

		playFBItem.setText("Lecture sur TV");
		playFBItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				playFBMedias();
			}
		});

		deleteItem.setText("Supprimer");
		deleteItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				deleteMedias();
			}
		});

		updateItemInfo.setText("Mettre à jour les informations...");
		updateItemInfo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				updateMediaInfo();
			}
		});

		editItemInfo.setText("Propriétés...");
		editItemInfo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				editMediaInfo();
			}
		});

		addItemInfo.setText("Ajouter Média...");
		addItemInfo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addMediaInfo();
			}
		});

		addPlaylistMenu.setText("Ajouter à");

		mediaPopupMenu.add(playItem);
		mediaPopupMenu.add(playFBItem);
		mediaPopupMenu.addSeparator();
		mediaPopupMenu.add(editItemInfo);
		mediaPopupMenu.add(addItemInfo);
		mediaPopupMenu.addSeparator();
		mediaPopupMenu.add(updateItemInfo);
		mediaPopupMenu.addSeparator();
		mediaPopupMenu.add(deleteItem);
		mediaPopupMenu.addSeparator();
		mediaPopupMenu.add(addPlaylistMenu);

		deletePlaylistItem.setText("Supprimer");
		renamePlaylistItem.setText("Renommer");
		deletePlaylistItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Acts on the last selected tree node, which the tree's popup handler only reaches
				// when that node holds a MediaPlayList.
				MediaManagerNode node = (MediaManagerNode) mediaTree.getLastSelectedPathComponent();
				MediaPlayList pl = (MediaPlayList) node.getUserObject();
				// The playlist is removed in memory, then from the tree (with a structure change
				// fired on the former parent so it disappears), then from the database; a database
				// failure is only logged, so the playlist is already gone from the view.
				MediaManager.getCurrentMediaManager().getPlayListManager().removePlaylist(pl);

				TreeNode pnode = node.getParent();
				node.removeFromParent();

				((DefaultTreeModel) mediaTree.getModel()).nodeStructureChanged(pnode);

				try {
					HPDB.deletePlaylist(pl, MediaManager.getCurrentMediaManager().getMediaItemClass());
				} catch (Exception e) {
					System.out.println("HPDB.deletePlaylist error: " + e.getMessage());
				}
			};
		});

		renamePlaylistItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Editing is switched on just for this rename; the tree's mouse listener turns it
				// off again on the next press, and the new name is applied in the cell editor's
				// getCellEditorValue.
				mediaTree.setEditable(true);
				mediaTree.startEditingAtPath(mediaTree.getSelectionPath());
			}
		});

		playlistPopupMenu.add(renamePlaylistItem);
		playlistPopupMenu.add(deletePlaylistItem);

		editDynamicPlaylistItem.setText("Editer");
		editDynamicPlaylistItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// The node is cast to a DynamicPlaylist holder; the tree popup shows this menu
				// only when the selected node's user object is a DynamicPlaylist.
				MediaManagerNode node = (MediaManagerNode) mediaTree.getLastSelectedPathComponent();
				DynamicPlaylist pl = (DynamicPlaylist) node.getUserObject();

				DynamicPlaylistFrame.showEditDialog(pl);
			};
		});

		dynamicPlaylistPopupMenu.add(editDynamicPlaylistItem);

		deleteDynamicPlaylistItem.setText("Supprimer");
		deleteDynamicPlaylistItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				MediaManagerNode node = (MediaManagerNode) mediaTree.getLastSelectedPathComponent();
				DynamicPlaylist pl = (DynamicPlaylist) node.getUserObject();
				// Same order as playlist deletion: manager, then tree, then storage through
				// DynamicPlaylist.removeDynamicPlaylist, with a storage error only printed.
				MediaManager.getCurrentMediaManager().getDynamicPlaylistManager().removePlaylist(pl);

				TreeNode pnode = node.getParent();
				node.removeFromParent();

				((DefaultTreeModel) mediaTree.getModel()).nodeStructureChanged(pnode);

				try {
					DynamicPlaylist.removeDynamicPlaylist(pl);

				} catch (Exception e) {
					System.out.println("DynamicPlaylist.removeDynamicPlaylist error: " + e.getMessage());
				}
			};
		});

		dynamicPlaylistPopupMenu.add(deleteDynamicPlaylistItem);

		scrollPane1.setViewportView(mediaTree);
		scrollPane2.setViewportView(mediaTable);

		// The scroll pane gets its own adapter so presses in the empty viewport below the last row
		// also reach itemListMousePressed and can open the row popup.
		scrollPane2.addMouseListener(getMediaTableMouseAdapter());

		splitPane.setLeftComponent(scrollPane1);

		JPanel panelMedias = new JPanel(new BorderLayout());
		panelMedias.add(makeMediaToolBar(), BorderLayout.NORTH);
		panelMedias.add(scrollPane2, BorderLayout.CENTER);
		splitPane.setRightComponent(panelMedias);
		// Initial size of the whole split view; the divider is placed 200 px from the left a few
		// lines below.
		splitPane.setPreferredSize(new Dimension(800, 500));

		this.setLayout(new BorderLayout());

		this.add(splitPane, BorderLayout.CENTER);

		scrollPane2.getViewport().setBackground(new Color(237, 242, 249));
		// The table area stays hidden until selectTreeNode runs for the first time.
		scrollPane2.setVisible(false);
		splitPane.setDividerLocation(200);

		mediaTree.setModel(null);
	}

	/**
	 * Rebuilds the tree node that holds obj and then re-runs selectTreeNode for the current
	 * selection so the table reflects the change; the tree must already have a MediaManagerNode
	 * root.
	 */
	public void notifyNodeChanged(Object obj) {
		MediaManagerNode rootnode = (MediaManagerNode) mediaTree.getModel().getRoot();
		MediaManagerNode node = rootnode.getNode(obj);

		// When obj has no node under the root, the tree is left as is and only the table is
		// refreshed.
		if (node != null) {
			node.reset();
			((DefaultTreeModel) mediaTree.getModel()).nodeStructureChanged(node);
		}

		MediaManagerNode selnode = (MediaManagerNode) mediaTree.getLastSelectedPathComponent();
		if (selnode != null)
			selectTreeNode(selnode);
	}

	/**
	 * Creates a new JTable on each call; selectTreeNode calls it on every node change, so
	 * listeners and the default String editor are attached to each new table instead of carried
	 * over.
	 */
	private void initTable() {
		mediaTable = new JTable();
		mediaTable.setVisible(false);
		mediaTable.setBackground(new Color(237, 242, 249));
		mediaTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mediaTable.addMouseListener(getMediaTableMouseAdapter());

		// Every selection change recomputes which toolbar buttons are enabled.
		mediaTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent lse) {
				updateToolBarContext();
			}
		});

		mediaTable.setDefaultEditor(String.class, new DefaultCellEditor(new HPTextField()));
	}

	/**
	 * Each call returns a fresh adapter with its own press time and row, so the table and the
	 * scroll pane track long presses separately.
	 */
	MouseAdapter getMediaTableMouseAdapter() {
		return new MouseAdapter() {

			long pressTime = 0;

			int row = -1;

			public void mousePressed(java.awt.event.MouseEvent evt) {
				// Popup triggers come on press on some platforms and on release on others, so both
				// events are forwarded to itemListMousePressed.
				itemListMousePressed(evt);
				pressTime = evt.getWhen();
				row = mediaTable.rowAtPoint(evt.getPoint());
			}

			public void mouseReleased(java.awt.event.MouseEvent evt) {
				itemListMousePressed(evt);

				// a long press on the same row starts editing the cell
				if (evt.getWhen() - pressTime > 400 && row == mediaTable.rowAtPoint(evt.getPoint())) {
					if (!isThumbMode)
						editTableCell(evt);

				}
				// Reset so a release without a matching press can never look like a long press.
				pressTime = 0;
				row = -1;
			}
		};
	}

	/**
	 * Sets up the tree's renderer, a text-field editor used only for renaming manual playlists,
	 * single selection, and the mouse logic that decides between popup menus and in-place
	 * renaming.
	 */
	private void initTree() {
		final MediaTreeRenderer renderer = new MediaTreeRenderer();
		final DefaultCellEditor comboEditor = new DefaultCellEditor(new HPTextField());

		final DefaultTreeCellEditor editor = new DefaultTreeCellEditor(mediaTree, renderer, comboEditor) {
			// Node being edited, kept so getCellEditorValue can reach its playlist after the text
			// field has closed.
			private MediaManagerNode lastValue;

			// The superclass editor receives the node's display text rather than the node itself,
			// and the whole text is preselected so typing replaces the old name.
			public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
				lastValue = (MediaManagerNode) value;
				EditorContainer comp = (EditorContainer) super.getTreeCellEditorComponent(tree, lastValue.getText(), isSelected, expanded, leaf, row);
				JTextField textField = (JTextField) comp.getComponent(0);
				textField.setSelectionStart(0);
				textField.setSelectionEnd(textField.getText().length());
				return comp;
			}

			public boolean isCellEditable(EventObject event) {
				return super.isCellEditable(event);
			}

			// A rename is applied only when the current manager has no playlist with the typed
			// name; with a duplicate, the playlist, the node text and the database all stay
			// unchanged. In both cases the playlist object, not the typed string, is returned as
			// the edited value.
			public Object getCellEditorValue() {
				String newvalue = realEditor.getCellEditorValue().toString();
				if (MediaManager.getCurrentMediaManager().getPlayListManager().getMediaPlayList(newvalue) == null) {
					MediaPlayList pl = (MediaPlayList) lastValue.getUserObject();
					pl.setName(newvalue);
					lastValue.setText(newvalue);
					try {
						HPDB.updatePlaylist(pl, MediaManager.getCurrentMediaManager().getMediaItemClass());
					} catch (Exception e) {
						System.out.println("HPDB.updatePlaylist error: " + e.getMessage());
					}
				}
				return lastValue.getUserObject();
			}

		};

		mediaTree.setBackground(new Color(237, 242, 249));
		mediaTree.setCellRenderer(renderer);
		// Single selection keeps getLastSelectedPathComponent and getSelectionPath pointing at the
		// same node, which the popup actions and selectTreeNode rely on.
		mediaTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		mediaTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				MediaManagerNode node = (MediaManagerNode) mediaTree.getLastSelectedPathComponent();
				if (node == null)
					return;

				selectTreeNode(node);
			}
		});
		mediaTree.setShowsRootHandles(true);
		mediaTree.setRootVisible(false);
		mediaTree.setCellEditor(editor);
		mediaTree.addMouseListener(new MouseAdapter() {
			// editPath is the path that was already selected when the user pressed on it again,
			// i.e. a rename candidate; lastSelPath is the selection seen at the previous press.
			TreePath editPath = null;
			TreePath lastSelPath = null;

			public void mousePressed(MouseEvent e) {

				if (e.isPopupTrigger()) {
					editPath = null;
					return;
				}

				// Paths are compared by reference. A press on the already selected path marks it
				// for editing; a press elsewhere first starts editing on a pending candidate and
				// then clears it.
				if (mediaTree.getClosestPathForLocation(e.getX(), e.getY()) == lastSelPath) {
					editPath = lastSelPath;
				} else {
					if (editPath != null) {
						mediaTree.startEditingAtPath(editPath);
					}
					editPath = null;
				}
				lastSelPath = mediaTree.getSelectionPath();
				// Editing is turned off on every press; mouseReleased turns it back on only for a
				// qualifying playlist node.
				mediaTree.setEditable(false);
			}

			public void mouseReleased(java.awt.event.MouseEvent evt) {
				if (evt.isPopupTrigger()) {
					TreePath[] paths = mediaTree.getSelectionPaths();
					if (paths == null || paths.length == 0)
						return;
					Object userObject = null;
					// Any selected path that is not a playlist or dynamic playlist cancels the
					// menu; after the loop userObject holds the last path's object, which picks
					// the menu.
					for (int i = 0; i < paths.length; i++) {
						userObject = ((MediaManagerNode) paths[i].getLastPathComponent()).getUserObject();
						if (!(userObject instanceof MediaPlayList) && !(userObject instanceof DynamicPlaylist))
							return;
					}

					// With a rename candidate whose node has no great-grandparent, no popup is
					// shown.
					if (editPath != null) {
						if (((MediaManagerNode) editPath.getLastPathComponent()).getParent().getParent().getParent() == null)
							return;
					}

					if (userObject instanceof MediaPlayList) {
						// Renaming needs exactly one target, so it is disabled for multi-path
						// selections.
						renamePlaylistItem.setEnabled(paths.length == 1);
						playlistPopupMenu.show(mediaTree, evt.getX(), evt.getY());
					} else if (userObject instanceof DynamicPlaylist) {
						dynamicPlaylistPopupMenu.show(mediaTree, evt.getX(), evt.getY());
					}
				} else {
					// only playlists deep enough in the tree can be renamed in place
					if (editPath != null && editPath.getLastPathComponent() != null
							&& ((MediaManagerNode) editPath.getLastPathComponent()).getUserObject() instanceof MediaPlayList
							&& ((MediaManagerNode) editPath.getLastPathComponent()).getParent() != null
							&& ((MediaManagerNode) editPath.getLastPathComponent()).getParent().getParent() != null
							&& ((MediaManagerNode) editPath.getLastPathComponent()).getParent().getParent().getParent() != null
							&& ((MediaManagerNode) editPath.getLastPathComponent()).getParent().getParent().getParent().getParent() != null) {
						// Reached on a second click on an already selected MediaPlayList node with
						// at least four ancestors; shallower playlist nodes are never renamed in
						// place.
						mediaTree.setEditable(true);
						mediaTree.startEditingAtPath(editPath);
					} else {
						mediaTree.setEditable(false);
					}
				}
			}
		});
		mediaTree.addTreeExpansionListener(new TreeExpansionListener() {

			public void treeExpanded(TreeExpansionEvent e) {
			}

			// Collapsing resets the node and fires a structure change on it, so the tree
			// redisplays it from its current children on the next expansion.
			public void treeCollapsed(TreeExpansionEvent e) {
				MediaManagerNode node = (MediaManagerNode) e.getPath().getLastPathComponent();
				node.reset();
				((DefaultTreeModel) mediaTree.getModel()).nodeStructureChanged(node);

			}

		});
	}

	/**
	 * Enables toolbar buttons from three inputs: the selected tree node, the current MediaManager
	 * type, and whether any table row is selected.
	 */
	public void updateToolBarContext() {
		MediaManagerNode node = mediaTree.getSelectionPath() != null ? (MediaManagerNode) mediaTree.getSelectionPath().getLastPathComponent() : null;

		// True when at least one table row is selected.
		boolean selected = getSelectedMedias().isEmpty() ? false : true;

		// VOD playlists are read-only here: only the two play buttons can be enabled, each needing
		// its listener and a selection.
		if (node != null && node.getUserObject() instanceof VODPlaylist) {
			newBtn.setEnabled(false);
			createDynamicPlaylistButton.setEnabled(false);
			playBtn.setEnabled(playMediasListener != null && selected ? true : false);
			playFBBtn.setEnabled(playFBMediasListener != null && selected ? true : false);
			delBtn.setEnabled(false);
			updateInfoBtn.setEnabled(false);
		} else {

			// allowed needs both a selected tree node and a current manager; it comes before the
			// manager calls in the conditions below, so those calls are skipped when the manager
			// is null.
			boolean allowed = (node == null ? false : MediaManager.getCurrentMediaManager() != null);

			newBtn.setEnabled(allowed && !(MediaManager.getCurrentMediaManager() instanceof FreeBoxTVManager));

			// Dynamic playlists can only be created for film, music, photo and web clip managers.
			createDynamicPlaylistButton.setEnabled(allowed && (MediaManager.getCurrentMediaManager() instanceof FilmManager
					|| MediaManager.getCurrentMediaManager() instanceof MusicManager
					|| MediaManager.getCurrentMediaManager() instanceof PhotoManager
					|| MediaManager.getCurrentMediaManager() instanceof WEBClipManager));
			// Local play also needs the active-player setting from HPConf and is never enabled for
			// RSS channels.
			playBtn.setEnabled(playMediasListener != null && allowed && !MediaManager.getCurrentMediaManager().getClass().equals(RSSChannelManager.class)
					&& selected && HPConf.getBool(HPConf.IHM_ACTIVEPLAYER) ? true : false);
			playFBBtn.setEnabled(playFBMediasListener != null
					&& allowed
					&& !(MediaManager.getCurrentMediaManager() instanceof PodcastChannelManager)
					&& !(MediaManager.getCurrentMediaManager() instanceof PhotoManager)
					&& !(MediaManager.getCurrentMediaManager() instanceof RSSChannelManager) && selected ? true : false);

			// Only the first selected item is checked, so a selection starting with a VOD stream
			// disables deletion.
			delBtn.setEnabled(selected && !(getSelectedMedias().get(0) instanceof VODStream));

			// Unlike the other buttons, this one does not require a selected tree node, only a row
			// selection and a film, music or photo manager.
			updateInfoBtn.setEnabled(selected
					&& (MediaManager.getCurrentMediaManager() instanceof FilmManager
							|| MediaManager.getCurrentMediaManager() instanceof MusicManager || MediaManager.getCurrentMediaManager() instanceof PhotoManager));
		}
	}

	/**
	 * Builds the action toolbar (centre) and the display toolbar with the sort chooser and mode
	 * button (east); the buttons created here are the fields updateToolBarContext enables later.
	 */
	JPanel makeMediaToolBar() {

		JPanel panelToolbar = new JPanel();
		panelToolbar.setLayout(new BorderLayout());

		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);

		playBtn = new JButton();
		// Icons are loaded from the classpath; each button has a normal and a rollover image.
		playBtn.setIcon(new ImageIcon(this.getClass().getResource("/org/galbetec/ihm/images/playlocal.gif")));
		playBtn.setRolloverIcon(new ImageIcon(this.getClass().getResource("/org/galbetec/ihm/images/playlocalON.gif")));
		playBtn.setToolTipText("Lire les médias");
		playBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				playMedias();
			}
		});

		playFBBtn = new JButton();
		playFBBtn.setIcon(new ImageIcon(this.getClass().getResource("/org/galbetec/ihm/images/playonFB.gif")));
		playFBBtn.setRolloverIcon(new ImageIcon(this.getClass().getResource("/org/galbetec/ihm/images/playonFBON.gif")));
		playFBBtn.setToolTipText("Lire les médias sur la TV");
		playFBBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				playFBMedias();
			}
		});

		newBtn = new JButton();
		newBtn.setIcon(new ImageIcon(this.getClass().getResource("/org/galbetec/ihm/images/newitem.gif")));
		newBtn.setRolloverIcon(new ImageIcon(this.getClass().getResource("/org/galbetec/ihm/images/newitemON.gif")));
		newBtn.setToolTipText("Ajouter un média dans le Media Center");
		newBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addMediaInfo();
			}
		});

		delBtn = new JButton();
		delBtn.setIcon(new ImageIcon(this.getClass().getResource("/org/galbetec/ihm/images/deleteitem.gif")));
		delBtn.setRolloverIcon(new ImageIcon(this.getClass().getResource("/org/galbetec/ihm/images/deleteitemON.gif")));
		delBtn.setToolTipText("Supprimer les médias sélectionnés du Media Center");
		delBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				deleteMedias();
			}
		});

		updateInfoBtn = new JButton();
		updateInfoBtn.setIcon(new ImageIcon(this.getClass().getResource("/org/galbetec/ihm/images/updateinfo.gif")));
		updateInfoBtn.setRolloverIcon(new ImageIcon(this.getClass().getResource("/org/galbetec/ihm/images/updateinfoON.gif")));
		updateInfoBtn.setToolTipText("Mettre à jour les informations des médias sélectionnés du Media Center");
		updateInfoBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				updateMediaInfo();
			}
		});

		createDynamicPlaylistButton = new JButton();
		createDynamicPlaylistButton.setIcon(new ImageIcon(this.getClass().getResource("/org/galbetec/ihm/images/newdynamicplaylist.gif")));
		createDynamicPlaylistButton.setRolloverIcon(new ImageIcon(this.getClass().getResource("/org/galbetec/ihm/images/newdynamicplaylistON.gif")));

		createDynamicPlaylistButton.setToolTipText("Créer une sélection dynamique");
		createDynamicPlaylistButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				createDynamicPlaylist();
			}
		});

		toolbar.add(playBtn);
		toolbar.add(playFBBtn);
		toolbar.addSeparator();
		toolbar.add(newBtn);
		toolbar.add(this.createDynamicPlaylistButton);
		toolbar.addSeparator();
		toolbar.add(delBtn);
		toolbar.addSeparator();
		toolbar.add(updateInfoBtn);

		playBtn.setRolloverEnabled(true);
		playFBBtn.setRolloverEnabled(true);
		newBtn.setRolloverEnabled(true);
		delBtn.setRolloverEnabled(true);
		updateInfoBtn.setRolloverEnabled(true);

		createDynamicPlaylistButton.setRolloverEnabled(true);

		displayBtn = new JButton();
		displayBtn.setIcon(new ImageIcon(this.getClass().getResource("/org/galbetec/ihm/images/display.gif")));
		displayBtn.setToolTipText("Affichage");

		displayBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// A new popup is built on each click, with its two check items reflecting the
				// current isThumbMode.
				JPopupMenu popup = new JPopupMenu();
				JCheckBoxMenuItem detailMode = new JCheckBoxMenuItem("Détails", !isThumbMode);
				JCheckBoxMenuItem thumbMode = new JCheckBoxMenuItem("Mosaïque", isThumbMode);
				popup.add(detailMode);
				popup.add(thumbMode);

				detailMode.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						// Choosing the mode that is already active does nothing; otherwise the
						// table is rebuilt through setDetailMode or setThumbMode.
						if (isThumbMode)
							setDetailMode();
					}

				});

				thumbMode.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						if (!isThumbMode)
							setThumbMode();
					}

				});
				// Placed just below the button: y is the button height minus one pixel.
				popup.show(displayBtn, 0, displayBtn.getSize().height - 1);
			}
		});

		JToolBar displayToolbar = new JToolBar();
		displayToolbar.setFloatable(false);

		sortedSelector = new JComboBox();
		sortedSelector.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// Sorts only when the table holds a thumbnail model; the combo index is used
				// directly as the column index of that model, whose column names filled the combo
				// in selectTreeNode.
				if (mediaTable.getModel() instanceof MediaThumbTableModel) {
					((MediaThumbTableModel) mediaTable.getModel()).sortColumn(sortedSelector.getSelectedIndex());
					((MediaThumbTableModel) mediaTable.getModel()).fireTableDataChanged();
				}
			}
		});
		sortedLabel = new JLabel("Trié par");
		displayToolbar.add(sortedLabel);
		displayToolbar.add(sortedSelector);
		displayToolbar.add(displayBtn);
		// Both stay hidden until selectTreeNode shows them for a thumbnail table.
		sortedLabel.setVisible(false);
		sortedSelector.setVisible(false);
		panelToolbar.add(displayToolbar, BorderLayout.EAST);
		panelToolbar.add(toolbar, BorderLayout.CENTER);

		return panelToolbar;
	}

	/**
	 * Switches the flag and rebuilds the table for the selected node; selectTreeNode then shows
	 * the sort chooser.
	 */
	public void setThumbMode() {
		isThumbMode = true;

		MediaManagerNode node = (MediaManagerNode) mediaTree.getLastSelectedPathComponent();
		if (node != null) {
			selectTreeNode(node);
		}

	}

	/**
	 * Rebuilds the table as a sortable detail view and hides the thumbnail sort chooser, which
	 * selectTreeNode does not hide on its own.
	 */
	public void setDetailMode() {
		isThumbMode = false;
		MediaManagerNode node = (MediaManagerNode) mediaTree.getLastSelectedPathComponent();
		if (node != null) {
			selectTreeNode(node);
		}
		sortedSelector.setVisible(false);
		sortedLabel.setVisible(false);

	}

	private void createDynamicPlaylist() {
		DynamicPlaylistFrame.showNewDialog();
	}

	/**
	 * Runs on both press and release of the table or scroll pane; it first makes the manager of
	 * the selected tree node current, then either shows the row popup or, on a double-click press,
	 * plays the selection.
	 */
	private void itemListMousePressed(java.awt.event.MouseEvent evt) {

		TreePath sel = mediaTree.getSelectionPath();
		if (sel == null) {
			return;
		}
		if (sel != null) {
			// Updates the shared current manager even for ordinary clicks, so later menu and
			// toolbar actions use the manager of the selected node.
			MediaManager.setCurrentMediaManager(getManagerFromNode((MediaManagerNode) sel.getLastPathComponent()));
		}

		if (evt.isPopupTrigger() && MediaManager.getCurrentMediaManager() != null) {

			// Popup entries are enabled from the table's selected row count, not from
			// getSelectedMedias.
			boolean selected = (mediaTable.getSelectedRowCount() > 0);

			addPlaylistMenu.removeAll();
			final PlayListManager playMgr = MediaManager.getCurrentMediaManager().getPlayListManager();

			// Radio, web TV and FreeBox TV managers only offer their default playlist; there is no
			// way to create a new playlist from here for them.
			if (MediaManager.getCurrentMediaManager() instanceof WEBRadioManager || MediaManager.getCurrentMediaManager() instanceof WEBTVManager
					|| MediaManager.getCurrentMediaManager() instanceof FreeBoxTVManager) {
				MediaPlayList playlist = playMgr.getDefaultPlayList();
				JMenuItem item = new JMenuItem(playlist.getName());
				item.setActionCommand(playlist.getName());
				item.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent ae) {
						moveItemToPlayList(playMgr, ae.getActionCommand());
					}
				});
				addPlaylistMenu.add(item);
			} else {

				// Each menu item's action command is the playlist name, which moveItemToPlayList
				// uses to look the playlist up again.
				addNewItem = new JMenuItem();
				addNewItem.setText("Nouvelle sélection...");
				addNewItem.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent ae) {
						addNewPlaylist(playMgr);
					}
				});
				addPlaylistMenu.add(addNewItem);
				addPlaylistMenu.addSeparator();
				for (int i = 0; i < playMgr.getPlaylists().size(); i++) {
					MediaPlayList playlist = (MediaPlayList) playMgr.getPlaylists().elementAt(i);
					// Automatic playlists are skipped except the one named exactly "A transférer".
					if (!playlist.isAutomatic() || playlist.getName().equals("A transférer")) {
						JMenuItem item = new JMenuItem(playlist.getName());
						item.setActionCommand(playlist.getName());
						item.addActionListener(new java.awt.event.ActionListener() {
							public void actionPerformed(java.awt.event.ActionEvent ae) {
								moveItemToPlayList(playMgr, ae.getActionCommand());
							}
						});
						addPlaylistMenu.add(item);
					}
				}
			}
			// Same rules as the toolbar's play buttons in updateToolBarContext, without the
			// tree-node requirement.
			playItem.setEnabled(playMediasListener != null && !(MediaManager.getCurrentMediaManager() instanceof RSSChannelManager) && selected
					&& HPConf.getBool(HPConf.IHM_ACTIVEPLAYER) ? true : false);
			playFBItem.setEnabled(playFBMediasListener != null && !(MediaManager.getCurrentMediaManager() instanceof PodcastChannelManager)
					&& !(MediaManager.getCurrentMediaManager() instanceof PhotoManager) && !(MediaManager.getCurrentMediaManager() instanceof RSSChannelManager)
					&& selected ? true : false);
			updateItemInfo.setEnabled(selected && (MediaManager.getCurrentMediaManager() instanceof MusicManager || MediaManager.getCurrentMediaManager() instanceof FilmManager || MediaManager
					.getCurrentMediaManager() instanceof PhotoManager));

			// FreeBox TV items cannot be deleted; the toolbar's delete button has no such check.
			deleteItem.setEnabled(!(MediaManager.getCurrentMediaManager() instanceof FreeBoxTVManager) && selected);
			editItemInfo.setEnabled(selected);
			addPlaylistMenu.setEnabled(selected);
			mediaPopupMenu.show(mediaTable, evt.getX(), evt.getY());

			// Adding a media is disabled when the selected node is a dynamic playlist or a dynamic
			// playlist manager, and for FreeBox TV; this runs after show but before the user can
			// pick an entry.
			boolean enable = true;

			if (sel != null) {
				MediaManagerNode node = (MediaManagerNode) sel.getLastPathComponent();
				Object obj = node.getUserObject();
				if (obj instanceof DynamicPlaylist || obj instanceof DynamicPlaylistManager) {
					enable = false;
				}
			} else {
				enable = false;
			}

			addItemInfo.setEnabled(enable && !(MediaManager.getCurrentMediaManager() instanceof FreeBoxTVManager));
		} else if (evt.getClickCount() == 2 && evt.getID() == java.awt.event.MouseEvent.MOUSE_PRESSED) {
			playMedias();
		}
	}

	/**
	 * On a manual playlist node this removes the selected items from that playlist only; on any
	 * other node it removes them from the library and the database, and can also delete the files
	 * from disk after further confirmations. The table is then refreshed and the node reselected.
	 */
	public void deleteMedias() {
		final Vector<MediaItem> items = getSelectedMedias();
		if (items.size() == 0)
			return;
		// Only the first item is checked: a selection starting with a VOD stream is never deleted.
		if (items.get(0) instanceof VODStream)
			return;

		TreePath sel = this.mediaTree.getSelectionPath();
		MediaManagerNode node = (MediaManagerNode) sel.getLastPathComponent();

		if (node.getUserObject() instanceof VODPlaylist)
			return;

		if (node.getUserObject() instanceof MediaPlayList) {
			MediaPlayList list = (MediaPlayList) node.getUserObject();
			for (int i = 0; i < items.size(); i++) {
				MediaItem item = (MediaItem) items.elementAt(i);
				// Playlist entries are keyed by a GUID made from the item path, so removal matches
				// on path rather than object identity.
				list.removeMediaItem(GUIDGenerator.makeGUID(item.getPath()));
			}
			try {
				// The class of the first item is passed to the database along with the playlist.
				HPDB.updatePlaylist(list, items.firstElement().getClass());
			} catch (Exception e) {
				System.out.println("HPDB.updatePlaylist error: " + e.getMessage());
			}

		} else {
			boolean deletePC = false;
			boolean delete = true;
			// The confirmation (with the disk-delete checkbox) appears only when the first item is
			// a PC media; for other items removal proceeds without asking and deletePC stays
			// false.
			if (MultiMediaManager.shareInstance().isMediaPC(items.get(0))) {
				Object message[] = new Object[2];
				message[0] = "Voulez-vous supprimer les médias sélectionnés du Media Center?";
				JCheckBox check = new JCheckBox("Supprimer les médias de l'ordinateur.");
				message[1] = check;
				if (JOptionPane.showConfirmDialog(this, message, "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
					delete = true;
					deletePC = check.isSelected();
				} else {
					delete = false;
				}
			}
			if (delete) {
				MultiMediaManager.shareInstance().removeMediaItems(items);
				try {
					HPDB.deleteMedias(items);
				} catch (Exception e) {
					System.out.println("HPDB.deleteMedia error: " + e.getMessage());
				}
			}

			if (deletePC) {
				// Total size of all selected files for the warning; File.length returns 0 for a
				// missing file, so e.g. a 3 MB file plus a missing one reports 3 MB.
				long weight = 0;
				for (int i = 0; i < items.size(); i++) {
					MediaItem item = (MediaItem) items.elementAt(i);
					weight += new File(item.getPath()).length();
				}
				final String title = "Effacer de l'ordinateur ?";
				String message = "Vous êtes sur le point de supprimer " + items.size() + " ";
				message += " fichier(s) de votre disque dur (pour un total de ";
				message += IOUtil.getDiskSpaceValue(weight) + ").\n";
				message += "ATTENTION ! Cette opération est irréversible.\n";
				message += "Etes vous sûr de vous ?";

				int response = JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (response == JOptionPane.YES_OPTION) {
					// Once "Oui toujours" is chosen, every remaining file is deleted without
					// another question.
					boolean alwaysTrue = false;
					for (int i = 0; i < items.size(); i++) {
						MediaItem item = (MediaItem) items.elementAt(i);
						File file = new File(item.getPath());

						if (!alwaysTrue) {
							message = "Effacer " + file.getName() + " ?";

							// Option indices: 0 Oui, 1 Oui toujours, 2 Non, 3 Annuler, with Non as
							// the default button.
							String options[] = { "Oui", "Oui toujours", "Non", "Annuler" };

							response = JOptionPane.showOptionDialog(this, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
									options[2]);

							switch (response) {
							// Annuler sets i to the size and falls through to continue, whose
							// increment ends the loop; e.g. with three files, cancelling on the
							// first deletes none.
							case 3:
								i = items.size();
							case 2:
								continue;
							// Breaks out of the switch only, so the check just below deletes the
							// current file too; answering this on the first of three files deletes
							// all three. Closing the dialog returns -1, which matches no case and
							// skips the current file.
							case 1:
								alwaysTrue = true;
								break;
							case 0:
								file.delete();
								System.out.println(item.getPath() + " deleted");
							}
						}
						if (alwaysTrue) {
							file.delete();
							System.out.println(item.getPath() + " deleted");

						}
					}
				}
			}
		}

		((AbstractTableModel) mediaTable.getModel()).fireTableDataChanged();
		// Reselecting the node rebuilds the table from the updated manager or playlist.
		selectTreeNode(node);
	}

	/**
	 * Starts editing a detail-view cell after a long press; the caller skips thumbnail mode
	 * because this casts the model to TableSorter.
	 */
	private void editTableCell(java.awt.event.MouseEvent evt) {

		int row = mediaTable.rowAtPoint(evt.getPoint());
		int col = mediaTable.columnAtPoint(evt.getPoint());
		if (row == -1 || col == -1) {
			return;
		}

		TableSorter sorter = (TableSorter) mediaTable.getModel();
		MediaItemTableModel model = (MediaItemTableModel) sorter.getTableModel();
		// The view row is mapped to the model row before asking whether the cell can be edited,
		// since sorting can reorder rows.
		if (model.canCellEdit(sorter.modelIndex(row), col)) {
			// The model's force-edit flag is raised only around editCellAt and lowered right
			// after.
			model.forceEdit(true);
			mediaTable.editCellAt(row, col);
			model.forceEdit(false);

		}
	}

	/**
	 * Appends the selected items to the playlist named playListName in the given manager and saves
	 * it; nothing happens with an empty selection or one starting with a VOD stream.
	 */
	public void moveItemToPlayList(PlayListManager playlistmgr, String playListName) {
		Vector<MediaItem> items = getSelectedMedias();

		if (items.size() == 0)
			return;
		if (items.get(0) instanceof VODStream)
			return;

		MediaPlayList playlist = playlistmgr.getMediaPlayList(playListName);
		// The current manager turns the items into the reference strings the playlist stores.
		Vector<String> refs = MediaManager.getCurrentMediaManager().getMediaItemRefs(items);
		playlist.addMediaItems(refs);
		try {
			HPDB.updatePlaylist(playlist, items.firstElement().getClass());
		} catch (Exception e) {
			System.out.println("HPDB.updatePlaylist error: " + e.getMessage());
		}
	}

	/**
	 * Refreshes item metadata for the current manager type, music, film or photo, inside a
	 * WaitDialog; other manager types do nothing.
	 */
	public void updateMediaInfo() {
		final Vector<MediaItem> medias = getSelectedMedias();

		if (MediaManager.getCurrentMediaManager() instanceof MusicManager) {
			MusicUpdateInfoDialog dial = new MusicUpdateInfoDialog((java.awt.Frame) SwingUtilities.getWindowAncestor(this));
			int res = dial.update(medias);

			// A non-zero result from the dialog means the user cancelled.
			if (res != 0)
				return;
			final boolean checkID3 = dial.checkID3();
			final boolean checkFP = dial.checkFilePath();
			final boolean updateCover = dial.isUpdateCover();
			final String pattern = dial.getPattern();

			// The options are read from the dialog into final locals before the runnable starts,
			// since the runnable can only capture final values.
			WaitDialog.show(this, "Mise à jour des informations en cours...", new Runnable() {
				public void run() {
					boolean status = false;
					try {
						int count = 0;
						int totalCount = medias.size();

						Hashtable<String, String> covers = new Hashtable<String, String>();
						for (int i = 0; i < medias.size(); i++) {

							Music music = (Music) medias.elementAt(i);
							// ID3 tags are tried first; the file-name pattern is used only as a
							// fallback when ID3 fails and the file-path option is on, or directly
							// when ID3 is off.
							if (checkID3) {
								if (!music.updateInfoFromID3()) {
									if (checkFP) {
										music.updateInfoFromFileName(pattern);
									}
								}
							} else {
								music.updateInfoFromFileName(pattern);
							}

							// Cover lookup needs a known artist; an unknown album is sent as an
							// empty string.
							if (updateCover && !music.getArtist().equals("Inconnu")) {

								String album = music.getAlbum().equals("Inconnu") ? "" : music.getAlbum();
								// Covers are cached per artist and album for this run; e.g. artist
								// "A" with an unknown album gives the key "[A][]", so every such
								// track makes one lookup only.
								String key = "[" + music.getArtist() + "][" + album + "]";
								String url = covers.get(key);

								// A failed or empty lookup caches "" so it is not retried, and the
								// track's icon is set to that empty string.
								if (url == null) {

									try {
										CoverFromSlothRadio acc = new CoverFromSlothRadio(music.getArtist(), album, 1);
										URL[] murl = acc.getImages();

										if (murl != null && murl.length >= 1)
											url = murl[0].toExternalForm();
										else
											url = "";
									} catch (Exception e) {
										System.out.println("updateCorver Error: " + music.getPath());
										e.printStackTrace();
										url = "";
									}
									covers.put(key, url);
								}
								music.setIcon(url);
							}

							count++;
							WaitDialog.updateCounter("Mise à jour des informations en cours...", 1000, count, totalCount);

						}
						WaitDialog.updateText("Sauvegarde des informations en cours...");
						try {
							// All tracks are saved in one call after the loop; status becomes true
							// only if this save succeeds.
							HPDB.updateMedias(medias);
							status = true;
						} catch (Exception e) {
							System.out.println("HPDB.updateMedia error: " + e.getMessage());
						}
					} catch (Exception e) {
						System.out.println("updateMediaInfo Error");
						e.printStackTrace();
					}
					// Any failure ends with an error dialog queued onto the Swing event thread.
					if (!status)
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								JOptionPane.showMessageDialog(MultiMediaManagerPanel.this, "Mise à jour des informations impossible", "Erreur",
										JOptionPane.ERROR_MESSAGE);
							}
						});
					((AbstractTableModel) mediaTable.getModel()).fireTableDataChanged();
				}
			});
		} else if (MediaManager.getCurrentMediaManager() instanceof FilmManager) {
			WaitDialog.show(mediaTable, "Mise à jour des informations", new Runnable() {
				public void run() {

					for (int i = 0; i < medias.size(); i++) {
						Film film = (Film) medias.elementAt(i);

						try {
							// Candidate entries are looked up by title and the entry text up to
							// the first "|" is passed to updateInfo.
							String infos[] = Film.getEntryForTitle(film.getTitle());
							WaitDialog.updateText("<html>Mise à jour des informations:<br><br><b>" + film.getTitle() + "</b></html>");

							// No match is reported to the user only when a single film is being
							// updated; for several films the film is skipped silently but still
							// saved below.
							if (infos == null) {
								if (medias.size() == 1) {
									JOptionPane.showMessageDialog(SwingUtilities.getRootPane(mediaTable), "Aucune Information sur ce film a été trouvée.");
								}
							} else if (infos.length == 1 || medias.size() > 1) {
								film.updateInfo(infos[0].split("\\|")[0]);
							} else {
								FilmUpdateInfoDialog dial = new FilmUpdateInfoDialog((java.awt.Frame) SwingUtilities.getWindowAncestor(mediaTable));
								int res = dial.update(infos);

								// The user's choice is applied only when the dialog returns 0;
								// otherwise the film keeps its current information.
								if (res == 0) {
									int sel = dial.getEntry();
									film.updateInfo(infos[sel].split("\\|")[0]);
								}
								dial.dispose();
							}
							try {
								HPDB.updateMedia(film);
								// The film's BA data is saved as well only when it has a non-empty
								// BAID.
								if (film.getBAID() != null && !film.getBAID().equals("")) {
									HPDB.updateFilmBA(film);
								}
							} catch (Exception e) {
								System.out.println("HPDB.updateMedias error: " + e.getMessage());
							}
						} catch (Exception e) {
							System.out.println("Update info error: " + film.getPath());
							e.printStackTrace();
						}
					}
					((AbstractTableModel) mediaTable.getModel()).fireTableDataChanged();
				}
			});
		} else if (MediaManager.getCurrentMediaManager() instanceof PhotoManager) {
			PhotoUpdateInfoDialog dial = new PhotoUpdateInfoDialog((java.awt.Frame) SwingUtilities.getWindowAncestor(this));

			int res = dial.update(medias);

			if (res != 0)
				return;
			final boolean checkIPTC = dial.checkIPTC();
			final boolean checkFP = dial.checkFilePath();
			final String pattern = dial.getPattern();

			WaitDialog.show(this, "Mise à jour des informations en cours...", new Runnable() {
				public void run() {
					boolean status = false;
					int count = 0;
					int totalCount = medias.size();
					try {
						for (int i = 0; i < medias.size(); i++) {
							Photo photo = (Photo) medias.elementAt(i);
							// IPTC genre and file-name pattern are applied independently; with
							// both on, the file-name pass runs last.
							if (checkIPTC) {
								photo.updateGenreFromIPTC();
							}
							if (checkFP) {
								photo.updateInfoFromFileName(pattern);
							}

							count++;
							WaitDialog.updateCounter("Mise à jour des informations en cours...", 1000, count, totalCount);
						}
						WaitDialog.updateText("Sauvegarde des informations en cours...");

						try {
							HPDB.updateMedias(medias);
							status = true;
						} catch (Exception e) {
							System.out.println("HPDB.updateMedias error: " + e.getMessage());
						}
					} catch (Exception e) {
						System.out.println("Error");
					}
					if (!status)
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								JOptionPane.showMessageDialog(MultiMediaManagerPanel.this, "Mise à jour des informations impossible", "Erreur",
										JOptionPane.ERROR_MESSAGE);
							}
						});
				}
			});
		}
	}

	/**
	 * Creates a playlist with a unique default name, fills it with the selected items, saves it
	 * and rebuilds the manager's tree node so the new playlist appears.
	 */
	public void addNewPlaylist(PlayListManager playlistmgr) {
		Vector<MediaItem> items = getSelectedMedias();
		if (items.size() == 0)
			return;
		if (items.get(0) instanceof VODStream)
			return;
		MediaPlayList playlist = playlistmgr.createPlayList();
		int count = 1;

		// Tries "Nouvelle sélection 1", then 2 and so on; e.g. if 1 and 2 exist the new playlist
		// is named "Nouvelle sélection 3".
		String name = "Nouvelle sélection " + count;
		while (playlistmgr.getMediaPlayList(name) != null) {
			count++;
			name = "Nouvelle sélection " + count;
		}

		playlist.setName(name);
		playlistmgr.addPlaylist(playlist);

		Vector<String> refs = MediaManager.getCurrentMediaManager().getMediaItemRefs(items);
		playlist.setMediaItems(refs);
		try {
			HPDB.updatePlaylist(playlist, items.firstElement().getClass());
		} catch (Exception e) {
			System.out.println("HPDB.updatePlaylist error: " + e.getMessage());
		}

		// Rebuilds the tree node holding this playlist manager and then refreshes the table.
		notifyNodeChanged(playlistmgr);
	}

	/**
	 * Opens the edit dialog for the selected items and, when confirmed, saves them, refreshes the
	 * table and reselects the first edited item, whose row may have moved after sorting.
	 */
	public void editMediaInfo() {
		Vector<MediaItem> items = getSelectedMedias();
		if (items.size() == 0)
			return;
		if (items.get(0) instanceof VODStream)
			return;

		MediaItemEditDialog dial = new MediaItemEditDialog((java.awt.Frame) SwingUtilities.getWindowAncestor(this));
		int res = dial.edit(items, false);
		if (res == 0) {
			try {
				HPDB.updateMedias(items);
			} catch (Exception e) {
				System.out.println("HPDB.updateMedias error: " + e.getMessage());
			}
			int newindice = 0;

			if (isThumbMode) {

				MediaThumbTableModel model = (MediaThumbTableModel) mediaTable.getModel();
				model.fireTableDataChanged();
				// In thumbnail mode the model index is used directly as the row.
				newindice = model.getIndex(items.firstElement());
			} else {
				
				TableSorter sorter = (TableSorter) mediaTable.getModel();
				MediaItemTableModel model = (MediaItemTableModel) sorter.getTableModel();
				model.fireTableDataChanged();
				// In detail mode the model index is converted to the sorted view's row.
				newindice = sorter.viewIndex(model.getIndex(items.firstElement()));
			}

			mediaTable.getSelectionModel().setSelectionInterval(newindice, newindice);
			mediaTable.scrollRectToVisible(mediaTable.getCellRect(mediaTable.getSelectedRow(), 0, true));
		}
	}

	/**
	 * Creates a new item for the current manager, asks for a URL first when the item is an
	 * XMLChannel, lets the user fill it in, then inserts it into the database and the manager and
	 * selects it in the rebuilt table.
	 */
	public void addMediaInfo() {
		if (MediaManager.getCurrentMediaManager() == null)
			return;
		MediaItem mediaItem = MediaManager.getCurrentMediaManager().createMediaItem();

		if (mediaItem instanceof XMLChannel) {
			GetURLDialog dial = new GetURLDialog((java.awt.Frame) SwingUtilities.getWindowAncestor(this));
			if (dial.showDialog() != 0)
				return;
			try {
				URL url = dial.getSelectedURL();
				// openConnection is called on the URL, and any exception there or in updateInfo
				// shows an error and abandons the add.
				url.openConnection();

				mediaItem.setPath(url.toString());
				mediaItem.updateInfo();
			} catch (Exception e) {
				System.out.println("GetURLDialog error: " + e.getMessage());
				JOptionPane.showMessageDialog(this, "L'URL saisie est incorrect ou n'est pas accessible.", "Erreur", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		Vector<MediaItem> items = new Vector<MediaItem>();
		items.addElement(mediaItem);
		MediaItemEditDialog dial = new MediaItemEditDialog((java.awt.Frame) SwingUtilities.getWindowAncestor(this));
		int res = dial.edit(items, true);
		if (res == 0) {
			try {
				// The database insert comes first; if it fails the item is not added to the
				// manager either.
				HPDB.insertMedia(mediaItem);
			} catch (Exception e) {
				System.out.println("HPDB.insertMedia error: " + e.getMessage());
				return;
			}
			MediaManager.getCurrentMediaManager().addMediaItem(mediaItem);
			MediaManagerNode node = (MediaManagerNode) mediaTree.getLastSelectedPathComponent();
			// Reselecting the node rebuilds the table so it contains the new item before it is
			// located below.
			if (node != null)
				selectTreeNode(node);
			// Failure to locate or select the new row is only logged; the item is already stored.
			try {
				int newindice = 0;
				if (isThumbMode) {

					MediaThumbTableModel model = (MediaThumbTableModel) mediaTable.getModel();
					model.fireTableDataChanged();
					newindice = model.getIndex(items.firstElement());
				} else {
					
					TableSorter sorter = (TableSorter) mediaTable.getModel();
					MediaItemTableModel model = (MediaItemTableModel) sorter.getTableModel();
					model.fireTableDataChanged();
					newindice = sorter.viewIndex(model.getIndex(items.firstElement()));
				}

				mediaTable.getSelectionModel().setSelectionInterval(newindice, newindice);
				mediaTable.scrollRectToVisible(mediaTable.getCellRect(mediaTable.getSelectedRow(), 0, true));
			} catch (Exception e) {
				System.out.println("Unable to select added media");
			}

		}
	}

	/**
	 * A default-stream playlist shows itself as a single row; otherwise each stream is a row, and
	 * streams without an icon are given the playlist's icon.
	 */
	public AbstractTableModel getVODTableModel(VODPlaylist playlist) {
		Vector<MediaItem> items = new Vector<MediaItem>();

		if (!playlist.isDefaultStream()) {
			ArrayList<VODElement> streams = playlist.getStreams();
			for (VODElement stream : streams) {
				if (stream.getIcon() == null)
					((MediaItem) stream).setIcon(playlist.getIcon());
				items.add((MediaItem) stream);
			}
		} else {
			items.add(playlist);
		}

		return isThumbMode ? getVODThumbTableModel(items) : getVODItemTableModel(items);
	}

	public MediaItemTableModel getVODItemTableModel(Vector<MediaItem> items) {
		// VOD items show title and description only; the two-element setter array holds only
		// nulls.
		return new MediaItemTableModel(items, new String[] { "Titre", "Description" }, new String[] { "getDisplayTitle", "getDescription" }, new String[2]);
	}

	public MediaThumbTableModel getVODThumbTableModel(Vector<MediaItem> items) {
		return new MediaThumbTableModel(items, new String[] { "Titre", "Description" }, new String[] { "getDisplayTitle", "getDescription" });
	}

	/**
	 * The table model matches the current display mode: thumbnails or detail rows.
	 */
	public AbstractTableModel getTableModel(MediaManager mgr, Vector<MediaItem> items) {
		return isThumbMode ? getThumbTableModel(mgr, items) : getItemTableModel(mgr, items);
	}

	/**
	 * Each branch passes parallel arrays, column by column: header, getter name and setter name. A
	 * null setter leaves that column without a setter; the first manager type that matches wins.
	 */
	public MediaItemTableModel getItemTableModel(MediaManager mgr, Vector<MediaItem> items) {
		MediaItemTableModel model = null;

		if (mgr instanceof MusicManager) {
			String headers[] = { "N°", "Titre", "Artiste", "Album", "Genre", "Durée", "Nom du fichier" };
			String getters[] = { "getNumber", "getTitle", "getArtist", "getAlbum", "getGenre", "getTime", "getPath" };
			// Duration and file name have no setter.
			String setters[] = { "setNumber", "setTitle", "setArtist", "setAlbum", "setGenre", null, null };
			model = new MediaItemTableModel(items, headers, getters, setters);
		} else if (mgr instanceof FilmManager) {
			String headers[] = { "Titre", "Genre", "Nom du fichier" };
			String getters[] = { "getTitle", "getGenre", "getPath" };
			String setters[] = { "setTitle", "setGenre", null };
			model = new MediaItemTableModel(items, headers, getters, setters);
		} else if (mgr instanceof PhotoManager) {
			String headers[] = { "Titre", "Album", "Genre", "Nom du fichier" };
			String getters[] = { "getTitle", "getAlbum", "getGenre", "getPath" };
			String setters[] = { "setTitle", "setAlbum", "setGenre", null };
			model = new MediaItemTableModel(items, headers, getters, setters);
		} else if (mgr instanceof WEBClipManager) {
			String headers[] = { "Titre", "Artiste", "Genre", "Media ID" };
			String getters[] = { "getTitle", "getArtist", "getGenre", "getPath" };
			String setters[] = { "setTitle", "setArtist", "setGenre", null };
			model = new MediaItemTableModel(items, headers, getters, setters);
		} else if (mgr instanceof WEBTVManager || mgr instanceof WEBRadioManager) {

			model = new MediaItemTableModel(items, new String[] { "Titre", "Genre", "Pays", "Flux" }, new String[] { "getTitle", "getGenre", "getCountry",
					"getPath" }, new String[] { "setTitle", "setGenre", "setCountry", "setPath" });
		} else if (mgr instanceof WEBVideoStreamManager) {

			model = new MediaItemTableModel(items, new String[] { "Titre", "Genre", "Chaîne/diffuseur", "Date", "Image", "Flux" }, new String[] { "getDisplayTitle",
					"getGenre", "getChannel", "getLastDate", "getIcon", "getPath" }, new String[] { "setTitle", "setGenre", "setChannel", "setLastDate",
					"setIcon", "setPath" });
		} else if (mgr instanceof FreeBoxTVManager) {
			// FreeBox TV columns get an all-null setter array.
			model = new MediaItemTableModel(items, new String[] { "Chaîne", "Titre", "Genre", "Flux" }, new String[] { "getChannel", "getTitle", "getGenre",
					"getPath" }, new String[4]);
		} else if (mgr instanceof RSSChannelManager) {

			model = new MediaItemTableModel(items, new String[] { "Titre", "Diffuseur", "Genre", "Flux" }, new String[] { "getTitle", "getBroadcast",
					"getGenre", "getPath" }, new String[] { "setTitle", "setBroadcast", "setGenre", "setPath" });
		} else if (mgr instanceof PodcastChannelManager) {

			model = new MediaItemTableModel(items, new String[] { "Titre", "Diffuseur", "Genre", "Flux" }, new String[] { "getTitle", "getBroadcast",
					"getGenre", "getPath" }, new String[] { "setTitle", "setBroadcast", "setGenre", "setPath" });

		} else if (mgr instanceof TeleSiteManager) {
			model = new MediaItemTableModel(items, new String[] { "Titre", "Genre", "URL" }, new String[] { "getTitle", "getGenre", "getPath" }, new String[] {
					"setTitle", "setGenre", "setPath" });

		} else {
			// Fallback for any other manager, and for a null manager such as a top-level dynamic
			// playlist: title and file name.
			String headers[] = { "Titre", "Nom du fichier" };
			String getters[] = { "getTitle", "getPath" };
			String setters[] = { "setTitle", null };
			model = new MediaItemTableModel(items, headers, getters, setters);
		}

		return model;
	}

	/**
	 * Thumbnail counterpart of getItemTableModel: same manager order and headers paired with
	 * getters, but no setters and no path column.
	 */
	public MediaThumbTableModel getThumbTableModel(MediaManager mgr, Vector<MediaItem> items) {
		MediaThumbTableModel model = null;

		if (mgr instanceof MusicManager) {
			model = new MediaThumbTableModel(items, new String[] { "Titre", "Artiste", "Album", "Genre", "Durée" }, new String[] { "getTitle", "getArtist",
					"getAlbum", "getGenre", "getTime" });
		} else if (mgr instanceof FilmManager) {
			model = new MediaThumbTableModel(items, new String[] { "Titre", "Genre" }, new String[] { "getTitle", "getGenre" });
		} else if (mgr instanceof PhotoManager) {
			model = new MediaThumbTableModel(items, new String[] { "Titre", "Album", "Genre" }, new String[] { "getTitle", "getAlbum", "getGenre" });
		} else if (mgr instanceof WEBClipManager) {
			model = new MediaThumbTableModel(items, new String[] { "Titre", "Artiste", "Genre" }, new String[] { "getTitle", "getArtist", "getGenre" });
		} else if (mgr instanceof WEBTVManager || mgr instanceof WEBRadioManager) {
			model = new MediaThumbTableModel(items, new String[] { "Titre", "Genre", "Pays" }, new String[] { "getTitle", "getGenre", "getCountry" });
		} else if (mgr instanceof WEBVideoStreamManager) {
			model = new MediaThumbTableModel(items, new String[] { "Titre", "Genre", "Chaîne/diffuseur" }, new String[] { "getDisplayTitle", "getGenre",
					"getChannel" });
		} else if (mgr instanceof FreeBoxTVManager) {
			model = new MediaThumbTableModel(items, new String[] { "Chaîne", "Titre", "Genre" }, new String[] { "getChannel", "getTitle", "getGenre" });
		} else if (mgr instanceof RSSChannelManager) {
			model = new MediaThumbTableModel(items, new String[] { "Titre", "Diffuseur", "Genre" }, new String[] { "getTitle", "getBroadcast", "getGenre" });
		} else if (mgr instanceof PodcastChannelManager) {

			model = new MediaThumbTableModel(items, new String[] { "Titre", "Diffuseur", "Genre" }, new String[] { "getTitle", "getBroadcast", "getGenre" });
		} else if (mgr instanceof TeleSiteManager) {
			model = new MediaThumbTableModel(items, new String[] { "Titre", "Genre" }, new String[] { "getTitle", "getGenre" });

		} else {
			model = new MediaThumbTableModel(items, new String[] { "Titre" }, new String[] { "getTitle" });
		}

		return model;
	}

	/**
	 * Walks up from the node through its ancestors and returns the first MediaManager user object,
	 * or null if none is found up to the root.
	 */
	public MediaManager getManagerFromNode(MediaManagerNode node) {
		while (node != null) {
			if (node.getUserObject() instanceof MediaManager) {
				return (MediaManager) node.getUserObject();
			}

			node = (MediaManagerNode) node.getParent();
		}

		return null;
	}

	/**
	 * Display mode shared by the table-building, selection and editing methods; false means
	 * sortable detail rows.
	 */
	boolean isThumbMode = false;

	/**
	 * Stores the detail table's sort column and status in config under "SORTER", keyed by the
	 * current manager's item class name plus ".column" or ".status"; with no sorted column, -1 and
	 * 0 are stored.
	 */
	public void saveContext(Config config) {
		if (mediaTable.getModel() instanceof TableSorter && MediaManager.getCurrentMediaManager() != null) {

			TableSorter sorter = (TableSorter) mediaTable.getModel();
			int column = sorter.getSortingColumn();
			int sortingStatus = column == -1 ? 0 : sorter.getSortingStatus(column);
			config.set("SORTER", MediaManager.getCurrentMediaManager().getMediaItemClass().getName() + ".column", column);
			config.set("SORTER", MediaManager.getCurrentMediaManager().getMediaItemClass().getName() + ".status", sortingStatus);
		}
	}

	/**
	 * Rebuilds the table for a tree node: it saves the outgoing sort state, sets the current
	 * manager and builds a model from the node's user object type, recreates the JTable, and then
	 * sets it up either as a thumbnail grid or as a sorted detail view.
	 */
	public void selectTreeNode(final MediaManagerNode node) {
		// The right-hand panel (toolbar and table) is hidden while the table is rebuilt and shown
		// again at the end.
		scrollPane2.getParent().setVisible(false);

		scrollPane2.setVisible(true);

		MultiMediaManagerPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Runs before the current manager changes, so the outgoing table's sort state is saved
		// under the manager it belonged to.
		if (mediaTable.getModel() instanceof TableSorter && MediaManager.getCurrentMediaManager() != null) {

			TableSorter sorter = (TableSorter) mediaTable.getModel();
			int column = sorter.getSortingColumn();
			int sortingStatus = column == -1 ? 0 : sorter.getSortingStatus(column);
			UserConfig.shareInstance().set("SORTER", MediaManager.getCurrentMediaManager().getMediaItemClass().getName() + ".column", column);
			UserConfig.shareInstance().set("SORTER", MediaManager.getCurrentMediaManager().getMediaItemClass().getName() + ".status", sortingStatus);
		}

		mediaTable.setVisible(false);
		AbstractTableModel model = null;

		Object obj = node.getUserObject();
		// sorted is false for automatic playlists, dynamic playlists and VOD playlists; their
		// stored sort order is not applied.
		boolean sorted = true;
		if (obj instanceof MediaManager) {
			MediaManager.setCurrentMediaManager((MediaManager) obj);
			model = getTableModel(MediaManager.getCurrentMediaManager(), MediaManager.getCurrentMediaManager().getMediaItems());

		} else if (obj instanceof MediaItemFilter || obj instanceof MediaItemFilterCollection) {
			MediaManager current = getManagerFromNode(node);
			if (current != null) {
				MediaManager.setCurrentMediaManager(current);
				// A filter node with no filtered items gives an empty collection, so the table is
				// built with no rows.
				MediaItemCollection mic = node.getItemsFiltres();
				if (mic == null)
					mic = new MediaItemCollection();

				model = getTableModel(MediaManager.getCurrentMediaManager(), mic.toVector());
			}
		} else if (obj instanceof PlayListManager) {
			// A playlist-manager node must sit directly under its MediaManager node, whose items
			// are shown.
			MediaManager.setCurrentMediaManager((MediaManager) ((MediaManagerNode) node.getParent()).getUserObject());
			model = getTableModel(MediaManager.getCurrentMediaManager(), MediaManager.getCurrentMediaManager().getMediaItems());
		} else if (obj instanceof MediaPlayList) {
			// A playlist whose parent is the tree root has no manager: the current manager is
			// cleared and no model is built, so the new table stays empty.
			if (node.getParent().getParent() == null) {
				MediaManager.setCurrentMediaManager(null);
				System.out.println("MediaPlayList");
			} else {
				MediaManager.setCurrentMediaManager(getManagerFromNode(node));
				model = getTableModel(MediaManager.getCurrentMediaManager(), ((MediaPlayList) obj).getFullMediaItems(MediaManager.getCurrentMediaManager()));
			}
			sorted = !((MediaPlayList) obj).isAutomatic();
		} else if (obj instanceof DynamicPlaylist) {
			// A top-level dynamic playlist still gets a model, built with a null manager, which
			// falls back to the title and file-name columns.
			if (node.getParent().getParent() == null) {
				MediaManager.setCurrentMediaManager(null);
			} else {
				MediaManager.setCurrentMediaManager(getManagerFromNode(node));
			}
			model = getTableModel(MediaManager.getCurrentMediaManager(), ((DynamicPlaylist) obj).getMediaItems().toVector());
			sorted = false;
		} else if (obj instanceof VODPlaylist) {
			model = getVODTableModel((VODPlaylist) obj);
			sorted = false;
		} else if (obj instanceof String) {

			MediaManager.setCurrentMediaManager(getManagerFromNode(node));

			String tag = obj.toString();

			// A String node is a tag under a filter node: the parent's filter and this tag select
			// the manager's items.
			MediaItemFilter filter = (MediaItemFilter) ((MediaManagerNode) node.getParent()).getUserObject();
			model = getTableModel(MediaManager.getCurrentMediaManager(), MediaManager.getCurrentMediaManager().getMediaItems(filter, tag));
		}
		
		// A brand-new table replaces the old one, which is why the viewport is reset on the next
		// lines.
		initTable();
		mediaTable.setVisible(false);
		scrollPane2.setViewportView(mediaTable);

		if (isThumbMode) {
			mediaTable.setDefaultRenderer(Object.class, new MediaThumbRenderer());
			if (model != null) {
				mediaTable.setModel(model);
				// Thumbnail rows are 100 px high and the first column is fixed at 100 px; the
				// remaining columns share the width.
				mediaTable.setRowHeight(100);

				mediaTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
				mediaTable.getColumnModel().getColumn(0).setPreferredWidth(100);
				mediaTable.getColumnModel().getColumn(0).setMaxWidth(100);
				mediaTable.getColumnModel().getColumn(0).setMinWidth(100);

				mediaTable.setShowGrid(false);
				mediaTable.setVisible(true);
				String[] columnsName = ((MediaThumbTableModel) model).getColumnsName();
				// The sort chooser lists the thumbnail model's column names; its index is used as
				// the column to sort.
				sortedSelector.setModel(new DefaultComboBoxModel(columnsName));
				sortedSelector.setVisible(true);

				sortedSelector.setPreferredSize(new Dimension(120, (int) sortedSelector.getPreferredSize().height));
				sortedLabel.setVisible(true);
			}

		} else {
			mediaTable.setDefaultRenderer(Object.class, new MediaListRenderer());
			mediaTable.setDefaultEditor(Object.class, new DefaultCellEditor(new HPTextField()));

			if (mediaTable.getModel() instanceof TableSorter) {
				((TableSorter) mediaTable.getModel()).clearSortingState();
			}

			if (model != null) {

				// In detail mode the model is wrapped in a TableSorter bound to the table header,
				// so clicking a header sorts it.
				TableSorter sorter = new TableSorter(model, mediaTable.getTableHeader());
				mediaTable.setModel(sorter);

				if (MediaManager.getCurrentMediaManager() != null) {
					// Saved sort state is read back per item class, defaulting to column 0 with
					// status 1 when nothing was saved, and status 0 when the column is -1.
					int column = UserConfig.shareInstance().get("SORTER", MediaManager.getCurrentMediaManager().getMediaItemClass().getName() + ".column",
							0);
					int sortingStatus = column == -1 ? 0 : UserConfig.shareInstance().get("SORTER",
							MediaManager.getCurrentMediaManager().getMediaItemClass().getName() + ".status", 1);
					// Non-sorted views get status 0 on the saved column; e.g. a saved column 2
					// with status 1 is restored for a manual playlist but left at status 0 for an
					// automatic one.
					sorter.setSortingStatus(column, sorted ? sortingStatus : 0);
				}
				if (!sorted)
					sorter.enableSorting();

				// Column widths are sized from header and cell text once the model is set.
				adjustColumnSize();
			}
			mediaTable.setForeground(new Color(14, 66, 121));
			mediaTable.setShowGrid(false);
			mediaTable.setVisible(true);
			mediaTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

			// Single-row UPDATE events, such as those from in-place cell edits, are written to the
			// database; multi-row updates are not saved here.
			mediaTable.getModel().addTableModelListener(new TableModelListener() {

				public void tableChanged(TableModelEvent evt) {
					if (evt.getType() == TableModelEvent.UPDATE) {
						try {
							if (evt.getFirstRow() == evt.getLastRow()) {
								// The event row is a view row and is mapped through the sorter to
								// find the item.
								int row = evt.getFirstRow();
								TableSorter sorter = ((TableSorter) mediaTable.getModel());
								MediaItemTableModel model = (MediaItemTableModel) sorter.getTableModel();
								MediaItem media = model.getMediaItem(sorter.modelIndex(row));
								HPDB.updateMedia(media);

							}
						} catch (Exception e) {
							e.printStackTrace();
							System.out.println("HPDB.updateMedia error: " + e.getMessage());
						}
					}

				}
			});

		}

		// Toolbar state depends on the new table and manager, so it is recomputed after the
		// rebuild.
		updateToolBarContext();

		System.gc();

		MultiMediaManagerPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		scrollPane2.getParent().setVisible(true);
	}

	/**
	 * Sets each column's preferred width to the widest of its header text plus 32 px and its cell
	 * texts plus 6 px; an exception stops sizing the remaining columns.
	 */
	void adjustColumnSize() {

		try {
			TableModel model = mediaTable.getModel();
			FontMetrics fm = mediaTable.getFontMetrics(mediaTable.getFont());

			for (int c = 0; c < model.getColumnCount(); c++) {
				// Example: a header 50 px wide starts at 82; a 90 px cell raises it to 96; cells
				// narrower than 77 px leave 82.
				int width = fm.stringWidth(model.getColumnName(c)) + 32;
				for (int r = 0; r < model.getRowCount(); r++) {
					width = Math.max(width, fm.stringWidth(model.getValueAt(r, c).toString()) + 6);
				}

				mediaTable.getColumnModel().getColumn(c).setPreferredWidth(width);
			}
		} catch (Exception e) {
			System.out.println("adjustColumnSize error: " + e.getMessage());
		}
	}

	/**
	 * Returns the items of the selected rows in view order, empty when nothing is selected; detail
	 * rows are mapped through the sorter, thumbnail rows are used as they are.
	 */
	public Vector<MediaItem> getSelectedMedias() {
		int rows[] = mediaTable.getSelectedRows();
		Vector<MediaItem> medias = new Vector<MediaItem>();

		if (rows == null || rows.length == 0)
			return medias;

		if (isThumbMode) {
			MediaThumbTableModel model = (MediaThumbTableModel) mediaTable.getModel();
			for (int i = 0; i < rows.length; i++) {
				medias.addElement(model.getMediaItem(rows[i]));
			}
		} else {
			TableSorter sorter = (TableSorter) mediaTable.getModel();
			MediaItemTableModel model = (MediaItemTableModel) sorter.getTableModel();
			for (int i = 0; i < rows.length; i++) {
				medias.addElement(model.getMediaItem(sorter.modelIndex(rows[i])));
			}
		}
		return medias;
	}

	/**
	 * Returns every row's item in the order currently shown.
	 */
	public Vector<MediaItem> getAllCurrentMedias() {
		int nbRows = mediaTable.getRowCount();
		Vector<MediaItem> medias = new Vector<MediaItem>();

		if (isThumbMode) {
			MediaThumbTableModel model = (MediaThumbTableModel) mediaTable.getModel();
			for (int i = 0; i < nbRows; i++) {
				medias.addElement(model.getMediaItem(i));
			}
		} else {
			TableSorter sorter = (TableSorter) mediaTable.getModel();
			MediaItemTableModel model = (MediaItemTableModel) sorter.getTableModel();
			for (int i = 0; i < nbRows; i++) {
				medias.addElement(model.getMediaItem(sorter.modelIndex(i)));
			}
		}
		return medias;
	}

	/**
	 * Receives play requests with the command "PLAYMEDIAS"; while null, the play controls stay
	 * disabled and playMedias does nothing.
	 */
	ActionListener playMediasListener = null;

	/**
	 * The event's source is this panel, so the listener can read the selection through
	 * getSelectedMedias.
	 */
	private void playMedias() {
		if (playMediasListener != null) {
			ActionEvent evt = new ActionEvent(this, 0, "PLAYMEDIAS");
			playMediasListener.actionPerformed(evt);
		}
	}

	/**
	 * Receives TV play requests with the command "PLAYFBMEDIAS"; while null, the TV play controls
	 * stay disabled.
	 */
	ActionListener playFBMediasListener = null;

	private void playFBMedias() {
		if (playFBMediasListener != null) {
			ActionEvent evt = new ActionEvent(this, 0, "PLAYFBMEDIAS");
			playFBMediasListener.actionPerformed(evt);
		}
	}

	/**
	 * Toolbar state is not recomputed here; the play button follows the listener at the next
	 * selection change.
	 */
	public void setPlayMediasListener(ActionListener playMediasListener) {
		this.playMediasListener = playMediasListener;
	}

	public void setPlayFBMediasListener(ActionListener playFBMediasListener) {
		this.playFBMediasListener = playFBMediasListener;
	}

	public JTable getMediaTable() {

		return mediaTable;
	}

	public JTree getMediaTree() {
		return mediaTree;
	}

	public boolean isThumbMode() {
		return isThumbMode;
	}

}
