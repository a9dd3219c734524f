/*
 * Date helpers for waves and inventory age, built on DateUtil and commons-lang DateUtils. Weeks
 * run Monday to Sunday, and the week and month bounds they return fall at midnight.
 */
package com.dev.swms.server.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 波次、库龄用的日期计算(周从星期一开始)
 */
public class DateUtils {

	/** 相差的天数(按日历日): end - start */
	public static Integer getBetweenDays(Date start, Date end) {
		return Integer.valueOf(DateUtil.getMargin(end, start));
	}

	public static Date getNextDay(Date date) {
		return org.apache.commons.lang.time.DateUtils.addDays(date, 1);
	}

	public static Date getFirstDateOfWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(org.apache.commons.lang.time.DateUtils.truncate(date, Calendar.DATE));
		// Calendar numbers Sunday 1 to Saturday 7, so Monday (2+5)%7 = 0 and Sunday (1+5)%7 = 6. A
		// Sunday therefore steps back six days to the Monday before.
		int offset = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;// 距星期一的天数
		calendar.add(Calendar.DATE, -offset);
		return calendar.getTime();
	}

	public static Date getLastDateOfWeek(Date date) {
		return org.apache.commons.lang.time.DateUtils.addDays(getFirstDateOfWeek(date), 6);
	}

	public static Date getFirstDateOfMonth(Date date) {
		return org.apache.commons.lang.time.DateUtils.truncate(date, Calendar.MONTH);
	}

	public static Date getLastDateOfMonth(Date date) {
		// Adding one month to the first day and going back one day works for any month length,
		// e.g. February ends on the 28th or 29th.
		return org.apache.commons.lang.time.DateUtils.addDays(
				org.apache.commons.lang.time.DateUtils.addMonths(getFirstDateOfMonth(date), 1), -1);
	}
}
