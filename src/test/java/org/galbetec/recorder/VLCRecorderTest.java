package org.galbetec.recorder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.galbetec.VlcFixture;
import org.galbetec.data.WEBRadio;
import org.junit.jupiter.api.Test;

/**
 * Records a radio until stopped, as the PVR does; a local stream stands in for the radio (the box's
 * channels: RecorderManagerTest).
 */
class VLCRecorderTest {

	static void grows(File record) throws Exception {
		long size = 0;
		for (int i = 0; i < 50 && size == 0; i++) {
			Thread.sleep(200);
			size = record.length();
		}
		Thread.sleep(1500);
		assertTrue(record.length() > size, "the recording grows: " + record.length());
	}

	@Test
	void recordsARadioUntilStopped() throws Exception {
		File home = VlcFixture.home();
		String source = VlcFixture.liveStream(VlcFixture.wav(new File(home, "radio.wav"), 60), 44100 * 4);
		VLCRecorder recorder = VLCRecorder.shareInstance();

		WEBRadio radio = new WEBRadio();
		radio.setTitle("Radio");
		radio.setPath(source);
		File radioRecord = new File(home, "radio.mp3");
		recorder.startRecord(radio, radioRecord.getAbsolutePath());
		grows(radioRecord);
		assertTrue(recorder.isRecording());
		recorder.stopRecord();
		assertFalse(recorder.isRecording());
		Thread.sleep(500);
		long stopped = radioRecord.length();
		Thread.sleep(1500);
		assertEquals(stopped, radioRecord.length(), "stopped");
	}
}
