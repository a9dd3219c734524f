/*
 * Ignores row and property and joins elements 12, 13 and 14 of the source list with "×", such as
 * "30×20×10". The list needs at least 15 entries.
 */
package com.dev.swms.server.action.formatter;

import com.dev.energy.server.format.Formatter;

import java.util.List;

public class PackageFormatter implements Formatter {

	@SuppressWarnings("unchecked")
	@Override
	public String format(String property, Object row, List origenData, String referenceModel, String locale) {
		String result = "";
		result = String.valueOf(origenData.get(12)) + "×" + String.valueOf(origenData.get(13)) + "×" + String.valueOf(origenData.get(14));
		return result;
	}

}
