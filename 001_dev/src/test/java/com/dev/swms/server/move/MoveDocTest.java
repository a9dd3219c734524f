/*
 * Exercises move documents end to end on stock the tests create themselves: a doc from newMoveDoc
 * gets lines drawn from stock, allocateManager turns them into tasks, and moveDocManager moves the
 * tasks. Each step is checked through reloaded rows and through the messages drained from
 * LocalizedMessage. The fields src, dst and inv are shared between the fixture helpers and the
 * test that called them, and must be filled before allocate or addMoveLPDetail can use inv.
 * Fixture rows are made inside a single inTransaction callback, so the anonymous callbacks write
 * their results into fields or arrays rather than into locals.
 */
package com.dev.swms.server.move;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.util.LocalizedMessage;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.NewLotInfo;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Stowage;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.model.inventory.InventoryApply;
import com.dev.swms.server.model.inventory.InventoryApplyDetail;
import com.dev.swms.server.model.inventory.Stock;
import com.dev.swms.server.model.inventory.Task;
import com.dev.swms.server.model.receiving.ASN;
import com.dev.swms.server.model.receiving.MoveDoc;
import com.dev.swms.server.model.receiving.MoveDocDetail;
import com.dev.swms.server.model.receiving.ReceivedRecord;
import com.dev.swms.server.model.rules.ItemStorageRule;
import com.dev.swms.server.model.rules.ItemSupplyRule;
import com.dev.swms.server.model.rules.PutRackRule;
import com.dev.swms.server.model.shipping.BOL;
import com.dev.swms.server.model.shipping.BOLDetail;
import com.dev.swms.server.model.shipping.PickTicket;
import com.dev.swms.server.model.shipping.PickTicketDetail;
import com.dev.swms.server.service.picking.MasterBolManager;
import com.dev.swms.server.service.task.AllocateManager;
import com.dev.swms.server.web.filter.WarehouseHolder;

/** Put-away allocation, moves, manual move docs, replenishment, transfer requests and the move-task look-ups. */
public class MoveDocTest extends MoveTestCase {

	/**
	 * These are set by stock(), by allocateCrossDockAndPallet or by a test's own callback. They
	 * hold objects read in that transaction, and later code passes only their ids to the managers
	 * or reloads them.
	 */
	private Location src;
	private Location dst;
	private Inventory inv;

