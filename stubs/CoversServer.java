/*
 * Stand-in for the publisher's covers server, which can't be had here; serves stubs/covers.txt.
 * GET /covers?offset=N, /categories/ID/covers?offset=N: the categories and 6 covers from the offset
 * on, newest first; /editions/ID: an edition; /images/ID.png. Run: java stubs/CoversServer.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class CoversServer {

	public static void main(String[] args) throws IOException {
		start(8089);
	}

	public static HttpServer start(int port) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("stubs/covers.txt"))) {
			rows.add(line.split("\\|"));
		}
		rows.sort(Comparator.comparing((String[] row) -> row.length > 4 ? row[4] + row[1] : "").reversed());
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> handle(exchange, rows));
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange, List<String[]> rows) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String[] parts = path.split("/");
		String body = null;
		if (path.matches("/covers|/categories/\\d+/covers")) {
			String query = exchange.getRequestURI().getQuery();
			String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
			body = "{\"categories\":[" + rows.stream().filter(row -> row[0].equals("category"))
					.map(row -> "{\"id\":" + row[1] + ",\"name\":" + quote(row[2]) + "}")
					.collect(Collectors.joining(",")) + "],\"covers\":[" + rows.stream()
					.filter(row -> row[0].equals("cover") && (parts.length == 2 || row[2].equals(parts[2])))
					.skip(query == null ? 0 : Integer.parseInt(query.replace("offset=", ""))).limit(6)
					.map(row -> "{\"edition_id\":" + row[1] + ",\"category_id\":" + row[2] + ",\"promoted\":" + row[3]
							+ ",\"published_at\":" + quote(row[4]) + ",\"title\":" + quote(row[5]) + ",\"description\":"
							+ quote(row[6]) + ",\"image_url\":" + quote(host + "/images/" + row[1] + ".png") + "}")
					.collect(Collectors.joining(",")) + "]}";
		} else if (path.matches("/editions/\\d+")) {
			for (String[] row : rows) {
				if (row[0].equals("cover") && row[1].equals(parts[2])) {
					body = "{\"edition_id\":" + row[1] + ",\"title\":" + quote(row[5]) + ",\"pages\":["
							+ quote(row[7]).replace(";", "\",\"") + "]}";
				}
			}
		}
		byte[] bytes = body != null ? body.getBytes("UTF-8")
				: path.matches("/images/\\d+\\.png") && Files.exists(Paths.get("stubs" + path)) ? Files.readAllBytes(Paths.get("stubs" + path)) : null;
		exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
		if (bytes != null) {
			exchange.getResponseBody().write(bytes);
		}
		exchange.close();
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
