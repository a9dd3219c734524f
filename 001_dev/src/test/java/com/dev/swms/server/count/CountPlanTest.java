/*
 * Exercises the count plan manager against one owner and warehouse built fresh for each test. A
 * plan is made either by newStoreCountPlan from a package naming a count method, or by
 * storeCountPlan followed by detail adds. The tests then drive the plan through active, inactive,
 * cancel, delete, adjust and close, and check its scope, records, location locks and resulting
 * stock. Helpers render plans and records as short strings with the per-test code prefix removed,
 * so the assertions read like "A/X 10.0/7.0/-3.0".
 */
package com.dev.swms.server.count;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dev.energy.client.ui.table.RowData;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.server.WMSTestCase;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.Stowage;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.base.WarehouseArea;
import com.dev.swms.server.model.base.Worker;
import com.dev.swms.server.model.count.CountPlan;
import com.dev.swms.server.model.count.CountRecord;
import com.dev.swms.server.model.count.CreatCountPlanPackage;
import com.dev.swms.server.model.rules.AbcTypeCountRule;
import com.dev.swms.server.model.rules.ItemStorageRule;
import com.dev.swms.server.service.count.CountPlanManager;
import com.dev.swms.server.service.inventory.InventoryManager;

/** Stock counts. The owner's item X lies 10 EA in location A and 5 EA in B; item Y has no stock. */
public class CountPlanTest extends WMSTestCase {

	/**
	 * Milliseconds in a day, kept as a long: 100 * DAY is 8,640,000,000, which would overflow an
	 * int.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	/**
	 * Static so it keeps counting across test instances; setUp and manualPlan both draw from it,
	 * so owner, item, location and plan codes never repeat between tests.
	 */
	private static int seq;

	/**
	 * Prefix of every code made in this test, e.g. "F10C3"; the helpers strip code.length()
	 * characters to show only the suffix such as "A".
	 */
	private String code;
	private CountPlanManager countPlanManager;
	private InventoryManager inventoryManager;
	private Warehouse warehouse;
	private Structure owner;
	private Item x, y;
	private Location a, b;

	protected void setUp() throws Exception {
		super.setUp();
		// A fresh prefix per test keeps its data apart from the data of earlier tests in the same
		// database.
		code = "F10C" + (++seq);
		countPlanManager = bean("countPlanManager");
		inventoryManager = bean("inventoryManager");
		warehouse = logIn(code);
		owner = inTransaction(s -> owner(code));
		inTransaction(s -> {
			// The owner is loaded again by id inside this transaction instead of using the
			// instance returned by the earlier one.
			owner = commonDao.load(Structure.class, owner.getId());
			WarehouseArea zone = warehouseArea(warehouse, code);
			Stowage stowage = stowage(warehouse, code);
			x = item("X");
			y = item("Y");
			// A was counted longer ago than B: a cycle count takes A first
			a = location("A", zone, stowage, new Date(System.currentTimeMillis() - 100 * DAY));
			b = location("B", zone, stowage, new Date(System.currentTimeMillis() - 50 * DAY));
			// Book stock after setUp: 10 of X in A and 5 of X in B, the figures the records show
			// after activation.
			receive(a, x, 10);
			receive(b, x, 5);
			return null;
		});
	}

	private Item item(String suffix) {
		return item(owner, code + suffix, "EA");
	}

	/**
	 * Builds a STORAGE location with the given last-count date, which the cycle count uses to
	 * order locations.
	 */
	private Location location(String suffix, WarehouseArea zone, Stowage stowage, Date cycleDate) {
		Location location = newLocation(warehouse, zone, stowage, code + suffix, "STORAGE");
		// Mixed items and lots are allowed; after the count is adjusted, location A holds Y beside
		// X.
		location.setMixItem(true);
		location.setMixLot(true);
		location.setCycleDate(cycleDate);
		commonDao.store(location);
		return location;
	}

	/**
	 * Key with an empty first part and a blank LotInfo; it is used only for records counted by
	 * hand.
	 */
	private ItemKey key(Item item) {
		return new ItemKey("", item, new LotInfo(), null, null);
	}

	private void receive(Location location, Item item, double quantity) {
		receiving(location, itemKey(item), quantity, item.getMinPackageUnit(), code);
	}

	/**
	 * Wraps a single id in a one-column RowData, the form that active, inactive, cancel, delete,
	 * close and getUnCountLocationsByCompany take.
	 */
	private RowData row(Long id) {
		RowData row = new RowData();
		row.addColumnValue(id);
		return row;
	}

