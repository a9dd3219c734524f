/*
 * Tests processing (kitting) orders end to end through ProcessDocManager. setUp builds a fresh
 * owner, three EA items, a storage and a process location, receives stock into the store, then
 * gives the kit its two components. Each test creates an order with newDoc and line, then drives
 * it through activate, allocate, pick, process and close. Results are read back by query helpers
 * (doc, bom, stock, preAllocates, task) as short strings and counts, which the assertions compare.
 */
package com.dev.swms.server.process;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.WMSTestCase;
import com.dev.swms.server.model.base.BOMComponent;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.Position;
import com.dev.swms.server.model.base.Stowage;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.WarehouseArea;
import com.dev.swms.server.model.inventory.ProcessDoc;
import com.dev.swms.server.model.inventory.ProcessDocDetail;
import com.dev.swms.server.service.base.ItemManager;
import com.dev.swms.server.service.inventory.InventoryManager;
import com.dev.swms.server.service.inventory.ProcessDocManager;
import com.dev.swms.server.web.filter.WarehouseHolder;

/** Processing (kitting) orders. A kit K is made of 2 C1 and 1 C2; the store holds 20 C1 and 10 C2. */
public class ProcessDocTest extends WMSTestCase {

	/**
	 * Incremented by every setUp, so each test gets its own code prefix and the owners, items,
	 * locations, bill numbers and pallets of one test never share codes with another's.
	 */
	private static int seq;

	private String code;
	/**
	 * Numbers the pallets made by pallet; the codes also carry the test's prefix.
	 */
	private int pallets;
	private ProcessDocManager processDocManager;
	private ItemManager itemManager;
	private InventoryManager inventoryManager;
	private Structure owner;
	private Item kit, c1, c2;
	private Location store, processLoc;

	protected void setUp() throws Exception {
		super.setUp();
		code = "E10P" + (++seq);
		processDocManager = bean("processDocManager");
		itemManager = bean("itemManager");
		inventoryManager = bean("inventoryManager");
		logIn(code);
		// The owner is made in its own transaction and loaded again inside the next one, so it
		// belongs to the session that gives it a bill type and items.
		owner = inTransaction(s -> owner(code));
		inTransaction(s -> {
			owner = commonDao.load(Structure.class, owner.getId());
			// Without this bill type saveProcessDoc refuses the owner (see testOrderRules); the
			// prefix code + "-" is why the first order's code ends in "-0001".
			billType(owner, "PROCESS_DOC", code + "-");
			kit = item("K");
			c1 = item("C1");
			c2 = item("C2");
			Position position = position(WarehouseHolder.getWarehouse());
			WarehouseArea zone = warehouseArea(position.getWarehouse(), code);
			Stowage stowage = stowage(position.getWarehouse(), code);
			stowage.setLpLimit(10);
			// Both locations allow mixed items and lots, since the store holds C1 and C2 together
			// and the process location ends up with the kit beside its components.
			store = location("S", "STORAGE", zone, stowage, "<" + position.getId() + ">");
			processLoc = location("P", "PROCESS", zone, stowage, "");
			receive(c1, 20);
			receive(c2, 10);
			return null;
		});
		// as the item page does: the components are added to the stored kit
		component(c1, 2);
		component(c2, 1);
	}

	private Item item(String suffix) {
		return item(owner, code + suffix, "EA");
	}

	/**
	 * Adds one BOM component, quantity per kit, to the stored kit by its id.
	 */
	private void component(Item part, double quantity) {
		BOMComponent component = EntityFactory.getEntity(BOMComponent.class);
		component.setComponent(part);
		component.setQuantity(quantity);
		itemManager.addComponents(kit.getId(), component);
	}

	private Location location(String suffix, String type, WarehouseArea zone, Stowage stowage, String positionIds) {
		Location location = newLocation(zone.getWarehouse(), zone, stowage, code + suffix, type);
		// Without these flags one location could not keep different items or lots side by side.
		location.setMixItem(true);
		location.setMixLot(true);
		location.setPositionIds(positionIds);
		commonDao.store(location);
		return location;
	}

