/*
 * Checks input against a configurable regex through the page-level JavaScript function
 * validateCombinedParser. It returns null when the input is valid or empty, and the hint message
 * otherwise.
 */
package com.dev.swms.client.ui.validate;

import com.dev.energy.client.ui.InputUI;
import com.dev.energy.client.validate.AbstractValidator;

/**
 * 基础正则配置检验
 */
public class AbstractCombinParser extends AbstractValidator {
	private String regex;

	public String getRegex() {
		return regex;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	public String validate(InputUI inputUI) {
		if (inputUI.isEmpty())
			return null;
		String str = inputUI.getValue().toString();
		boolean isValid = validateWithRegex(str, getRegex());
		if (isValid) {
			return null;
		} else {
			return getHintMessage(inputUI);
		}
	}

	/**
	 * Calls a function on the host window, so that script must be loaded before any validation
	 * runs.
	 */
	public native boolean validateWithRegex(String str, String regex) /*-{
		return $wnd.validateCombinedParser(str, regex);
	}-*/;
}
