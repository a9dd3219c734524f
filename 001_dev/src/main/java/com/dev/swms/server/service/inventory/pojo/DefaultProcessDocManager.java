/*
 * Handles processing documents, from creating and editing them through allocation, picking and
 * processing of their BOM components to closing. A new document is given status INPUT, its
 * warehouse, a zeroed set of counters and a generated code. Detail lines can be edited only while
 * the status is INPUT, and allocation runs only once the status is ACTIVE. Allocation and picking
 * update the component (BOM) rows and then recompute how many whole finished units each detail
 * line those components cover. Processing adds finished items at the document's processing
 * location and uses up component stock there.
 */
package com.dev.swms.server.service.inventory.pojo;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.energy.server.util.LocalizedMessage;
import com.dev.swms.server.model.base.BOMComponent;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.model.inventory.ItemKeyInventory;
import com.dev.swms.server.model.inventory.ProcessDoc;
import com.dev.swms.server.model.inventory.ProcessDocBOMDetail;
import com.dev.swms.server.model.inventory.ProcessDocDetail;
import com.dev.swms.server.model.inventory.Stock;
import com.dev.swms.server.model.inventory.Task;
import com.dev.swms.server.service.base.ItemManager;
import com.dev.swms.server.service.base.WarehouseManager;
import com.dev.swms.server.service.inventory.InventoryManager;
import com.dev.swms.server.service.inventory.ProcessDocManager;
import com.dev.swms.server.service.picking.allocate.AutoAllocator;
import com.dev.swms.server.service.sequence.BussinessCodeManager;
import com.dev.swms.server.web.filter.WarehouseHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Persistence goes through the inherited commonDao; allocation, inventory moves, item keys and
 * code numbers go to the five collaborators passed in the constructor.
 */
public class DefaultProcessDocManager extends DefaultBaseManager implements ProcessDocManager {
	protected final WarehouseManager warehouseManager;
	protected final AutoAllocator autoAllocator;
	protected final ItemManager itemManager;
	protected final InventoryManager inventoryManager;
	protected final BussinessCodeManager bussinessCodeManager;

	public DefaultProcessDocManager(final WarehouseManager warehouseManager, final AutoAllocator autoAllocator,
			final ItemManager itemManager, final InventoryManager inventoryManager,
			final BussinessCodeManager bussinessCodeManager) {
		this.warehouseManager = warehouseManager;
		this.autoAllocator = autoAllocator;
		this.itemManager = itemManager;
		this.inventoryManager = inventoryManager;
		this.bussinessCodeManager = bussinessCodeManager;
	}

