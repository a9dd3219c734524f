/*
 * Tests receiving against an ASN: the whole ASN, chosen lines, or a single line in a chosen unit
 * and lot, receiving from a CSV file, and reversing receipts. Each receipt is checked against the
 * stock at the dock, the received records, the purchase order that shares the ASN's code, the
 * put-away move doc and, for a complete ASN, an inbound fee. purchaseOrder and autoFeeRate build
 * that order and the automatic rate in their own transactions before the receipt, and records and
 * sum read results back.
 */
package com.dev.swms.server.receiving;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

import com.dev.energy.server.model.EntityFactory;
import com.dev.stms.server.model.base.basis.Contract;
import com.dev.stms.server.model.base.basis.ContractRate;
import com.dev.stms.server.model.base.basis.FeeType;
import com.dev.stms.server.model.base.organization.Organization;
import com.dev.stms.server.model.fee.Fee;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.receiving.ASN;
import com.dev.swms.server.model.receiving.ASNDetail;
import com.dev.swms.server.model.receiving.MoveDoc;
import com.dev.swms.server.model.receiving.ReceivedRecord;
import com.dev.swms.server.model.receiving.ReceivingDoc;
import com.dev.swms.server.model.receiving.ReceivingDocDetail;
import com.dev.swms.server.model.rules.LotRule;

/** Receiving against an ASN, from a CSV file, reversing it, and the purchase order it updates. */
public class ReceiveTest extends ReceivingTestCase {

	/**
	 * Whole ASN: stock on an LP of the sequence, a record, the purchase order closed; the complete ASN
	 * gets its put-away move doc, closes and is charged its automatic inbound fee.
	 */
	public void testConfirmReceivingAll() {
		final ASN asn = activeASN();
		// The purchase order takes the ASN's code and expects 10, the amount the ASN delivers.
		final Long poId = purchaseOrder(asn.getCode(), 10);
		final Long rateId = autoFeeRate();
		// Receives every line of the ASN at once.
		asnManager.confirmReceiving(asn.getId(), new Date(), "", worker.getId(), null);

		ASN received = load(ASN.class, asn.getId());
		assertEquals("CLOSE", received.getStatus());
		assertEquals(10d, received.getReceivedQuantity());
		ReceivedRecord record = records(asn).get(0);
		assertEquals(10d, record.getReceivedQuantityMU());
		assertEquals(20d, record.getReceivedWeight());
		assertEquals(worker.getId(), record.getWorker().getId());
		assertEquals(dock.getId(), record.getLocation().getId());
		String lp = record.getLp().getLP();
		// The LP is the warehouse code, then today's yyyyMMdd, then four digits.
		assertTrue(lp, lp.matches(warehouse.getCode() + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "\\d{4}"));
		assertEquals(10d, sum("select sum(i.quantity) from Inventory i where i.location.id = :p0 and i.LP.LP = :p1",
				dock.getId(), lp));
		// The receipt writes RECEIVING inventory log entries against the ASN code, adding up to
		// 10.
		assertEquals(10d, sum("select sum(l.occurQuantity) from InventoryLog l where l.logType = 'RECEIVING'"
				+ " and l.relatedBill = :p0", asn.getCode()));
		assertNotNull(find("from ReceivedDoc d where d.asn.id = :p0", asn.getId()).get(0));

		MoveDoc moveDoc = (MoveDoc) find("from MoveDoc m where m.relateBillCode = :p0", asn.getCode()).get(0);
		assertEquals(record.getMoveDocCode(), moveDoc.getCode());
		assertEquals("OPEN", moveDoc.getStatus());

		ReceivingDoc po = load(ReceivingDoc.class, poId);
		assertEquals("CLOSE", po.getStatus());
		assertEquals(10d, po.getReceivedQuantity());

		Fee fee = (Fee) find("from Fee f where f.billCode = :p0", asn.getCode()).get(0);
		// A rate of 3 charged on a weight of 20 gives 20 × 3 = 60.
		assertEquals(20d, fee.getQuantity());
		assertEquals(60d, fee.getTotalFee());
		// The fee's rate id begins with the contract rate's id followed by ":".
		assertTrue(fee.getRateId().startsWith(rateId + ":"));
	}

