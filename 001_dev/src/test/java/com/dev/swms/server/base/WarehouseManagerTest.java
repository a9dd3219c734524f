package com.dev.swms.server.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dev.energy.client.ui.table.RowData;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.model.security.Group;
import com.dev.energy.server.model.security.User;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.client.ui.javabean.JB_IV;
import com.dev.swms.client.ui.javabean.JB_Location_IV_List;
import com.dev.swms.client.ui.javabean.JB_Location_Inventory;
import com.dev.swms.client.ui.javabean.JB_Location_RC_IV;
import com.dev.swms.client.ui.javabean.JB_Location_RC_IV_List;
import com.dev.swms.client.ui.javabean.JB_Zone_IV;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.UserGroupWarehouse;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.base.WarehouseArea;
import com.dev.swms.server.model.base.Worker;
import com.dev.swms.server.service.base.LocationManager;
import com.dev.swms.server.service.base.WarehouseManager;
import com.dev.swms.server.service.base.WorkerManager;

/** Warehouses, zones, groups on warehouses, look-ups, occupancy drill-down. */
public class WarehouseManagerTest extends BaseDataTestCase {

	private WarehouseManager warehouseManager() {
		return bean("warehouseManager");
	}

	/** A new warehouse gets its defaults, read back by code. */
	public void testStoreWarehouseProvisionsDefaults() {
		// The rule look-ups at the end match on this company's id together with the warehouse's
		// id.
		final Structure company = organization("A1-OWNER", true);
		final Warehouse warehouse = logIn("A1-WH");

		Warehouse read = warehouseManager().getWarehouseByCode("A1-WH");
		assertEquals(warehouse.getId(), read.getId());
		assertEquals("origen", read.getReferenceModel());
		inTransaction(s -> {
			Location count = location("COUNT", warehouse);
			assertEquals("COUNT", count.getType());
			assertEquals("VIRTUAL", count.getZone().getCode());
			assertEquals("DD", count.getStowage().getCode());
			Location ship = location("MRFHYT", warehouse);
			assertEquals("SHIP", ship.getType());
			assertEquals("CHKQ", ship.getZone().getCode());
			assertEquals("RECEIVE", location("MRSHYT", warehouse).getType());
			// The new warehouse starts with exactly the three locations checked above: COUNT,
			// MRFHYT and MRSHYT.
			assertEquals(3, commonDao.load(Warehouse.class, warehouse.getId()).getLocations().size());
			return null;
		});
		assertNotNull(first("from LotRule l where l.code = 'MR'"));
		// In the queries below, :p0 binds the warehouse id and :p1 the company id, in array order.
		Object[] ids = { warehouse.getId(), company.getId() };
		String where = " r where r.warehouse.id = :p0 and r.company.id = :p1";
		assertEquals("FIFO_STORAGEDATE", first("select r.companyTurnOverMode from CompanyWorkRule" + where, ids));
		assertEquals("MR", first("select r.lotRule.code from CompanyWorkRule" + where, ids));
		assertEquals("STORE_EMPTY_PICK", first("select r.putMethod from PutRackRule" + where, ids));
		assertEquals("QC", first("select r.position.code from PutRackRule" + where, ids));
		assertEquals("PICK_STORE", first("select r.pickMethod from PickItemRule" + where, ids));
	}

	/** Only a warehouse without locations is disabled. */
	public void testDisableAndEnableWarehouses() {
		Warehouse full = logIn("A1-FULL");
		Warehouse bare = inTransaction(s -> {
			Warehouse w = EntityFactory.getEntity(Warehouse.class);
			w.setCode("A1-BARE");
			w.setName("A1-BARE");
			commonDao.store(w);
			return w;
		});
		// Pending notices are read and dropped, so the assertion below sees only the notices from
		// deleteAll.
		notices();
		// A1-FULL has the default locations and A1-BARE has none. Each id gives one notice ending
		// in ';', in list order.
		warehouseManager().deleteAll(Arrays.asList(full.getId(), bare.getId()));
		assertEquals("A1-FULL 仓库失效失败;A1-BARE 仓库失效成功;", notices());
		assertFalse(load(Warehouse.class, full.getId()).isDisabled());
		assertTrue(load(Warehouse.class, bare.getId()).isDisabled());

		// activeAll enables the warehouse again.
		warehouseManager().activeAll(Collections.singletonList(bare.getId()));
		assertFalse(load(Warehouse.class, bare.getId()).isDisabled());
	}