	/**
	 * Quantity must be positive for both new and existing lines. If the document is not in INPUT
	 * status, nothing changes and no error is raised.
	 */
	public void addProcessDocDetail(final Long processDocId, final ProcessDocDetail detail) {
		final ProcessDoc processDoc = (ProcessDoc) this.commonDao.load(ProcessDoc.class, processDocId);
		if (detail.getQuantity() <= 0) {
			throw new BusinessException("docDetail.add.quantityError");
		}
		if ("INPUT".equals(processDoc.getStatus())) {
			final Item item = (Item) this.commonDao.load(Item.class, detail.getItem().getId());
			// Brings the detail's lot info into line with the loaded item's rules before the line
			// is used or compared.
			this.itemManager.formatLotInfo(item, detail.getLotInfo(), Boolean.TRUE);
			final PackageUnit unit = (PackageUnit) this.commonDao.load(PackageUnit.class, detail.getPackageUnit().getId());
			// A package unit that belongs to a different item is rejected, so quantities are
			// always in a unit of the line's own item.
			if (!unit.getItem().getId().equals(detail.getItem().getId())) {
				throw new BusinessException("docDetail.itemPackageUnit.disMatch");
			}
			if (detail.isNew()) {
				detail.setItem(item);
				detail.setPackageUnit(unit);
				detail.setAllocatedQuantity(0.0);
				detail.setPickedQuantity(0.0);
				detail.setProcessQuantity(0.0);
				// The duplicate check runs after the loaded item and unit are set, so it matches
				// on persisted entities by item, lot info and package unit.
				if (processDoc.getProcessDocDetailByCondition(detail.getItem(), detail.getLotInfo(),
						detail.getPackageUnit()) != null) {
					throw new BusinessException("docDetail.add.uniqueError");
				}
				processDoc.addProcessDocDetail(detail);
			} else {
				// The delta is the new quantity minus the quantity still stored in the database.
				// For example, stored 10 and new 6 give a delta of -4, which addQuantity applies
				// to the document totals.
				final double newQuantity = detail.getQuantity();
				final double deltaQuantity = newQuantity - getProcessDocDetailExpectedQuantity(detail.getId());
				if (newQuantity < 0) {
					throw new BusinessException("receivingDocDetail.expectedQuantity.error");
				}
				detail.setProcessDoc(processDoc);
				detail.setItem(item);
				detail.setPackageUnit(unit);
				// Editing a line resets its allocated, picked and processed counters to zero.
				detail.setAllocatedQuantity(0.0);
				detail.setPickedQuantity(0.0);
				detail.setProcessQuantity(0.0);
				processDoc.addQuantity(detail, deltaQuantity);
				this.commonDao.store(detail);
				// If the line's quantity is not positive after the update, it is dropped from the
				// document's detail collection.
				if (detail.getQuantity() <= 0) {
					processDoc.getDetails().remove(detail);
				}
			}
			this.commonDao.store(processDoc);
		}
	}

	/**
	 * Reads the quantity with a query, not from the detail object, because the caller's detail
	 * already holds the new value. Returns null unless exactly one row comes back.
	 */
	private Double getProcessDocDetailExpectedQuantity(final Long detailId) {
		final String hsql = "select detail.quantity from ProcessDocDetail detail where detail.id=" + detailId;
		final List result = this.commonDao.findByQuery(hsql);
		if (result.size() == 1) {
			return (Double) result.get(0);
		}
		return null;
	}

	/**
	 * Only a new document gets defaults: the current request's warehouse, status INPUT, user
	 * tracking and all four quantity counters set to 0. An existing document is stored as it is.
	 */
	public void saveProcessDoc(final ProcessDoc processDoc) {
		if (processDoc.isNew()) {
			processDoc.setWarehouse(WarehouseHolder.getWarehouse());
			processDoc.setStatus("INPUT");
			processDoc.setUserTracking();
			processDoc.setQuantity(0.0);
			processDoc.setAllocatedQuantity(0.0);
			processDoc.setPickedQuantity(0.0);
			processDoc.setProcessQuantity(0.0);
			// The bill type is looked up by the document's company and the code PROCESS_DOC. If it
			// is missing, a BusinessException is thrown and nothing is stored.
			final BillType billType = (BillType) this.commonDao.findByNamedQueryUniqueResult("getBillTypeByCompanyAndCode",

			new String[] { "companyId", "code" },

					new Object[] { processDoc.getCompany().getId(), "PROCESS_DOC" });
			if (billType == null) {
				throw new BusinessException("当前货主下没有加工单据类型！");
			}
			processDoc.setBillType(billType);
			// The document code comes from the bill type's numbering in the current warehouse.
			processDoc.setCode(this.bussinessCodeManager.getCodeByBillType(billType, WarehouseHolder.getWarehouse().getId()));
		}
		store(processDoc);
	}

	/**
	 * The matching detail lines are removed by the entity itself; the document's status is not
	 * checked here.
	 */
	public void delProcessDocDetail(final Long processDocId, final List<Long> ids) {
		final ProcessDoc processDoc = (ProcessDoc) this.commonDao.load(ProcessDoc.class, processDocId);
		processDoc.removeDetails(ids);
	}

	/**
	 * Sets CANCEL on every loaded document without checking its current status.
	 */
	public void cancelProcessDoc(final List<Long> ids) {
		final List<ProcessDoc> processDocs = this.commonDao.loadAll(ProcessDoc.class, (Long[]) ids.toArray(new Long[ids.size()]));
		for (final ProcessDoc doc : processDocs) {
			doc.setStatus("CANCEL");
			doc.setUserTracking();
		}
	}

