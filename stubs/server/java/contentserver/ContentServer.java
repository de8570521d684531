// Stands in for the app's content server (its backend), which can't be had:
// serves files from a folder for GET, answers POSTs, and records every request.
package contentserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContentServer implements AutoCloseable {

	/** One request as the server received it. */
	public static class Request {
		public final String method;
		public final String path;
		public final String query;
		public final Headers headers;
		public final byte[] body;

		Request(String method, String path, String query, Headers headers, byte[] body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.headers = headers;
			this.body = body;
		}

		public String header(String name) {
			return headers.getFirst(name);
		}

		public String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	private final HttpServer server;
	private final File folder;
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, Integer> answers = new ConcurrentHashMap<>();

	public ContentServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
	@Override
	public void close() {
		stop();
	}

	/** Makes POSTs to {@code path} answer with {@code status} instead of 200. */
	public void answer(String path, int status) {
		answers.put(path, status);
	}

	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	public List<Request> posts(String path) {
		List<Request> result = new ArrayList<>();
		for (Request r : requests())
			if (r.method.equals("POST") && r.path.equals(path))
				result.add(r);
		return result;
	}

	public Request lastRequest(String path) {
		List<Request> all = requests();
		for (int i = all.size() - 1; i >= 0; i--)
			if (all.get(i).path.equals(path))
				return all.get(i);
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			URI uri = exchange.getRequestURI();
			String method = exchange.getRequestMethod();
			byte[] body;
			try (InputStream in = exchange.getRequestBody()) {
				body = in.readAllBytes();
			}
			Headers headers = new Headers();
			headers.putAll(exchange.getRequestHeaders());
			requests.add(new Request(method, uri.getPath(), uri.getRawQuery(), headers, body));
			if (method.equals("POST")) {
				send(exchange, answers.getOrDefault(uri.getPath(), 200), null, new byte[0]);
				return;
			}
			File file = new File(folder, uri.getPath());
			if (file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator))
				send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
			else
				send(exchange, 404, null, new byte[0]);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		if (type != null)
			exchange.getResponseHeaders().set("Content-Type", type);
		// Each answer closes its connection, so no kept-alive connection outlives a stopped server.
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	private static String contentType(String name) {
		if (name.endsWith(".json")) return "application/json";
		if (name.endsWith(".html")) return "text/html";
		if (name.endsWith(".png")) return "image/png";
		if (name.endsWith(".gpx")) return "application/gpx+xml";
		return "application/octet-stream";
	}
}
