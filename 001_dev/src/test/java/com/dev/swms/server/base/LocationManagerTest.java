/*
 * Drives the location services for a logged-in warehouse and checks the stored rows afterwards.
 * Each test logs in on a warehouse code of its own, makes locations through the store helper or
 * the inherited newLocation, calls locationManager or positionManager, and reads rows back by code
 * through byCode, each read running in its own transaction. A location's position ids are compared
 * as a concatenation of the tokens that token builds. In these tests that concatenation starts
 * with the token of the QC position, which every new location shown here receives.
 */
package com.dev.swms.server.base;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.util.LocalizedMessage;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.Position;
import com.dev.swms.server.model.base.PositionDetail;
import com.dev.swms.server.model.base.Stowage;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.base.WarehouseArea;
import com.dev.swms.server.service.base.LocationManager;
import com.dev.swms.server.service.base.PositionManager;

/** Locations, locks, analysis, stowage types, positions. */
public class LocationManagerTest extends BaseDataTestCase {

	private LocationManager locationManager() {
		return bean("locationManager");
	}

	/** A new location: STORAGE, current warehouse, first stowage, sort index, the 全仓 position. */
	public void testStoreLocation() {
		Warehouse warehouse = logIn("A6-WH");
		WarehouseArea zone = zone(warehouse, "CHKQ");
		// The SHIP type is set on purpose: the assertions below show that storeLocation stores a
		// new location as STORAGE regardless.
		Location location = newLocation("A6-L1", zone, 1, 2, 3, 4);
		location.setType("SHIP");
		locationManager().storeLocation(location);
		Location stored = byCode(warehouse, "A6-L1");
		assertEquals("STORAGE", stored.getType());
		assertEquals(warehouse.getId(), stored.getWarehouse().getId());
		assertEquals("DD", stored.getStowage().getCode());
		// 1243 is made of the coordinates 1, 2, 3, 4 taken in the order first, second, fourth,
		// third; the edit below with 5, 6, 7, 8 gives 5687 in the same way.
		assertEquals(1243, stored.getSortIndex());
		assertEquals(token(warehouse, "QC"), stored.getPositionIds());

		// the same coordinates in the zone are refused
		notices();
		// notices() is read once beforehand, so this read holds only the message about the
		// duplicate coordinates; no A6-L2 row is stored.
		locationManager().storeLocation(newLocation("A6-L2", zone, 1, 2, 3, 4));
		assertEquals("A6-L2库位物理坐标信息重复;", notices());
		assertNull(byCode(warehouse, "A6-L2"));

		// an edit copies the fields and recomputes the sort index
		Location edit = newLocation("A6-L1", zone, 5, 6, 7, 8);
		// Giving the new object the stored id turns storeLocation into an edit of that row. The
		// stowage is copied over so that the edited row keeps one.
		edit.setId(stored.getId());
		edit.setName("edited");
		edit.setStowage(stored.getStowage());
		locationManager().storeLocation(edit);
		stored = byCode(warehouse, "A6-L1");
		assertEquals("edited", stored.getName());
		assertEquals(5687, stored.getSortIndex());

		// MRSHYT comes with the new warehouse and is a RECEIVE location, while the STORAGE
		// location A6-L1 stored above is not returned by this lookup.
		assertEquals("RECEIVE", locationManager().getLocation("MRSHYT").getType());
		assertNull(locationManager().getLocation("A6-L1"));
	}

