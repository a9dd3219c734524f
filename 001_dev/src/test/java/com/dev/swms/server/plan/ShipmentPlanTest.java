/*
 * Exercises the shipment plan manager on plans, master waybills and their house waybills, on the
 * unloading and inspection steps, and on building and confirming boards. Each test builds its plan
 * through the fixture helpers, calls one group of manager methods and checks the reloaded
 * entities, because the manager keeps sums, statuses, operator names and times on the stored rows.
 * Fixed times are one or two days after the epoch, so each recorded time can be told from the
 * others and from the current time.
 */
package com.dev.swms.server.plan;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.model.shipping.CheckDetail;
import com.dev.swms.server.model.shipping.GroupBoard;
import com.dev.swms.server.model.shipping.GroupBoardDetail;
import com.dev.swms.server.model.shipping.ShipmentPlan;
import com.dev.swms.server.model.shipping.ShipmentPlanDetail;
import com.dev.swms.server.model.shipping.ShipmentPlanMainDetail;

/** Shipment plans with their master and house waybills, unloading, inspection and boards. */
public class ShipmentPlanTest extends ShipmentPlanTestCase {

	/** A plan, its master waybill summing its house waybills as they are added, edited and deleted, and deletions. */
	public void testShipmentPlan() {
		ShipmentPlan plan = plan();
		// The generated code starts with "CH" plus the current year and month, and the operator is
		// the code the fixture logged in with.
		assertTrue(plan.getCode(), plan.getCode().startsWith("CH" + new SimpleDateFormat("yyyyMM").format(new Date())));
		assertEquals("OPEN", plan.getStatus());
		assertEquals(code, plan.getOperator());
		ShipmentPlanMainDetail master = master(plan, "M1");
		ShipmentPlanDetail first = house(master, "H1", 10, 100, 5);
		ShipmentPlanDetail second = house(master, "H2", 4, 40, 2);
		ShipmentPlanMainDetail summed = load(ShipmentPlanMainDetail.class, master.getId());
		// The master sums its houses: quantity 10+4=14, weight 100+40=140, volume 5+2=7. The
		// chargeable weight equals the summed weight here.
		assertEquals(14.0, summed.getQuantity());
		assertEquals(140.0, summed.getWeight());
		assertEquals(7.0, summed.getVolume());
		assertEquals(140.0, summed.getMawbCW());
		// The house takes the warehouse of the logged-in user.
		assertEquals(warehouse.getId(), load(ShipmentPlanDetail.class, first.getId()).getWarehouse().getId());

		first.setBranchquantity(8);
		first.setBranchweight(80);
		first.setActualWeight(80);
		// Saving an existing house with new figures updates it; once the second house is deleted,
		// the sums fall to the first house's 8, 80 and 80.
		shipmentPlanManager.saveMainDetail(master.getId(), first);
		shipmentPlanManager.deleteMainDetail(master.getId(), Arrays.asList(second.getId()));
		summed = load(ShipmentPlanMainDetail.class, master.getId());
		assertEquals(8.0, summed.getQuantity());
		assertEquals(80.0, summed.getWeight());
		assertEquals(80.0, summed.getMawbCW());
		assertEquals(8.0, load(ShipmentPlanDetail.class, first.getId()).getBranchquantity());
		assertTrue(find("from ShipmentPlanDetail d where d.id = :p0", second.getId()).isEmpty());

		// Deleting the master also deletes its houses.
		shipmentPlanManager.deleteShipmentPlanMainDetail(Arrays.asList(master.getId()));
		assertTrue(find("from ShipmentPlanDetail d where d.spmd.id = :p0", master.getId()).isEmpty());

		ShipmentPlanDetail direct = line(plan, "D1");
		ShipmentPlanDetail other = line(plan, "D2");
		assertEquals(plan.getId(), load(ShipmentPlanDetail.class, direct.getId()).getShipmentPlan().getId());
		assertEquals(warehouse.getId(), load(ShipmentPlanDetail.class, direct.getId()).getWarehouse().getId());
		shipmentPlanManager.deleteShipmentPlanDetail(Arrays.asList(direct.getId()));
		assertTrue(find("from ShipmentPlanDetail d where d.id = :p0", direct.getId()).isEmpty());
		// Deleting the plan also removes line D2, which is still attached to the plan directly.
		shipmentPlanManager.deleteShipmentPlan(Arrays.asList(plan.getId()));
		assertTrue(find("from ShipmentPlan p where p.id = :p0", plan.getId()).isEmpty());
		assertTrue(find("from ShipmentPlanDetail d where d.id = :p0", other.getId()).isEmpty());
	}

