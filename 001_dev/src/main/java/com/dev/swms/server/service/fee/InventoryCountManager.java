/*
 * Declares three inventory-count operations, each marked to run in a read-write Spring
 * transaction.
 */
package com.dev.swms.server.service.fee;

import java.util.Date;

import org.springframework.transaction.annotation.Transactional;

public interface InventoryCountManager {
	
	@Transactional(readOnly = false)
	public void countInventoty(Date countDate);

	@Transactional(readOnly = false)
	public void countInventoty();
	
	@Transactional(readOnly = false)
	public void countInventotyByWarehouseId(Long warehouseId,Date date);
}
