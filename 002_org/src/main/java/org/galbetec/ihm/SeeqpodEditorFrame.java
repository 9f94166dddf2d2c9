/*
 * Provides a single search window for music: each query opens a result tab whose table fills while
 * a background search runs, and rows can be played in an embedded small player, refreshed from ID3
 * tags, or added to playlists of SeeqpodModule. showFrame builds the one instance, guarded by
 * locked, and restores its bounds from the user config; close stops the current search and the
 * player and saves the bounds and visibility. Within a search, a SearchThread starts a worker that
 * fills a shared Vector through SeeqpodService, while the SearchThread itself polls that Vector's
 * size and announces new rows on the event thread. Only the latest search is kept in seachThread,
 * and playerPanel may be null, which every play path checks.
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
import javax.swing.SwingConstants;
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
import org.galbetec.util.SeeqpodModule;
import org.galbetec.util.SeeqpodService;
import org.galbetec.util.UserConfig;

public class SeeqpodEditorFrame extends DecoratedFrame
{

	/** Numero de version de la classe */
	public static final long	serialVersionUID	= 1L;

	/**
	 * Set while the instance is being built, so a nested call to showFrame during construction or
	 * loadContext returns without showing anything.
	 */
	static boolean				locked				= false;
	/**
	 * Null until the first successful showFrame; getFrame and the static save/load methods all
	 * read it.
	 */
	static SeeqpodEditorFrame			instance			= null;
	JTabbedPane					tabmain;
	SmallPlayerPanel			playerPanel;
	JButton	searchBtn;
	JTextField searchTxt;
	JTabbedPane		tabresult;
	
	
	/**
	 * @return the frame
	 */
	public static SeeqpodEditorFrame getFrame()
	{
		return instance;
	}

	public static void start()
	{
		showFrame();
	}

	public static void showFrame()
	{
		// Built lazily on first call; any failure while building prints the trace and ends the
		// process with status -1, so locked is only reset on success. Every call then shows the
		// frame and brings it to front.
		if (instance == null)
		{
			if (locked)
			{
				return;
			}
			locked = true;
			try
			{
				instance = new SeeqpodEditorFrame();
				instance.loadContext(UserConfig.shareInstance());
			} catch (Exception e)
			{
				System.out.println("Unable to launch SeeqpodEditorFrame");
				e.printStackTrace();
				System.exit(-1);
			}
			locked = false;
		}
		instance.setVisible(true);
		instance.toFront();
	}

	public SeeqpodEditorFrame()
	{
		super();
		pack();
	}

	/**
	 * Errors are caught as well as exceptions, so a player that cannot be created leaves
	 * playerPanel null and the window is built without it; playMusic and the Ecouter menu item
	 * test for that null.
	 */
	protected void initComponents()
	{
		setIconImage(new ImageIcon(getClass().getResource(
				"/org/galbetec/ihm/images/homeplayer.gif")).getImage());
		setTitle("Seeqpod");
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(new Color(19, 21, 18));
		tabmain = new JTabbedPane();
		tabmain.add(makeSearchPanel());
		// Index 0 is valid because the search panel is the only tab added so far.
		tabmain.setTitleAt(0, "Rechercher");
		panel.add(tabmain,BorderLayout.CENTER);
		if(!IOUtil.isMac())
		{
			try
			{
				playerPanel = new SmallPlayerPanel();
			} catch (Exception e)
			{
				e.printStackTrace();
			} catch (Error e)
			{
				e.printStackTrace();
			}
		}
		if(playerPanel!=null)
			panel.add(playerPanel,BorderLayout.SOUTH);
		getInnerPanel().setViewPort(panel);
		getInnerPanel().setPreferredSize(new Dimension(712, 400));
	}

	protected JPanel makeSearchPanel()
	{
		JPanel panel = new JPanel(new BorderLayout(10, 10));
		
			JPanel topPanel = new JPanel(new BorderLayout(5,5));
			topPanel.add(new JLabel("Entrer le nom d'un artiste ou le titre d'une chanson:"), BorderLayout.NORTH);
			JPanel searchPanel = new JPanel(new BorderLayout(5,5));			
				// Enter in the field and the button both search, then clear the field; the clear
				// comes after searchMusics returns, so searchMusics can still read the pattern
				// from the field for the tab title.
				searchTxt = new HPTextField();
				searchTxt.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent event)
					{
						searchMusics(searchTxt.getText());
						searchTxt.setText("");
					}
				});
				searchPanel.add(searchTxt, BorderLayout.CENTER);
				searchBtn = new JButton("rechercher");
				searchBtn.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent event)
					{
						searchMusics(searchTxt.getText());
						searchTxt.setText("");
					}
				});
				JPanel subSearchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,5,0));
				subSearchPanel.add(searchBtn);
				searchPanel.add(subSearchPanel, BorderLayout.EAST);
			topPanel.add(searchPanel, BorderLayout.CENTER);
		panel.add(topPanel, BorderLayout.NORTH);
		
		tabresult = new JTabbedPane();
		// When a result tab is closed, its SearchThread is read from the client property that
		// searchMusics put on the scroll pane; only the current search is stopped, since older
		// ones were already stopped when a newer one started.
		tabresult.addContainerListener(new ContainerAdapter()
		{
			@SuppressWarnings("synthetic-access")
			@Override
			public void componentRemoved(ContainerEvent e)
			{
				JComponent c = (JComponent) e.getChild();
				SearchThread cs = (SearchThread) c.getClientProperty("SEARCHTHREAD");
				if (cs == seachThread)
				{						
					cs.stopSearch();
				}
			}
		});
		panel.add(tabresult, BorderLayout.CENTER);
		
		
		
		return panel;
	}

	

	/**
	 * Runs one search: starts a worker that fills medias, installs a sorted table model over that
	 * same Vector, then polls its size until the worker finishes, and finally marks the tab as
	 * done.
	 */
	class SearchThread extends Thread
	{
		String							pattern;
		JTable							resultTable;
		Vector<MediaItem>					medias = new Vector<MediaItem>();
		/**
		 * The worker; stopSearch interrupts only this thread, while the polling loop ends when the
		 * worker clears search or when this outer thread is interrupted.
		 */
		Thread							thread;
		/**
		 * Tab position at creation; every title or icon update checks it against the current tab
		 * count because tabs can be closed while the search runs.
		 */
		int index;
		/**
		 * @param pattern
		 * @param resultTable
		 * @param index
		 */
		public SearchThread(String pattern, JTable resultTable, int index)
		{
			super();
			this.pattern = pattern;
			this.resultTable = resultTable;
			this.index = index;
		}

		public void stopSearch()
		{
			if(thread!=null)
				thread.interrupt();
		}
		
		/**
		 * Volatile because it is written by the worker and read by the polling loop on another
		 * thread.
		 */
		volatile boolean	search=false;
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run()
		{
			// Thread qui fais la rechercher
			thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					SeeqpodService srv = new SeeqpodService();
					srv.getPlaylist(medias, pattern,-1);
					search=false;
				}
			});
			// This is set before the worker starts, so the worker's false cannot be overwritten.
			search = true;
			thread.start();
			// Creation de la table des resultats
			TableSorter sorter = new TableSorter(new PlayableMediaItemTableModel(medias, 
			new String[] { "", "Titre", "Artiste", "Album", "BiteRate" },
			new String[] { null, "getTitle", "getArtist", "getAlbum",
					"getTime" }, new String[5]), resultTable.getTableHeader());
				// The model reads the medias Vector the worker is appending to, so rows show up as
				// results arrive; the fifth column, titled BiteRate, is read through getTime.
				resultTable.setModel(sorter);
				sorter.setSortingStatus(0, 0);
				// Column 0 holds only the play icon, so it is fixed at 26 pixels and drawn by
				// PlayableRenderer.
				resultTable.getColumnModel().getColumn(0).setMinWidth(26);
				resultTable.getColumnModel().getColumn(0).setMaxWidth(26);
				resultTable.getColumnModel().getColumn(0).setPreferredWidth(26);
				resultTable.getColumnModel().getColumn(0).setWidth(26);
				resultTable.getColumnModel().getColumn(0).setCellRenderer(new PlayableRenderer());
			// Number of rows already announced to the table.
			int count = medias.size();			
			// Boucle qui rafraichit la page tant que la thread ne c'est pas arreter
			while (!isInterrupted() && search)
			{
				// Example: with count 3 and 8 items now in medias, fin is 3, lin works out to the
				// current size 8, count becomes 8, and rows 3 to 8 are announced on the event
				// thread through invokeLater.
				if(medias.size() != count)
				{
					final int fin = count;
					final int lin = count + (medias.size()-count);
					count = medias.size();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							((PlayableMediaItemTableModel)((TableSorter)resultTable.getModel()).getTableModel()).fireTableRowsInserted(fin,lin);
						}
					});
					if(index<tabresult.getTabCount())
					{
						tabresult.setTitleAt(index, pattern+" ("+medias.size()+")");
						tabresult.repaint();
					}
					// After a change the loop waits one second before looking again; exceptions
					// from the sleep are ignored.
					try
					{
						sleep(1000);
					} catch (Exception e)
					{						
					}
				}
			}			
			// Arret du thread de recherche
			if(index<tabresult.getTabCount())
				tabresult.setTitleAt(index, pattern+" ("+medias.size()+")");			
			// After the loop, the worker is interrupted in case it is still running, the searching
			// icon is removed from the tab so only the close glyph remains, and a full data change
			// redraws the final rows.
			thread.interrupt();			
			if(index<tabresult.getTabCount())
				((TabCloseIcon)tabresult.getIconAt(index)).setIcon(null);			
			
			 ((TableSorter)resultTable.getModel()).fireTableDataChanged();			
			 tabresult.repaint();
			 
		}
	}

	/**
	 * Icon values are drawn centred with no text; anything else falls back to the default
	 * renderer.
	 */
	public class PlayableRenderer extends DefaultTableCellRenderer
	{
		private static final long	serialVersionUID	= 1L;
		
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column)
		{
			if (value instanceof Icon)
			{
				setHorizontalAlignment(SwingConstants.CENTER);
				setIcon((Icon) value);

				return this;
			} else
			{
				return super.getTableCellRendererComponent(table, value, isSelected,
						hasFocus, row, column);
			}
		}

	}

	public class PlayableMediaItemTableModel extends MediaItemTableModel
	{
		private static final long	serialVersionUID	= 1L;

		/**
		 * Column 0 returns this one shared icon for every row; the other columns come from
		 * MediaItemTableModel through the getter names.
		 */
		Icon						playImage			= new ThemeIcon("play.gif");

		public PlayableMediaItemTableModel(Vector<MediaItem> items, String[] columnNames,
				String[] getterMethodNames, String[] setterMethodNames)
		{
			super(items, columnNames, getterMethodNames, setterMethodNames);
		}

		public Object getValueAt(int row, int column)
		{
			if (column == 0)
			{
				return playImage;
			}
			
			return super.getValueAt(row, column);
		}
	}

	/**
	 * The most recent search; searchMusics stops the previous one before replacing it, and close
	 * stops it too.
	 */
	SearchThread	seachThread		= null;
	

	/**
	 * Converts a view row to a model row through the sorter before fetching the item, so the right
	 * item comes back when the table is sorted; the cast fails if the item is not a Music.
	 */
	Music getMediaAtRow(JTable table, int row)
	{
		TableSorter s = (TableSorter)table.getModel();
		int rowselect = s.modelIndex(row);
		Music music = (Music) ((MediaItemTableModel)s.getTableModel()).getMediaItem(rowselect);
		return music;
	}	
	
	/**
	 * An empty pattern is ignored. Otherwise a new table, scroll pane and tab are created, the
	 * previous search is stopped and a new SearchThread is started on the new tab.
	 */
	private void searchMusics(String pattern)
	{
		if(pattern.equals(""))
			return;
		// Creation de la table
		final JTable playTable = new JTable();
		playTable.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent evt) {
				// A double click plays the row only when it lands in the icon column.
				if (evt.getClickCount() == 2 && evt.getID() == MouseEvent.MOUSE_PRESSED) {
					int rowselect = ((JTable) evt.getComponent()).getSelectedRow();
					if (rowselect != -1) {
						int column = ((JTable)evt.getComponent()).columnAtPoint(evt.getPoint());
						Music music = getMediaAtRow(((JTable)evt.getComponent()),rowselect);
						if(column==0)
							playMusic(music);
					}
				}
			}
		});
		// The popup trigger is checked on both press and release because Swing platforms differ on
		// which event carries it.
		playTable.addMouseListener( new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if(e.isPopupTrigger())
					searchTablePopupMenu(e);
				
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				if(e.isPopupTrigger())
					searchTablePopupMenu(e);
			}
		});
		JScrollPane sc1 = new JScrollPane(playTable);
		sc1.setPreferredSize(new Dimension(500,400));
		tabresult.add(sc1);
		// The new tab is last, so its index is the component count minus one.
		int count = tabresult.getComponentCount();
		tabresult.setTitleAt(count-1, searchTxt.getText());
		tabresult.setIconAt(count-1,
				new TabCloseIcon(new ImageIcon(TabCloseIcon.class.getResource("images/searching.gif"))));
		tabresult.setSelectedIndex(count-1);
		if(seachThread!=null)
			seachThread.stopSearch();
		seachThread = new SearchThread(pattern, playTable, count-1);
		seachThread.start();
		// Set after start; the container listener reads it back when this tab is removed.
		sc1.putClientProperty("SEARCHTHREAD", seachThread);
	}

	void searchTablePopupMenu(MouseEvent e)
	{
		final JTable table = (JTable) e.getComponent();
		// View row indexes captured when the menu opens; the ID3 and play actions use these, not
		// the selection at click time.
		final int [] indexes = table.getSelectedRows();
		JPopupMenu processMenu = new JPopupMenu();
		JMenu addPlaylistMenu = new JMenu("Ajouter à");
		JMenuItem addNewItem = new JMenuItem("Nouvelle sélection...");
		addNewItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				addNewPlaylist(table);
			}
		});

		addPlaylistMenu.add(addNewItem);
		addPlaylistMenu.addSeparator();
		// One item per playlist in the module; its action command carries the playlist name, which
		// moveItemToPlayList looks up again.
		for (int i = 0; i < SeeqpodModule.shareInstance().getPlaylists().size(); i++)
		{
			MediaPlayList playlist = (MediaPlayList) SeeqpodModule.shareInstance().getPlaylists().elementAt(i);
			JMenuItem item1 = new JMenuItem(playlist.getName());
			item1.setActionCommand(playlist.getName());
			item1.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent ae)
				{
					moveItemToPlayList(table, ae.getActionCommand());
				}
			});
			addPlaylistMenu.add(item1);
		}
		processMenu.add(addPlaylistMenu);		
		processMenu.addSeparator();
		JMenuItem info = new JMenuItem("Info TagID3");
		info.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Runs off the event thread because each row needs network access; it handles one
				// selected row after another.
				Thread t = new Thread(new Runnable()
				{
					public void run()
					{
						for (int i = 0; i < indexes.length; i++)
						{
							Music music = getMediaAtRow(table, indexes[i]);
							String urlPath = music.getPlayPath();
							if(music.getPath().indexOf("http://homeplayer")!=-1)
							{
								// On lis le fichier retourne par le serveur
								urlPath = IOUtil.loadURLPage(urlPath);
								urlPath = urlPath.replaceAll("#EXTM3U", "");
								urlPath = urlPath.trim();
							}
							ID3TagAccessor tag = ID3TagAccessor.loadFromURL(urlPath);
							if (tag != null)
							{
								// The bitrate is stored in the time field, which is what the
								// BiteRate column shows; album, artist and title are replaced only
								// when both tag artist and tag title are non-empty.
								music.setTime(Integer.toString(tag.getBitRate()));
								if(!tag.getArtiste().equals("") && !tag.getTitle().equals(""))
								{
									music.setAlbum(tag.getAlbum());
									music.setArtist(tag.getArtiste());
									music.setTitle(tag.getTitle());
								}
							}
							((TableSorter)table.getModel()).fireTableRowsUpdated(indexes[i],indexes[i]);
						}
					}
				});
				t.start();
			}
		});
		// Info needs any selection; Ecouter needs exactly one selected row and a player, which is
		// why indexes[0] is enough in its action.
		info.setEnabled(table.getSelectedRowCount()!=0);		
		processMenu.add(info);
		JMenuItem play = new JMenuItem("Ecouter");
		play.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Music music = getMediaAtRow(table, indexes[0]);
				playMusic(music);
			}
		});
		play.setEnabled(table.getSelectedRowCount()==1 && playerPanel!=null);
		processMenu.addSeparator();
		processMenu.add(play);
		processMenu.show(table, e.getX(), e.getY());
	}

	/**
	 * @param table
	 */
	protected boolean addMusicToPlayList(JTable table, SeeqpodModule.SeeqpodPlaylist playlist)
	{
		// Reads the selection at run time. For a Music with a known artist and an icon path
		// starting with "./", the album "Inconnu" is sent as empty and the first cover URL found
		// becomes the icon; when none is found or the lookup throws, the icon becomes "", which no
		// longer starts with "./", so the lookup is not repeated. Returns whether savePlaylist
		// succeeded.
		int [] indexes = table.getSelectedRows();
		for (int i = 0; i < indexes.length; i++)
		{			
			Music music = getMediaAtRow(table, indexes[i]);
			if(!music.getArtist().equals("Inconnu") && music.getIcon().startsWith("./"))
			{
				String album = music.getAlbum().equals("Inconnu")? "":music.getAlbum();
				String imageUrl = null;
				try
				{
					CoverFromSlothRadio acc = new CoverFromSlothRadio(music.getArtist(), album,1);
					URL [] murl = acc.getImages();
					if(murl == null || murl.length<1)
						imageUrl = "";
					else
						imageUrl = murl[0].toExternalForm();
				} catch (Exception e)
				{					
					System.out.println("updateCorver Error: "+music.getPath());
					imageUrl ="";
				}
				music.setIcon(imageUrl);
			}
			playlist.addMusic(music);
		}
		MultiMediaManagerFrame.notifyTreeChanged(playlist);
		return SeeqpodModule.shareInstance().savePlaylist(playlist);
	}

	/**
	 * Takes the first free name counting from 1: if "Nouvelle sélection 1" and "Nouvelle sélection
	 * 2" exist, the name is "Nouvelle sélection 3". The playlist is registered with the module
	 * only if its save succeeded.
	 */
	protected void addNewPlaylist(final JTable table)
	{
		final SeeqpodModule.SeeqpodPlaylist playlist = new SeeqpodModule.SeeqpodPlaylist();
		int count =1;
		String name = "Nouvelle sélection "+count;
		while (SeeqpodModule.shareInstance().getMediaPlayList(name) != null)
		{
			count++;
			name = "Nouvelle sélection "+count;
		}
		playlist.setName(name);
		WaitDialog.show(this, "Ajout des medias dans '"+name+"' en cours...", new Runnable()
		{
			public void run()
			{
				if(addMusicToPlayList(table, playlist))
				{
					SeeqpodModule.shareInstance().addPlaylist(playlist);					
					MultiMediaManagerFrame.notifyTreeChanged(SeeqpodModule.shareInstance());					
				}
			}
		});
	}

	/**
	 * Adds the selected rows to the playlist found by name when the task runs; the rows stay in
	 * the results, and nothing happens if no playlist has that name.
	 */
	protected void moveItemToPlayList(final JTable table, final String playListName)
	{
		WaitDialog.show(this, "Ajout des medias dans '"+playListName+"' en cours...", new Runnable()
		{
			public void run()
			{
				SeeqpodModule.SeeqpodPlaylist playlist = (SeeqpodModule.SeeqpodPlaylist) SeeqpodModule.shareInstance().getMediaPlayList(
						playListName);
				if (playlist != null)
				{
					addMusicToPlayList(table, playlist);
				}
			}
		});
	}	
	
	/**
	 * Does nothing when the frame was built without a player.
	 */
	void playMusic(Music music)
	{		
		if(playerPanel!=null)
		{
			playerPanel.setCurrentMusic(music);
			playerPanel.play();
		}
	}


	/**
	 * Bounds are kept under the "MP3Download" section, defaulting to 712 by 400 at the origin.
	 */
	public void loadContext(Config config)
	{		
		setBounds(config.get("MP3Download", "Bounds", new Rectangle(712, 400)));
	}

	public void saveContext(Config config)
	{
		config.set("MP3Download", "Bounds", getBounds());		
	}

	/**
	 * Records visibility, which is false if the frame was never built, and the bounds only when an
	 * instance exists; loadContext below reopens the frame when this flag was true.
	 */
	public static void saveContext()
	{
		UserConfig.shareInstance().set("MP3Download", "Visible",
				(getFrame() != null ? getFrame().isVisible() : false));
		if (getFrame() != null)
		{
			getFrame().saveContext(UserConfig.shareInstance());
		}
	}

	public static void loadContext()
	{
		if (UserConfig.shareInstance().get("MP3Download", "Visible", false))
		{
			SeeqpodEditorFrame.showFrame();
		}
	}

	/**
	 * The context is saved before super.close, so the visibility recorded is the state just before
	 * closing.
	 */
	public void close()
	{
		if(seachThread!=null)
			seachThread.stopSearch();
		if(playerPanel!=null)
			playerPanel.stop();
		saveContext();
		super.close();
	}


	/**
	 * Draws a close glyph with an optional status icon SPACE pixels to its right. On its first
	 * paint it attaches a mouse listener to the tabbed pane that paints it; a release over the
	 * glyph removes the tab holding this icon.
	 */
	public class TabCloseIcon implements Icon
	{
		private Icon		mIcon;

		private JTabbedPane	mTabbedPane	= null;

		/**
		 * Glyph bounds from the latest paint, in the painting component's coordinates, used for
		 * the hit test on release.
		 */
		private transient Rectangle	cPosition			= null;

		private static final int		SPACE				= 2;

		/**
		 * @param icon
		 */
		public TabCloseIcon(Icon icon)
		{
			this();
			mIcon = icon;
		}

		private Icon cIcon = new ImageIcon(
				TabCloseIcon.class.getResource("/org/galbetec/ihm/images/closetab.gif"));

		public TabCloseIcon()
		{
			super();
		}

		/**
		 * @param icon
		 */
		public void setIcon(Icon icon)
		{
			mIcon = icon;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics,
		 * int, int)
		 */
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			if (null == mTabbedPane)
			{
				// Assumes the component painting this icon is a JTabbedPane.
				mTabbedPane = (JTabbedPane) c;
				mTabbedPane.addMouseListener(new MouseAdapter()
				{
					public void mouseReleased(MouseEvent e)
					{
						// The tab is found by icon identity; once this icon is in no tab, the
						// listener removes itself. Consuming the event keeps the listeners of
						// other tabs' icons from acting on the same release.
						int index = mTabbedPane.indexOfTab(TabCloseIcon.this);
						if (index == -1)
						{
							mTabbedPane.removeMouseListener(this);
							return;
						}
						if (!e.isConsumed())
						{
							// cPosition is set on each paint; a release over the close glyph
							// closes the tab that holds this icon.
							if (cPosition.contains(e.getX(), e.getY()))
							{
								mTabbedPane.remove(index);
								e.consume();
							}
						}
					}

				});
			}
			cPosition = new Rectangle(x, y, cIcon.getIconWidth(), cIcon.getIconHeight());
			cIcon.paintIcon(c, g, x, y);
			if (mIcon != null)
			{
				mIcon.paintIcon(c, g, x + SPACE + cIcon.getIconWidth(), y);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.Icon#getIconWidth()
		 */
		public int getIconWidth()
		{
			// Example: a 12-pixel glyph and a 16-pixel status icon give 12 + 2 + 16 = 30; without
			// a status icon the width is just the glyph's.
			return cIcon.getIconWidth() + (mIcon != null ? SPACE + mIcon.getIconWidth() : 0);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.Icon#getIconHeight()
		 */
		public int getIconHeight()
		{
			int h1 = cIcon.getIconHeight();
			int h2 = mIcon != null ? mIcon.getIconHeight() : 0;
			// The taller of the two icons, or the glyph's height alone when there is no status
			// icon.
			return h1 > h2 ? h1 : h2;
		}

	}
}
