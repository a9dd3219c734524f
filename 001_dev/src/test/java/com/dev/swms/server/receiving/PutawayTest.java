/*
 * Tests what happens to received goods: the put-away move doc made from an ASN, closing a partly
 * received ASN, quality inspection, and running the put-away tasks. The tests receive stock at the
 * dock through AsnManager, then check the MoveDoc, ReceivedRecord and Inventory rows reached by
 * HQL. The helper location creates locations in the dock's zone and stowage, and qty reads a
 * single sum, treating null as 0.
 */
package com.dev.swms.server.receiving;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.model.inventory.Task;
import com.dev.swms.server.model.receiving.ASN;
import com.dev.swms.server.model.receiving.MoveDoc;
import com.dev.swms.server.model.receiving.MoveDocDetail;
import com.dev.swms.server.model.receiving.ReceivedRecord;
import com.dev.swms.server.model.rules.CompanyWorkRule;
import com.dev.swms.server.service.receiving.MoveDocManager;
import com.dev.swms.server.service.receiving.PutawayAllocator;

/** The put-away move doc of an ASN, quality inspection of received goods, and running the put-away tasks. */
public class PutawayTest extends ReceivingTestCase {

	/** Received records still at the dock make one MV_ASN move doc, a line per received LP; the ASN goes to PUTAWAY. */
	public void testCreateMoveDocByASN() {
		ASN asn = addLine(newASN("PO"), "PCS", 1, 10, 20, 5, null);
		asnManager.activeAll(Arrays.asList(asn.getId()));
		// Two receipts of 3 and 2 each give a received record on its own LP, so the move doc plans
		// 5 in two lines.
		receive(asn, 3);
		receive(asn, 2);
		asnManager.createMoveDocByASN(Arrays.asList(asn.getId()));

		assertEquals("PUTAWAY", load(ASN.class, asn.getId()).getStatus());
		MoveDoc moveDoc = moveDoc(asn);
		assertEquals("OPEN", moveDoc.getStatus());
		assertEquals("MV_ASN", moveDoc.getBillType().getCode());
		assertEquals(company.getId(), moveDoc.getBillType().getCompany().getId());
		assertEquals("PO", moveDoc.getAsnType().getCode());
		assertEquals(5d, moveDoc.getPlanQuantity());
		assertEquals(2, moveDoc.getDetails().size());
		for (MoveDocDetail detail : moveDoc.getDetails()) {
			assertEquals(dock.getId(), detail.getSrcLoc().getId());
			assertEquals(asn.getCode(), detail.getSOI());
			ReceivedRecord record = (ReceivedRecord) find("from ReceivedRecord r where r.lp.id = :p0",
					detail.getSrcLP().getId()).get(0);
			// Each line plans the record's master-unit quantity, and the record keeps the move
			// doc's code.
			assertEquals(record.getReceivedQuantityMU(), detail.getPlanQuantityOfMU());
			assertEquals(moveDoc.getCode(), record.getMoveDocCode());
		}

		// nothing left to move: no second move doc
		asnManager.createMoveDocByASN(Arrays.asList(asn.getId()));
		// Only one move doc exists for the ASN code.
		assertEquals(1, find("from MoveDoc m where m.relateBillCode = :p0", asn.getCode()).size());
	}

