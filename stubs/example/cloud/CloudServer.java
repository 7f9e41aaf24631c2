/*
 * Stand-in for the game's server cloud.example (the real one is not here): a small HTTP and HTTPS
 * server that answers GET /a/b with the file stubs/cloud/a/b and prints each request with its
 * address. stubs/hosts, given to the JVM as jdk.net.hosts.file, points cloud.example at this
 * machine; HTTPS uses the self-signed certificate of stubs/cloud.p12, which the test JVM trusts.
 */
package example.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudServer implements HttpHandler {
	public static final Path ROOT = Paths.get("stubs/cloud").toAbsolutePath().normalize();

	private static final char[] PASSWORD = "cloudstub".toCharArray();

	private static HttpServer server;
	private static HttpsServer secureServer;

	/** Starts serving HTTP on port 80 and HTTPS on port 443 of this machine, once. */
	public static synchronized void start() throws Exception {
		if (server != null) return;
		server = HttpServer.create(new InetSocketAddress(80), 0);
		server.createContext("/", new CloudServer());
		server.start();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get("stubs/cloud.p12"))) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		secureServer = HttpsServer.create(new InetSocketAddress(443), 0);
		secureServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
		secureServer.createContext("/", new CloudServer());
		secureServer.start();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String scheme = exchange instanceof HttpsExchange ? "https://" : "http://";
		System.out.println("cloud: " + exchange.getRequestMethod() + " " + scheme + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query));
		Path file = ROOT.resolve("." + exchange.getRequestURI().getPath()).normalize();
		byte[] body = file.startsWith(ROOT) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) out.write(body);
		}
	}
}
