/*
 * Checks the recorder schedule against a live stream built from a generated sound file. Records
 * are added to the shared manager: one starts at once and stops about a minute later, leaving a
 * non-empty file, and two candidates that clash with the periodic record's next occurrence are
 * refused. Finally the schedule is saved, the singleton is cleared by reflection and rebuilt, and
 * only the periodic record is expected back, with its moved start date.
 */
package org.galbetec.recorder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

import org.galbetec.VlcFixture;
import org.galbetec.data.FreeBoxTV;
import org.galbetec.database.HPDB;
import org.galbetec.database.MigrateDB;
import org.galbetec.util.GUIDGenerator;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.junit.jupiter.api.Test;

/**
 * The PVR's schedule: records start and stop at their times, periodic ones come back on their
 * days, and the schedule outlives a restart.
 */
class RecorderManagerTest {

	/**
	 * Formats the current time plus the offset as yyyyMMddHHmm, the form passed to makeRecord; a
	 * negative offset gives a past time, so -60 means one hour ago.
	 */
	static String minutesFromNow(int minutes) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, minutes);
		return new java.text.SimpleDateFormat("yyyyMMddHHmm").format(cal.getTime());
	}

	@Test
	void scheduledRecordStartsAndStopsAndTheScheduleIsKept() throws Exception {
		File home = VlcFixture.home();
		MigrateDB.migrateHPDB(MigrateDB.determineHPDBCurrentVersion());
		File wav = VlcFixture.wav(new File(home, "source.wav"), 90);
		FreeBoxTV channel = new FreeBoxTV();
		channel.setTitle("France 2");
		channel.setChannel("2");
		channel.setPath(VlcFixture.liveStream(VlcFixture.ts(wav, new File(home, "channel.ts")), 20000));
		channel.setGUID(GUIDGenerator.makeGUID(channel.getPath()));
		HPDB.insertMedia(channel);
		// the start fires a minute early, so at once; the stop at the next minute
		HPConf.set(HPConf.VLC_REC_PRETIME, 1);
		HPConf.set(HPConf.VLC_REC_POSTTIME, 0);

		RecorderManager manager = RecorderManager.shareInstance();
		// Start and end fall in the same minute, one minute from now.
		TVRecord now = TVRecord.makeRecord("2", minutesFromNow(1), minutesFromNow(1), TVRecord.PROGRAMMATION_MANUELLE);
		manager.addRecord(now);
		// The periodic record uses channel "002", while the others use "2", and today it runs from
		// an hour ago to half an hour ago.
		TVRecord daily = TVRecord.makeRecord("002", minutesFromNow(-60), minutesFromNow(-30), TVRecord.PROGRAMMATION_MANUELLE);
		daily.setPeriodicity(0x7f);
		TVRecord saturdays = TVRecord.makeRecord("2", minutesFromNow(0), minutesFromNow(1), TVRecord.PROGRAMMATION_MANUELLE);
		saturdays.setPeriodicity(TVRecord.SATURDAY);
		assertTrue(saturdays.isActiveOnDay(Calendar.SATURDAY));
		manager.addRecord(daily);
		// a periodic record whose time has passed today comes back tomorrow
		assertTrue(daily.getStartDate().after(new Date()));
		// Tomorrow's occurrence runs from 24h−60 to 24h−30 minutes from now. overlapping (24h−50
		// to 24h−20) starts inside it and endingInside (24h−70 to 24h−50) ends inside it, so both
		// are refused; passing daily as the second argument lets endingInside through.
		TVRecord overlapping = TVRecord.makeRecord("2", minutesFromNow(24 * 60 - 50), minutesFromNow(24 * 60 - 20), TVRecord.PROGRAMMATION_MANUELLE);
		assertFalse(manager.canAddRecord(overlapping));
		TVRecord endingInside = TVRecord.makeRecord("2", minutesFromNow(24 * 60 - 70), minutesFromNow(24 * 60 - 50), TVRecord.PROGRAMMATION_MANUELLE);
		assertFalse(manager.canAddRecord(endingInside));
		assertTrue(manager.canAddRecord(endingInside, daily));

		// Polls up to 100 × 100 ms, about ten seconds, for recording to begin.
		for (int i = 0; i < 100 && !VLCRecorder.shareInstance().isRecording(); i++) {
			Thread.sleep(100);
		}
		assertEquals(now, manager.getCurrent());
		// The file is named after the record's title, with spaces replaced by underscores, plus
		// the recorder's extension.
		File record = new File(IOUtil.getRecordPath(), now.getTitle().replaceAll(" ", "_") + VLCRecorder.getFileExtension());
		// Then waits up to 700 × 100 ms, about seventy seconds, for recording to stop at the end
		// minute.
		for (int i = 0; i < 700 && VLCRecorder.shareInstance().isRecording(); i++) {
			Thread.sleep(100);
		}
		assertFalse(VLCRecorder.shareInstance().isRecording());
		assertTrue(record.length() > 0, record + " " + record.length());

		manager.save();
		// Clearing the private static INSTANCE makes shareInstance build a new manager, which must
		// load the saved schedule: only the periodic record remains, since the one-time record has
		// finished and saturdays was never added.
		Field instance = RecorderManager.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, null);
		assertEquals(1, RecorderManager.shareInstance().getRecords().size());
		assertEquals(daily.getStartDate(), RecorderManager.shareInstance().getRecords().get(0).getStartDate());
	}
}