	/** Stock of 10 in a location S outside the put-away position, and a free location D in it. */
	private void stock() {
		inTransaction(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				// According to the doc comment, the boolean puts S outside the put-away position
				// and D inside it, so D is the only free target the default rule can choose.
				src = location(code + "S", loose, false);
				dst = location(code + "D", loose, true);
				inv = receive(src, 10);
				return null;
			}
		});
	}

	private AllocateManager allocateManager() {
		return bean("allocateManager");
	}

	/** A move document of quantity from S (no destination), put-away allocated; answers the allocation message. */
	private String allocate(MoveDoc doc, double quantity) {
		// The null destination leaves the choice of target to put-away allocation. Draining just
		// before the call keeps older messages out of the one returned.
		moveDocManager.addMoveLPDetail(doc.getId(), inv.getId(), null, unit.getId(), quantity);
		LocalizedMessage.drainMessages();
		allocateManager().putawayAllocate(Arrays.asList(doc.getId()));
		return LocalizedMessage.drainMessages().get(0);
	}

	private List<Task> tasks(MoveDoc doc) {
		// Ordering by type puts MV_CROSS ahead of MV_MOVE, since C sorts before M, so a cross-dock
		// task is always at index 0. Ordering by id keeps the rest in creation order.
		return find("from Task t where t.moveDocDetail.moveDoc.id = :p0 order by t.type, t.id", doc.getId());
	}

	private MoveDocDetail detail(MoveDoc doc) {
		// Callers use this only on docs with a single line, so get(0) is that line. It throws if
		// the doc has none.
		return (MoveDocDetail) find("from MoveDocDetail d where d.moveDoc.id = :p0", doc.getId()).get(0);
	}

	private String expectBusinessException(Runnable call) {
		try {
			call.run();
		} catch (BusinessException e) {
			return e.getKey();
		}
		// fail is placed outside the try block, so its error is not mistaken for the
		// BusinessException being caught. The return after it exists only for the compiler.
		fail("no BusinessException");
		return null;
	}

	/** A loose line is put away by the owner's default rule to a free location of the position. */
	public void testPutawayAllocateLoose() {
		stock();
		MoveDoc doc = newMoveDoc();
		// 6 of the 10 in S are allocated. Both the source inventory and D record those 6 as
		// queued, and 4 remain unallocated.
		assertEquals(doc.getCode() + "整单分配成功;", allocate(doc, 6));

		doc = load(MoveDoc.class, doc.getId());
		assertEquals("ALLOCATE", doc.getStatus());
		assertEquals(6.0, doc.getAllocateQuantity());
		List<Task> tasks = tasks(doc);
		assertEquals(1, tasks.size());
		assertEquals("MV_MOVE", tasks.get(0).getType());
		assertEquals(src.getId(), tasks.get(0).getSrcLoc().getId());
		assertEquals(dst.getId(), tasks.get(0).getDstLoc().getId());
		assertEquals(6.0, tasks.get(0).getPlanQuantityMU());
		assertEquals(6.0, load(Inventory.class, inv.getId()).getQueuedQuantity());
		assertEquals(6.0, load(Location.class, dst.getId()).getQueuedQuantity());
	}

	/**
	 * Cross-docking first (2 to the dock of a waiting cross-stocking pick ticket), the rest on new pallets of 4 by an
	 * LP put-away rule. Answers {doc, pallet location, pick ticket line}.
	 */
	private Object[] allocateCrossDockAndPallet() {
		final Object[] made = new Object[3];
		inTransaction(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				// The unit is reloaded and written back to the field, so later code sees the LP
				// settings. A tier of 2 stacked 2 high gives pallets of 4.
				unit = commonDao.load(PackageUnit.class, unit.getId());
				unit.setAllowLP(true);
				unit.setAtLeastLPQty(1);
				unit.getLpFormat1().setTierQty(2);
				unit.getLpFormat1().setStackHighQty(2);
				PutRackRule rule = EntityFactory.getEntity(PutRackRule.class);
				rule.setWarehouse(warehouse);
				rule.setCompany(company);
				rule.setPosition(position);
				rule.setLP(true);
				rule.setPutMethod("EMPTY_STORE_PICK");
				commonDao.store(rule);
				src = location(code + "S", loose, false);
				// The pick ticket at the dock asks for 2 with cross-stocking on, which is what
				// lets allocation send 2 straight to the dock.
				made[1] = location(code + "P", stowage("PALLET", 5, 0), true);
				made[2] = pickTicket(location(code + "DOCK", "SHIP"), 2, true);
				inv = receive(src, 10);
				return null;
			}
		});
		MoveDoc doc = newMoveDoc();
		made[0] = doc;
		// All 10 are allocated: 2 go to the dock, and the remaining 8 fill exactly two new pallets
		// of 4 on P.
		assertEquals(doc.getCode() + "整单分配成功;", allocate(doc, 10));
		return made;
	}

	/** Cross-docking to a waiting pick ticket, then pallet put-away with new LPs. */
	public void testPutawayAllocateCrossDockAndPallet() {
		Object[] made = allocateCrossDockAndPallet();
		MoveDoc doc = (MoveDoc) made[0];
		Location pallet = (Location) made[1];
		PickTicketDetail line = (PickTicketDetail) made[2];

		List<Task> tasks = tasks(doc);
		assertEquals(3, tasks.size());
		assertEquals("MV_CROSS", tasks.get(0).getType());
		assertEquals(2.0, tasks.get(0).getPlanQuantityMU());
		assertEquals(line.getPickTicket().getDock().getId(), tasks.get(0).getDstLoc().getId());
		assertEquals(line.getId(), tasks.get(0).getPickTicketDetail().getId());
		for (Task task : tasks.subList(1, 3)) {
			assertEquals("MV_MOVE", task.getType());
			assertEquals(4.0, task.getPlanQuantityMU());
			assertEquals(pallet.getId(), task.getDstLoc().getId());
			assertNotNull(task.getDstLPCode());
		}
		List<Stock> lps = find("from Stock s where s.location.id = :p0", pallet.getId());
		assertEquals(2, lps.size());
		assertEquals(4.0, lps.get(0).getItemQty());
		// The two planned pallets exist as Stock rows on P before anything moves, and P counts
		// them as 2 queued LPs.
		assertEquals(2, load(Location.class, pallet.getId()).getQueuedLP());
		assertEquals(2.0, load(PickTicketDetail.class, line.getId()).getAllocatedQuantity());
		assertEquals("ALLOCATE", load(PickTicket.class, line.getPickTicket().getId()).getStatus());
		assertEquals(10.0, load(Inventory.class, inv.getId()).getQueuedQuantity());
	}

	/** No free location gives a failure text and leaves the doc open; an allocated doc cannot be allocated again. */
	public void testPutawayAllocateRules() {
		stock();
		inTransaction(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				// An in lock on D leaves no free location in the position, so allocation fails and
				// the doc stays OPEN.
				commonDao.load(Location.class, dst.getId()).setInLock("LOCK");
				return null;
			}
		});
		final MoveDoc doc = newMoveDoc();
		assertEquals(doc.getCode() + "分配失败[货物 " + code + " 未找到合适库位(散货上架);];", allocate(doc, 6));
		assertEquals("OPEN", load(MoveDoc.class, doc.getId()).getStatus());

		inTransaction(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				commonDao.load(Location.class, dst.getId()).setInLock("");
				return null;
			}
		});
		// With the lock cleared the doc is allocated. A second allocation of the same doc is then
		// refused with moveDoc.status.error.
		allocateManager().putawayAllocate(Arrays.asList(doc.getId()));
		assertEquals("moveDoc.status.error", expectBusinessException(new Runnable() {
			public void run() {
				allocateManager().putawayAllocate(Arrays.asList(doc.getId()));
			}
		}));
	}

	/** Un-allocating releases stock, location, cross-dock quantities and the planned LPs; the doc is open again. */
	public void testUnallocate() {
		Object[] made = allocateCrossDockAndPallet();
		MoveDoc doc = (MoveDoc) made[0];
		Location pallet = (Location) made[1];
		PickTicketDetail line = (PickTicketDetail) made[2];
		LocalizedMessage.drainMessages();
		// inactiveMoveDoc reverses every effect of the allocation checked in the previous test,
		// including the pallet Stock rows it created.
		moveDocManager.inactiveMoveDoc(Arrays.asList(doc.getId()));
		assertEquals(Arrays.asList(doc.getCode() + " 反激活成功;"), LocalizedMessage.drainMessages());

		doc = load(MoveDoc.class, doc.getId());
		assertEquals("OPEN", doc.getStatus());
		assertEquals(0.0, doc.getAllocateQuantity());
		assertEquals(0, tasks(doc).size());
		assertEquals(0, find("from Stock s where s.location.id = :p0", pallet.getId()).size());
		assertEquals(0, load(Location.class, pallet.getId()).getQueuedLP());
		assertEquals(0.0, load(Inventory.class, inv.getId()).getQueuedQuantity());
		assertEquals(0.0, load(PickTicketDetail.class, line.getId()).getAllocatedQuantity());
	}

	/** Put away part of a line to a chosen location; more than is left, or a cancelled doc, is refused. */
	public void testManualMoveDetail() {
		stock();
		MoveDoc doc = newMoveDoc();
		moveDocManager.addMoveLPDetail(doc.getId(), inv.getId(), null, unit.getId(), 6.0);
		final MoveDocDetail detail = detail(doc);
		// The line is a copy read in an earlier transaction. The chosen destination travels to
		// manualMoveDetail on this object.
		detail.setDstLoc(dst);
		// 4 of the line's 6 are planned to D, which leaves 2 that a later manual move may still
		// take.
		moveDocManager.manualMoveDetail(detail, unit.getId(), 4.0);

		List<Task> tasks = tasks(doc);
		assertEquals(1, tasks.size());
		assertEquals(dst.getId(), tasks.get(0).getDstLoc().getId());
		assertEquals(4.0, tasks.get(0).getPlanQuantityMU());
		assertEquals(4.0, detail(doc).getAllocateQuantity());
		assertEquals("ALLOCATE", load(MoveDoc.class, doc.getId()).getStatus());
		assertEquals(4.0, load(Inventory.class, inv.getId()).getQueuedQuantity());
		assertEquals(4.0, load(Location.class, dst.getId()).getQueuedQuantity());

		assertEquals("moveQuantity.is.big", expectBusinessException(new Runnable() {
			public void run() {
				// 3 exceeds the 2 left on the line, so the call is refused with
				// moveQuantity.is.big.
				moveDocManager.manualMoveDetail(detail, unit.getId(), 3.0);
			}
		}));
		MoveDoc cancelled = newMoveDoc();
		moveDocManager.addMoveLPDetail(cancelled.getId(), inv.getId(), null, unit.getId(), 1.0);
		// Once cancelled, the doc refuses a manual move with moveDoc.status.error, even for a
		// quantity its line could cover.
		moveDocManager.cancel(Arrays.asList(cancelled.getId()));
		final MoveDocDetail cancelledDetail = detail(cancelled);
		cancelledDetail.setDstLoc(dst);
		assertEquals("moveDoc.status.error", expectBusinessException(new Runnable() {
			public void run() {
				moveDocManager.manualMoveDetail(cancelledDetail, unit.getId(), 1.0);
			}
		}));
	}

	/** Confirming the doc moves the stock, logs the task, closes the doc, marks its receipts moved and allocates a pick line waiting on it. */
	public void testMoveTo() {
		stock();
		MoveDoc doc = newMoveDoc();
		allocate(doc, 6);
		final Long detailId = detail(doc).getId();
		final String docCode = doc.getCode();
		final ReceivedRecord[] record = new ReceivedRecord[1];
		PickTicketDetail line = inTransaction(new TransactionCallback<PickTicketDetail>() {
			public PickTicketDetail doInTransaction(TransactionStatus status) {
				PickTicketDetail line = pickTicket(location(code + "DOCK", "SHIP"), 3, false);
				// The pick line waits on the move line through applyDocDetailId, and the received
				// record names the doc by code. moveTo acts on both of these links.
				line.setApplyDocDetailId(detailId);
				ASN asn = EntityFactory.getEntity(ASN.class);
				asn.setCode(code + "ASN");
				asn.setWarehouse(warehouse);
				asn.setCompany(company);
				commonDao.store(asn);
				record[0] = EntityFactory.getEntity(ReceivedRecord.class);
				record[0].setAsn(asn);
				record[0].setMoveDocCode(docCode);
				commonDao.store(record[0]);
				return line;
			}
		});
		// S keeps 10 - 6 = 4. D receives 6, of which 3 are queued for the waiting pick line, and
		// that line loses its link to the move line.
		moveDocManager.moveTo(doc.getId(), null);
		assertTrue(load(ReceivedRecord.class, record[0].getId()).isBeMoved());

		doc = load(MoveDoc.class, doc.getId());
		assertEquals("CLOSE", doc.getStatus());
		assertEquals(6.0, doc.getMoveQuantity());
		Task task = tasks(doc).get(0);
		assertEquals(6.0, task.getMovedQuantityMU());
		assertEquals(1, find("from TaskLog l where l.task.id = :p0", task.getId()).size());
		assertEquals(4.0, load(Inventory.class, inv.getId()).getQtyOfMasterPack());
		assertEquals(0.0, load(Inventory.class, inv.getId()).getQueuedQuantity());
		List<Inventory> moved = find("from Inventory i where i.location.id = :p0", dst.getId());
		assertEquals(1, moved.size());
		assertEquals(6.0, moved.get(0).getQtyOfMasterPack());
		assertEquals(3.0, moved.get(0).getQueuedQuantity());
		line = load(PickTicketDetail.class, line.getId());
		assertEquals(3.0, line.getAllocatedQuantity());
		assertNull(line.getApplyDocDetailId());
	}

	/** A task is moved in parts; not beyond what is left, not before the whole doc is allocated, not to a location without stowage. */
	public void testTaskMoveRules() {
		stock();
		MoveDoc doc = newMoveDoc();
		allocate(doc, 6);
		final Task task = tasks(doc).get(0);
		// Moving 2 of the 6 sets the doc to MOVE. A later move of 5 is refused because only 4 are
		// left.
		moveDocManager.taskMove(task, null, dst.getId(), unit.getId(), 2);
		assertEquals(2.0, load(Task.class, task.getId()).getMovedQuantityMU());
		assertEquals("MOVE", load(MoveDoc.class, doc.getId()).getStatus());
		assertEquals("task.move.quantity.error", expectBusinessException(new Runnable() {
			public void run() {
				moveDocManager.taskMove(task, null, dst.getId(), unit.getId(), 5);
			}
		}));
		final Location bare = inTransaction(new TransactionCallback<Location>() {
			public Location doInTransaction(TransactionStatus status) {
				return location(code + "B", (Stowage) null, false);
			}
		});
		assertEquals("moveTo.dstLocation.getStowage.null", expectBusinessException(new Runnable() {
			public void run() {
				moveDocManager.taskMove(task, null, bare.getId(), unit.getId(), 1);
			}
		}));

		inTransaction(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				commonDao.load(Location.class, dst.getId()).setInLock("LOCK");
				// After the in lock on D, the failed move leaves the task at 2 and S at 10 - 2 =
				// 8.
				location(code + "SMALL", stowage("SMALL", 0, 1), true);
				return null;
			}
		});
		// a task is not moved to a location locked for put-away, and its stock stays where it is
		assertEquals("location.locked", expectBusinessException(new Runnable() {
			public void run() {
				moveDocManager.taskMove(task, null, dst.getId(), unit.getId(), 1);
			}
		}));
		assertEquals(2.0, load(Task.class, task.getId()).getMovedQuantityMU());
		assertEquals(8.0, load(Inventory.class, inv.getId()).getQtyOfMasterPack());
		final MoveDoc part = newMoveDoc();
		// The doc is only partly allocated, so moveTo refuses it until the whole doc is allocated.
		assertEquals(part.getCode() + "部分分配成功[];", allocate(part, 2));
		assertEquals("moveTo.must.after.allocated.all", expectBusinessException(new Runnable() {
			public void run() {
				moveDocManager.moveTo(part.getId(), null);
			}
		}));
	}

	/** Fractional parts moved one after the other that add up to the planned quantity close the doc. */
	public void testFractionalMovesCloseDoc() {
		stock();
		// With a precision of 2, 0.1 + 0.2 as doubles gives 0.30000000000000004 rather than 0.3.
		// The doc still closes, so the moved total is matched to the plan despite that rounding.
		tx(() -> commonDao.load(PackageUnit.class, unit.getId()).setPrecision(2));
		MoveDoc doc = newMoveDoc();
		allocate(doc, 0.3);
		moveDocManager.taskMove(tasks(doc).get(0), null, dst.getId(), unit.getId(), 0.1);
		moveDocManager.taskMove(tasks(doc).get(0), null, dst.getId(), unit.getId(), 0.2);
		assertEquals("CLOSE", load(MoveDoc.class, doc.getId()).getStatus());
	}

	/** A manual move doc gets a code of its bill type; lines are added, edited and deleted with the doc's quantity. */
	public void testMoveDocLines() {
		stock();
		MoveDoc doc = newMoveDoc();
		// The code begins with the owner's MV_MOVE bill type prefix, which is why each test's code
		// keeps docs apart.
		assertTrue(doc.getCode().startsWith(code + "MV_MOVE"));
		assertEquals("OPEN", doc.getStatus());
		moveDocManager.addMoveLPDetail(doc.getId(), inv.getId(), dst.getId(), unit.getId(), 4.0);
		MoveDocDetail detail = detail(doc);
		assertEquals(src.getId(), detail.getSrcLoc().getId());
		assertEquals(dst.getId(), detail.getDstLoc().getId());
		assertEquals(4.0, detail.getPlanQuantityOfMU());
		assertEquals(4.0, load(MoveDoc.class, doc.getId()).getPlanQuantity());

		// The edit sets the plan quantity to 5, and the line's base-unit quantity and the doc's
		// total follow it.
		detail.setPlanQuantity(5);
		moveDocManager.editMoveLPDetail(doc.getId(), detail);
		assertEquals(5.0, detail(doc).getPlanQuantity());
		assertEquals(5.0, detail(doc).getPlanQuantityOfMU());
		assertEquals(5.0, load(MoveDoc.class, doc.getId()).getPlanQuantity());
		LocalizedMessage.drainMessages();
		allocateManager().putawayAllocate(Arrays.asList(doc.getId()));
		assertEquals(Arrays.asList(doc.getCode() + "整单分配成功;"), LocalizedMessage.drainMessages());

		MoveDoc other = newMoveDoc();
		moveDocManager.addMoveLPDetail(other.getId(), inv.getId(), dst.getId(), unit.getId(), 1.0);
		// Deleting the doc's only line takes the doc's plan quantity back to 0.
		moveDocManager.deleteMoveLPDetails(other.getId(), Arrays.asList(detail(other).getId()));
		assertEquals(0, find("from MoveDocDetail d where d.moveDoc.id = :p0", other.getId()).size());
		assertEquals(0.0, load(MoveDoc.class, other.getId()).getPlanQuantity());
	}

	/** Selected stock becomes one move doc per owner; emptying a location puts all its stock on a doc to be put away elsewhere. */
	public void testMoveBatchInventoryAndBatchDisplaced() {
		stock();
		// All 10 from S go onto one new MV_MOVE doc for the owner, with no destination, ready for
		// put-away.
		moveDocManager.moveBatchInventory(Arrays.asList(inv.getId()));
		List<MoveDoc> docs = find("from MoveDoc d join fetch d.billType where d.company.id = :p0", company.getId());
		assertEquals(1, docs.size());
		assertEquals("MV_MOVE", docs.get(0).getBillType().getCode());
		assertEquals(10.0, docs.get(0).getPlanQuantity());
		assertEquals(src.getId(), detail(docs.get(0)).getSrcLoc().getId());
		assertNull(detail(docs.get(0)).getDstLoc());

		MoveDoc doc = newMoveDoc();
		MoveDoc second = newMoveDoc();
		// Both docs are passed, but only the first receives the 10 in S, which allocation then
		// sends to D and moveTo places there.
		moveDocManager.batchDisplaced(Arrays.asList(doc.getId(), second.getId()), src.getId());
		MoveDocDetail detail = detail(doc);
		assertEquals(src.getId(), detail.getSrcLoc().getId());
		assertEquals(10.0, detail.getPlanQuantityOfMU());
		// the location's stock goes on the first doc only
		assertEquals(0, find("from MoveDocDetail d where d.moveDoc.id = :p0", second.getId()).size());
		LocalizedMessage.drainMessages();
		allocateManager().putawayAllocate(Arrays.asList(doc.getId()));
		assertEquals(dst.getId(), tasks(doc).get(0).getDstLoc().getId());
		moveDocManager.moveTo(doc.getId(), null);
		assertEquals(10.0, ((Inventory) find("from Inventory i where i.location.id = :p0", dst.getId()).get(0)).getQtyOfMasterPack());
	}

	/** Only open docs are cancelled or deleted. */
	public void testCancelAndDeleteMoveDoc() {
		MoveDoc cancelled = newMoveDoc();
		MoveDoc deleted = newMoveDoc();
		LocalizedMessage.drainMessages();
		moveDocManager.cancel(Arrays.asList(cancelled.getId()));
		moveDocManager.cancel(Arrays.asList(cancelled.getId()));
		// The cancel succeeds once and then fails, since the doc is no longer open. Deleting the
		// cancelled doc fails while the open one is deleted. The two delete notices come together
		// in a single message.
		moveDocManager.deleteMoveDoc(Arrays.asList(cancelled.getId(), deleted.getId()));
		assertEquals(Arrays.asList(cancelled.getCode() + " 单据取消成功;", cancelled.getCode() + " 单据取消失败;",
				cancelled.getCode() + " 单据删除失败;" + deleted.getCode() + " 单据删除成功;"), LocalizedMessage.drainMessages());
		assertEquals("CANCEL", load(MoveDoc.class, cancelled.getId()).getStatus());
		assertNull(load(MoveDoc.class, deleted.getId()));
	}

	/** An owner without the MV_MOVE bill type, more than the available stock, and a zero line quantity are refused. */
	public void testMoveDocRules() {
		stock();
		final Structure other = inTransaction(new TransactionCallback<Structure>() {
			public Structure doInTransaction(TransactionStatus status) {
				Structure other = EntityFactory.getEntity(Structure.class);
				other.setCode(code + "NB");
				other.setName(code + "NB");
				other.setBeCompany(true);
				commonDao.store(other);
				return other;
			}
		});
		assertEquals("company.billType.undefined", expectBusinessException(new Runnable() {
			public void run() {
				MoveDoc doc = EntityFactory.getEntity(MoveDoc.class);
				doc.setCompany(other);
				moveDocManager.storeMoveLP(doc);
			}
		}));
		final MoveDoc doc = newMoveDoc();
		for (final double quantity : new double[] { 11, 0 }) {
			assertEquals("movedoc.quantity.error", expectBusinessException(new Runnable() {
				public void run() {
					moveDocManager.addMoveLPDetail(doc.getId(), inv.getId(), dst.getId(), unit.getId(), quantity);
				}
			}));
		}
		moveDocManager.addMoveLPDetail(doc.getId(), inv.getId(), dst.getId(), unit.getId(), 1.0);
		final MoveDocDetail detail = detail(doc);
		detail.setPlanQuantity(0);
		assertEquals("docDetail.add.quantityError", expectBusinessException(new Runnable() {
			public void run() {
				moveDocManager.editMoveLPDetail(doc.getId(), detail);
			}
		}));
	}

	/** The open line of an item / item key, and the quantity a task still expects. */
	public void testMoveTaskLookups() {
		stock();
		MoveDoc doc = newMoveDoc();
		allocate(doc, 6);
		Long detailId = detail(doc).getId();
		assertEquals(detailId, moveDocManager.getMoveDocDetailByItem(doc.getId(), code).getId());
		assertEquals(detailId, moveDocManager.getMoveDocDetailByItemKey(doc.getId(), itemKey.getId()).getId());
		assertNull(moveDocManager.getMoveDocDetailByItem(doc.getId(), code + "X"));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("task.id", tasks(doc).get(0).getId());
		// The expected quantity is the 6 still planned on the task, written with the unit as
		// 6.0EA.
		assertEquals("6.0EA", moveDocManager.getExpectedQuantityByTask(map));

		moveDocManager.moveTo(doc.getId(), null);
		// After moveTo closes the doc, neither lookup finds an open line, so both return null.
		assertNull(moveDocManager.getMoveDocDetailByItem(doc.getId(), code));
		assertNull(moveDocManager.getMoveDocDetailByItemKey(doc.getId(), itemKey.getId()));
	}

	private String text(String key) {
		// Resolves the key with the logged-in user's reference model and language, so comparisons
		// match the messages the managers produce.
		return LocalizedMessage.getLocalizedMessage(key, UserHolder.getReferenceModel(), UserHolder.getLanguage());
	}

	/** A supply rule of the item: location R is replenished by 4 up to 10 once it holds 2 or less. */
	private Location supplyRule() {
		return inTransaction(new TransactionCallback<Location>() {
			public Location doInTransaction(TransactionStatus status) {
				Location r = location(code + "R", loose, false);
				ItemSupplyRule rule = EntityFactory.getEntity(ItemSupplyRule.class);
				rule.setWarehouse(warehouse);
				rule.setItem(item);
				// R starts empty. The 8 asserted below is two steps of 4, which stays under the
				// maximum of 10, whereas three steps would reach 12.
				rule.setMinReplenishment(2.0);
				rule.setMaxReplenishment(10.0);
				rule.setReplenishmentQuantity(4.0);
				rule.setReplenishmentLocation(r);
				commonDao.store(rule);
				return r;
			}
		});
	}

	private List<MoveDoc> supplyDocs() {
		return find("from MoveDoc d where d.company.id = :p0 and d.billType.code = 'MV_SUPPLY' order by d.id", company.getId());
	}

	/** A replenishment doc is made from the supply rules, once per location, and deleted while open. */
	public void testAutoSupplyDoc() {
		Location r = supplyRule();
		LocalizedMessage.drainMessages();
		moveDocManager.autoSupplyDoc();
		// The second run finds R already covered by the open doc and reports that nothing is
		// needed, so one doc remains.
		moveDocManager.autoSupplyDoc();
		assertEquals(Arrays.asList(text("moveDoc.autocreate.success"), text("moveDoc.autoCreateMoveLp.noneed")),
				LocalizedMessage.drainMessages());
		List<MoveDoc> docs = supplyDocs();
		assertEquals(1, docs.size());
		assertEquals("OPEN", docs.get(0).getStatus());
		MoveDocDetail detail = detail(docs.get(0));
		assertEquals(r.getId(), detail.getDstLoc().getId());
		assertNull(detail.getSrcLoc());
		assertEquals(8.0, detail.getPlanQuantityOfMU());

		// put-away allocation skips the line without source location, even with a cross-stocking pick line waiting for the item
		PickTicketDetail line = inTransaction(new TransactionCallback<PickTicketDetail>() {
			public PickTicketDetail doInTransaction(TransactionStatus status) {
				return pickTicket(location(code + "DOCK", "SHIP"), 2, true);
			}
		});
		// The supply line has no source location, so put-away allocation fails with an empty
		// reason, makes no tasks and leaves the cross-stocking pick line unallocated.
		allocateManager().putawayAllocate(Arrays.asList(docs.get(0).getId()));
		assertEquals(Arrays.asList(docs.get(0).getCode() + "分配失败[];"), LocalizedMessage.drainMessages());
		assertEquals(0, tasks(docs.get(0)).size());
		assertEquals(0.0, load(PickTicketDetail.class, line.getId()).getAllocatedQuantity());

		moveDocManager.deleteSupplyDoc(Arrays.asList(docs.get(0).getId()));
		assertEquals(Arrays.asList(docs.get(0).getCode() + " 单据删除成功;"), LocalizedMessage.drainMessages());
		assertEquals(0, supplyDocs().size());
	}

	/** An allocated replenishment doc is deactivated or closed, giving back the stock it held; a closed one is kept. */
	public void testSupplyDocAllocation() {
		supplyRule();
		inTransaction(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				// Unlike stock(), this source lies inside the position. Its 20 are enough for
				// moveAllocate to queue the full 8.
				src = location(code + "S", loose, true);
				inv = receive(src, 20);
				return null;
			}
		});
		moveDocManager.autoSupplyDoc();
		MoveDoc doc = supplyDocs().get(0);
		List<Long> ids = Arrays.asList(doc.getId());
		allocateManager().moveAllocate(ids);
		assertEquals("ALLOCATE", load(MoveDoc.class, doc.getId()).getStatus());
		assertEquals("MV_SUPPLY", tasks(doc).get(0).getType());
		assertEquals(8.0, load(Inventory.class, inv.getId()).getQueuedQuantity());

		LocalizedMessage.drainMessages();
		moveDocManager.inactiveSupplyDoc(ids);
		assertEquals(Arrays.asList(doc.getCode() + " 反激活成功;"), LocalizedMessage.drainMessages());
		assertEquals("OPEN", load(MoveDoc.class, doc.getId()).getStatus());
		assertEquals(0.0, load(Inventory.class, inv.getId()).getQueuedQuantity());

		allocateManager().moveAllocate(ids);
		// Closing an allocated doc releases the queued 8 just as deactivation does. A closed doc
		// can no longer be deleted.
		moveDocManager.closeSupplyDoc(ids);
		assertEquals("CLOSE", load(MoveDoc.class, doc.getId()).getStatus());
		assertEquals(0.0, load(Inventory.class, inv.getId()).getQueuedQuantity());
		LocalizedMessage.drainMessages();
		moveDocManager.deleteSupplyDoc(ids);
		assertEquals(Arrays.asList(doc.getCode() + " 单据删除失败;"), LocalizedMessage.drainMessages());
	}

	/** A second warehouse B replenishes this one for the item (min 5, max 20); 3 are in stock here. Answers B. */
	private Warehouse supplier() {
		return inTransaction(new TransactionCallback<Warehouse>() {
			public Warehouse doInTransaction(TransactionStatus status) {
				Warehouse other = warehouse(code + "B");
				// The current warehouse is set back to this one after B is made, so that the rule
				// and the 3 received apply here rather than to B.
				WarehouseHolder.setWarehouse(warehouse);
				ItemStorageRule rule = EntityFactory.getEntity(ItemStorageRule.class);
				rule.setWarehouse(warehouse);
				rule.setItem(item);
				rule.setMinStock(5.0);
				rule.setMaxStock(20.0);
				rule.setReplenishmentWarehouse(other);
				commonDao.store(rule);
				receive(location(code + "S", loose, false), 3);
				return other;
			}
		});
	}

	private InventoryApply applyDoc() {
		return (InventoryApply) find("from InventoryApply a join fetch a.acceptWarehouse where a.applyWarehouse.id = :p0",
				warehouse.getId()).get(0);
	}

	/**
	 * The request for what is short (up to the maximum) is made, edited and sent; the supplying warehouse makes a
	 * SO_SWAP pick ticket to the requesting warehouse as customer, and shipping it makes a PO_SWAP ASN here.
	 */
	public void testApplyDoc() {
		final Warehouse other = supplier();
		moveDocManager.autoCreateApplyDoc();
		InventoryApply apply = applyDoc();
		assertEquals("INPUT", apply.getStatus());
		assertEquals(other.getId(), apply.getAcceptWarehouse().getId());
		// 17 is the maximum 20 minus the 3 in stock.
		assertEquals(17.0, apply.getQuantity());

		InventoryApplyDetail extra = EntityFactory.getEntity(InventoryApplyDetail.class);
		extra.setItem(item);
		extra.setPackageUnit(unit);
		extra.setPlanQuantity(2);
		extra.setNewLotInfo(new NewLotInfo());
		extra.getNewLotInfo().setPropC1(code);
		moveDocManager.addInventoryApplyDetail(apply.getId(), extra);
		assertEquals(19.0, applyDoc().getQuantity());
		extra.setPlanQuantity(4);
		// The same detail is added again with 4, and the total becomes 17 + 4 = 21, not 23, so
		// re-adding a detail replaces its earlier quantity. Removing it by id brings the total
		// back to 17.
		moveDocManager.addInventoryApplyDetail(apply.getId(), extra);
		assertEquals(21.0, applyDoc().getQuantity());
		moveDocManager.removeInventoryApplyDetails(apply.getId(), Arrays.asList(extra.getId()));
		assertEquals(17.0, applyDoc().getQuantity());
		moveDocManager.sendApplyDoc(Arrays.asList(apply.getId()));
		assertEquals("APPLY", applyDoc().getStatus());

		final Structure customer = inTransaction(new TransactionCallback<Structure>() {
			public Structure doInTransaction(TransactionStatus status) {
				Structure customer = EntityFactory.getEntity(Structure.class);
				// A customer carrying this warehouse's code is what lets the supplying warehouse
				// address its pick ticket here, and without one the request is refused in the
				// rules test below.
				customer.setCode(warehouse.getCode());
				customer.setName(warehouse.getName());
				customer.setBeCustomer(true);
				customer.setDisabled(false);
				commonDao.store(customer);
				return customer;
			}
		});
		// The pick ticket is made in the supplying warehouse, so the holder is switched to B
		// first.
		WarehouseHolder.setWarehouse(other);
		moveDocManager.createPickTicketByApplyDoc(Arrays.asList(apply.getId()));
		assertEquals("CLOSED", applyDoc().getStatus());
		final PickTicket pickTicket = (PickTicket) find("from PickTicket p join fetch p.billType join fetch p.pickTicketDetails"
				+ " where p.inventoryApply.id = :p0", apply.getId()).get(0);
		assertEquals("SO_SWAP", pickTicket.getBillType().getCode());
		assertEquals(other.getId(), pickTicket.getWarehouse().getId());
		assertEquals(customer.getId(), pickTicket.getCustomer().getId());
		assertEquals(17.0, pickTicket.getOrderQuantity());
		assertEquals(17.0, pickTicket.getPickTicketDetails().iterator().next().getOrderQtyOfMasterUnit());

		Long bolId = inTransaction(new TransactionCallback<Long>() {
			public Long doInTransaction(TransactionStatus status) {
				BOL bol = EntityFactory.getEntity(BOL.class);
				bol.setWarehouse(other);
				bol.setCode(code + "BOL");
				bol.setStatus("OPEN");
				bol.setCarrier(customer);
				bol.setPickTicket(commonDao.load(PickTicket.class, pickTicket.getId()));
				BOLDetail detail = EntityFactory.getEntity(BOLDetail.class);
				detail.setBol(bol);
				detail.setItemKey(itemKey);
				detail.setPackageUnit(unit);
				detail.setBolQuantity(17);
				bol.setBOLDetails(new HashSet<BOLDetail>(Arrays.asList(detail)));
				commonDao.store(bol);
				return bol.getId();
			}
		});
		((MasterBolManager) bean("masterBolManager")).bolShip(Arrays.asList(bolId), null);
		List<ASN> asns = find("from ASN a join fetch a.billType where a.warehouse.id = :p0", warehouse.getId());
		assertEquals(1, asns.size());
		assertEquals("PO_SWAP", asns.get(0).getBillType().getCode());
		assertEquals(pickTicket.getCode(), asns.get(0).getRelatedBill2());
		assertEquals(Arrays.asList(17.0), find("select d.expectedQuantity from ASNDetail d where d.asn.id = :p0", asns.get(0).getId()));
	}

	/** Bad request lines are refused, a request without a customer for it gets no pick ticket, and a cancelled one neither. */
	public void testApplyDocRules() {
		LocalizedMessage.drainMessages();
		// No storage rule exists yet, so the automatic request fails and only its failure message
		// is produced.
		moveDocManager.autoCreateApplyDoc();
		assertEquals(Arrays.asList(text("InventoryApplyDoc.autocreate.failed")), LocalizedMessage.drainMessages());
		Warehouse other = supplier();
		moveDocManager.autoCreateApplyDoc();
		final InventoryApply apply = applyDoc();
		final InventoryApplyDetail detail = EntityFactory.getEntity(InventoryApplyDetail.class);
		detail.setItem(item);
		detail.setPackageUnit(unit);
		// The detail has no plan quantity and is refused. It is then refused again for using
		// another item's unit.
		assertEquals("docDetail.add.quantityError", expectBusinessException(new Runnable() {
			public void run() {
				moveDocManager.addInventoryApplyDetail(apply.getId(), detail);
			}
		}));
		detail.setPlanQuantity(1);
		detail.setPackageUnit(inTransaction(new TransactionCallback<PackageUnit>() {
			public PackageUnit doInTransaction(TransactionStatus status) {
				return item(company, code + "I2", "EA").getMinPackageUnit();
			}
		}));
		assertEquals("docDetail.itemPackageUnit.disMatch", expectBusinessException(new Runnable() {
			public void run() {
				moveDocManager.addInventoryApplyDetail(apply.getId(), detail);
			}
		}));

		List<Long> ids = Arrays.asList(apply.getId());
		// Cancelling a request that has not been sent leaves it in INPUT. Only after sending does
		// it reach CANCEL.
		moveDocManager.cancelApplyDoc(ids);
		assertEquals("INPUT", applyDoc().getStatus());
		moveDocManager.sendApplyDoc(ids);
		WarehouseHolder.setWarehouse(other);
		assertEquals("company.customer.undefine", expectBusinessException(new Runnable() {
			public void run() {
				moveDocManager.createPickTicketByApplyDoc(Arrays.asList(apply.getId()));
			}
		}));
		moveDocManager.cancelApplyDoc(ids);
		assertEquals("CANCEL", applyDoc().getStatus());
		LocalizedMessage.drainMessages();
		// The cancelled request gets only a failure message and no pick ticket.
		moveDocManager.createPickTicketByApplyDoc(ids);
		assertEquals(Arrays.asList(text("InventoryApplyDoc.createPickTicket.failed")), LocalizedMessage.drainMessages());
		assertEquals(0, find("from PickTicket p where p.inventoryApply.id = :p0", apply.getId()).size());
	}
}