	/** A batch grid of codes, skipping codes that exist; edits; disable or delete if never used. */
	public void testBatchLocations() {
		Warehouse warehouse = logIn("A6B-WH");
		WarehouseArea zone = zone(warehouse, "CHKQ");
		Location template = newLocation(null, zone, 1, 1, 1, 1);
		template.setType("STORAGE");
		// This grid yields four codes: B01-01-1-1, B01-01-1-2, B01-02-1-1 and B01-02-1-2. The
		// refusal message below lists their suffixes.
		locationManager().storeBatchLocation(template, 1, 2, 1, 2, "B", 2, "-", 2, "-", 1, "-", 1);
		Location first = byCode(warehouse, "B01-01-1-1");
		assertEquals("B01-01-1-1", first.getName());
		// 10111 is the code's digit groups 01, 01, 1 and 1 run together, read as a number without
		// the leading zero.
		assertEquals(10111, first.getSortIndex());
		assertEquals(token(warehouse, "QC"), first.getPositionIds());
		Location last = byCode(warehouse, "B01-02-1-2");

		// the same grid again in another zone: the codes exist, nothing is made
		WarehouseArea other = zone(warehouse, "VIRTUAL");
		template.setZone(other);
		notices();
		// Only the zone differs from the first call. Because every code already exists in the
		// warehouse, all four are refused and the other zone receives none.
		locationManager().storeBatchLocation(template, 1, 2, 1, 2, "B", 2, "-", 2, "-", 1, "-", 1);
		assertEquals(LocalizedMessage.getLocalizedMessage("location.not.success", new String[] { "01-01-1-1.01-01-1-2.01-02-1-1.01-02-1-2." },
				null, null), notices());
		assertEquals(0L, first("select count(l.id) from Location l where l.zone.id = :p0 and l.code like 'B%'", other.getId()));

		// The only difference is a first start number of 0, and the call must fail with the key
		// startNumber.gt.endNumber.
		fails("startNumber.gt.endNumber",
				() -> locationManager().storeBatchLocation(template, 0, 2, 1, 2, "B", 2, "-", 2, "-", 1, "-", 1));

		Location change = newLocation(null, other, 0, 0, 0, 0);
		change.setName("batch");
		change.setType("PROCESS");
		change.setStowage(first.getStowage());
		// One call applies the name, type, zone and stowage of change to every listed location.
		// Only last is reloaded and checked here.
		locationManager().editBatchLocations(change, Arrays.asList(first.getId(), last.getId()));
		Location edited = load(Location.class, last.getId());
		assertEquals("batch", edited.getName());
		assertEquals("PROCESS", edited.getType());
		assertEquals(other.getId(), edited.getZone().getId());

		Long used = byCode(warehouse, "B01-01-1-2").getId();
		// Receiving stock into B01-01-1-2 marks it as used, which is why the disable and delete
		// calls below treat it differently.
		receive(item("A6B"), used, 1, 1);
		notices();
		// The location holding stock fails to be disabled while the unused one succeeds, and there
		// is one notice per location in list order.
		locationManager().deleteAll(Arrays.asList(used, last.getId()));
		assertEquals("B01-01-1-2 库位失效失败;B01-02-1-2 库位失效成功;", notices());
		assertTrue(load(Location.class, last.getId()).isDisabled());
		locationManager().active(Collections.singletonList(last.getId()));
		assertFalse(load(Location.class, last.getId()).isDisabled());
		// last is active again here, so this call deletes first and last but keeps used, which is
		// why the message counts 2.
		locationManager().deleteBatchLocations(Arrays.asList(first.getId(), last.getId(), used));
		assertEquals(LocalizedMessage.getLocalizedMessage("batchlocations.delete.success", new String[] { "2" }, null, null), notices());
		assertNull(load(Location.class, first.getId()));
		assertNotNull(load(Location.class, used));
	}

	/** Only STORAGE locations are locked, with the reason; unlock clears what it is asked to. */
	public void testLockAndUnlock() {
		Warehouse warehouse = logIn("A7-WH");
		Long storage = store(warehouse, "A7-L", 1, 1, 1, 1);
		// COUNT is a location the new warehouse already has. Unlike the STORAGE location A7-L,
		// lock leaves it unlocked.
		Long count = byCode(warehouse, "COUNT").getId();
		notices();
		// The two "true" flags ask for both an in lock and an out lock. The reason text becomes
		// the value of each lock.
		locationManager().lock(Arrays.asList(storage, count), "true", "true", "A7 damaged");
		assertTrue(notices().contains("A7-L已成功锁定!"));
		Location locked = load(Location.class, storage);
		assertEquals("A7 damaged", locked.getInLock());
		assertEquals("A7 damaged", locked.getOutLock());
		assertFalse(load(Location.class, count).isLocked());

		// Asked to clear only the in lock ("true", "false"), unlock leaves the out lock in place.
		locationManager().unlock(Collections.singletonList(storage), "true", "false");
		locked = load(Location.class, storage);
		assertFalse(locked.isInLock());
		assertTrue(locked.isOutLock());
	}

	/** The analysis names location, zone, positions, rules, locks and inventory. */
	public void testLocationAnalyze() {
		Item item = item("A8");
		Warehouse warehouse = logIn("A8-WH");
		Location location = newLocation("A8-L", zone(warehouse, "CHKQ"), 1, 2, 3, 4);
		location.setRackType("NORMAL");
		locationManager().storeLocation(location);
		Long id = byCode(warehouse, "A8-L").getId();
		receive(item, id, 5, 1);
		// Only the out lock is set, so the analysis shows its reason as the out lock.
		locationManager().lock(Collections.singletonList(id), "false", "true", "A8 reason");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("location.id", id);
		String text = locationManager().locationAnalyze(params);
		assertTrue(text, text.contains("库位编码：A8-L"));
		// The bracket lists the coordinates 1, 2, 4, 3, the same order the sort index uses.
		assertTrue(text, text.contains("所属库区：存货库区[1道2排4列3层]"));
		assertTrue(text, text.contains("库位定位分类：全仓"));
		assertTrue(text, text.contains("A8-O-") && text.contains("-->全仓"));
		assertTrue(text, text.contains("出锁：A8 reason"));
		assertTrue(text, text.contains("-[A8-O]-[A8-I]-[5.0EA]-"));
	}

