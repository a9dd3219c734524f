/*
 * Looks up the localized label keyed prefix.row. The prefix is propertyInfo, or WWBooleanType when
 * that is null or empty, and a null row becomes "-". For example, a true row looks up
 * WWBooleanType.true.
 */
package com.dev.swms.server.action.formatter;

import com.dev.energy.server.format.Formatter;
import com.dev.energy.server.util.LocalizedMessage;

import java.util.List;

public class WWBooleanFormatter implements Formatter {
	@SuppressWarnings("unchecked")
	public String format(String propertyInfo, Object row, List sourceData, String referenceModel, String locale) {
		if(propertyInfo==null|| propertyInfo.equals("")) {
			propertyInfo = "WWBooleanType";
		}
		if(row==null) {
			row ="-";
		}
		return LocalizedMessage.getLocalizedMessage(propertyInfo+"."+row, referenceModel, locale);
	}
}
