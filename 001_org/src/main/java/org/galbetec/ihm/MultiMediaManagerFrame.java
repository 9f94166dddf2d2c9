/*
 * Shows the media library window as a single shared frame, opened and raised through showFrame and
 * restored or saved through the Config-based context methods. Playback takes the media selected in
 * the panel and sends them to the built-in player, to an external VLC process fed a temporary m3u
 * playlist, or, for the second play action, to the shared VLCControl. Menu and toolbar actions
 * scan folders, import or export media lists, copy music to a folder and add SHOUTcast radios.
 * Long work runs inside WaitDialog.show, and results come back to the UI through SwingUtilities.
 * After a scan or import, the current media manager is released and the selected tree node is
 * selected again so the view reloads.
 */
package org.galbetec.ihm;

import com.sun.syndication.feed.synd.SyndEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.galbetec.HomePlayer;
import org.galbetec.cache.MediaPCUpdateTask;
import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.Music;
import org.galbetec.data.PhotoManager;
import org.galbetec.data.PodcastChannel;
import org.galbetec.data.PodcastChannelManager;
import org.galbetec.data.RSSChannelManager;
import org.galbetec.data.TeleSiteManager;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.database.HPDB;
import org.galbetec.ihm.tree.MediaManagerNode;
import org.galbetec.util.Config;
import org.galbetec.util.HPConf;
import org.galbetec.util.HPSession;
import org.galbetec.util.IOUtil;
import org.galbetec.util.RSSEntity;
import org.galbetec.util.StreamCopier;
import org.galbetec.util.StringUtil;
import org.galbetec.util.UserConfig;
import org.galbetec.util.VLCControl;
import org.galbetec.util.vod.VODPlaylist;

public class MultiMediaManagerFrame extends DecoratedFrame {

	public static final long serialVersionUID = 1;
	
	/**
	 * Set while the singleton is being built, so a nested call to showFrame made during
	 * construction returns at once instead of building a second frame.
	 */
	static boolean locked = false;
	
	/**
	 * Created lazily by showFrame and null until then; the static helpers check it before use.
	 */
	static MultiMediaManagerFrame instance = null;
	
	/**
	 * Built in initComponents; every action reads its tree, table and current selection from here.
	 */
	MultiMediaManagerPanel mgrPanel;
	
	
	
	public static MultiMediaManagerFrame getFrame()
	{
		return instance;
	}
	
	/**
	 * Does nothing when the frame has never been opened, so callers may notify before the window
	 * exists.
	 */
	public static void notifyTreeChanged(Object object)
	{
		if(instance != null)
		{
			instance.mgrPanel.notifyNodeChanged(object);
		}
	}
	
	/**
	 * The first call builds the frame and applies the user config to it; later calls only show the
	 * frame again and raise it, without reloading the context.
	 */
	public static void showFrame()
	{
		if(instance == null)
		{
			if(locked) {
				return;
			} 
			
			locked = true;
			
			try
			{
				
				// Any failure while building or loading ends the process with status -1, so the
				// lock is reset only on the success path.
				instance = new MultiMediaManagerFrame();
				instance.loadContext(UserConfig.shareInstance());
			}
			catch (Exception e)
			{
				System.out.println("Unable to launch MultiMediaManagerFrame");
				e.printStackTrace();
				System.exit(-1);
			}
			
			locked = false;
		}
		
		instance.setVisible(true);
		instance.toFront();
	}
	
	public static void hideFrame()
	{
		if(getFrame() != null)
		{
			getFrame().setVisible(false);
		}
	}
	
	/**
	 * pack sizes the frame from preferred sizes; when the frame is opened through showFrame,
	 * loadContext then replaces these bounds.
	 */
	public MultiMediaManagerFrame()
	{
		pack();
	}

	
	
