/*
 * Exercises the delivery plan manager for one owner, item and warehouse built fresh for each test.
 * Plans are stored, given lines the way the page sends them, and released with active, which
 * groups lines into execute plans and closes the plan. Execute plans are edited by hand and then
 * turned into pick tickets by activeExecutePlan, which needs the owner's DPSN bill type. The tests
 * check generated codes, statuses and the quantity totals kept on headers as lines are added,
 * edited by line number and removed.
 */
package com.dev.swms.server.delivery;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.model.security.Group;
import com.dev.swms.server.WMSTestCase;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.UserGroupWarehouse;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.delivery.DeliveryPlan;
import com.dev.swms.server.model.delivery.DeliveryPlanDetail;
import com.dev.swms.server.model.delivery.ExecutePlanDetail;
import com.dev.swms.server.model.delivery.WmsExecutePlan;
import com.dev.swms.server.model.shipping.PickTicket;
import com.dev.swms.server.model.shipping.PickTicketDetail;
import com.dev.swms.server.service.delivery.DeliveryPlanManager;

/** Delivery plans, their release into execute plans, and execute plans turned into pick tickets. */
public class DeliveryPlanTest extends WMSTestCase {

	/**
	 * Static so each test instance gets a new code, e.g. "DLV1", keeping warehouses, owners and
	 * items distinct.
	 */
	private static int seq;

	private String code;
	private DeliveryPlanManager deliveryPlanManager;
	private Warehouse warehouse;
	private Structure owner;
	private Item item;
	private PackageUnit each;

	protected void setUp() throws Exception {
		super.setUp();
		code = "DLV" + (++seq);
		deliveryPlanManager = bean("deliveryPlanManager");
		warehouse = logIn(code);
		inTransaction(s -> {
			owner = owner(code);
			item = item(owner, code, "EA");
			// The item's smallest package unit, used for every line.
			each = item.getMinPackageUnit();
			return null;
		});
	}

	/** A plan gets its code and lines; a line edited by its number takes the warehouse of its group; lines go. */
	public void testDeliveryPlan() {
		DeliveryPlan plan = plan();
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// The code is "DP", today's date as yyyyMMdd, then four digits.
		assertTrue(plan.getCode(), plan.getCode().matches("DP" + today + "\\d{4}"));
		assertEquals("OPEN", plan.getStatus());
		addLine(plan, 1, "S1", 5);
		addLine(plan, 2, "S2", 3);
		// The header total is the sum of the lines, 5 + 3.
		assertEquals(8.0, load(plan).getExpectedQuantity());

		inTransaction(s -> {
			Group group = EntityFactory.getEntity(Group.class);
			group.setCode(code + "-G");
			group.setName(code);
			commonDao.store(group);
			UserGroupWarehouse link = EntityFactory.getEntity(UserGroupWarehouse.class);
			link.setUserGroup(group);
			link.setWarehouse(warehouse);
			commonDao.store(link);
			return null;
		});
		DeliveryPlanDetail form = line(plan, 1);
		form.setExpectedQuantity(7);
		form.setWarehouse(code + "-G");
		// With no warehouse code, the line takes the code of the warehouse linked to group
		// "<code>-G", which is this test's warehouse.
		form.setWarehouseCode(null);
		deliveryPlanManager.addDeliveryPlanDetail(plan.getId(), form);
		assertEquals(code, line(plan, 1).getWarehouseCode());
		// The expected total is now 7 + 3 = 10, while the quantity total is 7.
		assertEquals(10.0, load(plan).getExpectedQuantity());
		assertEquals(7.0, load(plan).getQuantity());

		deliveryPlanManager.removeDeliveryPlanDetail(plan.getId(), Arrays.asList(line(plan, 2).getId()));
		assertEquals(1, find("from DeliveryPlanDetail d where d.deliveryPlan.id = :p0", plan.getId()).size());
		assertEquals(7.0, load(plan).getExpectedQuantity());
	}

	/** Releasing a plan makes one execute plan a work group, project, station and warehouse, and closes the plan. */
	public void testActive() {
		DeliveryPlan plan = plan();
		addLine(plan, 1, "S1", 5);
		// S1 gets lines of 5 and 2 and S2 a line of 3, so the release makes two execute plans.
		addLine(plan, 2, "S1", 2);
		addLine(plan, 3, "S2", 3);
		deliveryPlanManager.active(Arrays.asList(plan.getId()));
		assertEquals("CLOSE", load(plan).getStatus());
		inTransaction(s -> {
			List<WmsExecutePlan> executePlans = executePlans(plan);
			assertEquals(2, executePlans.size());
			// Plans are ordered by line number, not by station, so S1 is picked by its station.
			WmsExecutePlan s1 = executePlans.get(0).getStation().equals("S1") ? executePlans.get(0) : executePlans.get(1);
			assertTrue(s1.getCode().startsWith("EP"));
			assertEquals("OPEN", s1.getStatus());
			assertEquals(warehouse, s1.getWarehouse());
			assertEquals("STORE", s1.getWarehouseWork());
			// S1's two lines total 5 + 2.
			assertEquals(7.0, s1.getExpectedQuantity());
			assertEquals(2, s1.getDetails().size());
			assertEquals(item, s1.getDetails().iterator().next().getItem());
			return null;
		});
	}

