/*
 * Tests how AsnManager handles an ASN: storing the header, adding, editing and removing lines with
 * their totals, status changes, receipt planning, vehicle arrival and departure, and the look-ups
 * of the receiving pages. Each test builds ASNs with the helpers of ReceivingTestCase, calls the
 * manager, then reloads the entities to check them. When associations must be read after loading,
 * the work happens inside inTransaction, and the line helper touches the unit and the item there
 * so that both can be read afterwards.
 */
package com.dev.swms.server.receiving;

import java.util.Arrays;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Worker;
import com.dev.swms.server.model.receiving.ASN;
import com.dev.swms.server.model.receiving.ASNDetail;

/** ASN header, lines, status changes and receipt planning. */
public class ASNTest extends ReceivingTestCase {

	/** A new ASN gets a code of its bill type, this warehouse, OPEN and the receiving dock; an edit copies the header. */
	public void testStoreASN() {
		ASN asn = newASN("PO");
		ASN stored = load(ASN.class, asn.getId());
		// The code is made of the bill type code, the company id and a sequence, e.g. "PO-<company
		// id>-…".
		assertTrue(stored.getCode().startsWith("PO-" + company.getId() + "-"));
		assertEquals("OPEN", stored.getStatus());
		assertEquals(warehouse.getId(), stored.getWarehouse().getId());
		assertEquals(dock.getId(), stored.getDock().getId());

		stored.setFromName("supplier");
		stored.setVehicle("A-123");
		stored.setDescription("edited");
		// The edited header is passed back through storeASN; the dock chosen at creation must
		// survive the edit.
		asnManager.storeASN(stored);
		ASN edited = load(ASN.class, asn.getId());
		assertEquals("supplier", edited.getFromName());
		assertEquals("A-123", edited.getVehicle());
		assertEquals("edited", edited.getDescription());
		assertEquals(dock.getId(), edited.getDock().getId());
	}