	/**
	 * ACTIVE is the status that preAllocate requires, so this call enables allocation.
	 */
	public void activeProcessDoc(final List<Long> ids) {
		final List<ProcessDoc> processDocs = this.commonDao.loadAll(ProcessDoc.class, (Long[]) ids.toArray(new Long[ids.size()]));
		for (final ProcessDoc doc : processDocs) {
			doc.setStatus("ACTIVE");
			doc.setUserTracking();
		}
	}

	/**
	 * Returns documents to INPUT, the only status in which addProcessDocDetail edits lines.
	 */
	public void inActiveProcessDoc(final List<Long> ids) {
		final List<ProcessDoc> processDocs = this.commonDao.loadAll(ProcessDoc.class, (Long[]) ids.toArray(new Long[ids.size()]));
		for (final ProcessDoc doc : processDocs) {
			doc.setStatus("INPUT");
			doc.setUserTracking();
		}
	}

	/**
	 * Both child collections are emptied before the document itself is deleted.
	 */
	public void delProcessDoc(final List<Long> ids) {
		final List<ProcessDoc> processDocs = this.commonDao.loadAll(ProcessDoc.class, (Long[]) ids.toArray(new Long[ids.size()]));
		for (final ProcessDoc doc : processDocs) {
			doc.getDetails().clear();
			doc.getBomDetails().clear();
			this.commonDao.delete(doc);
		}
	}

