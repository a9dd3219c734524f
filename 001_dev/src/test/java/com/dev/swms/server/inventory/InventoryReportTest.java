package com.dev.swms.server.inventory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.commons.lang.time.DateUtils;

import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.Position;
import com.dev.swms.server.model.base.PositionDetail;
import com.dev.swms.server.model.base.Stowage;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.model.inventory.InventoryLog;
import com.dev.swms.server.model.inventory.ProductInventory;
import com.dev.swms.server.model.inventory.StorageDaily;

/** Daily balance, product stock for the transport system, import, random stock, page helpers. */
public class InventoryReportTest extends InventoryTestCase {

	/** The day's balance of the item's lot: previous, in, out, transferred out, left. */
	private String daily(Date day) {
		// Exactly one balance row may exist for the warehouse, lot and day, so a day that is
		// computed twice must be replaced, not added again.
		List<StorageDaily> rows = find("from StorageDaily d where d.warehouse.id = :p0 and d.itemKey.id = :p1"
				+ " and d.computeDate = :p2", warehouse.getId(), itemKey.getId(), day);
		assertEquals(1, rows.size());
		StorageDaily d = rows.get(0);
		// The values are doubles and outgoing quantities are negative, e.g. "100.0 0.0 -30.0 -5.0
		// 65.0": 100 - 30 - 5 = 65.
		return d.getPreviousQuantity() + " " + d.getInQuantity() + " " + d.getOutQuantity() + " "
				+ d.getCompanyTransOutQuantity() + " " + d.getLeftQuantity();
	}

	/**
	 * 100 received two days ago; today 30 shipped and 5 passed to another owner. A day computed after a day
	 * left out starts from the last balance; reCompute fills every day up to today, replacing what was there.
	 */
	public void testComputeAndReCompute() {
		Item otherItem = transferTarget();
		Long inv = receive(a, 100);
		// Midnight of each day, so the dates equal the computeDate the compute stores and the
		// query of daily matches it.
		Calendar day = DateUtils.truncate(Calendar.getInstance(), Calendar.DATE);
		final Date today = day.getTime();
		day.add(Calendar.DATE, -1);
		final Date yesterday = day.getTime();
		day.add(Calendar.DATE, -1);
		final Date twoDaysAgo = day.getTime();
		// Back-dates the warehouse's logs, which at this point hold only the receipt, so the 100
		// fall two days ago; the shipment and the transfer below stay on today.
		tx(() -> {
			for (Object log : commonDao.findByQuery("from InventoryLog l where l.warehouse.id = :w", new String[] { "w" },
					new Object[] { warehouse.getId() })) {
				((InventoryLog) log).setOccurTime(twoDaysAgo);
			}
		});
		// The shipment names the stock by its storage date, so the date is read from the row
		// before shipping.
		final Date stored = inventory(a, "").getStorageDate();
		tx(() -> inventoryManager.ship(a.getId(), commonDao.load(ItemKey.class, itemKey.getId()), 30, each.getId(), null,
				"", stored, code, code, null));
		// 5 of the 70 still free pass to the other owner; this is the transferred-out figure of
		// today.
		inventoryManager.companyTrans(inv, otherItem.getCompany().getId(), 5);

		inventoryManager.compute(twoDaysAgo, warehouse.getId());
		assertEquals("0.0 100.0 0.0 0.0 100.0", daily(twoDaysAgo));
		// Yesterday is left out, yet today still starts from 100, the balance of the last computed
		// day.
		inventoryManager.compute(new Date(), warehouse.getId());
		assertEquals("100.0 0.0 -30.0 -5.0 65.0", daily(today));

		// Rebuilds every day from two days ago through today; yesterday has no movement and
		// carries 100 over, and today's row is replaced, since daily allows only one.
		inventoryManager.reCompute(twoDaysAgo, warehouse);
		assertEquals("0.0 100.0 0.0 0.0 100.0", daily(twoDaysAgo));
		assertEquals("100.0 0.0 0.0 0.0 100.0", daily(yesterday));
		assertEquals("100.0 0.0 -30.0 -5.0 65.0", daily(today));
	}

	/** The stock summed in EA per warehouse, owner, product and lot, for the conditions that match. */
	public void testProductStock() {
		// Receive takes its quantity in EA whatever the unit, so B holds 24 EA, not 24 boxes.
		receive(a, 10);
		receive(b, itemKey, 24, box);
		// called inside the transaction of its caller (interfaceLogManager.inventoryResponse)
		List<ProductInventory> rows = inTransaction(s -> inventoryManager.getProductInventories(Arrays.asList(
				code + "|" + code + "|" + code + "|" + itemKey.getLot(), code + "|" + code + "|NONE"), code));
		// The key ending in NONE finds no stock and adds no row; the other key's stock at A and B
		// comes back summed as one row.
		assertEquals(1, rows.size());
		ProductInventory row = rows.get(0);
		assertEquals(code, row.getCustomer());
		assertEquals(code, row.getProduct());
		assertEquals(itemKey.getLot(), row.getLot());
		// 10 at A + 24 at B = 34 EA.
		assertEquals(34.0, row.getQuantity());
	}

