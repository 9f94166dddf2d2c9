/*
 * Drives the library window end to end through Swing. A static setup writes tagged MP3s, a JPEG
 * and a one-byte AVI under a test home, points the music, image and video folder settings at them,
 * runs one library update and shows the frame once for all tests. The static helpers select a tree
 * node by its path of labels, read or select table rows through the Titre column, open popup menus
 * with synthetic right clicks, answer option panes and fill the properties dialog. Each test
 * chains these helpers, then checks both the table and the database through HPDB. UI changes run
 * on the event thread with invokeAndWait, while clicks that open modal dialogs are queued with
 * invokeLater so the test thread can go on to wait for and answer them. All tests share one frame
 * and one database, so rows that one test renames, deletes or adds remain for the tests run after
 * it.
 */
package org.galbetec.ihm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.galbetec.MediaFiles;
import org.galbetec.VlcFixture;
import org.galbetec.cache.MediaPCUpdateTask;
import org.galbetec.data.Film;
import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.Music;
import org.galbetec.data.Photo;
import org.galbetec.data.RSSChannel;
import org.galbetec.database.HPDB;
import org.galbetec.ihm.dynamicPlaylist.DynamicPlaylistFrame;
import org.galbetec.ihm.tree.MediaManagerNode;
import org.galbetec.playlist.DynaParam;
import org.galbetec.util.GUIDGenerator;
import org.galbetec.util.HPConf;
import org.galbetec.util.VLCControl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The library window ("Playlist Manager") on media files made here: scans, the tree and its views,
 * properties, playlists, information updates, import, export, transfer and playback.
 */
class LibraryWindowTest {

	/**
	 * Test home shared by every test; the setup writes all media under it, and later tests read
	 * files back by paths relative to it.
	 */
	static File home;

	@BeforeAll
	static void start() throws Exception {
		// Every media file and folder below is created under this home, which the player test's
		// helper provides.
		home = MediaPlayerTest.openHome();
		File music = new File(home, "Musique");
		// The arguments appear later in the table and database as title, artist, album and genre,
		// followed by a number; a.mp3 and b.mp3 share the album Disque, and only b.mp3 has the
		// genre Jazz.
		MediaFiles.mp3(new File(music, "a.mp3"), "Premier", "Alpha", "Disque", "Rock", "1");
		MediaFiles.mp3(new File(music, "b.mp3"), "Second", "Beta", "Disque", "Jazz", "2");
		MediaFiles.mp3(new File(music, "c.mp3"), "Troisieme", "Gamma", "Autre", "Rock", "3");
		MediaFiles.mp3(new File(music, "f.mp3"), "Sixieme", "Zeta", "Autre", "Rock", "6");
		MediaFiles.mp3(new File(music, "g.mp3"), "Septieme", "Eta", "Autre", "Rock", "7");
		MediaFiles.mp3(new File(music, "h.mp3"), "Huitieme", "Theta", "Autre", "Rock", "8");
		File photos = new File(home, "Photos/Vacances");
		photos.mkdirs();
		// The photo sits in a Vacances subfolder because the information update test expects the
		// album to be read back from that folder name.
		MediaFiles.jpeg(new File(photos, "plage.jpg"), 40, 20, 1);
		File films = new File(home, "Films/Comedie");
		films.mkdirs();
		// One byte is enough, since the film is checked only through its name and its folder; the
		// update test expects Comedie, the folder's name, as its genre.
		Files.write(new File(films, "Le Diner.avi").toPath(), new byte[] { 0 });
		HPConf.set(HPConf.SERVICES_MUSIC_DIRS, music.getAbsolutePath());
		// The image and video settings point at the parent folders, Photos and Films, so the
		// subfolders Vacances and Comedie lie inside the scanned roots.
		HPConf.set(HPConf.SERVICES_IMAGE_DIRS, photos.getParent());
		HPConf.set(HPConf.SERVICES_VIDEO_DIRS, films.getParent());
		// The update runs before the frame is built, so the library already holds these media when
		// the window first fills its tree and table.
		new MediaPCUpdateTask().update();
		// The frame is created on the event thread and the setup waits for it; panel() then
		// reaches it through the frame's static accessor.
		SwingUtilities.invokeAndWait(() -> MultiMediaManagerFrame.showFrame());
	}

