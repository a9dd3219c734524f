/* Stand-in for the maker's client framework class com.dev.energy.client.validate.AbstractValidator (not
   available): checks an input field; validate answers null when the value is valid, else the hint to show. */
package com.dev.energy.client.validate;

import com.dev.energy.client.ui.InputUI;

public abstract class AbstractValidator {

	public abstract String validate(InputUI inputUI);

	protected String getHintMessage(InputUI inputUI) {
		return "格式不正确: " + inputUI.getValue();
	}

}
