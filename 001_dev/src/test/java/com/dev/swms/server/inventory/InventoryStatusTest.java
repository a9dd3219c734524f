package com.dev.swms.server.inventory;

import java.util.Arrays;
import java.util.List;

import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.model.inventory.ItemKeyInventory;

/** Lock and unlock, quality control, change lot attributes, ownership transfer. */
public class InventoryStatusTest extends InventoryTestCase {

	/** An inventory as the page sends it: its id, its location and the lot as edited. */
	private Inventory sent(Long id, Location location, String propC1) {
		// As a page submit: only id, location and the lot's C1 are set; the key has an empty code
		// and no id.
		Inventory inventory = EntityFactory.getEntity(Inventory.class);
		inventory.setId(id);
		inventory.setLocation(location);
		ItemKeyInventory iki = EntityFactory.getEntity(ItemKeyInventory.class);
		LotInfo lotInfo = new LotInfo();
		lotInfo.setPropC1(propC1);
		iki.setItemKey(new ItemKey("", item, lotInfo, null, null));
		inventory.setItemKeyInventory(iki);
		return inventory;
	}

	/**
	 * Sums by item regardless of status; with no row the sum is null, taken as 0.
	 */
	private double qtyOfItem(Location location, Item of) {
		List<Double> sum = find("select sum(i.qtyOfMasterPack) from Inventory i where i.location.id = :p0"
				+ " and i.itemKeyInventory.itemKey.item.id = :p1", location.getId(), of.getId());
		return sum.get(0) == null ? 0 : sum.get(0);
	}

	/** A row is locked into the given status and unlocked back, each by a pair of adjust logs. */
	public void testLockAndUnlockRow() {
		Long inv = receive(a, 10);
		// Type INVENTORY locks the row itself: all of it moves from status "" to the given status,
		// so no free row is left at A.
		inventoryManager.lockInventory(Arrays.asList(inv), "INVENTORY", "冻结");
		assertEquals(10.0, qty(a, "冻结"));
		assertNull(inventory(a, ""));
		inventoryManager.unlockInventory(Arrays.asList(inventory(a, "冻结").getId()), "INVENTORY");
		assertEquals(10.0, qty(a, ""));
		assertNull(inventory(a, "冻结"));
		// Lock and unlock each log an adjust into the new status first, then out of the old one.
		assertEquals("RECEIVING+10.0 INVENTORY_ADJUST+10.0 INVENTORY_ADJUST-10.0 INVENTORY_ADJUST+10.0"
				+ " INVENTORY_ADJUST-10.0", logs());
	}

	/** Locking by location holds the location's stock only; by owner, lot or item all of it. */
	public void testLockAndUnlockByLocationOwnerLotItem() {
		receive(a, 10);
		receive(b, 5);
		// Every pass unlocks again, so each type starts from 10 free at A and 5 at B.
		for (String type : new String[] { "LOCATION", "COMPANY", "LOT", "ITEM" }) {
			inventoryManager.lockInventory(Arrays.asList(inventory(a, "").getId()), type, type);
			assertEquals(type, 10.0, qty(a, type));
			// B shares owner, lot and item with A, so only LOCATION leaves its 5 free.
			assertEquals(type, "LOCATION".equals(type) ? 0.0 : 5.0, qty(b, type));
			// Unlocking by the type through A's row also frees B, as the next assert shows.
			inventoryManager.unlockInventory(Arrays.asList(inventory(a, type).getId()), type);
			assertEquals(type, 10.0, qty(a, ""));
			assertEquals(type, 5.0, qty(b, ""));
		}
	}

	/** To quality, fail, pass, scrap; quantities and the quality and bad locations it needs. */
	public void testQualityControl() {
		final Long inv = receive(a, 10);
		// Both fail before a QUALITY or a BAD location exists; 1 is within the stock.
		fails("quality.location.none", () -> inventoryManager.inventoryQuality(sent(inv, a, null), 1, each.getId()));
		fails("quality.locationBad.none", () -> inventoryManager.qualityScrap(sent(inv, a, null), 1, each.getId()));
		final Location q = inTransaction(s -> location(code + "Q", "QUALITY", pallets));
		Location bad = inTransaction(s -> location(code + "X", "BAD", pallets));
		// 11 is more than the 10 at A.
		fails("quality.quantity.error", () -> inventoryManager.inventoryQuality(sent(inv, a, null), 11, each.getId()));

		inventoryManager.inventoryQuality(sent(inv, a, null), 4, each.getId());
		assertEquals(6.0, qty(a, ""));
		assertEquals(4.0, qty(q, "质检"));
		// Failing changes the status only; the stock stays at Q.
		inventoryManager.qualityFail(Arrays.asList(inventory(q, "质检").getId()));
		assertEquals(4.0, qty(q, "质检不合格"));
		assertEquals(6.0, qty(a, ""));
		// Passing frees the stock where it is, at Q, not back at A.
		inventoryManager.qualityPass(Arrays.asList(inventory(q, "质检不合格").getId()));
		assertEquals(4.0, qty(q, ""));

		inventoryManager.inventoryQuality(sent(inv, a, null), 2, each.getId());
		// Refused while Q already holds the 4 passed earlier in status "".
		fails("quality.item.duplicate", () -> inventoryManager.qualityPass(Arrays.asList(inventory(q, "质检").getId())));
		// A holds 10 - 4 - 2 = 4, fewer than 5.
		fails("scrap.quantity.error", () -> inventoryManager.qualityScrap(sent(inv, a, null), 5, each.getId()));
		inventoryManager.qualityScrap(sent(inv, a, null), 1, each.getId());
		// 4 - 1 = 3.
		assertEquals(3.0, qty(a, ""));
		assertEquals(1.0, qty(bad, "报废"));
		// Each quality move and scrap logs a MOVE pair, increase first; fail and pass log nothing.
		assertEquals("RECEIVING+10.0 MOVE+4.0 MOVE-4.0 MOVE+2.0 MOVE-2.0 MOVE+1.0 MOVE-1.0", logs());
	}

