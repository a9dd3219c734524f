/*
 * withRegex accepts every string, so validate always returns null and never reaches the hint
 * message.
 */
package com.dev.swms.client.ui.validate;

import com.dev.energy.client.ui.InputUI;
import com.dev.energy.client.validate.AbstractValidator;

public class StringCombinParser extends AbstractValidator {
	public String validate(InputUI inputUI) {
		if (inputUI.isEmpty())
			return null;
		String str = inputUI.getValue().toString();
		boolean isValid =withRegex(str) ;
		if (isValid) {
			return null;
		} else {
			return getHintMessage(inputUI);
		}
	}
	public boolean withRegex(String str){
		return true;
	}
	
}