	/** Unloading an open plan marks it and the house waybills of its master waybills unloaded, once. */
	public void testDischarge() {
		ShipmentPlan plan = plan();
		ShipmentPlanMainDetail master = master(plan, "M1");
		ShipmentPlanDetail first = house(master, "H1", 10, 100, 5);
		ShipmentPlanDetail second = house(master, "H2", 4, 40, 2);
		// One day after the epoch, which differs from the current time used for the second call.
		Date unloaded = new Date(86400000L);
		ShipmentPlan form = load(ShipmentPlan.class, plan.getId());
		form.setDischargeTime(unloaded);
		shipmentPlanManager.discharge(form);
		ShipmentPlan stored = load(ShipmentPlan.class, plan.getId());
		assertEquals("DISCHARGEOVER", stored.getStatus());
		assertEquals(code, stored.getDischargeMan());
		for (ShipmentPlanDetail house : Arrays.asList(first, second)) {
			ShipmentPlanDetail d = load(ShipmentPlanDetail.class, house.getId());
			assertEquals("DISCHARGEOVER", d.getStatus());
			assertEquals(unloaded.getTime(), d.getDischargeTime().getTime());
			assertEquals(code, d.getDischargeMan());
		}
		stored.setDischargeTime(new Date());
		// A second discharge with a new time leaves the houses' discharge time unchanged.
		shipmentPlanManager.discharge(stored);
		assertEquals(unloaded.getTime(), load(ShipmentPlanDetail.class, first.getId()).getDischargeTime().getTime());
	}

	/** Inspection done, boxes opened, and a house waybill held by customs with the reason kept. */
	public void testInspection() {
		ShipmentPlanMainDetail master = master(plan(), "M1");
		ShipmentPlanDetail first = house(master, "H1", 10, 100, 5);
		ShipmentPlanDetail second = house(master, "H2", 4, 40, 2);
		// One and two days after the epoch, so the check time and the open-box time cannot be
		// confused.
		Date checked = new Date(86400000L), opened = new Date(2 * 86400000L);
		shipmentPlanManager.checkOver(Arrays.asList(first.getId()), checked);
		// Box opening is recorded on both houses. checkOff then marks the second house held and
		// stores a CheckDetail with the reason and check time.
		shipmentPlanManager.registration(Arrays.asList(first.getId(), second.getId()), opened);
		shipmentPlanManager.checkOff(Arrays.asList(second.getId()), EntityFactory.getEntity(CheckDetail.class), checked, "damaged");
		ShipmentPlanDetail over = load(ShipmentPlanDetail.class, first.getId());
		assertEquals("CHECKOVER", over.getStatus());
		assertEquals(code, over.getCheckMan());
		assertEquals(checked.getTime(), over.getCheckTime().getTime());
		assertEquals(opened.getTime(), over.getOpenBoxTime().getTime());
		assertEquals("CHECKOFF", load(ShipmentPlanDetail.class, second.getId()).getStatus());
		assertEquals(code, load(ShipmentPlanDetail.class, second.getId()).getOpenBoxMan());
		CheckDetail check = (CheckDetail) find("from CheckDetail c where c.shipmentPlanDetail.id = :p0", second.getId()).get(0);
		assertEquals("damaged", check.getReason());
		assertEquals(checked.getTime(), check.getCheckTime().getTime());
	}

