package com.dev.swms.server.inventory;

import java.util.List;

import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.WMSTestCase;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Stowage;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.base.WarehouseArea;
import com.dev.swms.server.model.rules.CompanyTransRule;
import com.dev.swms.server.service.base.ItemManager;
import com.dev.swms.server.service.inventory.InventoryManager;

/**
 * Fixture of the inventory tests: a warehouse of its own, an owner, an item with units EA (1) and BOX (12), its
 * lot without attributes, and two storage locations A and B that take pallets.
 */
abstract class InventoryTestCase extends WMSTestCase {

	/**
	 * Static and never reset, so every test in the JVM gets its own code and with it its own
	 * warehouse, owner and item.
	 */
	private static int seq;

	protected String code;
	protected InventoryManager inventoryManager;
	protected ItemManager itemManager;
	protected Warehouse warehouse;
	protected Structure owner;
	protected Item item;
	protected PackageUnit each, box;
	protected ItemKey itemKey;
	protected WarehouseArea zone;
	protected Stowage pallets, noPallets;
	protected Location a, b;

	protected void setUp() throws Exception {
		super.setUp();
		code = "D9I" + (++seq);
		inventoryManager = bean("inventoryManager");
		itemManager = bean("itemManager");
		// Queries scope by this warehouse's id, so each test sees only its own rows.
		warehouse = logIn(code);
		owner = inTransaction(s -> owner(code));
		inTransaction(s -> {
			// The owner was made in another transaction and is reloaded into this one.
			owner = commonDao.load(Structure.class, owner.getId());
			zone = warehouseArea(warehouse, code);
			pallets = stowage("P", 10);
			noPallets = stowage("N", 0);
			item = item(owner, code);
			each = item.getMinPackageUnit();
			box = EntityFactory.getEntity(PackageUnit.class);
			box.setUnit("BOX");
			box.setConvertFigure(12);
			box.setLineNO(2);
			item.addPackageUnit(box);
			commonDao.store(box);
			// The lot without attributes: C1 is null.
			itemKey = itemKey(item, null);
			a = location(code + "A", "STORAGE", pallets);
			b = location(code + "B", "STORAGE", pallets);
			return null;
		});
	}

	/** An item of the owner with its EA unit, through itemManager.storeItem. */
	protected Item item(Structure company, String itemCode) {
		// Reloaded so the item belongs to the caller's transaction.
		return commonDao.load(Item.class, item(company, itemCode, "EA").getId());
	}

	/** A second owner with an item of the same code, and the rule that lets stock pass to it. */
	protected Item transferTarget() {
		// The new owner is stored in its own transaction and reloaded in the next.
		final Structure other = inTransaction(s -> owner(code + "T"));
		return inTransaction(s -> {
			transRule(other);
			return item(commonDao.load(Structure.class, other.getId()), code);
		});
	}

	/** The rule of this warehouse that lets stock of the owner pass to the other. */
	protected void transRule(Structure other) {
		CompanyTransRule rule = EntityFactory.getEntity(CompanyTransRule.class);
		rule.setWarehouse(warehouse);
		rule.setCompanyA(owner);
		rule.setCompanyB(other);
		rule.setCanTrans(true);
		commonDao.store(rule);
	}

	protected ItemKey itemKey(Item keyItem, String propC1) {
		LotInfo lotInfo = new LotInfo();
		lotInfo.setPropC1(propC1);
		return itemManager.getItemKey(new ItemKey("", keyItem, lotInfo, null, null), Boolean.FALSE);
	}

	protected Stowage stowage(String name, int lpLimit) {
		Stowage stowage = EntityFactory.getEntity(Stowage.class);
		stowage.setWarehouse(warehouse);
		stowage.setCode(code + name);
		stowage.setName(name);
		// 10 for the pallet stowage, 0 for the other.
		stowage.setLpLimit(lpLimit);
		stowage.setFullRate(100.0);
		commonDao.store(stowage);
		return stowage;
	}

	protected Location location(String locationCode, String type, Stowage stowage) {
		Location location = newLocation(warehouse, zone, stowage, locationCode, type);
		commonDao.store(location);
		return location;
	}

	/** Receives quantity (in EA) of the key into the location, under SOI = code, answers the inventory id. */
	protected Long receive(final Location location, final ItemKey key, final double quantity, final PackageUnit unit) {
		inTransaction(s -> {
			receiving(location, commonDao.load(ItemKey.class, key.getId()), quantity, unit, code);
			return null;
		});
		// inventory(location, "") allows one free row at most, so received stock must join it.
		return inventory(location, "").getId();
	}

	protected Long receive(Location location, double quantity) {
		return receive(location, itemKey, quantity, each);
	}

	/** The one inventory row of the location with that status, or null. */
	protected com.dev.swms.server.model.inventory.Inventory inventory(Location location, String status) {
		List<com.dev.swms.server.model.inventory.Inventory> found = find(
				"from Inventory i where i.location.id = :p0 and i.status = :p1", location.getId(), status);
		// A second row with the status fails the test.
		assertTrue(found.size() <= 1);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Quantity in EA at the location with that status. */
	protected double qty(Location location, String status) {
		List<Double> sum = find("select sum(i.qtyOfMasterPack) from Inventory i where i.location.id = :p0 and i.status = :p1",
				location.getId(), status);
		// No matching row gives a null sum, answered as 0.
		return sum.get(0) == null ? 0 : sum.get(0);
	}

	/** The warehouse's inventory logs in order, as "TYPE+qty" / "TYPE-qty". */
	protected String logs() {
		List<Object[]> rows = find("select l.logType, l.incOrDec, l.occurQuantity from InventoryLog l"
				+ " where l.warehouse.id = :p0 order by l.id", warehouse.getId());
		StringBuilder text = new StringBuilder();
		for (Object[] row : rows) {
			// A positive incOrDec prints "+", anything else "-"; the quantity is a double, e.g.
			// "RECEIVING+10.0". Ordered by id, the order written.
			text.append(text.length() == 0 ? "" : " ").append(row[0]).append((Integer) row[1] > 0 ? "+" : "-").append(row[2]);
		}
		return text.toString();
	}
}
