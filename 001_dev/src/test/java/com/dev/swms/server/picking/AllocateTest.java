/*
 * Tests the allocation services against the fixture from PickingTestCase: owner, locations a and
 * b, the dock, the item and its unit. A test first adds stock, then creates tickets or documents,
 * pre-allocates and allocates them. It then checks three things: the ticket state string, the
 * tasks as "location:quantity" text, and stockAt, where the figure in parentheses follows the
 * quantity held by tasks. Data that allocation must see is set up inside tx or inTransaction
 * blocks, and the services themselves are called outside them.
 */
package com.dev.swms.server.picking;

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
import com.dev.swms.server.model.abstractEntity.AbstractMoveDocDetail;
import com.dev.swms.server.model.base.BOMComponent;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.inventory.ProcessDoc;
import com.dev.swms.server.model.inventory.ProcessDocBOMDetail;
import com.dev.swms.server.model.inventory.ProcessDocDetail;
import com.dev.swms.server.model.inventory.Task;
import com.dev.swms.server.model.receiving.MoveDoc;
import com.dev.swms.server.model.rules.PickItemRule;
import com.dev.swms.server.model.shipping.PickTicket;
import com.dev.swms.server.model.shipping.PickTicketDetail;
import com.dev.swms.server.service.base.ItemManager;
import com.dev.swms.server.service.inventory.ProcessDocManager;
import com.dev.swms.server.service.picking.allocate.AutoAllocator;
import com.dev.swms.server.service.receiving.MoveDocManager;
import com.dev.swms.server.service.task.AllocateManager;

/** Automatic allocation, manual allocation, cancelling allocation, the allocation workbench data. */
public class AllocateTest extends PickingTestCase {

	/**
	 * The bean is looked up on every call and not kept in a field.
	 */
	private AllocateManager allocateManager() {
		return bean("allocateManager");
	}

	/** A pick rule of the warehouse for the company (none: no owner) taking stock from the location only. */
	private void rule(Structure company, int sortIndex, Location location) {
		// The rule is stored in its own transaction, so it is committed before any allocation
		// runs.
		tx(() -> {
			PickItemRule rule = EntityFactory.getEntity(PickItemRule.class);
			rule.setWarehouse(warehouse);
			rule.setCompany(company);
			rule.setSortIndex(sortIndex);
			rule.setPickLocation(location);
			rule.setPickMethod("PICK_STORE");
			commonDao.store(rule);
		});
	}

	/** "location:quantity" of the ticket's tasks. */
	private String taskText(Long ticketId) {
		// Each task must be an MV_PICKTICKET task to the dock. Its source code loses the test
		// prefix, so with prefix "X" a task planning 4 from "XB" reads "B:4.0". Entries are
		// separated by single spaces.
		StringBuilder text = new StringBuilder();
		for (Task task : tasks(ticketId)) {
			assertEquals("MV_PICKTICKET", task.getType());
			assertEquals(dock.getId(), task.getDstLoc().getId());
			Location src = load(Location.class, task.getSrcLoc().getId());
			text.append(text.length() == 0 ? "" : " ").append(src.getCode().substring(code.length())).append(':')
					.append(task.getPlanQuantityMU());
		}
		return text.toString();
	}

	private Long inventoryId(Location location) {
		// Only the first id is used, so the location must already hold stock; an empty result
		// makes get(0) throw.
		List<Long> ids = find("select i.id from Inventory i where i.location.id = :p0", location.getId());
		return ids.get(0);
	}

	private String pickAllocate(Long ticketId) {
		// Messages left over from earlier calls are cleared first, so the first message read
		// afterwards is the one this allocation produced.
		LocalizedMessage.drainMessages();
		allocateManager().pickAllocate(Arrays.asList(ticketId));
		return LocalizedMessage.drainMessages().get(0);
	}

	/** A pre-allocated ticket takes stock rule by rule (a fixed location first), making tasks to its dock. */
	public void testPickAllocateByRules() {
		// The owner's rule with sort index 1 takes stock from b only. Allocation therefore takes
		// all 4 from b first and the remaining 2 from a, which is the "B:4.0 A:2.0" checked below.
		rule(owner, 1, b);
		stock(a, 4);
		stock(b, 4);
		Long id = ticket(6);
		pickTicketManager.preAllocate(id);
		assertEquals(ticketCode(id) + "整单分配成功;", pickAllocate(id));
		assertEquals("ALLOCATE 6.0/6.0/6.0/0.0/0.0", ticketState(id));
		assertEquals("B:4.0 A:2.0", taskText(id));
		assertEquals("4.0(2.0)", stockAt(a));
		assertEquals("4.0(4.0)", stockAt(b));
	}

