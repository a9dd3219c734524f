/*
 * Turns outbound lot conditions into HQL fragments on the lot attributes of the inventory alias,
 * or checks one value against such a condition in memory. Both paths share the same parsing.
 * values splits on commas and drops blank items. ranges reads each (a,b) pair once the text holds
 * a parenthesis, and otherwise makes a one-point range of each value. An empty condition yields "1
 * = 1" or true, the terms of one condition are joined with OR, and bad numbers, dates or range
 * text raise BusinessException with key input.lot.error.
 */
package com.dev.swms.server.utils;

import com.dev.energy.server.exception.BusinessException;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

/**
 * 解析出库批次条件(NewLotInfo 的各属性, 格式同页面的 *CombinParser 校验)为库存批次属性的 HQL 条件或比较结果.
 * 条件为空时不限制; 多个取值用逗号分隔, 满足其一即可; 数值和日期(yyyy-MM-dd)还可写成区间 (a,b), 含两端,
 * 任一端可空, 多个区间也用逗号分隔. HQL 条件针对别名为 inventory 的库存.
 */
public class NewLotInfoParser {

	/**
	 * Property path from the inventory alias down to the lot attributes; the property name is
	 * appended as given.
	 */
	private static final String LOT_PATH = "inventory.itemKeyInventory.itemKey.lotInfo.";

	/**
	 * Captures the two ends of one (a,b) pair. An end may be empty but cannot contain a comma or a
	 * parenthesis.
	 */
	private static final Pattern RANGE = Pattern.compile("\\(([^,()]*),([^,()]*)\\)");

	/**
	 * Always-true HQL term. It is returned for an empty condition and is also the seed that each
	 * range term appends its AND clauses to.
	 */
	private static final String NO_CONDITION = "1 = 1";

	public static String decryptStringOfLot(String propName, String condition) {
		List<String> values = values(condition);
		if (values.isEmpty()) {
			return NO_CONDITION;
		}
		List<String> terms = new ArrayList<String>();
		for (String value : values) {
			// Single quotes are doubled, so O'Neil becomes 'O''Neil' inside the HQL literal.
			terms.add(LOT_PATH + propName + " = '" + StringUtils.replace(value, "'", "''") + "'");
		}
		return or(terms);
	}

	public static String decryptLongStringOfLot(String propName, String condition) {
		return decryptStringOfLot(propName, condition);
	}

	public static String decryptDoubleOfLot(String propName, String condition) {
		List<String[]> ranges = ranges(condition);
		if (ranges.isEmpty()) {
			return NO_CONDITION;
		}
		String path = LOT_PATH + propName;
		List<String> terms = new ArrayList<String>();
		// Example: "(1,5),(,2)" gives ((1 = 1 AND p >= 1.0 AND p <= 5.0) OR (1 = 1 AND p <= 2.0)),
		// where p is the lot path. The open lower end of the second pair adds no clause.
		for (String[] range : ranges) {
			String term = NO_CONDITION;
			if (range[0] != null) {
				// The text goes to a double and back through BigDecimal to a plain string, so the
				// HQL never holds exponent notation, e.g. "1E+3" is written 1000.0.
				term += " AND " + path + " >= " + BigDecimal.valueOf(toDouble(range[0])).toPlainString();
			}
			if (range[1] != null) {
				term += " AND " + path + " <= " + BigDecimal.valueOf(toDouble(range[1])).toPlainString();
			}
			terms.add("(" + term + ")");
		}
		return or(terms);
	}

	public static String decryptDateOfLot(String propName, String condition) {
		List<String[]> ranges = ranges(condition);
		if (ranges.isEmpty()) {
			return NO_CONDITION;
		}
		String path = LOT_PATH + propName;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		List<String> terms = new ArrayList<String>();
		for (String[] range : ranges) {
			String term = NO_CONDITION;
			if (range[0] != null) {
				// Dates are written as yyyy-MM-dd string literals. The lower end includes the
				// whole of its day from midnight.
				term += " AND " + path + " >= '" + sdf.format(toDate(range[0])) + "'";
			}
			if (range[1] != null) {
				// The upper end becomes "before the next day", so a lot date later in the day of
				// the upper end still matches.
				term += " AND " + path + " < '" + sdf.format(DateUtils.addDays(toDate(range[1]), 1)) + "'";
			}
			terms.add("(" + term + ")");
		}
		return or(terms);
	}

