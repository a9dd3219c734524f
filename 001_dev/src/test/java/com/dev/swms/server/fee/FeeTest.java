package com.dev.swms.server.fee;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import com.dev.energy.server.model.EntityFactory;
import com.dev.stms.server.model.base.basis.Contract;
import com.dev.stms.server.model.base.basis.ContractRate;
import com.dev.stms.server.model.base.basis.FeeType;
import com.dev.stms.server.model.base.organization.Organization;
import com.dev.stms.server.model.fee.Fee;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.fee.InventoryCount;
import com.dev.swms.server.model.inventory.Stock;
import com.dev.swms.server.model.receiving.ASN;
import com.dev.swms.server.model.receiving.ASNDetail;
import com.dev.swms.server.picking.PickingTestCase;
import com.dev.swms.server.service.base.InputManager;
import com.dev.swms.server.service.fee.InventoryCountManager;
import com.dev.swms.server.service.fee.WmsFeeManager;
import com.dev.swms.server.service.receiving.ASNManager;
import com.dev.swms.server.service.task.AllocateManager;

/**
 * Fees charged on the owner's contracts in the warehouse (the owner is the transport system's balance party
 * through its tmsId), the daily stock snapshot and the contract look-up.
 */
public class FeeTest extends PickingTestCase {

	/**
	 * 86,400,000 ms. It is a long, so daysAgo * DAY is computed in long arithmetic; 3 days is
	 * 259,200,000.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	private WmsFeeManager wmsFeeManager;
	private Organization balance;
	private Contract contract;
	private FeeType storage;
	/**
	 * Numbers the LPs of one test: code-LP1, code-LP2 and so on.
	 */
	private int lps;

	protected void setUp() throws Exception {
		super.setUp();
		wmsFeeManager = bean("wmsFeeManager");
		tx(() -> {
			balance = EntityFactory.getEntity(Organization.class);
			balance.setCode(code);
			commonDao.store(balance);
			// The owner's tmsId points at the balance party, and fees are booked to that party's
			// account.
			commonDao.load(Structure.class, owner.getId()).setTmsId(balance.getId());
			contract = EntityFactory.getEntity(Contract.class);
			contract.setCode(code);
			contract.setBalance(balance);
			contract.setWarehouse(warehouse);
			commonDao.store(contract);
			storage = feeType("仓储费");
		});
	}

	private FeeType feeType(String name) {
		FeeType feeType = EntityFactory.getEntity(FeeType.class);
		feeType.setName(name);
		// With a tax rate of 6, the fee without tax is the total / 1.06.
		feeType.setTaxRate(6);
		commonDao.store(feeType);
		return feeType;
	}

	/** A rate of the contract, priced per unit of weight (or volume, the larger). */
	private ContractRate rate(FeeType feeType, String balanceType, double price, double miles, Double minPrice) {
		ContractRate rate = EntityFactory.getEntity(ContractRate.class);
		rate.setContract(contract);
		rate.setFeeType(feeType);
		rate.setUnit("WEIGHT");
		rate.setBalabceType(balanceType);
		rate.setVehiclePrice(price);
		rate.setMiles(miles);
		rate.setMinPrice(minPrice);
		rate.setPayOrReceive("RECEIVE");
		rate.setWarehouse(warehouse);
		commonDao.store(rate);
		return rate;
	}

	/** Posts quantity EA into the location on a new LP of that weight and volume, stored days ago. */
	private void stockOnLP(Location location, double quantity, double weight, double volume, int daysAgo) {
		tx(() -> {
			Stock lp = EntityFactory.getEntity(Stock.class);
			lp.setWarehouse(location.getWarehouse());
			lp.setLocation(location);
			lp.setLP(code + "-LP" + (++lps));
			lp.setType("PALLET");
			lp.setWeight(weight);
			lp.setVolume(volume);
			commonDao.store(lp);
			// The receipt is dated daysAgo days back, and that date is what storage days are
			// counted from. The item key is reloaded inside this transaction.
			inventoryManager.receiving(location.getId(), commonDao.load(ItemKey.class, itemKey.getId()), quantity,
					each.getId(), lp.getId(), code, "", new Date(System.currentTimeMillis() - daysAgo * DAY), null);
		});
	}

	private List<Fee> fees(String billCode) {
		return find("from Fee f where f.billCode = :p0 order by f.id", billCode);
	}

