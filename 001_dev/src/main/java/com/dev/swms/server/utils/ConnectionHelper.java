/*
 * Posts a UTF-8 XML string to a configured URL and reduces the reply to a single string: either
 * the success flag or some error text. Only a missing URL or a failure to connect and send throws.
 * A non-200 status, a read failure and an unexpected reply body are all returned as text, so
 * callers compare the result with the success flag rather than catching exceptions.
 */
package com.dev.swms.server.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * 向外部系统(TMS)发送接口报文: 以 HTTP POST 把 XML 发到 url, 读取回执.
 */
public class ConnectionHelper {

	private String url;

	private static final int CONNECT_TIMEOUT = 10000;

	private static final int READ_TIMEOUT = 60000;

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 发送报文
	 * 
	 * @return 对方处理成功时为 "1", 否则为对方的错误信息
	 * @throws ServerUnreachableException 未配置地址或无法连接
	 */
	public String sendMessage(String xml) throws ServerUnreachableException {
		if (StringUtils.isBlank(url)) {
			throw new ServerUnreachableException("interface server url is not configured");
		}
		HttpURLConnection connection;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			try {
				out.write(xml.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new ServerUnreachableException("cannot connect to " + url + ": " + e.getMessage(), e);
		}
		try {
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				return "HTTP " + status + " " + StringUtils.defaultString(connection.getResponseMessage());
			}
			return result(read(connection.getInputStream()));
		} catch (IOException e) {
			// The exception message is returned as the result and may be null.
			return e.getMessage();
		} finally {
			connection.disconnect();
		}
	}

	// 回执为 XMLUtils 生成的 RESULT 报文或直接为 "1"
	private String result(String body) {
		String text = body.trim();
		if (XMLUtils.SUCCESS_FLAG.equals(text)) {
			return text;
		}
		try {
			SAXReader reader = new SAXReader();
			// Documents with a DOCTYPE are rejected; such a reply lands in the catch and the raw
			// text is returned.
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document document = reader.read(new StringReader(text));
			String flag = document.getRootElement().elementTextTrim("FLAG");
			if (XMLUtils.SUCCESS_FLAG.equals(flag)) {
				return flag;
			}
			String message = document.getRootElement().elementText("MESSAGE");
			// Without a MESSAGE element the whole trimmed body is returned.
			return message == null ? text : message;
		} catch (Exception e) {
			return text;
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] bytes = new byte[4096];
			int n;
			while ((n = in.read(bytes)) != -1) {
				buffer.write(bytes, 0, n);
			}
			// The reply is decoded as UTF-8 whatever charset the server declares.
			return buffer.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