	/** A new zone is of the current warehouse; only one without locations is disabled. */
	public void testZones() {
		final Warehouse warehouse = logIn("A2-WH");
		WarehouseArea zone = EntityFactory.getEntity(WarehouseArea.class);
		zone.setCode("A2-Z");
		zone.setName("A2-Z");
		warehouseManager().storeZone(zone);
		// storeZone was given no warehouse, yet the zone is found under the logged-in one.
		WarehouseArea stored = zone(warehouse, "A2-Z");
		// CHKQ holds the default MRFHYT location, so disabling it must fail.
		WarehouseArea chkq = zone(warehouse, "CHKQ");

		notices();
		warehouseManager().deleteZoneAll(Arrays.asList(stored.getId(), chkq.getId()));
		assertEquals("A2-Z 库区失效成功;CHKQ 库区失效失败;", notices());
		assertTrue(load(WarehouseArea.class, stored.getId()).isDisabled());
		assertFalse(load(WarehouseArea.class, chkq.getId()).isDisabled());
		warehouseManager().activeZone(Collections.singletonList(stored.getId()));
		assertFalse(load(WarehouseArea.class, stored.getId()).isDisabled());
	}

	/** Granting twice makes one grant; revoking removes it; empty lists are refused. */
	public void testGrantAndRevokeGroups() {
		Warehouse warehouse = logIn("A3-WH");
		Group group = group("A3-G");
		List<Long> groupIds = Collections.singletonList(group.getId());
		warehouseManager().invokeUsersToWarehouse(groupIds, warehouse.getId());
		// Granting the same group a second time must not add a second row.
		warehouseManager().invokeUsersToWarehouse(groupIds, warehouse.getId());
		List<?> grants = inTransaction(s -> commonDao.findByNamedQuery("getUserWarehouseByUniqueKey",
				new String[] { "userGroupId", "warehouseId" }, new Object[] { group.getId(), warehouse.getId() }));
		assertEquals(1, grants.size());

		Long grantId = ((UserGroupWarehouse) grants.get(0)).getId();
		warehouseManager().revokeUsersToWarehouse(Collections.singletonList(grantId), warehouse.getId());
		// Revoking deletes the grant row; it does not just flag it.
		assertNull(load(UserGroupWarehouse.class, grantId));

		// An empty group list is refused outright.
		fails("user.id.isnull", () -> warehouseManager().invokeUsersToWarehouse(new ArrayList<Long>(), warehouse.getId()));
		// The grant is already gone, so revoking it again is refused.
		fails("warehouse.userwarehouse.isnull",
				() -> warehouseManager().revokeUsersToWarehouse(Collections.singletonList(grantId), warehouse.getId()));
	}

	/** Warehouses of a user by groups, of an admin, of a worker; the current one. */
	public void testWarehousesForUser() {
		final Warehouse warehouse = logIn("A4-WH");
		final User user = UserHolder.getUser();
		Group group = group("A4-G");
		WorkerManager workerManager = bean("workerManager");
		assertNull(warehouseManager().getWarehouseByLoginName("A4-WH"));
		assertTrue(warehouseManager().getAvailableWarehousesByUserId(user.getId()).isEmpty());
		// With no grant and no worker, this returns null rather than an empty list.
		assertNull(workerManager.getWarehousesByUser(user.getId()));

		joinGroup(user, group);
		warehouseManager().invokeUsersToWarehouse(Collections.singletonList(group.getId()), warehouse.getId());
		assertEquals(warehouse.getId(), warehouseManager().getWarehouseByLoginName("A4-WH").getId());
		assertEquals(Collections.singletonList(warehouse), warehouseManager().getAvailableWarehousesByUserId(user.getId()));
		assertEquals(Collections.singletonList(warehouse), workerManager.getWarehousesByUser(user.getId()));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user.id", user.getId());
		List<?> rows = (List<?>) warehouseManager().getWareHousesForenergy(params).get("wareHouses.list");
		assertEquals(1, rows.size());
		// Column 1 of each row holds the warehouse code.
		assertEquals("A4-WH", ((RowData) rows.get(0)).getColumnValue(1));

		Map<?, ?> current = warehouseManager().getThisWarehouse(new HashMap<Object, Object>());
		assertEquals(user.getId(), current.get("userId"));
		// userName carries the login name, which here is the same text as the warehouse code.
		assertEquals("A4-WH", current.get("userName"));

		// an admin sees every enabled warehouse
		User admin = logInUser("A4-ADMIN");
		// Membership in the ADMIN group is what widens the lookups below to every enabled
		// warehouse.
		joinGroup(admin, group("ADMIN"));
		List<Warehouse> all = warehouseManager().getAvailableWarehousesByUserId(admin.getId());
		assertTrue(all.contains(warehouse));
		// The admin has no grant, yet a login-name lookup still answers an enabled warehouse.
		assertFalse(warehouseManager().getWarehouseByLoginName("A4-ADMIN").isDisabled());
		assertTrue(workerManager.getWarehousesByAdmin().containsAll(all));

		// a worker tied to the user
		assertFalse(workerManager.isExistWorkerByUser(user.getId()));
		Worker worker = EntityFactory.getEntity(Worker.class);
		worker.setCode("A4-W");
		worker.setName("A4-W");
		worker.setUser(user);
		workerManager.storeWorker(worker);
		assertTrue(workerManager.isExistWorkerByUser(user.getId()));
		// storeWorker was given no warehouse; the warehouse found through the user is still the
		// logged-in one.
		assertEquals(warehouse.getId(), workerManager.getWarhouseByUser(user.getId()).getId());
		assertTrue(workerManager.isExistUserByUserId(user.getId()));
	}

