package com.dev.swms.server.wave;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.util.LocalizedMessage;
import com.dev.swms.client.ui.javabean.PT_ALLOCATED;
import com.dev.swms.client.ui.javabean.PT_AVAILABLE;
import com.dev.swms.client.ui.javabean.PT_DETAILS;
import com.dev.swms.client.ui.javabean.PT_INFO;
import com.dev.swms.server.model.base.BoxModel;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.inventory.Task;
import com.dev.swms.server.model.rules.AbcTypeCountRule;
import com.dev.swms.server.model.rules.ItemStorageRule;
import com.dev.swms.server.model.rules.WaveRule;
import com.dev.swms.server.model.shipping.CageInfo;
import com.dev.swms.server.model.shipping.PickTicket;
import com.dev.swms.server.model.shipping.WaveDoc;
import com.dev.swms.server.model.shipping.WaveDocDetail;
import com.dev.swms.server.picking.PickingTestCase;
import com.dev.swms.server.service.shipping.WaveDocManager;
import com.dev.swms.server.service.task.AllocateManager;

/**
 * Waves of pick tickets, from their rules to allocation, picking, sorting to the orders, closing and cages. The
 * warehouse has a staging location and a PKG_NORMAL box model (the BOLs of a closing wave are packed in it).
 */
public class WaveDocTest extends PickingTestCase {

	private WaveDocManager waveDocManager;
	private Location staging;
	private int rules, pallets;

	protected void setUp() throws Exception {
		super.setUp();
		waveDocManager = bean("waveDocManager");
		staging = inTransaction(s -> location("S", "READY"));
		tx(() -> boxModel("PKG_NORMAL", 1000));
	}

	/** A box model of the warehouse of the type and volume. */
	private void boxModel(String type, double volume) {
		BoxModel box = EntityFactory.getEntity(BoxModel.class);
		box.setWarehouse(warehouse);
		box.setCode(code + type);
		box.setName(type);
		box.setType(type);
		box.setVolume(volume);
		box.setWeight(1000);
		box.setDisabled(false);
		commonDao.store(box);
	}

	/** Posts quantity EA of the item into location A on a new pallet; answers the pallet's code. */
	private String pallet(double quantity) {
		String lp = code + "-LP" + (++pallets);
		tx(() -> {
			commonDao.load(Location.class, a.getId()).getStowage().setLpLimit(10);
			receivingOnPallet(a, commonDao.load(ItemKey.class, itemKey.getId()), quantity, each, lp, code);
		});
		return lp;
	}

	/** An ACTIVE ticket of quantity EA with the priority and order date. */
	private Long ticket(double quantity, int priority, Date orderDate) {
		Long id = ticket(quantity);
		tx(() -> {
			PickTicket ticket = commonDao.load(PickTicket.class, id);
			ticket.setPriority(priority);
			ticket.setOrderDate(orderDate);
		});
		return id;
	}

	/** A wave rule of the warehouse: a raw HQL condition, or else today's orders of the priority. */
	private WaveRule rule(String model, String condition, Long priority) {
		WaveRule rule = EntityFactory.getEntity(WaveRule.class);
		rule.setWarehouse(warehouse);
		rule.setWaveCode(code + "W" + (++rules));
		rule.setWorkModel(model);
		rule.setStartTime("08:00");
		rule.setDateType("DAY_TYPE");
		rule.setOrderStartTime("00:00:00");
		rule.setOrderEndTime("23:59:59");
		rule.setSortIndex(priority);
		rule.setWaveRules(condition);
		rule.setCompanyGroupStr("");
		rule.setCustomerGroupStr("");
		tx(() -> commonDao.store(rule));
		return rule;
	}

	private List<WaveDoc> waves(WaveRule rule) {
		return find("from WaveDoc w where w.waveRuleId = :p0 order by w.id", rule.getId());
	}

