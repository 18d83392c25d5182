/*
 * Stand-in for the servers the app names (push.example, updates.example, update-server.example,
 * service.example), which cannot be had here. The app reaches it through the JVM's http proxy
 * setting (http.proxyHost/http.proxyPort) pointed at this machine, so its URLs stay as they are.
 * A GET is answered with the file stubs/www/<host>/<path>, or 404.
 * Run: java stubs/server/StandInServer.java [port]   (default 8089)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class StandInServer {
	private static final File ROOT = new File(new File(System.getProperty("standin.dir", "stubs")), "www");

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", StandInServer::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		File file = new File(new File(ROOT, host.replaceAll(":.*", "")), uri.getPath());
		if (!file.isFile() || !file.getCanonicalPath().startsWith(ROOT.getCanonicalPath())) {
			send(exchange, 404, "not found".getBytes("UTF-8"));
			return;
		}
		send(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("stand-in server on 127.0.0.1");
	}
}
