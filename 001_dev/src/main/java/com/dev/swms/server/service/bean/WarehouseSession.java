/*
 * Publishes the current request's warehouse as the global parameter. The server side gets the
 * whole Warehouse entity, while the client side gets only its id.
 */
package com.dev.swms.server.service.bean;

import com.dev.energy.server.service.bean.base.BaseParamBean;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.web.filter.WarehouseHolder;

public class WarehouseSession extends BaseParamBean{
	
	public Warehouse getServerGlobalParamValue() {
		return WarehouseHolder.getWarehouse();
	}

	public Long getClientGlobalParamValue() {
		return WarehouseHolder.getWarehouse().getId();
	}

}