	/** An OPEN wave (order model) of the tickets, made by its rule; staged at the staging location. */
	private Long wave(Long... ticketIds) {
		String ids = Arrays.toString(ticketIds);
		WaveRule rule = rule("PICK_TICKET_MODEL", "pickTicket.id in (" + ids.substring(1, ids.length() - 1) + ")", null);
		waveDocManager.createWaveDoc(new Date());
		WaveDoc wave = waves(rule).get(0);
		wave.setPrepareGoodsLoc(staging);
		waveDocManager.savePrepareGoodsLoc(wave);
		return wave.getId();
	}

	/** An ACTIVE wave of the tickets, allocated. */
	private Long allocatedWave(Long... ticketIds) {
		Long id = wave(ticketIds);
		waveDocManager.activeWaveDoc(Arrays.asList(id));
		waveDocManager.auto_WD_Allocate(Collections.singletonMap("waveDocId", id));
		return id;
	}

	/** "status order/allocated/picked/split" of a wave. */
	private String waveState(Long id) {
		WaveDoc wave = load(WaveDoc.class, id);
		return wave.getStatus() + " " + wave.getOrderQuantity() + "/" + wave.getAllocatedQuantity() + "/"
				+ wave.getPickedQuantity() + "/" + wave.getBillAllocatedQuantity();
	}

	private List<Task> waveTasks(Long waveId) {
		return find("from Task t where t.waveDocDetail.waveDoc.id = :p0 order by t.id", waveId);
	}

	private String waveCode(Long ticketId) {
		return load(PickTicket.class, ticketId).getWaveCode();
	}

	/** Each rule gathers its tickets (by its HQL, or by order time and priority), pre-allocates and waves them. */
	public void testCreateWaveDocs() {
		stock(a, 20);
		Long t1 = ticket(3, 5, new Date()), t2 = ticket(2, 5, new Date());
		Long yesterday = ticket(1, 5, new Date(System.currentTimeMillis() - 86400000L));
		Long otherPriority = ticket(1, 4, new Date());
		Long b1 = ticket(4, 9, new Date()), b2 = ticket(1, 9, new Date());
		WaveRule byTime = rule("PICK_TICKET_MODEL", "", 5L);
		WaveRule byHql = rule("PICK_BATCH_MODEL", "pickTicket.priority = 9", null);
		waveDocManager.createWaveDoc(new Date());

		WaveDoc wave = waves(byTime).get(0);
		assertEquals(byTime.getWaveCode() + "_" + new SimpleDateFormat("yyyyMMdd").format(new Date()), wave.getCode());
		assertEquals("OPEN 5.0/0.0/0.0/0.0", waveState(wave.getId()));
		assertEquals("PICK_TICKET_MODEL", wave.getWorkModel());
		assertEquals("FIFO_STORAGEDATE", wave.getTurnOverMode());
		assertEquals(2, find("from WaveDocDetail d where d.waveDoc.id = :p0", wave.getId()).size());
		assertEquals(wave.getCode(), waveCode(t1));
		assertEquals("PREALLOCATE 2.0/2.0/0.0/0.0/0.0", ticketState(t2));
		assertNull(waveCode(yesterday));
		assertNull(waveCode(otherPriority));
		WaveDoc batch = waves(byHql).get(0);
		assertEquals(batch.getCode(), waveCode(b1));
		assertEquals(batch.getCode(), waveCode(b2));
		List<WaveDocDetail> batchLines = find("from WaveDocDetail d where d.waveDoc.id = :p0", batch.getId());
		assertEquals(1, batchLines.size());
		assertEquals(5.0, batchLines.get(0).getOrderQtyOfMasterUnit());

		Long t3 = ticket(1, 5, new Date());
		ticket(2, 9, new Date());
		waveDocManager.createWaveDoc(new Date());
		assertEquals(7.0, load(WaveDocDetail.class, batchLines.get(0).getId()).getOrderQtyOfMasterUnit());
		assertEquals(1, waves(byTime).size());
		assertEquals(wave.getCode(), waveCode(t3));
		assertEquals("OPEN 6.0/0.0/0.0/0.0", waveState(wave.getId()));
	}