	private void receive(Item item, double quantity) {
		// Posted in the item's smallest unit, under the test's code.
		receiving(store, itemKey(item), quantity, item.getMinPackageUnit(), code);
	}

	/** Posts quantity EA of the item into the store on a new pallet; answers the pallet's code. */
	private String pallet(Item item, double quantity) {
		// With prefix "E10P3" the first pallet is "E10P3-LP1".
		String lp = code + "-LP" + (++pallets);
		tx(() -> receivingOnPallet(store, itemKey(item), quantity, item.getMinPackageUnit(), lp, code));
		return lp;
	}

	/** A new order of the owner, to be processed at processLoc; answers its id. */
	private Long newDoc() {
		ProcessDoc doc = EntityFactory.getEntity(ProcessDoc.class);
		doc.setCompany(owner);
		doc.setProcessLoc(processLoc);
		doc.setCreateDate(new Date());
		// Saving gives the order its id, code and bill type; the id is read from the same object
		// afterwards.
		processDocManager.saveProcessDoc(doc);
		return doc.getId();
	}

	private ProcessDocDetail line(Item item, double quantity) {
		ProcessDocDetail detail = EntityFactory.getEntity(ProcessDocDetail.class);
		detail.setItem(item);
		// An empty LotInfo, so the line asks for no particular lot.
		detail.setLotInfo(new LotInfo());
		detail.setPackageUnit(item.getMinPackageUnit());
		detail.setQuantity(quantity);
		return detail;
	}

	/** "status quantity/allocated/picked/processed" of the order. */
	private String doc(Long id) {
		ProcessDoc doc = load(ProcessDoc.class, id);
		return doc.getStatus() + " " + doc.getQuantity() + "/" + doc.getAllocatedQuantity() + "/"
				+ doc.getPickedQuantity() + "/" + doc.getProcessQuantity();
	}

	/** "C1-code=orderQty, ..." of the order's BOM lines, sorted. */
	private String bom(Long id) {
		// Each row is item code, then order, allocated, picked and processed quantity of one BOM
		// line.
		List<Object[]> rows = find("select d.item.code, d.orderQuantity, d.allocatedQuantity, d.pickedQuantity,"
				+ " d.processQuantity from ProcessDocBOMDetail d where d.processDoc.id = :p0 order by d.item.code", id);
		StringBuilder text = new StringBuilder();
		for (Object[] row : rows) {
			// The test's prefix is cut off the item code, so a line reads like
			// "C1=10.0/10.0/0.0/0.0" (order/allocated/picked/processed).
			text.append(text.length() == 0 ? "" : " ").append(((String) row[0]).substring(code.length())).append('=')
					.append(row[1]).append('/').append(row[2]).append('/').append(row[3]).append('/').append(row[4]);
		}
		return text.toString();
	}

	/** Quantity of the item in the location (available stock and allocated stock as "qty(queued)"). */
	private String stock(Location location, Item item) {
		List<Object[]> rows = find("select sum(i.qtyOfMasterPack), sum(i.queuedQuantity) from Inventory i"
				+ " where i.location.id = :p0 and i.itemKeyInventory.itemKey.item.id = :p1", location.getId(), item.getId());
		Object[] row = rows.get(0);
		// Sums are null when the location holds none of the item, printed as 0.0; "20.0(10.0)"
		// means 20 on hand of which 10 are queued for an order.
		return (row[0] == null ? 0.0 : row[0]) + "(" + (row[1] == null ? 0.0 : row[1]) + ")";
	}

	private Long lineId(Long docId) {
		// Takes the first line only; the tests that call it use orders with a single line.
		List<Long> ids = find("select d.id from ProcessDocDetail d where d.processDoc.id = :p0", docId);
		return ids.get(0);
	}

	/** Number of pre-allocation rows under the order's code. */
	private int preAllocates(Long docId) {
		// Pre-allocations carry no link to the order, so they are matched through the order's
		// code.
		return find("select p from PreAllocate p, ProcessDoc d where d.id = :p0 and p.code = d.code", docId).size();
	}

