/*
 * Wraps another Formatter. A row equal to the string "-" comes back as "-", and any other row goes
 * with all its arguments to the wrapped formatter.
 */
package com.dev.swms.server.action.formatter;

import com.dev.energy.server.format.Formatter;

import java.util.List;

public class CountInventoryLotFormatter implements Formatter{

	private final Formatter formatter;
	
	public CountInventoryLotFormatter(Formatter formatter) {
		this.formatter = formatter;
	}
	@Override
	public String format(String propertyInfo, Object row, List sourceData, String referenceModel, String locale) {
		if("-".equals(row)){
			return "-";
		}
		return formatter.format(propertyInfo, row, sourceData, referenceModel, locale);
	}

}
