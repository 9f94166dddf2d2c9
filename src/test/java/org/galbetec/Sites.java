package org.galbetec;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the web sites the program reads: one HTTP server on 127.0.0.1:80, where the hosts
 * file of the *SitesTest run leads their names, answering each host and path (query left aside)
 * with what the test gave; anything else is a 404.
 */
public class Sites {

	private static final Map<String, String[]> pages = new ConcurrentHashMap<String, String[]>();

	private static HttpServer server;

	/** Answers http://host/path with the body, of that content type; a null body makes it a 404. */
	public static synchronized void serve(String host, String path, String contentType, String body) throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
			server.createContext("/", Sites::answer);
			server.start();
		}
		if (body == null) {
			pages.remove(host + path);
		} else {
			pages.put(host + path, new String[] { contentType, body });
		}
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":80$", "");
		String[] page = pages.get(host + exchange.getRequestURI().getPath());
		byte[] body = page == null ? new byte[0] : page[1].getBytes(StandardCharsets.UTF_8);
		if (page != null) {
			exchange.getResponseHeaders().set("Content-Type", page[0]);
		}
		exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
