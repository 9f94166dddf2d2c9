package org.galbetec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The TV box's FTP server, here Apache FtpServer on this machine with the box's user name.
 */
class FTPBrowserTest {

	@TempDir
	File box;

	@Test
	void browsesUploadsDownloadsRenamesAndDeletesOnTheBox() throws Exception {
		new File(box, "Disque dur/Videos").mkdirs();
		Files.write(new File(box, "Disque dur/film.avi").toPath(), "0123456789".getBytes());
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("freebox");
		user.setPassword("secret");
		user.setHomeDirectory(box.getAbsolutePath());
		user.setAuthorities(Arrays.asList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		try {
			HPConf.set(HPConf.FTP_HOST, "127.0.0.1");
			HPConf.set(HPConf.FTP_PASSWD, "wrong");
			FTPBrowser.clearFBFTPBrowser();
			FTPBrowser.LoginException refused = assertThrows(FTPBrowser.LoginException.class, () -> FTPBrowser.getFBFTPBrowser());
			assertTrue(refused.getMessage().startsWith("Erreur de login"));

			HPConf.set(HPConf.FTP_PASSWD, "secret");
			FTPBrowser.clearFBFTPBrowser();
			FTPBrowser ftp = FTPBrowser.getFBFTPBrowser();
			assertEquals(Arrays.asList("Disque dur"), ftp.listDirectories(""));
			assertEquals(Arrays.asList("film.avi"), ftp.listFiles("Disque dur"));
			assertEquals("ftp://freebox:secret@127.0.0.1", ftp.getServerPath());

			OutputStream out = ftp.getOutputStream("Disque dur/Videos/envoi.txt");
			out.write("envoyé".getBytes("UTF-8"));
			out.close();
			assertTrue(ftp.completePendingCommand());
			assertEquals("envoyé", new String(Files.readAllBytes(new File(box, "Disque dur/Videos/envoi.txt").toPath()), "UTF-8"));

			assertEquals("0123456789", StreamUtils.toString(ftp.getInputStream("Disque dur/film.avi")));
			assertTrue(ftp.completePendingCommand());

			ftp.rename("Disque dur/film.avi", "Disque dur/renomme.avi");
			ftp.makeDirectory("Disque dur", "Nouveau");
			assertTrue(new File(box, "Disque dur/renomme.avi").exists());
			assertTrue(new File(box, "Disque dur/Nouveau").isDirectory());
			ftp.updateFbhdSize();
			assertEquals(10 + "envoyé".getBytes("UTF-8").length, ftp.getFbhdSize());
			ftp.deleteFile("Disque dur/renomme.avi");
			ftp.deleteDir("Disque dur/Nouveau");
			assertEquals(Arrays.asList("Videos"), ftp.listDirectories("Disque dur"));
			assertEquals(0, ftp.listFiles("Disque dur").size());
		} finally {
			FTPBrowser.clearFBFTPBrowser();
			server.stop();
		}
	}
}
