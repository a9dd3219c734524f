/*
 * Returns the second label only when the row parses to a Long above zero; null or non-positive
 * rows keep the first, and non-numeric text throws NumberFormatException.
 */
package com.dev.swms.server.action.formatter;

import com.dev.energy.server.format.Formatter;

import java.util.List;

public class ReportFileIsInvokeFormatter implements Formatter {

	@SuppressWarnings("unchecked")
	@Override
	public String format(String property, Object row, List origenData, String referenceModel, String locale) {
		String result = "未授权";
		if(row != null){
			if(Long.valueOf(row.toString()) > 0)
				result = "已授权";
		}
		return result;
	}

}
