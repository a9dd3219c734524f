/* Stand-in for the transport system's class com.dev.stms.server.utils.ConnectionHelper (not available):
 * posts a message to the other system's server at the address set by setUrl (none by default) and returns its answer
 * read off its result message: "1" when accepted, else the reason it gives. */
package com.dev.stms.server.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class ConnectionHelper {

	private static final int TIMEOUT = 30000;

	private String url;

	public void setUrl(String url) {
		this.url = url;
	}

	public String sendMessage(String xml) throws ServerUnreachableException {
		if (url == null || url.trim().length() == 0) {
			throw new ServerUnreachableException("no server address set for the transport system");
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url.trim()).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			try {
				out.write(xml.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new ServerUnreachableException(url + " answered HTTP " + status);
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
				return result(body.toString("UTF-8").trim());
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new ServerUnreachableException(url + ": " + e.getMessage(), e);
		}
	}

	// the other system answers a RESULT message (XMLUtils): FLAG 1, or 0 and a MESSAGE
	private static String result(String text) {
		try {
			SAXReader reader = new SAXReader();
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = reader.read(new StringReader(text)).getRootElement();
			return "1".equals(root.elementTextTrim("FLAG")) ? "1" : root.elementText("MESSAGE");
		} catch (Exception e) {
			return text;
		}
	}
}
