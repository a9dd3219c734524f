/*
 * Publishes the code of the warehouse bound to the current request as the global parameter on both
 * the server and the client side.
 */
package com.dev.swms.server.service.bean;

import com.dev.energy.server.service.bean.base.BaseParamBean;
import com.dev.swms.server.web.filter.WarehouseHolder;

public class WarehouseCodeSession extends BaseParamBean {

	public String getServerGlobalParamValue() {
		return WarehouseHolder.getWarehouse().getCode();
	}

	public String getClientGlobalParamValue() {
		return WarehouseHolder.getWarehouse().getCode();
	}
}