	/** A wave is staged, takes and drops tickets (also in the batch model), is activated (on a free staging location
	 * only), inactivated, deleted. */
	public void testMaintainWave() {
		stock(a, 20);
		Long t1 = ticket(3), t2 = ticket(2);
		WaveRule rule = rule("PICK_TICKET_MODEL", "pickTicket.id = " + t1, null);
		waveDocManager.createWaveDoc(new Date());
		Long id = waves(rule).get(0).getId();
		LocalizedMessage.drainMessages();
		waveDocManager.activeWaveDoc(Arrays.asList(id));
		String code = load(WaveDoc.class, id).getCode();
		assertEquals(Arrays.asList(code + " 激活失败;"), LocalizedMessage.drainMessages());

		waveDocManager.addPickTicketsToWaveDoc(id, Arrays.asList(t2));
		assertEquals("OPEN 5.0/0.0/0.0/0.0", waveState(id));
		assertEquals(code, waveCode(t2));
		assertEquals("PREALLOCATE", load(PickTicket.class, t2).getStatus());
		waveDocManager.deletePickTicketsFromWaveDoc(id, Arrays.asList(t2));
		assertEquals("OPEN 3.0/0.0/0.0/0.0", waveState(id));
		assertNull(waveCode(t2));

		WaveDoc staged = load(WaveDoc.class, id);
		staged.setPrepareGoodsLoc(staging);
		waveDocManager.savePrepareGoodsLoc(staged);
		assertEquals(staging.getId(), load(WaveDoc.class, id).getPrepareGoodsLoc().getId());
		stock(staging, 1);
		waveDocManager.activeWaveDoc(Arrays.asList(id));
		assertEquals("OPEN", load(WaveDoc.class, id).getStatus());
		Location free = inTransaction(s -> location("F", "READY"));
		staged.setPrepareGoodsLoc(free);
		waveDocManager.savePrepareGoodsLoc(staged);
		LocalizedMessage.drainMessages();
		waveDocManager.activeWaveDoc(Arrays.asList(id));
		assertEquals(Arrays.asList(code + " 激活成功;"), LocalizedMessage.drainMessages());
		assertEquals("ACTIVE", load(WaveDoc.class, id).getStatus());

		waveDocManager.inactiveWaveDoc(Arrays.asList(id));
		assertEquals("OPEN", load(WaveDoc.class, id).getStatus());
		waveDocManager.deleteWaveDoc(Arrays.asList(id));
		assertNull(load(WaveDoc.class, id));
		assertNull(waveCode(t1));

		Long b1 = ticket(1), b2 = ticket(2);
		WaveRule batchRule = rule("PICK_BATCH_MODEL", "pickTicket.id in (" + b1 + "," + b2 + ")", null);
		waveDocManager.createWaveDoc(new Date());
		Long batch = waves(batchRule).get(0).getId();
		waveDocManager.deletePickTicketsFromWaveDoc(batch, Arrays.asList(b2));
		assertEquals("OPEN 1.0/0.0/0.0/0.0", waveState(batch));
	}

