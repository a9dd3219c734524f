/*
 * Integration test for the daily balance computation. It creates an item for the owner, receives
 * 100 units, back-dates those receipt logs to yesterday and ships 30 today. It then runs compute()
 * and checks the single StorageDaily row for that item key.
 */
package com.dev.swms.server.service.inventory;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;

import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.WMSTestCase;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.inventory.InventoryLog;
import com.dev.swms.server.model.inventory.StorageDaily;

public class InventoryComputeTest extends WMSTestCase
{

	/** 100 received yesterday and 30 shipped today: yesterday's balance shows 100 in and 100 left. */
	public void testCompute(){
		final Warehouse warehouse = logIn("D9CMP");
		final Structure owner = inTransaction(s -> owner("D9CMP"));
		// Truncating to the start of today and subtracting a day gives yesterday at midnight, the
		// exact instant the computed date is later compared against in milliseconds.
		final Calendar yesterday = DateUtils.truncate(Calendar.getInstance(), Calendar.DATE);
		yesterday.add(Calendar.DATE, -1);
		final ItemKey itemKey = inTransaction(s -> {
			Item item = EntityFactory.getEntity(Item.class);
			item.setCode("D9CMP");
			item.setCompany(commonDao.load(Structure.class, owner.getId()));
			storeItem(item, null);
			ItemKey key = itemKey(item);
			Location dock = (Location) commonDao.findByNamedQueryUniqueResult("getLocationsByType",
					new String[] { "type", "warehouseId" }, new Object[] { "RECEIVE", warehouse.getId() });
			InventoryManager manager = (InventoryManager) applicationContext.getBean("inventoryManager");
			Long unitId = item.getMinPackageUnit().getId();
			manager.receiving(dock.getId(), key, 100, unitId, null, "D9CMP", "", new Date(), null);
			// Runs before ship, so only the receipt logs are moved to yesterday; the shipment's
			// logs keep today's time and fall outside the day being checked.
			for (Object log : commonDao.findByQuery("from InventoryLog l where l.itemKey.id = :k", new String[] { "k" },
					new Object[] { key.getId() })) {
				((InventoryLog) log).setOccurTime(yesterday.getTime());
			}
			manager.ship(dock.getId(), key, 30, unitId, null, "", new Date(), "D9CMP", "D9CMP", null);
			return key;
		});

		InventoryManager inventoryManager = (InventoryManager) applicationContext.getBean("inventoryManager");
		// Called outside the inTransaction blocks, after the setup has returned.
		inventoryManager.compute();

		List<?> rows = inTransaction(s -> commonDao.findByQuery("from StorageDaily d where d.itemKey.id = :k",
				new String[] { "k" }, new Object[] { itemKey.getId() }));
		assertEquals(1, rows.size());
		StorageDaily daily = (StorageDaily) rows.get(0);
		assertEquals(yesterday.getTime().getTime(), daily.getComputeDate().getTime());
		// The previous balance is zero because the item is new, and the 30 shipped today does not
		// reduce yesterday's left quantity.
		assertEquals(0.0, daily.getPreviousQuantity());
		assertEquals(100.0, daily.getInQuantity());
		assertEquals(100.0, daily.getLeftQuantity());
	}

}
