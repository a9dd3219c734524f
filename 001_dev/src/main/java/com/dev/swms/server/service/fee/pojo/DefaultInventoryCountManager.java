/*
 * Builds daily inventory-count rows per warehouse. The per-warehouse method clears counts already
 * stored for the date and warehouse. It then loads the per-day inventory counts and LP counts from
 * named queries, attaches the matching LP quantity to each count, and stores each one. The other
 * two methods only choose which warehouse ids and date feed it.
 */
package com.dev.swms.server.service.fee.pojo;

import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.fee.InventoryCount;
import com.dev.swms.server.model.fee.InventoryLPCount;
import com.dev.swms.server.service.fee.InventoryCountManager;
import com.dev.swms.server.web.filter.WarehouseHolder;

import java.util.Date;
import java.util.List;

public class DefaultInventoryCountManager extends DefaultBaseManager implements InventoryCountManager {

	
	@SuppressWarnings("unchecked")
	public void countInventoty(Date countDate) {	
		// The warehouse comes from WarehouseHolder rather than from an argument.
		countInventotyByWarehouseId(WarehouseHolder.getWarehouse().getId(),countDate);
	}

	@SuppressWarnings("unchecked")
	public void countInventoty() {
		
		// Only warehouses not flagged disabled are counted, and all of them share one Date, so
		// every row in a run carries the same count date.
		List<Long> wavehouseIds=commonDao.findByQuery("select id from Warehouse where disabled = false");
		Date date=new Date();
		for (Long warehouseId : wavehouseIds) {
			// A failure in one warehouse is printed and the loop moves on, so later warehouses are
			// still counted.
			try {
				countInventotyByWarehouseId(warehouseId,date);
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}			
	}
	
	@SuppressWarnings("unchecked")
	public void countInventotyByWarehouseId(Long warehouseId,Date date){
				
				
				// Deleting first means a rerun for the same date and warehouse replaces its rows
				// instead of adding a second set.
				commonDao.executeByNamed("deleteInventoryCountByDate",new String[]{"feeDate","warehouseId"},new Object[]{date,warehouseId});
				
				
				List<InventoryCount> inventoryCounts = commonDao.findByNamedQuery(
						"getInventoryCountEveryDay", new String[] { "warehouseId" },new Object[]{warehouseId});
				List<InventoryLPCount> inventoryLPCounts = commonDao.findByNamedQuery(
						"getInventoryLPCountEveryDay", new String[] { "warehouseId" } ,new Object[]{warehouseId});
				
					for (InventoryCount inventoryCount : inventoryCounts) {
						boolean flag = false;
						inventoryCount.setCountDate(date);
						// A count takes the lpQty of the first LP count with the same company id,
						// item fee type and item id; when none matches, lpQty is set to 0.
						for (InventoryLPCount inventoryLPCount : inventoryLPCounts) {
							if (inventoryLPCount.getCompany().getId().equals(inventoryCount.getCompany().getId())
									&& inventoryLPCount.getItemFeeType().equals(inventoryCount.getItemFeeType())
									&& inventoryLPCount.getItem().getId().equals(inventoryCount.getItem().getId())) {
								inventoryCount.setLpQty(inventoryLPCount.getLpQty());
								flag = true;
								break;
							}
						}
						if (!flag) {
							inventoryCount.setLpQty(0);
						}
						inventoryCount.setWarehouse(commonDao.load(Warehouse.class, warehouseId));
						store(inventoryCount);
					}	
	}
	
}