	/** A board built of house waybills, more added and taken off, then board, plate and bill confirmed in turn. */
	public void testBoards() {
		ShipmentPlanMainDetail master = master(plan(), "M1");
		ShipmentPlanDetail first = house(master, "H1", 10, 100, 5);
		ShipmentPlanDetail second = house(master, "H2", 4, 40, 2);
		GroupBoard board = EntityFactory.getEntity(GroupBoard.class);
		board.setBoardNum(code + "-ULD");
		board.setBoardType("PMC");
		shipmentPlanManager.groupBoard(Arrays.asList(first.getId()), board);
		GroupBoard built = load(GroupBoard.class, board.getId());
		assertTrue(built.getCode().startsWith("ZB" + new SimpleDateFormat("yyyyMM").format(new Date())));
		assertEquals("OPEN", built.getStatus());
		// The board weight starts at the first house's 100.
		assertEquals(100.0, built.getWeight());
		ShipmentPlanDetail boarded = load(ShipmentPlanDetail.class, first.getId());
		assertEquals("BOARDOVER", boarded.getStatus());
		assertEquals(10.0, boarded.getBoardQu());
		// A house already fully on a board cannot be grouped again; the message text is matched as
		// it stands.
		fails("数量已全部组板", () -> shipmentPlanManager.groupBoard(Arrays.asList(first.getId()), EntityFactory.getEntity(GroupBoard.class)));

		// Quantities are strings, so a non-numeric one reaches the manager's own check. Boarding 2
		// of the second house's 4 makes it PARTBOARD.
		shipmentPlanManager.addGroupBoardDetail(quantities(second, "2"), board.getId());
		assertEquals("PARTBOARD", load(ShipmentPlanDetail.class, second.getId()).getStatus());
		// With 2 left, 3 is refused, and "two" is refused as malformed.
		fails("本次组板数量大于未组板数量", () -> shipmentPlanManager.addGroupBoardDetail(quantities(second, "3"), board.getId()));
		fails("本次组板数量格式错误", () -> shipmentPlanManager.addGroupBoardDetail(quantities(second, "two"), board.getId()));
		// The remaining 2 complete the house, which is expected to hold one detail of 4 rather
		// than two details of 2. The board weight grows to 100+40=140.
		shipmentPlanManager.addGroupBoardDetail(quantities(second, "2"), board.getId());
		assertEquals("BOARDOVER", load(ShipmentPlanDetail.class, second.getId()).getStatus());
		GroupBoardDetail added = (GroupBoardDetail) find("from GroupBoardDetail d where d.spd.id = :p0", second.getId()).get(0);
		assertEquals(4.0, added.getQuantity());
		assertEquals(140.0, load(GroupBoard.class, board.getId()).getWeight());
		// Taking the detail off returns the board to the first house's 10 and puts the second
		// house at CHECKOVER.
		shipmentPlanManager.removeGroupBoardDetail(board.getId(), Arrays.asList(added.getId()));
		assertEquals(10.0, load(GroupBoard.class, board.getId()).getQuantity());
		assertEquals("CHECKOVER", load(ShipmentPlanDetail.class, second.getId()).getStatus());

		Date time = new Date(86400000L);
		// Plate confirmation before board confirmation leaves the board OPEN.
		shipmentPlanManager.plateConfirm(Arrays.asList(board.getId()), time);
		assertEquals("OPEN", load(GroupBoard.class, board.getId()).getStatus());
		shipmentPlanManager.boardConfirm(Arrays.asList(board.getId()), time);
		assertEquals(10.0, load(GroupBoard.class, board.getId()).getBoardQty());
		// After board confirmation the plate step goes through and copies the quantity 10 to the
		// house.
		shipmentPlanManager.plateConfirm(Arrays.asList(board.getId()), time);
		assertEquals("PLATEOVER", load(GroupBoard.class, board.getId()).getStatus());
		assertEquals(10.0, load(ShipmentPlanDetail.class, first.getId()).getPlateQu());
		// Bill confirmation sets SUBMITBILL on the board and on its detail, and copies 10 to the
		// house's single quantity.
		shipmentPlanManager.singleConfirm(Arrays.asList(board.getId()), time);
		assertEquals("SUBMITBILL", load(GroupBoard.class, board.getId()).getStatus());
		assertEquals("SUBMITBILL", ((GroupBoardDetail) find("from GroupBoardDetail d where d.spd.id = :p0", first.getId()).get(0)).getStatus());
		assertEquals(10.0, load(ShipmentPlanDetail.class, first.getId()).getSingleQty());

		GroupBoard empty = EntityFactory.getEntity(GroupBoard.class);
		// A board stored with no fields set still gets a generated code starting with "ZB".
		shipmentPlanManager.storeGroupBoard(empty);
		assertTrue(load(GroupBoard.class, empty.getId()).getCode().startsWith("ZB"));
	}
}