	public static boolean compareString(String value, String condition) {
		List<String> values = values(condition);
		// Exact, case-sensitive match against the trimmed values. A blank condition accepts any
		// value, null included.
		return values.isEmpty() || values.contains(value);
	}

	public static boolean compareLongString(String value, String condition) {
		return compareString(value, condition);
	}

	public static boolean compareNum(double value, String condition) {
		List<String[]> ranges = ranges(condition);
		for (String[] range : ranges) {
			// Both ends are inclusive. For a plain list such as "3,5", each value is a one-point
			// range, so only 3.0 and 5.0 match.
			if ((range[0] == null || value >= toDouble(range[0])) && (range[1] == null || value <= toDouble(range[1]))) {
				return true;
			}
		}
		// Reached with an empty list only when the condition is blank, and that case means no
		// limit.
		return ranges.isEmpty();
	}

	public static boolean compareDate(Date value, String condition) {
		List<String[]> ranges = ranges(condition);
		if (ranges.isEmpty()) {
			return true;
		}
		// Once a condition is given, a missing date never matches.
		if (value == null) {
			return false;
		}
		// The value is cut to midnight and compared with ends parsed as midnights, so each end
		// includes its whole day.
		Date day = DateUtils.truncate(value, Calendar.DATE);
		for (String[] range : ranges) {
			if ((range[0] == null || !day.before(toDate(range[0]))) && (range[1] == null || !day.after(toDate(range[1])))) {
				return true;
			}
		}
		return false;
	}

	// 逗号分隔的取值, 去掉空项
	private static List<String> values(String condition) {
		List<String> values = new ArrayList<String>();
		if (condition != null) {
			for (String value : condition.split(",")) {
				if (value.trim().length() > 0) {
					values.add(value.trim());
				}
			}
		}
		return values;
	}

	// 区间 {下限, 上限}, 无此端时为 null; 单个取值的上下限相同
	private static List<String[]> ranges(String condition) {
		List<String[]> ranges = new ArrayList<String[]>();
		// A single parenthesis switches to range syntax. Text outside the pairs is then skipped,
		// and text with no valid pair, e.g. "(1,2,3)", is refused.
		if (condition != null && condition.indexOf('(') >= 0) {
			Matcher matcher = RANGE.matcher(condition);
			while (matcher.find()) {
				String from = matcher.group(1).trim();
				String to = matcher.group(2).trim();
				// A blank end becomes null, which leaves that side unbounded.
				ranges.add(new String[] { from.length() == 0 ? null : from, to.length() == 0 ? null : to });
			}
			if (ranges.isEmpty()) {
				throw new BusinessException("input.lot.error");
			}
		} else {
			for (String value : values(condition)) {
				// A plain value becomes a range from itself to itself, so "5" is handled like
				// (5,5) by the number and date methods.
				ranges.add(new String[] { value, value });
			}
		}
		return ranges;
	}

	private static String or(List<String> terms) {
		// One term stays bare. Several are wrapped in parentheses so the OR group binds as a
		// single term inside a larger expression.
		return terms.size() == 1 ? terms.get(0) : "(" + StringUtils.join(terms, " OR ") + ")";
	}

	private static double toDouble(String text) {
		try {
			// Going through BigDecimal refuses text that Double.parseDouble takes, such as "NaN"
			// or a trailing "d", and reports it as input.lot.error.
			return new BigDecimal(text).doubleValue();
		} catch (NumberFormatException e) {
			throw new BusinessException("input.lot.error");
		}
	}

	private static Date toDate(String text) {
		try {
			// Only yyyy-MM-dd is accepted, and impossible days such as month 13 are refused rather
			// than rolled over.
			return DateUtils.parseDateStrictly(text, new String[] { "yyyy-MM-dd" });
		} catch (ParseException e) {
			throw new BusinessException("input.lot.error");
		}
	}
}