	/**
	 * Every company id in the package is this test's owner, so whichever method is chosen the plan
	 * is limited to the owner's locations and items.
	 */
	private CreatCountPlanPackage pack(String method) {
		CreatCountPlanPackage pack = new CreatCountPlanPackage();
		pack.setCountMethod(method);
		pack.setLocationCompanyId(owner.getId());
		pack.setItemCompanyId(owner.getId());
		pack.setMovedCompanyId(owner.getId());
		pack.setAbcCompanyId(owner.getId());
		return pack;
	}

	/** Makes a plan through newStoreCountPlan, answers the id of the owner's newest plan. */
	private Long newPlan(CreatCountPlanPackage pack) {
		// Newest is taken as the highest id; if no plan was stored, get(0) throws
		// IndexOutOfBoundsException.
		countPlanManager.newStoreCountPlan(pack);
		List<Long> ids = find("select p.id from CountPlan p where p.company.id = :p0 order by p.id desc", owner.getId());
		return ids.get(0);
	}

	/** An OPEN plan stored by storeCountPlan (the plan page), with the given locations. */
	private Long manualPlan(Location... locations) {
		CountPlan plan = new CountPlan();
		plan.setWarehouse(warehouse);
		plan.setCompany(owner);
		// The hand-made code shares seq, unlike plans from newStoreCountPlan, which get a
		// generated "CP" code.
		plan.setCode(code + "M" + (++seq));
		plan.setCountMethod("LOCATION");
		plan.setStatus("OPEN");
		plan.setPlanDate(new Date());
		countPlanManager.storeCountPlan(plan);
		List<Long> ids = new ArrayList<Long>();
		for (Location location : locations) {
			ids.add(location.getId());
		}
		// Uses plan.getId() after storeCountPlan, so the stored plan must already carry its id
		// here.
		countPlanManager.addDetailLocations(plan.getId(), ids);
		return plan.getId();
	}

	/** "METHOD STATUS: scope" where scope lists the detail codes (locations, items or owners), sorted. */
	private String plan(Long id) {
		return inTransaction(s -> {
			CountPlan plan = commonDao.load(CountPlan.class, id);
			// Each detail points to exactly one of a location, an item or a company; coalesce
			// takes that code and "order by 1" sorts on it.
			List<String> scope = commonDao.findByQuery("select coalesce(l.code, i.code, c.code) from CountDetail d"
					+ " left join d.location l left join d.item i left join d.company c"
					+ " where d.countPlan.id = :id order by 1", new String[] { "id" }, new Object[] { id });
			StringBuilder text = new StringBuilder(plan.getCountMethod() + " " + plan.getStatus() + ":");
			for (String detail : scope) {
				// The owner's code is the bare prefix, so its suffix is empty and leaves a double
				// space, as in "LOCATION OPEN:  A B X"; it sorts first because "F10C5" comes
				// before "F10C5A".
				text.append(' ').append(detail.substring(code.length()));
			}
			return text.toString();
		});
	}

	/** The plan's records as "location/item book/counted/delta", sorted. */
	private String records(Long id) {
		// Columns are book quantity, counted quantity and delta; for example, book 10, counted 7
		// gives "A/X 10.0/7.0/-3.0".
		List<Object[]> rows = find("select r.location.code, r.itemKey.item.code, r.quantityMU, r.countQuantity,"
				+ " r.deltaQuantity from CountRecord r where r.countPlan.id = :p0"
				+ " order by r.location.code, r.itemKey.item.code", id);
		StringBuilder text = new StringBuilder();
		for (Object[] row : rows) {
			// A space goes only between rows, so a plan with no records renders as "".
			text.append(text.length() == 0 ? "" : " ").append(((String) row[0]).substring(code.length())).append('/')
					.append(((String) row[1]).substring(code.length())).append(' ').append(row[2]).append('/')
					.append(row[3]).append('/').append(row[4]);
		}
		return text.toString();
	}

	private Long recordId(Long planId, Location location, Item item) {
		List<Long> ids = find("select r.id from CountRecord r where r.countPlan.id = :p0 and r.location.id = :p1"
				+ " and r.itemKey.item.id = :p2", planId, location.getId(), item.getId());
		// Throws if the plan has no record for this location and item.
		return ids.get(0);
	}