	/**
	 * Each map key is a detail id, and element 0 of its list is the quantity to process. A
	 * document already in PROCESS status is rejected.
	 */
	public void process(final Long processDocId, final Map details) {
		final ProcessDoc processDoc = (ProcessDoc) this.commonDao.load(ProcessDoc.class, processDocId);
		if (processDoc.getStatus().equals("PROCESS")) {
			throw new BusinessException("processDoc.be.processed");
		}
		final Location processLoc = processDoc.getProcessLoc();
		final Iterator it = details.entrySet().iterator();
		while (it.hasNext()) {
			final Map.Entry entry = (Map.Entry) it.next();
			final Long detailId = (Long) entry.getKey();
			final List value = (List) entry.getValue();
			// Goes through String so that any numeric or text value in the list can be parsed.
			final Double processQty = Double.valueOf(String.valueOf(value.get(0)));
			final ProcessDocDetail detail = (ProcessDocDetail) this.commonDao.load(ProcessDocDetail.class, detailId);
			// A line cannot be processed beyond what has been picked to the processing location.
			if (processQty > detail.getPickedQuantity()) {
				throw new BusinessException("processQty.big.pickedQuantity");
			}
			detail.process(processQty);
			// Resolves an item key for the finished item with the current date and the document
			// code, then adds the processed quantity at the processing location.
			final ItemKey key = this.itemManager.getItemKey(
					new ItemKey("", detail.getItem(), detail.getLotInfo(), new Date(), detail.getProcessDoc().getCode()),
					Boolean.TRUE);
			this.inventoryManager.processUp(processLoc.getId(), key, processQty, detail.getPackageUnit().getId(), null, "", new Date(),
					processDoc);
		}

		// All inventory at the processing location is loaded once and shared across the component
		// rows below, so earlier rows' draws are applied first.
		final List<Inventory> inventorys = this.commonDao.findByNamedQuery("getInventoriesByLocationId",

		new String[] { "warehouseId", "locationId" },

				new Object[] { processDoc.getWarehouse().getId(), processDoc.getProcessLoc().getId() });
		// Each component row with a non-zero processed quantity is taken from matching inventories
		// in query order, each giving the smaller of what remains and what is available. For
		// example, a need of 7 against 5 and 4 available takes 5 and then 2.
		for (final ProcessDocBOMDetail bomDetail : processDoc.getBomDetails()) {
			if (bomDetail.getProcessQuantity() == 0) {
			} else {

				double totalQty = bomDetail.getProcessQuantity();
				for (final Inventory inventory : inventorys) {
					// isPeak is passed a null lot, so any inventory of the same item matches,
					// whatever its lot.
					if (!isPeak(inventory, bomDetail.getItem(), null)) {
					} else {

						final double quantity = totalQty > inventory.getAvaliableQuantity() ? inventory.getAvaliableQuantity() : totalQty;
						if (quantity == 0) {
						} else {

							this.inventoryManager.processDown(inventory.getId(), quantity, processDoc);
							totalQty -= quantity;
							// The loop stops as soon as the remaining quantity reaches exactly
							// zero.
							if (totalQty == 0) {
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * With lotInfo null, only the item ids are compared. Otherwise the item must match, and a lot
	 * attribute left null (or 0 for the numeric ones) does not restrict the match.
	 */
	private boolean isPeak(final Inventory inventory, final Item item, final LotInfo lotInfo) {
		final ItemKey itemKey = inventory.getItemKeyInventory().getItemKey();
		if (lotInfo == null) {
			if (itemKey.getItem().getId().equals(item.getId())) {
				return true;
			}
		} else if ((itemKey.getItem().getId().equals(item.getId()))
				&& ((lotInfo.getPropC1() == null) || ((lotInfo.getPropC1() != null) && (lotInfo.getPropC1().equals(itemKey.getLotInfo().getPropC1()))))
				&& ((lotInfo.getPropC2() == null) || ((lotInfo.getPropC2() != null) && (lotInfo.getPropC2().equals(itemKey.getLotInfo().getPropC2()))))
				&& ((lotInfo.getPropC3() == null) || ((lotInfo.getPropC3() != null) && (lotInfo.getPropC3().equals(itemKey.getLotInfo().getPropC3()))))
				&& ((lotInfo.getPropC4() == null) || ((lotInfo.getPropC4() != null) && (lotInfo.getPropC4().equals(itemKey.getLotInfo().getPropC4()))))
				&& ((lotInfo.getPropC5() == null) || ((lotInfo.getPropC5() != null) && (lotInfo.getPropC5().equals(itemKey.getLotInfo().getPropC5()))))
				&& ((lotInfo.getPropC6() == null) || ((lotInfo.getPropC6() != null) && (lotInfo.getPropC6().equals(itemKey.getLotInfo().getPropC6()))))
				&& ((lotInfo.getPropC7() == null) || ((lotInfo.getPropC7() != null) && (lotInfo.getPropC7().equals(itemKey.getLotInfo().getPropC7()))))
				&& ((lotInfo.getPropC8() == null) || ((lotInfo.getPropC8() != null) && (lotInfo.getPropC8().equals(itemKey.getLotInfo().getPropC8()))))
				&& ((lotInfo.getPropC9() == null) || ((lotInfo.getPropC9() != null) && (lotInfo.getPropC9().equals(itemKey.getLotInfo().getPropC9()))))
				&& ((lotInfo.getPropN1() == 0) || ((lotInfo.getPropN1() != 0) && (lotInfo.getPropN1() == itemKey.getLotInfo().getPropN1())))
				&& ((lotInfo.getPropN2() == 0) || ((lotInfo.getPropN2() == 0) && (lotInfo.getPropN2() == itemKey.getLotInfo().getPropN2())))
				&& ((lotInfo.getPropN3() == 0) || ((lotInfo.getPropN3() == 0) && (lotInfo.getPropN3() == itemKey.getLotInfo().getPropN3())))
				&& ((lotInfo.getPropD1() == null) || ((lotInfo.getPropD1() != null) && (lotInfo.getPropD1().equals(itemKey.getLotInfo().getPropD1()))))
				&& ((lotInfo.getPropD2() == null) || ((lotInfo.getPropD2() != null) && (lotInfo.getPropD2().equals(itemKey.getLotInfo().getPropD2()))))
				&& ((lotInfo.getPropD3() == null) || ((lotInfo.getPropD3() != null) && (lotInfo.getPropD3().equals(itemKey.getLotInfo().getPropD3()))))
				&& ((lotInfo.getPropL1() == null) || ((lotInfo.getPropL1() != null) && (lotInfo.getPropL1() == itemKey.getLotInfo().getPropL1())))
				&& ((lotInfo.getPropL2() == null) || ((lotInfo.getPropL2() != null) && (lotInfo.getPropL2() == itemKey.getLotInfo().getPropL2())))
				&& ((lotInfo.getPropL3() == null) || ((lotInfo.getPropL3() != null) && (lotInfo.getPropL3() == itemKey.getLotInfo().getPropL3())))) {
			return true;
		}
		return false;
	}

	/**
	 * Documents with a processed quantity of 0 are skipped and keep their current status.
	 */
	public void close(final List<Long> ids) {
		final List<ProcessDoc> processDocs = this.commonDao.loadAll(ProcessDoc.class, (Long[]) ids.toArray(new Long[ids.size()]));
		for (final ProcessDoc processDoc : processDocs) {
			if (processDoc.getProcessQuantity() == 0) {
			} else {

				// Outstanding tasks are unwound only when allocated exceeds picked.
				if (processDoc.getAllocatedQuantity() <= processDoc.getPickedQuantity()) {
				} else {

					final List<Task> tasks = this.commonDao.findByNamedQuery("getNotAllPickTasksByProcessDocId",

					new String[] { "processDocId" },

							new Object[] { processDoc.getId() });
					final List<Task> ts = new ArrayList<Task>();
					for (final Task task : tasks) {
						// The outstanding quantity is planned minus moved. For example, planned 10
						// and moved 4 release 6, from both the task and the source inventory it
						// reserved.
						final double qty = task.getPlanQuantityMU() - task.getMovedQuantityMU();
						if (qty > 0) {
							task.unallocateProcessDoc(qty);
							final ItemKeyInventory itemKeyInventory = this.inventoryManager.getItemKeyInventory(task.getSrcLoc().getWarehouse(),
									task.getItemKey());
							final Inventory inventory = itemKeyInventory.getInventoryWithException(task.getSrcLoc(), task.getPackageUnit(),
									task.getSrcLP(), task.getInventoryStatus(), task.getStorageDate(), task.getSOI());
							inventory.unallocate(qty, null, null);
						}
						// Tasks whose planned quantity is zero after unallocation are collected
						// first and then detached from their component row in a separate loop.
						if (task.getPlanQuantityMU() == 0) {
							ts.add(task);
						}
					}
					for (final Task task : ts) {
						task.getProcessDocBOMDetail().getTasks().remove(task);
					}
				}
				// Leftover pre-allocations are deleted by document code and warehouse before the
				// status becomes CLOSE.
				this.commonDao.executeByNamed("deletePreAllocateByWarehouseAndCode",

				new String[] { "code", "warehouseId" },

						new Object[] { processDoc.getCode(), processDoc.getWarehouse().getId() });
				processDoc.setStatus("CLOSE");
				this.commonDao.store(processDoc);
			}
		}
	}

	/**
	 * Documents without move details are skipped and left out of the message. The result for each
	 * of the others is added to a single localized message shown after the loop.
	 */
	public void allocate(final List<Long> ids) {
		final List<ProcessDoc> processDocs = this.commonDao.loadAll(ProcessDoc.class, (Long[]) ids.toArray(new Long[ids.size()]));

		String errMsg = "";
		for (final ProcessDoc doc : processDocs) {
			if (doc.getAbstractMoveDocDetails() == null || doc.getAbstractMoveDocDetails().size() == 0) {
				continue;
			}
			// Auto-allocation runs only when preAllocate left some component quantity
			// pre-allocated beyond what is allocated.
			if (preAllocate(doc)) {
				this.autoAllocator.allocate(null, null, null, doc.getAbstractMoveDocDetails());
				setProcessDocAllocateComponents(doc);
				errMsg += doc.getCode() + " 加工单分配成功;";
			} else {
				errMsg += doc.getCode() + " 加工单分配失败;";
			}
		}

		LocalizedMessage.addLocalizedMessage(errMsg);
	}

	/**
	 * For each detail line, finds how many whole finished units the allocated components cover:
	 * the minimum over components of floor(allocated minus used by earlier lines, divided by
	 * quantity per unit). For example, A needs 2 per unit with 9 allocated (4 units) and B needs 3
	 * with 10 (3 units), giving 3, capped at the line's quantity.
	 */
	private void setProcessDocAllocateComponents(final ProcessDoc processDoc) {
		final Map<Long, Double> map = new HashMap();
		for (final ProcessDocDetail processDocDetail : processDoc.getDetails()) {
			double quantity = -1;
			for (final BOMComponent component : processDocDetail.getItem().getComponents()) {
				final ProcessDocBOMDetail detail = processDoc.getProcessDocBOMDetailByItem(component.getComponent());
				final double allocQty = detail.getAllocatedQuantity()
						- (map.get(detail.getId()) == null ? 0 : ((Double) map.get(detail.getId())).doubleValue());
				// -1 marks that no component has been seen yet for this line.
				if (quantity == -1) {
					quantity = Double.valueOf(allocQty / component.getQuantity()).intValue();
				} else {
					if (quantity <= Double.valueOf(allocQty / component.getQuantity()).intValue())
						continue;
					quantity = Double.valueOf(allocQty / component.getQuantity()).intValue();
				}
			}
			final double componentQty = processDocDetail.getQuantity().doubleValue() > quantity ? quantity : processDocDetail
					.getQuantity().doubleValue();
			// Records the components used by this line so that later lines sharing them see only
			// what is left. In the example above, A is charged 6 and B 9.
			getBomDetailQuantityMap(map, processDocDetail, componentQty);
			processDoc.allocate(processDocDetail, componentQty);
		}
	}

	/**
	 * Adds quantity times quantity per unit to the running total for each component row, keyed by
	 * the row id.
	 */
	private void getBomDetailQuantityMap(final Map<Long, Double> map, final ProcessDocDetail processDocDetail, final double quantity) {
		for (final BOMComponent component : processDocDetail.getItem().getComponents()) {
			final ProcessDocBOMDetail detail = processDocDetail.getProcessDoc().getProcessDocBOMDetailByItem(component.getComponent());
			Double d = (Double) map.get(detail.getId());
			if (d == null) {
				map.put(detail.getId(), quantity * component.getQuantity());
			} else {
				map.put(detail.getId(), d + quantity * component.getQuantity());
			}
		}
	}

	/**
	 * First the allocator releases the document's allocations, then the entity resets its own
	 * counters, and last the pre-allocations are released.
	 */
	public void unallocate(final List<Long> ids) {
		final List<ProcessDoc> processDocs = this.commonDao.loadAll(ProcessDoc.class, (Long[]) ids.toArray(new Long[ids.size()]));
		for (final ProcessDoc processDoc : processDocs) {
			this.autoAllocator.unallocate(processDoc);
			processDoc.unallocate();
			unPreAllocate(processDoc);
		}
	}

	/**
	 * Requires ACTIVE status. Each component row is pre-allocated for its quantity not yet
	 * pre-allocated. The result is true if any row then has more pre-allocated than allocated, for
	 * example pre-allocated 10 and allocated 6.
	 */
	private boolean preAllocate(final ProcessDoc processDoc) {
		boolean flag = false;
		if ((!"ACTIVE".equals(processDoc.getStatus()))
				|| ((processDoc.getBomDetails() == null) && (processDoc.getBomDetails().size() <= 0))) {
			return flag;
		}
		for (final ProcessDocBOMDetail detail : processDoc.getBomDetails()) {
			this.autoAllocator.preAllocate(detail, detail.getUnPreAllocateQuantity());
			if (detail.getPreAllocatedQuantity() > detail.getAllocatedQuantity()) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Releases, for each component row, the quantity that is still unallocated.
	 */
	private void unPreAllocate(final ProcessDoc processDoc) {
		if ((processDoc.getBomDetails() == null) && (processDoc.getBomDetails().size() <= 0)) {
			return;
		}
		for (final ProcessDocBOMDetail detail : processDoc.getBomDetails()) {
			this.autoAllocator.unPreAllocate(detail, Double.valueOf(detail.getUnallocateQuantity()));
		}
	}

	/**
	 * The query returns only this document's tasks that have outstanding quantity, and each one is
	 * confirmed for the full remaining amount.
	 */
	public void pickConfirmForPickAll(final Long processDocId, final Long workerId) {
		final String hql = "select task from Task task where task.processDocBOMDetail.processDoc.id =" + processDocId
				+ " and (task.planQuantityMU -task.movedQuantityMU)>0 ";
		final List<Task> tasks = this.commonDao.findByQuery(hql);

		for (final Task task : tasks) {
			final double qty = task.getPlanQuantityMU() - task.getMovedQuantityMU();
			if (qty > 0) {
				pickConfirm(task.getId(), qty, workerId);
			}
		}
	}

	/**
	 * Pick quantities are in the task's base units and cannot exceed planned minus moved. The
	 * source inventory is looked up with an empty inventory status, not the task's own status.
	 */
	public void pickConfirm(final Long taskId, final double pickedQuantity, final Long workerId) {

		final Task task = (Task) this.commonDao.load(Task.class, taskId);
		final double qty = task.getPlanQuantityMU() - task.getMovedQuantityMU();
		if (qty < pickedQuantity) {
			throw new BusinessException("pick.quantity.error");
		}
		final ItemKeyInventory itemKeyInventory = this.inventoryManager.getItemKeyInventory(task.getSrcLoc().getWarehouse(),
				task.getItemKey());
		final Inventory srcInv = itemKeyInventory.getInventory(task.getSrcLoc(), task.getPackageUnit(), task.getSrcLP(), "",
				task.getStorageDate(), task.getSOI());

		if (srcInv != null) {
			// The source reservation is released before the move, and pick coverage for the whole
			// document is then recomputed.
			srcInv.unallocate(pickedQuantity, null, null);
			this.inventoryManager.moveInventory(srcInv.getId(), task.getDstLoc().getId(), null, pickedQuantity, task.getPackageUnit().getId(),
					task.getId(), workerId);
			setProcessDocPickComponents(task.getProcessDocBOMDetail().getProcessDoc());
		} else {
			throw new BusinessException("move.inventory.none");
		}
	}

	/**
	 * Picks with the location, pallet, lot and unit the worker scanned, which may differ from the
	 * task's plan.
	 */
	public void pickConfirm(final Long taskId, final Long srcLocId, final String lp, final String lot, final Long packageUnitId,
			double pickedQuantity, final Long workerId) {

		final Task task = (Task) this.commonDao.load(Task.class, taskId);
		final PackageUnit packageUnit = (PackageUnit) this.commonDao.load(PackageUnit.class, packageUnitId);
		final Location srcLocation = (Location) this.commonDao.load(Location.class, srcLocId);
		// 换算成基本单位的数量
		pickedQuantity *= packageUnit.getConvertFigure();

		// The outstanding check is made after converting to base units. For example, 2 of a unit
		// with conversion figure 12 becomes 24.
		if (task.getPlanQuantityMU() - task.getMovedQuantityMU() < pickedQuantity) {
			throw new BusinessException("pick.quantity.error");
		}
		final Stock srcLp = (Stock) this.commonDao.findByNamedQueryUniqueResult("getStockByCode", new String[] { "warehouseId", "code" },
				new Object[] { srcLocation.getWarehouse().getId(), lp });
		final Stock dstLp = task.getDstLP();
		ItemKey itemKey = task.getItemKey();
		// A lot that is given and differs from the task's lot replaces the item key; if the lot is
		// unknown, an error is thrown.
		if (StringUtils.isNotEmpty(lot) && !lot.equals(task.getItemKey().getLot())) {

			itemKey = (ItemKey) this.commonDao.findByNamedQueryUniqueResult("getItemKeyByLot",

			new String[] { "lot" },

					new Object[] { lot });
			if (itemKey == null) {
				throw new BusinessException("input.lot.error");
			}
		}
		final ItemKeyInventory srcItemKeyInventory = this.inventoryManager.getItemKeyInventory(task.getSrcLoc().getWarehouse(),
				task.getItemKey());
		final Inventory srcInv = srcItemKeyInventory.getInventory(task.getSrcLoc(), task.getPackageUnit(), task.getSrcLP(),
				task.getInventoryStatus(), task.getStorageDate(), task.getSOI());
		if (srcInv == null) {
			throw new BusinessException("move.inventory.none");
		}
		// The reservation on the task's planned inventory is always released, even when the goods
		// come from elsewhere.
		srcInv.unallocate(pickedQuantity, null, null);
		// Location, pallet (null on both sides counts as equal), item key and unit must all match
		// the plan for a direct move.
		if (srcLocation.equals(task.getSrcLoc()) && (srcLp == null ? task.getSrcLP() == null : srcLp.equals(task.getSrcLP()))
				&& itemKey.equals(task.getItemKey()) && packageUnit.equals(task.getPackageUnit())) {
			this.inventoryManager.moveInventory(srcInv.getId(), task.getDstLoc().getId(), dstLp == null ? null : dstLp.getId(),
					pickedQuantity, task.getPackageUnit().getId(), task.getId(), workerId);
		} else {
			// Otherwise the pick is taken from the scanned inventories in order. For example, 10
			// against 6 and 8 available moves 6 and then 4; any remainder raises an error.
			final ItemKeyInventory actItemKeyInventory = this.inventoryManager.getItemKeyInventory(srcLocation.getWarehouse(), itemKey);
			final List<Inventory> invs = actItemKeyInventory.getInventories(srcLocation, srcLp, task.getStorageDate(), task.getSOI(),
					task.getInventoryStatus());
			double moveQty = 0;
			for (final Inventory inv : invs) {
				if (pickedQuantity > inv.getAvaliableQuantity()) {
					moveQty = inv.getAvaliableQuantity();
				} else {
					moveQty = pickedQuantity;
				}
				this.inventoryManager.moveInventory(inv.getId(), task.getDstLoc().getId(), dstLp == null ? null : dstLp.getId(), moveQty,
						packageUnit.getId(), task.getId(), workerId);
				pickedQuantity -= moveQty;
				if (pickedQuantity <= 0) {
					break;
				}
			}
			if (pickedQuantity > 0) {
				throw new BusinessException("move.inventory.none");
			}
		}
		setProcessDocPickComponents(task.getProcessDocBOMDetail().getProcessDoc());
	}

	/**
	 * Uses the same coverage calculation as allocation, but on picked quantities. It passes only
	 * the increase over the line's current picked quantity, so coverage of 3 with 1 already picked
	 * calls pick with 2.
	 */
	private void setProcessDocPickComponents(final ProcessDoc processDoc) {
		final Map<Long, Double> map = new HashMap();
		for (final ProcessDocDetail processDocDetail : processDoc.getDetails()) {
			double quantity = -1;
			for (final BOMComponent component : processDocDetail.getItem().getComponents()) {
				final ProcessDocBOMDetail detail = processDoc.getProcessDocBOMDetailByItem(component.getComponent());
				final double allocQty = detail.getPickedQuantity()
						- (map.get(detail.getId()) == null ? 0 : ((Double) map.get(detail.getId())).doubleValue());
				if (quantity == -1) {
					quantity = Double.valueOf(allocQty / component.getQuantity()).intValue();
				} else {
					if (quantity <= Double.valueOf(allocQty / component.getQuantity()).intValue())
						continue;
					quantity = Double.valueOf(allocQty / component.getQuantity()).intValue();
				}
			}
			final double componentQty = processDocDetail.getQuantity().doubleValue() > quantity ? quantity : processDocDetail
					.getQuantity().doubleValue();
			getBomDetailQuantityMap(map, processDocDetail, componentQty);
			processDoc.pick(processDocDetail, componentQty - processDocDetail.getPickedQuantity());
		}
	}
}
