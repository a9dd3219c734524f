/* Stand-in for the maker's framework class com.dev.energy.client.utils.StringUtils (not available):
   string helpers shared by server and GWT client (java.lang only). */
package com.dev.energy.client.utils;

public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** The text between the first occurrence of open and the last occurrence of close; "" if there is none. */
	public static String substringBetweenFirstAndLast(String s, String open, String close) {
		if (s == null) {
			return null;
		}
		int start = s.indexOf(open);
		int end = s.lastIndexOf(close);
		if (start < 0 || end < start + open.length()) {
			return "";
		}
		return s.substring(start + open.length(), end);
	}

}