	/** Chosen lines: only those lines are received, at the location given; the order stays RECEIVING. */
	public void testConfirmReceivingLines() {
		ASN asn = addLine(newASN("PO"), "PCS", 1, 10, 20, 5, "L1");
		// Two lines of 10 and 4, with a purchase order of 12.
		asn = addLine(asn, "PCS", 1, 4, 8, 2, "L2");
		asnManager.activeAll(Arrays.asList(asn.getId()));
		Long poId = purchaseOrder(asn.getCode(), 12);
		Long first = (Long) find("select d.id from ASNDetail d where d.asn.id = :p0 and d.lineNo = 1", asn.getId()).get(0);
		asnManager.confirmReceiving(asn.getId(), Arrays.asList(first), new Date(), "", worker.getId(), dock.getId());

		ASN received = load(ASN.class, asn.getId());
		assertEquals("RECEIVING", received.getStatus());
		assertEquals(10d, received.getReceivedQuantity());
		assertEquals(1, records(asn).size());
		assertEquals(first, records(asn).get(0).getAsnDetail().getId());
		// The ASN is not complete, so it gets no move doc yet.
		assertTrue(find("from MoveDoc m where m.relateBillCode = :p0", asn.getCode()).isEmpty());
		ReceivingDoc po = load(ReceivingDoc.class, poId);
		assertEquals("RECEIVING", po.getStatus());
		// The purchase order has 10 of 12 and stays RECEIVING.
		assertEquals(10d, po.getReceivedQuantity());
	}

	/** A receipt beyond the purchase order's line is refused as a whole. */
	public void testPurchaseOrderOverReceipt() {
		final ASN asn = activeASN();
		Long poId = purchaseOrder(asn.getCode(), 8);
		// 10 received against a purchase order of 8 is refused, and the checks that follow show
		// nothing was kept.
		fails("receiving.quantity.error",
				() -> asnManager.confirmReceiving(asn.getId(), new Date(), "", worker.getId(), null));
		assertEquals("ACTIVE", load(ASN.class, asn.getId()).getStatus());
		assertTrue(records(asn).isEmpty());
		assertEquals(0d, load(ReceivingDoc.class, poId).getReceivedQuantity());
	}

	/** One line, in a chosen unit, with its own lot, weight and volume. */
	public void testConfirmReceivingOneLine() {
		ASN asn = addLine(newASN("PO"), "BOX", 12, 2, 30, 6, null);
		asnManager.activeAll(Arrays.asList(asn.getId()));
		Long detailId = detailId(asn);
		Long boxId = load(ASNDetail.class, detailId).getPackageUnit().getId();
		LotInfo lot = new LotInfo();
		lot.setPropC5("LOT-A");
		// 1 box of lot LOT-A with weight 16 and volume 3: 1 × 12 = 12 master units.
		asnManager.confirmReceiving(asn.getId(), detailId, lot, 1, 16, 3, boxId, new Date(), "", worker.getId(), null);

		ASNDetail detail = load(ASNDetail.class, detailId);
		assertEquals(12d, detail.getReceivedQuantity());
		assertEquals(16d, detail.getReceivedWeight());
		assertEquals(3d, detail.getReceivedVolume());
		ReceivedRecord record = records(asn).get(0);
		assertEquals(1d, record.getReceivedQuantity());
		assertEquals(12d, record.getReceivedQuantityMU());
		assertEquals(12d, sum("select sum(i.qtyOfMasterPack) from Inventory i where i.location.id = :p0"
				+ " and i.itemKeyInventory.itemKey.lotInfo.propC5 = 'LOT-A'", dock.getId()));
		assertEquals("RECEIVING", load(ASN.class, asn.getId()).getStatus());
	}

