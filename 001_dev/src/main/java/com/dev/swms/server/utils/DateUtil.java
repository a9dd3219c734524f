/*
 * Formats and parses the date strings of interface messages and counts calendar days between
 * dates. Every parsing method returns null for blank text. Otherwise the text is trimmed and
 * strictly parsed against the listed patterns, and a failure becomes IllegalArgumentException. A
 * new SimpleDateFormat is built on each call, so threads share no formatter.
 */
package com.dev.swms.server.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

/**
 * 接口报文与计费用的日期处理
 */
public class DateUtil {

	public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	public static final String DATE = "yyyy-MM-dd";

	/** 日期时间转成报文格式 yyyy-MM-dd HH:mm:ss, null 返回空串 */
	public static String formatDateToStr(Date date) {
		return date == null ? "" : new SimpleDateFormat(DATE_TIME).format(date);
	}

	/** 解析报文中的时间 yyyy-MM-dd HH:mm:ss, 空串返回 null */
	public static Date formatDateHMS(String text) {
		return parse(text, new String[] { DATE_TIME });
	}

	/** 解析报文中的日期, 可带时间: yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd, 空串返回 null */
	public static Date formatStrToDate(String text) {
		return parse(text, new String[] { DATE_TIME, DATE });
	}

	/** 当天的指定时刻, time 为 HH:mm 或 HH:mm:ss, 空串返回 null */
	public static Date getDateByTime(String time) {
		if (StringUtils.isBlank(time)) {
			return null;
		}
		// Today's date is put in front of the time, so "08:30" fails the first pattern and matches
		// the second, giving 08:30:00 today.
		return parse(new SimpleDateFormat(DATE).format(new Date()) + " " + time.trim(),
				new String[] { DATE_TIME, "yyyy-MM-dd HH:mm" });
	}

	/** 本月1日零时 */
	public static Date getMonthOneDay() {
		return DateUtils.truncate(new Date(), Calendar.MONTH);
	}

	/** 两日期相差的天数(按日历日): end - start */
	public static int getMargin(Date end, Date start) {
		long endDay = DateUtils.truncate(end, Calendar.DATE).getTime();
		long startDay = DateUtils.truncate(start, Calendar.DATE).getTime();
		// Both ends are cut to midnight first, so the time of day never counts. Rounding absorbs
		// days of 23 or 25 hours, e.g. 23h / 24h = 0.96 rounds to 1. A start after the end gives a
		// negative count.
		return (int) Math.round((endDay - startDay) / (double) DateUtils.MILLIS_PER_DAY);
	}

	private static Date parse(String text, String[] patterns) {
		if (StringUtils.isBlank(text)) {
			return null;
		}
		try {
			// Strict parsing refuses out-of-range fields such as month 13 instead of rolling them
			// over. Patterns are tried in the order given.
			return DateUtils.parseDateStrictly(text.trim(), patterns);
		} catch (ParseException e) {
			throw new IllegalArgumentException("unparseable date: " + text, e);
		}
	}
}