	/**
	 * Without stock the allocation fails; only the owner's rules apply (a rule of no owner, on location C outside the
	 * default rule's position, is not one); a shortage gives a partial allocation, whose text holds no earlier failure.
	 */
	public void testPickAllocateShortage() {
		Long empty = ticket(1);
		// The ticket has no stock anywhere, so allocation fails, and the failure text names the
		// rule that found nothing.
		assertEquals(ticketCode(empty) + "分配失败[[100]拣货规则无匹配库存;];", pickAllocate(empty));
		Location c = inTransaction(s -> location("C", "STORAGE"));
		// Clearing the position ids puts C outside the default rule's position, so only the
		// ownerless rule could reach it.
		tx(() -> commonDao.load(Location.class, c.getId()).setPositionIds(""));
		rule(null, 1, c);
		stock(a, 4);
		stock(c, 4);
		Long id = ticket(8);
		pickTicketManager.preAllocate(id);
		// Only a's 4 of the 8 ordered can be taken, so the third figure is 4.0 and C's stock stays
		// unreserved at "4.0(0.0)".
		assertEquals(ticketCode(id) + "部分分配成功[];", pickAllocate(id));
		assertEquals("ALLOCATE 8.0/8.0/4.0/0.0/0.0", ticketState(id));
		assertEquals("A:4.0", taskText(id));
		assertEquals("4.0(0.0)", stockAt(c));
	}

	/**
	 * auto_Allocate pre-allocates an ACTIVE ticket, then allocates it (all lines, or the lines given); without stock
	 * nothing changes.
	 */
	public void testAutoAllocate() {
		stock(a, 10);
		Long id = ticket(3);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pickTicketId", id);
		// The answer map echoes the ticket id it was given.
		assertEquals(id, pickTicketManager.auto_Allocate(params).get("pickTicketId"));
		assertEquals("ALLOCATE 3.0/3.0/3.0/0.0/0.0", ticketState(id));
		Long other = ticket(2);
		params.put("pickTicketId", other);
		// parentIds limits the run to the listed lines; here the list holds the ticket's only
		// line.
		params.put("parentIds", Arrays.asList(detailId(other)));
		pickTicketManager.auto_Allocate(params);
		assertEquals("ALLOCATE 2.0/2.0/2.0/0.0/0.0", ticketState(other));
		// The two tickets reserve 3 + 2 = 5 of the 10 at a.
		assertEquals("10.0(5.0)", stockAt(a));

		Long rest = ticket(20);
		params.put("pickTicketId", rest);
		// Without parentIds, the run covers every line of the ticket.
		params.remove("parentIds");
		pickTicketManager.auto_Allocate(params);
		// Of 20 ordered, only the 5 still free at a can be pre-allocated and allocated.
		assertEquals("ALLOCATE 20.0/5.0/5.0/0.0/0.0", ticketState(rest));
		Long none = ticket(1);
		params.put("pickTicketId", none);
		pickTicketManager.auto_Allocate(params);
		// Nothing is free, so the ticket stays ACTIVE with no quantities.
		assertEquals("ACTIVE 1.0/0.0/0.0/0.0/0.0", ticketState(none));
	}

