/*
 * Launches the program in a child JVM, headless and server-only, with a temporary home whose ini
 * file sets a free HTTP port. It then waits for that port, fetches settings.html and reads the
 * log. While the child holds the database, it calls initializeHPDB in this JVM on the same home
 * and expects the refusal dialog. After the child is destroyed, it checks the database version
 * from here.
 */
package org.galbetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import org.galbetec.database.HPDB;
import org.galbetec.database.MigrateDB;
import org.galbetec.ihm.SkinPackagerTest;
import org.galbetec.util.IOUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the program as the README says, server only, on a free port.
 */
class HomePlayerStartTest {

	@TempDir
	File home;

	@TempDir
	File logs;

	Process start(File logDir) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"--add-opens=java.base/java.lang=ALL-UNNAMED", "--add-opens=java.base/java.util=ALL-UNNAMED", "-Djava.awt.headless=true", "-cp",
				System.getProperty("java.class.path"), "org.galbetec.HomePlayer", "-hpHomeDir", home.getAbsolutePath(), "-serveronly", "-nocache",
				"-logDir", logDir.getAbsolutePath()));
		// Output and errors both go to console.txt in the log directory, so a failed start leaves
		// its trace there.
		return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(logDir, "console.txt")).start();
	}

	/**
	 * Tries to connect every 200 ms until a connection succeeds or the time runs out; false means
	 * nothing accepted in time.
	 */
	static boolean waitForPort(int port, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return true;
			} catch (Exception e) {
				Thread.sleep(200);
			}
		}
		return false;
	}

	@Test
	void firstStartCreatesBaseAndLogAndASecondStartIsRefused() throws Exception {
		int port = VlcFixture.freePort();
		FileWriter ini = new FileWriter(new File(home, "hpuser1_3.ini"));
		ini.write("[Options]\nHttpPort=" + port + "\n");
		ini.close();
		Process first = start(logs);
		try {
			assertTrue(waitForPort(port, 60000), "web server on " + port);
			java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + port + "/settings.html").openConnection();
			assertEquals(200, page.getResponseCode());
			// the UPnP server is off in the default settings
			assertFalse(waitForPort(4004, 500));
			String log = new String(Files.readAllBytes(new File(logs, "homeplayer_log.txt").toPath()));
			assertTrue(log.contains("Starting HomePlayer"), log);

			// a second start on the same home stops at the base: the program's refusal, a dialog
			// (left open: closing it ends the JVM)
			IOUtil.setHPUserHome(home.getAbsolutePath());
			// A daemon thread, so the JVM can end with the dialog still open; the predicate
			// accepts the first JOptionPane that await finds.
			Thread second = new Thread(() -> HomePlayer.initializeHPDB());
			second.setDaemon(true);
			second.start();
			JOptionPane refusal = SkinPackagerTest.await(JOptionPane.class, p -> true);
			assertTrue(refusal.getMessage().toString().contains("La base est bloqué"), refusal.getMessage().toString());
			// The refusal must leave the first instance running.
			assertTrue(first.isAlive());
		} finally {
			first.destroy();
			first.waitFor(20, TimeUnit.SECONDS);
		}
		try {
			// Checked after the child ends, from this JVM, on the base the child created; closeDB
			// runs even when the check fails.
			assertEquals(HPDB.HPDB_VERSION, MigrateDB.determineHPDBCurrentVersion());
		} finally {
			HPDB.closeDB();
		}
	}
}