	/**
	 * Shipping the whole ticket closes it and charges each OUT_BALANCE storage rate: price x the LP's weight (or
	 * volume, the larger) x the days since storage; day rates and other fee types are not charged then. (An LP that
	 * the ticket empties is deleted, so it is charged only while the LP still holds stock.)
	 */
	public void testPickTicketFee() {
		tx(() -> {
			rate(storage, "OUT_BALANCE", 0.5, 0, null);
			rate(storage, "DAY_BALANCE", 9, 0, null);
			// A DAY_BALANCE rate and a rate of another fee type sit beside the charged rate to
			// show that neither is charged on shipping.
			rate(feeType("装卸费"), "OUT_BALANCE", 9, 0, null);
		});
		// 15 EA stocked against a ticket of 10 leaves 5 on the LP. An LP emptied by the ticket is
		// deleted and would not be charged.
		stockOnLP(a, 15, 40, 10, 3);
		Long id = ticket(10);
		pickTicketManager.preAllocate(id);
		((AllocateManager) bean("allocateManager")).pickAllocate(Arrays.asList(id));
		pickTicketManager.pickConfirm(id, worker.getId());
		pickTicketManager.shipConfirm(Arrays.asList(id), new Date());

		String ticketCode = load(com.dev.swms.server.model.shipping.PickTicket.class, id).getCode();
		// Every quantity of the ticket reaches 10 and the ticket closes.
		assertEquals("CLOSE 10.0/10.0/10.0/10.0/10.0", ticketState(id));
		List<Fee> fees = fees(ticketCode);
		assertEquals(1, fees.size());
		Fee fee = fees.get(0);
		assertEquals("PICK_TICKET", fee.getBillObject());
		assertEquals(id, fee.getBillId());
		assertEquals(0.5, fee.getPrice());
		assertEquals(40.0, fee.getQuantity());
		// Weight 40 is larger than volume 10: 0.5 x 40 x 3 days = 60.
		assertEquals(60.0, fee.getTotalFee());
		// 60 / 1.06 is about 56.6.
		assertEquals(60.0 / 1.06, fee.getNoTaxFee(), 1e-9);
		assertEquals("OPEN", fee.getStatus());
		assertEquals(balance.getId(), fee.getAccount().getId());
	}

	/**
	 * A received ASN is charged its DAY_BALANCE storage rates for the days since receipt, at least the rate's
	 * minimum quantity and minimum fee; on closing, receiving charges the automatic inbound rates (minimum quantity).
	 */
	public void testAsnFee() {
		ContractRate auto = inTransaction(s -> {
			rate(storage, "DAY_BALANCE", 2, 30, 100.0);
			// OUT_BALANCE and MONTH_BALANCE rates are present to show the ASN is charged only at
			// DAY_BALANCE.
			rate(storage, "OUT_BALANCE", 9, 0, null);
			rate(storage, "MONTH_BALANCE", 9, 0, null);
			// The miles value acts as the rate's minimum quantity, 25 here and 30 on the
			// DAY_BALANCE rate.
			ContractRate inbound = rate(feeType("入库费"), null, 3, 25, null);
			inbound.setInOrOut("IN");
			inbound.setBeAutoFee(true);
			// Both bill types are made for the owner; the ASN uses PO.
			for (String type : new String[] { "PO", "MV_ASN" }) {
				billType(owner, type, code + type + "-");
			}
			return inbound;
		});
		ASNManager asnManager = bean("asnManager");
		ASN asn = EntityFactory.getEntity(ASN.class);
		asn.setBillType((BillType) find("from BillType b where b.company.id = :p0 and b.code = 'PO'", owner.getId()).get(0));
		asn.setCompany(owner);
		asn.setOrderDate(new Date());
		asnManager.storeASN(asn);
		ASNDetail detail = EntityFactory.getEntity(ASNDetail.class);
		detail.setItem(item);
		detail.setExpectedQuantity(10);
		detail.setWeight(20);
		detail.setVolume(5);
		detail.setLotInfo(new LotInfo());
		asnManager.addASNDetail(asn.getId(), detail, "EA", 1);
		asnManager.activeAll(Arrays.asList(asn.getId()));
		asnManager.confirmReceiving(asn.getId(), new Date(), "", worker.getId(), null);

		List<Fee> fees = fees(asn.getCode());
		assertEquals(1, fees.size());
		// The rate id is kept as "id:price;".
		assertEquals(auto.getId() + ":3.0;", fees.get(0).getRateId());
		assertEquals(25.0, fees.get(0).getQuantity());
		// The ASN's weight of 20 is under the minimum of 25, so 3 x 25 = 75.
		assertEquals(75.0, fees.get(0).getTotalFee());

		wmsFeeManager.computeAsnFee(asn.getId());
		fees = fees(asn.getCode());
		assertEquals(2, fees.size());
		Fee fee = fees.get(1);
		assertEquals("ASN", fee.getBillObject());
		assertEquals(30.0, fee.getQuantity());
		// Weight 20 is raised to the minimum quantity of 30, and 2 x 30 = 60 is raised to the
		// minimum fee of 100.
		assertEquals(100.0, fee.getTotalFee());
		assertEquals("1天", fee.getDescription());
	}

