/*
 * Serves a three-entry channel playlist from the box's host, runs the box update task, and checks
 * what it stores. Plain numbered entries should become channel items, and the entry carrying an
 * audio-track option should become a radio in the box radio playlist. The test then opens the TV
 * universe's overlay, and finally checks that a host which no longer answers leaves the stored
 * channels as they were.
 */
package org.galbetec.ihm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.galbetec.Sites;
import org.galbetec.VlcFixture;
import org.galbetec.cache.FBTVUpdateTask;
import org.galbetec.data.FreeBoxTV;
import org.galbetec.data.MediaItem;
import org.galbetec.data.WEBRadio;
import org.galbetec.data.WEBRadioManager;
import org.galbetec.database.HPDB;
import org.galbetec.ihm.univers.PlayerMode;
import org.junit.jupiter.api.Test;

/**
 * The TV box's channel playlist, read by the daily Freebox task into the channels and radios of the
 * library, and the channel list of the Freebox TV universe.
 */
class FreeboxSitesTest {

	/**
	 * Renders each stored channel item as "number title", so one list equality checks numbering,
	 * titles and order at once. The expected "002" for the playlist's "2" means numbers come back
	 * padded to three digits.
	 */
	static List<String> channels() throws Exception {
		List<String> names = new ArrayList<String>();
		for (MediaItem item : HPDB.readMedias(FreeBoxTV.class)) {
			names.add(((FreeBoxTV) item).getChannel() + " " + item.getTitle());
		}
		return names;
	}

	@Test
	void theBoxPlaylistGivesTheChannelsAndRadios() throws Exception {
		File home = MediaPlayerTest.openHome();
		String tone = VlcFixture.liveStream(VlcFixture.wav(new File(home, "tone.wav"), 30), 176400);
		// All three entries point at the same local tone stream. The "?arte" and "?radios" queries
		// only make their URLs differ.
		Sites.serve("mafreebox.freebox.fr", "/freeboxtv/playlist.m3u", "audio/x-mpegurl", "#EXTM3U\n"
				+ "#EXTINF:0,2 - France 2\n" + tone + "\n"
				+ "#EXTINF:0,5 - Arte\n" + tone + "?arte\n"
				+ "#EXTINF:0,100 - France Inter\n#EXTVLCOPT:audio-track-id=1\n" + tone + "?radios\n");

		new FBTVUpdateTask().update();
		assertEquals(Arrays.asList("002 France 2", "005 Arte"), channels());
		List<String> radios = HPDB.readPlaylist(WEBRadio.class, WEBRadioManager.FREEBOX_PLAYLIST).getMediaItems();
		assertEquals(1, radios.size());
		WEBRadio inter = (WEBRadio) HPDB.readMedia(WEBRadio.class, radios.get(0));
		assertEquals("France Inter", inter.getTitle());
		// The playlist's "audio-track-id=1" option is expected to be joined to the radio's URL
		// with "&", because that URL already has a "?radios" query.
		assertEquals(tone + "?radios&audio-track-id=1", inter.getPath());

		PlayerMode tv = MediaPlayerTest.universe("FREEBOXTV");
		MediaPlayerTest.command(tv, "ACTION_PLAYLIST");
		assertTrue(MediaPlayerTest.overlay().isVisible());
		assertEquals("Arte", MediaPlayerTest.entry("Arte").getTitle());

		// the box answers no more: the channels stay as they were
		Sites.serve("mafreebox.freebox.fr", "/freeboxtv/playlist.m3u", null, (String) null);
		new FBTVUpdateTask().update();
		assertEquals(Arrays.asList("002 France 2", "005 Arte"), channels());
	}
}