	/** No more than expected, a dock is needed, and a single-item lot is received one by one. */
	public void testConfirmReceivingErrors() {
		final ASN asn = activeASN();
		final Long detailId = detailId(asn);
		final LotInfo lot = new LotInfo();
		// 11 is more than the 10 expected.
		fails("receiving.quantity.error", () -> asnManager.confirmReceiving(asn.getId(), detailId, lot,
				11, 0, 0, pcs.getId(), new Date(), "", worker.getId(), null));

		ASN noDock = load(ASN.class, asn.getId());
		noDock.setDock(null);
		// The dock is removed from the ASN through storeASN.
		asnManager.storeASN(noDock);
		fails("receiving.dock.error", () -> asnManager.confirmReceiving(asn.getId(), detailId, lot, 1,
				0, 0, pcs.getId(), new Date(), "", worker.getId(), null));

		inTransaction(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				LotRule serialRule = EntityFactory.getEntity(LotRule.class);
				// The lot rule tracks propC2 and the item becomes a single item, so each serial
				// number must be received alone.
				serialRule.setCode(company.getCode());
				serialRule.setName(company.getCode());
				serialRule.getLotRuleComponent().setTrackPropC2(true);
				commonDao.store(serialRule);
				Item single = commonDao.load(Item.class, item.getId());
				single.setSingleItem(true);
				single.setLotRule(serialRule);
				return null;
			}
		});
		final LotInfo serial = new LotInfo();
		serial.setPropC2("SN-1");
		fails("receiving.singleItem.quantity.error", () -> asnManager.confirmReceiving(asn.getId(),
				detailId, serial, 2, 0, 0, pcs.getId(), new Date(), "", worker.getId(), dock.getId()));
	}

	/** The lines of a GBK CSV file (item,qty,lot) are received on the ASN lines of that item and lot. */
	public void testImportReceiveConfirm() throws Exception {
		ASN asn = addLine(newASN("PO"), "PCS", 1, 10, 20, 5, "L1");
		asn = addLine(asn, "PCS", 1, 4, 8, 2, "L2");
		asnManager.activeAll(Arrays.asList(asn.getId()));
		// The extension becomes ".csv-<asn id>".
		File file = File.createTempFile("rcv-", ".csv-" + asn.getId());
		FileOutputStream out = new FileOutputStream(file);
		// The L3 row matches no ASN line and the remark row has only two fields; only the L1 row
		// of 4 is received.
		out.write((item.getCode() + ",4,L1\r\n" + item.getCode() + ",3,L3\r\n备注,行\r\n").getBytes("GBK"));
		out.close();
		asnManager.importReceiveConfirm(file, asn.getId());
		file.delete();

		List<ReceivedRecord> records = records(asn);
		assertEquals(1, records.size());
		assertEquals(4d, records.get(0).getReceivedQuantityMU());
		// Weight and volume follow the line's share: 4 / 10 of 20 = 8, and 4 / 10 of 5 = 2.
		assertEquals(8d, records.get(0).getReceivedWeight());
		assertEquals(2d, records.get(0).getReceivedVolume());
		assertEquals("L1", records.get(0).getAsnDetail().getLotInfo().getPropC5());
		assertEquals("RECEIVING", load(ASN.class, asn.getId()).getStatus());

		final File text = File.createTempFile("rcv-", ".txt-" + asn.getId());
		final Long asnId = asn.getId();
		// A file without a csv extension and a null file are both refused with the same message.
		fails("no.csvfile.exists", () -> asnManager.importReceiveConfirm(text, asnId));
		fails("no.csvfile.exists", () -> asnManager.importReceiveConfirm(null, asnId));
		text.delete();
	}

	/** Reversing a record cancels its open put-away move doc, takes the stock back and lowers the order. */
	public void testReceiveBack() {
		ASN asn = activeASN();
		Long poId = purchaseOrder(asn.getCode(), 10);
		asnManager.confirmReceiving(asn.getId(), new Date(), "", worker.getId(), null);
		ReceivedRecord record = records(asn).get(0);
		// Reverses the single record of the whole-ASN receipt.
		asnManager.receiveBack(Arrays.asList(record.getId()));

		ASN back = load(ASN.class, asn.getId());
		// The ASN returns to ACTIVE with nothing received, and the move doc made for the record is
		// CANCEL.
		assertEquals("ACTIVE", back.getStatus());
		assertEquals(0d, back.getReceivedQuantity());
		assertTrue(records(asn).isEmpty());
		assertEquals(0d, sum("select sum(i.quantity) from Inventory i where i.location.id = :p0", dock.getId()));
		assertEquals("CANCEL", ((MoveDoc) find("from MoveDoc m where m.code = :p0", record.getMoveDocCode()).get(0))
				.getStatus());
		// The purchase order and its line both drop back to 0 received.
		assertEquals(0d, load(ReceivingDoc.class, poId).getReceivedQuantity());
		assertEquals(0d, ((ReceivingDocDetail) find("from ReceivingDocDetail d where d.receivingDoc.id = :p0", poId)
				.get(0)).getReceivedQuantity());
	}

	/** Reversing all records of a partly received ASN; a move doc already worked on may not be reversed. */
	public void testReceiveBackAll() {
		ASN asn = addLine(newASN("PO"), "PCS", 1, 10, 20, 5, null);
		asnManager.activeAll(Arrays.asList(asn.getId()));
		LotInfo lot = new LotInfo();
		asnManager.confirmReceiving(asn.getId(), detailId(asn), lot, 3, 0, 0, pcs.getId(), new Date(), "",
				worker.getId(), null);
		asnManager.confirmReceiving(asn.getId(), detailId(asn), lot, 2, 0, 0, pcs.getId(), new Date(), "",
				worker.getId(), null);
		assertEquals(2, records(asn).size());
		// Reverses both records of the partly received ASN, 3 and 2.
		asnManager.receiveBackAll(asn.getId());
		assertTrue(records(asn).isEmpty());
		assertEquals("ACTIVE", load(ASN.class, asn.getId()).getStatus());
		assertEquals(0d, sum("select sum(i.quantity) from Inventory i where i.location.id = :p0", dock.getId()));

		final ASN moved = activeASN();
		asnManager.confirmReceiving(moved.getId(), new Date(), "", worker.getId(), null);
		final ReceivedRecord record = records(moved).get(0);
		inTransaction(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				((MoveDoc) commonDao.findByQueryUniqueResult("from MoveDoc m where m.code = :c", new String[] { "c" },
						new Object[] { record.getMoveDocCode() })).setStatus("WORKING");
				return null;
			}
		});
		fails("receivedRecord.moveDoc.moved",
				() -> asnManager.receiveBack(Arrays.asList(record.getId())));
	}

	@SuppressWarnings("unchecked")
	private List<ReceivedRecord> records(final ASN asn) {
		return inTransaction(new TransactionCallback<List<ReceivedRecord>>() {
			public List<ReceivedRecord> doInTransaction(TransactionStatus status) {
				List<ReceivedRecord> list = commonDao.findByQuery(
						"from ReceivedRecord r where r.asn.id = :id order by r.id", new String[] { "id" },
						new Object[] { asn.getId() });
				for (ReceivedRecord r : list) {
					// The detail's lot and the LP, when there is one, are touched inside the
					// transaction so that they can be read afterwards.
					r.getAsnDetail().getLotInfo();
					if (r.getLp() != null) {
						r.getLp().getLP();
					}
				}
				return list;
			}
		});
	}

	private double sum(String hql, Object... values) {
		Object value = find(hql, values).get(0);
		return value == null ? 0d : ((Number) value).doubleValue();
	}

	/** A purchase order of the given code with line 1 of the item (the ASN lines name it by PO and line number). */
	private Long purchaseOrder(final String code, final double quantity) {
		return inTransaction(new TransactionCallback<Long>() {
			public Long doInTransaction(TransactionStatus status) {
				ReceivingDoc po = EntityFactory.getEntity(ReceivingDoc.class);
				po.setCode(code);
				po.setWarehouse(warehouse);
				po.setCompany(commonDao.load(Structure.class, company.getId()));
				po.setStatus("ACTIVE");
				po.setReceivingDocDetails(new HashSet<ReceivingDocDetail>());
				ReceivingDocDetail line = EntityFactory.getEntity(ReceivingDocDetail.class);
				line.setItem(item);
				line.setLineNo(1);
				line.setPackageUnit(pcs);
				line.setLotInfo(new LotInfo());
				line.setExpectedQuantity(quantity);
				line.setExpectedQtyOfMasterUnit(quantity);
				po.addReceivingDocDetail(line);
				commonDao.store(po);
				return po.getId();
			}
		});
	}

	/** The owner's inbound contract with an automatic rate of 3 per unit of weight or volume in this warehouse. */
	private Long autoFeeRate() {
		return inTransaction(new TransactionCallback<Long>() {
			public Long doInTransaction(TransactionStatus status) {
				Organization balance = EntityFactory.getEntity(Organization.class);
				balance.setCode(company.getCode());
				commonDao.store(balance);
				// Links the owner to the new organization through tmsId; the contract takes that
				// organization as its balance.
				commonDao.load(Structure.class, company.getId()).setTmsId(balance.getId());
				Contract contract = EntityFactory.getEntity(Contract.class);
				contract.setCode(company.getCode());
				contract.setBalance(balance);
				contract.setWarehouse(warehouse);
				commonDao.store(contract);
				FeeType feeType = EntityFactory.getEntity(FeeType.class);
				feeType.setName("入库费");
				commonDao.store(feeType);
				ContractRate rate = EntityFactory.getEntity(ContractRate.class);
				rate.setContract(contract);
				rate.setFeeType(feeType);
				rate.setInOrOut("IN");
				// An automatic IN rate that is received in this warehouse, priced 3 as its vehicle
				// price.
				rate.setBeAutoFee(true);
				rate.setWarehouse(warehouse);
				rate.setVehiclePrice(3d);
				rate.setPayOrReceive("RECEIVE");
				commonDao.store(rate);
				return rate.getId();
			}
		});
	}
}
