/*
 * Sends a byte array as the raw body of one POST request, with file name and date as URL-encoded
 * query parameters. A failure to open or write the connection surfaces as
 * ServerUnreachableException, and a non-2xx reply as IOException.
 */
package com.dev.swms.server.utils;

import com.dev.swms.server.service.GlobalParamUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.lang.StringUtils;

/**
 * 把文件(图片压缩包)以 HTTP POST 上传到共享图片服务器, 地址取全局参数 imageServerUrl.
 */
public class BinaryClient {

	public static final String URL_PARAM = "imageServerUrl";

	/**
	 * 上传
	 * 
	 * @param data 文件内容
	 * @param fileName 文件名
	 * @param date 上传日期
	 */
	public void test(byte[] data, String fileName, String date) throws ServerUnreachableException, IOException {
		String url = GlobalParamUtils.getGloableStringValue(URL_PARAM);
		if (StringUtils.isBlank(url)) {
			throw new ServerUnreachableException("global parameter " + URL_PARAM + " is not configured");
		}
		// Appends the parameters after ? or &, depending on whether the configured URL already has
		// a query string.
		String target = url + (url.indexOf('?') < 0 ? "?" : "&") + "fileName=" + URLEncoder.encode(fileName, "UTF-8")
				+ "&date=" + URLEncoder.encode(date, "UTF-8");
		HttpURLConnection connection;
		try {
			connection = (HttpURLConnection) new URL(target).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(60000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = connection.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new ServerUnreachableException("cannot connect to " + url + ": " + e.getMessage(), e);
		}
		try {
			int status = connection.getResponseCode();
			// Integer division accepts every status from 200 to 299.
			if (status / 100 != 2) {
				throw new IOException("upload of " + fileName + " failed: HTTP " + status);
			}
		} finally {
			// Runs even when the status check throws, releasing the connection.
			connection.disconnect();
		}
	}
}
