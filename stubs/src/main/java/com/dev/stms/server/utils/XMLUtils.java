/* Stand-in for the transport system's class com.dev.stms.server.utils.XMLUtils (not available):
 * the transport system's code in message heads, and the result message answered to a received message:
 * the same RESULT message (FLAG 1 = success, 0 = failure, and MESSAGE) as the WMS answers, made by its XMLUtils. */
package com.dev.stms.server.utils;

public class XMLUtils {

	public static String getTMSCode() {
		return "STMS";
	}

	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static String genSuccessResultHelper(String message) {
		return com.dev.swms.server.utils.XMLUtils.genSuccessResultHelper(message);
	}

	public static String genFailureResultHelper(String message) {
		return com.dev.swms.server.utils.XMLUtils.genFailureResultHelper(message);
	}
}
