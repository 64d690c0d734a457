// Stand-in for the update server that UpdateChecker asks: it answers GET /<package name> with the
// update JSON in <package name>.json from its data folder (this folder by default), and 404 for a
// package that has no file there. Start it from the project root with
// java stubs/updateserver/UpdateServer.java [port] [folder]
package updateserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class UpdateServer {

	/** Serves the folder's update files on this machine's loopback address; port 0 takes a free one. */
	public static HttpServer start(int port, Path folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1) + ".json");
			boolean found = Files.isRegularFile(file);
			byte[] body = found ? Files.readAllBytes(file) : "no update file\n".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", found ? "application/json" : "text/plain");
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/updateserver");
		start(port, folder);
		System.out.println("update server on http://127.0.0.1:" + port + "/ serving " + folder);
	}
}