	/** Rows make the item, its units, a pallet and the stock; an unknown location stops the import, which keeps no row. */
	public void testImportOpeningStock() throws Exception {
		// The header is the first sheet row. A's code is given in lower case and still finds A;
		// the NOWHERE row is the third sheet row, as the message below says.
		String[][] rows = { { "owner", "item", "unit", "figure", "qty", "date", "location", "soi", "name", "weight", "volume" },
				{ code, code + "N", "BOX", "12", "2", "26-01-15", a.getCode().toLowerCase(), "S1", "box", "1.5", "0.2" },
				{ code, code + "N", "BOX", "12", "1", "26-01-15", "NOWHERE", "S2", "box", "1", "1" },
				{ code, code + "N", "BOX", "12", "3", "26-01-15", b.getCode(), "S3", "box", "1", "1" } };
		final File file = workbook(rows);
		fails("3行库位代码NOWHERE不存在!", () -> inventoryManager.importInv(file));
		// The failure keeps neither the good row before it nor the one after it.
		assertNull(inventory(a, ""));
		assertNull(inventory(b, ""));

		// The header and the first good row only.
		inventoryManager.importInv(workbook(new String[][] { rows[0], rows[1] }));
		// The import adds a PCS unit besides BOX; ordered by figure, PCS comes first.
		List<Object[]> units = find("select p.unit, p.convertFigure from PackageUnit p where p.item.code = :p0"
				+ " and p.item.company.id = :p1 order by p.convertFigure", code + "N", owner.getId());
		assertEquals("PCS", units.get(0)[0]);
		assertEquals("BOX", units.get(1)[0]);
		final Inventory imported = inventory(a, "");
		// 2 BOX × 12 = 24 EA.
		assertEquals(24.0, imported.getQtyOfMasterPack());
		assertEquals("S1", imported.getSOI());
		String lp = inTransaction(s -> commonDao.load(Inventory.class, imported.getId()).getLP().getLP());
		// The pallet code begins with code and today's date as yyyyMMdd.
		assertTrue(lp, lp.startsWith(code + new SimpleDateFormat("yyyyMMdd").format(new Date())));
		// One adjust log only: the failed import wrote none.
		assertEquals("INVENTORY_ADJUST+24.0", logs());
	}

	/**
	 * Every value becomes a text cell at (column, row) of the first sheet; the file goes when the
	 * JVM exits.
	 */
	private File workbook(String[][] rows) throws Exception {
		File file = File.createTempFile(code, ".xls");
		file.deleteOnExit();
		WritableWorkbook book = Workbook.createWorkbook(file);
		WritableSheet sheet = book.createSheet("inventory", 0);
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < rows[r].length; c++) {
				sheet.addCell(new Label(c, r, rows[r][c]));
			}
		}
		// jxl writes the content on write(); close only releases the file.
		book.write();
		book.close();
		return file;
	}

	/** A location of a position named as an item's large class gets random stock of that item. */
	public void testRandomStock() {
		// The position reaches the new location through the zone of its PositionDetail; the
		// location's stowage takes no pallets but a large volume and quantity.
		Location bulk = inTransaction(s -> {
			commonDao.load(Item.class, item.getId()).setLargeClass(code);
			Position position = EntityFactory.getEntity(Position.class);
			position.setWarehouse(warehouse);
			position.setCode(code);
			position.setName(code);
			commonDao.store(position);
			PositionDetail detail = EntityFactory.getEntity(PositionDetail.class);
			detail.setPosition(position);
			detail.setZone(zone);
			commonDao.store(detail);
			Stowage loose = stowage("V", 0);
			loose.setVolume(100);
			loose.setQuantity(1000000);
			return location(code + "V", "STORAGE", loose);
		});
		inventoryManager.autoCreateInventory();
		// The amount is random, so only that some stock arrived is checked.
		assertTrue(qty(bulk, "") > 0);
	}

	/** The minimum unit and the quantity in it of a stock row. */
	public void testPageHelpers() {
		// 24 EA booked with the BOX unit; the page helpers answer the minimum unit and the
		// quantity as text.
		Long inv = receive(a, itemKey, 24, box);
		Map<String, Object> page = new HashMap<String, Object>();
		page.put("inventory.id", inv);
		assertEquals("EA", inventoryManager.getMinPackageUnitByPageMap(page));
		assertEquals("24.0", inventoryManager.getQuantityByPageMap(page));
	}
}