	/** A wave is allocated to its staging location, by rule or by hand, cancelled in part, and un-allocated. */
	@SuppressWarnings("unchecked")
	public void testAllocateWave() {
		stock(a, 20);
		Long id = allocatedWave(ticket(3), ticket(2));
		assertEquals("ALLOCATE 5.0/5.0/0.0/0.0", waveState(id));
		List<Task> tasks = waveTasks(id);
		assertEquals(2, tasks.size());
		assertEquals(staging.getId(), tasks.get(0).getDstLoc().getId());
		assertEquals(a.getId(), tasks.get(0).getSrcLoc().getId());
		assertEquals("20.0(5.0)", stockAt(a));

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("waveDocId", id);
		assertEquals(5.0, ((PT_INFO) waveDocManager.init_WD_INFO(params).get("pt_result")).getAllocatedQuantity());
		List<PT_DETAILS> lines = (List<PT_DETAILS>) waveDocManager.init_WDD_INFO(params).get("pd_result");
		assertEquals(2, lines.size());
		assertEquals(2, ((List<PT_ALLOCATED>) waveDocManager.init_WDALD_INFO(params).get("ptad_result")).size());
		Map<String, Object> filter = new HashMap<String, Object>();
		filter.put("itemId", item.getId());
		filter.put("convertFigure", 1);
		List<PT_AVAILABLE> available = (List<PT_AVAILABLE>) waveDocManager.init_WDAL_INFO(filter).get("pta_result");
		assertEquals(15.0, available.get(0).getAvailableQuantity());

		params.put("tableInputValues", Collections.singletonMap(tasks.get(0).getId(), "1"));
		waveDocManager.cancell_WD_Allocate(params);
		assertEquals("ALLOCATE 5.0/4.0/0.0/0.0", waveState(id));
		assertEquals("20.0(4.0)", stockAt(a));
		waveDocManager.unallocate(Arrays.asList(id));
		assertEquals("ACTIVE 5.0/0.0/0.0/0.0", waveState(id));
		assertEquals(0, waveTasks(id).size());
		assertEquals("20.0(0.0)", stockAt(a));

		Map<String, Object> manual = new HashMap<String, Object>();
		manual.put("waveDocDetailId", lines.get(0).getId());
		Long inventoryId = (Long) find("select i.id from Inventory i where i.location.id = :p0", a.getId()).get(0);
		manual.put("tableInputValues", Collections.singletonMap(inventoryId, "1"));
		waveDocManager.manual_WD_Allocate(manual);
		assertEquals("ALLOCATE 5.0/1.0/0.0/0.0", waveState(id));
		waveDocManager.unallocate(Arrays.asList(id));
		((AllocateManager) bean("allocateManager")).waveAllocate(Arrays.asList(id));
		assertEquals("ALLOCATE 5.0/5.0/0.0/0.0", waveState(id));
	}

	/**
	 * The wave's tasks are picked to the staging location (in part, in both forms, then all);
	 * once all is picked the goods are sorted to the tickets, moved to their dock with a BOL each, and the wave closes.
	 */
	public void testWavePickConfirm() {
		stock(a, 20);
		Long t1 = ticket(3), t2 = ticket(2);
		Long id = allocatedWave(t1, t2);
		Task first = waveTasks(id).get(0);
		waveDocManager.pickConfirm(first.getId(), 1, worker.getId());
		assertEquals("PICKUP 5.0/5.0/1.0/0.0", waveState(id));
		assertEquals("1.0(0.0)", stockAt(staging));
		fails("pick.quantity.error", () -> waveDocManager.pickConfirm(first.getId(), 5, worker.getId()));
		waveDocManager.pickConfirm(first.getId(), a.getId(), null, null, each.getId(), 1, worker.getId());
		assertEquals("PICKUP 5.0/5.0/2.0/0.0", waveState(id));
		assertEquals("18.0(3.0)", stockAt(a));

		waveDocManager.pickConfirmForPickAll(id, worker.getId());
		assertEquals("CLOSE", load(WaveDoc.class, id).getStatus());
		assertEquals("PICK_ALL 3.0/3.0/3.0/3.0/0.0", ticketState(t1));
		assertEquals("PICK_ALL 2.0/2.0/2.0/2.0/0.0", ticketState(t2));
		assertNull(waveCode(t1));
		assertEquals("0.0(0.0)", stockAt(staging));
		assertEquals("5.0(0.0)", stockAt(dock));
		assertEquals(1, find("from BOL b where b.pickTicket.id = :p0", t1).size());
		assertEquals(1, find("from BOL b where b.pickTicket.id = :p0", t2).size());
	}

