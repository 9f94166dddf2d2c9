/*
 * A Swing window that searches online music by artist or title, shows each search in its own
 * result tab, and lets the user play results or add them to saved playlists. One shared frame is
 * built on the first showFrame call and gets its bounds from the user config; close stops the
 * current search and the player, then saves bounds and visibility. Each search creates a table, a
 * tab and a SearchThread. That thread's worker fills a shared vector while the SearchThread polls
 * its size and reports new rows to the table model. Tab icons pair a close button with a searching
 * indicator that is cleared when the search ends. Every action looks up its Music through the
 * table's sorter, which maps view rows to model rows.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.Music;
import org.galbetec.ihm.mediaplayer.SmallPlayerPanel;
import org.galbetec.util.Config;
import org.galbetec.util.CoverFromSlothRadio;
import org.galbetec.util.ID3TagAccessor;
import org.galbetec.util.IOUtil;
import org.galbetec.util.UserConfig;
import org.galbetec.util.mod.MusicStreamModule;
import org.galbetec.util.mod.VattozProvider;

public class MusicOnWEBEditorFrame extends DecoratedFrame {
    public static final long serialVersionUID = 1L;

    /**
     * Set while the frame is being built, so a call to showFrame during construction returns
     * without building a second frame.
     */
    static boolean locked = false;

    /**
     * The single frame, null until the first showFrame call creates it.
     */
    static MusicOnWEBEditorFrame instance = null;

    public static MusicOnWEBEditorFrame getFrame() {
        return instance;
    }

    public static void start() {
        showFrame();
    }

    /**
     * On the first call this creates the frame and applies its saved bounds, and any exception
     * there ends the JVM with status -1. Later calls only make the existing frame visible and
     * bring it to the front.
     */
    public static void showFrame() {
        if (instance == null) {
            if (locked)
                return;

            locked = true;
            try {
                instance = new MusicOnWEBEditorFrame();
                instance.loadContext(UserConfig.shareInstance());
            } catch (Exception e) {
                System.out.println("Unable to launch SeeqpodEditorFrame");
                e.printStackTrace();
                System.exit(-1);
            }
            locked = false;
        }

        instance.setVisible(true);
        instance.toFront();
    }

    public MusicOnWEBEditorFrame() {
        pack();
    }

    /**
     * The search tabs fill the centre and the player, when one exists, sits at the bottom.
     */
    protected void initComponents() {
        setIconImage(new ImageIcon(this.getClass().getResource("/org/galbetec/ihm/images/homeplayer.gif")).getImage());

        setTitle("Music On WEB");

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(new Color(19,21,18));

        tabmain = new JTabbedPane();
        tabmain.add(makeSearchPanel());
        tabmain.setTitleAt(0, "Rechercher");

        panel.add(tabmain, BorderLayout.CENTER);

        // On macOS no player is created, so playerPanel stays null and playMusic does nothing.
        if (!IOUtil.isMac()) {
            // Errors as well as exceptions are caught, so a player that cannot be built leaves the
            // rest of the frame usable without it.
            try {
                playerPanel = new SmallPlayerPanel();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }

        if (playerPanel != null)
            panel.add(playerPanel, BorderLayout.SOUTH);
        getInnerPanel().setViewPort(panel);
        // Matches the default bounds used by loadContext.
        getInnerPanel().setPreferredSize(new Dimension(712,400));
    }

    protected JPanel makeSearchPanel() {
        JPanel panel = new JPanel(new BorderLayout(10, 10));

        JPanel topPanel = new JPanel(new BorderLayout(5, 5));

        topPanel.add(new JLabel("Entrer le nom d'un artiste ou le titre d'une chanson:"), BorderLayout.NORTH);

        JPanel searchPanel = new JPanel(new BorderLayout(5, 5));

        searchTxt = new HPTextField();
        // Enter in the field and the button run the same search. The field is cleared only after
        // searchMusics returns, so that method can still read the text for the tab title.
        searchTxt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                searchMusics(searchTxt.getText());
                searchTxt.setText("");
            }
        });

        searchPanel.add(searchTxt, BorderLayout.CENTER);

        searchBtn = new JButton("rechercher");
        searchBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                searchMusics(searchTxt.getText());
                searchTxt.setText("");
            }
        });

        JPanel subSearchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        subSearchPanel.add(searchBtn);

        searchPanel.add(subSearchPanel, BorderLayout.EAST);

        topPanel.add(searchPanel, BorderLayout.CENTER);

        panel.add(topPanel, BorderLayout.NORTH);

        tabresult = new JTabbedPane();
        // When a result tab is removed, the SearchThread stored on its scroll pane is stopped, but
        // only if it is the current search.
        tabresult.addContainerListener(new ContainerAdapter() {
            public void componentRemoved(ContainerEvent e) {
                JComponent component = (JComponent) e.getChild();
                SearchThread searchThread = (SearchThread) component.getClientProperty("SEARCHTHREAD");
                if (searchThread == seachThread) {
                    searchThread.stopSearch();
                }
            }
        });

        panel.add(tabresult, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Runs one search. It starts a worker thread that fills medias, installs a sorted model over
     * that vector on the result table, then polls the vector and reports new rows until the worker
     * is done.
     */
    class SearchThread extends Thread {
        String pattern;

        JTable resultTable;

        /**
         * Shared by the worker that appends results, this polling thread and the table model that
         * reads rows; Vector's methods are synchronized.
         */
        Vector<MediaItem> medias = new Vector<MediaItem>();

        /**
         * The worker thread, null until run starts, so a stopSearch call before that does nothing.
         */
        Thread thread;

        /**
         * Position of this search's tab when it was created. It is checked against the tab count
         * before each title change because tabs can be closed meanwhile.
         */
        int index;

        public SearchThread(String pattern, JTable resultTable, int index) {
            this.pattern = pattern;
            this.resultTable = resultTable;
            this.index = index;
        }

        public void stopSearch() {
            if (thread != null)
                thread.interrupt();
        }

        /**
         * Volatile because the worker writes it and this thread reads it in its loop.
         */
        volatile boolean search = false;

        public void run() {
            thread = new Thread(new Runnable() {
                public void run() {
                    VattozProvider srv = new VattozProvider();
                    srv.getPlaylist(medias, pattern, -1);
                    search = false;
                }

            });
            // Set before the worker starts, so the worker's false always comes after it.
            search = true;
            thread.start();

            // Column 0 has no getter because the model supplies the play icon there. The other
            // columns read Music values through the named getters, and the bitrate column shows
            // getTime, which the Info action fills with the bitrate.
            PlayableMediaItemTableModel model = new PlayableMediaItemTableModel(medias, new String[] { "", "Titre", "Artiste", "Album", "BiteRate" },
                            new String[] { null, "getTitle", "getArtist", "getAlbum", "getTime" }, new String[] { null, null, null, null, null }

            );

            TableSorter sorter = new TableSorter(model, resultTable.getTableHeader());
            resultTable.setModel(sorter);

            sorter.setSortingStatus(0, 0);

            // Fixes the icon column at 26 pixels so it cannot be resized.
            resultTable.getColumnModel().getColumn(0).setMinWidth(26);
            resultTable.getColumnModel().getColumn(0).setMaxWidth(26);
            resultTable.getColumnModel().getColumn(0).setPreferredWidth(26);
            resultTable.getColumnModel().getColumn(0).setWidth(26);
            resultTable.getColumnModel().getColumn(0).setCellRenderer(new PlayableRenderer());

            int count = medias.size();
            // Runs until the worker finishes and clears search, or until this thread itself is
            // interrupted.
            while (!isInterrupted() && search) {
                // Example: count is 3 and the vector now holds 7 items, so fin is 3, lin is 7,
                // count becomes 7 and the tab reads "pattern (7)".
                if (medias.size() != count) {
                    final int fin = count;
                    final int lin = count + (medias.size() - count);
                    count = medias.size();

                    // Table change events are posted to the event dispatch thread, not fired from
                    // this thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            ((PlayableMediaItemTableModel) ((TableSorter) resultTable.getModel()).getTableModel()).fireTableRowsInserted(fin, lin);
                        }
                    });

                    if (index < tabresult.getTabCount()) {
                        tabresult.setTitleAt(index, pattern + " (" + medias.size() + ")");
                        tabresult.repaint();
                    }
                    // The one-second pause happens only after a batch of new rows has been
                    // reported.
                    try {
                        sleep(1000);
                    } catch (Exception e) {
                    }
                }
            }

            // Shows the final result count once polling stops.
            if (index < tabresult.getTabCount()) {
                tabresult.setTitleAt(index, pattern + " (" + medias.size() + ")");
            }

            // Stops the worker in case the loop ended through this thread's interrupt while the
            // worker was still running.
            thread.interrupt();
            // Removes the searching indicator, leaving only the close button in the tab icon.
            if (index < tabresult.getTabCount()) {
                ((TabCloseIcon) tabresult.getIconAt(index)).setIcon(null);
            }

            ((TableSorter) resultTable.getModel()).fireTableDataChanged();
            tabresult.repaint();
        }
    }

    /**
     * Centres and draws Icon values, such as the play icon in column 0. Any other value is
     * rendered the default way.
     */
    public class PlayableRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (value instanceof Icon) {
                setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
                this.setIcon((Icon) value);
                return this;
            }
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

    /**
     * A media model that returns the same play icon for column 0 of every row.
     */
    public class PlayableMediaItemTableModel extends MediaItemTableModel {
        private static final long serialVersionUID = 1L;

        Icon playImage = new ThemeIcon("play.gif");

        public PlayableMediaItemTableModel(Vector<MediaItem> items, String[] columnNames, String[] getterMethodNames, String[] setterMethodNames) {
            super(items, columnNames, getterMethodNames, setterMethodNames);
        }

        public Object getValueAt(int row, int column) {
            if (column == 0)
                return playImage;
            return super.getValueAt(row, column);
        }
    }
    SmallPlayerPanel playerPanel;

    JButton searchBtn;

    JTextField searchTxt;

    JTabbedPane tabresult, tabmain;

    /**
     * The most recent search. Only this one is stopped by a new search, by close, or by removing
     * its tab.
     */
    SearchThread seachThread = null;

    /**
     * Converts a view row to a model row through the sorter, then casts the item to Music, so the
     * table must hold Music items behind a TableSorter.
     */
    Music getMediaAtRow(JTable table, int row) {
        TableSorter sorter = (TableSorter) table.getModel();
        int rowselect = sorter.modelIndex(row);
        Music music = (Music) ((MediaItemTableModel) sorter.getTableModel()).getMediaItem(rowselect);
        return music;
    }

    /**
     * An empty pattern is ignored and no tab is created.
     */
    private void searchMusics(String pattern) {
        if (pattern.equals(""))
            return;

        final JTable playTable = new JTable();
        // double click on the first column plays the music
        playTable.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                // Only a double press in the icon column plays the row. Double presses in other
                // columns are ignored.
                if (evt.getClickCount() == 2 && evt.getID() == MouseEvent.MOUSE_PRESSED) {
                    int rowselect = ((JTable) evt.getComponent()).getSelectedRow();
                    if (rowselect != -1) {
                        int column = ((JTable) evt.getComponent()).columnAtPoint(evt.getPoint());
                        Music music = getMediaAtRow((JTable) evt.getComponent(), rowselect);

                        if (column == 0)
                            playMusic(music);
                    }
                }
            }
        });

        // Popup triggers are checked on both press and release because platforms differ on which
        // event opens the menu.
        playTable.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    searchTablePopupMenu(e);
                }
            }

            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    searchTablePopupMenu(e);
                }
            }
        });

        JScrollPane scrollPane = new JScrollPane(playTable);
        scrollPane.setPreferredSize(new Dimension(500, 400));

        tabresult.add(scrollPane);
        // The new tab is the last one. For example, with 3 tabs it is at index 2, which becomes
        // the title, icon and SearchThread index.
        int count = tabresult.getComponentCount();
        tabresult.setTitleAt(count - 1, searchTxt.getText());
        tabresult.setIconAt(count - 1, new TabCloseIcon(new ImageIcon(TabCloseIcon.class.getResource("images/searching.gif"))));
        tabresult.setSelectedIndex(count - 1);

        // The previous search is interrupted before the new one starts.
        if (seachThread != null)
            seachThread.stopSearch();

        seachThread = new SearchThread(pattern, playTable, count - 1);
        seachThread.start();

        // Stored on the scroll pane so the tab removal listener can find this search's thread.
        scrollPane.putClientProperty("SEARCHTHREAD", seachThread);
    }

    void searchTablePopupMenu(MouseEvent e) {
        final JTable table = (JTable) e.getComponent();
        // The selection is captured when the menu opens; Info and Ecouter use these rows, while
        // the playlist actions read the selection again when clicked.
        final int[] indexes = table.getSelectedRows();

        JPopupMenu processMenu = new JPopupMenu();

        JMenu addPlaylistMenu = new JMenu("Ajouter à");

        JMenuItem addNewItem = new JMenuItem("Nouvelle sélection...");
        addNewItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                addNewPlaylist(table);
            }
        });
        addPlaylistMenu.add(addNewItem);
        addPlaylistMenu.addSeparator();
        // One menu item per existing playlist. Its action command carries the playlist name, which
        // is looked up again when the item is clicked.
        for (int i = 0; i < MusicStreamModule.shareInstance().getPlaylists().size(); i++) {
            MediaPlayList playlist = (MediaPlayList) MusicStreamModule.shareInstance().getPlaylists().elementAt(i);
            JMenuItem playlistItem = new JMenuItem(playlist.getName());
            playlistItem.setActionCommand(playlist.getName());
            playlistItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    moveItemToPlayList(table, ae.getActionCommand());
                }
            });
            addPlaylistMenu.add(playlistItem);
        }
        processMenu.add(addPlaylistMenu);

        processMenu.addSeparator();

        JMenuItem info = new JMenuItem("Info TagID3");
        info.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Runs on a separate thread because it loads pages and tags from the network.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        for (int i = 0; i < indexes.length; i++) {
                            Music music =getMediaAtRow(table, indexes[i]);
                            String urlPath = music.getPlayPath();
                            // For paths with this marker, the play path is fetched as a playlist
                            // page; the #EXTM3U header is then removed and the rest trimmed to get
                            // the stream URL.
                            if(music.getPath().indexOf("http://homeplayer")!=-1) {
                            	urlPath = IOUtil.loadURLPage(urlPath);
                            	urlPath = urlPath.replaceAll("#EXTM3U","");
                            	urlPath = urlPath.trim();
                            }
                            
                            ID3TagAccessor tag = ID3TagAccessor.loadFromURL(urlPath)	;
                            // The bitrate is always stored in the time field. Album, artist and
                            // title are replaced only when both the tag's artist and title are
                            // non-empty.
                            if(tag!=null) {
                            	music.setTime(Integer.toString(tag.getBitRate()));
                            	if(!tag.getArtiste().equals("") && !tag.getTitle().equals("")){
                            		music.setAlbum(tag.getAlbum());
                            		music.setArtist(tag.getArtiste());
                            		music.setTitle(tag.getTitle());
                            	}
                            }
                            
                            ((TableSorter) table.getModel()).fireTableCellUpdated(indexes[i], indexes[i]);
                        }
                    }
                });
                t.start();
            }
        });
        // Info is enabled when any row is selected, Ecouter only for exactly one row and only when
        // a player exists.
        info.setEnabled(table.getSelectedRowCount() != 0);
        processMenu.add(info);

        JMenuItem play = new JMenuItem("Ecouter");
        play.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Music music = getMediaAtRow(table, indexes[0]);
                playMusic(music);
            }
        });
        play.setEnabled(table.getSelectedRowCount() == 1 && playerPanel != null);

        processMenu.addSeparator();
        processMenu.add(play);
        processMenu.show(table, e.getX(), e.getY());
    }

    /**
     * For each selected row with a known artist and an icon path starting with "./", this looks up
     * a cover and stores the first image URL. No result or an error stores an empty string, which
     * no longer starts with "./", so that Music is not looked up again. Each row is then added to
     * the playlist, and the result of saving the playlist is returned.
     */
    protected boolean addMusicToPlayList(JTable table, MusicStreamModule.MusicStreamPlaylist playlist) {
        int[] indexes = table.getSelectedRows();
        for (int i = 0; i < indexes.length; i++) {
            Music music = getMediaAtRow(table, indexes[i]);
            if (!music.getArtist().equals("Inconnu") && music.getIcon().startsWith("./")) {
                String album = music.getAlbum();
                // An unknown album becomes an empty string, so the cover lookup uses the artist
                // alone.
                if (album.equals("Inconnu"))
                    album = "";
                String imageUrl = null;
                try {
                    CoverFromSlothRadio acc = new CoverFromSlothRadio(music.getArtist(), album, 1);
                    URL[] imageUrls = acc.getImages();
                    if (imageUrls != null && imageUrls.length >= 1) {
                        imageUrl = imageUrls[0].toExternalForm();
                    } else {
                        imageUrl = "";
                    }
                } catch (Exception e) {
                    System.out.println("updateCorver Error: " + music.getPath());
                    imageUrl = "";
                }
                music.setIcon(imageUrl);
            }
            playlist.addMusic(music);
        }
        MultiMediaManagerFrame.notifyTreeChanged(playlist);
        return MusicStreamModule.shareInstance().savePlaylist(playlist);
    }

    /**
     * Picks the first free numbered name. For example, if "Nouvelle sélection 1" and "2" exist,
     * the new playlist is named "Nouvelle sélection 3".
     */
    protected void addNewPlaylist(JTable table) {
        final MusicStreamModule.MusicStreamPlaylist playlist = new MusicStreamModule.MusicStreamPlaylist();
        int count = 1;
        String name = "Nouvelle sélection " + count;
        while (MusicStreamModule.shareInstance().getMediaPlayList(name) != null) {
            count++;
            name = "Nouvelle sélection " + count;
        }

        playlist.setName(name);

        // The playlist is registered with the module only if it was saved successfully.
        WaitDialog.show(this, "Ajout des medias dans '" + name + "' en cours...", new Runnable() {
            public void run() {
                if (addMusicToPlayList(table, playlist)) {
                    MusicStreamModule.shareInstance().addPlaylist(playlist);
                    MultiMediaManagerFrame.notifyTreeChanged(MusicStreamModule.shareInstance());
                }
            }
        });
    }

    /**
     * The playlist is looked up by name when the task runs; if it no longer exists, nothing is
     * added.
     */
    protected void moveItemToPlayList(JTable table, final String playListName) {
        WaitDialog.show(this, "Ajout des medias dans '" + playListName + "' en cours...", new Runnable() {
            public void run() {
                MusicStreamModule.MusicStreamPlaylist playlist = (MusicStreamModule.MusicStreamPlaylist) MusicStreamModule.shareInstance().getMediaPlayList(playListName);
                if (playlist != null)
                    addMusicToPlayList(table, playlist);
            }
        });
    }

    /**
     * Does nothing when no player was created.
     */
    void playMusic(Music music) {
        if (playerPanel != null) {
            playerPanel.setCurrentMusic(music);
            playerPanel.play();
        }
    }

    public void loadContext(Config config) {
        // Uses the "MP3Download" settings group and falls back to a 712x400 rectangle when no
        // bounds are stored.
        setBounds(config.get("MP3Download", "Bounds", new Rectangle(712,400)));
    }

    public void saveContext(Config config) {
        config.set("MP3Download", "Bounds", getBounds());
    }

    /**
     * Records the frame as not visible when it was never created, so loadContext will not open it
     * next time.
     */
    public static void saveContext() {
        UserConfig.shareInstance().set("MP3Download", "Visible", (getFrame() != null ? getFrame().isVisible() : false));

        if (getFrame() != null)
            getFrame().saveContext(UserConfig.shareInstance());
    }

    /**
     * Reopens the frame only if it was visible when the context was last saved.
     */
    public static void loadContext() {
        if (UserConfig.shareInstance().get("MP3Download", "Visible", false))
            showFrame();
    }

    /**
     * The search and the player are stopped before the settings are saved and the frame is closed.
     */
    public void close() {
        if (seachThread != null)
            seachThread.stopSearch();
        if (playerPanel != null) {
            playerPanel.stop();
        }
        saveContext();
        super.close();
    }

    /**
     * A tab icon that draws a close button with an optional second icon to its right. A mouse
     * release on the close button removes the selected tab.
     */
    public class TabCloseIcon implements Icon {
        private JTabbedPane mTabbedPane = null;

        private transient Rectangle cPosition = null;

        private Icon mIcon;

        private static final int SPACE = 2;

        public TabCloseIcon(Icon icon) {
            this();
            mIcon = icon;
        }

        private Icon cIcon = new ImageIcon(TabCloseIcon.class.getResource("/org/galbetec/ihm/images/closetab.gif"));

        public TabCloseIcon() {
        }

        public void setIcon(Icon icon) {
            mIcon = icon;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            // On first paint it registers a single mouse listener on the tabbed pane it is painted
            // in, so this icon must only be used on a JTabbedPane.
            if (mTabbedPane == null) {
                mTabbedPane = (JTabbedPane) c;
                mTabbedPane.addMouseListener(new MouseAdapter() {
                    public void mouseReleased(MouseEvent e) {
                        if (e.isConsumed())
                            return;

                        // cPosition holds where the close button was last painted. Releases
                        // outside that rectangle are ignored.
                        if (!(cPosition.contains(e.getX(), e.getY()))) {
                            return;
                        }
                        // The tab removed is the selected one, which triggers the tab removal
                        // listener set up in makeSearchPanel.
                        int index = mTabbedPane.getSelectedIndex();
                        mTabbedPane.remove(index);
                        e.consume();
                    }
                });
            }
            // The rectangle is recorded on every paint so hit testing follows the latest position
            // of the close button.
            cPosition = new Rectangle(x, y, cIcon.getIconWidth(), cIcon.getIconHeight());
            cIcon.paintIcon(c, g, x, y);
            if (mIcon != null)
                mIcon.paintIcon(c, g, x + SPACE + cIcon.getIconWidth(), y);
        }

        public int getIconWidth() {
            // Example: a 16-pixel close icon plus a 16-pixel indicator gives 16 + 2 + 16 = 34.
            // Without the indicator the width is just 16.
            return cIcon.getIconWidth() + ((mIcon != null) ? SPACE + mIcon.getIconWidth() : 0);
        }

        public int getIconHeight() {
            int closeHeight = cIcon.getIconHeight();
            int iconHeight = (mIcon != null) ? mIcon.getIconHeight() : 0;
            // The height is the taller of the two icons, so neither is clipped.
            return closeHeight > iconHeight ? closeHeight : iconHeight;
        }
    }
}