	/** A move doc with a destination and a processing order's components take stock by the same rules. */
	public void testAllocateMoveAndProcessing() {
		stock(a, 10);
		MoveDocManager moveDocManager = bean("moveDocManager");
		MoveDoc moveDoc = EntityFactory.getEntity(MoveDoc.class);
		tx(() -> {
			billType("MV_MOVE");
			moveDoc.setCompany(owner);
			moveDoc.setCreateDate(new Date());
		});
		// The bill type committed in the transaction above must exist before storeMoveLP runs.
		moveDocManager.storeMoveLP(moveDoc);
		// The line moves 3 each-units from a's inventory to b, so the task below goes to b and a
		// reserves 3.
		moveDocManager.addMoveLPDetail(moveDoc.getId(), inventoryId(a), b.getId(), each.getId(), 3.0);
		allocateManager().moveAllocate(Arrays.asList(moveDoc.getId()));
		assertEquals("ALLOCATE", load(MoveDoc.class, moveDoc.getId()).getStatus());
		List<Task> moveTasks = find("from Task t where t.moveDocDetail.moveDoc.id = :p0", moveDoc.getId());
		assertEquals(1, moveTasks.size());
		assertEquals(b.getId(), moveTasks.get(0).getDstLoc().getId());
		assertEquals("10.0(3.0)", stockAt(a));

		ProcessDocManager processDocManager = bean("processDocManager");
		ProcessDoc doc = EntityFactory.getEntity(ProcessDoc.class);
		Item kit = inTransaction(s -> {
			billType("PROCESS_DOC");
			Item made = item(owner, code + "K", "EA");
			doc.setCompany(owner);
			doc.setProcessLoc(location("P", "PROCESS"));
			doc.setCreateDate(new Date());
			return made;
		});
		BOMComponent component = EntityFactory.getEntity(BOMComponent.class);
		component.setComponent(item);
		// Each kit needs 2 of the item.
		component.setQuantity(2);
		((ItemManager) bean("itemManager")).addComponents(kit.getId(), component);
		processDocManager.saveProcessDoc(doc);
		ProcessDocDetail line = EntityFactory.getEntity(ProcessDocDetail.class);
		line.setItem(kit);
		line.setLotInfo(new LotInfo());
		line.setPackageUnit(inTransaction(s -> commonDao.load(Item.class, kit.getId()).getMinPackageUnit()));
		// Two kits need 2 × 2 = 4 of the item, the quantity pre-allocated and planned below.
		line.setQuantity(2.0);
		processDocManager.addProcessDocDetail(doc.getId(), line);
		processDocManager.activeProcessDoc(Collections.singletonList(doc.getId()));
		tx(() -> {
			List<AbstractMoveDocDetail> details = commonDao.load(ProcessDoc.class, doc.getId()).getAbstractMoveDocDetails();
			for (AbstractMoveDocDetail detail : details) {
				((AutoAllocator) bean("autoAllocator")).preAllocate((ProcessDocBOMDetail) detail, 4.0);
			}
			allocateManager().allocate(null, null, null, details);
		});
		List<Double> planned = find("select t.planQuantityMU from Task t where t.processDocBOMDetail.processDoc.id = :p0",
				doc.getId());
		assertEquals(Arrays.asList(4.0), planned);
		// The move document's 3 and the components' 4 together hold 7 at a.
		assertEquals("10.0(7.0)", stockAt(a));
	}

	private void billType(String type) {
		billType(owner, type, code + type);
	}

	/** Stock chosen by hand, in both forms; no more than the stock has; the ticket must be active or later. */
	public void testManualAllocate() {
		stock(a, 3);
		stock(b, 10);
		Long id = ticket(8);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pickTicketDetailId", detailId(id));
		// Asking for 5 at a, which holds only 3, allocates 3. The second figure stays 0 because
		// this ticket was never pre-allocated.
		params.put("tableInputValues", Collections.singletonMap(inventoryId(a), "5"));
		assertEquals(detailId(id), pickTicketManager.manual_Allocate(params).get("pickTicketDetailId"));
		assertEquals("ALLOCATE 8.0/0.0/3.0/0.0/0.0", ticketState(id));
		// The list form maps an inventory id to quantity strings and takes line ids; adding 4 from
		// b brings the allocated total to 3 + 4 = 7.
		pickTicketManager.manualAllocate(Collections.singletonMap(inventoryId(b), Arrays.asList("4")), Arrays.asList(detailId(id)));
		assertEquals("ALLOCATE 8.0/0.0/7.0/0.0/0.0", ticketState(id));
		assertEquals("A:3.0 B:4.0", taskText(id));
		assertEquals("3.0(3.0)", stockAt(a));
		assertEquals("10.0(4.0)", stockAt(b));

		Long open = openTicket();
		pickTicketManager.addPickTicketDetail(open, line(1));
		params.put("pickTicketDetailId", detailId(open));
		params.put("tableInputValues", Collections.singletonMap(inventoryId(b), "1"));
		// The opened ticket's new line cannot be allocated by hand; the call fails with
		// pickTicket.status.error.
		fails("pickTicket.status.error", () -> pickTicketManager.manual_Allocate(params));
	}