	/** A pick confirmed from another pallet of the location moves the stock of the pallet scanned, not the task's. */
	public void testPickFromScannedPallet() {
		String p1 = pallet(5), p2 = pallet(5);
		Long id = allocatedWave(ticket(3));
		Long taskId = waveTasks(id).get(0).getId();
		assertEquals(p1, first("select t.srcLP.LP from Task t where t.id = :p0", taskId));
		waveDocManager.pickConfirm(taskId, a.getId(), p2, null, each.getId(), 2, worker.getId());
		assertEquals(5.0, onPallet(a, p1));
		assertEquals(3.0, onPallet(a, p2));
		assertEquals("8.0(1.0)", stockAt(a));
		assertEquals("2.0(0.0)", stockAt(staging));
	}

	/**
	 * With a unit of one decimal, un-allocating the 0.1 and 0.2 EA allocated to orders of 0.1 and 0.2 EA leaves the
	 * wave ACTIVE, and picking the 0.1 and 0.2 EA allocated to an order of 0.3 EA, 0.1 at a time, picks it all (the wave
	 * closes).
	 */
	public void testFractionalQuantities() {
		tx(() -> {
			commonDao.load(PackageUnit.class, each.getId()).setPrecision(1);
			commonDao.load(Location.class, staging.getId()).setPickBackLoc(commonDao.load(Location.class, b.getId()));
		});
		stock(a, 0.1);
		stock(b, 1);
		Long id = allocatedWave(ticket(0.1), ticket(0.2));
		waveDocManager.unallocate(Arrays.asList(id));
		assertEquals("ACTIVE", load(WaveDoc.class, id).getStatus());
		waveDocManager.inactiveWaveDoc(Arrays.asList(id)); // frees the staging location for the next wave

		Long other = allocatedWave(ticket(0.3));
		for (Task task : waveTasks(other)) {
			for (int i = 0; i < Math.round(task.getPlanQuantityMU() * 10); i++) {
				waveDocManager.pickConfirm(task.getId(), 0.1, worker.getId());
			}
		}
		assertEquals("CLOSE", load(WaveDoc.class, other).getStatus());
	}

	/** Picked goods are sorted to chosen tickets or to the wave's, by rule or forced; sorting can be undone. */
	public void testSortToTickets() {
		stock(a, 20);
		Long t1 = ticket(3), t2 = ticket(2);
		Long id = allocatedWave(t1, t2);
		for (Task task : waveTasks(id)) {
			waveDocManager.pickConfirm(task.getId(), task.getPlanQuantityMU() - (task.getPlanQuantityMU() == 3 ? 1 : 0),
					worker.getId());
		}
		assertEquals("PICKUP 5.0/5.0/4.0/0.0", waveState(id));
		waveDocManager.autoDisForPickticket(Arrays.asList(t2), id);
		assertEquals("SPLIT 5.0/5.0/4.0/2.0", waveState(id));
		assertEquals("ALLOCATE 2.0/2.0/2.0/0.0/0.0", ticketState(t2));
		assertEquals("MV_WAVESPLIT", tasks(t2).get(0).getType());
		assertEquals("4.0(2.0)", stockAt(staging));
		waveDocManager.cancelSplitForPickticket(Arrays.asList(t2), id);
		assertEquals("PICKUP 5.0/5.0/4.0/0.0", waveState(id));
		assertEquals("PREALLOCATE 2.0/2.0/0.0/0.0/0.0", ticketState(t2));
		assertEquals("4.0(0.0)", stockAt(staging));

		waveDocManager.mustDisForPickticket(Arrays.asList(t1), id);
		assertEquals("SPLIT 5.0/5.0/4.0/3.0", waveState(id));
		waveDocManager.cancelSplitWaveDoc(id);
		assertEquals("PICKUP 5.0/5.0/4.0/0.0", waveState(id));
		waveDocManager.autoDisForWave(id);
		assertEquals("SPLIT_ALL 5.0/5.0/4.0/4.0", waveState(id));
		assertEquals(4.0, load(PickTicket.class, t1).getAllocatedQuantity() + load(PickTicket.class, t2).getAllocatedQuantity());
		waveDocManager.mustDisForWave(id);
		assertEquals("SPLIT_ALL 5.0/5.0/4.0/4.0", waveState(id));
	}

