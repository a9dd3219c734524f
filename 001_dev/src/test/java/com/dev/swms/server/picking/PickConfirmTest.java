package com.dev.swms.server.picking;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.dev.swms.server.model.inventory.Task;
import com.dev.swms.server.model.inventory.TaskLog;
import com.dev.swms.server.model.shipping.PickTicket;
import com.dev.swms.server.service.task.AllocateManager;

/** Pick confirmation, putting picked goods back, ship confirmation without a BOL. */
public class PickConfirmTest extends PickingTestCase {

	/** An allocated ticket of quantity EA, answers its id. */
	private Long allocated(double quantity) {
		Long id = ticket(quantity);
		pickTicketManager.preAllocate(id);
		((AllocateManager) bean("allocateManager")).pickAllocate(Arrays.asList(id));
		return id;
	}

	private List<TaskLog> logs(Long ticketId) {
		return find("from TaskLog l where l.task.pickTicketDetail.pickTicket.id = :p0 order by l.id", ticketId);
	}

	/** A task of loose stock is picked in parts to the dock, logged with its worker; not beyond what is left. */
	public void testPickConfirm() {
		stock(a, 10);
		Long id = allocated(6);
		Long taskId = tasks(id).get(0).getId();
		pickTicketManager.pickConfirm(taskId, 4, worker.getId());
		assertEquals("PICKUP 6.0/6.0/6.0/4.0/0.0", ticketState(id));
		assertEquals("6.0(2.0)", stockAt(a));
		assertEquals("4.0(0.0)", stockAt(dock));
		TaskLog log = logs(id).get(0);
		assertEquals(4.0, log.getMovedQuantity());
		assertEquals(worker.getId(), log.getWorker().getId());
		assertEquals(a.getId(), log.getSrcLoc().getId());
		assertEquals(dock.getId(), log.getDstLoc().getId());
		fails("pick.quantity.error", () -> pickTicketManager.pickConfirm(taskId, 3, worker.getId()));
		pickTicketManager.pickConfirm(taskId, 2, worker.getId());
		assertEquals("PICK_ALL 6.0/6.0/6.0/6.0/0.0", ticketState(id));
		assertEquals(6.0, load(Task.class, taskId).getMovedQuantityMU());
	}

	/** Picking from another location than planned takes the stock there and frees the planned one; a lot must exist. */
	public void testPickConfirmElsewhere() {
		stock(a, 10);
		Long id = allocated(4);
		stock(b, 5);
		Long taskId = tasks(id).get(0).getId();
		fails("input.lot.error", () -> pickTicketManager.pickConfirm(taskId, b.getId(), null, "NO-SUCH-LOT", each.getId(), 4,
				worker.getId()));
		pickTicketManager.pickConfirm(taskId, b.getId(), null, itemKey.getLot(), each.getId(), 3, worker.getId());
		assertEquals("2.0(0.0)", stockAt(b));
		assertEquals("10.0(1.0)", stockAt(a));
		pickTicketManager.pickConfirm(taskId, a.getId(), null, null, each.getId(), 1, worker.getId());
		assertEquals("PICK_ALL 4.0/4.0/4.0/4.0/0.0", ticketState(id));
		assertEquals("9.0(0.0)", stockAt(a));
		assertEquals("4.0(0.0)", stockAt(dock));
	}

	/** Picking a whole ticket confirms every open task. */
	public void testPickAll() {
		stock(a, 3);
		stock(b, 3);
		Long id = allocated(5);
		assertEquals(2, tasks(id).size());
		pickTicketManager.pickConfirm(id, worker.getId());
		assertEquals("PICK_ALL 5.0/5.0/5.0/5.0/0.0", ticketState(id));
		assertEquals(2, logs(id).size());
		assertEquals("5.0(0.0)", stockAt(dock));
	}

