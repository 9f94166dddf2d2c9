/*
 * Drives the desktop windows through the same events a user causes (tray menu items, buttons,
 * table selections and dialogs), then checks the windows shown, the stored records and the saved
 * preferences. start sets one temporary home for the whole class, migrates the database, selects
 * the default skin, and stores one TV channel plus two guide channels, each with a programme
 * running now. The helpers search AWT menus and Swing component trees by label or by type, and
 * changes to Swing components go through invokeAndWait or invokeLater on the event thread. All
 * tests share the home and the database, so records and settings left by one test are seen by the
 * next; the skin test puts the default skin back in its finally block.
 */
package org.galbetec.ihm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.galbetec.HPArgs;
import org.galbetec.HomePlayer;
import org.galbetec.data.FreeBoxTV;
import org.galbetec.database.HPDB;
import org.galbetec.database.MigrateDB;
import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.recorder.RecorderManager;
import org.galbetec.util.GUIDGenerator;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.XMLTVChannel;
import org.galbetec.util.XMLTVProgram;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The desktop side under a display (CI: Xvfb with a tray): the tray and its menu, the PVR, the TV
 * guide, the preferences, the skins.
 */
class DesktopTest {

	/**
	 * Static so that start can use it; a single folder holds the database and the ini file for
	 * every test.
	 */
	@TempDir
	static File home;

	@BeforeAll
	static void start() throws Exception {
		IOUtil.setHPUserHome(home.getAbsolutePath());
		HomePlayer.hpArgs = new HPArgs(new String[0]);
		MigrateDB.migrateHPDB(MigrateDB.determineHPDBCurrentVersion());
		// The skin is set before any window is built.
		HPSkinTheme.setCurrentTheme("default");
		FreeBoxTV channel = new FreeBoxTV();
		channel.setTitle("France 2");
		channel.setChannel("2");
		channel.setPath("rtsp://127.0.0.1/france2");
		channel.setGUID(GUIDGenerator.makeGUID(channel.getPath()));
		// The stored channel France 2 is the only one left in the guide once
		// setBouquetProgram(true) is on, and its number 2 is the one the PVR test schedules.
		HPDB.insertMedia(channel);
		storeGuide();
	}

	static List<JMenuItem> items(MenuElement menu) {
		List<JMenuItem> items = new ArrayList<JMenuItem>();
		for (MenuElement e : menu.getSubElements()) {
			if (e instanceof JMenuItem && e.getSubElements().length == 0) {
				items.add((JMenuItem) e);
			}
			items.addAll(items(e));
		}
		return items;
	}