	/** Cancel a part of a task, a ticket's lines, and whole tickets; the stock is released each time. */
	public void testCancelAllocation() {
		stock(a, 10);
		Long id = ticket(6);
		pickTicketManager.preAllocate(id);
		allocateManager().pickAllocate(Arrays.asList(id));
		Long taskId = tasks(id).get(0).getId();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pickTicketId", id);
		// Cancelling 2 of the task's 6 leaves 4 planned and releases 2 at a.
		params.put("tableInputValues", Collections.singletonMap(taskId, "2"));
		assertEquals(id, pickTicketManager.cancell_Allocate(params).get("pickTicketId"));
		assertEquals(4.0, load(Task.class, taskId).getPlanQuantityMU());
		assertEquals("ALLOCATE 6.0/6.0/4.0/0.0/0.0", ticketState(id));
		assertEquals("10.0(4.0)", stockAt(a));
		// Asking to cancel 9, more than the 4 left, removes the task entirely. The ticket returns
		// to ACTIVE but keeps its 6 pre-allocated.
		params.put("tableInputValues", Collections.singletonMap(taskId, "9"));
		pickTicketManager.cancell_Allocate(params);
		assertNull(load(Task.class, taskId));
		assertEquals("ACTIVE 6.0/6.0/0.0/0.0/0.0", ticketState(id));

		allocateManager().pickAllocate(Arrays.asList(id));
		// Cancelling by line ids removes every task of those lines and frees all the stock.
		pickTicketManager.cancellAllocate(Arrays.asList(detailId(id)));
		assertEquals(0, tasks(id).size());
		assertEquals("10.0(0.0)", stockAt(a));
		allocateManager().pickAllocate(Arrays.asList(id));
		assertEquals("ALLOCATE 6.0/6.0/6.0/0.0/0.0", ticketState(id));
		// unallocate also clears the pre-allocated quantity, which the bare cancellations above
		// kept.
		pickTicketManager.unallocate(Arrays.asList(id));
		assertEquals(0, tasks(id).size());
		assertEquals("ACTIVE 6.0/0.0/0.0/0.0/0.0", ticketState(id));
		assertEquals(0.0, load(PickTicketDetail.class, detailId(id)).getPreAllocatedQuantity());
		assertEquals("10.0(0.0)", stockAt(a));
	}

	/** The workbench shows the ticket, its open lines, the stock that can be taken and the unstarted tasks. */
	@SuppressWarnings("unchecked")
	public void testWorkbench() {
		stock(a, 10);
		// C is a SHIP location holding 5, and the available list below shows only a's stock.
		Location c = inTransaction(s -> location("C", "SHIP"));
		stock(c, 5);
		Long id = ticket(6);
		pickTicketManager.preAllocate(id);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pickTicketId", id);
		PT_INFO info = (PT_INFO) pickTicketManager.init_PA_INFO(params).get("pt_result");
		assertEquals(id, info.getId());
		assertEquals(Arrays.asList(6.0, 6.0, 0.0, 0.0),
				Arrays.asList(info.getOrderQuantity(), info.getPreAllocatedQuantity(), info.getAllocatedQuantity(), info.getPickedQuantity()));
		List<PT_DETAILS> lines = (List<PT_DETAILS>) pickTicketManager.init_PD_INFO(params).get("pd_result");
		assertEquals(1, lines.size());
		assertEquals(item.getCode(), lines.get(0).getItemCode());
		assertEquals(6.0, lines.get(0).getPreAllocatedQuantity());

		Map<String, Object> filter = new HashMap<String, Object>();
		filter.put("itemId", item.getId());
		filter.put("convertFigure", 1);
		List<PT_AVAILABLE> available = (List<PT_AVAILABLE>) pickTicketManager.init_AL_INFO(filter).get("pta_result");
		assertEquals(1, available.size());
		assertEquals(a.getCode(), available.get(0).getLocationCode());
		assertEquals(10.0, available.get(0).getAvailableQuantity());
		// A propC1 value that no stock carries filters every row out.
		filter.put("propC1", "X");
		assertEquals(0, ((List<PT_AVAILABLE>) pickTicketManager.init_AL_INFO(filter).get("pta_result")).size());

		allocateManager().pickAllocate(Arrays.asList(id));
		List<PT_ALLOCATED> allocated = (List<PT_ALLOCATED>) pickTicketManager.init_ALD_INFO(params).get("ptad_result");
		assertEquals(1, allocated.size());
		assertEquals(a.getCode(), allocated.get(0).getLocationCode());
		// The one allocated row still has all 6 unmoved, because nothing has been picked.
		assertEquals(6.0, allocated.get(0).getUnmovedQuantity());
	}
}
