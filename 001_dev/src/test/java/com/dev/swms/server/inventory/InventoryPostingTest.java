/*
 * Tests the inventory manager's posting, adjusting, adding, moving and conversion calls against
 * locations a and b, with the item key, units and fixtures held by the shared test case. Each test
 * books stock with receive, runs the manager calls and then checks quantities by location and
 * status, pallets and the log sequence returned by logs. The rule tests pair each error key with a
 * call that should be refused by fails. They then check that the refused calls left the stock as
 * it was.
 */
package com.dev.swms.server.inventory;

import java.util.Date;

import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.model.inventory.ProcessDoc;
import com.dev.swms.server.model.inventory.Stock;

/** Posting service, adjust and add, move and convert. */
public class InventoryPostingTest extends InventoryTestCase {

	/**
	 * Reloads the item key by id on each call, so the postings run inside tx get an instance
	 * loaded in that transaction.
	 */
	private ItemKey key() {
		return commonDao.load(ItemKey.class, itemKey.getId());
	}

	/** Each posting changes the stock and writes its log. */
	public void testPostingService() {
		final Long inv = receive(a, 100);
		// The storage date of the received row is passed to later postings so they name the same
		// date as that row.
		final Date today = inventory(a, "").getStorageDate();
		tx(() -> {
			inventoryManager.receivingAdjust(a.getId(), key(), 10, each.getId(), null, "", today, code, null);
			inventoryManager.shippingAdjust(a.getId(), key(), 5, each.getId(), null, "", today, code, code, null, "back");
			inventoryManager.ship(a.getId(), key(), 20, each.getId(), null, "", today, code, code, null);
		});
		// Moves 25 of the received row to b. On a the sum is 100 - 10 + 5 - 20 = 75, so 50 is left
		// there.
		inventoryManager.moveInventory(inv, b.getId(), null, 25, each.getId(), null, null);
		final ProcessDoc doc = EntityFactory.getEntity(ProcessDoc.class);
		doc.setCode(code);
		// Takes 5 more from the row on a (50 - 5 = 45), and processUp then adds 5 to b (25 + 5 =
		// 30) under the same document code.
		inventoryManager.processDown(inv, 5, doc);
		tx(() -> inventoryManager.processUp(b.getId(), key(), 5, each.getId(), null, "", today, doc));

		assertEquals(45.0, qty(a, ""));
		assertEquals(30.0, qty(b, ""));
		assertEquals("RECEIVING+100.0 RECEIVING_ADJUST-10.0 SHIPPING_ADJUST+5.0 SHIPPING-20.0 MOVE+25.0 MOVE-25.0"
				+ " PROCESS_DOWN-5.0 PROCESS_UP+5.0", logs());
		// The location's stored total must agree with the sum of its rows.
		assertEquals(45.0, load(Location.class, a.getId()).getTotalQuantity());
	}

	/** Put-away and pick locks, pallet capacity, lot mixing, stock on hand, move targets. */
	public void testPostingRules() {
		final Long inv = receive(a, 10);
		final Date today = inventory(a, "").getStorageDate();
		// The same item with lot "X" gives a second item key, used to break the lot mix check on
		// a.
		final ItemKey otherLot = inTransaction(s -> itemKey(commonDao.load(Item.class, item.getId()), "X"));
		final Location locked = inTransaction(s -> {
			Location location = location(code + "L", "STORAGE", pallets);
			location.setInLock("x");
			return location;
		});
		final Location outLocked = inTransaction(s -> {
			Location location = location(code + "O", "STORAGE", pallets);
			location.setOutLock("x");
			return location;
		});
		final Location bare = inTransaction(s -> location(code + "N", "STORAGE", noPallets));
		// A pallet standing on a location whose stowage allows none, so receiving onto it must be
		// refused.
		final Stock stock = inTransaction(s -> {
			Stock lp = EntityFactory.getEntity(Stock.class);
			lp.setWarehouse(warehouse);
			lp.setLocation(bare);
			lp.setLP(code + "LP");
			commonDao.store(lp);
			return lp;
		});
		fails("location.locked", () -> receive(locked, 1));
		fails("location.lpStore.avaliable", () -> tx(() -> inventoryManager.receiving(bare.getId(), key(), 1,
				each.getId(), stock.getId(), code, "", today, null)));
		// Location a already holds the first lot, so receiving a different lot there is refused.
		fails("location.mixCheck.invalid", () -> receive(a, otherLot, 1, each));
		fails("inventory.quantity.insufficient", () -> tx(() -> inventoryManager.ship(a.getId(), key(), 11,
				each.getId(), null, "", today, code, code, null)));
		// Location b holds no stock of this key yet, so there is nothing to ship.
		fails("inventory.not.found", () -> tx(() -> inventoryManager.ship(b.getId(), key(), 1, each.getId(), null,
				"", today, code, code, null)));
		fails("location.locked", () -> tx(() -> inventoryManager.shippingAdjust(outLocked.getId(), key(), 1,
				each.getId(), null, "", today, code, code, null, "")));
		fails("destlocation.not.null", () -> inventoryManager.moveInventory(inv, null, null, 1, each.getId(), null, null));
		fails("inventory.move.sameLocation", () -> inventoryManager.moveInventory(inv, a.getId(), null, 1,
				each.getId(), null, null));
		// None of the refused calls changed the 10 received on a.
		assertEquals(10.0, qty(a, ""));
	}

