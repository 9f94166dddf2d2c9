package org.galbetec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.galbetec.VlcFixture;
import org.galbetec.data.Music;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Plays on the TV box through the VLC program and reads its state through its HTTP interface; a
 * kill stops the VLC process.
 */
class VLCControlTest {

	@AfterEach
	void stopVlc() {
		VLCControl.shareInstance().kill();
	}

	static Music music(File file, String title) {
		Music music = new Music();
		music.setPath(file.getAbsolutePath());
		music.setTitle(title);
		return music;
	}

	@Test
	void playsReportsItsStateAndStopsItsProcess() throws Exception {
		File home = VlcFixture.home();
		File a = VlcFixture.wav(new File(home, "a.wav"), 20);
		File b = VlcFixture.wav(new File(home, "b.wav"), 20);
		VLCControl vlc = VLCControl.shareInstance();
		// what reaches the box: LibraryWindowTest's "Lecture sur TV"
		vlc.playMedias(Arrays.asList(music(a, "Un"), music(b, "Deux")));
		assertTrue(vlc.getVlcVersion().startsWith("3."), vlc.getVlcVersion());
		for (int i = 0; i < 100 && !"playing".equals(vlc.getStreamState()); i++) {
			Thread.sleep(100);
		}
		assertEquals("playing", vlc.getStreamState());
		VLCInfo info = vlc.getInfo();
		assertEquals("playing", info.getState());
		assertEquals("Un", info.getCurrentNodeName());
		assertEquals(20, info.getCurrentPlayLength());
		List<ProcessHandle> started = ProcessHandle.current().descendants()
				.filter(p -> p.info().command().orElse("").endsWith("vlc")).collect(Collectors.toList());
		assertFalse(started.isEmpty());
		vlc.kill();
		assertNotEquals("playing", vlc.getStreamState());
		for (ProcessHandle process : started) {
			process.onExit().get(10, TimeUnit.SECONDS);
		}
	}

	@Test
	void initVersionStoresTheInstalledVersionAndAWrongPathIsAConfigError() throws Exception {
		VlcFixture.home();
		VLCControl vlc = VLCControl.shareInstance();
		assertTrue(vlc.initVLCVersion());
		assertTrue(HPConf.getString(HPConf.VLC_VERSION).startsWith("3."), HPConf.getString(HPConf.VLC_VERSION));

		HPConf.set(HPConf.VLC_EXE, "/nonexistent/vlc");
		assertThrows(VLCControl.VLCConfigException.class, () -> vlc.getVLCExeFile());
		assertThrows(VLCControl.VLCConfigException.class, () -> vlc.startVLC());
	}
}
