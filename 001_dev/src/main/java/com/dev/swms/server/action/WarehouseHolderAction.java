/*
 * Returns the id of the warehouse that WarehouseHolder currently holds, wrapped in a new map under
 * "warehouseId"; params is ignored.
 */
package com.dev.swms.server.action;

import com.dev.energy.server.action.AbstractAction;
import com.dev.swms.server.web.filter.WarehouseHolder;

import java.util.HashMap;
import java.util.Map;

public class WarehouseHolderAction extends AbstractAction {
	@SuppressWarnings("unchecked")
	public Map getWarehouseId(Map params){
		Map result = new HashMap();
		// If WarehouseHolder holds no warehouse, getId throws NullPointerException.
		result.put("warehouseId", WarehouseHolder.getWarehouse().getId());
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("WarehouseHolder returns warehouse ").append(WarehouseHolder.getWarehouse().getId()).toString());
		}
		return result;
	}
}
