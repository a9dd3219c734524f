/* Stand-in for the transport system (TMS), another program that cannot be had here: the server that the WMS's
 * ConnectionHelper posts its interface messages to (setting tms.url). An HTTP server on 127.0.0.1, on a free port for
 * the tests or, started with the program, on the port its main is given (java stub.tms.TmsServer 18101), that keeps each message it receives, checks its head as the transport system's receive does, and answers with the
 * transport system's result message (XMLUtils: FLAG 1 accepted, or 0 and the reason). */
package stub.tms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import com.dev.stms.server.utils.XMLUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class TmsServer {

	private static final String[] HEAD = { "FROM", "SENDER", "TO", "RECIEVER", "CONTENTTYPE", "LOG_ID" };

	private final HttpServer server;

	private final List<String> messages = new CopyOnWriteArrayList<String>();

	public TmsServer() throws IOException {
		this(0);
	}

	public TmsServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String message = read(exchange.getRequestBody());
				messages.add(message);
				byte[] answer = answer(message).getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
				exchange.getResponseHeaders().set("Connection", "close");
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Starts the server on the port given (args[0]) until the process is stopped. */
	public static void main(String[] args) throws IOException {
		System.out.println("transport system at " + new TmsServer(Integer.parseInt(args[0])).getUrl());
	}

	/** the messages received, oldest first */
	public List<String> getMessages() {
		return messages;
	}

	public void stop() {
		server.stop(0);
	}

	private static String answer(String message) {
		try {
			SAXReader reader = new SAXReader();
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = reader.read(new StringReader(message.trim())).getRootElement();
			Element head = root.element("MESSAGEHEAD");
			if (head == null) {
				return XMLUtils.genFailureResultHelper("MESSAGEHEAD is null");
			}
			for (String name : HEAD) {
				if (XMLUtils.isEmpty(head.elementTextTrim(name))) {
					return XMLUtils.genFailureResultHelper(name + " is null");
				}
			}
			if (XMLUtils.isEmpty(root.elementText("MESSAGEDETAIL"))) {
				return XMLUtils.genFailureResultHelper("MESSAGEDETAIL is null");
			}
			return XMLUtils.genSuccessResultHelper("SUCCESS");
		} catch (Exception e) {
			return XMLUtils.genFailureResultHelper(e.getMessage());
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