	/** The location's stock is re-booked onto the lot as edited. */
	public void testChangeLot() {
		Long inv = receive(a, 10);
		// BYLOCATION re-books the whole location onto the lot with C1 "B"; the fixture's lot has
		// none.
		inventoryManager.storeInventoryItemKey(sent(inv, a, "B"), "BYLOCATION");
		final Inventory changed = inventory(a, "");
		assertEquals(10.0, changed.getQtyOfMasterPack());
		assertEquals("B", inTransaction(s -> commonDao.load(Inventory.class, changed.getId()).getItemKeyInventory()
				.getItemKey().getLotInfo().getPropC1()));
		// The location's current lot follows the change.
		assertEquals(inTransaction(s -> commonDao.load(Inventory.class, changed.getId()).getItemKeyInventory()
				.getItemKey().getId()), load(Location.class, a.getId()).getCurrentLot());
		// The same quantity is booked onto the new lot and off the old one.
		assertEquals("RECEIVING+10.0 MODIFY_LOT+10.0 MODIFY_LOT-10.0", logs());
	}

	/** A new lot is needed; by row only where lots mix, by location only where they don't. */
	public void testChangeLotRules() {
		final Long inv = receive(a, 10);
		// A lot equal to the one in stock is refused.
		fails("itemKey.update.duplicate", () -> inventoryManager.storeInventoryItemKey(sent(inv, a, null), "BYLOCATION"));
		// By row on A, which doesn't mix lots.
		fails("itemKey.modify.byInventory.invalid", () -> inventoryManager.storeInventoryItemKey(sent(inv, a, "C"),
				"BYINVENTORY"));
		final Location mixed = inTransaction(s -> {
			Location location = location(code + "M", "STORAGE", pallets);
			location.setMixLot(true);
			return location;
		});
		final Long onMixed = receive(mixed, 3);
		// By location on a location that mixes lots.
		fails("itemKey.modify.byLocation.invalid", () -> inventoryManager.storeInventoryItemKey(sent(onMixed, mixed, "C"),
				"BYLOCATION"));
		// None of the refused changes touched A's stock.
		assertEquals(10.0, qty(a, ""));
	}

	/** Part of the stock passes to the other owner's item of the same code, as its rule allows; what is set aside stays. */
	public void testOwnershipTransfer() {
		Item otherItem = transferTarget();
		Long inv = receive(a, 10);
		// 3 set aside leaves 7 free; 4 of them pass.
		tx(() -> commonDao.load(Inventory.class, inv).allocate(3, null, null));
		inventoryManager.companyTrans(inv, otherItem.getCompany().getId(), 4);
		// 10 - 4 = 6; the 3 set aside stay with the first owner's item.
		assertEquals(6.0, qtyOfItem(a, item));
		assertEquals(4.0, qtyOfItem(a, otherItem));
		// The transfer logs the increase before the decrease.
		assertEquals("RECEIVING+10.0 COMPANY_TRANS_IN+4.0 COMPANY_TRANS_OUT-4.0", logs());
	}

	/** Not more than is free, a rule between the owners, an item of the other owner, no supplier lot. */
	public void testOwnershipTransferRules() {
		final Structure other = inTransaction(s -> owner(code + "B"));
		final Long inv = receive(a, 10);
		// 11 is more than the 10 at A.
		fails("companyTrans.transQuantity.erro", () -> inventoryManager.companyTrans(inv, other.getId(), 11));
		// No rule exists yet between the two owners.
		fails("canTrans.rules.null", () -> inventoryManager.companyTrans(inv, other.getId(), 1));
		tx(() -> transRule(other));
		// The rule now exists, but the other owner has no item of this code.
		fails("canTrans.companyB.item.erro", () -> inventoryManager.companyTrans(inv, other.getId(), 1));
		// A lot whose L1 holds the other owner's id.
		ItemKey supplied = inTransaction(s -> {
			LotInfo lotInfo = new LotInfo();
			lotInfo.setPropL1(other.getId());
			return itemManager.getItemKey(new ItemKey("", commonDao.load(Item.class, item.getId()), lotInfo, null, null),
					Boolean.FALSE);
		});
		final Long fromSupplier = receive(b, supplied, 2, each);
		// Stock of that lot is refused even with a rule in place.
		fails("canTrans.inv.propL.erro", () -> inventoryManager.companyTrans(fromSupplier, other.getId(), 1));
		// The refused calls left A's stock as it was.
		assertEquals(10.0, qty(a, ""));
	}
}