	/** The order's pick task of the component. */
	private Long task(Long docId, Item part) {
		List<Long> ids = find("select t.id from Task t where t.processDocBOMDetail.processDoc.id = :p0"
				+ " and t.itemKey.item.id = :p1", docId, part.getId());
		// Each component must have exactly one pick task, or the test stops here.
		assertEquals(1, ids.size());
		return ids.get(0);
	}

	/** Picks quantity EA of the task from the store, as the pick page does. */
	private void pick(Long taskId, Item part, double quantity) {
		// Confirms from the store with no pallet, no lot and no worker given.
		processDocManager.pickConfirm(taskId, store.getId(), null, null, part.getMinPackageUnit().getId(), quantity, null);
	}

	/** An order gets its code and lines, which give the BOM lines; status changes; delete. */
	public void testOrderLifeCycle() {
		Long id = newDoc();
		assertEquals(code + "-0001 PROCESS_DOC", inTransaction(s -> {
			ProcessDoc saved = commonDao.load(ProcessDoc.class, id);
			return saved.getCode() + " " + saved.getBillType().getCode();
		}));
		// Five kits ask for 5 × 2 = 10 C1 and 5 × 1 = 5 C2, which the BOM lines show at once.
		processDocManager.addProcessDocDetail(id, line(kit, 5));
		assertEquals("INPUT 5.0/0.0/0.0/0.0", doc(id));
		assertEquals("C1=10.0/0.0/0.0/0.0 C2=5.0/0.0/0.0/0.0", bom(id));

		processDocManager.activeProcessDoc(Collections.singletonList(id));
		assertEquals("ACTIVE 5.0/0.0/0.0/0.0", doc(id));
		processDocManager.inActiveProcessDoc(Collections.singletonList(id));
		assertEquals("INPUT 5.0/0.0/0.0/0.0", doc(id));
		// Deleting the only line brings the quantity back to 0 and removes its BOM lines.
		processDocManager.delProcessDocDetail(id, Collections.singletonList(lineId(id)));
		assertEquals("INPUT 0.0/0.0/0.0/0.0", doc(id));
		assertEquals("", bom(id));
		processDocManager.addProcessDocDetail(id, line(kit, 2));
		processDocManager.cancelProcessDoc(Collections.singletonList(id));
		assertEquals("CANCEL 2.0/0.0/0.0/0.0", doc(id));
		// The cancelled order is deleted with its lines and BOM lines.
		processDocManager.delProcessDoc(Collections.singletonList(id));
		assertNull(load(ProcessDoc.class, id));
		assertEquals("", bom(id));
		assertEquals(0, find("from ProcessDocDetail d where d.processDoc.id = :p0", id).size());
	}

