package org.galbetec;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;

/**
 * Points the program at Debian's VLC on this machine: a home VLC can read (VLC runs as nobody when
 * the tests run as root), a free HTTP port, and the TV box's address set to this machine.
 */
public class VlcFixture {

	public static File home() throws IOException {
		// rwx for all, so VLC running as nobody can write there. setWritable(true, false) restores
		// write for all where the umask removed it.
		File home = Files.createTempDirectory("hp-vlc", PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwxrwxrwx"))).toFile();
		home.setWritable(true, false);
		IOUtil.setHPUserHome(home.getAbsolutePath());
		// Only when the tests run as root does VLC go through the script that runs it as nobody.
		if ("root".equals(System.getProperty("user.name"))) {
			HPConf.set(HPConf.VLC_EXE, new File("vlc-as-nobody.sh").getAbsolutePath());
		}
		HPConf.set(HPConf.VLC_HTTP_PORT, freePort());
		HPConf.set(HPConf.TV_BOX_ADDRESS, "127.0.0.1");
		HPConf.set(HPConf.SERVICES_STEREO_MODE, true);
		return home;
	}

	public static int freePort() throws IOException {
		// Port 0 asks the system for any free port, which is released when the socket closes.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * A local HTTP server that sends the file at the rate given, as a live radio or TV channel does;
	 * answers its URL.
	 */
	public static String liveStream(final File file, final int bytesPerSecond) throws IOException {
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		// A thread per exchange, so several clients can be served at once.
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.createContext("/live", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/x-wav");
			// A length of 0 means a chunked response with no announced end, as a live stream sends
			// it.
			exchange.sendResponseHeaders(200, 0);
			try (java.io.InputStream in = new java.io.FileInputStream(file); java.io.OutputStream out = exchange.getResponseBody()) {
				// Sends a tenth of the rate every 100 ms: 176400 bytes/s gives 17640-byte chunks.
				// Under 10 bytes/s the chunk is empty and nothing is sent.
				byte[] chunk = new byte[bytesPerSecond / 10];
				for (int n; (n = in.read(chunk)) > 0;) {
					out.write(chunk, 0, n);
					out.flush();
					Thread.sleep(100);
				}
			} catch (Exception e) {
				// the client went away
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
	}

	/** A local HTTP server answering the body, of that content type; answers its URL. */
	public static String page(String body, String contentType) throws IOException {
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/page", exchange -> {
			// The body is encoded on each request.
			byte[] bytes = body.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", contentType);
			// The exact length lets the client read to the end without waiting for the close.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
	}

	/** The WAV as MPEG audio in an MPEG-TS file, as the box's channels send it, made by VLC. */
	public static File ts(File wav, File ts) throws Exception {
		Process vlc = new ProcessBuilder(HPConf.getString(HPConf.VLC_EXE), "-I", "dummy", wav.getAbsolutePath(),
				"--sout", "#transcode{acodec=mpga,ab=128}:std{access=file,mux=ts,dst=" + ts.getAbsolutePath() + "}", "vlc://quit")
				.redirectErrorStream(true).redirectOutput(new File(ts.getParentFile(), "ts.log")).start();
		// Waits at most 60 s, then returns the path whether VLC has finished or not.
		vlc.waitFor(60, java.util.concurrent.TimeUnit.SECONDS);
		return ts;
	}

	/** 10 s of a yellow disc on blue, in AVI (or MPEG-TS for a .ts name), made by VLC from a picture. */
	public static File video(File avi) throws Exception {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(320, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(java.awt.Color.blue);
		g.fillRect(0, 0, 320, 240);
		g.setColor(java.awt.Color.yellow);
		g.fillOval(100, 60, 120, 120);
		File png = new File(avi.getParentFile(), "picture.png");
		javax.imageio.ImageIO.write(image, "png", png);
		// Readable by all, so VLC running as nobody can open the picture.
		png.setReadable(true, false);
		Process vlc = new ProcessBuilder(HPConf.getString(HPConf.VLC_EXE), "-I", "dummy", png.getAbsolutePath(), "--image-duration=10",
				"--sout", "#transcode{vcodec=mp2v,vb=800,fps=25}:std{access=file,mux=" + (avi.getName().endsWith(".ts") ? "ts" : "avi") + ",dst=" + avi.getAbsolutePath() + "}", "vlc://quit")
				.redirectErrorStream(true).redirectOutput(new File(avi.getParentFile(), "avi.log")).start();
		vlc.waitFor(60, java.util.concurrent.TimeUnit.SECONDS);
		return avi;
	}

	/** A WAV of a 440 Hz tone. */
	public static File wav(File file, int seconds) throws IOException {
		AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
		// 4 bytes a frame, 2 channels of 16 bits: 3 s take 529200 bytes.
		byte[] data = new byte[44100 * 4 * seconds];
		for (int i = 0; i < 44100 * seconds; i++) {
			// An amplitude of 8000 is about a quarter of the 16-bit range.
			short v = (short) (Math.sin(2 * Math.PI * 440 * i / 44100.0) * 8000);
			for (int c = 0; c < 2; c++) {
				// Low byte first, matching the little-endian format above.
				data[i * 4 + c * 2] = (byte) v;
				data[i * 4 + c * 2 + 1] = (byte) (v >> 8);
			}
		}
		// The stream length is counted in frames, not bytes.
		AudioSystem.write(new AudioInputStream(new java.io.ByteArrayInputStream(data), format, 44100 * seconds), AudioFileFormat.Type.WAVE, file);
		// Readable by all, so VLC running as nobody can read it.
		file.setReadable(true, false);
		return file;
	}
}
