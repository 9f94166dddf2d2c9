package org.galbetec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the web sites the program reads: an HTTP server on 127.0.0.1, port 80 (and 3128,
 * the proxy port one module names), where the hosts file of the *SitesTest run leads their names.
 * It answers each host and path (with its query when one was given, else whatever the query) with
 * what the test gave; anything else is a 404. It reads the request line as sent, so addresses that
 * are not strict URIs (as some sites take) come through.
 */
public class Sites {

	/**
	 * Keys are the host and path run together, query included when one was given. The values hold
	 * the content type and the body.
	 */
	private static final Map<String, Object[]> pages = new ConcurrentHashMap<String, Object[]>();

	/**
	 * Read and written only inside the synchronized serve.
	 */
	private static boolean started;

	/** Answers http://host/path (path may hold a query) with the body; a null body makes it a 404. */
	public static void serve(String host, String path, String contentType, String body) throws IOException {
		serve(host, path, contentType, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
	}

	public static synchronized void serve(String host, String path, String contentType, byte[] body) throws IOException {
		if (!started) {
			for (int port : new int[] { 80, 3128 }) {
				ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
				Thread accept = new Thread(() -> {
					while (true) {
						try {
							Socket client = server.accept();
							new Thread(() -> answer(client)).start();
						} catch (IOException e) {
							// A failed accept ends this thread for good.
							return;
						}
					}
				}, "Sites:" + port);
				// Daemon, so the servers never keep the test JVM alive.
				accept.setDaemon(true);
				accept.start();
			}
			started = true;
		}
		if (body == null) {
			pages.remove(host + path);
		} else {
			pages.put(host + path, new Object[] { contentType, body });
		}
	}

	private static void answer(Socket client) {
		try (Socket socket = client) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			// The target is the second word of the request line, taken as sent and not decoded.
			String target = in.readLine().split(" ")[1];
			String host = "";
			for (String line; (line = in.readLine()) != null && !line.isEmpty();) {
				if (line.toLowerCase().startsWith("host:")) {
					// ":80" is dropped so the key matches the bare host; any other port stays in
					// it.
					host = line.substring(5).trim().replaceFirst(":80$", "");
				}
			}
			// a proxy is asked for the whole address
			target = target.replaceFirst("^http://[^/]*", "");
			int query = target.indexOf('?');
			Object[] page = pages.get(host + target);
			// The exact address is tried first, then the address without its query.
			if (page == null && query != -1) {
				page = pages.get(host + target.substring(0, query));
			}
			byte[] body = page == null ? "Not found".getBytes(StandardCharsets.UTF_8) : (byte[]) page[1];
			OutputStream out = socket.getOutputStream();
			// Content-Length and "Connection: close" let the client know where the body ends.
			out.write(((page == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: " + (page == null ? "text/plain" : page[0])
					+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(body);
			out.flush();
		} catch (IOException e) {
			// the client went away
		}
	}
}
