/* Stand-in for the transport system's freight-quote server (not available), to which
 * DefaultMasterBolManager.showBOLFee posts (its setUrl, setting freightQuote.url). Bound to 127.0.0.1, on a free port for
 * the tests or, started with the program, on the port its main is given, with its tariffs and consignments read from a
 * properties file (java stub.quote.FreightQuoteServer 18102 stubs/freight-quote.properties).
 * Like that server it knows the consignments it carries (ship) and its tariffs (addRate: per rule and carrier, a price
 * a kilo for each fee item); for a POST with query parameters fee_rule_name, fee_carrier_code, id and
 * fee_orgnization_code and header e_username it answers 200 with a Java-serialised HashMap<String, Double> of fee item
 * to amount (price x weight), or 500 with the reason as text. */
package stub.quote;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class FreightQuoteServer {

	private final HttpServer server;

	private final Map<String, Double> weights = Collections.synchronizedMap(new HashMap<String, Double>());

	private final Map<String, Map<String, Double>> rates = Collections.synchronizedMap(new HashMap<String, Map<String, Double>>());

	/** Each request answered: its query parameters plus "e_username". */
	private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public FreightQuoteServer() throws IOException {
		this(0);
	}

	public FreightQuoteServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/quote", this::handle);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/quote";
	}

	/**
	 * Starts the server on the port given (args[0]) until the process is stopped, with the tariffs and consignments of
	 * the properties file args[1] (UTF-8): rate.RULE/CARRIER/FEE_ITEM=price a kilo, weight.ID=kilos.
	 */
	public static void main(String[] args) throws IOException {
		FreightQuoteServer server = new FreightQuoteServer(Integer.parseInt(args[0]));
		Properties file = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(args[1]), "UTF-8")) {
			file.load(in);
		}
		for (String name : file.stringPropertyNames()) {
			String[] key = name.substring(name.indexOf('.') + 1).split("/");
			double value = Double.parseDouble(file.getProperty(name).trim());
			if (name.startsWith("rate.")) {
				server.addRate(key[0], key[1], key[2], value);
			} else if (name.startsWith("weight.")) {
				server.ship(key[0], value);
			}
		}
		System.out.println("freight quotes at " + server.getUrl());
	}

	/** The weight in kilos of the consignment of that id. */
	public void ship(String id, double weight) {
		weights.put(id, weight);
	}

	public void addRate(String rule, String carrier, String feeItem, double pricePerKilo) {
		synchronized (rates) {
			Map<String, Double> tariff = rates.get(rule + "/" + carrier);
			if (tariff == null) {
				rates.put(rule + "/" + carrier, tariff = new HashMap<String, Double>());
			}
			tariff.put(feeItem, pricePerKilo);
		}
	}

	public List<Map<String, String>> getRequests() {
		return requests;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
			params.put("e_username", exchange.getRequestHeaders().getFirst("e_username"));
			requests.add(params);
			if (!"POST".equals(exchange.getRequestMethod())) {
				reply(exchange, 500, "POST only".getBytes("UTF-8"));
				return;
			}
			Map<String, Double> tariff = rates.get(params.get("fee_rule_name") + "/" + params.get("fee_carrier_code"));
			Double weight = weights.get(params.get("id"));
			if (tariff == null) {
				reply(exchange, 500, ("no tariff for rule " + params.get("fee_rule_name") + " and carrier "
						+ params.get("fee_carrier_code")).getBytes("UTF-8"));
				return;
			}
			if (weight == null) {
				reply(exchange, 500, ("no consignment " + params.get("id")).getBytes("UTF-8"));
				return;
			}
			HashMap<String, Double> fees = new HashMap<String, Double>();
			synchronized (rates) {
				for (Map.Entry<String, Double> rate : tariff.entrySet()) {
					fees.put(rate.getKey(), rate.getValue() * weight);
				}
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(body);
			out.writeObject(fees);
			out.close();
			reply(exchange, 200, body.toByteArray());
		} finally {
			exchange.close();
		}
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