	/** receiveOver makes the move doc of a partly received ASN and closes it; the owner needs an MV_ASN bill type. */
	public void testReceiveOver() {
		ASN asn = addLine(newASN("PO"), "PCS", 1, 10, 20, 5, null);
		asnManager.activeAll(Arrays.asList(asn.getId()));
		receive(asn, 4);
		// 4 of the expected 10 received: receiveOver closes the ASN and plans only the 4 that were
		// received.
		asnManager.receiveOver(Arrays.asList(asn.getId()));
		assertEquals("CLOSE", load(ASN.class, asn.getId()).getStatus());
		assertEquals(4d, moveDoc(asn).getPlanQuantity());

		final ASN other = addLine(newASN("PO"), "PCS", 1, 10, 20, 5, null);
		asnManager.activeAll(Arrays.asList(other.getId()));
		receive(other, 4);
		final BillType mvAsn = billType("MV_ASN");
		inTransaction(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				// Renaming the MV_ASN bill type leaves the owner without one, so making the move
				// doc fails.
				commonDao.load(BillType.class, mvAsn.getId()).setCode("MV_ASN_OLD");
				return null;
			}
		});
		fails("createMoveDocByASN.billType.null",
				() -> asnManager.createMoveDocByASN(Arrays.asList(other.getId())));
	}

	/** An owner with ASN inspection receives into status 质检, and inspection moves goods to the QUALITY location. */
	public void testAsnQuality() {
		final ASN asn = activeASN();
		final Map<Long, List<Object>> none = new HashMap<Long, List<Object>>();
		// Refused while the owner's work rule has no ASN inspection, even when no quantities are
		// given.
		fails("company.is.not.asnQuality", () -> asnManager.asnQuality(asn, none));
		inTransaction(new TransactionCallback<Object>() {
			// Switches on ASN inspection in the owner's work rule for this warehouse.
			public Object doInTransaction(TransactionStatus status) {
				((CompanyWorkRule) commonDao.findByQueryUniqueResult(
						"from CompanyWorkRule r where r.company.id = :c and r.warehouse.id = :w",
						new String[] { "c", "w" }, new Object[] { company.getId(), warehouse.getId() }))
						.setBeAsnQuality(true);
				return null;
			}
		});
		asnManager.confirmReceiving(asn.getId(), new Date(), "", worker.getId(), null);
		// With inspection on, the whole ASN ends RECEIVED rather than CLOSE and gets no move doc.
		assertEquals("RECEIVED", load(ASN.class, asn.getId()).getStatus());
		assertTrue(find("from MoveDoc m where m.relateBillCode = :p0", asn.getCode()).isEmpty());
		Inventory received = (Inventory) find("from Inventory i where i.location.id = :p0", dock.getId()).get(0);
		assertEquals("质检", received.getStatus());

		// Maps the inventory id to a list holding the quantity to inspect, given as the text "4".
		final Map<Long, List<Object>> four = Collections.singletonMap(received.getId(), (List<Object>) new ArrayList<Object>(
				Arrays.asList("4")));
		// No QUALITY location exists yet.
		fails("quality.location.none", () -> asnManager.asnQuality(asn, four));
		Location quality = location("QC", "QUALITY");
		final Map<Long, List<Object>> eleven = Collections.singletonMap(received.getId(),
				(List<Object>) new ArrayList<Object>(Arrays.asList("11")));
		// 11 is more than the 10 received.
		fails("quality.quantity.error", () -> asnManager.asnQuality(asn, eleven));

		asnManager.asnQuality(asn, four);
		// 4 move to the QUALITY location and 10 − 4 = 6 stay at the dock, and the record shows 4
		// inspected.
		assertEquals(4d, qty("select sum(i.qtyOfMasterPack) from Inventory i where i.location.id = :p0", quality.getId()));
		assertEquals(6d, qty("select sum(i.qtyOfMasterPack) from Inventory i where i.location.id = :p0", dock.getId()));
		assertEquals(4d, ((ReceivedRecord) find("from ReceivedRecord r where r.asn.id = :p0", asn.getId()).get(0))
				.getQualityQty());
	}

	/** The put-away tasks of the ASN's move doc are run to their end for the worker of the current user. */
	public void testAsnMoveTo() {
		// 2 boxes of 12 each, that is 24 master units to put away.
		final ASN asn = addLine(newASN("PO"), "BOX", 12, 2, 30, 6, null);
		asnManager.activeAll(Arrays.asList(asn.getId()));
		asnManager.confirmReceiving(asn.getId(), new Date(), "", worker.getId(), null);
		final Location storage = location("S-01", "STORAGE");
		final Task task = inTransaction(new TransactionCallback<Task>() {
			public Task doInTransaction(TransactionStatus status) {
				MoveDoc moveDoc = (MoveDoc) commonDao.findByQueryUniqueResult(
						"from MoveDoc m where m.relateBillCode = :c", new String[] { "c" }, new Object[] { asn.getCode() });
				MoveDocDetail detail = moveDoc.getDetails().iterator().next();
				((PutawayAllocator) bean("putawayAllocator")).manualAllocatebyLocation(detail,
						commonDao.load(Location.class, storage.getId()), detail.getPackageUnit(), 2);
				return detail.getTasks().iterator().next();
			}
		});
		// one box is moved by hand, the other by the ASN's put-away run
		((MoveDocManager) bean("moveDocManager")).taskMove(task, worker.getId(), storage.getId(),
				task.getPackageUnit().getId(), 1);
		// Runs the rest of the ASN's put-away for the worker of the current user.
		asnManager.asnMoveTo(Arrays.asList(asn.getId()));

		// Both boxes have been moved: 2 × 12 = 24 to storage, and none remain at the dock.
		assertEquals(24d, load(Task.class, task.getId()).getMovedQuantityMU());
		assertEquals(24d, qty("select sum(i.qtyOfMasterPack) from Inventory i where i.location.id = :p0", storage.getId()));
		assertEquals(0d, qty("select sum(i.qtyOfMasterPack) from Inventory i where i.location.id = :p0", dock.getId()));
	}

	private void receive(ASN asn, double quantity) {
		// Receives the quantity in pcs on the ASN's line, with no lot, weight or volume.
		asnManager.confirmReceiving(asn.getId(), detailId(asn), new LotInfo(), quantity, 0, 0, pcs.getId(), new Date(),
				"", worker.getId(), null);
	}

	private MoveDoc moveDoc(final ASN asn) {
		return inTransaction(new TransactionCallback<MoveDoc>() {
			public MoveDoc doInTransaction(TransactionStatus status) {
				MoveDoc moveDoc = (MoveDoc) commonDao.findByQueryUniqueResult(
						"from MoveDoc m where m.relateBillCode = :c", new String[] { "c" }, new Object[] { asn.getCode() });
				// Touches the associations inside the transaction so that the tests can read them
				// afterwards.
				moveDoc.getBillType().getCompany().getId();
				moveDoc.getAsnType().getCode();
				for (MoveDocDetail d : moveDoc.getDetails()) {
					d.getSrcLoc().getId();
					d.getSrcLP().getId();
				}
				return moveDoc;
			}
		});
	}

	/** A location of the type beside the dock (same zone and stowage). */
	private Location location(final String code, final String type) {
		return inTransaction(new TransactionCallback<Location>() {
			public Location doInTransaction(TransactionStatus status) {
				Location d = commonDao.load(Location.class, dock.getId());
				Location l = EntityFactory.getEntity(Location.class);
				l.setWarehouse(d.getWarehouse());
				// The same zone and stowage as the dock, with mixed items and lots allowed.
				l.setZone(d.getZone());
				l.setStowage(d.getStowage());
				l.setCode(code);
				l.setType(type);
				l.setMixItem(true);
				l.setMixLot(true);
				commonDao.store(l);
				return l;
			}
		});
	}

	private double qty(String hql, Object... values) {
		Object value = find(hql, values).get(0);
		// A sum over no rows is null and is read as 0.
		return value == null ? 0d : ((Number) value).doubleValue();
	}
}
