/*
 * Builds a two-pane file manager: a local file tree, a remote FTP tree and, below them, a table of
 * queued transfers. Selection changes in either tree call updateToolbarState, which enables or
 * disables the actions. Toolbar buttons, popup menus and drag-and-drop all lead to the two
 * transfert overloads. Each overload wraps the paths in an FTPTransfertAction, queues it on the
 * shared FTPTransfertMgr started by the constructor, and observes it so the table and the affected
 * tree node refresh when it reaches state 4. Rename, delete and folder creation use the ftp field,
 * which stays null until initFTPConnection has succeeded.
 */
package org.galbetec.ihm.ftp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.net.ftp.FTPFile;
import org.galbetec.data.Film;
import org.galbetec.data.MediaItem;
import org.galbetec.database.HPDB;
import org.galbetec.ihm.HPTextField;
import org.galbetec.ihm.MediaItemEditDialog;
import org.galbetec.ihm.MediaPlayerFrame;
import org.galbetec.util.FTPBrowser;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StreamCopier;
import org.galbetec.util.SubtitleUtil;
import org.galbetec.util.VLCControl;

/**
 * Afficheur du contenu du répertoire FTP
 */
public class FTPBrowserPanel extends JPanel {
	public static final long serialVersionUID = 1L;

	/**
	 * Remote tree. initFTPConnection gives it an FTPFileTreeNode root, and the toolbar and popup
	 * code cast each selected node's user object to FTPFile.
	 */
	JTree ftpFileTree;

	/**
	 * Local tree. Its root is a LocalFileTreeNode built from an empty path and is hidden, and each
	 * node's user object is cast to File.
	 */
	JTree localFileTree;

	/**
	 * Transfer queue view. Selected row indexes are passed straight to
	 * FTPTransfertMgr.getTransfertAction, so table rows are expected to follow the manager's
	 * order.
	 */
	JTable processTable;

	/**
	 * Remote connection used by rename, delete, directory creation and size lookups. It stays null
	 * until initFTPConnection succeeds.
	 */
	FTPBrowser ftp = null;

	JButton transfertFBBtn;

	JButton deleteBtn;

	JButton renameBtn;

	JButton playBtn;

	JButton addMediaBtn;

	JButton transfertLocalBtn;

	/**
	 * Disk usage bar. updateToolbarState sets its value to the reported size divided by 1024*1024.
	 */
	JProgressBar totalSpace;

	/**
	 * Constructeur
	 */
	public FTPBrowserPanel() {
		// Runs first because the trees it creates are used by the next lines. The remote tree's
		// model is only replaced later, by initFTPConnection.
		initComponents();

		FTPTransfertMgr.shareInstance().start();

		// The local tree's root is built from an empty path, and the tree hides that root.
		this.localFileTree.setModel(new DefaultTreeModel(new LocalFileTreeNode("")));
	}

	public void initFTPConnection() {
		// Connects only when no connection exists yet, so repeated calls do nothing once ftp is
		// set.
		initFTPConnection(false);
	}

	public void initFTPConnection(boolean force) {
		// With force set to true, a new connection and a new tree model are built even when one
		// already exists. refresh does this when nothing is selected.
		if (this.ftp == null || force) {
			try {

				try {
					this.ftp = FTPBrowser.getFBFTPBrowser();
					this.ftpFileTree.setModel(new DefaultTreeModel(new FTPFileTreeNode(this.ftp)));
				} catch (FTPBrowser.LoginException e) {
					// A login failure is only reported, and the tree keeps whatever model it had
					// before.
					JOptionPane.showMessageDialog(this, e.getMessage(), "FTP Error", JOptionPane.ERROR_MESSAGE);
				}

			} catch (Exception e) {
				// Any other failure clears the tree model, so the remote tree shows nothing until
				// a later reconnect succeeds.
				this.ftpFileTree.setModel(null);
				JOptionPane.showMessageDialog(this, e.getMessage(), "FTP Error", JOptionPane.ERROR_MESSAGE);

				System.out.println("Unable to connect FTP server");
			}
		}
	}

