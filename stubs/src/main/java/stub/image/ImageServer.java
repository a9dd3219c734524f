/* Stand-in for the shared picture server (not available) to which BinaryClient.test uploads picture archives (global
 * parameter imageServerUrl). Bound to 127.0.0.1, on a free port for the tests or, started with the program, on the port
 * its main is given (java stub.image.ImageServer 18103). It takes a POST of the file's bytes with query
 * parameters fileName and date, stores the bytes under the file name and answers 200; anything else answers 400. */
package stub.image;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ImageServer {

	private final HttpServer server;

	private final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());

	private final Map<String, String> dates = Collections.synchronizedMap(new HashMap<String, String>());

	public ImageServer() throws IOException {
		this(0);
	}

	public ImageServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/upload", this::handle);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
	}

	/** Starts the server on the port given (args[0]) until the process is stopped. */
	public static void main(String[] args) throws IOException {
		System.out.println("picture server at " + new ImageServer(Integer.parseInt(args[0])).getUrl());
	}

	/** The bytes stored under that file name, or null. */
	public byte[] getFile(String fileName) {
		return files.get(fileName);
	}

	/** The date sent with that file, or null. */
	public String getDate(String fileName) {
		return dates.get(fileName);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String fileName = null, date = null;
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && "fileName".equals(pair.substring(0, eq))) {
					fileName = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				} else if (eq > 0 && "date".equals(pair.substring(0, eq))) {
					date = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				}
			}
			if (!"POST".equals(exchange.getRequestMethod()) || fileName == null || fileName.isEmpty()) {
				exchange.sendResponseHeaders(400, -1);
				return;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			files.put(fileName, body.toByteArray());
			dates.put(fileName, date);
			exchange.sendResponseHeaders(200, -1);
		} finally {
			exchange.close();
		}
	}
}
