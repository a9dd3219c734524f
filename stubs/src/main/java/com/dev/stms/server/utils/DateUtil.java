/* Stand-in for the transport system's class com.dev.stms.server.utils.DateUtil (not available):
 * dates in interface messages are "yyyy-MM-dd HH:mm:ss" (or a bare "yyyy-MM-dd"). */
package com.dev.stms.server.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE = "yyyy-MM-dd";

	/** null for an empty text */
	public static Date formatStrToDate(String text) {
		if (XMLUtils.isEmpty(text)) {
			return null;
		}
		try {
			return new SimpleDateFormat(DATE_TIME).parse(text.trim());
		} catch (ParseException e) {
			try {
				return new SimpleDateFormat(DATE).parse(text.trim());
			} catch (ParseException e2) {
				throw new IllegalArgumentException("not a date: " + text);
			}
		}
	}

	/** "" for null */
	public static String formatDateToStr(Date date) {
		return date == null ? "" : new SimpleDateFormat(DATE_TIME).format(date);
	}

	public static String formatDateYMDToStr(Date date) {
		return date == null ? "" : new SimpleDateFormat(DATE).format(date);
	}
}