	/** "countLock cycleDate-is-today" of the location. */
	private String lock(Location location) {
		Location loaded = load(Location.class, location.getId());
		// Both dates are turned into java.sql.Date strings (yyyy-MM-dd), so only the calendar day
		// is compared, not the time.
		String today = String.valueOf(new java.sql.Date(System.currentTimeMillis()));
		Date cycleDate = loaded.getCycleDate();
		// After close the tests expect an empty lock and today's cycle date, giving " true"; while
		// active, the lock holds the plan code.
		return loaded.getCountLock() + " "
				+ (cycleDate != null && today.equals(String.valueOf(new java.sql.Date(cycleDate.getTime()))));
	}

	private String code(Long planId) {
		return inTransaction(s -> commonDao.load(CountPlan.class, planId).getCode());
	}

	/** Stock of the item in the location. */
	private double stock(Location location, Item item) {
		List<Double> sum = find("select sum(i.qtyOfMasterPack) from Inventory i where i.location.id = :p0"
				+ " and i.itemKeyInventory.itemKey.item.id = :p1", location.getId(), item.getId());
		// sum over no rows is null, which is read as 0.
		return sum.get(0) == null ? 0 : sum.get(0);
	}

	private String unCounted() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("rowData", row(owner.getId()));
		// Answers the number of the owner's locations as a string, e.g. "2" while both A and B are
		// due.
		return countPlanManager.getUnCountLocationsByCompany(params);
	}

	private CountRecord counted(Location location, Item item, double quantity) {
		// An unsaved record; record(...) adds its countQuantity onto the matching record of the
		// plan.
		CountRecord record = EntityFactory.getEntity(CountRecord.class);
		record.setItemKey(key(item));
		record.setLocation(location);
		record.setPackageUnit(item.getMinPackageUnit());
		record.setCountQuantity(quantity);
		return record;
	}

	/** By location (cycle count), and getUnCountLocationsByCompany: least recently counted first. */
	public void testCycleCountByLocation() {
		assertEquals("2", unCounted());
		// Without a rowData entry the manager answers an empty string.
		assertEquals("", countPlanManager.getUnCountLocationsByCompany(new HashMap<String, Object>()));
		CreatCountPlanPackage pack = pack("LOCATION");
		// Asks for one location; A has the older cycle date, so it is chosen.
		pack.setToCountLocsCounts(1);
		Long first = newPlan(pack);
		assertEquals("LOCATION OPEN: A", plan(first));
		assertTrue(code(first).startsWith("CP"));

		countPlanManager.active(row(first));
		// A/X is counted at its book quantity of 10, so there is no difference to post.
		countPlanManager.adjust(first, Collections.singletonMap(recordId(first, a, x), Arrays.asList("10")));
		countPlanManager.close(row(first));
		assertEquals(" true", lock(a));
		// A was counted today: within the owner's cycle (0 days) it is left out, then taken only to fill up
		assertEquals("1", unCounted());
		pack.setToCountLocsCounts(1);
		// Only one location is asked for and B is still due, so B is taken rather than A.
		assertEquals("LOCATION OPEN: B", plan(newPlan(pack)));
		pack.setToCountLocsCounts(3);
		// Asking for 3 when only 2 exist gives both, with A taken to fill up.
		assertEquals("LOCATION OPEN: A B", plan(newPlan(pack)));
	}

	/** By item, by moved stock and by hand. */
	public void testPlansByItemAndMoves() {
		CreatCountPlanPackage pack = pack("ITEM");
		// Y has no stock but is still kept in the ITEM scope.
		pack.setItemIds(Arrays.asList(x.getId(), y.getId()));
		assertEquals("ITEM OPEN: X Y", plan(newPlan(pack)));

		pack = pack("MOVED_LOCATION");
		// A window of today covers the receipts made in setUp, so both locations and item X count
		// as moved.
		pack.setStartDate(new Date());
		pack.setEndDate(new Date());
		assertEquals("MOVED_LOCATION OPEN: A B", plan(newPlan(pack)));
		pack.setCountMethod("MOVED_ITEM");
		// Only X has moved; Y never received stock, so it is left out.
		assertEquals("MOVED_ITEM OPEN: X", plan(newPlan(pack)));
		// A window from 30 to 20 days ago contains no moves, so both moved methods refuse.
		pack.setStartDate(new Date(System.currentTimeMillis() - 30 * DAY));
		pack.setEndDate(new Date(System.currentTimeMillis() - 20 * DAY));
		// pack is reassigned above, so the lambdas need this final copy.
		final CreatCountPlanPackage old = pack;
		fails("no.inventory.had.moved", () -> countPlanManager.newStoreCountPlan(old));
		old.setCountMethod("MOVED_LOCATION");
		fails("no.inventory.had.moved", () -> countPlanManager.newStoreCountPlan(old));

		assertEquals("LOCATION OPEN: B", plan(manualPlan(b)));
	}

	/** By ABC class: items due by their class's cycle come first; items without stock are left out. */
	public void testPlanByAbcClass() {
		CreatCountPlanPackage pack = pack("ABC");
		pack.setToCountItemsCounts(1);
		// No item has an ABC type yet.
		fails("no.abcType.to.count", () -> countPlanManager.newStoreCountPlan(pack));
		Item z = inTransaction(s -> {
			owner = commonDao.load(Structure.class, owner.getId());
			Item item = item("Z");
			// Z gets 1 in B so that, unlike Y, it has stock.
			receive(b, item, 1);
			return item;
		});
		// Each item gets a storage rule but no ABC type, which is refused with a different key.
		inTransaction(s -> {
			for (Item item : new Item[] { x, y, z }) {
				ItemStorageRule rule = EntityFactory.getEntity(ItemStorageRule.class);
				rule.setWarehouse(warehouse);
				rule.setItem(commonDao.load(Item.class, item.getId()));
				commonDao.store(rule);
			}
			return null;
		});
		fails("no.AbcTypeCountRule", () -> countPlanManager.newStoreCountPlan(pack));
		inTransaction(s -> {
			AbcTypeCountRule abc = EntityFactory.getEntity(AbcTypeCountRule.class);
			abc.setWarehouse(warehouse);
			abc.setCompany(owner);
			abc.setAbcType("A");
			// Class A is due every 7 days: X, counted 1 day ago, is not due, while Y and Z at 10
			// days are.
			abc.setCycleDay(7);
			commonDao.store(abc);
			List<ItemStorageRule> rules = commonDao.findByQuery("from ItemStorageRule r where r.item.company.id = :c",
					new String[] { "c" }, new Object[] { owner.getId() });
			for (ItemStorageRule rule : rules) {
				rule.setAbcType(abc);
				// X was counted yesterday (not due), Y and Z ten days ago (due)
				int days = rule.getItem().getId().equals(x.getId()) ? 1 : 10;
				rule.getItem().setCycleDate(new Date(System.currentTimeMillis() - days * DAY));
			}
			return null;
		});
		// One item: Z is due and has stock; Y is due but has none.
		assertEquals("ABC OPEN: Z", plan(newPlan(pack)));
		pack.setToCountItemsCounts(5);
		// Five asked for: X is added to fill up even though it is not due, and Y stays out for
		// lack of stock.
		assertEquals("ABC OPEN: X Z", plan(newPlan(pack)));
	}

	/** A plan's scope takes locations, items and owners, and loses the details deleted; an owner counts its stock. */
	public void testEditScope() {
		Long id = manualPlan(a, b);
		countPlanManager.addDetailItems(id, Collections.singletonList(x.getId()));
		countPlanManager.addDetailCompanys(id, Collections.singletonList(owner.getId()));
		// The owner detail sorts first and has an empty suffix, hence the double space.
		assertEquals("LOCATION OPEN:  A B X", plan(id));
		List<Long> details = find("select d.id from CountDetail d where d.countPlan.id = :p0 and d.location.id = :p1",
				id, a.getId());
		// Only A's detail is deleted; B and the item and owner details remain.
		countPlanManager.deleteDetails(id, details);
		assertEquals("LOCATION OPEN:  B X", plan(id));

		// An ITEM plan with no item ids; its only scope is the owner added next.
		Long byOwner = newPlan(pack("ITEM"));
		countPlanManager.addDetailCompanys(byOwner, Collections.singletonList(owner.getId()));
		countPlanManager.active(row(byOwner));
		// The owner detail yields a record for each location holding the owner's stock.
		assertEquals("A/X 10.0/10.0/0.0 B/X 5.0/5.0/0.0", records(byOwner));
	}

	/** Activate (records at book quantity, count lock), inactivate, cancel, delete, and the refusals. */
	public void testStatusChanges() {
		Long id = manualPlan(a, b);
		countPlanManager.active(row(id));
		assertEquals("LOCATION ACTIVE: A B", plan(id));
		assertEquals("A/X 10.0/10.0/0.0 B/X 5.0/5.0/0.0", records(id));
		assertEquals(code(id) + " true", lock(a));
		// While the plan is ACTIVE, activating it again, cancelling, deleting and closing are all
		// refused.
		fails("countPlan.active.failed", () -> countPlanManager.active(row(id)));
		fails("countPlan.cancel.failed", () -> countPlanManager.cancel(row(id)));
		fails("countPlan.delete.failed", () -> countPlanManager.delete(row(id)));
		fails("countPlan.close.failed", () -> countPlanManager.close(row(id)));

		// Inactivating returns the plan to OPEN, drops its records and clears the lock on A.
		countPlanManager.inactive(row(id));
		assertEquals("LOCATION OPEN: A B", plan(id));
		assertEquals("", records(id));
		assertEquals(" false", lock(a));
		fails("countPlan.inactive.failed", () -> countPlanManager.inactive(row(id)));
		countPlanManager.cancel(row(id));
		assertEquals("LOCATION CANCEL: A B", plan(id));

		Long other = manualPlan(a);
		countPlanManager.delete(row(other));
		// Delete removes the plan row itself, not just its status.
		assertNull(load(CountPlan.class, other));

		CreatCountPlanPackage pack = pack("ITEM");
		pack.setItemIds(Collections.singletonList(x.getId()));
		Long byItem = newPlan(pack);
		countPlanManager.active(row(byItem));
		// Scoped by item X, the plan gets a record in each location holding X.
		assertEquals("A/X 10.0/10.0/0.0 B/X 5.0/5.0/0.0", records(byItem));
	}

	/** Counted quantities set and added, the differences posted against the COUNT location, close. */
	public void testRecordAdjustAndClose() {
		Long id = manualPlan(a, b);
		countPlanManager.active(row(id));
		Map<Long, List<String>> counts = new HashMap<Long, List<String>>();
		counts.put(recordId(id, a, x), Arrays.asList("7"));
		// Sets A/X's counted quantity to 7 against a book of 10.
		countPlanManager.adjust(id, counts);
		// Adds 2 onto B/X's count of 5, giving counted 7 and delta 2.
		countPlanManager.record(id, counted(b, x, 2));
		// A has no record for Y, so one is made with book 0, count 4, delta 4.
		countPlanManager.record(id, counted(a, y, 4));
		assertEquals("LOCATION COUNT: A B", plan(id));
		assertEquals("A/X 10.0/7.0/-3.0 A/Y 0.0/4.0/4.0 B/X 5.0/7.0/2.0", records(id));
		counts.put(recordId(id, a, x), Arrays.asList("-1"));
		// A negative quantity sent to adjust is refused before anything is changed.
		fails("countRecord.quantity.NoneNegativeNumber.required", () -> countPlanManager.adjust(id, counts));
		fails("countRecord.quantity.error", () -> countPlanManager.record(id, counted(b, y, -1)));
		// Adding -8 to B/X's count of 7 would leave -1, so it is refused, as is -1 on the empty
		// B/Y.
		fails("countRecord.quantity.error", () -> countPlanManager.record(id, counted(b, x, -8)));

		// Posts each delta to the location and the opposite amount to the warehouse's COUNT
		// location.
		countPlanManager.adjust(id);
		assertEquals("LOCATION ADJUST: A B", plan(id));
		Location count = (Location) inTransaction(s -> commonDao.findByQueryUniqueResult(
				"from Location l where l.warehouse.id = :w and l.type = 'COUNT'", new String[] { "w" },
				new Object[] { warehouse.getId() }));
		assertEquals(7.0, stock(a, x));
		assertEquals(4.0, stock(a, y));
		assertEquals(7.0, stock(b, x));
		// COUNT takes the opposite of X's deltas: -(-3) - 2 = 1; for Y it is -4.
		assertEquals(1.0, stock(count, x));
		assertEquals(-4.0, stock(count, y));
		// The plan is now ADJUST, so a second posting is refused.
		fails("countPlan.status.error", () -> countPlanManager.adjust(id));

		countPlanManager.close(row(id));
		assertEquals("LOCATION CLOSE: A B", plan(id));
		assertEquals(" true", lock(a));
	}

	/** isExistCount tells whether the user's worker has records to count; backCounts takes them back. */
	public void testWorkerCounts() {
		Long id = manualPlan(a);
		countPlanManager.active(row(id));
		Long userId = UserHolder.getUser().getId();
		// The record has no worker yet.
		assertFalse(countPlanManager.isExistCount(userId));
		Long recordId = recordId(id, a, x);
		inTransaction(s -> {
			Worker worker = worker(warehouse, code);
			// Assigns this test's worker to the record, after which isExistCount reports work for
			// the logged-in user.
			commonDao.load(CountRecord.class, recordId).setWorker(worker);
			return null;
		});
		assertTrue(countPlanManager.isExistCount(userId));
		// Taking the record back leaves the user with nothing to count.
		countPlanManager.backCounts(Collections.singletonList(recordId));
		assertFalse(countPlanManager.isExistCount(userId));
	}
}
