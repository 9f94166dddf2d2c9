/*
 * Drives the player window end to end, on the event thread and through the same listeners the
 * window's panels use. A one-time setup builds a home with generated music, photos, a video, local
 * live streams, two playlists and a programme guide, then scans it into the library. Each test
 * switches universe with universe(), acts through command(), key() or choose(), and polls the
 * screen with waitFor() until playback or painting catches up. After each test, stop() halts the
 * current universe's player so the next test starts silent.
 */
package org.galbetec.ihm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.galbetec.HPArgs;
import org.galbetec.HomePlayer;
import org.galbetec.MediaFiles;
import org.galbetec.VlcFixture;
import org.galbetec.cache.MediaPCUpdateTask;
import org.galbetec.data.FreeBoxTV;
import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.Music;
import org.galbetec.data.WEBRadio;
import org.galbetec.data.WEBTV;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.database.HPDB;
import org.galbetec.database.MigrateDB;
import org.galbetec.ihm.mediaplayer.JVLC.JLibVLCPlayer;
import org.galbetec.ihm.mediaplayer.KeyChannelListener;
import org.galbetec.ihm.mediaplayer.PlaylistPanel;
import org.galbetec.ihm.mediaplayer.SlideShowPanel;
import org.galbetec.ihm.mediaplayer.TVPlayerPanel;
import org.galbetec.ihm.univers.PlayerMode;
import org.galbetec.playlist.DynaParam;
import org.galbetec.playlist.DynamicPlaylist;
import org.galbetec.playlist.Operation;
import org.galbetec.playlist.operators.Equals;
import org.galbetec.util.GUIDGenerator;
import org.galbetec.util.HPConf;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The media player window and its universes, on files and local streams made here, played by the
 * embedded VLC.
 */
class MediaPlayerTest {

	/**
	 * Set once by start() and read by song() to rebuild the absolute paths the library scan hashed
	 * into GUIDs.
	 */
	static File home;

	/** A fresh home with its database and theme, as the program opens them. */
	static File openHome() throws Exception {
		File home = VlcFixture.home();
		// Empty arguments give the program its default options before anything reads them.
		HomePlayer.hpArgs = new HPArgs(new String[0]);
		// Brings the new database up to the current schema version before any media is stored.
		MigrateDB.migrateHPDB(MigrateDB.determineHPDBCurrentVersion());
		HPSkinTheme.setCurrentTheme("default");
		return home;
	}

	@BeforeAll
	static void start() throws Exception {
		home = openHome();
		File music = new File(home, "Musique");
		MediaFiles.mp3(new File(music, "a.mp3"), "Premier", "Alpha", "Disque", "Rock", "1");
		MediaFiles.mp3(new File(music, "b.mp3"), "Second", "Beta", "Disque", "Jazz", "2");
		MediaFiles.mp3(new File(music, "c.mp3"), "Troisieme", "Gamma", "Disque", "Rock", "3");
		File photos = new File(home, "Photos/Vacances");
		photos.mkdirs();
		// Each picture is 60 by 20 pixels. Being wider than tall lets the slideshow test tell a
		// turned slide by its painted box.
		picture(new File(photos, "1.jpg"), Color.red);
		picture(new File(photos, "2.jpg"), Color.green);
		File videos = new File(home, "Videos/Animation");
		videos.mkdirs();
		// Makes the video folder writable for every user, not only the owner.
		videos.setWritable(true, false);
		VlcFixture.video(new File(videos, "rond.avi"));
		HPConf.set(HPConf.SERVICES_MUSIC_DIRS, music.getAbsolutePath());
		// The image and video settings name the parents, "Photos" and "Videos". The scan then
		// finds the pictures and the video one folder down, in "Vacances" and "Animation".
		HPConf.set(HPConf.SERVICES_IMAGE_DIRS, photos.getParent());
		HPConf.set(HPConf.SERVICES_VIDEO_DIRS, videos.getParent());
		// Scans the configured folders into the database. song() and the overlays rely on this
		// having run first.
		new MediaPCUpdateTask().update();

		// A fixed playlist holding only the third song, so the music overlay lists "Soirée" among
		// its choices.
		MediaPlayList evening = new MediaPlayList();
		evening.setName("Soirée");
		evening.addMediaItem(song("c.mp3"));
		HPDB.updatePlaylist(evening, Music.class);
		// A dynamic playlist keeping music whose genre equals "Jazz". Only "Second" qualifies,
		// which the music test checks as the list's first entry.
		DynamicPlaylist jazz = new DynamicPlaylist();
		jazz.setId("Jazz");
		jazz.setTypeMedia(Music.nomType);
		jazz.setAggregate("AND");
		jazz.addOperation(Operation.build(DynaParam.GENRE, Equals.class, "Jazz"));
		jazz.saveToDisk(DynamicPlaylist.getFileFromId("Jazz"));

		// One local live stream serves as radio, web TV and both channels. store() keeps these
		// items apart by hashing path plus title.
		String tone = VlcFixture.liveStream(VlcFixture.wav(new File(home, "tone.wav"), 30), 176400);
		store(new WEBRadio(), "Radio Locale", tone);
		store(new WEBTV(), "Tele Locale", tone);
		store(new WEBVideoStream(), "Video du web", VlcFixture.liveStream(VlcFixture.video(new File(home, "web.ts")), 40000));
		// Channels 2 and 5 are the ones the TV universe test tunes by number.
		store(channel("2", "France 2"), "France 2", tone);
		store(channel("5", "Arte"), "Arte", tone);
		DesktopTest.storeGuide();
	}

