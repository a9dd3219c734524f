/*
 * Rounds quantities half-up to a given number of decimal places, and compares quantities after
 * rounding both.
 */
package com.dev.swms.server.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数量精度处理
 */
public class DoubleUtils {

	/** 按精度(小数位数)四舍五入 */
	public static double formatByPrecision(double value, int precision) {
		// NaN and infinities are returned as they are, because BigDecimal cannot hold them.
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		// BigDecimal.valueOf works from the shortest decimal text of the double, so 2.675 rounds
		// to 2.68. The exact binary value would give 2.67.
		return BigDecimal.valueOf(value).setScale(precision, RoundingMode.HALF_UP).doubleValue();
	}

	/** 按精度四舍五入后比较: 小于返回负数, 相等返回0, 大于返回正数 */
	public static int compareByPrecision(double a, double b, int precision) {
		// For example 1.004 and 1.001 compare equal at precision 2, since both round to 1.00.
		return Double.compare(formatByPrecision(a, precision), formatByPrecision(b, precision));
	}

	/** 保留两位小数 */
	public static double format2Fraction(double value) {
		return formatByPrecision(value, 2);
	}

	public static double format2Fraction(Object value) {
		if (value == null) {
			return 0D;
		}
		if (value instanceof Number) {
			return format2Fraction(((Number) value).doubleValue());
		}
		// Any other object is parsed from its trimmed string form, so non-numeric text throws
		// NumberFormatException.
		return format2Fraction(Double.parseDouble(value.toString().trim()));
	}
}