	/** A new ASN without a dock needs a receiving location in the warehouse. */
	public void testStoreASNWithoutReceivingLocation() {
		inTransaction(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				((Location) commonDao.load(Location.class, dock.getId())).setType("STORAGE");
				return null;
			}
		});
		fails("loc.add.Error", () -> newASN("PO"));
	}

	/** Lines take an existing unit or make the unit on the fly, number themselves, and keep the header totals. */
	public void testLines() {
		ASN asn = newASN("PO");
		// The arguments are unit, convert figure, quantity, weight, volume and lot: 2 BOX of 12,
		// weighing 30, volume 6, lot L1.
		addLine(asn, "BOX", 12, 2, 30, 6, "L1");
		ASN stored = addLine(asn, "PCS", 1, 5, 10, 2, "L2");
		// 24 + 5 = 29 in master units, while expectQuantity sums the entered quantities 2 + 5 = 7;
		// weight 30 + 10 = 40 and volume 6 + 2 = 8.
		assertEquals(29d, stored.getExpectedQuantity());
		assertEquals(7d, stored.getExpectQuantity());
		assertEquals(40d, stored.getTotalweight());
		assertEquals(8d, stored.getTotalVolume());
		// The first BOX line made the unit with a convert figure of 12, and the item has exactly
		// one such unit.
		List<?> boxes = find("from PackageUnit p where p.item.id = :p0 and p.unit = 'BOX'", item.getId());
		assertEquals(1, boxes.size());
		assertEquals(12, ((PackageUnit) boxes.get(0)).getConvertFigure());
		ASNDetail box = line(asn, 1);
		assertEquals("BOX", box.getPackageUnit().getUnit());
		assertEquals(24d, box.getExpectedQtyOfMasterUnit());
		// Average weight per box: 30 / 2 = 15.
		assertEquals(15d, box.getAvgWeight());
		assertEquals(pcs.getId(), line(asn, 2).getPackageUnit().getId());

		// edit line 1 to 3 boxes
		box.setExpectedQuantity(3);
		box.setWeight(45);
		box.setVolume(9);
		asnManager.addASNDetail(asn.getId(), box, "BOX", 12);
		stored = load(ASN.class, asn.getId());
		assertEquals(41d, stored.getExpectedQuantity());
		assertEquals(55d, stored.getTotalweight());
		assertEquals(36d, line(asn, 1).getExpectedQtyOfMasterUnit());

		asnManager.removeASNDetail(asn.getId(), Arrays.asList(line(asn, 2).getId()));
		stored = load(ASN.class, asn.getId());
		assertEquals(36d, stored.getExpectedQuantity());
		assertEquals(45d, stored.getTotalweight());
		assertEquals(1, find("from ASNDetail d where d.asn.id = :p0", asn.getId()).size());
	}

	/** A line needs a positive quantity and may not be edited into another line. */
	public void testLineErrors() {
		final ASN asn = newASN("PO");
		fails("docDetail.add.quantityError", () -> addLine(asn, "PCS", 1, 0, 0, 0, null));
		addLine(asn, "PCS", 1, 5, 10, 2, "L1");
		addLine(asn, "PCS", 1, 5, 10, 2, "L2");
		final ASNDetail second = line(asn, 2);
		second.getLotInfo().setPropC5("L1");
		fails("docDetail.add.uniqueError", () -> asnManager.addASNDetail(asn.getId(), second, "PCS", 1));
	}

	/** Activate (needs lines), inactivate, cancel and delete only from the states that allow it. */
	public void testStatusChanges() {
		ASN empty = newASN("PO");
		ASN asn = addLine(newASN("PO"), "PCS", 1, 10, 20, 5, null);
		// Activation skips the empty ASN without failing and activates only the one with a line.
		asnManager.activeAll(Arrays.asList(empty.getId(), asn.getId()));
		assertEquals("OPEN", load(ASN.class, empty.getId()).getStatus());
		assertEquals("ACTIVE", load(ASN.class, asn.getId()).getStatus());

		// Neither cancel nor delete acts on an ACTIVE ASN; the status is still ACTIVE afterwards.
		asnManager.cancelAll(Arrays.asList(asn.getId()));
		asnManager.deleteAll(Arrays.asList(asn.getId()));
		assertEquals("ACTIVE", load(ASN.class, asn.getId()).getStatus());

		asnManager.inactiveAll(Arrays.asList(asn.getId()));
		assertEquals("OPEN", load(ASN.class, asn.getId()).getStatus());
		asnManager.cancelAll(Arrays.asList(asn.getId()));
		assertEquals("CANCEL", load(ASN.class, asn.getId()).getStatus());

		// An OPEN ASN can be deleted.
		asnManager.deleteAll(Arrays.asList(empty.getId()));
		assertNull(load(ASN.class, empty.getId()));
	}

	/** Receipt planning sets dock and window of an OPEN ASN only. */
	public void testWillReceive() {
		final Location otherDock = inTransaction(new TransactionCallback<Location>() {
			public Location doInTransaction(TransactionStatus status) {
				Location l = EntityFactory.getEntity(Location.class);
				l.setWarehouse(warehouse);
				l.setCode("DOCK2");
				l.setType("RECEIVE");
				commonDao.store(l);
				return l;
			}
		});
		final ASN asn = newASN("PO");
		// A window that starts an hour from now and lasts one hour.
		final Date from = new Date(System.currentTimeMillis() + 3600000L);
		final Date to = new Date(from.getTime() + 3600000L);
		asnManager.willReceive(Arrays.asList(asn.getId()), otherDock.getId(), from, to);
		ASN planned = load(ASN.class, asn.getId());
		assertEquals(otherDock.getId(), planned.getDock().getId());
		assertEquals(from.getTime(), planned.getReceiveDateStart().getTime());
		assertEquals(to.getTime(), planned.getReceiveDateEnd().getTime());

		// Once the ASN is ACTIVE, planning is refused.
		ASN active = activeASN();
		fails("asn.willreceive.error",
				() -> asnManager.willReceive(Arrays.asList(active.getId()), otherDock.getId(), from, to));
	}

	/** Vehicle arrival and departure are recorded with their worker. */
	public void testVehicleInAndOut() {
		ASN asn = activeASN();
		// Records arrival (store type INPUT), then below departure (OUTPUT), each with its date
		// and worker.
		asnManager.input(asn.getId(), "A-123", new Date(), worker.getId());
		ASN in = load(ASN.class, asn.getId());
		assertEquals("INPUT", in.getStoreType());
		assertEquals("A-123", in.getVehicle());
		assertNotNull(in.getInputDate());
		assertEquals(worker.getId(), in.getInputWorker().getId());
		asnManager.output(asn.getId(), new Date(), worker.getId());
		ASN out = load(ASN.class, asn.getId());
		assertEquals("OUTPUT", out.getStoreType());
		assertNotNull(out.getOutputDate());
		assertEquals(worker.getId(), out.getOutputWorker().getId());
	}

	/** The receiving look-ups of the RF and receiving pages. */
	public void testLookUps() {
		final ASN asn = addLine(newASN("PO"), "BOX", 12, 2, 30, 6, null);
		asnManager.activeAll(Arrays.asList(asn.getId()));
		final Long detailId = detailId(asn);
		Map<String, Object> byDetail = new HashMap<String, Object>();
		byDetail.put("asnDetail.id", detailId);

		assertEquals(asn.getId(), asnManager.getASNByCode(asn.getCode()).getId());
		assertNull(asnManager.getASNByCode(asn.getCode() + "-X"));
		assertEquals(detailId, inTransaction(new TransactionCallback<Long>() {
			public Long doInTransaction(TransactionStatus status) {
				return asnManager.getASNDetailByItem(asn.getId(), item.getCode(), 1).getId();
			}
		}));
		PackageUnit box = asnManager.getUnit(detailId);
		assertEquals("BOX", box.getUnit());
		// Before any receipt, the detail look-up reports the 2 boxes in the line's unit; the other
		// look-up returns 2.
		assertEquals("2.0BOX", asnManager.getExpectedQuantityByDetail(byDetail));
		assertEquals(2d, asnManager.getReceivedQuantityByDetail(byDetail));
		// With no asnDetail.id in the map the answer is "0".
		assertEquals("0", asnManager.getExpectedQuantityByDetail(new HashMap<String, Object>()));
		// The stock info stays empty until the unit allows an LP.
		assertEquals("", asnManager.getStockInfoByItemUnit(detailId, "BOX"));
		assertFalse(asnManager.isExistReceiveASN(worker.getUser().getId()));

		// Receives 1 box (weight 15, volume 3), which leaves "1.0BOX" expected.
		asnManager.confirmReceiving(asn.getId(), detailId, new LotInfo(), 1, 15, 3, box.getId(), new Date(), "",
				worker.getId(), null);
		assertEquals("1.0BOX", asnManager.getExpectedQuantityByDetail(byDetail));
		final String group = (String) find("select d.code from ReceivedDoc d where d.asn.id = :p0", asn.getId()).get(0);
		// The received doc code is the ASN code plus today's date as yyyyMMdd.
		assertEquals(asn.getCode() + "-" + new SimpleDateFormat("yyyyMMdd").format(new Date()), group);
		assertEquals(group, asnManager.getReceivedDocByCode(asn.getCode(), group, 0).getCode());
		assertEquals(group, asnManager.getReceivedDocByCode(asn.getCode(), group, 1).getCode());

		// The second box completes the line, after which getASNDetailByItem no longer finds it.
		asnManager.confirmReceiving(asn.getId(), detailId, new LotInfo(), 1, 15, 3, box.getId(), new Date(), "",
				worker.getId(), null);
		assertNull(inTransaction(new TransactionCallback<ASNDetail>() {
			public ASNDetail doInTransaction(TransactionStatus status) {
				return asnManager.getASNDetailByItem(asn.getId(), item.getCode(), 1);
			}
		}));

		inTransaction(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				PackageUnit unit = commonDao.load(PackageUnit.class, box.getId());
				// With LP allowed and a format of 5 per tier by 4 tiers, the stock info reads
				// "5BOX×4层".
				unit.setAllowLP(true);
				unit.getLpFormat1().setTierQty(5);
				unit.getLpFormat1().setStackHighQty(4);
				Worker w = commonDao.load(Worker.class, worker.getId());
				// The worker is put in the dock's zone before the active-ASN check for the
				// worker's user.
				w.setZone(commonDao.load(Location.class, dock.getId()).getZone());
				return null;
			}
		});
		assertEquals("5BOX×4层", asnManager.getStockInfoByItemUnit(detailId, "BOX"));
		// Creates another ACTIVE ASN, after which the check for the worker's user is true.
		activeASN();
		assertTrue(asnManager.isExistReceiveASN(worker.getUser().getId()));
	}

	private ASNDetail line(final ASN asn, final int lineNo) {
		return inTransaction(new TransactionCallback<ASNDetail>() {
			public ASNDetail doInTransaction(TransactionStatus status) {
				ASNDetail d = (ASNDetail) commonDao.findByQueryUniqueResult(
						"from ASNDetail d where d.asn.id = :id and d.lineNo = :no", new String[] { "id", "no" },
						new Object[] { asn.getId(), lineNo });
				// The unit and the item are touched inside the transaction so that callers can
				// read them afterwards.
				d.getPackageUnit().getUnit();
				d.getItem().getCode();
				return d;
			}
		});
	}
}
