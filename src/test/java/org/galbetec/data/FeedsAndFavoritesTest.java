/*
 * Checks feed parsing, favourite and bookmark storage, and thumbnail orientation, using files
 * written into a new temporary folder for each test. The feed helper wraps the given item XML in
 * an RSS 2.0 channel, and the channels read it through a file URI. The forget helper clears a
 * singleton's INSTANCE field by reflection, so the next getInstance call builds a new manager that
 * has to read the saved data back. The thumbnail test uses a JPEG written by MediaFiles with an
 * EXIF orientation value.
 */
package org.galbetec.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.List;

import javax.imageio.ImageIO;

import org.galbetec.MediaFiles;
import org.galbetec.util.BookmarkManager;
import org.galbetec.util.Bookmarks;
import org.galbetec.util.Favorite;
import org.galbetec.util.FavoriteManager;
import org.galbetec.util.ImageUtil;
import org.galbetec.util.IOUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.syndication.feed.synd.SyndEntry;

/**
 * RSS and podcast feeds, favourites and bookmarks, thumbnails and animated GIFs.
 */
class FeedsAndFavoritesTest {

	/**
	 * An instance field, so each test gets its own folder.
	 */
	@TempDir
	File home;

	/**
	 * The items text is inserted as it is inside channel, so callers pass complete item elements.
	 */
	File feed(String name, String items) throws Exception {
		File file = new File(home, name);
		FileWriter out = new FileWriter(file);
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>La chaîne</title>"
				+ "<link>http://feeds.example/</link><description>d</description><category>Actualités</category>" + items + "</channel></rss>");
		out.close();
		return file;
	}

	@Test
	void rssAndPodcastFeedsLoadWithTheirItems() throws Exception {
		RSSChannel rss = new RSSChannel();
		rss.setPath(feed("rss.xml", "<item><title>Un</title><link>http://feeds.example/1</link></item>"
				+ "<item><title>Deux</title><link>http://feeds.example/2</link></item>").toURI().toString());
		// updateInfo takes the title and genre from the channel's title and category.
		assertTrue(rss.updateInfo());
		assertEquals("La chaîne", rss.getTitle());
		assertEquals("Actualités", rss.getGenre());
		assertEquals(2, rss.getRSSEntity().getEntries().size());

		PodcastChannel podcast = new PodcastChannel();
		podcast.setPath(feed("podcast.xml", "<item><title>Episode</title>"
				+ "<enclosure url=\"http://feeds.example/e1.mp3\" length=\"10\" type=\"audio/mpeg\"/></item>").toURI().toString());
		// getMediaURL reads the enclosure url, and the audio/mpeg type maps to MEDIATYPE_AUDIO.
		assertTrue(podcast.load());
		SyndEntry entry = (SyndEntry) podcast.getRSSEntity().getEntries().get(0);
		assertEquals("http://feeds.example/e1.mp3", podcast.getMediaURL(entry));
		assertEquals(PodcastChannel.MEDIATYPE_AUDIO, podcast.getMediaType(entry));

		RSSChannel broken = new RSSChannel();
		File notFeed = new File(home, "broken.xml");
		// An HTML fragment is not a feed, so load returns false instead of throwing.
		new FileWriter(notFeed).append("<html>pas un flux").close();
		broken.setPath(notFeed.toURI().toString());
		assertFalse(broken.load());
	}

	/**
	 * Throws NoSuchFieldException if the class has no field named INSTANCE.
	 */
	static void forget(Class<?> singleton) throws Exception {
		Field field = singleton.getDeclaredField("INSTANCE");
		field.setAccessible(true);
		field.set(null, null);
	}

	@Test
	void favoritesAndBookmarksAreSavedAndReadBack() throws Exception {
		IOUtil.setHPUserHome(home.getAbsolutePath());
		// Reset before first use as well, so no instance left by another test stays bound to a
		// different home.
		forget(FavoriteManager.class);
		forget(BookmarkManager.class);
		FavoriteManager.getInstance().addFavorite("FreeNav", "Musique", "/freenav/freenav.jsp?folder=%2Fmusique");
		File film = new File(home, "film.avi");
		// The bookmarks are stored for a file that exists on disk.
		film.createNewFile();
		Bookmarks marks = new Bookmarks();
		marks.put(new Bookmarks.Item(125, "Scène", Bookmarks.Item.TYPE_STOP));
		BookmarkManager.getInstance().setBookmarks(film, marks);

		// Dropping both singletons a second time makes the reads below come from what was saved,
		// not from objects still in memory.
		forget(FavoriteManager.class);
		forget(BookmarkManager.class);
		List<Favorite> favorites = FavoriteManager.getInstance().getFavorites("FreeNav");
		assertEquals(1, favorites.size());
		assertEquals("/freenav/freenav.jsp?folder=%2Fmusique", favorites.get(0).getUrl());
		Bookmarks read = BookmarkManager.getInstance().getBookmarks(film);
		assertTrue(read.hasStopItem());
		assertEquals(125, read.iterator().next().getTime());
	}

	@Test
	void thumbnailFollowsExifOrientation() throws Exception {
		File photo = MediaFiles.jpeg(new File(home, "photo.jpg"), 40, 20, 6);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The asserts expect exactly the requested 20x40 size in the PNG output.
		ImageUtil.resize(photo.toURI().toURL(), 20, 40, ImageUtil.FULL_COLORS, png);
		BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
		assertEquals(20, thumb.getWidth());
		assertEquals(40, thumb.getHeight());
		// turned a quarter, the 40x20 photo fills the 20x40 frame
		assertEquals(255, thumb.getRGB(10, 2) >>> 24);
	}
}