	/** The daily run charges the owner's stock on LPs by SOI at each DAY_BALANCE storage rate of the warehouse
	 * where it lies, for one day (the n-th). */
	public void testWarehouseFee() {
		tx(() -> {
			rate(storage, "DAY_BALANCE", 1.5, 0, null);
			rate(storage, "OUT_BALANCE", 9, 0, null);
		});
		// The quantity charged here is the weight of the two LPs in this warehouse, 8 + 10 = 18,
		// and 1.5 x 18 = 27.
		stockOnLP(a, 4, 8, 12, 2);
		stockOnLP(b, 6, 10, 3, 1);
		Warehouse other = warehouse(code + "-W2");
		// An LP in another warehouse, with weight 50, is left out of this warehouse's fee.
		stockOnLP(inTransaction(s -> dock(other, "RECEIVE")), 5, 50, 5, 1);
		wmsFeeManager.computeWarehouseFee();

		List<Fee> fees = fees(code);
		assertEquals(1, fees.size());
		Fee fee = fees.get(0);
		assertEquals(18.0, fee.getQuantity());
		assertEquals(27.0, fee.getTotalFee());
		assertEquals("第2天", fee.getDescription());
		assertEquals(warehouse.getId(), fee.getWarehouse().getId());
	}

	/** The snapshot counts the warehouse's stock and LPs per owner, fee type and item; a recount replaces it. */
	public void testInventoryCount() {
		tx(() -> commonDao.load(Item.class, item.getId()).setFeeType("PALLET"));
		stockOnLP(a, 10, 1, 1, 0);
		stockOnLP(b, 5, 1, 1, 0);
		stock(a, 3);
		InventoryCountManager inventoryCountManager = bean("inventoryCountManager");
		Date today = new Date();
		// Counting twice on the same day still leaves one row, so the recount replaces the first.
		inventoryCountManager.countInventoty(today);
		inventoryCountManager.countInventoty(today);

		List<InventoryCount> counts = find("from InventoryCount c where c.warehouse.id = :p0", warehouse.getId());
		assertEquals(1, counts.size());
		InventoryCount count = counts.get(0);
		// 10 + 5 on the two LPs, plus 3 stocked without stockOnLP. lpQty counts only the 2 LPs.
		assertEquals(18.0, count.getQuantity());
		assertEquals(Integer.valueOf(2), count.getLpQty());
		assertEquals("PALLET", count.getItemFeeType());
		assertEquals(owner.getId(), count.getCompany().getId());
		assertEquals(item.getId(), count.getItem().getId());
	}

	/** The contracts of a balance party in a warehouse, here one made and one imported; none in another warehouse. */
	public void testGetContract() throws Exception {
		File file = File.createTempFile("contract", ".xls");
		file.deleteOnExit();
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		WritableSheet sheet = workbook.createSheet("sheet", 0);
		String[] row = { code + "-2", "imported", code, "", "", "" };
		for (int c = 0; c < row.length; c++) {
			// jxl counts rows from 0, so this writes the sheet's second row and the first stays
			// empty.
			sheet.addCell(new Label(c, 1, row[c]));
		}
		workbook.write();
		workbook.close();
		((InputManager) bean("inputManager")).importContract(file);

		List<Contract> contracts = wmsFeeManager.getContract(balance.getId(), warehouse.getId());
		// A TreeSet sorts the codes, so the comparison does not depend on the order of the
		// results.
		Set<String> codes = new TreeSet<String>();
		for (Contract c : contracts) {
			codes.add(c.getCode());
		}
		assertEquals("[" + code + ", " + code + "-2]", codes.toString());
		// A second warehouse where the balance party has no contract.
		Long elsewhere = logIn(code + "-W").getId();
		assertTrue(wmsFeeManager.getContract(balance.getId(), elsewhere).isEmpty());
	}
}
