/*
 * Keeps texts by request path and answers each request from that map with the JDK's HttpServer on
 * a free port. Tests call put before fetching, build addresses with url, and stop the server by
 * closing it.
 */
package jp.drarelor.updater;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpServer;

/**
 * Test helper: serves the files put into it over HTTP on 127.0.0.1; anything else is 404.
 */
public class SiteServer implements AutoCloseable {

	/** A site with testpkg (installed at testpkg-1.0) at two versions and the new newpkg. */
	public static final String SITE_XML = "<update-site>"
			+ "<package-def name='testpkg' label='Test'><description>テスト &amp; 更新</description></package-def>"
			+ "<package-def name='newpkg' label='New'/>"
			+ "<package name='testpkg' version='testpkg-1.0' url='archives/testpkg-1.0.zip'/>"
			+ "<package name='testpkg' version='testpkg-1.0.1' url='archives/testpkg-1.0.1.zip'><description>fix</description></package>"
			+ "<package name='newpkg' version='newpkg-2.0' url='archives/newpkg-2.0.zip'/>"
			+ "</update-site>";

	private final HttpServer server;
	/**
	 * A concurrent map, because the handler reads it on server threads while tests may still be
	 * calling put.
	 */
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();

	public SiteServer() throws IOException {
		// Port 0 picks a free port, which url reads back from the bound address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = files.get(exchange.getRequestURI().getPath());
			if (body == null) {
				// A length of -1 sends the 404 with no body.
				exchange.sendResponseHeaders(404, -1);
			} else {
				// The exact body length is sent as Content-Length, so the response is not chunked.
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}

	public SiteServer put(String path, String text) {
		files.put(path, text.getBytes(StandardCharsets.UTF_8));
		return this;
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		// stop(0) stops at once instead of waiting for open exchanges.
		server.stop(0);
	}
}
