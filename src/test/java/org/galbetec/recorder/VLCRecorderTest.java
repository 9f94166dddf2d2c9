package org.galbetec.recorder;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.galbetec.VlcFixture;
import org.galbetec.data.FreeBoxTV;
import org.galbetec.data.WEBRadio;
import org.junit.jupiter.api.Test;

/**
 * Records through libvlc, as the PVR does; local files stand in for the radio and the box's
 * channel.
 */
class VLCRecorderTest {

	static long growsThenStops(File record) throws Exception {
		long size = 0;
		for (int i = 0; i < 50 && size == 0; i++) {
			Thread.sleep(200);
			size = record.length();
		}
		Thread.sleep(1500);
		assertTrue(record.length() > size, "the recording grows: " + record.length());
		return record.length();
	}

	@Test
	void recordsARadioAndAChannelUntilStopped() throws Exception {
		File home = VlcFixture.home();
		File wav = VlcFixture.wav(new File(home, "radio.wav"), 60);
		String source = VlcFixture.liveStream(wav, 44100 * 4);
		VLCRecorder recorder = VLCRecorder.shareInstance();

		WEBRadio radio = new WEBRadio();
		radio.setTitle("Radio");
		radio.setPath(source);
		File radioRecord = new File(home, "radio.mp3");
		recorder.startRecord(radio, radioRecord.getAbsolutePath());
		growsThenStops(radioRecord);
		assertTrue(recorder.isRecording());
		recorder.stopRecord();
		assertFalse(recorder.isRecording());

		FreeBoxTV channel = new FreeBoxTV();
		channel.setTitle("France 2");
		channel.setPath(VlcFixture.liveStream(VlcFixture.ts(wav, new File(home, "channel.ts")), 20000));
		File tvRecord = new File(home, "france2.ts");
		recorder.startRecord(channel, tvRecord.getAbsolutePath());
		long size = growsThenStops(tvRecord);
		recorder.stopRecord();
		Thread.sleep(1000);
		assertTrue(tvRecord.length() - size < 200000, "stopped");
	}
}
