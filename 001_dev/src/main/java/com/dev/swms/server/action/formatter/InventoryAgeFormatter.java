/*
 * Gives an age from DateUtils.getBetweenDays between the row's date and now, plus one. The row may
 * be a Date or a yyyy-MM-dd string; an unparsable string yields "-".
 */
package com.dev.swms.server.action.formatter;

import com.dev.energy.server.format.Formatter;
import com.dev.swms.server.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InventoryAgeFormatter implements Formatter {
	public String format(String propertyInfo, Object row, List sourceData, String referenceModel, String locale) {
		int days = 0;
		if (row instanceof Date) {
			days = DateUtils.getBetweenDays((Date) row, new Date()).intValue();
			// Adding one makes a zero-day result show as 1.
			return String.valueOf(days + 1);
		}
		try {
			// A null row throws NullPointerException here, outside the caught ParseException.
			days = DateUtils.getBetweenDays(new SimpleDateFormat("yyyy-MM-dd").parse(row.toString()), new Date()).intValue();
			return String.valueOf(days + 1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "-";
	}
}