	/** An execute plan's header and lines are kept by hand: a line added, one edited by its number, one removed. */
	public void testExecutePlan() {
		WmsExecutePlan executePlan = executePlan();
		executePlan.setDescription("urgent");
		deliveryPlanManager.storeExecutePlan(executePlan);
		ExecutePlanDetail added = EntityFactory.getEntity(ExecutePlanDetail.class);
		added.setLineNo(2);
		added.setItem(item);
		added.setPackageUnit(each);
		added.setExpectedQuantity(4);
		deliveryPlanManager.addExecutePlanDetail(executePlan.getId(), added);
		assertEquals("urgent", load(WmsExecutePlan.class, executePlan.getId()).getDescription());
		assertEquals(9.0, load(WmsExecutePlan.class, executePlan.getId()).getExpectedQuantity());

		ExecutePlanDetail form = executeLine(executePlan, 2);
		form.setExpectedQuantity(6);
		deliveryPlanManager.addExecutePlanDetail(executePlan.getId(), form);
		assertEquals(6.0, executeLine(executePlan, 2).getQuantity());
		assertEquals(11.0, load(WmsExecutePlan.class, executePlan.getId()).getExpectedQuantity());

		deliveryPlanManager.removeExecutePlanDetail(executePlan.getId(), Arrays.asList(executeLine(executePlan, 1).getId()));
		assertEquals(1, find("from ExecutePlanDetail d where d.executePlan.id = :p0", executePlan.getId()).size());
		assertEquals(6.0, load(WmsExecutePlan.class, executePlan.getId()).getExpectedQuantity());
	}

	/** An execute plan becomes an open pick ticket of the owner's DPSN bill type; without that bill type it can't. */
	public void testActiveExecutePlan() {
		final WmsExecutePlan executePlan = executePlan();
		try {
			// The owner has no DPSN bill type yet, so this must fail with that key.
			deliveryPlanManager.activeExecutePlan(Arrays.asList(executePlan.getId()));
			fail("expected executePlan.not.find.billType");
		} catch (BusinessException e) {
			assertEquals("executePlan.not.find.billType", e.getKey());
		}
		// Gives the owner a DPSN bill type; the same call then succeeds.
		tx(() -> billType(commonDao.load(Structure.class, owner.getId()), "DPSN", null));
		deliveryPlanManager.activeExecutePlan(Arrays.asList(executePlan.getId()));
		WmsExecutePlan active = load(WmsExecutePlan.class, executePlan.getId());
		assertEquals("ACTIVE", active.getStatus());
		inTransaction(s -> {
			PickTicket ticket = (PickTicket) commonDao.findByQuery("from PickTicket p where p.code = :p0",
					new String[] { "p0" }, new Object[] { active.getPickTicket() }).get(0);
			assertTrue(ticket.getCode().startsWith("PT"));
			assertEquals("OPEN", ticket.getStatus());
			assertEquals("DPSN", ticket.getBillType().getCode());
			assertEquals(owner, ticket.getCompany());
			assertEquals(warehouse, ticket.getWarehouse());
			assertEquals(executePlan.getId(), ticket.getExecutePlan());
			PickTicketDetail detail = ticket.getPickTicketDetails().iterator().next();
			assertEquals(item, detail.getItem());
			// The ticket's line carries the execute plan's single quantity of 5.
			assertEquals(5.0, detail.getOrderQuantity());
			return null;
		});
	}

	private DeliveryPlan plan() {
		DeliveryPlan plan = EntityFactory.getEntity(DeliveryPlan.class);
		plan.setCompany(owner);
		// storeDeliveryPlan gives the plan its code and OPEN status, which testDeliveryPlan
		// checks.
		deliveryPlanManager.storeDeliveryPlan(plan);
		return plan;
	}

	/** A new line as the page sends it: work group W1, project P1, this warehouse, taken by the STORE section. */
	private void addLine(DeliveryPlan plan, int lineNo, String station, double quantity) {
		DeliveryPlanDetail detail = EntityFactory.getEntity(DeliveryPlanDetail.class);
		detail.setLineNo(lineNo);
		detail.setItem(item);
		detail.setPackageUnit(each);
		detail.setExpectedQuantity(quantity);
		detail.setProject("P1");
		detail.setWorkGroup("W1");
		detail.setStation(station);
		detail.setWarehouse("STORE");
		detail.setWarehouseCode(code);
		deliveryPlanManager.addDeliveryPlanDetail(plan.getId(), detail);
	}

	/** The execute plan of station S1 of a released plan of one line of 5. */
	private WmsExecutePlan executePlan() {
		// One line at one station, so the release yields exactly one execute plan, taken with
		// get(0).
		DeliveryPlan plan = plan();
		addLine(plan, 1, "S1", 5);
		deliveryPlanManager.active(Arrays.asList(plan.getId()));
		return inTransaction(s -> executePlans(plan).get(0));
	}

	@SuppressWarnings("unchecked")
	private List<WmsExecutePlan> executePlans(DeliveryPlan plan) {
		return commonDao.findByQuery("from WmsExecutePlan e where e.deliveryPlan.id = :p0 order by e.lineNo",
				new String[] { "p0" }, new Object[] { plan.getId() });
	}

	private DeliveryPlan load(DeliveryPlan plan) {
		return load(DeliveryPlan.class, plan.getId());
	}

	private DeliveryPlanDetail line(DeliveryPlan plan, int lineNo) {
		// Throws if no line has this number.
		return (DeliveryPlanDetail) find("from DeliveryPlanDetail d where d.deliveryPlan.id = :p0 and d.lineNo = :p1",
				plan.getId(), lineNo).get(0);
	}

	private ExecutePlanDetail executeLine(WmsExecutePlan executePlan, int lineNo) {
		return (ExecutePlanDetail) find("from ExecutePlanDetail d where d.executePlan.id = :p0 and d.lineNo = :p1",
				executePlan.getId(), lineNo).get(0);
	}
}
