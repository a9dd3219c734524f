/*
 * Accepts comma-separated dates or comma-separated (from,to) ranges with optional bounds, using
 * the page-level validateCombinedParser function. Empty input passes.
 */
package com.dev.swms.client.ui.validate;

import com.dev.energy.client.ui.InputUI;
import com.dev.energy.client.validate.AbstractValidator;

public class DateCombinParser extends AbstractValidator {
	public String validate(InputUI inputUI) {
		if (inputUI.isEmpty())
			return null;
		String str = inputUI.getValue().toString();
		boolean isValid = dateRegex(str);
		if (isValid) {
			return null;
		} else {
			return getHintMessage(inputUI);
		}
	}
	/**
	 * The date pattern only checks digit counts (four, one or two, one or two), not calendar
	 * validity.
	 */
	private native boolean dateRegex(String str) /*-{
		var date = "(\\d{4}-\\d{1,2}-\\d{1,2})";
		return $wnd.validateCombinedParser(str, date + "(\\," + date + ")*|\\(" + date + "?\\," + date + "?\\)(\\,\\(" + date + "?\\," + date + "?\\))*");
	}-*/;
}
