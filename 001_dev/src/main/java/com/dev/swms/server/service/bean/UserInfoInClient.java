/*
 * Builds client display text from the localized current.user message in the request's language.
 * The login name follows it directly, with no separator added.
 */
package com.dev.swms.server.service.bean;

import com.dev.energy.server.service.bean.ClientDisplayInfo;
import com.dev.energy.server.util.LocalizedMessage;
import com.dev.energy.server.web.security.UserHolder;

public class UserInfoInClient implements ClientDisplayInfo {

	public String getAllDisplayInfo() {
		return new StringBuilder(String.valueOf(LocalizedMessage.getLocalizedMessage(
				"current.user", UserHolder.getReferenceModel(), UserHolder
						.getLanguage()))).append(
				UserHolder.getUser().getLoginName()).toString();
	}
}
