/* Stand-in for the transport system's class com.dev.stms.server.utils.XMLUtils (not available):
 * the transport system's code in message heads, and the result message answered to a received message
 * (RESULT with FLAG 1 = success, 0 = failure, and MESSAGE: the same result message as the WMS answers). */
package com.dev.stms.server.utils;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class XMLUtils {

	public static String getTMSCode() {
		return "STMS";
	}

	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static String genSuccessResultHelper(String message) {
		return result("1", message);
	}

	public static String genFailureResultHelper(String message) {
		return result("0", message);
	}

	private static String result(String code, String message) {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("RESULT");
		root.addElement("FLAG").setText(code);
		root.addElement("MESSAGE").setText(message == null ? "" : message);
		return doc.asXML();
	}
}
