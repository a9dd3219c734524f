/* Stand-in for the transport system's class com.dev.stms.server.utils.DateUtil (not available):
 * dates in interface messages are "yyyy-MM-dd HH:mm:ss" (or a bare "yyyy-MM-dd"), as the WMS's DateUtil reads and
 * writes them. */
package com.dev.stms.server.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/** null for an empty text */
	public static Date formatStrToDate(String text) {
		return com.dev.swms.server.utils.DateUtil.formatStrToDate(text);
	}

	/** "" for null */
	public static String formatDateToStr(Date date) {
		return com.dev.swms.server.utils.DateUtil.formatDateToStr(date);
	}

	public static String formatDateYMDToStr(Date date) {
		return date == null ? "" : new SimpleDateFormat(com.dev.swms.server.utils.DateUtil.DATE).format(date);
	}
}