	/**
	 * The owner needs a PROCESS_DOC bill type; a line needs a quantity, the item's unit and no twin. A line edited
	 * in another unit changes the order and its BOM lines by the same difference.
	 */
	public void testOrderRules() {
		// A second owner that has no PROCESS_DOC bill type.
		Structure other = inTransaction(s -> {
			Structure structure = EntityFactory.getEntity(Structure.class);
			structure.setCode(code + "X");
			structure.setName(code + "X");
			commonDao.store(structure);
			return structure;
		});
		fails("当前货主下没有加工单据类型！", () -> {
			ProcessDoc doc = EntityFactory.getEntity(ProcessDoc.class);
			doc.setCompany(other);
			processDocManager.saveProcessDoc(doc);
		});
		Long id = newDoc();
		processDocManager.addProcessDocDetail(id, line(kit, 1));
		// Zero quantity, a second EA line for the kit and a unit of another item are each refused,
		// and the order stays at 1.0.
		fails("docDetail.add.quantityError", () -> processDocManager.addProcessDocDetail(id, line(kit, 0)));
		fails("docDetail.add.uniqueError", () -> processDocManager.addProcessDocDetail(id, line(kit, 2)));
		ProcessDocDetail wrongUnit = line(kit, 1);
		wrongUnit.setPackageUnit(c1.getMinPackageUnit());
		fails("docDetail.itemPackageUnit.disMatch", () -> processDocManager.addProcessDocDetail(id, wrongUnit));
		assertEquals("INPUT 1.0/0.0/0.0/0.0", doc(id));

		ProcessDocDetail boxes = line(kit, 1);
		boxes.setPackageUnit(inTransaction(s -> {
			PackageUnit box = EntityFactory.getEntity(PackageUnit.class);
			box.setUnit("BOX");
			// One BOX holds 6 EA.
			box.setConvertFigure(6);
			box.setLineNO(2);
			commonDao.load(Item.class, kit.getId()).addPackageUnit(box);
			commonDao.store(box);
			return box;
		}));
		processDocManager.addProcessDocDetail(id, boxes);
		// The same detail object, already saved, is passed again with quantity 2; the totals show
		// it is taken as an edit, raising the order by 1: 1 EA line + 1 box, then +1, gives 3.0,
		// so C1 = 3 × 2 = 6 and C2 = 3.
		boxes.setQuantity(2.0);
		processDocManager.addProcessDocDetail(id, boxes);
		assertEquals("INPUT 3.0/0.0/0.0/0.0", doc(id));
		assertEquals("C1=6.0/0.0/0.0/0.0 C2=3.0/0.0/0.0/0.0", bom(id));
	}

	/** Allocate (ACTIVE orders only), un-allocate, allocate again, pick the components, process 3 kits, close. */
	public void testAllocatePickProcessClose() {
		Long id = newDoc();
		processDocManager.addProcessDocDetail(id, line(kit, 5));
		// An order still in INPUT is not allocated; allocation waits for ACTIVE.
		processDocManager.allocate(Collections.singletonList(id));
		assertEquals("INPUT 5.0/0.0/0.0/0.0", doc(id));
		processDocManager.activeProcessDoc(Collections.singletonList(id));

		processDocManager.allocate(Collections.singletonList(id));
		assertEquals("ALLOCATED 5.0/5.0/0.0/0.0", doc(id));
		assertEquals("C1=10.0/10.0/0.0/0.0 C2=5.0/5.0/0.0/0.0", bom(id));
		// All 20 C1 are still in the store, 10 of them queued for the order.
		assertEquals("20.0(10.0)", stock(store, c1));
		// One pre-allocation per component.
		assertEquals(2, preAllocates(id));

		processDocManager.unallocate(Collections.singletonList(id));
		assertEquals("ACTIVE 5.0/0.0/0.0/0.0", doc(id));
		assertEquals("C1=10.0/0.0/0.0/0.0 C2=5.0/0.0/0.0/0.0", bom(id));
		assertEquals("20.0(0.0)", stock(store, c1));
		assertEquals(0, preAllocates(id));
		// The order is back in ACTIVE, so a second unallocate is refused.
		fails("processDoc.status.error", () -> processDocManager.unallocate(Collections.singletonList(id)));

		processDocManager.allocate(Collections.singletonList(id));
		assertEquals("ALLOCATED 5.0/5.0/0.0/0.0", doc(id));
		Long c1Task = task(id, c1), c2Task = task(id, c2);
		// The C2 task holds 5, so 6 is too many.
		fails("pick.quantity.error", () -> pick(c2Task, c2, 6));
		pick(c2Task, c2, 5);
		pick(c1Task, c1, 4);
		// Kits picked follow the scarcer component: C1 gives 4 / 2 = 2 kits, C2 gives 5 / 1 = 5,
		// so 2.0.
		assertEquals("PICKING 5.0/5.0/2.0/0.0", doc(id));
		// Confirms the rest of every task, here the remaining 6 C1.
		processDocManager.pickConfirmForPickAll(id, null);
		assertEquals("PICKED 5.0/5.0/5.0/0.0", doc(id));
		assertEquals("C1=10.0/10.0/10.0/0.0 C2=5.0/5.0/5.0/0.0", bom(id));
		assertEquals("10.0(0.0)", stock(store, c1));
		assertEquals("10.0(0.0)", stock(processLoc, c1));
		assertEquals("5.0(0.0)", stock(processLoc, c2));

		// Only 5 kits are picked, so 6 cannot be processed.
		fails("processQty.big.pickedQuantity", () -> processDocManager.process(id,
				Collections.singletonMap(lineId(id), Arrays.asList("6"))));
		// Three kits use 6 C1 and 3 C2, leaving 10 − 6 = 4 C1 and 5 − 3 = 2 C2 at the process
		// location.
		processDocManager.process(id, Collections.singletonMap(lineId(id), Arrays.asList("3")));
		assertEquals("PROCESS 5.0/5.0/5.0/3.0", doc(id));
		assertEquals("3.0(0.0)", stock(processLoc, kit));
		assertEquals("4.0(0.0)", stock(processLoc, c1));
		assertEquals("2.0(0.0)", stock(processLoc, c2));
		// Once processed, the order takes no further processing, though 2 picked kits remain.
		fails("processDoc.be.processed", () -> processDocManager.process(id,
				Collections.singletonMap(lineId(id), Arrays.asList("1"))));

		processDocManager.close(Collections.singletonList(id));
		assertEquals("CLOSE 5.0/5.0/5.0/3.0", doc(id));
		assertEquals(0, preAllocates(id));
	}