	/** Picked goods go back to where they came from, a part of a record, chosen records, or all of a ticket. */
	public void testPickedBack() {
		stock(a, 10);
		Long id = allocated(6);
		pickTicketManager.pickConfirm(id, worker.getId());
		Long logId = logs(id).get(0).getId();
		pickTicketManager.pickedBack(id, logId, 2.0);
		assertEquals("PICKUP 6.0/6.0/4.0/4.0/0.0", ticketState(id));
		assertEquals(4.0, load(TaskLog.class, logId).getMovedQuantity());
		assertEquals("6.0(0.0)", stockAt(a));
		assertEquals("4.0(0.0)", stockAt(dock));
		fails("moveDoc.pickedBackQuanti.overFlow", () -> pickTicketManager.pickedBack(id, logId, 5.0));
		pickTicketManager.pickedBack(id, Arrays.asList(logId));
		assertEquals("ACTIVE 6.0/6.0/0.0/0.0/0.0", ticketState(id));
		assertTrue(load(TaskLog.class, logId).isBePickBack());
		assertEquals("10.0(0.0)", stockAt(a));

		Long other = allocated(3);
		pickTicketManager.pickConfirm(other, worker.getId());
		pickTicketManager.pickedBack(other);
		assertEquals("ACTIVE 3.0/3.0/0.0/0.0/0.0", ticketState(other));
		assertEquals("10.0(0.0)", stockAt(a));
		assertEquals("0.0(0.0)", stockAt(dock));
	}

	/** Shipping a picked ticket takes the stock off the dock and closes it; a part picked ships in part. */
	public void testShipConfirm() {
		stock(a, 10);
		Long part = allocated(6);
		pickTicketManager.pickConfirm(tasks(part).get(0).getId(), 4, worker.getId());
		Long whole = allocated(3);
		pickTicketManager.pickConfirm(whole, worker.getId());
		Long notPicked = allocated(1);
		Date shipDate = new Date();
		pickTicketManager.shipConfirm(Arrays.asList(part, whole, notPicked), shipDate);
		assertEquals("SHIP_PART 6.0/6.0/6.0/4.0/4.0", ticketState(part));
		assertEquals("CLOSE 3.0/3.0/3.0/3.0/3.0", ticketState(whole));
		assertEquals("ALLOCATE 1.0/1.0/1.0/0.0/0.0", ticketState(notPicked));
		assertEquals("0.0(0.0)", stockAt(dock));
		assertEquals(shipDate.getTime(), load(PickTicket.class, whole).getShipDate().getTime());
		assertEquals(3.0, load(TaskLog.class, logs(whole).get(0).getId()).getShipQuantity());
		List<Double> shipped = find("select sum(l.occurQuantity) from InventoryLog l where l.logType = 'SHIPPING'"
				+ " and l.location.id = :p0", dock.getId());
		assertEquals(7.0, shipped.get(0));
		assertEquals(0, find("from PreAllocate p where p.code = :p0", ticketCode(whole)).size());

		pickTicketManager.pickConfirm(part, worker.getId());
		pickTicketManager.shipConfirm(Arrays.asList(part), shipDate);
		assertEquals("CLOSE 6.0/6.0/6.0/6.0/6.0", ticketState(part));
	}

	/** Shipping a part picked ticket of two tasks takes what was picked off its pre-allocation once, keeping the rest. */
	public void testShipConfirmOfTwoTasks() {
		stock(a, 3);
		stock(b, 3);
		Long id = allocated(5);
		for (Task task : tasks(id)) {
			pickTicketManager.pickConfirm(task.getId(), 1, worker.getId());
		}
		pickTicketManager.shipConfirm(Arrays.asList(id), new Date());
		assertEquals("SHIP_PART 5.0/5.0/5.0/2.0/2.0", ticketState(id));
		assertEquals(Arrays.asList(3.0), find("select p.preAllocatedQuantity from PreAllocate p where p.code = :p0",
				ticketCode(id)));
		// a second shipment takes off only what was picked since the first
		pickTicketManager.pickConfirm(tasks(id).get(0).getId(), 1, worker.getId());
		pickTicketManager.shipConfirm(Arrays.asList(id), new Date());
		assertEquals(Arrays.asList(2.0), find("select p.preAllocatedQuantity from PreAllocate p where p.code = :p0",
				ticketCode(id)));
	}
}