	static void picture(File file, Color color) throws Exception {
		BufferedImage image = new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 60, 20);
		ImageIO.write(image, "jpg", file);
	}

	static Music song(String name) throws Exception {
		// Rebuilds the GUID the scan gave the file, from its absolute path, so a song is read back
		// without searching by title.
		return (Music) HPDB.readMedia(Music.class, GUIDGenerator.makeGUID(new File(home, "Musique/" + name).getAbsolutePath()));
	}

	static FreeBoxTV channel(String number, String title) {
		// The title argument is not used here; store() sets the title afterwards.
		FreeBoxTV tv = new FreeBoxTV();
		tv.setChannel(number);
		return tv;
	}

	static void store(MediaItem item, String title, String path) throws Exception {
		item.setTitle(title);
		item.setPath(path);
		// The GUID comes from path plus title. Four items share the tone stream, and their GUIDs
		// still differ.
		item.setGUID(GUIDGenerator.makeGUID(path + title));
		HPDB.insertMedia(item);
	}

	@AfterEach
	void stop() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			if (frame() != null && frame().getCurrentUnivers() != null) {
				frame().getCurrentUnivers().getPlayerMode().stop();
			}
		});
	}

	static MediaPlayerFrame frame() {
		return MediaPlayerFrame.getFrame();
	}

	static TVPlayerPanel screen() {
		return frame().getTvpanel().getPlayerScreen();
	}

	static PlaylistPanel overlay() {
		return frame().getTvpanel().getPlaylistPanel();
	}

	static PlayerMode universe(String name) throws Exception {
		// Showing the frame and switching universe happen together on the event thread. The
		// assertion then confirms the switch took.
		SwingUtilities.invokeAndWait(() -> {
			MediaPlayerFrame.showFrame();
			frame().setUnivers(name);
		});
		assertEquals(name, frame().getCurrentUnivers().getName());
		return frame().getCurrentUnivers().getPlayerMode();
	}

	static void command(PlayerMode mode, String action) throws Exception {
		// Calls the command panel's listener directly with the action name, as if its button had
		// been pressed.
		SwingUtilities.invokeAndWait(() -> mode.getCommandPanel().getListener().actionPerformed(new ActionEvent(mode, 0, action)));
	}

	/** Picks the entry in an overlay as the user does: selected, then Enter. */
	static void choose(PlaylistPanel panel, Object entry) throws Exception {
		// displayPage comes first so the entry is on the page shown. Then Enter on the panel's
		// first list picks it.
		SwingUtilities.invokeAndWait(() -> {
			panel.displayPage(entry);
			JList<?> list = DesktopTest.find(panel, JList.class).get(0);
			list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		});
	}

	static MediaItem entry(String title) {
		for (MediaItem item : overlay().getCurrentPlaylist()) {
			if (item.getTitle().equals(title)) {
				return item;
			}
		}
		// Fails the test at once when the overlay's current playlist has no item with that exact
		// title.
		throw new AssertionError("no " + title + " in the overlay");
	}

	/** A key of the window, as keys.ini binds it. */
	static void key(int code) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Sent to the root pane so the window's own key bindings handle it, not a focused
			// child.
			JRootPane root = frame().getRootPane();
			root.dispatchEvent(new KeyEvent(root, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
		});
	}

	static boolean waitFor(BooleanSupplier condition) throws Exception {
		// Polls up to 150 times, 100 ms apart, which is about 15 seconds. The last check's result
		// is returned, so the caller's assertion reports a timeout as false.
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}

	/** waitFor, for a condition that reads the base (a failed read counts as not yet). */
	static boolean until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		return waitFor(() -> {
			try {
				// Any exception, such as a database read failing mid-update, counts as false, and
				// polling continues.
				return condition.call();
			} catch (Exception e) {
				return false;
			}
		});
	}

	static boolean playing(String title) throws Exception {
		// Requires both that the screen reports playing and that the current universe's media has
		// that title. A previous track still playing does not count.
		return waitFor(() -> screen().isPlaying() && frame().getCurrentUnivers().getPlayerMode().getCurrentMedia().getTitle().equals(title));
	}

	static boolean osdShows(PlayerMode mode) throws Exception {
		// The on-screen display must be visible and drawn by this universe's own renderer, not one
		// left from another universe.
		return waitFor(() -> frame().getTvpanel().getOsdPanel().isVisible() && frame().getTvpanel().getOsdPanel().getRenderer() == mode.getOsdRenderer());
	}

	static float rate() throws Exception {
		// Reads the private "libvlc" and "player" fields of the player's wrapper by reflection. It
		// then asks the native library for the playback rate it actually applies, not a value the
		// program keeps.
		Object wrapper = ((JLibVLCPlayer) screen().getPlayer()).getWvlc();
		java.lang.reflect.Field libvlc = wrapper.getClass().getDeclaredField("libvlc");
		java.lang.reflect.Field player = wrapper.getClass().getDeclaredField("player");
		libvlc.setAccessible(true);
		player.setAccessible(true);
		return ((org.galbetec.ihm.mediaplayer.JVLC.LibVLC) libvlc.get(wrapper))
				.libvlc_media_player_get_rate((org.galbetec.ihm.mediaplayer.JVLC.LibVLC.LibVlcPlayerInstance) player.get(wrapper));
	}

	@Test
	void theUniverseListSwitchesUniverses() throws Exception {
		universe("MUSIC");
		// Opens the universe list the way the window's own panel does.
		SwingUtilities.invokeAndWait(() -> frame().getWinPanel().getListener().actionPerformed(new ActionEvent(this, 0, "ACTION_HPUNIVERS")));
		assertTrue(frame().getTvpanel().getUniversPanel().isVisible());
		// Nine universes are expected, matching the names the loop walks through.
		assertEquals(9, DesktopTest.find(frame().getTvpanel().getUniversPanel(), JList.class).get(0).getModel().getSize());
		for (String name : new String[] { "PHOTO", "FREEBOXTV", "VIDEO", "RADIO", "CLIP", "WEBSTREAM", "WEBTV", "DVD", "MUSIC" }) {
			// Choosing a universe can close the list, so it is reopened before each pick.
			if (!frame().getTvpanel().getUniversPanel().isVisible()) {
				SwingUtilities.invokeAndWait(() -> frame().showUniverslist());
			}
			choose(frame().getTvpanel().getUniversPanel(), MediaPlayerFrame.getUnivers(name));
			assertEquals(name, frame().getCurrentUnivers().getName());
			// Every universe's command panel is expected to be moved into the window's title panel
			// when chosen.
			assertSame(frame().getTvpanel().getTitlePanel(), frame().getCurrentUnivers().getPlayerMode().getCommandPanel().getParent());
			if (name.equals("PHOTO")) {
				assertFalse(screen().isPlaying());
			}
		}
	}

	@Test
	void musicPlaysFromThePlaylistOverlayAndFollowsItsCommands() throws Exception {
		PlayerMode music = universe("MUSIC");
		assertTrue(overlay().isVisible());
		List<String> lists = new ArrayList<String>();
		JComboBox<?> names = DesktopTest.find(overlay(), JComboBox.class).get(0);
		for (int i = 0; i < names.getItemCount(); i++) {
			lists.add((String) names.getItemAt(i));
		}
		// The list of playlists must hold "Tous", the fixed playlist and the dynamic one made in
		// start().
		assertTrue(lists.containsAll(Arrays.asList("Tous", "Soirée", "Jazz")), lists.toString());
		SwingUtilities.invokeAndWait(() -> names.setSelectedItem("Jazz"));
		assertEquals("Second", overlay().getCurrentPlaylist().get(0).getTitle());
		// Back to "Tous" so all three songs can be found by entry().
		SwingUtilities.invokeAndWait(() -> names.setSelectedItem("Tous"));

		choose(overlay(), entry("Premier"));
		assertTrue(playing("Premier"));
		JProgressBar progress = DesktopTest.find(music.getCommandPanel(), JProgressBar.class).get(0);
		// Waits until the bar has moved past zero and its text ends with the song's total length.
		assertTrue(waitFor(() -> progress.getValue() >= 1 && progress.getString().endsWith("/00:05")), progress.getString());

		command(music, "ACTION_PLAYPAUSE");
		// A single play/pause must leave the screen paused and not playing; a second press
		// resumes.
		assertTrue(waitFor(() -> !screen().isPlaying() && screen().isPaused()));
		command(music, "ACTION_PLAYPAUSE");
		assertTrue(waitFor(() -> screen().isPlaying()));
		command(music, "ACTION_NEXT");
		assertTrue(playing("Second"));
		command(music, "ACTION_PREV");
		assertTrue(playing("Premier"));

		int volume = screen().getVolume();
		// Volume steps by exactly one in each direction, and mute is checked separately.
		SwingUtilities.invokeAndWait(() -> frame().volumePanel.getListener().actionPerformed(new ActionEvent(this, 0, "ACTION_VOLUMEUP")));
		assertEquals(volume + 1, screen().getVolume());
		SwingUtilities.invokeAndWait(() -> frame().volumePanel.getListener().actionPerformed(new ActionEvent(this, 0, "ACTION_VOLUMEDOWN")));
		assertEquals(volume, screen().getVolume());
		SwingUtilities.invokeAndWait(() -> frame().volumePanel.getListener().actionPerformed(new ActionEvent(this, 0, "ACTION_VOLUMEMUTE")));
		assertTrue(screen().isMute());

		command(music, "ACTION_STOP");
		assertTrue(waitFor(() -> !screen().isPlaying()));
	}

	@Test
	void videoPlaysInTheWindowWithItsInfoAndSpeed() throws Exception {
		PlayerMode video = universe("VIDEO");
		choose(overlay(), entry("rond"));
		assertTrue(playing("rond"));
		JProgressBar progress = DesktopTest.find(video.getCommandPanel(), JProgressBar.class).get(0);
		// The bar's maximum of at least 9 reflects the video's length. Its text starts "00:00:0"
		// during the first seconds.
		assertTrue(waitFor(() -> progress.getValue() >= 1 && progress.getMaximum() >= 9 && progress.getString().startsWith("00:00:0")), progress.getString());
		assertTrue(osdShows(video));
		Point centre = screen().getLocationOnScreen();
		centre.translate(screen().getWidth() / 2, screen().getHeight() / 2);
		Robot robot = new Robot();
		// Reads the real screen pixel at the centre of the player, so the video must actually be
		// drawn, not only decoded.
		assertTrue(waitFor(() -> isYellow(robot.getPixelColor(centre.x, centre.y))));

		command(video, "ACTION_FASTPLAY");
		// Fast play is expected to double the native rate, and slow play to bring it back to 1.
		assertEquals(2f, rate());
		command(video, "ACTION_SLOWPLAY");
		assertEquals(1f, rate());
	}

	static boolean isYellow(Color c) {
		// Tolerates compression and scaling: strong red and green with little blue.
		return c.getRed() > 200 && c.getGreen() > 200 && c.getBlue() < 80;
	}

	@Test
	void photosMakeASlideshowSteppedAndTurned() throws Exception {
		PlayerMode photo = universe("PHOTO");
		// The photo universe opens without its overlay, so the playlist command shows it first.
		command(photo, "ACTION_PLAYLIST");
		choose(overlay(), entry("1"));
		SlideShowPanel slides = DesktopTest.find(frame(), SlideShowPanel.class).get(0);
		// Each step waits until some red or green area is painted, since slides load
		// asynchronously.
		assertTrue(waitFor(() -> shown(slides, Color.red)[0] > 0));
		command(photo, "ACTION_NEXT");
		assertTrue(waitFor(() -> shown(slides, Color.green)[0] > 0));
		command(photo, "ACTION_PREV");
		assertTrue(waitFor(() -> shown(slides, Color.red)[0] > 0));
		int[] wide = shown(slides, Color.red);
		// A 60 by 20 slide paints wider than tall. After a right turn, the painted box must be
		// taller than wide, and a left turn restores it.
		assertTrue(wide[0] > wide[1]);
		command(photo, "ACTION_TURNRIGHT");
		int[] turned = shown(slides, Color.red);
		assertTrue(turned[0] < turned[1], Arrays.toString(turned));
		command(photo, "ACTION_TURNLEFT");
		assertTrue(shown(slides, Color.red)[0] > shown(slides, Color.red)[1]);
	}

	/** Width and height of the part of the slide (or panel) painted in about that colour. */
	static int[] shown(java.awt.Component slides, Color color) {
		// Paints the component off screen, so the result does not depend on the window being
		// visible or in front.
		BufferedImage image = new BufferedImage(slides.getWidth(), slides.getHeight(), BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		slides.paint(g);
		g.dispose();
		int minX = image.getWidth(), maxX = -1, minY = image.getHeight(), maxY = -1;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				Color c = new Color(image.getRGB(x, y));
				// A pixel matches when each channel is within 59 of the target colour.
				if (Math.abs(c.getRed() - color.getRed()) < 60 && Math.abs(c.getGreen() - color.getGreen()) < 60 && Math.abs(c.getBlue() - color.getBlue()) < 60) {
					minX = Math.min(minX, x);
					maxX = Math.max(maxX, x);
					minY = Math.min(minY, y);
					maxY = Math.max(maxY, y);
				}
			}
		}
		// With no match, the result is negative. For example, a 100-pixel-wide panel gives -1 -
		// 100 + 1 = -100. This is why callers test the width with "> 0".
		return new int[] { maxX - minX + 1, maxY - minY + 1 };
	}

	@Test
	void radioWebTvAndWebVideoStreamsPlayWithTheirInfo() throws Exception {
		for (String[] universe : new String[][] { { "RADIO", "Radio Locale" }, { "WEBTV", "Tele Locale" }, { "WEBSTREAM", "Video du web" } }) {
			PlayerMode mode = universe(universe[0]);
			// The overlay may already be open from the universe switch, and the playlist command
			// would then toggle it.
			if (!overlay().isVisible()) {
				command(mode, "ACTION_PLAYLIST");
			}
			SwingUtilities.invokeAndWait(() -> DesktopTest.find(overlay(), JComboBox.class).get(0).setSelectedItem("Tous"));
			choose(overlay(), entry(universe[1]));
			assertTrue(playing(universe[1]), universe[0]);
			assertTrue(osdShows(mode), universe[0]);
			command(mode, "ACTION_PLAYPAUSE");
			// For live streams, play/pause is only required to stop the screen playing, not to
			// report paused.
			assertTrue(waitFor(() -> !screen().isPlaying()), universe[0]);
		}
	}

	@Test
	void freeboxChannelsByNumberWithTheGuide() throws Exception {
		PlayerMode tv = universe("FREEBOXTV");
		// the last channel, by default 002, comes back a second after the universe opens
		assertTrue(playing("France 2"));
		// Typing 5 on the numeric keypad is expected to show the number overlay and tune to
		// "Arte".
		key(KeyEvent.VK_NUMPAD5);
		assertTrue(channelShown());
		assertTrue(playing("Arte"));
		assertTrue(osdShows(tv));
		// The guide title comes from the programme guide stored by start(), read through the
		// renderer's field.
		assertEquals("Journal de Arte", guideShown(tv));
		command(tv, "ACTION_PREV");
		assertTrue(playing("France 2"));
		// The guide entry can update after the channel does, hence the wait.
		assertTrue(waitFor(() -> "Journal de France 2".equals(guideShown(tv))));
	}

	/** Whether the channel number overlay shows, its number painted in green. */
	static boolean channelShown() {
		// An overlay counts only if it is visible and some of its painting is green, so an empty
		// overlay is not enough.
		for (org.galbetec.ihm.mediaplayer.ChannelPanel c : DesktopTest.find(frame().getTvpanel(), org.galbetec.ihm.mediaplayer.ChannelPanel.class)) {
			if (c.isVisible() && shown(c, Color.green)[0] > 0) {
				return true;
			}
		}
		return false;
	}

	static String guideShown(PlayerMode tv) {
		try {
			// Reads the renderer's private "prog" field. Null means no programme is shown, and a
			// missing field fails the test.
			java.lang.reflect.Field prog = tv.getOsdRenderer().getClass().getDeclaredField("prog");
			prog.setAccessible(true);
			Object shown = prog.get(tv.getOsdRenderer());
			return shown == null ? null : ((org.galbetec.util.XMLTVProgram) shown).getTitle();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	void keysOfKeysIniDriveTheCommands() throws Exception {
		universe("MUSIC");
		choose(overlay(), entry("Premier"));
		assertTrue(playing("Premier"));
		// Each key below is expected to do what its binding names: next track, play/pause, volume
		// up, the universe list and stop.
		key(KeyEvent.VK_PAGE_DOWN);
		assertTrue(playing("Second"));
		// Waits for playback time to pass 1 before pausing, so the pause lands on a playing track.
		assertTrue(waitFor(() -> screen().getPlayer().getTime() >= 1));
		key(KeyEvent.VK_SPACE);
		assertTrue(waitFor(() -> screen().isPaused() && !screen().isPlaying()));
		int volume = screen().getVolume();
		key(KeyEvent.VK_UP);
		assertEquals(volume + 1, screen().getVolume());
		key(KeyEvent.VK_U);
		assertTrue(frame().getTvpanel().getUniversPanel().isVisible());
		key(KeyEvent.VK_S);
		assertTrue(waitFor(() -> !screen().isPlaying()));
	}

	@Test
	void channelNumbersAreTypedDigitByDigit() throws Exception {
		// Used alone, without a window. Each event the listener sends is recorded with the digits
		// typed so far.
		KeyChannelListener keys = new KeyChannelListener();
		List<String> heard = new Vector<String>();
		keys.setListener(e -> heard.add(e.getActionCommand() + " " + keys.getCurrentTyped()));
		SwingUtilities.invokeAndWait(() -> keys.actionPerformed(new ActionEvent(this, 0, "ACTION_KEY7")));
		// One digit gives two events: the digit to display, then, after a delay, the padded number
		// to play.
		assertTrue(waitFor(() -> heard.size() == 2));
		assertEquals(Arrays.asList("DISPLAY 7", "PLAY 007"), heard);

		heard.clear();
		// a digit held down (the key repeats) leaves room for the next one
		for (int i = 0; i < 8; i++) {
			SwingUtilities.invokeAndWait(() -> keys.actionPerformed(new ActionEvent(this, 0, "ACTION_KEY1")));
			Thread.sleep(100);
		}
		// Waits before the second digit so the "1-" display has appeared first.
		Thread.sleep(300);
		SwingUtilities.invokeAndWait(() -> keys.actionPerformed(new ActionEvent(this, 0, "ACTION_KEY2")));
		assertTrue(waitFor(() -> heard.contains("PLAY 012")), heard.toString());
		// The full sequence is checked, so no extra display or play event may appear.
		assertEquals(Arrays.asList("DISPLAY 1", "DISPLAY 1-", "DISPLAY 12", "PLAY 012"), heard);
	}
}
