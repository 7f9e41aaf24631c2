/*
 * Stand-in for the game's server cloud.example (the real one is not here): a small HTTP server
 * that answers GET /a/b with the file stubs/cloud/a/b and prints each request with its query.
 * stubs/hosts, given to the JVM as jdk.net.hosts.file, points cloud.example at this machine.
 */
package example.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class CloudServer implements HttpHandler {
	public static final Path ROOT = Paths.get("stubs/cloud").toAbsolutePath().normalize();

	private static HttpServer server;

	/** Starts serving on port 80 of this machine, once. */
	public static synchronized void start() throws IOException {
		if (server != null) return;
		server = HttpServer.create(new InetSocketAddress(80), 0);
		server.createContext("/", new CloudServer());
		server.start();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		System.out.println("cloud: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query));
		Path file = ROOT.resolve("." + exchange.getRequestURI().getPath()).normalize();
		byte[] body = file.startsWith(ROOT) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) out.write(body);
		}
	}
}