	/** Drill-down: warehouse, zone, line x aisle, row x col, inventory of a location. */
	public void testOccupancyDrillDown() {
		final Warehouse warehouse = logIn("A5-WH");
		Location location = newLocation("A5-L", zone(warehouse, "VIRTUAL"), 2, 3, 4, 5);
		((LocationManager) bean("locationManager")).storeLocation(location);
		final Long locationId = location.getId();
		Long zoneId = location.getZone().getId();
		inTransaction(s -> {
			// A usedRate of 50 reads back as a rate of 0.5 at every level below.
			commonDao.load(Location.class, locationId).setUsedRate(50);
			return null;
		});

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("wh_id", warehouse.getId());
		params.put("wh_xPos", 11L);
		params.put("wh_yPos", 12L);
		// Positions are stored as Long 11 and 12 and read back as Integer 11.
		warehouseManager().update_WM_IV(params);
		JB_IV iv = null;
		// init_WM_IV answers every warehouse, so this one is picked by id.
		for (Object o : (List<?>) warehouseManager().init_WM_IV(params).get("iv_result")) {
			if (((JB_IV) o).getId().equals(warehouse.getId())) {
				iv = (JB_IV) o;
			}
		}
		assertEquals(0.5, iv.getRate(), 1e-9);
		assertEquals(Integer.valueOf(11), iv.getX_Pos());

		params.put("zone_id", zoneId);
		params.put("zone_xPos", 21L);
		params.put("zone_yPos", 22L);
		warehouseManager().update_WM_ZIV(params);
		List<?> zones = (List<?>) warehouseManager().init_Zone_IV(params).get("iv_result");
		// These are the warehouse's two default zones. VIRTUAL, which holds the new location,
		// comes first.
		assertEquals(2, zones.size());
		JB_Zone_IV zoneIv = (JB_Zone_IV) zones.get(0);
		assertEquals("VIRTUAL", zoneIv.getCode());
		assertEquals(0.5, zoneIv.getRate(), 1e-9);
		assertEquals(Integer.valueOf(21), zoneIv.getX_Pos());

		List<?> grid = (List<?>) warehouseManager().init_Location_IV(params).get("iv_result");
		assertEquals(10, grid.size());
		assertEquals(0.5, ((JB_Location_IV_List) grid.get(2)).getList().get(1).getRate(), 1e-9);
		// Cells without a location report a rate of -1.
		assertEquals(-1.0, ((JB_Location_IV_List) grid.get(0)).getList().get(0).getRate(), 0);

		params.put("aisle", 2);
		params.put("line", 3);
		List<?> face = (List<?>) warehouseManager().init_Location_RC_IV(params).get("iv_result");
		assertEquals(5, face.size());
		JB_Location_RC_IV slot = ((JB_Location_RC_IV_List) face.get(1)).getList().get(4);
		assertEquals("A5-L", slot.getCode());
		assertEquals(0.5, slot.getRate(), 1e-9);
		assertEquals(-1.0, ((JB_Location_RC_IV_List) face.get(0)).getList().get(4).getRate(), 0);

		receive(item("A5"), locationId, 7, 1);
		params.put("loc_id", locationId);
		List<?> lines = (List<?>) warehouseManager().init_Inventory_Data(params).get("iv_result");
		assertEquals(2, lines.size());
		JB_Location_Inventory line = (JB_Location_Inventory) lines.get(0);
		assertEquals("A5-L", line.getLocationCode());
		assertEquals("A5-I", line.getItemCode());
		assertEquals(7.0, line.getQuantity(), 0);
		assertEquals(7.0, ((JB_Location_Inventory) lines.get(1)).getQuantity(), 0);
	}

	private Location location(String code, Warehouse warehouse) {
		return (Location) commonDao.findByNamedQueryUniqueResult("getLocationByCode", new String[] { "code", "warehouseId" },
				new Object[] { code, warehouse.getId() });
	}
}
