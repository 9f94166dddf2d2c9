package org.galbetec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.galbetec.VlcFixture;
import org.galbetec.data.Music;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Plays on the TV box through the VLC program and its HTTP interface; a UDP socket on this machine
 * stands in for the box.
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
	void playsOnTheBoxReportsItsStateAndStops() throws Exception {
		File home = VlcFixture.home();
		File a = VlcFixture.wav(new File(home, "a.wav"), 20);
		File b = VlcFixture.wav(new File(home, "b.wav"), 20);
		VLCControl vlc = VLCControl.shareInstance();
		try (DatagramSocket box = new DatagramSocket(1234, InetAddress.getByName("127.0.0.1"))) {
			box.setSoTimeout(15000);
			vlc.playMedias(Arrays.asList(music(a, "Un"), music(b, "Deux")));
			byte[] packet = new byte[2048];
			DatagramPacket received = new DatagramPacket(packet, packet.length);
			box.receive(received);
			assertEquals(0, received.getLength() % 188);
			assertEquals(0x47, packet[0] & 0xff);
		}
		assertTrue(vlc.getVlcVersion().startsWith("3."), vlc.getVlcVersion());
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