	/**
	 * Reads the frame's mgrPanel field on every call instead of caching it, so the helpers always
	 * work on the panel of the current frame.
	 */
	static MultiMediaManagerPanel panel() {
		return MultiMediaManagerFrame.getFrame().mgrPanel;
	}

	static JTable table() {
		return panel().getMediaTable();
	}

	/** Selects the node of the tree at that path of names, as a click on it does. */
	static void select(String... names) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JTree tree = panel().getMediaTree();
			// The walk starts at the tree root, so the names never include the root's own label;
			// for example select("Ma Musique", "Artiste", "Delta") goes from the root to Ma
			// Musique, then Artiste, then Delta.
			MediaManagerNode node = (MediaManagerNode) tree.getModel().getRoot();
			TreePath path = new TreePath(node);
			for (String name : names) {
				MediaManagerNode child = null;
				// Every child is scanned without breaking out of the loop, so if two children
				// share a label, the last one is chosen.
				for (int i = 0; i < node.getChildCount(); i++) {
					if (((MediaManagerNode) node.getChildAt(i)).getText().equals(name)) {
						child = (MediaManagerNode) node.getChildAt(i);
					}
				}
				// A missing label fails the test inside the event-thread task; invokeAndWait
				// passes that failure to the test thread wrapped in an InvocationTargetException.
				assertNotNull(child, name + " under " + node.getText());
				node = child;
				path = path.pathByAddingChild(node);
			}
			// Clearing first means setSelectionPath fires a selection change even when the same
			// node was already selected, so listeners react again; the parent is expanded so the
			// node is shown.
			tree.clearSelection();
			tree.expandPath(path.getParentPath());
			tree.setSelectionPath(path);
		});
	}

	/** The values of a column of the table, as shown. */
	static List<String> column(String header) {
		// Cells are read through the table's view, in displayed order and by the column model's
		// index, so a header sort or a moved column shows in the result; String.valueOf turns a
		// null cell into "null".
		List<String> values = new ArrayList<String>();
		// getColumnIndex throws IllegalArgumentException when no column has that header.
		int col = table().getColumnModel().getColumnIndex(header);
		for (int row = 0; row < table().getRowCount(); row++) {
			values.add(String.valueOf(table().getValueAt(row, col)));
		}
		return values;
	}

	static void selectRows(String title, String... more) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The old selection is cleared so only the named rows end up selected; each title adds
			// its own one-row interval, so the rows need not be adjacent.
			table().clearSelection();
			List<String> titles = column("Titre");
			// A title that is not in the column gives index -1, which addRowSelectionInterval
			// rejects with IllegalArgumentException.
			table().addRowSelectionInterval(titles.indexOf(title), titles.indexOf(title));
			for (String other : more) {
				table().addRowSelectionInterval(titles.indexOf(other), titles.indexOf(other));
			}
		});
	}

	/** Right click in the table, then the entry of its menu (an entry of a sub-menu after ">"). */
	static void menu(JComponent on, String entry) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The click lands in the first cell of the selected row when the component is a table
			// with a selection, so the popup opens over those rows. Otherwise it lands near the
			// top-left corner: Rectangle(5, 5, 1, 1) plus 2 gives a click at (7, 7).
			Rectangle cell = on instanceof JTable && ((JTable) on).getSelectedRow() >= 0 ? ((JTable) on).getCellRect(((JTable) on).getSelectedRow(), 0, true)
					: new Rectangle(5, 5, 1, 1);
			// Both press and release carry the popup-trigger flag, so the popup opens whichever of
			// the two the look and feel treats as its trigger.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
				on.dispatchEvent(new MouseEvent(on, id, System.currentTimeMillis(), MouseEvent.BUTTON3_DOWN_MASK, cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3));
			}
		});
		String[] path = entry.split(" > ");
		// With "Ajouter à > Nouvelle sélection 1", the path splits into "Ajouter à", which is
		// awaited as a button, and "Nouvelle sélection 1", which is then looked up among that
		// sub-menu's components.
		AbstractButton item = SkinPackagerTest.await(AbstractButton.class, b -> path[0].equals(b.getText()));
		// If no sub-menu component matches the second name, item stays the sub-menu itself, and
		// that is what gets clicked.
		if (path.length > 1) {
			for (Component c : ((javax.swing.JMenu) item).getMenuComponents()) {
				if (c instanceof AbstractButton && path[1].equals(((AbstractButton) c).getText())) {
					item = (AbstractButton) c;
				}
			}
		}
		AbstractButton chosen = item;
		// The click is queued instead of waited for, because the entry may open a modal dialog
		// that would block an invokeAndWait until the dialog closed.
		SwingUtilities.invokeLater(() -> chosen.doClick());
	}

	/** Answers the message box shown with that option; gives back its text. */
	static String answer(int option) throws Exception {
		// Waits for any option pane; when its message is an array, the first element is taken as
		// the text, so the scan's pane returns "2 Média(s) ajouté(s).".
		JOptionPane pane = SkinPackagerTest.await(JOptionPane.class, p -> true);
		Object message = pane.getMessage();
		String text = String.valueOf(message instanceof Object[] ? ((Object[]) message)[0] : message);
		// Setting the value closes the pane's dialog as pressing that button would, and the code
		// that showed the dialog receives that option.
		SwingUtilities.invokeAndWait(() -> pane.setValue(option));
		// Waiting until the pane is hidden keeps the next await from finding this same pane again.
		MediaPlayerTest.waitFor(() -> !pane.isShowing());
		return text;
	}

	/** Sets the value of a row of the properties dialog, as typing it in does. */
	static void property(JTable edit, String name, String value) {
		// Sets every row whose first column equals the name; an unknown name changes nothing and
		// raises no error. Callers run it on the event thread because it writes through the table
		// model.
		for (int row = 0; row < edit.getRowCount(); row++) {
			if (edit.getValueAt(row, 0).equals(name)) {
				edit.setValueAt(value, row, 1);
			}
		}
	}

	static JTable propertiesDialog() throws Exception {
		// The properties dialog's table is told apart from the others by its model class.
		return SkinPackagerTest.await(JTable.class, t -> t.getModel() instanceof MediaItemEditTableModel);
	}

	static Music song(String title) throws Exception {
		// Reads all music from the database on every call and returns the first item with exactly
		// that title, or null; the creation and deletion checks poll on that null.
		for (MediaItem item : HPDB.readMedias(Music.class)) {
			if (item.getTitle().equals(title)) {
				return (Music) item;
			}
		}
		return null;
	}

	@Test
	void scanAddsMediaUnderTheirKindsFiltersAndViews() throws Exception {
		// The new folder lies outside the configured music folder, so its two songs can only
		// arrive through this manual scan.
		File news = new File(home, "Nouveautes");
		MediaFiles.mp3(new File(news, "d.mp3"), "Quatrieme", "Delta", "Neuf", "Pop", "1");
		MediaFiles.mp3(new File(news, "e.mp3"), "Cinquieme", "Epsilon", "Neuf", "Pop", "2");
		select("Ma Musique");
		int before = table().getRowCount();
		SkinPackagerTest.click("Scan musique");
		SkinPackagerTest.choose(news);
		assertEquals("2 Média(s) ajouté(s).", answer(JOptionPane.OK_OPTION));
		// A second pane follows the count and is answered NO.
		answer(JOptionPane.NO_OPTION);
		// the scan ends by rebuilding the table; its wait dialog closes after that
		assertTrue(MediaPlayerTest.waitFor(() -> !DesktopTest.shown(WaitDialog.class)));

		select("Ma Musique");
		// before was counted in the same Ma Musique view, so exactly two more rows are expected.
		assertTrue(MediaPlayerTest.waitFor(() -> table().getRowCount() == before + 2));
		// The new songs appear under the filter nodes: the artist Delta has one song, and the
		// genre Pop has both new ones.
		select("Ma Musique", "Artiste", "Delta");
		assertEquals(List.of("Quatrieme"), column("Titre"));
		select("Ma Musique", "Genre", "Pop");
		assertEquals(2, table().getRowCount());

		// sort by a column: a click on its header
		select("Ma Musique");
		// A synthetic click on the Titre header sorts the view; the expected order is the same
		// titles sorted by String.compareTo, which puts Cinquieme before Premier.
		SwingUtilities.invokeAndWait(() -> {
			javax.swing.table.JTableHeader header = table().getTableHeader();
			Rectangle title = header.getHeaderRect(table().getColumnModel().getColumnIndex("Titre"));
			header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, title.x + 3, title.y + 3, 1, false));
		});
		List<String> sorted = new ArrayList<String>(column("Titre"));
		java.util.Collections.sort(sorted);
		assertEquals(sorted, column("Titre"));
		assertTrue(column("Titre").indexOf("Cinquieme") < column("Titre").indexOf("Premier"));

		// the mosaic, then the details again
		AbstractButton display = SkinPackagerTest.await(AbstractButton.class, b -> "Affichage".equals(b.getToolTipText()));
		SwingUtilities.invokeAndWait(() -> display.doClick());
		AbstractButton mosaic = SkinPackagerTest.button("Mosaïque");
		SwingUtilities.invokeAndWait(() -> mosaic.doClick());
		// The current view is recognised by the table's model class: the thumbnail model for the
		// mosaic and the sorter for the details.
		assertTrue(table().getModel() instanceof MediaThumbTableModel);
		assertTrue(((MediaThumbTableModel) table().getModel()).getMediaItem(0) instanceof Music);
		SwingUtilities.invokeAndWait(() -> display.doClick());
		AbstractButton details = SkinPackagerTest.button("Détails");
		SwingUtilities.invokeAndWait(() -> details.doClick());
		assertTrue(table().getModel() instanceof TableSorter);
	}

	@Test
	void propertiesAddAndDeleteEditTheLibrary() throws Exception {
		select("Ma Musique");
		selectRows("Sixieme");
		menu(table(), "Propriétés...");
		JTable edit = propertiesDialog();
		SwingUtilities.invokeAndWait(() -> property(edit, "Titre", "Sixieme (live)"));
		SkinPackagerTest.click("Valider");
		// The new title must reach the database, which is polled through song() until the renamed
		// item is found.
		assertTrue(MediaPlayerTest.until(() -> song("Sixieme (live)") != null));

		// several at once: what is typed applies to all, the rest stays theirs
		selectRows("Septieme", "Huitieme");
		menu(table(), "Propriétés...");
		JTable both = propertiesDialog();
		// Only the genre is typed, so Blues goes to both songs while each keeps its own artist, as
		// the Eta check below shows.
		SwingUtilities.invokeAndWait(() -> property(both, "Genre", "Blues"));
		SkinPackagerTest.click("Valider");
		assertTrue(MediaPlayerTest.until(() -> song("Septieme").getGenre().equals("Blues") && song("Huitieme").getGenre().equals("Blues")));
		assertEquals("Eta", song("Septieme").getArtist());

		// Ajouter Média opens the same properties dialog for a new item; a title and an HTTP
		// address are enough to create it as music.
		menu(table(), "Ajouter Média...");
		JTable added = propertiesDialog();
		SwingUtilities.invokeAndWait(() -> {
			property(added, "Titre", "Concert en ligne");
			property(added, "Fichier", "http://127.0.0.1:9/concert.mp3");
		});
		SkinPackagerTest.click("Valider");
		assertTrue(MediaPlayerTest.waitFor(() -> column("Titre").contains("Concert en ligne")));
		assertNotNull(song("Concert en ligne"));

		// a feed through its address
		String feed = VlcFixture.page("<rss version=\"2.0\"><channel><title>Les nouvelles</title><link>http://127.0.0.1/</link>"
				+ "<description>d</description><item><title>Un</title><link>http://127.0.0.1/1</link></item></channel></rss>", "application/rss+xml");
		select("Mes Flux RSS");
		menu(table(), "Ajouter Média...");
		JTextField address = SkinPackagerTest.await(JTextField.class, f -> f.isShowing() && f.isEditable() && SwingUtilities.getWindowAncestor(f) instanceof GetURLDialog);
		SwingUtilities.invokeAndWait(() -> address.setText(feed));
		SkinPackagerTest.click("Valider");
		propertiesDialog();
		SkinPackagerTest.click("Valider");
		assertTrue(MediaPlayerTest.waitFor(() -> column("Titre").contains("Les nouvelles")));
		// The stored channel keeps the served address as its path; get(0) relies on it being the
		// only feed in the database.
		assertEquals(feed, HPDB.readMedias(RSSChannel.class).get(0).getPath());

		// a media of this computer is asked for; the file stays
		select("Ma Musique");
		selectRows("Huitieme");
		menu(table(), "Supprimer");
		assertEquals("Voulez-vous supprimer les médias sélectionnés du Media Center?", answer(JOptionPane.YES_OPTION));
		assertTrue(MediaPlayerTest.waitFor(() -> !column("Titre").contains("Huitieme")));
		assertTrue(MediaPlayerTest.until(() -> song("Huitieme") == null));
		// Deletion removes both the row and the database record, but the MP3 under the home stays
		// on disk.
		assertTrue(new File(home, "Musique/h.mp3").exists());
	}

	@Test
	void playlistsAreMadeRenamedAndDeletedFromTheTree() throws Exception {
		select("Ma Musique");
		selectRows("Second");
		// Nouvelle sélection... creates the playlist Nouvelle sélection 1 holding Second; the next
		// menu call adds Premier to that same playlist, giving two items.
		menu(table(), "Ajouter à > Nouvelle sélection...");
		assertTrue(MediaPlayerTest.until(() -> HPDB.readPlaylist(Music.class, "Nouvelle sélection 1") != null));
		selectRows("Premier");
		menu(table(), "Ajouter à > Nouvelle sélection 1");
		assertTrue(MediaPlayerTest.until(() -> HPDB.readPlaylist(Music.class, "Nouvelle sélection 1").getMediaItems().size() == 2));

		select("Ma Musique", "Mes Sélections", "Nouvelle sélection 1");
		assertEquals(2, table().getRowCount());
		// The tree is made editable so the node's label can be edited in place; the editor's text
		// field gets the new name, and stopEditing commits it as the playlist's name in the
		// database.
		JTree tree = panel().getMediaTree();
		SwingUtilities.invokeAndWait(() -> {
			tree.setEditable(true);
			tree.startEditingAtPath(tree.getSelectionPath());
			DesktopTest.find(tree, JTextField.class).get(0).setText("Soirée");
			tree.stopEditing();
		});
		// Checked without polling, so the rename must already be stored when stopEditing returns
		// on the event thread.
		assertNotNull(HPDB.readPlaylist(Music.class, "Soirée"));
		menu(tree, "Supprimer");
		// Supprimer from the tree's popup deletes the playlist, and the database is polled until
		// it is gone.
		assertTrue(MediaPlayerTest.until(() -> HPDB.readPlaylist(Music.class, "Soirée") == null));

		// a dynamic playlist: the songs that satisfy at least one criterion, the genre Jazz
		select("Ma Musique");
		// The button is awaited until it is enabled, and it is clicked through invokeLater because
		// it opens the dynamic playlist window.
		AbstractButton dynamic = SkinPackagerTest.await(AbstractButton.class, b -> "Créer une sélection dynamique".equals(b.getToolTipText()) && b.isEnabled());
		SwingUtilities.invokeLater(() -> dynamic.doClick());
		JTextField name = SkinPackagerTest.await(JTextField.class, f -> f.isShowing() && SwingUtilities.getWindowAncestor(f) instanceof org.galbetec.ihm.dynamicPlaylist.DynamicPlaylistFrame);
		SwingUtilities.invokeAndWait(() -> name.setText("Du jazz"));
		SkinPackagerTest.click("Suivant >>");
		// The criterion combo is the one holding DynaParam values; the value field is the other
		// text field in that same window.
		JComboBox<?> filter = SkinPackagerTest.await(JComboBox.class, c -> c.isShowing() && c.getItemCount() > 0 && c.getItemAt(0) instanceof DynaParam);
		SwingUtilities.invokeAndWait(() -> filter.setSelectedItem(DynaParam.GENRE));
		JTextField value = SkinPackagerTest.await(JTextField.class, f -> f.isShowing() && f != name && SwingUtilities.getWindowAncestor(f) == SwingUtilities.getWindowAncestor(filter));
		SwingUtilities.invokeAndWait(() -> value.setText("Jazz"));
		// The aggregation combo is recognised by its two entries, the second being the OR text.
		JComboBox<?> aggregation = SkinPackagerTest.await(JComboBox.class, c -> c.isShowing() && c.getItemCount() == 2 && DynamicPlaylistFrame.aggTextOR.equals(c.getItemAt(1)));
		SwingUtilities.invokeAndWait(() -> aggregation.setSelectedItem(DynamicPlaylistFrame.aggTextOR));
		SkinPackagerTest.click("Sauvegarder");
		assertEquals("Du jazz est sauvegardée.", answer(JOptionPane.OK_OPTION));
		SkinPackagerTest.click("Quitter");
		SwingUtilities.invokeAndWait(() -> panel().getMediaTree().collapsePath(panel().getMediaTree().getSelectionPath()));
		select("Ma Musique", "Mes Sélections dynamiques", "Du jazz");
		// In the setup only Second has the genre Jazz, so it is the single row.
		assertEquals(List.of("Second"), column("Titre"));
		// its edit dialog shows how it was saved
		menu(panel().getMediaTree(), "Editer");
		// Editer reopens the window with the playlist's saved settings, and the aggregation combo
		// must show OR again.
		assertEquals(DynamicPlaylistFrame.aggTextOR, SkinPackagerTest.await(JComboBox.class, c -> c.isShowing() && c.getItemCount() == 2 && DynamicPlaylistFrame.aggTextOR.equals(c.getItemAt(1))).getSelectedItem());
		SkinPackagerTest.click("Quitter");
	}

	@Test
	void informationIsUpdatedThroughTheDialogsOfEachKind() throws Exception {
		// music: read again from the ID3 tags
		Music first = song("Premier");
		// The album is changed only in the database, so the update can bring Disque back only from
		// the file's tags.
		first.setAlbum("Faux");
		HPDB.updateMedia(first);
		select("Ma Musique");
		selectRows("Premier");
		menu(table(), "Mettre à jour les informations...");
		SkinPackagerTest.click("Valider");
		assertTrue(MediaPlayerTest.until(() -> song("Premier").getAlbum().equals("Disque")));

		// photo: from its folders, by the first rule of the settings (Album/Title)
		Photo beach = (Photo) HPDB.readMedias(Photo.class).get(0);
		beach.setAlbum("Faux");
		HPDB.updateMedia(beach);
		select("Mes Photos");
		selectRows("plage");
		menu(table(), "Mettre à jour les informations...");
		SkinPackagerTest.click("Valider");
		assertTrue(MediaPlayerTest.until(() -> ((Photo) HPDB.readMedias(Photo.class).get(0)).getAlbum().equals("Vacances")));

		// film: the film site refuses the connection (through a proxy on a closed port of this machine)
		System.setProperty("http.proxyHost", "127.0.0.1");
		// freePort gives a port nothing listens on, so every HTTP request through the proxy is
		// refused; both properties apply to the whole JVM, which is why the finally block clears
		// them.
		System.setProperty("http.proxyPort", String.valueOf(VlcFixture.freePort()));
		try {
			select("Mes Films");
			selectRows("Le Diner");
			menu(table(), "Mettre à jour les informations...");
			// The refusal ends in this message, and the film keeps Comedie, the genre it got from
			// its folder.
			assertEquals("Aucune Information sur ce film a été trouvée.", answer(JOptionPane.OK_OPTION));
			assertEquals("Comedie", HPDB.readMedias(Film.class).get(0).getGenre());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	void mediaListsAreExportedImportedAndTransferred() throws Exception {
		select("Ma Musique");
		selectRows("Second");
		File list = new File(home, "export.xml");
		// Export goes through the frame's own popup menu, not the table's, and writes the selected
		// row to the chosen file.
		editionMenu("Exporter des médias...");
		SkinPackagerTest.choose(list);
		// The file is polled until it has content, since the export is not waited for.
		assertTrue(MediaPlayerTest.waitFor(() -> list.length() > 0));
		String xml = new String(Files.readAllBytes(list.toPath()), "UTF-8");
		assertTrue(xml.contains("Second"), xml);

		// imported into another library: the same medias come back
		HPDB.deleteMedias(new Vector<MediaItem>(List.of(song("Second"))));
		editionMenu("Importer des médias...");
		// The import path goes into the dialog's editable combo box.
		JComboBox<?> path = SkinPackagerTest.await(JComboBox.class, c -> c.isShowing() && c.isEditable() && SwingUtilities.getWindowAncestor(c) instanceof ImportMediaListDialog);
		SwingUtilities.invokeAndWait(() -> path.setSelectedItem(list.getAbsolutePath()));
		SkinPackagerTest.click("Valider");
		assertEquals("1 Média(s) ajouté(s).", answer(JOptionPane.OK_OPTION));
		assertNotNull(song("Second"));

		// "A transférer" to a folder
		MediaPlayList toMove = HPDB.readPlaylist(Music.class, "A transférer");
		// The transfer playlist may not exist yet, so it is created under its fixed name when
		// absent; Premier is then added, and the playlist is saved for music.
		if (toMove == null) {
			toMove = new MediaPlayList();
			toMove.setName("A transférer");
		}
		toMove.addMediaItem(song("Premier"));
		HPDB.updatePlaylist(toMove, Music.class);
		File player = Files.createTempDirectory("baladeur").toFile();
		SkinPackagerTest.click("Transférer");
		SkinPackagerTest.choose(player);
		// The confirmation counts the one song, Premier; the copy is polled until the file in the
		// target folder has the size of a.mp3.
		assertTrue(answer(JOptionPane.YES_OPTION).startsWith("Voulez-vous transférer les 1 morceaux"));
		assertTrue(MediaPlayerTest.waitFor(() -> new File(player, "a.mp3").length() == new File(home, "Musique/a.mp3").length()));
	}

	static void editionMenu(String entry) throws Exception {
		// Opens the frame's HPMenu with one right-button press at (5, 5) on the inner panel, then
		// picks the entry by text among its items; get() throws NoSuchElementException when no
		// entry matches. Hiding the menu and clicking the item are queued as one task, so a dialog
		// opened by the item does not block the test thread.
		JComponent inner = MultiMediaManagerFrame.getFrame().getInnerPanel();
		SwingUtilities.invokeAndWait(() -> inner.dispatchEvent(new MouseEvent(inner, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				MouseEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3)));
		HPMenu hpmenu = SkinPackagerTest.await(HPMenu.class, m -> true);
		javax.swing.JMenuItem item = DesktopTest.items(hpmenu).stream().filter(i -> entry.equals(i.getText())).findFirst().get();
		SwingUtilities.invokeLater(() -> {
			hpmenu.setVisible(false);
			item.doClick();
		});
	}

	@Test
	void lectureOpensThePlayerAndLectureSurTvStreamsToTheBox() throws Exception {
		select("Ma Musique");
		selectRows("Second");
		// With the active-player setting on, Lecture must open the player window with Second
		// playing; playback is stopped before the TV part.
		HPConf.set(HPConf.IHM_ACTIVEPLAYER, true);
		menu(table(), "Lecture");
		assertTrue(MediaPlayerTest.waitFor(() -> MediaPlayerFrame.getFrame() != null && MediaPlayerFrame.getFrame().isVisible()));
		assertTrue(MediaPlayerTest.playing("Second"));
		SwingUtilities.invokeAndWait(() -> MediaPlayerFrame.getFrame().getCurrentUnivers().getPlayerMode().stop());

		// The socket binds a loopback UDP port where the TV stream is expected; receive waits at
		// most 30 seconds, then throws SocketTimeoutException and fails the test.
		try (DatagramSocket box = new DatagramSocket(1234, InetAddress.getByName("127.0.0.1"))) {
			box.setSoTimeout(30000);
			selectRows("Premier");
			menu(table(), "Lecture sur TV");
			DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
			box.receive(packet);
			// Only the first byte of the first datagram is checked, masked with 0xff because Java
			// bytes are signed.
			assertEquals(0x47, packet.getData()[0] & 0xff);
		} finally {
			// The shared streaming process is killed in finally, whether or not a packet arrived.
			VLCControl.shareInstance().kill();
		}
	}
}