	/**
	 * Closing a sorted wave moves the sorted goods to the tickets' dock with BOLs, returns what was not sorted to
	 * the staging location's pick-back location (which it must have), releases the unpicked stock; unsorted waves stay.
	 */
	public void testCloseWave() {
		stock(a, 20);
		Long t1 = ticket(3), t2 = ticket(2);
		Long id = allocatedWave(t1, t2);
		List<Task> tasks = waveTasks(id);
		waveDocManager.pickConfirm(tasks.get(0).getId(), tasks.get(0).getPlanQuantityMU(), worker.getId());
		waveDocManager.pickConfirm(tasks.get(1).getId(), tasks.get(1).getPlanQuantityMU() - 1, worker.getId());
		waveDocManager.closeWaveDocsByIds(Arrays.asList(id));
		assertEquals("PICKUP", load(WaveDoc.class, id).getStatus());

		waveDocManager.autoDisForPickticket(Arrays.asList(t2), id);
		fails("waveDoc.pickBack.location.none", () -> waveDocManager.closeWaveDocsByIds(Arrays.asList(id)));
		tx(() -> commonDao.load(Location.class, staging.getId()).setPickBackLoc(commonDao.load(Location.class, b.getId())));
		waveDocManager.closeWaveDocsByIds(Arrays.asList(id));
		assertEquals("CLOSE 5.0/4.0/4.0/2.0", waveState(id));
		assertEquals("PICK_ALL 2.0/2.0/2.0/2.0/0.0", ticketState(t2));
		assertEquals("PREALLOCATE 3.0/3.0/0.0/0.0/0.0", ticketState(t1));
		assertNull(waveCode(t1));
		assertEquals(1, find("from BOL b where b.pickTicket.id = :p0", t2).size());
		assertEquals("2.0(0.0)", stockAt(dock));
		assertEquals("0.0(0.0)", stockAt(staging));
		assertEquals("2.0(0.0)", stockAt(b));
		assertEquals("16.0(0.0)", stockAt(a));
	}

	/** Tasks of cage items go into as many cages of the CAGE box model as their volume needs; a CAGE model is required. */
	public void testCageArrangement() {
		stock(a, 20);
		Long id = allocatedWave(ticket(3), ticket(2));
		fails("createCageInfo.no.BoxModel", () -> waveDocManager.operatingArrangement(Arrays.asList(id)));
		tx(() -> {
			boxModel("CAGE", 10);
			AbcTypeCountRule abc = EntityFactory.getEntity(AbcTypeCountRule.class);
			abc.setWarehouse(warehouse);
			abc.setCompany(owner);
			abc.setAbcType("A");
			abc.setBeCage(true);
			commonDao.store(abc);
			ItemStorageRule rule = EntityFactory.getEntity(ItemStorageRule.class);
			rule.setWarehouse(warehouse);
			rule.setItem(item);
			rule.setAbcType(abc);
			commonDao.store(rule);
		});
		waveDocManager.operatingArrangement(Arrays.asList(id));
		List<CageInfo> cages = find("from CageInfo c where c.waveDoc.id = :p0 order by c.id", id);
		assertEquals(2, cages.size());
		double volume = 0;
		for (CageInfo cage : cages) {
			assertTrue(cage.isBeCage());
			assertEquals(dock.getId(), cage.getDock().getId());
			assertEquals(code, cage.getShipToName());
			volume += cage.getVolumn();
		}
		assertEquals(15.0, volume);
		assertEquals(2, find("from Task t where t.waveDocDetail.waveDoc.id = :p0 and t.cageInfo is not null", id).size());
		waveDocManager.unallocate(Arrays.asList(id));
		assertEquals(0, find("from CageInfo c where c.waveDoc.id = :p0", id).size());
	}
}
