/*
 * Supplies the login name of the user bound to the current request as client display text.
 */
package com.dev.swms.server.service.bean;

import com.dev.energy.server.service.bean.ClientDisplayInfo;
import com.dev.energy.server.web.security.UserHolder;

public class CurrentUserSession implements ClientDisplayInfo {
	public String getAllDisplayInfo() {
		return UserHolder.getUser().getLoginName();
	}
}
