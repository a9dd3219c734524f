/*
 * Accepts either a comma-separated number list or a comma-separated list of (min,max) ranges. The
 * text's containing '(' picks which pattern applies. Empty input passes, and failure returns the
 * hint message.
 */
package com.dev.swms.client.ui.validate;

import com.dev.energy.client.ui.InputUI;
import com.dev.energy.client.validate.AbstractValidator;

public class DataNumberCombinParser extends AbstractValidator {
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
	private String getRegexByParen(String str){
		String regex="";
		if(str.indexOf("(")==-1){
			// Matches lists such as "1,2.5,3"; a value like ".5" with no leading digit fails.
			regex="(\\d+(\\.\\d+)?)(((\\,)(\\d+(\\.\\d+)?))?)*";	
		}else{
			// Either bound may be left out, so "(1.5,),(,3)" matches, but a mix of bare numbers
			// and ranges does not.
			regex="((\\()(\\d+(\\.\\d+)?)?\\,(\\d+(\\.\\d+)?)?(\\)))((\\,)((\\()(\\d+(\\.\\d+)?)?\\,(\\d+(\\.\\d+)?)?(\\))))*";
		}
		return regex;
	}
	public boolean withRegex(String str){
		return str.matches(getRegexByParen(str));
	}
}