	/** The item of that label in the tray icon's own menu (its submenus included). */
	static java.awt.MenuItem trayItem(java.awt.Menu menu, String label) {
		// Searches depth first: a submenu is searched before the items after it, and the first
		// label that starts with the text wins, so a short text can match a longer label.
		for (int i = 0; i < menu.getItemCount(); i++) {
			java.awt.MenuItem item = menu.getItem(i);
			java.awt.MenuItem found = item instanceof java.awt.Menu ? trayItem((java.awt.Menu) item, label) : item.getLabel().startsWith(label) ? item : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Chooses the item as a click on it does. */
	static void choose(java.awt.MenuItem item) {
		// The ACTION_PERFORMED event carries the item's command and runs its listeners without the
		// popup being shown.
		item.dispatchEvent(new java.awt.event.ActionEvent(item, java.awt.event.ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
	}

	/**
	 * Window.getWindows also returns hidden windows, so a window of the class must also be visible
	 * to count.
	 */
	static boolean shown(Class<?> windowClass) {
		for (Window w : Window.getWindows()) {
			if (windowClass.isInstance(w) && w.isVisible()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Depth first over the child components, so results come back in tree order; the tests depend
	 * on this order when they take an index, as in fields.get(4).
	 */
	static <T> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(find((Container) child, type));
			}
		}
		return found;
	}

	/** Clicks the button of that text in the window, as the user does. */
	static void click(Container window, String text) {
		// Text must match exactly. The click is queued on the event thread and the method returns
		// before it runs, so callers wait for its effect.
		for (javax.swing.AbstractButton b : find(window, javax.swing.AbstractButton.class)) {
			if (text.equals(b.getText())) {
				SwingUtilities.invokeLater(() -> b.doClick());
				return;
			}
		}
		// The test fails at once if the window has no such button.
		throw new AssertionError("no button " + text);
	}

	@Test
	void trayMenuOpensTheWindowsAndAnErrorTurnsTheTrayToItsErrorState() throws Exception {
		// Needs a desktop with a system tray; isActif is checked first, so a missing tray fails on
		// that assertion.
		SystrayMenu.initialize();
		assertTrue(SystrayMenu.isActif(), "tray icon");
		SystrayMenu.activate();
		// Reads the TrayIcon of the AWT tray, whose popup, image and tooltip are checked below.
		java.awt.TrayIcon icon = ((AWTSystray) SystrayMenu.instance).trayIcon;
		for (String entry : new String[] { "Media Player", "Playlist Manager", "PVR", "Guide TV", "Préférences", "Gestionnaire d'apparences",
				"Afficher les messages", "Assistant" }) {
			// invokeAndWait runs each choice on the event thread, one after the other.
			SwingUtilities.invokeAndWait(() -> choose(trayItem(icon.getPopupMenu(), entry)));
		}
		// This choice is queued without waiting, unlike the others, and the 2 s sleep then gives
		// every window time to appear.
		SwingUtilities.invokeLater(() -> choose(trayItem(icon.getPopupMenu(), "A propos")));
		Thread.sleep(2000);
		for (Class<?> window : Arrays.asList(MediaPlayerFrame.class, MultiMediaManagerFrame.class, RecorderFrame.class, ProgTVFrame.class,
				ConfigFrame.class, SkinSelectFrame.class, org.galbetec.ihm.error.RapportDialogue.class,
				org.galbetec.ihm.configtest.HomePlayerConfigurator.class, AboutDialog.class)) {
			assertTrue(shown(window), window.getSimpleName());
		}

		// The icon does not show the error image yet, so the change after the error can be seen.
		assertNotEquals(SystrayMenu.SYSTRAY_ERROR_ICON.getImage(), icon.getImage());
		// Creating this error switches the tray icon's image and tooltip to the error ones checked
		// next.
		Erreur.creationErreur("Un fichier manque", new Exception("absent"), Cause.UNKOWN, 4, true);
		assertSame(SystrayMenu.SYSTRAY_ERROR_ICON.getImage(), icon.getImage());
		assertEquals(SystrayMenu.SYSTRAY_ERROR_MESSAGE, icon.getToolTip());
	}

	@Test
	void pvrSchedulesListsAndDeletesARecord() throws Exception {
		// addRecord opens the form with a channel and two time strings, and doOK then saves the
		// record.
		SwingUtilities.invokeAndWait(() -> RecorderFrame.addRecord("2", "209912312000", "209912312100"));
		RecorderPanel panel = RecorderFrame.getFrame().recorderPanel;
		SwingUtilities.invokeAndWait(() -> panel.infoPanel.doOK());
		assertEquals(1, RecorderManager.shareInstance().getRecords().size());
		JTable table = find(panel, JTable.class).get(0);
		assertEquals(1, table.getRowCount());
		// The row is selected first because removeRecord acts on the selected row.
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		SwingUtilities.invokeAndWait(() -> panel.removeRecord.doClick());
		assertEquals(0, table.getRowCount());
		assertEquals(0, RecorderManager.shareInstance().getRecords().size());
	}

	@Test
	void guideListsTheChannelsAndTheBouquetNarrowsThem() throws Exception {
		// The panel is built on its own, without a frame, and its table lists each guide channel
		// with the programme on now.
		ProgTVPanel guide = new ProgTVPanel();
		JTable table = find(guide, JTable.class).get(0);
		assertEquals(2, table.getRowCount());
		assertEquals("Arte", table.getValueAt(0, 0));
		assertTrue(table.getValueAt(1, 1).toString().endsWith("Journal de France 2"), table.getValueAt(1, 1).toString());
		// With the bouquet on, only France 2, which start also stored as a media channel, stays in
		// the table.
		guide.setBouquetProgram(true);
		assertEquals(1, table.getRowCount());
		assertEquals("France 2", table.getValueAt(0, 0));
	}

	/** Two channels of the TV guide, with the programme on now. */
	static void storeGuide() throws Exception {
		for (String name : new String[] { "France 2", "Arte" }) {
			XMLTVChannel channel = new XMLTVChannel();
			channel.setId(name.toLowerCase());
			channel.setName(name);
			channel.setIcon("");
			HPDB.insertChannel(channel);
			XMLTVProgram prog = new XMLTVProgram();
			prog.setChannelId(channel.getId());
			prog.setTitle("Journal de " + name);
			java.util.Calendar now = java.util.Calendar.getInstance();
			// The programme starts an hour ago and ends an hour from now, so it is the current one
			// for any test run within that hour.
			now.add(java.util.Calendar.HOUR, -1);
			prog.setStart(XMLTVProgram.datef.format(now.getTime()));
			now.add(java.util.Calendar.HOUR, 2);
			prog.setStop(XMLTVProgram.datef.format(now.getTime()));
			prog.setCategories("");
			prog.setInfoProgID("");
			prog.setDescription("");
			prog.setCasting("");
			HPDB.insertProgram(prog);
		}
	}

	@Test
	void preferencesAreSavedAndRestored() throws Exception {
		// The saved preferences are read back from this ini file in the home.
		File ini = new File(home, "hpuser1_3.ini");
		SwingUtilities.invokeAndWait(() -> ConfigFrame.showFrame());
		List<JTextField> fields = find(ConfigFrame.getFrame(), JTextField.class);
		SwingUtilities.invokeAndWait(() -> {
			// Fields are chosen by position: index 0 holds the player path and index 4 the music
			// folders, as the saved keys exe and MusicDirs show.
			fields.get(0).setText("/opt/vlc/vlc");
			fields.get(4).setText(home.getAbsolutePath());
		});
		click(ConfigFrame.getFrame(), "Valider");
		// Valider hides the frame once the preferences are saved, so waiting for that keeps the
		// file from being read too early.
		assertTrue(MediaPlayerTest.waitFor(() -> !ConfigFrame.getFrame().isVisible()));
		String saved = new String(java.nio.file.Files.readAllBytes(ini.toPath()));
		assertTrue(saved.contains("exe=/opt/vlc/vlc") && saved.contains("MusicDirs=" + home.getAbsolutePath()), saved);

		SwingUtilities.invokeAndWait(() -> ConfigFrame.showFrame());
		// Rétablir options asks a yes/no question, and answering yes resets the fields to the
		// default values checked below.
		click(ConfigFrame.getFrame(), "Rétablir options");
		javax.swing.JOptionPane question = SkinPackagerTest.await(javax.swing.JOptionPane.class, q -> true);
		SwingUtilities.invokeAndWait(() -> question.setValue(javax.swing.JOptionPane.YES_OPTION));
		// A wait is needed because the reset runs only after the answer is handled on the event
		// thread.
		assertTrue(MediaPlayerTest.waitFor(() -> fields.get(0).getText().equals("/usr/bin/vlc")));
		assertEquals("", fields.get(4).getText());
		click(ConfigFrame.getFrame(), "Valider");
		assertTrue(MediaPlayerTest.waitFor(() -> !ConfigFrame.getFrame().isVisible()));
		// Saving the defaults again removes the custom path from the file.
		assertFalse(new String(java.nio.file.Files.readAllBytes(ini.toPath())).contains("/opt/vlc/vlc"));
	}

	@Test
	void skinManagerInstallsASkinFromItsArchiveAndTheChosenSkinApplies() throws Exception {
		assertTrue(Arrays.asList(HPSkinTheme.getStringNames()).contains("default"));
		// The skin archive is a zip with one folder per skin, which holds config.properties and
		// the images.
		File archive = new File(home, "bleu.hppc");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive));
		zip.putNextEntry(new ZipEntry("bleu/config.properties"));
		// The theme reads this value back as Color(0, 0, 128), as the assertion at the end shows.
		zip.write("frame.background=C0/0/128\n".getBytes());
		zip.putNextEntry(new ZipEntry("bleu/close.gif"));
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(20, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "gif", zip);
		zip.close();
		try {
			SwingUtilities.invokeAndWait(() -> SkinSelectFrame.showFrame());
			javax.swing.AbstractButton install = SkinPackagerTest.button("Installer une nouvelle apparence");
			// A mouse press is dispatched instead of doClick, and it opens the install choices.
			SwingUtilities.invokeAndWait(() -> install.dispatchEvent(new java.awt.event.MouseEvent(install, java.awt.event.MouseEvent.MOUSE_PRESSED,
					System.currentTimeMillis(), 0, 5, 5, 1, false)));
			SkinPackagerTest.click("Depuis un fichier en local");
			SkinPackagerTest.choose(archive);
			javax.swing.JOptionPane done = SkinPackagerTest.await(javax.swing.JOptionPane.class, p -> true);
			assertEquals("Apparence bleu installée avec succès", done.getMessage());
			SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(done).dispose());
			// The list is filled after the install, so the test waits until the skin frame's list
			// is showing and contains bleu.
			javax.swing.JList<?> skins = SkinPackagerTest.await(javax.swing.JList.class,
					l -> SwingUtilities.getWindowAncestor(l) == SkinSelectFrame.getFrame() && l.isShowing() && l.getNextMatch("bleu", 0, javax.swing.text.Position.Bias.Forward) != -1);
			SwingUtilities.invokeAndWait(() -> skins.setSelectedValue("bleu", false));
			click(SkinSelectFrame.getFrame(), "Valider");
			assertTrue(MediaPlayerTest.waitFor(() -> !SkinSelectFrame.getFrame().isVisible()));
			// the chosen skin is the one the next start takes
			HomePlayer.initializeUIEnv();
			assertEquals("bleu", HPSkinTheme.getCurrentTheme().getName());
			assertEquals(20, HPSkinTheme.getCurrentTheme().getImage("close.gif").getWidth(null));
			javax.swing.JPanel panel = new javax.swing.JPanel();
			HPSkinTheme.getCurrentTheme().setBackground(panel, "frame.background");
			assertEquals(new java.awt.Color(0, 0, 128), panel.getBackground());
		} finally {
			// The finally block removes the installed skin and puts default back both in the
			// settings and in memory, even when an assertion fails, so later tests keep the
			// default look.
			IOUtil.deleteDir(new File(IOUtil.getSkinDirectory(HPSkinTheme.PC_SKIN), "bleu"));
			HPConf.set(HPConf.OPTIONS_IHM_SKIN, "default");
			HPSkinTheme.setCurrentTheme("default");
		}
	}
}