	/** modifyInventory sets the quantity in packs, addInventory books new stock on a new pallet. */
	public void testAdjustAndAdd() {
		Long inv = receive(a, 30);
		// Sets the row from 30 to 20, logged as a single adjust of -10.
		inventoryManager.modifyInventory(inv, 20, "recount");
		assertEquals(20.0, qty(a, ""));

		Inventory added = EntityFactory.getEntity(Inventory.class);
		added.setLocation(b);
		added.setPackageUnit(box);
		added.setQuantity(2);
		added.setStorageDate(new Date());
		added.setSOI(code);
		inventoryManager.addInventory(itemKey.getId(), added, code + "P1", "found");
		Inventory onPallet = inventory(b, "");
		// Two boxes are booked as 24 in the master pack unit, so one box holds 12.
		assertEquals(24.0, onPallet.getQtyOfMasterPack());
		assertEquals(2.0, onPallet.getQuantity());
		// The pallet is read through the stock row's LP inside a transaction, then reloaded on its
		// own.
		Stock stock = load(Stock.class, inTransaction(s -> commonDao.load(Inventory.class, onPallet.getId()).getLP().getId()));
		assertEquals(code + "P1", stock.getLP());
		assertEquals(24.0, stock.getInventoryQty());
		assertEquals("RECEIVING+30.0 INVENTORY_ADJUST-10.0 INVENTORY_ADJUST+24.0", logs());
	}

	/** No adjusting in a locked location nor below the allocated quantity; no pallet where none fit. */
	public void testAdjustRules() {
		final Long inv = receive(a, 30);
		// With 5 queued, setting the row to 4 would leave less than the queued amount.
		tx(() -> commonDao.load(Inventory.class, inv).setQueuedQuantity(5));
		fails("inventory.quantity.insufficient", () -> inventoryManager.modifyInventory(inv, 4, "r"));
		tx(() -> commonDao.load(Location.class, a.getId()).setOutLock("x"));
		fails("location.locked", () -> inventoryManager.modifyInventory(inv, 10, "r"));
		final Location bare = inTransaction(s -> location(code + "N", "STORAGE", noPallets));
		final Inventory added = EntityFactory.getEntity(Inventory.class);
		added.setLocation(bare);
		added.setPackageUnit(each);
		added.setQuantity(1);
		added.setStorageDate(new Date());
		// The new pallet cannot be placed on a location whose stowage allows no pallets.
		fails("location.stock.unavaliable", () -> inventoryManager.addInventory(itemKey.getId(), added, code + "P2", "x"));
		assertEquals(30.0, qty(a, ""));
	}

	/** A partial move onto a new pallet, the whole pallet on, then a unit conversion. */
	public void testMoveAndConvert() {
		Long inv = receive(a, 24);
		// Moves one box, that is 12 of the 24, onto new pallet P1 on b, leaving 12 on a.
		inventoryManager.manualMove(inv, b.getId(), false, code + "P1", box.getId(), 1, null);
		assertEquals(12.0, qty(a, ""));
		Inventory onPallet = inventory(b, "");
		assertEquals(12.0, onPallet.getQtyOfMasterPack());
		assertEquals(box.getId(), onPallet.getPackageUnit().getId());

		Location c = inTransaction(s -> location(code + "C", "STORAGE", pallets));
		// The whole-pallet flag moves the row with its pallet, so b is emptied and P1's location
		// becomes c.
		inventoryManager.manualMove(onPallet.getId(), c.getId(), true, null, box.getId(), 0, null);
		assertNull(inventory(b, ""));
		assertEquals(12.0, qty(c, ""));
		assertEquals(c.getId(), inTransaction(s -> ((Stock) commonDao.findByQueryUniqueResult("from Stock s where s.LP = :lp",
				new String[] { "lp" }, new Object[] { code + "P1" })).getLocation().getId()));

		// The 12 left on a become 1 box, logged as a pair of -12 and +12.
		inventoryManager.convertPackageUnit(inventory(a, "").getId(), box.getId(), 1);
		Inventory boxes = inventory(a, "");
		assertEquals(box.getId(), boxes.getPackageUnit().getId());
		assertEquals(1.0, boxes.getQuantity());
		assertEquals("RECEIVING+24.0 MOVE+12.0 MOVE-12.0 MOVE+12.0 MOVE-12.0 CONVERT_PACKAGEUNIT-12.0"
				+ " CONVERT_PACKAGEUNIT+12.0", logs());
	}

	/** No pallet where none fit, no more than is free, no whole-pallet move of allocated stock. */
	public void testMoveRules() {
		final Long inv = receive(a, 24);
		final Location bare = inTransaction(s -> location(code + "N", "STORAGE", noPallets));
		fails("location.lp.refused", () -> inventoryManager.manualMove(inv, bare.getId(), false, code + "P1",
				each.getId(), 1, null));
		// Three boxes are 36, more than the 24 on the row.
		fails("inventory.quantity.insufficient", () -> inventoryManager.manualMove(inv, b.getId(), false, null,
				box.getId(), 3, null));
		inventoryManager.manualMove(inv, b.getId(), false, code + "P1", each.getId(), 6, null);
		final Long onPallet = inventory(b, "").getId();
		// One queued unit on the pallet row is enough to block moving the whole pallet.
		tx(() -> commonDao.load(Inventory.class, onPallet).setQueuedQuantity(1));
		fails("LP.fullMove.inventory.locked", () -> inventoryManager.manualMove(onPallet, a.getId(), true, null,
				each.getId(), 0, null));
		// Only the 6 moved to b left a: 24 - 6 = 18.
		assertEquals(18.0, qty(a, ""));
		assertEquals(6.0, qty(b, ""));
	}
}
