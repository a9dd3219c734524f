/*
 * Builds the XML receipts returned for interface messages, with FLAG 1 or 0 and an escaped
 * message, and offers small clean-ups for message text.
 */
package com.dev.swms.server.utils;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 接口报文工具. 回执格式:
 * &lt;RESULT&gt;&lt;FLAG&gt;1|0&lt;/FLAG&gt;&lt;MESSAGE&gt;...&lt;/MESSAGE&gt;&lt;/RESULT&gt;, FLAG 为 1 表示成功
 */
public class XMLUtils {

	/** 本系统在接口报文中的系统编码(FROM/TO) */
	public static final String WMS_CODE = "SWMS";

	public static final String SUCCESS_FLAG = "1";

	public static final String FAILURE_FLAG = "0";

	public static String getWMSCode() {
		return WMS_CODE;
	}

	public static String genSuccessResultHelper(String message) {
		return genResult(SUCCESS_FLAG, message);
	}

	public static String genFailureResultHelper(String message) {
		return genResult(FAILURE_FLAG, message);
	}

	/**
	 * A null message becomes empty, and the message is XML-escaped so a < or & in it cannot break
	 * the receipt. The flag goes in as is.
	 */
	private static String genResult(String flag, String message) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><RESULT><FLAG>" + flag + "</FLAG><MESSAGE>"
				+ StringEscapeUtils.escapeXml(StringUtils.defaultString(message)) + "</MESSAGE></RESULT>";
	}

	/** 去掉回车符 */
	public static String del_r(String text) {
		// Only carriage returns are removed, so CRLF line ends become LF.
		return StringUtils.remove(text, '\r');
	}

	/** 去掉左边的0 */
	public static String trimLeftZero(String text) {
		// Every leading zero goes, so "0070" becomes "70" and "000" becomes an empty string.
		return StringUtils.stripStart(text, "0");
	}
}