	/**
	 * Builds the panel, sets a tree model rooted at a node for the shared MultiMediaManager, wires
	 * the two play actions, and places the panel with the toolbar above it in the inner panel. The
	 * popup menu comes last because it adds its button to the inner panel.
	 */
	protected void initComponents()
	{
		mgrPanel = new MultiMediaManagerPanel();
		
		
		MultiMediaManager mgr = MultiMediaManager.shareInstance();
		
		// The root node also receives this frame.
		mgrPanel.getMediaTree().setModel(new DefaultTreeModel(new MediaManagerNode(mgr, "Mes M\u00e9dias", "", this)));
		
		mgrPanel.setPlayMediasListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				playMedias();
			}
		});
		
		mgrPanel.setPlayFBMediasListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				playFBMedias();
			}
		});

		// Called once the play listeners are set, so the panel's toolbar starts in a state that
		// matches its context.
		mgrPanel.updateToolBarContext();
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(new Color(19, 21, 18));
		panel.add(mgrPanel, BorderLayout.CENTER);
		
		initToolBar(panel);
		
		getInnerPanel().setViewPort(panel);
		getInnerPanel().setPreferredSize(new Dimension(712, 400));
		getInnerPanel().setHeaderImage(HPSkinTheme.getCurrentTheme().getImage("playlistmgrtitle.png"));
		
		setIconImage(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/homeplayer.gif")).getImage());
		setTitle("Bibliothèque Multimédia");
		
		initPopupMenu();
	}

	
	/**
	 * Does nothing on an empty selection. It acts only when the current manager is none of the
	 * TeleSite, Photo, Podcast or RSS managers; a null manager passes, because instanceof is false
	 * for null. Failures are only printed.
	 */
	public void playFBMedias()
	{
		// Final so the worker Runnable can capture it.
		final Vector<MediaItem> medias = mgrPanel.getSelectedMedias();
		
		if(medias.size() == 0)
		{
			return;
		}
		
		if (!(MediaManager.getCurrentMediaManager() instanceof TeleSiteManager ) && !(MediaManager.getCurrentMediaManager() instanceof PhotoManager) && !(MediaManager.getCurrentMediaManager() instanceof PodcastChannelManager) && !(MediaManager.getCurrentMediaManager() instanceof RSSChannelManager)) 
		{
			WaitDialog.show(mgrPanel, "Chargement en cours...", new Runnable() {
				
				public void run() {
					try {
						VLCControl vlc = VLCControl.shareInstance();

						vlc.playMedias(medias);

						// After the media are handed to VLC, the session records the page to use
						// for playback.
						HPSession.set("PLAY_URL", "/play.jsp");
					} catch (Exception e) {
						System.out.println("Unable to play Media on FB");
						e.printStackTrace();
					}
				}
			});
		}
	}

	
	public void playMedias()
	{
		Vector<MediaItem> medias = mgrPanel.getSelectedMedias();
		
		if(medias.size() == 0)
		{
			return;
		}
		
		// RSS channels are not played from here
		if(MediaManager.getCurrentMediaManager() != null && MediaManager.getCurrentMediaManager().getClass().equals(RSSChannelManager.class))
		{
			// Matched by exact class, so a subclass of RSSChannelManager is not stopped here.
			return;
		}
		
		
		// A single podcast channel is expanded into playable streams on a worker thread. Example:
		// a feed of three entries where two carry a media URL gives a two-item list, and the first
		// of those two is where playback starts.
		if(MediaManager.getCurrentMediaManager() instanceof PodcastChannelManager && mgrPanel.getSelectedMedias().size() == 1)
		{
			WaitDialog.show(mgrPanel, "Chargement du podcast en cours...", new Runnable() {
				public void run()
				{
					// The selection is read again on the worker thread; the loop handles every
					// selected item, although only single selections reach this branch.
					Vector<MediaItem> podmedias = mgrPanel.getSelectedMedias();
					Vector<MediaItem> medias = new Vector<MediaItem>();
					MediaItem item = null;
					
					for(int i = 0; i < podmedias.size(); i++)
					{
						// Under a podcast manager the selected items are cast to PodcastChannel.
						PodcastChannel rssch = (PodcastChannel) podmedias.get(i);
						
						// When a channel fails to load, the error dialog is posted to the UI
						// thread and the loop goes on.
						if(rssch.load())
						{
							RSSEntity parsedFeed = rssch.getRSSEntity();
							
							if(parsedFeed != null)
							{
								List<?> entries = parsedFeed.getEntries();
								
								for(int e = 0; e < entries.size(); e++)
								{
									SyndEntry n = (SyndEntry) entries.get(e);
									
									String mediaurl = rssch.getMediaURL(n);
									
									// Entries whose media URL is empty are skipped; each kept
									// entry becomes a stream carrying the channel's title, genre
									// and icon.
									if(!mediaurl.equals(""))
									{	
										String title = n.getTitle();
										WEBVideoStream media = new WEBVideoStream();
										
										if(item == null)
										{
											// Only the first stream built is kept as the item to
											// start from.
											item = media;
										}
										
										media.setPath(mediaurl);
										media.setTitle(title);
										media.setChannel(rssch.getTitle());
										media.setGenre(rssch.getGenre());
										media.setIcon(rssch.getIcon());
										
										medias.add(media);
									}
								}
							}							
						}
						else
						{
							SwingUtilities.invokeLater(new Runnable() {
								public void run()
								{
									JOptionPane.showMessageDialog(mgrPanel, "Flux podcast incorrect.");
								}
							});
						}
					}						
							
					// Final copy so the UI Runnable can capture it.
					final MediaItem fitem = item;
					
					if(fitem != null)
					{	
						// The choice between the external and the built-in player is made on the
						// UI thread.
						SwingUtilities.invokeLater(new Runnable() {
							public void run()
							{
								if(!MediaPlayerFrame.isAllowed())
								{
									launchExternalPlayer(fitem, medias);
								}
								else
								{
									MediaPlayerFrame.playMedia(fitem, medias);
								}
							}
						});
					}
					else
					{
						SwingUtilities.invokeLater(new Runnable() {
							public void run()
							{
								JOptionPane.showMessageDialog(mgrPanel, "Aucun média disponible dans le flux podcast.");
							}
						});
					}
				}
			});			
			
			// Returns so the general path below does not also start playback.
			return;
		}
		
		MediaItem item = null;
		
		if(medias.size() == 1)
		{
			// a single selection plays the whole current list, starting at the selected row
			int[] row = mgrPanel.getMediaTable().getSelectedRows();
			
			medias = mgrPanel.getAllCurrentMedias();

			// The selected table row is used as an index into the full list, so table order must
			// match getAllCurrentMedias. Example: picking row 4 of a 10-row table queues all 10
			// items and starts at index 4.
			item = medias.get(row[0]);
		}
		else
		{
			// A multiple selection plays only the selected items, starting with the first.
			item = medias.get(0);
		}
		
		
		// When the built-in player is not allowed, playback goes to an external VLC process.
		if(!MediaPlayerFrame.isAllowed())
		{
			launchExternalPlayer(item, medias);
		}
		else
		{		
			MediaPlayerFrame.playMedia(item, medias);
		}
	}
	
	/**
	 * The last VLC process started here. It is kept so the next launch can destroy it first,
	 * leaving at most one such process from this frame.
	 */
	Process vlcprocess = null;
	
	/**
	 * Writes the playlist to a temporary m3u file, starts the VLC executable with the file path as
	 * its argument, closes the child's stdin and copies its stdout and stderr to System.out on two
	 * threads. Any failure, including a start error, ends in an error dialog.
	 */
	void launchExternalPlayer(MediaItem item, Vector<MediaItem> medias)
	{
		try
		{
			VLCControl control = new VLCControl();
			
			File vlcExeFile = control.getVLCExeFile();
			
			// temporary m3u playlist: the chosen item first, then the others
			File tmpm3u = File.createTempFile("hpplaylist", ".m3u");
			// Each launch makes a new file; it is removed only when the JVM exits, not when VLC
			// closes.
			tmpm3u.deleteOnExit();
			
			// Auto-flushing stream in UTF-8, so non-ASCII titles are written as UTF-8.
			PrintStream m3u = new PrintStream(new FileOutputStream(tmpm3u), true, "UTF-8");
			
			m3u.println("#EXTINF:0," + item.getTitle());
			m3u.println(item.getPlayPath());
			
			String vlcpath = IOUtil.filePath(vlcExeFile.getAbsolutePath());
			
			for(int i = 0; i < medias.size(); i++)
			{
				MediaItem it = medias.get(i);
				
				// Compared by reference, not equals, so the start item, already written at the
				// head, is not listed a second time.
				if(it != item)
				{
					m3u.println("#EXTINF:" + i + "," + it.getTitle());
					m3u.println(it.getPlayPath());
				}
			}
			
			m3u.close();
			
			try
			{
				if(vlcprocess != null)
				{
					// The previous external player is stopped before a new one starts.
					vlcprocess.destroy();
				}
				
				// The command is a single string: the executable path, a space, then the playlist
				// path.
				vlcpath += " " + tmpm3u.getAbsolutePath();
				
				vlcprocess = IOUtil.exec(vlcpath);
				
				// VLC gets no input, so its stdin is closed right away.
				vlcprocess.getOutputStream().close();

		        // Both output pipes are drained so the child process does not block once its pipe
		        // buffers fill.
		        new Thread(new StreamCopier(new BufferedInputStream(vlcprocess.getInputStream()), System.out), "VLC stdout dumper").start();
		        new Thread(new StreamCopier(new BufferedInputStream(vlcprocess.getErrorStream()), System.out), "VLC stderr dumper").start();
				
			} catch (IOException e) {
				
				System.out.println("Erreur lors du démarrage de VLC: " + e.getMessage());
				// Wrapped in VLCStartException, which the outer catch below turns into the error
				// dialog.
				throw new VLCControl.VLCStartException("Error starting VLC", e);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			JOptionPane.showMessageDialog(getFrame(), "Impossible de lancer le lecteur externe.", "HomePlayer", JOptionPane.ERROR_MESSAGE);		
		}
	}
	
	/**
	 * With no system tray or in HPM-only mode, closing this window quits the whole application;
	 * otherwise the frame's usual close runs.
	 */
	public void close()
	{
		if(HomePlayer.hpArgs.isNoSystray() || HomePlayer.hpArgs.isHPMOnly())
		{
			HomePlayer.quit();
		}
		else
		{
			super.close();
		}
	}
	

    /**
     * Builds the Edition menu (scans by type, import, export, transfer, SHOUTcast), wraps it in an
     * HPMenu and opens it either from a right click on the inner panel or from a small menu
     * button.
     */
    void initPopupMenu()
    {	
		JMenu editmenu = new JMenu("Edition");
		
        JMenu searchMenu = new JMenu();
        
        searchMenu.setText("Scanner");
        JMenuItem searchMusicItem = new JMenuItem();
        searchMusicItem.setMnemonic('M');
        searchMusicItem.setText("Musiques...");
        searchMusicItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	searchMedia(true, false, false);
            }
        });
        
        JMenuItem searchVideoItem = new JMenuItem();
        searchVideoItem.setMnemonic('V');
        searchVideoItem.setText("Vid\u00e9os...");
        searchVideoItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	searchMedia(false, true, false);
            }
        });
        
        JMenuItem searchPhotoItem = new JMenuItem();
        searchPhotoItem.setMnemonic('P');
        searchPhotoItem.setText("Photos...");
        searchPhotoItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	searchMedia(false, false, true);
            }
        });
        
        JMenuItem searchAllItem = new JMenuItem();
        searchAllItem.setMnemonic('P');
        searchAllItem.setText("Tous types...");
        searchAllItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	searchMedia(true, true, true);
            }
        });

        searchMenu.add(searchMusicItem);
        searchMenu.add(searchVideoItem);
        searchMenu.add(searchPhotoItem);
        searchMenu.addSeparator();
        searchMenu.add(searchAllItem);
        
        editmenu.add(searchMenu);
        
        editmenu.addSeparator();
        
        JMenuItem importItem = new JMenuItem();
        importItem.setMnemonic('I');
        importItem.setText("Importer des m\u00e9dias...");
        importItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                importMedia(evt);
            }
        });
        
        editmenu.add(importItem);
        
		JMenuItem exportItem = new JMenuItem();
		exportItem.setMnemonic('E');
		exportItem.setText("Exporter des m\u00e9dias...");
		exportItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
    			exportMedia(evt);
        		}
        });
		        
		editmenu.add(exportItem);
		
		
		editmenu.addSeparator();
		
		JMenuItem transfertItem = new JMenuItem();
		transfertItem.setMnemonic('T');
		transfertItem.setText("Transférer les musiques...");
		transfertItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
    			transfertMusic(evt);
        		}
        });
		        
		editmenu.add(transfertItem);
		
		JMenuItem shoutCastItem = new JMenuItem(); 
		shoutCastItem.setMnemonic('I');
		shoutCastItem.setText("Radios 'Shoutcast'...");
		shoutCastItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
        			addShoucast(evt);
        		}
        });
		
		editmenu.addSeparator();
        editmenu.add(shoutCastItem);
        

        final HPMenu hpmenu = new HPMenu(this, editmenu);
        
        
        // Both press and release are checked because platforms differ on which of them is the
        // popup trigger.
        getInnerPanel().addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if(e.isPopupTrigger())
				{
					showPopup(hpmenu, e.getX(), e.getY());
				}
			}
			
			public void mouseReleased(MouseEvent e)
			{
				if(e.isPopupTrigger())
				{
					showPopup(hpmenu, e.getX(), e.getY());
				}
			}
		});
		
		
        final JButton menuBtn = new JButton();
		
		// The starting position is replaced on every resize; for a 712-pixel-wide frame the
		// handler below puts the button at x = 712 - 54 = 658.
		menuBtn.setBounds(680, 10, 20, 20);
		menuBtn.setIcon(new ThemeIcon("menu.gif"));
		menuBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Opens the menu just under the 20-pixel button.
				showPopup(hpmenu, menuBtn.getX(), menuBtn.getY()+20);
			}
		});
            
		// keep the menu button anchored to the right edge
		addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				menuBtn.setBounds(getBounds().width - 32 - 22, 10, 20, 20);
			}
		});
		
		// Added straight to the inner panel at absolute bounds, outside the toolbar.
		innerPanel.add(menuBtn);
            
    }

	/**
	 * x and y are taken in the inner panel's coordinate space.
	 */
	private void showPopup(JPopupMenu popupmenu, int x, int y)
	{
		popupmenu.show(getInnerPanel(), x, y);
	}
   
    
    /**
     * Six toolbar buttons that call the same handlers as the menu. They share a 9-point font
     * derived from the music button, and the toolbar goes at the top of the given view panel.
     */
    void initToolBar(JPanel viewPort)
    {
    	JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        
        JButton addmusicBtn = new JButton();
        addmusicBtn.setIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/scanmusic.gif")));
        addmusicBtn.setToolTipText("Ajouter des musiques dans le Playlist Manager");
        addmusicBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
            	searchMedia(true, false, false);
            }
        });
        addmusicBtn.setText("Scan musique");
        addmusicBtn.setVerticalTextPosition(SwingConstants.BOTTOM);
        addmusicBtn.setHorizontalTextPosition(SwingConstants.CENTER);
        
        Font lfont = addmusicBtn.getFont().deriveFont(9.0f);
        addmusicBtn.setFont(lfont);
        
        JButton addphotoBtn = new JButton();
        addphotoBtn.setIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/scanphoto.gif")));
        addphotoBtn.setToolTipText("Ajouter des photos dans le Playlist Manager");
        addphotoBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
            	searchMedia(false, false, true);
            }
        });
        addphotoBtn.setText("Scan photo");
        addphotoBtn.setVerticalTextPosition(SwingConstants.BOTTOM);
        addphotoBtn.setHorizontalTextPosition(SwingConstants.CENTER);
        addphotoBtn.setFont(lfont);
        
        JButton addvideoBtn = new JButton();
        addvideoBtn.setIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/scanvideo.gif")));
        addvideoBtn.setToolTipText("Ajouter des vidéos dans le Playlist Manager");
        addvideoBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	searchMedia(false, true, false);
            }
        });
        addvideoBtn.setText("Scan vidéo");
        addvideoBtn.setVerticalTextPosition(SwingConstants.BOTTOM);
        addvideoBtn.setHorizontalTextPosition(SwingConstants.CENTER);
        addvideoBtn.setFont(lfont);
        
        JButton addradioBtn = new JButton();
        addradioBtn.setIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/shoutcast.gif")));
        addradioBtn.setToolTipText("Ajouter des radios SHOUTcast dans le Playlist Manager");
        addradioBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	addShoucast(evt);
            }
        });
        addradioBtn.setText("SHOUTcast");
        addradioBtn.setVerticalTextPosition(SwingConstants.BOTTOM);
        addradioBtn.setHorizontalTextPosition(SwingConstants.CENTER);
        addradioBtn.setFont(lfont);
        
        JButton scanAllBtn = new JButton();
        scanAllBtn.setIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/scanall.gif")));
        scanAllBtn.setToolTipText("Synchroniser les dossiers paramètrés");
        scanAllBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	scanAllMedias(evt);
            }
        });
        scanAllBtn.setText("Synchroniser");
        scanAllBtn.setVerticalTextPosition(SwingConstants.BOTTOM);
        scanAllBtn.setHorizontalTextPosition(SwingConstants.CENTER);
        scanAllBtn.setFont(lfont);
        
        JButton transfertBtn = new JButton();
        transfertBtn.setIcon(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/transfertmusic.gif")));
        transfertBtn.setToolTipText("Transférer les musiques 'A transférer' vers un appareil mobile");
        transfertBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	transfertMusic(evt);
            }
        });
        transfertBtn.setText("Transférer");
        transfertBtn.setVerticalTextPosition(SwingConstants.BOTTOM);
        transfertBtn.setHorizontalTextPosition(SwingConstants.CENTER);
        transfertBtn.setFont(lfont);
        
        toolbar.add(addvideoBtn);
        toolbar.add(addphotoBtn);
        toolbar.add(addmusicBtn);
        toolbar.addSeparator();
        toolbar.add(scanAllBtn);
        toolbar.addSeparator();
        toolbar.add(addradioBtn);
        toolbar.addSeparator();
        toolbar.add(transfertBtn);
        viewPort.add(toolbar, BorderLayout.NORTH);
    }

	/**
	 * Runs the configured-folder update on a worker thread, then on the UI thread releases the
	 * current manager and selects the current tree node again so the panel reloads.
	 */
	private void scanAllMedias(ActionEvent evt)
	{
		WaitDialog.show(this, "Scan les dossiers paramètrés en cours...", new Runnable() {
			
			public void run() {
				new MediaPCUpdateTask().update();

				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						if (MediaManager.getCurrentMediaManager() != null) {
							// Releasing before the node is selected again is the refresh step
							// shared with searchMedia and importMedia.
							MediaManager.getCurrentMediaManager().release();
						}

						TreePath sel = mgrPanel.getMediaTree().getSelectionPath();
						
						if(sel != null)
						{
							MediaManagerNode node = (MediaManagerNode)sel.getLastPathComponent();

							mgrPanel.selectTreeNode(node);
						}
					}
				});
			}
		});
	}

	private void addShoucast(ActionEvent evt)
	{
		ShoutcastDialog dial = new ShoutcastDialog(this);
		
		dial.showDialog();
	}

	/**
	 * The three flags pick which media types the scan adds. The chosen folder is remembered, then
	 * scanned on a worker thread. The user is told the count and asked whether to keep the folder
	 * in sync, and for photos offered thumbnails. The view is refreshed at the end.
	 */
	private void searchMedia(final boolean selectMusic, final boolean selectVideo, final boolean selectImage)
	{
		JFileChooser chooser = new JFileChooser();
		        
        
		chooser.setApproveButtonText("Sélectionner");
		chooser.setDialogTitle("Choisir un répertoire de recherche");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		String dftdir = HPConf.getString(HPConf.DIR_MEDIA_SEARCH);
		// Reopens the chooser at the last folder searched, when one is stored.
		if(!dftdir.equals(""))
		{
			chooser.setSelectedFile(new File(dftdir));
		}
		
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            final File dir = chooser.getSelectedFile();
            
            // Stored and saved before the scan, so it is kept even if the scan adds nothing.
            HPConf.set(HPConf.DIR_MEDIA_SEARCH, dir.getAbsolutePath());
			HPConf.saveSilently();
            
            WaitDialog.show(this, "Ajout de médias en cours...", new Runnable()
            {
            	public void run()
            	{
            		final int count = MultiMediaManager.shareInstance().scanLocalDisk(dir, selectMusic, selectVideo, selectImage);
            		
            		try
            		{
	            		// A one-element array lets the UI Runnable return its answer.
	            		// invokeAndWait blocks the worker until both dialogs are closed, so
	            		// answer[0] is set by the time it is read.
	            		final int[] answer = new int[1];
	            		SwingUtilities.invokeAndWait(new Runnable() {
							public void run()
							{
								JOptionPane.showMessageDialog(getFrame(), count + " Média(s) ajouté(s).");
								answer[0] = JOptionPane.showConfirmDialog(getFrame(), "Voulez-vous maintenir ce répertoire synchronisé ? \nHomePlayer scannera régulierement ce répertoire à la recherche de nouveaux fichiers", "Synchronisation ?", JOptionPane.YES_NO_OPTION);
							}
	            		});
            			int result = answer[0];
                		
                		if(result == JOptionPane.YES_OPTION)
                		{
							if(selectVideo)
							{
		                		String dirs = HPConf.getString(HPConf.SERVICES_VIDEO_DIRS);
		                		
		                		// The stored comma-separated list goes through a HashSet, so
		                		// adding a folder already there changes nothing. Example:
		                		// "/m/a,/m/b" plus /m/b still has two entries. The set does not
		                		// keep the order of the list.
		                		Set<String> dirSet = new HashSet<String>(Arrays.asList(dirs.split(",")));
		                		dirSet.add(dir.toString());
		                		
		                		HPConf.set(HPConf.SERVICES_VIDEO_DIRS, StringUtil.toStringList(dirSet));
							}
							
							if(selectMusic)
							{
		                		String dirs = HPConf.getString(HPConf.SERVICES_MUSIC_DIRS);
		                		
		                		Set<String> dirSet = new HashSet<String>(Arrays.asList(dirs.split(",")));
		                		dirSet.add(dir.toString());
		                		
		                		HPConf.set(HPConf.SERVICES_MUSIC_DIRS, StringUtil.toStringList(dirSet));
							}
							
							if(selectImage)
							{
		                		String dirs = HPConf.getString(HPConf.SERVICES_IMAGE_DIRS);
		                		
		                		Set<String> dirSet = new HashSet<String>(Arrays.asList(dirs.split(",")));
		                		dirSet.add(dir.toString());
		                		
		                		HPConf.set(HPConf.SERVICES_IMAGE_DIRS, StringUtil.toStringList(dirSet));
							}
							
							HPConf.saveSilently();
                		}
            		}
            		catch (InterruptedException e)
            		{
            			// The interrupt flag is restored; the exception has already left the try
            			// block, so the sync step is skipped.
            			Thread.currentThread().interrupt();
            		}
            		catch (InvocationTargetException e)
            		{
            			e.printStackTrace();
            		}
            		
            		// Thumbnails are offered only for photo scans that added at least one file.
            		if(selectImage && count > 0)
            		{
            			SwingUtilities.invokeLater(new Runnable() {
            				public void run ()
            				{
		            			int result = JOptionPane.showConfirmDialog(getFrame(), "Voulez-vous créer les vignettes des photos?\nAttention cette action peut prendre un peu de temps\nmais rendra l'utilisation du module photo plus agréable.", "Question", JOptionPane.YES_NO_OPTION);
		                		
		                		if(result == JOptionPane.YES_OPTION)
		                		{
		                			// Thumbnails are made on a separate thread, outside the wait
		                			// dialog, so the UI thread is not held up.
		                			new Thread(new Runnable()
		                			{
		                				public void run()
		                				{
		                					if(selectImage)
		                					{
		                						MultiMediaManager.shareInstance().getPhotoManager().makeThumbs();
		                					}
		                				}
		                			}).start();
		                		}
            				}
            			});
            		}
            		
            		// Refresh step: the current manager is released and the selected node is
            		// selected again.
            		SwingUtilities.invokeLater(new Runnable() {

						public void run() {
							if (MediaManager.getCurrentMediaManager() != null) {
								MediaManager.getCurrentMediaManager().release();
							}
							
							TreePath sel = mgrPanel.getMediaTree().getSelectionPath();

							if(sel != null)
							{
								MediaManagerNode node = (MediaManagerNode)sel.getLastPathComponent();

								mgrPanel.selectTreeNode(node);
							}
						}
					});
            	}
            });
        }
	}
	

	
	/**
	 * Option 0 from the dialog means the user accepted. The import runs on a worker thread, and
	 * the result is reported on the UI thread.
	 */
	private void importMedia(ActionEvent evt)
	{
		ImportMediaListDialog dial = new ImportMediaListDialog(this);
		
		int option = dial.showDialog();
		
		if(option == 0)
		{
			try
			{
		  		final URL url = dial.getSelectedURL();
		  		
				WaitDialog.show(this, "Importation des médias en cours...", new Runnable()
		    	{
		    		public void run()
		    		{
		    			// -1 marks failure. It stays -1 when opening or reading the URL throws
		    			// IOException, and a -1 returned by importMediaList is treated the same
		    			// way.
		    			int count = -1;
		    			
		    			InputStream in = null;
		    			
		    			try
		    			{
		    				in = url.openStream();
	
		    				count = MultiMediaManager.shareInstance().importMediaList(in);
		    			
		    				in.close();
		    			} 
		    			catch (IOException e)
		    			{
		    				System.out.println("Erreur lors de l'import du fichier " + url.getPath() + ": " + e.getMessage());
		    				
		    			}
		    			
		        		if(count == -1)
		        		{
		        			SwingUtilities.invokeLater(new Runnable() {
		        				public void run()
		        				{
		        					JOptionPane.showMessageDialog(getFrame(), "Impossible d'importer les médias.\nChemin ou format incorrect.", "Erreur", JOptionPane.ERROR_MESSAGE);						
		        				}
		        			});
		        		}
		        		else
		        		{
		        			final int msgcount = count;
		        			SwingUtilities.invokeLater(new Runnable() {
		        				public void run()
		        				{
		        					JOptionPane.showMessageDialog(getFrame(), msgcount + " Média(s) ajouté(s).");
		        					
		        					if(MediaManager.getCurrentMediaManager() != null)
		            				{
		            					MediaManager.getCurrentMediaManager().release();
		            				}
		                  		  
		            				TreePath sel = mgrPanel.getMediaTree().getSelectionPath();
		            				
		        					if(sel != null)
		        					{
		        						MediaManagerNode node = (MediaManagerNode)sel.getLastPathComponent();
		        						
		        						mgrPanel.selectTreeNode(node);
		        					}
		        				}
		        			});
		        		}
		    		}
		    	});
				
				
			} catch (MalformedURLException e) {
				
				// Raised by getSelectedURL while still in the menu handler, so the dialog is shown
				// directly.
				JOptionPane.showMessageDialog(getFrame(), "URL invalide", "Erreur", JOptionPane.ERROR_MESSAGE);
				
				System.out.println("Invalid URL");
			} 
		}
	}
	
	/**
	 * Does nothing when no tree node is selected or the node holds a VODPlaylist. It asks for a
	 * selection when none exists, then writes the selected media as XML with the external
	 * formatter; write errors are only printed.
	 */
	private void exportMedia(ActionEvent evt)
	{
		MediaManagerNode node = (MediaManagerNode) mgrPanel.getMediaTree().getLastSelectedPathComponent();
		
		if(node == null || node.getUserObject() instanceof VODPlaylist)
		{
			return;
		}
		
		Vector<MediaItem> medias = mgrPanel.getSelectedMedias();
		
		if(medias.size() == 0)
		{
			JOptionPane.showMessageDialog(this, "Veuillez selectionner les médias que vous voulez exporter.");
			return;
		}
        
        
		JFileChooser chooser = new JFileChooser();
		        
        
		chooser.setApproveButtonText("Sélectionner");
		chooser.setDialogTitle("Sauvegarder les médias");
		
		if(!HPConf.getString(HPConf.REPOSITORY_MEDIAEXPORT).equals(""))
		{
			chooser.setSelectedFile(new File(HPConf.getString(HPConf.REPOSITORY_MEDIAEXPORT)));
		}
		
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            File file = chooser.getSelectedFile();
            
            // The parent folder is stored, not the file, so the next export opens in the same
            // folder.
            HPConf.set(HPConf.REPOSITORY_MEDIAEXPORT, file.getParentFile().getAbsolutePath());
            
            // A name without a dot gets ".xml" added: "list" becomes "list.xml", while "list.m3u"
            // is kept as it is.
            if(file.getName().indexOf(".") == -1)
            {
            	file = new File(file.getAbsolutePath() + ".xml");
            }
            
            Vector<MediaItem> exmedias = medias;
            
    		try
    		{
    			IOUtil.saveXML(MultiMediaManager.getExternalXMLFormatter(), file, exmedias);
    		}
    		catch (Exception e)
    		{
    			System.out.println("Unable to save media in file: " + file.getAbsolutePath());
    			e.printStackTrace();
    		}
        }
	}

	/**
	 * Copies every Music item of the "A transférer" playlist into a chosen folder. Nothing happens
	 * after the message when the list is empty or cannot be read. The user confirms the count
	 * first, and copying stops at the first failure.
	 */
	private void transfertMusic(ActionEvent evt)
	{
		Vector<MediaItem> musics = null;
		
		try
		{
			musics = HPDB.readMediasFormPlaylist(Music.class, "A transférer");
		}
		catch (Exception e)
		{
			System.out.println("Unable to read transfert music in file");
			e.printStackTrace();
		}
		
		if(musics == null || musics.size() == 0)
		{
			JOptionPane.showMessageDialog(this, "Il n'y a aucune musique à transférer.");
			return;
		}
		
		JFileChooser chooser = new JFileChooser();
		        
		chooser.setDialogTitle("Selectionner le repertoire de transfert");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setApproveButtonText("Transférer");
		
		if(!HPConf.getString(HPConf.REPOSITORY_TRANSFERT).equals(""))
		{
			chooser.setSelectedFile(new File(HPConf.getString(HPConf.REPOSITORY_TRANSFERT)));
		}
		
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
        {
        	final File destDir = chooser.getSelectedFile();
        	
        	int answer = JOptionPane.showConfirmDialog(this, "Voulez-vous transférer les " + musics.size() + " morceaux de musiques\nvers " + destDir.getAbsolutePath(), "Question", JOptionPane.YES_NO_OPTION);
        	
        	if(answer == JOptionPane.YES_OPTION)
        	{
        		HPConf.set(HPConf.REPOSITORY_TRANSFERT, destDir.getAbsolutePath());
        		
        		final Vector<MediaItem> tmusics = musics;
        		
        		WaitDialog.show(getFrame(), "Transfert des musiques en cours...", new Runnable() {
        			
        			public void run()
        			{
        				for(int i = 0; i < tmusics.size(); i++)
        				{
        					Music music = (Music) tmusics.get(i);
        					
        					String title = music.getArtist() + " - " + music.getTitle();
        					
        					// Shows the current track and its 1-based position; for the third of
        					// 12 tracks that is 3 of 12.
        					WaitDialog.updateCounter("Transfert des musiques en cours...\n" + title, 1000, i+1, tmusics.size());
        					
        					String path = music.getPath();
        					
							File srcFile = new File(path);
							// Each file keeps its source name, so tracks with the same file name
							// in different source folders map to the same destination path.
							File desFile = new File(destDir, srcFile.getName());
						
							try
							{
								IOUtil.copyFile(srcFile, desFile);
							}
							catch (Exception e)
							{
								JOptionPane.showMessageDialog(getFrame(), "Une erreur est survenue lors du transfert des musiques.", "Erreur", JOptionPane.ERROR_MESSAGE);
								break;
							}						
        				}
        			}
        		});
        	}
        }
	}

	/**
	 * Restores the saved bounds, defaulting to 712x400 at the origin. In full screen it sets that
	 * rectangle and then maximizes, so leaving the maximized state returns to 712x400. It also
	 * restores thumbnail mode.
	 */
	public void loadContext(Config config)
	{
		if(!config.get("MediaManager", "FullScreen", false))
		{
			setBounds(config.get("MediaManager", "Bounds", new Rectangle(712, 400)));
		}
		else
		{
			setBounds(new Rectangle(712, 400));
			setExtendedState(MAXIMIZED_BOTH);
		}
		
		if (config.get("MediaManager", "ThumbMode", false))
		{
			mgrPanel.setThumbMode();
		}
	}
	
	public void saveContext(Config config)
	{
		config.set("MediaManager", "FullScreen", getExtendedState() == MAXIMIZED_BOTH);
	
		// When maximized, the fixed 712x400 rectangle is saved instead of the screen-sized bounds,
		// together with the FullScreen flag that loadContext checks first.
		if(getExtendedState() == MAXIMIZED_BOTH)
		{
			config.set("MediaManager", "Bounds", new Rectangle(712, 400));
		}
		else
		{
			config.set("MediaManager", "Bounds", getBounds());
		}
		
		config.set("MediaManager", "ThumbMode", mgrPanel.isThumbMode());
		
		// The panel stores its own settings in the same config.
		mgrPanel.saveContext(config);
	}
	
	/**
	 * Records whether the window was visible (false when it was never opened), then saves the
	 * instance context if one exists.
	 */
	public static void saveContext()
	{
		UserConfig.shareInstance().set("MediaManager", "Visible", getFrame() != null ? getFrame().isVisible() : false);

		if(getFrame() != null)
		{
			getFrame().saveContext(UserConfig.shareInstance());
		}
	}
	
	/**
	 * Reopens the window only if it was visible at the last save; showFrame then applies the
	 * stored context to the new frame.
	 */
	public static void loadContext()
	{
		if(UserConfig.shareInstance().get("MediaManager", "Visible", false))
		{
			showFrame();
		}
	}
}