	private void initComponents() {
		this.ftpFileTree = new JTree();
		this.ftpFileTree.setCellRenderer(new FileSystemTreeRenderer());
		JScrollPane sc1 = new JScrollPane(this.ftpFileTree);
		sc1.setPreferredSize(new Dimension(300, 300));

		JPanel ftpPanel = new JPanel(new BorderLayout(5, 5));
		ftpPanel.setBorder(new TitledBorder("Freebox HD"));
		ftpPanel.add(sc1, BorderLayout.CENTER);
		JToolBar ftpToolBar = new JToolBar();
		ftpToolBar.setFloatable(false);

		// Every selection change re-evaluates the enabled state of all buttons, because several of
		// them depend on both trees at once.
		this.ftpFileTree.addTreeSelectionListener(new TreeSelectionListener() {

			public void valueChanged(TreeSelectionEvent e) {
				updateToolbarState();
			}
		});

		this.transfertFBBtn = new JButton();
		this.transfertFBBtn.setIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/transfertFB.gif")));
		this.transfertFBBtn.setRolloverIcon(new ImageIcon(getClass().getResource(
				"/org/galbetec/ihm/images/transfertFBON.gif")));
		this.transfertFBBtn.setToolTipText("Transferer les fichiers vers l'ordinateur");
		this.transfertFBBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {

				// Downloads each selected remote entry into the directory given by the one
				// selected local node. The button is only enabled when exactly one local node is
				// selected.
				TreePath[] selPath = FTPBrowserPanel.this.ftpFileTree.getSelectionPaths();
				LocalFileTreeNode localNode = (LocalFileTreeNode) FTPBrowserPanel.this.localFileTree.getSelectionPath().getLastPathComponent();
				File dir = new File(localNode.getFileSystemPath());
				// A selected local file is replaced by its nearest ancestor directory. For
				// example, /home/u/a.avi becomes /home/u.
				while (!dir.isDirectory()){
					dir = dir.getParentFile();
				}
				for (int i = 0; selPath != null && i < selPath.length; i++) {
					FTPFileTreeNode node = (FTPFileTreeNode) selPath[i].getLastPathComponent();
					String fileName = node.getFileSystemPath();
					int idx = fileName.lastIndexOf("/");
					// Keeps only the last path segment, so /Video/a.avi gives a.avi. A path with
					// no slash is used whole.
					String destfileName = idx != -1 ? fileName.substring(idx + 1, fileName.length()) : fileName;
					FTPBrowserPanel.this.transfert(fileName, new File(dir, destfileName));
				}
			}
		});
		ftpToolBar.add(this.transfertFBBtn);
		ftpToolBar.addSeparator();
		this.deleteBtn = new JButton();
		this.deleteBtn.setIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/deleteitem.gif")));
		this.deleteBtn.setRolloverIcon(new ImageIcon(getClass().getResource(
				"/org/galbetec/ihm/images/deleteitemON.gif")));
		this.deleteBtn.setToolTipText("Supprimer le fichier");
		this.deleteBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				deleteFiles();
			}
		});
		ftpToolBar.add(this.deleteBtn);

		this.renameBtn = new JButton();
		this.renameBtn.setIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/updateinfo.gif")));
		this.renameBtn.setRolloverIcon(new ImageIcon(getClass().getResource(
				"/org/galbetec/ihm/images/updateinfoON.gif")));
		this.renameBtn.setToolTipText("Renomer le fichier");
		this.renameBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Editing is switched on only here and by F2. The cell editor set in
				// initFTPTreeEditor performs the actual remote rename when the edit is committed.
				FTPBrowserPanel.this.ftpFileTree.setEditable(true);
				FTPBrowserPanel.this.ftpFileTree.startEditingAtPath(FTPBrowserPanel.this.ftpFileTree.getSelectionPath());
			}
		});
		ftpToolBar.add(this.renameBtn);

		ftpToolBar.addSeparator();

		this.playBtn = new JButton();
		this.playBtn.setIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/playlocal.gif")));
		this.playBtn.setRolloverIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/playlocalON.gif")));
		this.playBtn.setToolTipText("Lire le m\u00e9dia");
		this.playBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				playMedias();
			}
		});
		ftpToolBar.add(this.playBtn);

		this.addMediaBtn = new JButton();
		this.addMediaBtn.setIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/newitem.gif")));
		this.addMediaBtn.setRolloverIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/newitemON.gif")));
		this.addMediaBtn.setToolTipText("Ajouter dans le Media Center");
		this.addMediaBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addNew();
			}
		});

		// The button is always built, so updateToolbarState can enable it, but it is only placed
		// on the toolbar when MediaPlayerFrame.isAllowed() returns true.
		if (MediaPlayerFrame.isAllowed()) {
			ftpToolBar.add(this.addMediaBtn);
		}

		JLabel spaceLabel = new JLabel("Espace disque  ");
		this.totalSpace = new JProgressBar();
		// updateToolbarState sets the bar's value in units of 1024*1024 bytes, so this maximum is
		// on that same scale.
		int maxSize = 37302;
		this.totalSpace.setMaximum(maxSize);
		ftpToolBar.addSeparator();
		ftpToolBar.add(spaceLabel);

		ftpToolBar.add(this.totalSpace);
		ftpPanel.add(ftpToolBar, BorderLayout.NORTH);

		this.localFileTree = new JTree();
		this.localFileTree.setCellRenderer(new FileSystemTreeRenderer());
		this.localFileTree.addTreeSelectionListener(new TreeSelectionListener() {

			public void valueChanged(TreeSelectionEvent e) {
				updateToolbarState();
			}
		});
		JScrollPane sc2 = new JScrollPane(this.localFileTree);
		sc2.setPreferredSize(new Dimension(300, 300));

		JPanel localPanel = new JPanel(new BorderLayout(5, 5));
		localPanel.setBorder(new TitledBorder("Poste de travail"));
		localPanel.add(sc2, BorderLayout.CENTER);
		JToolBar localToolbar = new JToolBar();
		localToolbar.setFloatable(false);

		this.transfertLocalBtn = new JButton();
		this.transfertLocalBtn.setIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/transfertfile.gif")));
		this.transfertLocalBtn.setRolloverIcon(new ImageIcon(getClass().getResource(
				"/org/galbetec/ihm/images/transfertfileON.gif")));
		this.transfertLocalBtn.setToolTipText("Transf\u00e9rer les fichiers vers la FB");
		this.transfertLocalBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				TreePath[] selPath = FTPBrowserPanel.this.localFileTree.getSelectionPaths();
				// Uploads go into the single selected remote node. The button is only enabled when
				// that node is a directory.
				FTPFileTreeNode ftpNode = (FTPFileTreeNode) FTPBrowserPanel.this.ftpFileTree.getSelectionPath().getLastPathComponent();
				for (int i = 0; selPath != null && i < selPath.length; i++) {
					LocalFileTreeNode node = (LocalFileTreeNode) selPath[i].getLastPathComponent();
					File file = new File(node.getFileSystemPath());
					// Remote target is the directory path, a slash, then the local file's name.
					// For example, /Video and a.avi give /Video/a.avi.
					String targetFile = ftpNode.getFileSystemPath() + "/" + file.getName();
					FTPBrowserPanel.this.transfert(file, targetFile);
				}
			}
		});
		localToolbar.add(this.transfertLocalBtn);
		localPanel.add(localToolbar, BorderLayout.NORTH);

		JSplitPane splitPane = new JSplitPane();
		splitPane.setLeftComponent(localPanel);
		splitPane.setRightComponent(ftpPanel);

		this.processTable = new JTable();
		this.processTable.setModel(new FTPTransfertTableModel());
		// Column indexes 1, 2, 4, 5 and 6 are narrowed, so the model must expose at least seven
		// columns.
		this.processTable.getColumnModel().getColumn(1).setMaxWidth(60);
		this.processTable.getColumnModel().getColumn(2).setMaxWidth(60);
		this.processTable.getColumnModel().getColumn(4).setMaxWidth(60);
		this.processTable.getColumnModel().getColumn(5).setMaxWidth(150);

		this.processTable.getColumnModel().getColumn(6).setMaxWidth(60);

		this.processTable.setFont(this.processTable.getFont().deriveFont(10f));

		// Covers columns whose class is reported as JProgressBar. The renderer's range of 0 to 100
		// means the model supplies Integer percentages in those cells.
		ProgressBarRenderer pbr = new ProgressBarRenderer(0, 100);
		pbr.setStringPainted(true);
		this.processTable.setDefaultRenderer(JProgressBar.class, pbr);

		JScrollPane sc3 = new JScrollPane(this.processTable);
		sc3.setPreferredSize(new Dimension(350, 100));

		JSplitPane mainSplitPane = new JSplitPane();
		mainSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		mainSplitPane.setTopComponent(splitPane);
		mainSplitPane.setBottomComponent(sc3);

		setLayout(new BorderLayout());
		add(mainSplitPane, BorderLayout.CENTER);

		this.localFileTree.setShowsRootHandles(true);
		this.localFileTree.setRootVisible(false);
		this.localFileTree.setDragEnabled(true);

		this.ftpFileTree.setShowsRootHandles(true);
		this.ftpFileTree.setRootVisible(false);
		// Contiguous selection keeps multi-selection to one unbroken run of rows. The delete,
		// transfer and play loops all act on that run.
		this.ftpFileTree.getSelectionModel().setSelectionMode(TreeSelectionModel.CONTIGUOUS_TREE_SELECTION);
		//On désactive la sélection de tout le contenu du noeud via ctrl A
		KeyStroke ks = KeyStroke.getKeyStroke("ctrl A");
		// Binds ctrl A to the action key "none" in place of the tree's default select-all binding.
		this.ftpFileTree.getInputMap().put(ks, "none");

		initFTPTreeEditor();

		// The popup is checked on both press and release because platforms differ on which of the
		// two events is the popup trigger.
		this.processTable.addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					processTablePopupMenu(e);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					processTablePopupMenu(e);
				}
			}
		});

		this.ftpFileTree.addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					processFTPTreePopupMenu(e);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					processFTPTreePopupMenu(e);
				}
			}
		});

		// F2 follows the same rule as the rename button: editing starts only for a single
		// selection whose node reports canRename.
		this.ftpFileTree.registerKeyboardAction(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				TreePath selPath = FTPBrowserPanel.this.ftpFileTree.getSelectionPath();
				if (selPath != null) {
					if (((FTPFileTreeNode) selPath.getLastPathComponent()).canRename()) {
						FTPBrowserPanel.this.ftpFileTree.setEditable(true);
						FTPBrowserPanel.this.ftpFileTree.startEditingAtPath(selPath);
					}
				}
			}
		}, KeyStroke.getKeyStroke("F2"), JComponent.WHEN_FOCUSED);

		// F5 on the remote tree reloads the selected nodes, or reconnects when nothing is
		// selected.
		this.ftpFileTree.registerKeyboardAction(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		}, KeyStroke.getKeyStroke("F5"), JComponent.WHEN_FOCUSED);

		this.localFileTree.registerKeyboardAction(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// F5 on the local tree resets only the lead selected node and then reports a
				// structure change, so the tree reloads that node's children.
				if (FTPBrowserPanel.this.localFileTree.getSelectionPath() != null) {
					LocalFileTreeNode node = (LocalFileTreeNode) FTPBrowserPanel.this.localFileTree.getSelectionPath()
							.getLastPathComponent();
					node.reset();
					((DefaultTreeModel) FTPBrowserPanel.this.localFileTree.getModel()).nodeStructureChanged(node);
				}
			}
		}, KeyStroke.getKeyStroke("F5"), JComponent.WHEN_FOCUSED);

		// Sets up drag-and-drop in both directions between the trees.
		initDragDrop();

		// Applies the initial state. With nothing selected, every selection-dependent button
		// starts disabled.
		updateToolbarState();
	}

	/**
	 * Each call reads both trees' selections and applies these rules: delete needs any remote
	 * selection; rename needs exactly one renamable node; play and add need one or more remote
	 * files; download needs exactly one local node plus remote files; upload needs exactly one
	 * remote directory plus local files. It then refreshes the disk bar.
	 */
	void updateToolbarState() {

		TreePath[] selPath = this.ftpFileTree.getSelectionPaths();
		this.deleteBtn.setEnabled(this.ftpFileTree.getSelectionCount() != 0);
		// Short-circuit evaluation reads selPath[0] only when exactly one node is selected.
		this.renameBtn.setEnabled(this.ftpFileTree.getSelectionCount() == 1
				&& ((FTPFileTreeNode) selPath[0].getLastPathComponent()).canRename());
		// Starts as false when nothing is selected, so an empty selection never counts as all
		// files. Any directory in the selection then clears the flag.
		boolean allIsFile = selPath != null;
		for (int i = 0; selPath != null && i < selPath.length; i++) {
			allIsFile &= ((FTPFile) ((FTPFileTreeNode) selPath[i].getLastPathComponent()).getUserObject()).isFile();
		}

		this.addMediaBtn.setEnabled(this.ftpFileTree.getSelectionCount() > 0 && allIsFile);
		this.playBtn.setEnabled(this.ftpFileTree.getSelectionCount() > 0 && allIsFile);
		this.transfertFBBtn.setEnabled(this.localFileTree.getSelectionCount() == 1 && this.ftpFileTree.getSelectionCount() > 0
				&& allIsFile);

		boolean allLocalIsFile = selPath != null;
		TreePath[] selLocalPath = this.localFileTree.getSelectionPaths();
		for (int i = 0; selLocalPath != null && i < selLocalPath.length; i++) {
			allLocalIsFile &= ((File) ((LocalFileTreeNode) selLocalPath[i].getLastPathComponent()).getUserObject()).isFile();
		}
		// The count check comes first so getSelectionPath() is only dereferenced when exactly one
		// remote node is selected.
		this.transfertLocalBtn.setEnabled(this.ftpFileTree.getSelectionCount() == 1
				&& ((FTPFile) ((FTPFileTreeNode) this.ftpFileTree.getSelectionPath().getLastPathComponent()).getUserObject())
						.isDirectory()
				&& this.localFileTree.getSelectionCount() > 0 && allLocalIsFile);
		// Asks FTPBrowser.getFBFTPBrowser for the used size. For example, 2147483648 bytes gives a
		// value of 2048. Any failure is ignored, so the bar keeps its previous value and tooltip.
		try {
			this.totalSpace.setStringPainted(true);
			this.totalSpace.setToolTipText(IOUtil.getDiskSpaceValue(FTPBrowser.getFBFTPBrowser().getFbhdSize()) + " sur "
					+ IOUtil.getDiskSpaceValue(39113981952L));
			this.totalSpace.setValue((int) (FTPBrowser.getFBFTPBrowser().getFbhdSize() / (1024 * 1024)));
		} catch (Exception ex) {
		}
	}

	/**
	 * Installs an in-place editor on the remote tree that turns a committed edit into a remote
	 * rename.
	 */
	void initFTPTreeEditor() {
		DefaultCellEditor comboEditor = new DefaultCellEditor(new HPTextField());
		DefaultTreeCellEditor editor = new DefaultTreeCellEditor(this.ftpFileTree,
				(DefaultTreeCellRenderer) this.ftpFileTree.getCellRenderer(), comboEditor) {
			private FTPFileTreeNode lastValue;

			public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
					boolean leaf, int row) {
				// Remembers the node being edited so getCellEditorValue knows which remote path to
				// rename. The editor is started with the node's text rather than the node itself.
				this.lastValue = (FTPFileTreeNode) value;
				EditorContainer comp = (EditorContainer) super.getTreeCellEditorComponent(tree, this.lastValue.getText(),
						isSelected, expanded, leaf, row);
				JTextField textField = (JTextField) comp.getComponent(0);
				// Pre-selects the whole name so typing replaces it.
				textField.setSelectionStart(0);
				textField.setSelectionEnd(textField.getText().length());

				return comp;
			}

			public boolean isCellEditable(EventObject evt) {
				return super.isCellEditable(evt);
			}

			// Keeps the old path up to and including its last slash and appends the typed name.
			// For example, /Video/old.avi and new.avi give /Video/new.avi. An empty entry skips
			// the rename. A failed rename is only printed, and the node keeps its old name.
			public Object getCellEditorValue() {
				String newvalue = this.realEditor.getCellEditorValue().toString();
				if (!newvalue.equals("")) {
					String oriName = this.lastValue.getFileSystemPath();
					int idx = oriName.lastIndexOf("/");
					String newName = idx != -1 ? oriName.substring(0, idx + 1) : "";
					newName += newvalue;
					try {

						FTPBrowserPanel.this.ftp.rename(oriName, newName);
						this.lastValue.setName(newvalue);
						((DefaultTreeModel) FTPBrowserPanel.this.ftpFileTree.getModel()).nodeStructureChanged(this.lastValue);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// Returns the node's existing user object, so when the tree model stores the
				// edited value the node keeps its FTPFile instead of receiving the typed string.
				return this.lastValue.getUserObject();
			}
		};
		this.ftpFileTree.setCellEditor(editor);
	}

	void processTablePopupMenu(MouseEvent e) {
		// Row indexes are captured when the menu opens, and each menu action later works on those
		// indexes.
		final int[] indexes = this.processTable.getSelectedRows();
		JPopupMenu processMenu = new JPopupMenu();
		JMenuItem del = new JMenuItem("Supprimer");
		del.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Walks from the highest index down so that removing a row does not shift rows
				// still to be processed. For example, with rows 1 and 3, row 3 goes first and row
				// 1 keeps its index.
				for (int i = indexes.length - 1; i >= 0; i--) {
					FTPTransfertAction act = FTPTransfertMgr.shareInstance().getTransfertAction(indexes[i]);
					// 1 : en cours, 2 : annulé
					if (act.getState() == 1) {
						act.setState(2);
					}
					// Suppression du tableau répertoriant les taches
					FTPTransfertMgr.shareInstance().remove(act);
					((FTPTransfertTableModel) FTPBrowserPanel.this.processTable.getModel()).fireTableDataChanged();
				}
			}
		});

		del.setEnabled(this.processTable.getSelectedRowCount() != 0);
		processMenu.add(del);

		JMenuItem cancel = new JMenuItem("Annuler");
		cancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Marks each captured action cancelled. Because of the enabling rule below, this
				// runs only for a single running transfer.
				for (int i = 0; i < indexes.length; i++) {
					FTPTransfertAction act = FTPTransfertMgr.shareInstance().getTransfertAction(indexes[i]);
					act.setState(2);
					FTPBrowserPanel.this.processTable.repaint();
				}
			}
		});

		// Short-circuit evaluation reads indexes[0] only when exactly one row is selected.
		cancel.setEnabled(this.processTable.getSelectedRowCount() == 1
				&& FTPTransfertMgr.shareInstance().getTransfertAction(indexes[0]).getState() == 1);
		processMenu.add(cancel);

		JMenuItem reinit = new JMenuItem("R\u00e9initialiser");
		reinit.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < indexes.length; i++) {
					FTPTransfertAction act = FTPTransfertMgr.shareInstance().getTransfertAction(indexes[i]);
					// Clears the progress and the start time before putting the action back in the
					// waiting state, so the retry starts from zero.
					act.setTransfertLength(0L);
					act.setStartTime(0L);
					// Remise en attente
					act.setState(0);
					// Passes the action itself to its observers, such as the table model, which
					// triggers their update methods.
					act.notifyObservers(act);
					FTPBrowserPanel.this.processTable.repaint();
				}
			}
		});
		// 3 : en échec, 2 : annulé
		reinit.setEnabled(this.processTable.getSelectedRowCount() == 1
				&& (FTPTransfertMgr.shareInstance().getTransfertAction(indexes[0]).getState() == 3 
				|| FTPTransfertMgr.shareInstance().getTransfertAction(indexes[0]).getState() == 2));
		processMenu.addSeparator();
		processMenu.add(reinit);

		processMenu.show(this.processTable, e.getX(), e.getY());
	}

	void deleteFiles() {
		// Asks for confirmation separately for each selected node, so the user can refuse some
		// entries and accept others.
		TreePath[] selPath = this.ftpFileTree.getSelectionPaths();
		for (int i = 0; selPath != null && i < selPath.length; i++) {
			FTPFileTreeNode node = (FTPFileTreeNode) selPath[i].getLastPathComponent();
			String path = node.getFileSystemPath();

			String message = "Vous \u00eates sur le point de supprimer '" + path + "'.\n";
			message += "ATTENTION ! Cette op\u00e9ration est irr\u00e9versible.\n";
			message += "Etes vous s\u00fbr de vous ?";
			int response = JOptionPane.showConfirmDialog(this.ftpFileTree, message, "Effacer du disque dur ?",
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (response == JOptionPane.YES_OPTION) {
				// Directories and files go through different calls on ftp, chosen from the node's
				// FTPFile.
				boolean isDir = ((FTPFile) node.getUserObject()).isDirectory();
				try {
					// The parent is read before removeFromParent detaches the node, and it is then
					// used to refresh that part of the tree.
					FTPFileTreeNode pnode = (FTPFileTreeNode) node.getParent();
					if (isDir) {
						this.ftp.deleteDir(path);
					} else {
						this.ftp.deleteFile(path);
					}
					node.removeFromParent();
					((DefaultTreeModel) this.ftpFileTree.getModel()).nodeStructureChanged(pnode);
					// Recomputes the used space after a successful delete, so the
					// updateToolbarState call just after shows the new size. On failure the trace
					// is printed and the tree is left unchanged.
					this.ftp.updateFbhdSize();
					updateToolbarState();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

	}

	/**
	 * Ajouter un nouveau média
	 */
	void addNew() {
		// Opens one edit dialog per selected remote file and inserts the media item only when that
		// dialog returns OK. Database errors are printed, and the next file is still processed.
		TreePath[] selPath = this.ftpFileTree.getSelectionPaths();
		for (int i = 0; selPath != null && i < selPath.length; i++) {
			FTPFileTreeNode node = (FTPFileTreeNode) selPath[i].getLastPathComponent();
			String fileName = node.getFileSystemPath();

			// Builds an ftp URL from the fixed user name, the configured password, the configured
			// host and the remote path. The path starts with a slash, as built by the tree nodes.
			String urlMedia = "ftp://freebox:" + HPConf.getString(HPConf.FTP_PASSWD) + "@"
					+ HPConf.getString(HPConf.FTP_HOST) + fileName;

			Film mediaItem = new Film();
			mediaItem.setPath(urlMedia);
			// Uses IOUtil.getFileName on the base name of the remote path as the default title.
			mediaItem.setTitle(IOUtil.getFileName(new File(fileName).getName()));
			Vector<MediaItem> items = new Vector<MediaItem>();
			items.add(mediaItem);

			MediaItemEditDialog dial = new MediaItemEditDialog((Frame) SwingUtilities.getWindowAncestor(this.ftpFileTree));

			if (dial.edit(items, true) == JOptionPane.OK_OPTION) {
				try {
					HPDB.insertMedia(mediaItem);
				} catch (Exception ex) {
					System.out.println("HPDB.insertMedia error: " + ex.getMessage());
				}
			}

		}
	}

	/**
	 * Jouer les médias sélectionnés
	 */
	void playMedias() {

		// Collects the selected remote files, in selection order, as Film items with ftp URLs
		// built the same way as in addNew.
		Vector<MediaItem> medias = new Vector<MediaItem>();

		TreePath[] selPath = this.ftpFileTree.getSelectionPaths();
		for (int i = 0; selPath != null && i < selPath.length; i++) {
			FTPFileTreeNode node = (FTPFileTreeNode) selPath[i].getLastPathComponent();
			String fileName = node.getFileSystemPath();

			String urlMedia = "ftp://freebox:" + HPConf.getString(HPConf.FTP_PASSWD) + "@"
					+ HPConf.getString(HPConf.FTP_HOST) + fileName;

			Film mediaItem = new Film();
			mediaItem.setPath(urlMedia);
			mediaItem.setTitle(IOUtil.getFileName(new File(fileName).getName()));

			medias.add(mediaItem);
		}

		// The first selected item is the one played first, so at least one file must be selected.
		// The play actions are only enabled in that case. When the built-in player is not allowed,
		// an external player is launched instead.
		if (!MediaPlayerFrame.isAllowed()) {
			launchExternalPlayer(medias.get(0), medias);
		} else {
			MediaPlayerFrame.playMedia(medias.get(0), medias);
		}
	}

	/**
	 * Rafraîchir le tree view
	 */
	void refresh() {

		// Each selected node is reset so its children are fetched again. The root, whose user
		// object is the FTPBrowser, also has its disk size recomputed.
		TreePath[] selPath = this.ftpFileTree.getSelectionPaths();
		if (selPath != null) {
			for (int i = 0; i < selPath.length; i++) {
				FTPFileTreeNode node = (FTPFileTreeNode) selPath[i].getLastPathComponent();
				node.reset();

				if (node.getUserObject() instanceof FTPBrowser) {
					FTPBrowser ftp = (FTPBrowser) node.getUserObject();
					try {
						ftp.updateFbhdSize();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// An expanded node is collapsed before the structure change and then expanded
				// again, so the freshly fetched children are shown without the user reopening it.
				boolean expendedPath = this.ftpFileTree.isExpanded(selPath[i]);
				if (expendedPath) {
					this.ftpFileTree.collapsePath(selPath[i]);
				}
				((DefaultTreeModel) this.ftpFileTree.getModel()).nodeStructureChanged(node);

				if (expendedPath) {
					this.ftpFileTree.expandPath(selPath[i]);
				}
			}
		} else {
			// Refreshing with no selection reconnects and rebuilds the whole remote tree.
			initFTPConnection(true);
		}
	}

	void processFTPTreePopupMenu(MouseEvent e) {
		// The selection is captured when the menu opens and is reused later by the folder creation
		// action.
		final TreePath[] selPath = this.ftpFileTree.getSelectionPaths();

		JPopupMenu ftpMenu = new JPopupMenu();
		JMenuItem del = new JMenuItem("Supprimer");
		del.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				deleteFiles();
			}
		});
		del.setEnabled(this.ftpFileTree.getSelectionCount() != 0);
		ftpMenu.add(del);

		JMenuItem rename = new JMenuItem("Renommer");
		rename.setAccelerator(KeyStroke.getKeyStroke("F2"));
		rename.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				FTPBrowserPanel.this.ftpFileTree.setEditable(true);
				FTPBrowserPanel.this.ftpFileTree.startEditingAtPath(FTPBrowserPanel.this.ftpFileTree.getSelectionPath());
			}
		});
		rename.setEnabled(this.ftpFileTree.getSelectionCount() == 1
				&& ((FTPFileTreeNode) selPath[0].getLastPathComponent()).canRename());
		ftpMenu.add(rename);

		JMenuItem createDir = new JMenuItem("Cr\u00e9er un dossier");
		createDir.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Creates a folder under each captured path with a fixed default name, then
				// reloads that node so the new folder appears. This is enabled only for a single
				// selected directory.
				for (int i = 0; i < selPath.length; i++) {
					FTPFileTreeNode node = (FTPFileTreeNode) selPath[i].getLastPathComponent();
					String path = node.getFileSystemPath();

					try {
						FTPBrowserPanel.this.ftp.makeDirectory(path, "Nouveau dossier");
						node.reset();
						((DefaultTreeModel) FTPBrowserPanel.this.ftpFileTree.getModel()).nodeStructureChanged(node);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
		createDir.setEnabled(this.ftpFileTree.getSelectionCount() == 1
				&& ((FTPFile) ((FTPFileTreeNode) selPath[0].getLastPathComponent()).getUserObject()).isDirectory());
		ftpMenu.addSeparator();
		ftpMenu.add(createDir);

		// Same all-files rule as updateToolbarState. An empty selection leaves the flag false.
		boolean allIsFile = selPath != null;
		for (int i = 0; selPath != null && i < selPath.length; i++) {
			allIsFile &= ((FTPFile) ((FTPFileTreeNode) selPath[i].getLastPathComponent()).getUserObject()).isFile();
		}

		JMenuItem refMedia = new JMenuItem("Ajouter dans le Media Center");
		refMedia.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				addNew();
			}
		});
		refMedia.setEnabled(this.ftpFileTree.getSelectionCount() > 0 && allIsFile);

		ftpMenu.addSeparator();
		ftpMenu.add(refMedia);

		// The play entry is only added when the built-in player is allowed. The add-to-library
		// entry is always added.
		if (MediaPlayerFrame.isAllowed()) {
			JMenuItem playMedia = new JMenuItem("Voir le m\u00e9dia");
			playMedia.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					playMedias();
				}
			});
			playMedia.setEnabled(this.ftpFileTree.getSelectionCount() > 0 && allIsFile);
			ftpMenu.add(playMedia);
		}

		JMenuItem refresh = new JMenuItem("Actualiser");
		refresh.setAccelerator(KeyStroke.getKeyStroke("F5"));
		refresh.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		refresh.setEnabled(true);

		ftpMenu.addSeparator();
		ftpMenu.add(refresh);

		ftpMenu.show(this.ftpFileTree, e.getX(), e.getY());

	}

	/**
	 * Each tree is a drag source for the other tree's drop target. The remote tree accepts local
	 * files, and the local tree accepts dragged remote path strings.
	 */
	private void initDragDrop() {
		this.localFileTree.setDragEnabled(true);
		this.ftpFileTree.setDropTarget(createFTPDropTarget());
		this.ftpFileTree.setDragEnabled(true);
		this.localFileTree.setDropTarget(createLocalDropTarget());
	}

	FileSystemDropTarget createFTPDropTarget() {
		// Accepts both a file list and plain text, so files dropped from outside the program and
		// paths dragged from the local tree both start uploads.
		return new FileSystemDropTarget(new DataFlavor[] { DataFlavor.stringFlavor, DataFlavor.javaFileListFlavor }) {
			public static final long serialVersionUID = 1L;

			public void transfertDrop(Transferable tr, FileSystemTreeNode dropNode) {
				try {
					List<File> list = null;
					String targetPath = dropNode.getFileSystemPath();
					// A file list is used as given. Text is split on newlines, only paths that
					// exist locally are kept, and each kept file is followed by the subtitle file
					// that SubtitleUtil finds for it, if any.
					if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
						list = (List<File>) tr.getTransferData(DataFlavor.javaFileListFlavor);
					} else if (tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
						String srcPath = (String) tr.getTransferData(DataFlavor.stringFlavor);
						String[] paths = srcPath.indexOf("\n") != -1 ? srcPath.split("\n") : new String[]{srcPath};
						list = new ArrayList<File>();
						for (int i = 0; i < paths.length; i++) {
							File file = new File(paths[i]);
							if (file.exists()) {
								list.add(file);
								if (SubtitleUtil.getSubTitleFile(file.getAbsolutePath()) != null){
									list.add(new File (SubtitleUtil.getSubTitleFile(file.getAbsolutePath())));
								}
							}
						}

					}
					if (list != null) {
						for (File file : list) {
							// Every file goes into the drop node's path, so dropping /home/u/a.avi
							// on /Video queues /Video/a.avi. An unsupported flavor is ignored
							// without any message.
							String targetFile = targetPath + "/" + file.getName();
							FTPBrowserPanel.this.transfert(file, targetFile);
						}
					}
				} catch (UnsupportedFlavorException e) {

				} catch (IOException e) {
					System.out.println("Erreur lors du transpfert FTP: " + e.getMessage());
				}
			}
		};
	}

	FileSystemDropTarget createLocalDropTarget() {
		return new FileSystemDropTarget(new DataFlavor[] { DataFlavor.stringFlavor }) {
			public static final long serialVersionUID = 1L;

			public void transfertDrop(Transferable tr, FileSystemTreeNode dropNode) {
				try {
					String srcPath = null;
					// Only text is accepted. Each line is one path dragged from the remote tree.
					if (tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
						srcPath = (String) tr.getTransferData(DataFlavor.stringFlavor);
					}
					if (srcPath != null) {
						String[] paths = srcPath.indexOf("\n") != -1 ? srcPath.split("\n") : new String[]{srcPath};
						for (int i = 0; i < paths.length; i++) {
							// Lines that name an existing local file are skipped, so dragging
							// within the local tree starts nothing. Any other line is treated as a
							// remote path and downloaded under its base name into the drop node's
							// path.
							if (!new File(paths[i]).exists()) {
								int idx = paths[i].lastIndexOf("/");
								String fileName = idx != -1 ? paths[i].substring(idx + 1, paths[i].length()) : paths[i];
								FTPBrowserPanel.this.transfert(paths[i], new File(dropNode.getFileSystemPath(), fileName));
							}
						}
					}
				} catch (UnsupportedFlavorException e) {

				} catch (IOException e) {
					System.out.println("Erreur lors du transfert FTP: " + e.getMessage());
				}
			}
		};
	}

	// From local
	public void transfert(File src, String target) {
		// Queues an upload. The local file size sets the total length that progress is measured
		// against.
		FTPTransfertAction act = new FTPTransfertAction(src, target);
		act.setTotalLength(src.length());
		FTPTransfertMgr.shareInstance().add(act);
		// The table model observes the action to show its progress. fireTableDataChanged makes the
		// new row appear right away.
		act.addObserver((FTPTransfertTableModel) this.processTable.getModel());
		((FTPTransfertTableModel) this.processTable.getModel()).fireTableDataChanged();
		act.addObserver(new Observer() {

			public void update(Observable arg0, Object arg1) {
				FTPTransfertAction act = (FTPTransfertAction) arg0;
				// 4 : transfert terminé
				if (act.getState() == 4) {
					try {
						FTPBrowserPanel.this.ftp.updateFbhdSize();
						String str = act.getFtpPath();
						// Cuts the remote path at its last slash to find the parent folder. For
						// example, /Video/a.avi gives /Video, the node to reload.
						str = str.substring(0, str.lastIndexOf("/"));

						FTPFileTreeNode root = (FTPFileTreeNode) FTPBrowserPanel.this.ftpFileTree.getModel().getRoot();
						FileSystemTreeNode node = (FileSystemTreeNode) root.getChildNode(str);

						// If the parent node is found, it is reset so the new file appears. The
						// toolbar update then refreshes the disk bar with the size recomputed just
						// above.
						if (node != null) {
							node.reset();
							((DefaultTreeModel) FTPBrowserPanel.this.ftpFileTree.getModel()).nodeStructureChanged(node);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					updateToolbarState();
				}
			}
		});
	}

	// To local
	public void transfert(String src, File target) {
		// Queues a download. If the remote size cannot be read, the error is ignored and the total
		// length stays at whatever the constructor set.
		FTPTransfertAction act = new FTPTransfertAction(src, target);
		try {
			act.setTotalLength(this.ftp.getFileSize(src));
		} catch (Exception e1) {
		}
		FTPTransfertMgr.shareInstance().add(act);
		act.addObserver((FTPTransfertTableModel) this.processTable.getModel());
		((FTPTransfertTableModel) this.processTable.getModel()).fireTableDataChanged();
		act.addObserver(new Observer() {

			public void update(Observable arg0, Object arg1) {
				FTPTransfertAction act = (FTPTransfertAction) arg0;
				// 4 : transfert terminé
				if (act.getState() == 4) {
					try {

						FileSystemTreeNode root = (FileSystemTreeNode) FTPBrowserPanel.this.localFileTree.getModel().getRoot();
						// On completion, the local node for the downloaded file's parent directory
						// is found and reloaded so the new file shows up.
						FileSystemTreeNode node = (FileSystemTreeNode) root.getChildNode(act.getLocalFile().getParentFile()
								.getAbsolutePath());

						if (node != null) {
							node.reset();
							((DefaultTreeModel) FTPBrowserPanel.this.localFileTree.getModel()).nodeStructureChanged(node);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * The external player process last started by this panel. It is destroyed before a new one is
	 * launched, so at most one runs from here.
	 */
	Process vlcprocess = null;
	/**
	 * Writes a temporary UTF-8 M3U playlist with the chosen item first and the other items after
	 * it in list order, skipping the chosen item by identity. It then starts the player, whose
	 * file is given by VLCControl, with the playlist path as its argument. Any Exception reaching
	 * the outer handler is printed and shown to the user in an error dialog.
	 */
	void launchExternalPlayer(MediaItem item, Vector<MediaItem> medias) {
		try {
			VLCControl control = new VLCControl();
			File vlcExeFile = control.getVLCExeFile();

			File tmpm3u = File.createTempFile("hpplaylist", ".m3u");
			// The playlist is deleted when the JVM exits, so the player can still read it while it
			// runs.
			tmpm3u.deleteOnExit();
			PrintStream m3u = new PrintStream(new FileOutputStream(tmpm3u), true, "UTF-8");

			m3u.println("#EXTINF:0," + item.getTitle());
			m3u.println(item.getPlayPath());

			String vlcpath = IOUtil.filePath(vlcExeFile.getAbsolutePath());
			for (int i = 0; i < medias.size(); i++) {
				MediaItem it = medias.get(i);
				if (it != item) {
					m3u.println("#EXTINF:" + i + "," + it.getTitle());
					m3u.println(it.getPlayPath());
				}
			}
			m3u.close();
			try {
				if (vlcprocess != null)
					vlcprocess.destroy();
				// The command line is the player path, a space and the playlist path, passed to
				// IOUtil.exec as one string.
				vlcpath += " " + tmpm3u.getAbsolutePath();
				vlcprocess = IOUtil.exec(vlcpath);
				// Closes the child's input and drains its output and error streams on two threads,
				// so the child cannot block when its output pipes fill.
				vlcprocess.getOutputStream().close();

				new Thread(new StreamCopier(new BufferedInputStream(vlcprocess.getInputStream()), System.out),
						"VLC stdout dumper").start();
				new Thread(new StreamCopier(new BufferedInputStream(vlcprocess.getErrorStream()), System.out),
						"VLC stderr dumper").start();

			} catch (IOException e) {
				System.out.println("Erreur lors du d\u00e9marrage de VLC: " + e.getMessage());
				// Rethrows the start failure as VLCControl.VLCStartException, with the IOException
				// as its cause.
				throw new VLCControl.VLCStartException("Error starting VLC", e);
			}
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Impossible de lancer le lecteur externe.", "HomePlayer",
					JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * One JProgressBar instance is reused for every progress cell. Each call only sets the value,
	 * which must be an Integer within the range given at construction, here 0 to 100.
	 */
	class ProgressBarRenderer extends JProgressBar implements TableCellRenderer {
		public static final long serialVersionUID = 1L;

		/**
		 * Constructor
		 */
		public ProgressBarRenderer() {
			super();
		}

		/**
		 * Constructor
		 */
		public ProgressBarRenderer(int min, int max) {
			super(min, max);
		}

		/**
		 * Constructor
		 */
		public ProgressBarRenderer(int orient, int min, int max) {
			super(orient, min, max);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			setValue(((Integer) value).intValue());
			return this;
		}
	}

}
