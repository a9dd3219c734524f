/*
 * Manages move documents for relocation, putaway and replenishment, the inventory apply requests
 * raised between warehouses, and the pick tickets built from those requests, working on entities
 * loaded through the inherited commonDao. Executing a move runs from moveTo or taskMove through
 * two private moveTo overloads: the task is reloaded and checked for destination stowage and full
 * allocation of its document, then queued source inventory is released, relocated by the
 * InventoryManager, and offered to any pick ticket details linked to the move detail. The batch
 * operations on documents (close, delete, cancel, inactivate) loop over ids; all but close add one
 * result note per document to a single localized message. The replenishment and apply generators
 * read rules for the warehouse held in WarehouseHolder, compute shortfalls and store new documents
 * coded through the bill-type code manager.
 */
package com.dev.swms.server.service.receiving.pojo;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.energy.server.util.LocalizedMessage;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.NewLotInfo;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.model.inventory.InventoryApply;
import com.dev.swms.server.model.inventory.InventoryApplyDetail;
import com.dev.swms.server.model.inventory.ItemKeyInventory;
import com.dev.swms.server.model.inventory.Stock;
import com.dev.swms.server.model.inventory.Task;
import com.dev.swms.server.model.receiving.MoveDoc;
import com.dev.swms.server.model.receiving.MoveDocDetail;
import com.dev.swms.server.model.receiving.ReceivedRecord;
import com.dev.swms.server.model.rules.ItemStorageRule;
import com.dev.swms.server.model.rules.ItemSupplyRule;
import com.dev.swms.server.model.shipping.PickTicket;
import com.dev.swms.server.model.shipping.PickTicketDetail;
import com.dev.swms.server.service.GlobalParamUtils;
import com.dev.swms.server.service.base.ItemManager;
import com.dev.swms.server.service.interfaceLog.InterfaceLogManager;
import com.dev.swms.server.service.inventory.InventoryManager;
import com.dev.swms.server.service.picking.allocate.AutoAllocator;
import com.dev.swms.server.service.receiving.MoveDocManager;
import com.dev.swms.server.service.receiving.PutawayAllocator;
import com.dev.swms.server.service.sequence.BussinessCodeManager;
import com.dev.swms.server.utils.DoubleUtils;
import com.dev.swms.server.web.filter.WarehouseHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultMoveDocManager extends DefaultBaseManager implements MoveDocManager
{
	
	/**
	 * Provides the item-key inventory views and performs the actual inventory relocation for each
	 * moved chunk.
	 */
	protected final InventoryManager inventoryManager;

	/**
	 * Releases putaway allocations in unallocate and inactiveMoveDoc, and allocates a single
	 * detail to a location in manualMoveDetail.
	 */
	protected final PutawayAllocator putawayAllocator;
	
	/**
	 * Issues document codes for move documents, pick tickets and inventory apply documents.
	 */
	protected final BussinessCodeManager codeManager;
	
	protected final InterfaceLogManager logManager;
	
	/**
	 * Resolves the item key used by generated replenishment details.
	 */
	protected final ItemManager itemManager;
	
	/**
	 * Releases allocations of supply documents in inactiveSupplyDoc.
	 */
	protected final AutoAllocator autoAllocator;
	

	public DefaultMoveDocManager( InventoryManager inventoryManager, PutawayAllocator putawayAllocator,
			BussinessCodeManager codeManager,InterfaceLogManager logManager,ItemManager itemManager,AutoAllocator autoAllocator)
	{
		this.inventoryManager = inventoryManager;
		this.putawayAllocator = putawayAllocator;
		this.codeManager = codeManager;
		this.logManager = logManager;
		this.itemManager = itemManager;
		this.autoAllocator = autoAllocator;
	}
	
	/**
	 * 整单剩余量都从原位置移动到目标位置
	 * @param moveDocId
	 * @param workerId
	 */
	@Override
	public void moveTo(Long moveDocId,Long workerId)
	{
		// Only tasks of this document whose planned master-unit quantity still exceeds the moved
		// quantity are selected; each is then moved in full to its own planned destination.
		List<Task> tasks = commonDao.findByQuery("FROM Task task WHERE task.moveDocDetail.moveDoc.id = "+moveDocId+" AND task.planQuantityMU-task.movedQuantityMU>0");
		for(Task task : tasks){
			moveTo(task,workerId);
		}
	}
	
	/**
	 * 任务剩余量都从原位置移动到任务目的仓位
	 * @param task
	 * @param workId
	 */
	@Override
	public void moveTo(Task task,Long workId)
	{
		// Remaining quantity is in master units, so it is passed on without any package-unit
		// conversion.
		double moveQty = task.getPlanQuantityMU()-task.getMovedQuantityMU();//剩余量
		// A fully moved task is skipped here instead of reaching the private overload, which would
		// reject a zero quantity.
		if(moveQty >0){
			moveTo(task,workId,task.getDstLoc(),task.getPackageUnit().getId(),moveQty);
		}
	}
	
	/**
	 * 按指定目的仓位、包装单位移动任务数量
	 * @param task
	 * @param workId
	 * @param dstLocId 目的仓位
	 * @param packageUnitId 包装单位
	 * @param quantity
	 */
	@Override
    public void taskMove(Task task,Long workId,Long dstLocId,Long packageUnitId,double quantity){
    	// When this load yields null, the task's planned destination is used instead.
    	Location dstLoc = (Location)commonDao.load(Location.class, dstLocId);
    	// The task is reloaded so that plan and moved quantities reflect the persisted state, not
    	// the caller's copy.
    	task = (Task)commonDao.load(Task.class, task.getId());
    	if(dstLoc==null){
    		dstLoc = task.getDstLoc();
    	}
    	PackageUnit pu = (PackageUnit)commonDao.load(PackageUnit.class, packageUnitId);
    	double moveQty = task.getPlanQuantityMU()-task.getMovedQuantityMU();//剩余量
    	// The request is converted to master units before comparing. For example, 2 packages with
    	// a convert figure of 12 give 24; against a remainder of 20 the comparison is negative and
    	// the move is refused.
    	if(DoubleUtils.compareByPrecision(moveQty, quantity*pu.getConvertFigure(), pu.getPrecision()) < 0){//移动量超过剩余量
			throw new BusinessException("task.move.quantity.error");
		}
		// The quantity handed on is already in master units; the package unit id only steers which
		// inventories are tried first.
		moveTo(task,workId,dstLoc,packageUnitId,quantity*pu.getConvertFigure());
    }
	
    /**
     * 将数量从原仓位移走
     * @param task
     * @param workId
     * @param dstLoc
     * @param packageUnitId
     * @param quantity
     */
	private void moveTo(Task task,Long workId, Location dstLoc,Long packageUnitId,double quantity){
		task = (Task)commonDao.load(Task.class,task.getId());
		// Cross-dock tasks (type MV_CROSS) may target a location without stowage; every other task
		// type requires one.
		if(!"MV_CROSS".equals(task.getType())&&dstLoc.getStowage()==null){
			throw new BusinessException("moveTo.dstLocation.getStowage.null");
		}
		
		// No quantity of any task may move until the whole document is fully allocated, meaning
		// plan equals allocated quantity within the detail's package-unit precision.
		if(DoubleUtils.compareByPrecision(task.getMoveDocDetail().getMoveDoc().getPlanQuantity(),
				task.getMoveDocDetail().getMoveDoc().getAllocatedQuantity(), task.getMoveDocDetail().getPackageUnit().getPrecision())!=0)
			throw new BusinessException("moveTo.must.after.allocated.all");
		
		// The task's destination LP, if any, travels with the move, and the source location always
		// comes from the task itself.
		moveTo(task.getId(),dstLoc.getId(),task.getDstLP()==null?null:task.getDstLP().getId(),
				packageUnitId,quantity,workId,task.getSrcLoc().getId());
	}

	/**
	 * 将数量从原仓位移走
	 * @param taskId
	 * @param dstLocationId
	 * @param LP
	 * @param packageUnitId
	 * @param movedQuantity
	 * @param workId
	 * @param srcLocId
	 */
	private void moveTo(Long taskId,Long dstLocationId,Long LP,Long packageUnitId,Double movedQuantity,Long workId,Long srcLocId){
		// Zero or negative quantities are refused before anything is loaded.
		if(movedQuantity<=0){
			throw new BusinessException("task.move.quantity.error");
		}
		Task task = (Task)commonDao.load(Task.class,taskId);
		// Pick ticket details linked to this move detail through applyDocDetailId; after each
		// moved chunk they are allocated against the stock that arrived at the destination.
		List<PickTicketDetail> ptds = commonDao.findByQuery("FROM PickTicketDetail ptd  WHERE ptd.applyDocDetailId = " +task.getMoveDocDetail().getId());
		Location realLoc = (Location)commonDao.load(Location.class, dstLocationId);
		PackageUnit unit = (PackageUnit)commonDao.load(PackageUnit.class,packageUnitId);
		// Two destinations are in play: the planned one on the task is used to release the
		// allocation, while realLoc, the one actually scanned, is checked for lock and receives
		// the stock.
		Location dstLoc = task.getDstLoc();
	    // A putaway-locked actual destination aborts the whole move with location.locked.
	    if(!realLoc.isPutAwayLock()){//只有目的仓位未上架锁定时才执行移动
			ItemKeyInventory itemKeyInventory = inventoryManager.getItemKeyInventory(task.getSrcLoc().getWarehouse(), task.getItemKey());
			// Candidate source stock must match the task's location, LP, storage date, SOI and
			// inventory status.
			List<Inventory> invs = itemKeyInventory.getInventories(task.getSrcLoc(), task.getSrcLP(), task.getStorageDate(), task.getSOI(), task.getInventoryStatus());
			//包装单位一致的库存优先移动
			List<Inventory> pkgInvs  = new ArrayList<Inventory>();
			// Inventories already in the requested package unit are collected first so they are
			// consumed before those held in other units.
			for(Inventory inv:invs){
				if(inv.getPackageUnit().equals(unit)){
					pkgInvs.add(inv);
				}
			}
			// Removing the matches and appending the rest yields one list ordered matching-unit
			// first, with each group's original order kept.
			invs.removeAll(pkgInvs);
			pkgInvs.addAll(invs);
			for(Inventory inv:pkgInvs){
				// Only inventory with queued quantity, i.e. stock reserved for moves, can be
				// moved; unreserved rows are passed over.
				if(inv.getQueuedQuantity()>0){//取有冻结量的库存
					double toBeMovedQty=inv.getQueuedQuantity();
					//处理部分被分配的情况，移库时把分配取消掉
					if(DoubleUtils.compareByPrecision(movedQuantity, inv.getQueuedQuantity(), unit.getPrecision())<=0){//移动量不超过冻结量，则只移动移动量
						toBeMovedQty = movedQuantity;
					}
					// The reservation is released against the planned destination before
					// relocating, so the moved amount is no longer counted as queued at the
					// source.
					inv.unallocate(toBeMovedQty, dstLoc, task.getDstLP());
					inventoryManager.moveInventory(inv.getId(),dstLocationId,LP,toBeMovedQty,unit.getId(),task.getId(),workId);
					// Runs after every chunk, so pick ticket details can be satisfied
					// progressively as stock lands at the destination.
					if(ptds!=null&&ptds.size()>0)
						pickingAllocate(ptds,itemKeyInventory,dstLocationId,LP,inv.getStorageDate(),inv.getSOI(),inv.getStatus());
					movedQuantity = movedQuantity - toBeMovedQty;
				}
				if(movedQuantity<=0){
					break;
				}
			}
			// Any quantity left after all candidates means the reserved source stock was
			// insufficient, and the move fails with move.inventory.none.
			if(movedQuantity>0){//库存不足以完成移动
				throw new BusinessException("move.inventory.none");
			}
		}else{
			throw new BusinessException("location.locked");
		}
	    // Every successful move flags all received records of this document as moved, even when
	    // only part of the document has been moved.
	    updateReceivedRecordStatus(task.getMoveDocDetail().getMoveDoc());// 更新已收货记录
	}
	
	/**
	 * 分配拣货单
	 * @param ptds
	 * @param itemKeyInventory
	 * @param locationId
	 * @param LP
	 * @param storageDate
	 * @param SOI
	 * @param status
	 */
	private void pickingAllocate(List<PickTicketDetail> ptds,ItemKeyInventory itemKeyInventory,Long locationId,Long LP,Date storageDate,String SOI,String status){
		// Storage dates are compared as formatted calendar days, so inventories stored at
		// different times on the same day still match.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Set<Inventory> invs = itemKeyInventory.getInventories();
		for(Inventory inv:invs){
			// A destination inventory qualifies when location, storage day, SOI and status equal
			// the moved stock's and both LPs are absent or share the same id.
			if(inv.getLocation().getId().equals(locationId)&&
					sdf.format(inv.getStorageDate()).equals(sdf.format(storageDate))&&
					SOI.equals(inv.getSOI())&&
					((LP==null&&inv.getLP()==null)||(inv.getLP()!=null&&LP!=null&&inv.getLP().getId().equals(LP)))&&
					inv.getStatus().equals(status)	
					){
				for(PickTicketDetail ptd:ptds){
					// Strict comparison: only when availability exceeds the open quantity is the
					// detail fully served and unlinked from the move detail. With available 10 and
					// open 10 the else branch allocates all 10 and the link stays.
					if(inv.getAvaliableQuantity()>ptd.getUnallocateQuantity()){
						inv.allocate(ptd.getUnallocateQuantity(), null, null);
						ptd.getPickTicket().allocate(ptd,inv,ptd.getUnallocateQuantity());
						ptd.setApplyDocDetailId(null);
					}else{						
						ptd.getPickTicket().allocate(ptd,inv,inv.getAvaliableQuantity());
						inv.allocate(inv.getAvaliableQuantity(),null,null);
					}
					// Once this inventory is exhausted the remaining details wait for the next
					// matching inventory.
					if(inv.getAvaliableQuantity()<=0)break;
				}
			}
		}
	}
	
	/**
	 * Closes each supply document: for every task with quantity still to move, the source
	 * reservation and the task's plan are reduced by that remainder, and the document becomes
	 * CLOSE even if nothing was moved.
	 */
	@Override
	public void closeSupplyDoc(List<Long> moveDocIds) {
		for(Long moveDocId:moveDocIds){
			MoveDoc moveDoc = (MoveDoc)commonDao.load(MoveDoc.class,moveDocId);
			//把没移动的task回退占用量
			List tasks = commonDao.findByQuery("from Task task where task.moveDocDetail.moveDoc.id =" + moveDoc.getId());
			for (Object o : tasks) {
				Task task = (Task) o;
				double quantity = task.getPlanQuantityMU() - task.getMovedQuantityMU();
				if(quantity>0){
					ItemKeyInventory itemKeyInventory = inventoryManager.getItemKeyInventory(task.getSrcLoc().getWarehouse(), task.getItemKey());
					// Finds the single source inventory matching the task's location, package
					// unit, LP, status, storage date and SOI.
					Inventory inventory = itemKeyInventory.getInventoryWithException(task.getSrcLoc(), task.getPackageUnit(),task.getSrcLP(),task.getInventoryStatus(),task.getStorageDate(),task.getSOI());
					inventory.unallocate(quantity, task.getDstLoc(), task.getDstLP());
					task.unallocateMove(quantity);
					// A task whose plan drops to zero had moved nothing and is detached from its
					// detail; partly moved tasks stay with their moved quantity as plan.
					if (task.getPlanQuantityMU() == 0) {
						task.getMoveDocDetail().getTasks().remove(task);
					}
				}
			}
			moveDoc.setStatus("CLOSE");
		}
	}

	/**
	 * Only OPEN documents are deleted; the others are reported as failed in the same combined
	 * message rather than raising an error.
	 */
	@Override
	public void deleteSupplyDoc(List<Long> moveDocIds) {
		String errMsg = "";
		for(Long moveDocId:moveDocIds){
			MoveDoc moveDoc = (MoveDoc)commonDao.load(MoveDoc.class,moveDocId);
			if("OPEN".equals(moveDoc.getStatus())){
				commonDao.delete(moveDoc);
				errMsg += moveDoc.getCode()+" 单据删除成功;";
			}else{
				errMsg += moveDoc.getCode()+" 单据删除失败;";
			}
		}
		LocalizedMessage.addLocalizedMessage(errMsg);
	}

	/**
	 * Success for each document is judged after unallocation by its allocated quantity having
	 * reached exactly zero.
	 */
	@Override
	public void inactiveSupplyDoc(List<Long> moveDocIds) {
		String errMsg = "";
		for(Long moveDocId:moveDocIds){
			MoveDoc moveDoc = (MoveDoc)commonDao.load(MoveDoc.class,moveDocId);
			//反激活
			autoAllocator.unallocate(moveDoc);
			if(moveDoc.getAllocateQuantity()==0){
				errMsg += moveDoc.getCode()+" 反激活成功;";
			}else{
				errMsg += moveDoc.getCode()+" 反激活失败;";
			}
		}
		LocalizedMessage.addLocalizedMessage(errMsg);
	}
	
	/**
	 * The outcome per document is whatever MoveDoc.cancel reports; the status rules live in that
	 * entity.
	 */
	@Override
	public void cancel(List<Long> moveDocIds) {
		String errMsg = "";
		for(Long moveDocId:moveDocIds){
			MoveDoc moveDoc = (MoveDoc)commonDao.load(MoveDoc.class,moveDocId);
			if(moveDoc.cancel()){
				errMsg += moveDoc.getCode()+" 单据取消成功;";
			}else{
				errMsg += moveDoc.getCode()+" 单据取消失败;";
			}
		}
		LocalizedMessage.addLocalizedMessage(errMsg);
	}
	
	/**
	 * Same rule as for supply documents: only OPEN documents are deleted, each result being
	 * appended to one message.
	 */
	@Override
	public void deleteMoveDoc(List<Long> moveDocIds) {
		String errMsg = "";
		for(Long moveDocId:moveDocIds){
			MoveDoc moveDoc = (MoveDoc)commonDao.load(MoveDoc.class,moveDocId);
			if("OPEN".equals(moveDoc.getStatus())){
				commonDao.delete(moveDoc);
				errMsg += moveDoc.getCode()+" 单据删除成功;";
			}else{
				errMsg += moveDoc.getCode()+" 单据删除失败;";
			}
		}
		LocalizedMessage.addLocalizedMessage(errMsg);
	}

	/**
	 * 将移动单对应的收货记录标记为已移动
	 */
	private void updateReceivedRecordStatus(MoveDoc moveDoc) {
		// Records are matched by the document's code together with its warehouse and company ids.
		List<ReceivedRecord> records = commonDao.findByNamedQuery("getReceivedRecordsByMoveDoc",
				new String []{"code","warehouseId","companyId"},
				new Object []{moveDoc.getCode(),moveDoc.getWarehouse().getId(),moveDoc.getCompany().getId()});
		for(ReceivedRecord rec:records){
			rec.setBeMoved(true);
		}
		
	}

	

	/**
	 * Releases putaway allocations document by document, with no status check here and no result
	 * message.
	 */
	@Override
	public void unallocate(List<Long> moveDocIds) {
		for(Long id: moveDocIds){
			MoveDoc moveDoc = (MoveDoc)commonDao.load(MoveDoc.class,id);
			putawayAllocator.unallocate(moveDoc);
		}
	}

	@Override
	public MoveDocDetail getMoveDocDetailByItem(Long moveDocId, String itemCode) {
		MoveDoc moveDoc = (MoveDoc)commonDao.load(MoveDoc.class,moveDocId);
		for(MoveDocDetail detail:moveDoc.getDetails()){
			// Returns the first detail for the item code that still has allocated quantity not yet
			// moved and no destination LP; with several matches the one returned follows the
			// details' iteration order, and null means none qualifies.
			if(detail.getItemKey().getItem().getCode().equals(itemCode)
					&& detail.getMoveQuantity()<detail.getAllocateQuantity() //未完成量大于0
					&& detail.getDstLP() == null //无叠放器具
			   ){
				return detail;
			}
		}
		return null;
	}

	@Override
	public MoveDocDetail getMoveDocDetailByItemKey(Long moveDocId,
			Long itemKeyId) {
		MoveDoc moveDoc = (MoveDoc)commonDao.load(MoveDoc.class,moveDocId);
		for(MoveDocDetail detail:moveDoc.getDetails()){
			// Same search keyed on the item key id, and without the destination LP condition.
			if(detail.getItemKey().getId().equals(itemKeyId)
					&& detail.getMoveQuantity()<detail.getAllocateQuantity() ){ //未上架量大于0
				return detail;
			}
		}
		return null;
	}

	/**
	 * Like inactiveSupplyDoc, but releasing through the putaway allocator; success again means
	 * allocated quantity is exactly zero afterwards.
	 */
	@Override
	public void inactiveMoveDoc(List<Long> moveDocIds) {
		String errMsg = "";
		for(Long moveDocId:moveDocIds){
			MoveDoc moveDoc = (MoveDoc)commonDao.load(MoveDoc.class,moveDocId);
			//反激活
			putawayAllocator.unallocate(moveDoc);
			if(moveDoc.getAllocateQuantity()==0){
				errMsg += moveDoc.getCode()+" 反激活成功;";
			}else{
				errMsg += moveDoc.getCode()+" 反激活失败;";
			}
		}
		LocalizedMessage.addLocalizedMessage(errMsg);
	}

	

	@Override
	public void storeMoveLP(MoveDoc moveDoc) {
		// Each company must define an MV_MOVE bill type, otherwise storing fails.
		BillType billType = (BillType)commonDao.findByNamedQueryUniqueResult("getBillTypeByCompanyAndCode", 
				new String[]{"companyId","code"}, new Object[]{moveDoc.getCompany().getId(),"MV_MOVE"});
		if(billType == null){
			throw new BusinessException("company.billType.undefined");
		}
		
		// Only new documents receive a code, the current warehouse, OPEN status and user tracking;
		// an existing document keeps them and just has its bill type reset.
		if(moveDoc.isNew()){
			moveDoc.setCode(codeManager.getCodeByBillType(billType,WarehouseHolder.getWarehouse().getId()));
			moveDoc.setWarehouse(WarehouseHolder.getWarehouse());
			moveDoc.setStatus("OPEN");
			moveDoc.setUserTracking();
		}
		moveDoc.setBillType(billType);
		store(moveDoc);
	}
	
	@Override
	public void addMoveLPDetail(Long moveDocId, Long inventoryId,
			Long destLocationId, Long packageUnitId, Double quantity) {
		Inventory inventory = (Inventory)commonDao.load(Inventory.class,inventoryId);
		PackageUnit pu = (PackageUnit)commonDao.load(PackageUnit.class,packageUnitId);
		// Input is converted to master units before checking. For example 3 packages of 10 give
		// 30, which is refused when only 25 are available, as is any result of zero or less.
		quantity = quantity*pu.getConvertFigure();
		if(quantity > inventory.getAvaliableQuantity() || quantity<=0){
			throw new BusinessException("movedoc.quantity.error");
		}
		
		MoveDoc moveDoc = (MoveDoc)commonDao.load(MoveDoc.class,moveDocId);
		Location location = null;
		if(destLocationId!=null){
			location = (Location)commonDao.load(Location.class,destLocationId);
		}
		
		// The destination LP equals the source LP, so the stock moves together with its carrier.
		Stock dstLP = inventory.getLP();
		
		// The destination location stays null when no destLocationId was given, leaving it to be
		// chosen later.
		generateMoveDocDetail(moveDoc,inventory.getLocation(),inventory.getLP(),location,dstLP,
				inventory.getItemKeyInventory().getItemKey(),pu,quantity,inventory.getStatus(),
				        inventory.getStorageDate(),inventory.getSOI());
		commonDao.store(moveDoc);
	}
	
	
	
	@Override
	public void batchDisplaced(List<Long> moveDocIds, Long destLocationId) {
		// The inventory on the location is read once, before any document is handled.
		List<Inventory> invs = commonDao.findByQuery("from Inventory i where i.location.id=:id",
				new String[]{"id"},new Object[]{destLocationId});
		for(Long id:moveDocIds){
			MoveDoc moveDoc = (MoveDoc)commonDao.load(MoveDoc.class,id);
			// Only the first document in the list receives details for that stock; the list is
			// then emptied, so later documents get none.
			if(invs.size()>0){
				for(Inventory inv:invs){
					// Each inventory becomes a detail with no destination, in its own package unit
					// and quantity, which addMoveLPDetail converts and checks against
					// availability.
					addMoveLPDetail(id,inv.getId(),null,inv.getPackageUnit().getId(),inv.getQuantity());
				}
				invs.clear();//库位上的库存只加入第一张移位单
			}
		}
		
	}

	/**
	 * 生成移动单明细
	 * @param moveDoc
	 * @param srcLoc
	 * @param srcLP
	 * @param dstLoc
	 * @param dstLP
	 * @param itemKey
	 * @param packageUnit
	 * @param quantity
	 * @param status
	 * @param storageDate
	 * @param SOI
	 */
	private void generateMoveDocDetail(MoveDoc moveDoc, Location srcLoc,Stock srcLP, Location dstLoc,Stock dstLP,ItemKey itemKey,PackageUnit packageUnit,double quantity,String status,Date storageDate,String SOI) {
		// Builds one detail from the given attributes and attaches it to the document's details
		// set; LP codes are copied only when an LP is present.
		MoveDocDetail detail = (MoveDocDetail)EntityFactory.getEntity(MoveDocDetail.class);
		detail.setItemKey(itemKey);
		detail.setPackageUnit(packageUnit);
		detail.setSrcLoc(srcLoc);
        detail.setSrcLP(srcLP);
        detail.setSrcLPCode(srcLP==null?null:srcLP.getLP());
        detail.setDstLoc(dstLoc);
        detail.setDstLP(dstLP);
        detail.setDstLPCode(dstLP==null?null:dstLP.getLP());
        detail.setMoveDoc(moveDoc);
        detail.setInventoryStatus(status);
        detail.setStorageDate(storageDate);
        detail.setSOI(SOI);
        // Quantity is added through the detail itself instead of being set directly, leaving the
        // quantity bookkeeping to the entity.
        detail.add(quantity);
        moveDoc.getDetails().add(detail);
	}
	
  @Override
  public void deleteMoveLPDetails(Long moveDocId, List<Long> moveDocDetailIds) {
	  MoveDoc moveDoc = (MoveDoc)commonDao.load(MoveDoc.class,moveDocId);
	  // Details are removed only while the document is OPEN; otherwise the call does nothing and
	  // raises no error.
	  if("OPEN".equals(moveDoc.getStatus())){
		  for(Long id:moveDocDetailIds){
			  MoveDocDetail detail = (MoveDocDetail)commonDao.load(MoveDocDetail.class,id);
			  moveDoc.removeDetail(detail);
		  }
		  commonDao.store(moveDoc);
	  }
  }

  @Override
  public void editMoveLPDetail(Long moveDocId, MoveDocDetail moveDocDetail) {
	  // The new plan must be positive; it is given in the detail's package unit.
	  if(moveDocDetail.getPlanQuantity()<=0){
		  throw new BusinessException("docDetail.add.quantityError");
	  }
	  // The requested quantity and destination are read before the variable is replaced by the
	  // persisted detail, whose plan is the old value.
	  double planQty = moveDocDetail.getPlanQuantity();
	  Location dstLoc = moveDocDetail.getDstLoc();
	  MoveDoc moveDoc = (MoveDoc)commonDao.load(MoveDoc.class,moveDocId);
	  moveDocDetail = (MoveDocDetail)commonDao.load(MoveDocDetail.class,moveDocDetail.getId());
	  // Delta in package units drives the document total. For example old 5, new 8 with convert
	  // figure 12: detail plan in master units becomes 96 and the document plan rises by 36.
	  double deltaQty = planQty - moveDocDetail.getPlanQuantity();
	  
	  // For any status other than OPEN the edit is silently ignored.
	  if("OPEN".equals(moveDoc.getStatus())){
		moveDocDetail.setDstLoc(dstLoc);
		moveDocDetail.setPlanQuantity(planQty);
		moveDocDetail.setPlanQuantityOfMU(planQty*moveDocDetail.getPackageUnit().getConvertFigure());
		moveDoc.setPlanQuantity(moveDoc.getPlanQuantity()+deltaQty*moveDocDetail.getPackageUnit().getConvertFigure());
	  }
  }
  

	//出库申请单
	@Override
	@SuppressWarnings({ "unchecked", "unchecked", "unchecked", "unchecked" })
	public void autoCreateApplyDoc() {
		
		// Groups storage rules of the current warehouse that have min stock, max stock and a
		// replenishment warehouse into distinct pairs of replenishment warehouse and item company;
		// each pair gets its own apply document.
		List temp=commonDao.findByQuery("select rule.replenishmentWarehouse ," +
				"rule.item.company " +
				"FROM ItemStorageRule rule WHERE rule.minStock is not NULL " +
				"and rule.maxStock is not NULL " +
				"and rule.replenishmentWarehouse is not NULL " +
				"and rule.warehouse.id = " +WarehouseHolder.getWarehouse().getId()+
				" group by rule.replenishmentWarehouse,rule.item.company ");
		int n=temp.size();
		// No qualifying rule produces a failure message and no document.
		if (n<1) {
			LocalizedMessage.addMessage("InventoryApplyDoc.autocreate.failed");
			return;
		}
		Warehouse wh=null;
		Structure company=null;
		for(Iterator it=temp.iterator();it.hasNext();){
			Object[] values=(Object[])it.next();
			wh=(Warehouse)values[0];
			company=(Structure)values[1];
			storeInventoryApplyDoc(wh,company);
		}
	}
	/**
	 * Builds one INPUT apply document from the current warehouse to the given warehouse for one
	 * company, with a line for each rule whose item stock is below its minimum. The document is
	 * stored even when no line was added.
	 */
	@SuppressWarnings("unchecked")
	public void storeInventoryApplyDoc(Warehouse wh,Structure company){
		double sum=0;
		InventoryApply inventoryApply=(InventoryApply)EntityFactory.getEntity(InventoryApply.class);
		inventoryApply.setCode(codeManager.generateInventoryApplyCode(null));
		inventoryApply.setApplyWarehouse(WarehouseHolder.getWarehouse());
		inventoryApply.setAcceptWarehouse(wh);
		inventoryApply.setCompany(company);
		inventoryApply.setApplyDate(new Date());
		inventoryApply.setStatus("INPUT");
		inventoryApply.setInventoryApplyDetails(new HashSet<InventoryApplyDetail>());
		List<ItemStorageRule> rules=commonDao.findByQuery("FROM ItemStorageRule rule WHERE  rule.maxStock is not NULL " +
				"and rule.replenishmentWarehouse.id = " +wh.getId()+
				" and rule.item.company.id ="+company.getId()+
				" and rule.warehouse.id = " +WarehouseHolder.getWarehouse().getId()+
				" and rule.minStock is not null");
		for(Iterator it=rules.iterator();it.hasNext();){
			ItemStorageRule isr=(ItemStorageRule)it.next();			
			// Stock is the sum of master-pack quantity over all inventory of the item in the
			// current warehouse; an empty result sum comes back null and is read as 0.
			List tempQt=commonDao.findByQuery("select sum(inventory.qtyOfMasterPack) from Inventory inventory where inventory.itemKeyInventory.warehouse.id = "+WarehouseHolder.getWarehouse().getId()+
					" and inventory.itemKeyInventory.itemKey.item.id = "+isr.getItem().getId());
			String count=tempQt.get(0)==null?"0":tempQt.get(0).toString();
			// Only stock strictly below the minimum triggers a line, ordering up to the maximum.
			// For example min 50, max 200 and stock 30 give a plan of 170 in the item's minimum
			// package unit.
			if(isr.getMinStock()>Double.parseDouble(count)){
				InventoryApplyDetail iad=(InventoryApplyDetail)EntityFactory.getEntity(InventoryApplyDetail.class);
				iad.setInventoryApply(inventoryApply);
				iad.setItem(isr.getItem());
				iad.setNewLotInfo(new NewLotInfo());
				iad.setPackageUnit(isr.getItem().getMinPackageUnit());
				iad.setPlanQuantity(isr.getMaxStock()-Double.parseDouble(count));
				sum=sum+iad.getPlanQuantity();
				inventoryApply.getInventoryApplyDetails().add(iad);
			}
			
		}
		// The header quantity is the sum of its lines' plan quantities.
		inventoryApply.setQuantity(sum);
		commonDao.store(inventoryApply);
	}
	@Override
	public void sendApplyDoc(List<Long> ids){
		for(Iterator it=ids.iterator();it.hasNext();){
			InventoryApply inventoryApply=(InventoryApply)commonDao.load(InventoryApply.class,(Long)it.next());
			// Closed and cancelled applies are left alone; only INPUT moves to APPLY, every other
			// status is unchanged.
			if("CLOSED".equals(inventoryApply.getStatus())
					|| "CANCEL".equals(inventoryApply.getStatus())){
				continue;
			}
			if("INPUT".equals(inventoryApply.getStatus()))
				inventoryApply.setStatus("APPLY");
			
		}
	}
	@Override
	@SuppressWarnings("unchecked")
	public void createPickTicketByApplyDoc(List<Long> ids){
		for(Iterator it=ids.iterator();it.hasNext();){
			InventoryApply inventoryApply=(InventoryApply)commonDao.load(InventoryApply.class,(Long)it.next());
			// The first closed or cancelled apply ends the whole batch with a message; tickets
			// already created for earlier ids remain.
			if("CLOSED".equals(inventoryApply.getStatus())
					|| "CANCEL".equals(inventoryApply.getStatus())){
				LocalizedMessage.addMessage("InventoryApplyDoc.createPickTicket.failed");
				return;
			}
			PickTicket pickTicket=(PickTicket)EntityFactory.getEntity(PickTicket.class);
			pickTicket.setCompany(inventoryApply.getCompany());
			
			// Tickets use the company's SO_SWAP bill type for both code and type.
			BillType billType = (BillType)commonDao.findByNamedQueryUniqueResult("getBillTypeByCompanyAndCode", new String[]{"companyId","code"}, new Object[]{inventoryApply.getCompany().getId(),"SO_SWAP"});
			pickTicket.setCode(codeManager.getCodeByBillType(billType,WarehouseHolder.getWarehouse().getId()));
			pickTicket.setBillType(billType);
			pickTicket.setStatus("OPEN");
			pickTicket.setWarehouse(WarehouseHolder.getWarehouse());// 当前仓库
			pickTicket.setOrderDate(new Date());
			pickTicket.setInventoryApply(inventoryApply);
			//从对方仓库申请数据中读取作业范围客户
			String code = inventoryApply.getApplyWarehouse().getCode();
			// The customer is the enabled customer organization whose code equals the applying
			// warehouse's code; the first match supplies ship-to data and no match raises
			// company.customer.undefine.
			List organizations = commonDao.findByQuery("from Structure o where o.code = :code and o.beCustomer = true and o.disabled = false",
					new String[]{"code"}, new Object[]{code});
			if(organizations.size()>0){
				Structure o = (Structure)organizations.get(0);
				pickTicket.setCustomer(o);
				pickTicket.setShipToName(o.getName());
				pickTicket.setShipToAddress(o.getAddress());
				pickTicket.setShipToContact(o.getContact());
			}else{
				throw new BusinessException("company.customer.undefine");//没有设置客户
			}
			Set iads=inventoryApply.getInventoryApplyDetails();
			double sum=0;
			// One pick ticket detail per apply line; its master-unit quantity is plan times
			// convert figure, e.g. 5 packages of 12 give 60.
			for(Iterator item=iads.iterator();item.hasNext();){
				InventoryApplyDetail iad=(InventoryApplyDetail)item.next();
				PickTicketDetail ptd=(PickTicketDetail)EntityFactory.getEntity(PickTicketDetail.class);
				ptd.setPickTicket(pickTicket);
				ptd.setItem(iad.getItem());
				ptd.setNewLotInfo(iad.getNewLotInfo());
				ptd.setPackageUnit(iad.getPackageUnit());
				ptd.setOrderQuantity(iad.getPlanQuantity());
				ptd.setOrderQtyOfMasterUnit(iad.getPlanQuantity()*iad.getPackageUnit().getConvertFigure());
				sum=sum+iad.getPlanQuantity();
				pickTicket.getPickTicketDetails().add(ptd);
			}
			pickTicket.setOrderQuantity(sum);
			commonDao.store(pickTicket);
			// The apply closes once its ticket is stored, so it cannot produce a second ticket.
			inventoryApply.setStatus("CLOSED");
		}
	}
	@Override
	public void cancelApplyDoc(List<Long> ids){
		for(Iterator it=ids.iterator();it.hasNext();){
			InventoryApply inventoryApply=(InventoryApply)commonDao.load(InventoryApply.class,(Long)it.next());
			// Only APPLY requests can be cancelled; INPUT and closed ones are left unchanged.
			if("APPLY".equals(inventoryApply.getStatus())){
				inventoryApply.setStatus("CANCEL");
			}			
		}
	}
	
	@Override
	public void autoSupplyDoc() {
        // Companies owning items with a supply rule that has a replenishment location in the
        // current warehouse; each gets its own replenishment run.
        List<Structure> companys = commonDao.findByQuery("select distinct(rule.item.company) from ItemSupplyRule rule " +
        		" WHERE rule.replenishmentLocation is not null and rule.warehouse.id = "+WarehouseHolder.getWarehouse().getId());
        for (Structure company : companys) {
        	  // Each row pairs a rule with the summed master-pack quantity of its item at the
        	  // replenishment location; rules are kept only when that location's count, inbound
        	  // and outbound lock fields all pass the filter.
        	  List supplyRules = commonDao.findByQuery("SELECT rule, " +
              		" (SELECT SUM(inv.qtyOfMasterPack) FROM Inventory inv " +
              		" WHERE inv.location.id = loc.id " +
              		" AND inv.itemKeyInventory.itemKey.item.id = item.id) AS itemQuantity " +
              		" FROM ItemSupplyRule rule " +
              		" LEFT JOIN rule.warehouse warehouse " +
              		" LEFT JOIN rule.replenishmentLocation loc " +
              		" LEFT JOIN rule.item.company company" +
              		" LEFT JOIN rule.item item" +              		
              		" WHERE warehouse.id = "+WarehouseHolder.getWarehouse().getId()+" AND company.id = "+company.getId()+
              		" AND loc.countLock = '' AND loc.inLock = '' AND loc.outLock = '' ");
            BillType billType = (BillType)commonDao.findByNamedQueryUniqueResult("getBillTypeByCompanyAndCode", 
            		new String[]{"companyId","code"}, new Object[]{company.getId(),"MV_SUPPLY"});
            // A company with no usable rules only gets a no-need message.
            if (supplyRules.size() > 0) {
                createSupplyPlan(company,billType,supplyRules);
            } else {
            	LocalizedMessage.addMessage("moveDoc.autoCreateMoveLp.noneed");
            }
        }
	}
	
    /**
     * 按补货规则生成补货计划
     * @param company
     * @param billType
     * @param rules 补货规则及对应仓位现有数量
     */
    private void createSupplyPlan(Structure company,BillType billType,List rules) {
    	// 单据中允许的最大明细数
    	Integer detailNumber = Integer.valueOf(GlobalParamUtils.getGloableStringValue("autoSupplyLocNumber"));
    	// 已在补货单存在的仓位，将不会生成单据明细
    	List<Long> supplyLocs = commonDao.findByQuery("SELECT detail.dstLoc.id " +
    			" FROM MoveDocDetail detail " +
    			" WHERE detail.moveDoc.billType.id = " + billType.getId() +
    			" AND detail.moveDoc.status not in ('CLOSE', 'CANCEL')");
    	
        // The document is built in memory first; the detail limit comes from the global parameter
        // autoSupplyLocNumber, and locations already targeted by any supply document not closed or
        // cancelled are skipped.
        MoveDoc moveDoc = new MoveDoc();
        moveDoc.setWarehouse(WarehouseHolder.getWarehouse());
        moveDoc.setStatus("OPEN");// 新规
        moveDoc.setCreateDate(new Date());
        moveDoc.setUserTracking();
        moveDoc.setCompany(company);
        moveDoc.setCode(codeManager.getCodeByBillType(billType, WarehouseHolder.getWarehouse().getId()));
        moveDoc.setBillType(billType);
        moveDoc.setDetails(new HashSet<MoveDocDetail>());
        
        Double quantity = 0D;
		for (Object obj : rules) {
			Object[] ruleQty = (Object[])obj;
			ItemSupplyRule itemRule = (ItemSupplyRule)ruleQty[0];
			// The summed quantity is null when the location holds none of the item, and is then
			// treated as 0.
			Double inventory = (Double)ruleQty[1];
			inventory = (inventory == null) ? 0D: inventory;
			//补货仓位已经存在于单据中，将不再增加单据明细
			if(supplyLocs.contains(itemRule.getReplenishmentLocation().getId()))
				continue;
			// The item key is resolved from the rule's item with a new LotInfo, so replenishment
			// is not tied to a lot.
			ItemKey itemKey = itemManager.getItemKey(new ItemKey("", itemRule.getItem(), new LotInfo(), null, null),false);
			// Replenishes only at or below the minimum, rounding the gap down to whole
			// replenishment units. For example max 100, stock 23, unit 10: floor(77/10) is 7,
			// giving 70.
			if(inventory<= itemRule.getMinReplenishment()){
				// 数量要小于等于最小补货量才会补货
				// 补货数量按补货单位向下取整
				quantity = itemRule.getReplenishmentQuantity() * Math.floor((itemRule.getMaxReplenishment()-inventory)/itemRule.getReplenishmentQuantity());
				// Supply details have no source location or LP; the replenishment location is the
				// destination and the item's minimum package unit is the unit.
				generateMoveDocDetail(moveDoc, null, null, itemRule.getReplenishmentLocation(), null, 
						itemKey, itemKey.getItem().getMinPackageUnit(), quantity, "", null, "");
				// Each created detail uses up one slot of the limit, and the loop stops when the
				// count reaches zero.
				detailNumber--;
			} else {
				continue;
			}
			if (detailNumber == 0) break;
		}
				
        // A document without details is never stored; only a no-need message is issued.
        if (moveDoc.getDetails().isEmpty() || moveDoc.getDetails().size() < 1) {
        	LocalizedMessage.addMessage("moveDoc.autoCreateMoveLp.noneed");
        	return;
        }
        commonDao.store(moveDoc);
        LocalizedMessage.addMessage("moveDoc.autocreate.success");
    }
	
	/**
	 * 扫描源库位时为移动目的库位显示预期数量
	 */
	@Override
	public String getExpectedQuantityByTask(Map map) {
		// The task id is read from the map under the key task.id.
		Long taskId = (Long)map.get("task.id");
		Task task = (Task)commonDao.load(Task.class,taskId);
		Double muQty = task.getPlanQuantityMU()-task.getMovedQuantityMU();
		Double pkQty = 0D;
		// With precision 0 the package count is floored to whole packages; otherwise it is rounded
		// to the unit's precision.
		if(task.getPackageUnit().getPrecision()==0){//整包装预期量
			pkQty = Math.floor(muQty/task.getPackageUnit().getConvertFigure());
		}else{
			pkQty = DoubleUtils.formatByPrecision(muQty/task.getPackageUnit().getConvertFigure(),task.getPackageUnit().getPrecision());
		}
		// A remainder in master units is appended in the item's minimum unit. For example 30
		// remaining with convert figure 12 at precision 0 gives 2.0 packages plus 6.0 loose units.
		if(pkQty*task.getPackageUnit().getConvertFigure()<muQty){//有小包装量
			return pkQty+task.getPackageUnit().getUnit()+"/"+(muQty-pkQty*task.getPackageUnit().getConvertFigure())+task.getItemKey().getItem().getMinPackageUnit().getUnit();
		}else{
			return pkQty+task.getPackageUnit().getUnit();
		}
		
	}

	@Override
	public void removeInventoryApplyDetails(Long applyDocId,List<Long> applyDetailIds) {
		InventoryApply apply = (InventoryApply)commonDao.load(InventoryApply.class,applyDocId);
		// Lines can be removed only while the apply is INPUT or APPLY; the header quantity drops
		// by each removed line's plan.
		if(apply.getStatus().equals("INPUT")||
				apply.getStatus().equals("APPLY")){
			// Removal is collected in a separate set because removing from the details set while
			// iterating it would throw ConcurrentModificationException.
			Set<InventoryApplyDetail> toBeRemoved = new HashSet<InventoryApplyDetail>();
			for(InventoryApplyDetail detail:apply.getInventoryApplyDetails()){
				if(applyDetailIds.contains(detail.getId())){
					apply.setQuantity(apply.getQuantity()-detail.getPlanQuantity());
					toBeRemoved.add(detail);
				}
			}
			apply.getInventoryApplyDetails().removeAll(toBeRemoved);
		}
	}


	/**
	 * 逐行新增申请明细
	 */
	@Override
	public void addInventoryApplyDetail(Long applyDocId,InventoryApplyDetail detail) {
		InventoryApply apply = (InventoryApply)commonDao.load(InventoryApply.class,applyDocId);
		Item item = (Item)commonDao.load(Item.class,detail.getItem().getId());
		// The item is loaded before validation, and the plan must be positive for both new and
		// edited lines.
		if(detail.getPlanQuantity()<=0){
			throw new BusinessException("docDetail.add.quantityError");
		}
		if(apply.getStatus().equals("INPUT")||
				apply.getStatus().equals("APPLY")){
			PackageUnit packageUnit = (PackageUnit)commonDao.load(PackageUnit.class,detail.getPackageUnit().getId());
			// The chosen package unit must belong to the line's item.
			if(!packageUnit.getItem().getId().equals(detail.getItem().getId())){
				throw new BusinessException("docDetail.itemPackageUnit.disMatch");
			}
			// A new line is bound to the loaded item, unit and apply, and its plan is added to the
			// header quantity.
			if(detail.isNew()){
				detail.setPackageUnit(packageUnit);
				detail.setItem(item);
				detail.setInventoryApply(apply);
				apply.getInventoryApplyDetails().add(detail);
				apply.setQuantity(apply.getQuantity()+detail.getPlanQuantity());
			}else{
				// For an existing line the incoming plan and lot info are captured before the
				// persisted line is loaded; only the difference to the stored plan is applied to
				// the header.
				double newQuantity = detail.getPlanQuantity();
				NewLotInfo newLotInfo = detail.getNewLotInfo();
				detail = (InventoryApplyDetail)commonDao.load(InventoryApplyDetail.class,detail.getId());
				double deltaQuantity = newQuantity - detail.getPlanQuantity();
				detail.setPlanQuantity(newQuantity);
				detail.setNewLotInfo(newLotInfo);
				apply.setQuantity(apply.getQuantity()+deltaQuantity);
				//如果数量为0，则删除该行
				if(detail.getPlanQuantity()==0){
					apply.getInventoryApplyDetails().remove(detail);
				}
				
			}
			
			// Applies in any other status are not touched and nothing is stored.
			commonDao.store(apply);
		}
	}

	@Override
	public void manualMoveDetail(MoveDocDetail detail, Long packageUnitId,
			Double moveQuantity) {
		// The destination is read from the incoming detail before that variable is replaced by the
		// persisted detail.
		Location deslocation = (Location)commonDao.load(Location.class,detail.getDstLoc().getId());
		detail = (MoveDocDetail)commonDao.load(MoveDocDetail.class,detail.getId());  
		PackageUnit packageUnit = (PackageUnit)commonDao.load(PackageUnit.class,packageUnitId);  
		// Closed or cancelled documents reject manual allocation; other statuses hand detail,
		// location, unit and quantity to the putaway allocator.
		if("CANCEL".equals(detail.getMoveDoc().getStatus()) || "CLOSE".equals(detail.getMoveDoc().getStatus())){
			throw new BusinessException("moveDoc.status.error");
		}else{
			putawayAllocator.manualAllocatebyLocation(detail,deslocation,packageUnit,moveQuantity);
		}
		
	}

	/**
	 * 把已指定的批次商品按货主做成移动单
	 * @param ids 库存ID
	 */
	@Override
	public void moveBatchInventory(List<Long> ids) {
		
		// Each owning company found among the loaded inventories gets one OPEN MV_MOVE document
		// holding that company's stock.
		List<Inventory> inventories = commonDao.loadAll(Inventory.class, ids.toArray(new Long[0]));
		
		// org  货主
		Set<Structure> company = new HashSet<Structure>();
		// 形成货主集合
		for(Inventory inventory : inventories){
			company.add(inventory.getItemKeyInventory().getItemKey().getItem().getCompany());
		}
		
		Iterator<Structure> comIter = company.iterator();
		while(comIter.hasNext()){
			Structure org = comIter.next();
			
			MoveDoc moveDoc = (MoveDoc)EntityFactory.getEntity(MoveDoc.class);
			moveDoc.setWarehouse(WarehouseHolder.getWarehouse());// 当前仓库
			moveDoc.setCreateDate(new Date());
			moveDoc.setStatus("OPEN");
			
			BillType billType = (BillType)commonDao.findByNamedQueryUniqueResult("getBillTypeByCompanyAndCode",
					new String[]{"companyId","code"}, new Object[]{org.getId(),"MV_MOVE"});
			
			String code = codeManager.getCodeByBillType(billType, WarehouseHolder.getWarehouse().getId());
			
			moveDoc.setCompany(org);
			moveDoc.setCode(code);
			moveDoc.setBillType(billType);
			
			for(Inventory inventory : inventories){
				// An inventory belongs to this document when its item's company is the same object
				// as org.
				if(inventory.getItemKeyInventory().getItemKey().getItem().getCompany()==org){
					MoveDocDetail detail = (MoveDocDetail)EntityFactory.getEntity(MoveDocDetail.class);
					detail.setMoveDoc(moveDoc);
					detail.setItemKey(inventory.getItemKeyInventory().getItemKey());
					detail.setPackageUnit(inventory.getPackageUnit());
					detail.setSrcLoc(inventory.getLocation());
					detail.setSrcLP(inventory.getLP());
					// Destinations are left empty, to be decided when the document is allocated.
					detail.setDstLoc(null);
					detail.setDstLP(null);
					detail.setStorageDate(inventory.getStorageDate());
					detail.setSOI(inventory.getSOI());
					detail.setInventoryStatus(inventory.getStatus());
					// 移动单明细是否已经存在？
					if(moveDoc.getDetails() != null && moveDoc.getDetails().contains(detail)){
						for(MoveDocDetail mdd : moveDoc.getDetails()){
							if(mdd.equals(detail)){
								mdd.add(inventory.getQtyOfMasterPack()-inventory.getQueuedQuantity());
								break;
							}
						}
					}else{
						detail.add(inventory.getQtyOfMasterPack()-inventory.getQueuedQuantity());
						moveDoc.getDetails().add(detail);
					}
				}
			}
			
			// A company's document is stored only when it received at least one detail.
			if(moveDoc.getDetails().size() > 0){
				moveDoc.setUserTracking();
				commonDao.store(moveDoc);
			}
		}
	}
}