	/** Closing an order that processed part of its kits gives back the components' unpicked allocation. */
	public void testCloseReleasesUnpicked() {
		Long id = newDoc();
		processDocManager.addProcessDocDetail(id, line(kit, 5));
		processDocManager.activeProcessDoc(Collections.singletonList(id));
		processDocManager.allocate(Collections.singletonList(id));
		// Nothing is processed yet, so closing leaves the order ALLOCATED.
		processDocManager.close(Collections.singletonList(id));
		assertEquals("ALLOCATED 5.0/5.0/0.0/0.0", doc(id));

		pick(task(id, c2), c2, 5);
		pick(task(id, c1), c1, 4);
		processDocManager.process(id, Collections.singletonMap(lineId(id), Arrays.asList("2")));
		// 20 − 4 picked = 16 C1 left in the store, of which 6 are still queued for the order.
		assertEquals("16.0(6.0)", stock(store, c1));
		processDocManager.close(Collections.singletonList(id));
		assertEquals("CLOSE 5.0/5.0/2.0/2.0", doc(id));
		// Closing frees those 6, and C1's allocated quantity falls to the 4 already picked.
		assertEquals("16.0(0.0)", stock(store, c1));
		assertEquals("C1=10.0/4.0/4.0/4.0 C2=5.0/5.0/5.0/2.0", bom(id));
	}

	/** A pick confirmed from another pallet of the store moves the stock of the pallet scanned, not the task's. */
	public void testPickFromScannedPallet() {
		// The store now holds 20 loose C1 from setUp plus these two pallets of 5 each.
		String p1 = pallet(c1, 5), p2 = pallet(c1, 5);
		Long id = newDoc();
		processDocManager.addProcessDocDetail(id, line(kit, 1));
		processDocManager.activeProcessDoc(Collections.singletonList(id));
		processDocManager.allocate(Collections.singletonList(id));
		Long c1Task = task(id, c1);
		// Allocation planned the C1 task on the first pallet.
		assertEquals(p1, first("select t.srcLP.LP from Task t where t.id = :p0", c1Task));
		processDocManager.pickConfirm(c1Task, store.getId(), p2, null, c1.getMinPackageUnit().getId(), 2, null);
		assertEquals(5.0, onPallet(store, p1));
		assertEquals(3.0, onPallet(store, p2));
		// 20 + 5 + 5 − 2 = 28 C1 stay in the store after the pick moves 2 from p2.
		assertEquals("28.0(0.0)", stock(store, c1));
		assertEquals("2.0(0.0)", stock(processLoc, c1));
	}
}