	/** A new stowage type is of the current warehouse; one in use stays enabled. */
	public void testStowages() {
		Warehouse warehouse = logIn("A9-WH");
		// No warehouse is set: storeStowage assigns the current one, which is why the lookup
		// through this warehouse finds it.
		Stowage stowage = EntityFactory.getEntity(Stowage.class);
		stowage.setCode("A9-S");
		stowage.setName("A9-S");
		locationManager().storeStowage(stowage);
		Stowage stored = (Stowage) byCode("Stowage", warehouse, "A9-S");
		Stowage dd = (Stowage) byCode("Stowage", warehouse, "DD");
		notices();
		// DD is the stowage that new locations receive, so it counts as in use and stays enabled,
		// while A9-S is disabled.
		locationManager().deleteStowages(Arrays.asList(stored.getId(), dd.getId()));
		assertEquals("A9-S 类型失效成功;DD 类型失效失败;", notices());
		assertTrue(load(Stowage.class, stored.getId()).isDisabled());
		assertFalse(load(Stowage.class, dd.getId()).isDisabled());
		locationManager().activeStowages(Collections.singletonList(stored.getId()));
		assertFalse(load(Stowage.class, stored.getId()).isDisabled());
	}

	/** A position's ranges put its id on the locations in range, and take it off. */
	public void testPositions() {
		Warehouse warehouse = logIn("A10-WH");
		WarehouseArea zone = zone(warehouse, "CHKQ");
		// A10-IN lies in aisle 1 and A10-OUT in aisle 2, with every other coordinate equal, so a
		// range on aisles alone decides which of them the position covers.
		store(warehouse, "A10-IN", 1, 1, 1, 1);
		store(warehouse, "A10-OUT", 2, 1, 1, 1);
		PositionManager positionManager = bean("positionManager");
		Position position = EntityFactory.getEntity(Position.class);
		position.setCode("A10-P");
		position.setName("A10-P");
		positionManager.storePosition(position);
		String qc = token(warehouse, "QC");
		String token = token(warehouse, "A10-P");

		PositionDetail detail = EntityFactory.getEntity(PositionDetail.class);
		detail.setZone(zone);
		detail.setStartAisle(1);
		detail.setEndAisle(1);
		detail.setStartLine(1);
		detail.setEndLine(1);
		positionManager.addDetailToPosition(position.getId(), detail);
		assertEquals(qc + token, byCode(warehouse, "A10-IN").getPositionIds());
		assertEquals(qc, byCode(warehouse, "A10-OUT").getPositionIds());

		List<Long> ids = Collections.singletonList(position.getId());
		// Disabling removes the position's token from its locations and enabling puts it back,
		// while the range itself stays.
		positionManager.disablePosition(ids);
		assertTrue(load(Position.class, position.getId()).isDisabled());
		assertEquals(qc, byCode(warehouse, "A10-IN").getPositionIds());
		positionManager.enablePosition(ids);
		assertEquals(qc + token, byCode(warehouse, "A10-IN").getPositionIds());

		Long detailId = (Long) first("select d.id from PositionDetail d where d.position.id = :p0", position.getId());
		// An edited range moves the id from the old range's locations to the new one's
		PositionDetail edited = load(PositionDetail.class, detailId);
		edited.setStartAisle(2);
		edited.setEndAisle(2);
		// Passing the stored detail again, with its id, makes this an edit, so the token moves
		// from aisle 1 to aisle 2.
		positionManager.addDetailToPosition(position.getId(), edited);
		assertEquals(qc, byCode(warehouse, "A10-IN").getPositionIds());
		assertEquals(qc + token, byCode(warehouse, "A10-OUT").getPositionIds());

		positionManager.deleteDetailFromPosition(position.getId(), Collections.singletonList(detailId));
		assertEquals(qc, byCode(warehouse, "A10-OUT").getPositionIds());
		assertNull(load(PositionDetail.class, detailId));
	}

	/** Stores a location of that code and coordinates in zone CHKQ; answers its id. */
	private Long store(Warehouse warehouse, String code, int aisle, int line, int row, int col) {
		locationManager().storeLocation(newLocation(code, zone(warehouse, "CHKQ"), aisle, line, row, col));
		return byCode(warehouse, code).getId();
	}

	/** How a location names the position of that code in its position ids. */
	private String token(Warehouse warehouse, String code) {
		// The token is the position id in angle brackets, so a location in QC and in A10-P holds
		// the two tokens side by side.
		return "<" + ((Position) byCode("Position", warehouse, code)).getId() + ">";
	}

	private Location byCode(Warehouse warehouse, String code) {
		// The join fetch loads the stowage within the read, so callers can use getStowage()
		// afterwards. Being an inner join, it also leaves out any location without a stowage.
		return (Location) first("from Location l join fetch l.stowage where l.code = :p0 and l.warehouse.id = :p1", code, warehouse.getId());
	}

}
