/*
 * Returns the localized inventoryLog.inc label when the row's string form is "1", and
 * inventoryLog.dec otherwise, including for null rows.
 */
package com.dev.swms.server.action.formatter;

import com.dev.energy.server.format.Formatter;
import com.dev.energy.server.util.LocalizedMessage;

import java.util.List;

public class IncDecFormatter implements Formatter {

	@SuppressWarnings("unchecked")
	public String format(String propertyInfo, Object row,List sourceData, String referenceModel, String locale) {
		if(String.valueOf(row).equals("1")){
			return LocalizedMessage.getLocalizedMessage("inventoryLog.inc",referenceModel,locale);
		}else{
			return LocalizedMessage.getLocalizedMessage("inventoryLog.dec",referenceModel,locale);
		}
	}

}
