/*
 * Builds client display text from the localized current.warehouse message in the current user's
 * language. The name of the request's warehouse follows it directly, with no separator in between.
 */
package com.dev.swms.server.service.bean;

import com.dev.energy.server.service.bean.ClientDisplayInfo;
import com.dev.energy.server.util.LocalizedMessage;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.server.web.filter.WarehouseHolder;

public class WarehouseInfoInClient implements ClientDisplayInfo{

	public String getAllDisplayInfo() {
		return new StringBuilder(String.valueOf(LocalizedMessage.getLocalizedMessage(
				"current.warehouse", UserHolder.getReferenceModel(), UserHolder
						.getLanguage()))).append(
				WarehouseHolder.getWarehouse().getName()).toString();
	}

}
