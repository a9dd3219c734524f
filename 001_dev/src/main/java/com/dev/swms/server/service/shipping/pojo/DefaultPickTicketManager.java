/*
 * Runs the outbound order, or pick ticket, through its lifecycle. This covers creating and editing
 * orders and their lines, activating, preallocating and allocating stock, confirming picks,
 * building bills of lading (BOLs) with packages, splitting packages, returning picked goods and
 * confirming shipment. Methods load entities by id through the inherited commonDao and change them
 * in place. Status strings such as OPEN, ACTIVE, PREALLOCATE, ALLOCATE, SHIP_PART and CLOSE decide
 * which operations act. Allocation goes to AutoAllocator, stock moves to InventoryManager, and
 * codes to BussinessCodeManager. Task logs carry moved, BOL and shipped quantities: BOL creation
 * packs what is moved but not yet on a BOL, and shipping ships what is moved but not yet shipped.
 */
package com.dev.swms.server.service.shipping.pojo;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.service.OperationHisManager;
import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.energy.server.util.LocalizedMessage;
import com.dev.swms.client.ui.javabean.PT_ALLOCATED;
import com.dev.swms.client.ui.javabean.PT_AVAILABLE;
import com.dev.swms.client.ui.javabean.PT_DETAILS;
import com.dev.swms.client.ui.javabean.PT_INFO;
import com.dev.swms.server.model.abstractEntity.AbstractMoveDoc;
import com.dev.swms.server.model.abstractEntity.AbstractMoveDocDetail;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.BoxModel;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.NewLotInfo;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.TransSite;
import com.dev.swms.server.model.base.Worker;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.model.inventory.ItemKeyInventory;
import com.dev.swms.server.model.inventory.Stock;
import com.dev.swms.server.model.inventory.Task;
import com.dev.swms.server.model.inventory.TaskLog;
import com.dev.swms.server.model.receiving.ASN;
import com.dev.swms.server.model.receiving.ASNDetail;
import com.dev.swms.server.model.shipping.BOL;
import com.dev.swms.server.model.shipping.BOLCaseDetail;
import com.dev.swms.server.model.shipping.BOLDetail;
import com.dev.swms.server.model.shipping.MasterBOL;
import com.dev.swms.server.model.shipping.Package;
import com.dev.swms.server.model.shipping.PackageDetail;
import com.dev.swms.server.model.shipping.PickTicket;
import com.dev.swms.server.model.shipping.PickTicketDetail;
import com.dev.swms.server.model.shipping.PreAllocate;
import com.dev.swms.server.service.base.ItemManager;
import com.dev.swms.server.service.fee.WmsFeeManager;
import com.dev.swms.server.service.interfaceLog.InterfaceLogManager;
import com.dev.swms.server.service.inventory.InventoryManager;
import com.dev.swms.server.service.picking.allocate.AutoAllocator;
import com.dev.swms.server.service.sequence.BussinessCodeManager;
import com.dev.swms.server.service.shipping.PickTicketManager;
import com.dev.swms.server.utils.DoubleUtils;
import com.dev.swms.server.utils.NewLotInfoParser;
import com.dev.swms.server.web.filter.WarehouseHolder;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Client parameter maps and DAO query results arrive as raw Map and List types and are cast
 * throughout, hence the class-wide unchecked suppression.
 */
@SuppressWarnings("unchecked")
public class DefaultPickTicketManager extends DefaultBaseManager implements PickTicketManager {

	/**
	 * Used only when packing from an ASN, to resolve the item key for each ASN line.
	 */
	protected final ItemManager itemManager;

	/**
	 * Supplies item-key inventories and performs every stock move, both for picks and returns, and
	 * the removal of stock at the dock on shipment.
	 */
	protected final InventoryManager inventoryManager;

	/**
	 * Holds the allocation logic: automatic and manual allocation, unallocation, preallocation and
	 * its reversal all go through it.
	 */
	protected final AutoAllocator autoAllocator;
	
	/**
	 * Source of the codes for new pick tickets, BOLs and packages.
	 */
	private final BussinessCodeManager bussinessCodeManager;
	
	protected final InterfaceLogManager logManager;
	
	protected final OperationHisManager operationHisManager;
	
	/**
	 * Called when a ticket closes after every detail has shipped, to compute the ticket's fees.
	 */
	protected final WmsFeeManager wmsFeeManager;
	
	protected final String lotparam ="inventory.itemKeyInventory.itemKey.lotInfo.";

	/**
	 * All collaborators are injected here and never reassigned; the DAO and the store/load helpers
	 * come from DefaultBaseManager.
	 */
	public DefaultPickTicketManager(ItemManager itemManager, InventoryManager inventoryManager, AutoAllocator autoAllocator,
			BussinessCodeManager bussinessCodeManager, InterfaceLogManager logManager, 
			WmsFeeManager wmsFeeManager,OperationHisManager operationHisManager) {
		this.itemManager = itemManager;
		this.inventoryManager = inventoryManager;
		this.autoAllocator = autoAllocator;
		this.bussinessCodeManager=bussinessCodeManager;
		this.logManager = logManager;
		this.wmsFeeManager = wmsFeeManager;
		this.operationHisManager=operationHisManager;
	}

	/**
	 * 生成发货通知单
	 */
	public void storePickTicket(PickTicket pickTicket) {
		// Defaults apply only to a new ticket; an existing ticket is stored exactly as the client
		// sent it, with no status check.
		if(pickTicket.isNew()){
			//码头
			if(pickTicket.getDock()!=null&&pickTicket.getDock().getId()!=0){
				pickTicket.setDock((Location)this.load(Location.class, pickTicket.getDock().getId()));
			}else{
				// Fallback dock: the first SHIP-type location in the current warehouse, in
				// whatever order the query returns. A warehouse without one fails with
				// loc.add.Error, and the ticket is not stored.
				List<Location> loc = this.commonDao.findByQuery("from Location l where l.type='SHIP' and l.warehouse.id ="+WarehouseHolder.getWarehouse().getId());
				if(loc.size()>0){
					pickTicket.setDock(loc.get(0));
				}else{
					throw new BusinessException("loc.add.Error");
				}
			}
			//单据类型			
			pickTicket.setCode(bussinessCodeManager.getCodeByBillType((BillType)load(BillType.class,pickTicket.getBillType().getId()),WarehouseHolder.getWarehouse().getId()));
			pickTicket.setWarehouse(WarehouseHolder.getWarehouse());
			// New tickets start OPEN, which is the status that deletion, line editing and willShip
			// require.
			pickTicket.setStatus("OPEN");
			pickTicket.setUserTracking();
		}
		this.store(pickTicket);
	}

	/**
	 * 删除发货通知单
	 */
	public void deleteAll(List<Long> pickTicketIds) {
		// Collects one success or failure note per id into a single string, published once after
		// the loop; an empty id list still publishes an empty message.
		String errMsg = "";
		for (Long id : pickTicketIds) {
			PickTicket pickTicket = (PickTicket) commonDao.load(PickTicket.class, id);
			// Only OPEN tickets are deleted; any other status is reported as a failure and the
			// ticket is left untouched.
			if("OPEN".equals(pickTicket.getStatus())){
				commonDao.delete(pickTicket);
				errMsg = errMsg + pickTicket.getCode() + " 发货单删除成功;";
			}else{
				errMsg = errMsg + pickTicket.getCode() + " 发货单删除失败;";
			}
		}
		LocalizedMessage.addLocalizedMessage(errMsg);
	}

	/**
	 * 取消发货通知单
	 */
	public void cancelAll(List<Long> pickTicketIds) {
		// Whether a ticket may be cancelled is decided entirely by PickTicket.cancel; this loop
		// only reports the outcome per ticket code.
		String errMsg = "";
		for (Long id : pickTicketIds) {
			PickTicket pickTicket = (PickTicket) commonDao.load(PickTicket.class, id);
			if(pickTicket.cancel()){
				errMsg = errMsg + pickTicket.getCode() + " 发货单取消成功;";
			}else{
				errMsg = errMsg + pickTicket.getCode() + " 发货单取消失败;";
			}
		}
		LocalizedMessage.addLocalizedMessage(errMsg);
	}

	/**
	 * 关闭发货通知单
	 */
	public void closeAll(List<Long> pickTicketIds) {
		// Counts the tickets whose close succeeded, for the summary message.
		int i = 0;
		for (Long id : pickTicketIds) {
			PickTicket pickTicket = (PickTicket) commonDao.load(PickTicket.class, id);
			if(pickTicket.close()){		
				// After a successful close, the ticket's allocations are undone and the
				// preallocation rows keyed by its code and warehouse are deleted, so stock
				// reserved for it is no longer held. Tickets that refuse to close keep both.
				this.autoAllocator.unallocate(pickTicket);		//自动取消分配	
				this.commonDao.executeByNamed("deletePreAllocateByWarehouseAndCode", new String[]{"code", "warehouseId"}, new Object[]{pickTicket.getCode(), pickTicket.getWarehouse().getId()});
				i++;
			}	
		}
		// The single message parameter is the number of tickets actually closed, not the number of
		// ids requested.
		LocalizedMessage.addMessage("pickTicket.close.success",new String[]{String.valueOf(i)});
	}
	
	/**
	 * 添加&修改发货单明细
	 */
	public void addPickTicketDetail(Long pickTicketId, PickTicketDetail pickTicketDetail) {
		// The package unit is reloaded from the client's id, and its precision and conversion
		// factor drive every quantity below.
		PickTicket pickTicket = (PickTicket)commonDao.load(PickTicket.class, pickTicketId);
		PackageUnit packageUnit = (PackageUnit)commonDao.load(PackageUnit.class, pickTicketDetail.getPackageUnit().getId());
		// The quantity is formatted to the unit's precision before the positivity check, so a
		// value that formats to zero or less is rejected with docDetail.add.quantityError.
		pickTicketDetail.setOrderQuantity(DoubleUtils.formatByPrecision(pickTicketDetail.getOrderQuantity(), packageUnit.getPrecision()));
		if ( pickTicketDetail.getOrderQuantity() <= 0d )
			throw new BusinessException("docDetail.add.quantityError");
		// On a ticket that is not OPEN, nothing happens: no exception is thrown and nothing is
		// stored.
		if("OPEN".equals(pickTicket.getStatus())) {			
			// The chosen package unit must belong to the line's item; a unit of another item is
			// rejected.
			if (!packageUnit.getItem().getId().equals(pickTicketDetail.getItem().getId())) 
				throw new BusinessException("docDetail.itemPackageUnit.disMatch");
			
			// A new line is either added or merged into an existing matching line. An existing
			// line is updated by the difference between old and new values.
			if(pickTicketDetail.isNew()){
				pickTicketDetail.setPackageUnit(packageUnit);
				// Lines added here are flagged as old records; inactiveAll removes only lines
				// without this flag, so these survive inactivation.
				pickTicketDetail.setOldRecord(true);
				pickTicketDetail.setItem(pickTicketDetail.getItem());
				// Master-unit quantity is order quantity times the unit's conversion factor; for
				// example, 3 cartons of a unit converting 12 gives 36.
				pickTicketDetail.setOrderQtyOfMasterUnit(pickTicketDetail.getOrderQuantity() * packageUnit.getConvertFigure());
				// If the ticket already holds a line matching this one, the quantity is added to
				// it through addOrderQuantity instead of creating a second line, and the user is
				// told the line was modified.
				PickTicketDetail existPickTicketDetail = pickTicket.getPickTicketDetail(pickTicketDetail);
				if (existPickTicketDetail == null) {	//新
					pickTicket.addPickTicketDetail(pickTicketDetail);
				} else {
					pickTicket.addOrderQuantity(existPickTicketDetail,pickTicketDetail.getOrderQuantity(), packageUnit);//在原数量上加
					LocalizedMessage.addMessage("receivingDocDetail.add.modify");
				}
				// Totals grow by the incoming line's volume and weight in both the new-line and
				// merged cases.
				pickTicket.setTotalVolume(pickTicket.getTotalVolume() + pickTicketDetail.getVolume());//总体积
				pickTicket.setTotalweight(pickTicket.getTotalweight() + pickTicketDetail.getWeight());//总重量
				
			}else{				
				// The client's values are captured before reloading, because the reload below
				// replaces the variable with the persisted line and its old values.
				double newQuantity = pickTicketDetail.getOrderQuantity(), newVolume = pickTicketDetail.getVolume(), newWeight = pickTicketDetail.getWeight();
				NewLotInfo newLotInfo = pickTicketDetail.getNewLotInfo();
				
				pickTicketDetail = (PickTicketDetail)commonDao.load(PickTicketDetail.class, pickTicketDetail.getId());
				// Deltas are new minus stored values. For example, stored 10 and new 7 give -3,
				// and the ticket's order quantity then changes by -3 times the conversion factor.
				double deltaQuantity = newQuantity - pickTicketDetail.getOrderQuantity();
				double deltaVolume = newVolume - pickTicketDetail.getVolume();
				double deltaWeight = newWeight - pickTicketDetail.getWeight();
				//设置新值
				pickTicketDetail.setOrderQuantity(newQuantity);
				pickTicketDetail.setVolume(newVolume);
				pickTicketDetail.setWeight(newWeight);
				pickTicketDetail.setNewLotInfo(newLotInfo);
				pickTicketDetail.setOrderQtyOfMasterUnit(pickTicketDetail.getOrderQuantity() * packageUnit.getConvertFigure());
				//bill 总计信息
				pickTicket.setOrderQuantity(pickTicket.getOrderQuantity() + deltaQuantity * packageUnit.getConvertFigure());
				pickTicket.setTotalVolume(pickTicket.getTotalVolume() + deltaVolume);
				pickTicket.setTotalweight(pickTicket.getTotalweight() + deltaWeight);
				if(pickTicketDetail.getOrderQuantity() == 0d)
					pickTicket.getPickTicketDetails().remove(pickTicketDetail);
			}
			commonDao.store(pickTicket);
		}
	}

	/**
	 * 移除发货单明细
	 */
	public void removePickTicketDetail(Long pickTicketId, List<Long> pickTicketDetailIds) {
		// No status check happens here; what may be removed, and how, is left entirely to
		// PickTicket.removeDetails.
		PickTicket pickTicket = (PickTicket)commonDao.load(PickTicket.class, pickTicketId);		
		pickTicket.removeDetails(pickTicketDetailIds);	
	}
	
	
	/**
	 * tableInputValues is the client's map of chosen inventories and quantities and is passed
	 * unchanged to AutoAllocator.manualAllocate. The result echoes the detail id so the client can
	 * refresh that line.
	 */
	public Map manual_Allocate(Map clientParams){
		Long pickTicketDetailId= (Long)clientParams.get("pickTicketDetailId");
		//汇总选择
		Map inventories= (Map)clientParams.get("tableInputValues");
		Map result=new HashMap();
		result.put("pickTicketDetailId", pickTicketDetailId);
		PickTicketDetail pickTicketDetail = (PickTicketDetail)commonDao.load(PickTicketDetail.class, pickTicketDetailId);
		autoAllocator.manualAllocate(pickTicketDetail, inventories);
		return result;
	}
	

	/*
	 * 手工分配引用AbstractMoveDocDetail
	 */
	public void manualAllocate( Map params, List<Long> id) {
		// Only the first id in the list is used; any further ids are ignored.
		PickTicketDetail pickTicketDetail = (PickTicketDetail) commonDao.load(PickTicketDetail.class, id.get(0));
		manualAllocate(pickTicketDetail, params);
	}
	
	/**
	 * Each entry maps an inventory id to a list whose first element holds the requested quantity
	 * as text. Entries of zero or less are skipped.
	 */
	public void manualAllocate(AbstractMoveDocDetail moveDocDetail, Map params ) {
		AbstractMoveDoc pickTicket = moveDocDetail.getAbstractMoveDoc();
		Double unallocateQty = moveDocDetail.getUnallocateQuantity();
		Set<Map.Entry<Long, List>> itor = params.entrySet();
		for(Map.Entry<Long, List> me :itor){
			Inventory inventory = (Inventory) commonDao.load(Inventory.class, me.getKey());
			Double quantity = Double.parseDouble(me.getValue().get(0).toString());
			if( quantity <= 0 ) continue;	
			// A request above the inventory's available quantity is capped to it; for example,
			// asking 50 from an inventory with 30 available allocates 30.
			if( quantity > inventory.getAvaliableQuantity() )	//以实际库存为准
				quantity = inventory.getAvaliableQuantity();			
			unallocateQty = unallocateQty - quantity;
			// The same capped quantity is recorded as an allocation on the document and locked on
			// the inventory, so both sides agree.
			pickTicket.allocate(moveDocDetail,inventory, quantity);
			inventory.allocate(quantity, null, null);	//锁定库存
		}		
	}

	
	
	/*
	 * 自动分配
	 */
	public Map auto_Allocate(Map params) {
		// parentIds optionally limits allocation to certain detail lines; the result carries the
		// ticket id back to the client.
		Long pickTicketId= (Long)params.get("pickTicketId");
		List<Long> pickTicketDetailIds= (List)params.get("parentIds");
		Map result=new HashMap();
		result.put("pickTicketId", pickTicketId);
		
		PickTicket pickTicket = (PickTicket) commonDao.load(PickTicket.class, pickTicketId);
		// An ACTIVE ticket is preallocated first. If nothing preallocated remains above what is
		// already allocated, the method returns without allocating.
		if(pickTicket.getStatus().equals("ACTIVE")){
			if(!preAllocate(pickTicketId))
				return result;
		}
		//预分配、已分配
		if("PREALLOCATE".equals(pickTicket.getStatus()) || "ALLOCATE".equals(pickTicket.getStatus()) || "SHIP_PART".equals(pickTicket.getStatus()) ){
			List<AbstractMoveDocDetail> details = new ArrayList();
			// With no line ids given, every line of the ticket is allocated, and a ticket without
			// lines fails with pickTicket.details.none.
			if(pickTicketDetailIds==null||pickTicketDetailIds.size()==0){
				if(pickTicket.getPickTicketDetails()==null||pickTicket.getPickTicketDetails().size()==0){
					throw new BusinessException("pickTicket.details.none");
				}else{
					details.addAll(pickTicket.getAbstractMoveDocDetails());
				}
			}else{
				List<PickTicketDetail> pickTicketDetails = commonDao.loadAll(PickTicketDetail.class, (Long[])pickTicketDetailIds.toArray(new Long[0]));
				for(PickTicketDetail detail : pickTicketDetails)
					details.add((AbstractMoveDocDetail)detail);
			}
			// Only the detail list is passed; the three leading arguments are null.
			autoAllocator.allocate(null, null, null,details);
		}
		return result;
	}
	
	
	public void unallocate(List<Long> pickTicketIds) {
		for(Long id : pickTicketIds) {
			PickTicket pickTicket = (PickTicket) commonDao.load(PickTicket.class, id);			
			// Removes the ticket's allocations first; the preallocation step below depends on the
			// company rule.
			autoAllocator.unallocate(pickTicket);	
			//取消分配后需要清除发货单明细已预分配量
			if(!pickTicket.getCompany().getCompanyWorkRule().isInvSubscribe()){
				autoAllocator.unPreAllocate(pickTicket.getPickTicketDetails());
			}
		}
	}
		
	/**
	 * 取消某个或几个发货单详细的分配
	 * @param ids
	 */
	public void cancellAllocate(List<Long> ids) {
		// All ids are expected to belong to one ticket, because only the ticket of the last loaded
		// detail is passed on. An empty list passes a null ticket.
		List<PickTicketDetail> pds = new ArrayList<PickTicketDetail>();
		PickTicket pickTicket = null;
		for(Long p : ids) {
			PickTicketDetail pd = (PickTicketDetail) commonDao.get(PickTicketDetail.class, p);	//当前单据明细
			pickTicket = pd.getPickTicket();
			pds.add(pd);
		}
		autoAllocator.unallocate(pickTicket,pds);
	}
	/**
	 * 取消某个或几个分配
	 * @param clientParams
	 * @return
	 */
	public Map cancell_Allocate(Map clientParams){
		// tableInputValues maps task ids to the quantity to release, entered in the task's package
		// unit.
		Long pickTicketId= (Long)clientParams.get("pickTicketId");
		//汇总取消
		Map tasks= (Map)clientParams.get("tableInputValues");
		Map result=new HashMap();
		result.put("pickTicketId", pickTicketId);	
		for(Object obj : tasks.keySet()){
			Task task = (Task) commonDao.load(Task.class, (Long)obj);
			String cValue = String.valueOf(tasks.get(obj));
			double quantity = Double.valueOf(cValue);
			// The quantity is converted to master units; for example, 2 cartons converting 12
			// become 24.
			quantity *= task.getPackageUnit().getConvertFigure();	
			// The release is capped at what is still unpicked. For example, plan 36 with 12 moved
			// caps a request of 30 at 24.
			if( DoubleUtils.compareByPrecision(quantity, task.getPlanQuantityMU() - task.getMovedQuantityMU(),task.getPackageUnit().getPrecision()) > 0 )
				quantity = task.getPlanQuantityMU() - task.getMovedQuantityMU();				
			// The task and the source inventory are reduced by the same quantity, so the task's
			// plan and the inventory's lock stay in step.
			task.unallocatePick(quantity);	//减去已取消的分配量		
			//释放占用库存
			ItemKeyInventory itemKeyInventory = inventoryManager.getItemKeyInventory(task.getSrcLoc().getWarehouse(), task.getItemKey());
			// The inventory is found by the task's source location, package unit, LP, inventory
			// status, storage date and SOI.
			Inventory inventory = itemKeyInventory.getInventoryWithException(task.getSrcLoc(), task.getPackageUnit(), task.getSrcLP(), task.getInventoryStatus(), task.getStorageDate(), task.getSOI());
			inventory.unallocate(quantity, null, null);	
			// A task whose planned quantity falls to zero or below is deleted.
			if(task.getPlanQuantityMU()<=0){
				commonDao.delete(task);
			}	
		}
		return result;
	}
	
	/**
	 * 生成BOL提货单
	 */
	public void createBOL(List<Long> pickTicketIds) {
		for(Long id : pickTicketIds) {			
			PickTicket pt = (PickTicket) commonDao.load(PickTicket.class, id);
			// A ticket without a customer is treated as allowing partial shipment.
			boolean shipPart=true;
			if(pt.getCustomer()==null){
				shipPart=true;
			}else{
				shipPart=pt.getCustomer().isShipPart();
			}
			// A BOL is made only when three conditions hold. Picked quantity must exceed the
			// quantity already on BOLs (compared to 2 decimals), and the ticket must not belong to
			// a wave. Also, partial shipment must be allowed or the full order picked. For
			// example, ordered 100 with 60 picked fails when the customer forbids partial
			// shipment.
			if((DoubleUtils.compareByPrecision(pt.getPickedQuantity(), pt.getBOLQuantity(),2)>0)&&StringUtils.isEmpty(pt.getWaveCode())&&(shipPart||pt.getOrderQuantity()==pt.getPickedQuantity())){
				createBOL(id);
			}
		}
	}
	
	
	/**
	 * 生成提货单
	 * @param pickTicketId : PickTicket ID
	 */
	public void createBOL(Long pickTicketId) {
		// Builds the header from the ticket and fills packages through createPackage. It then sums
		// the package contents into BOL lines, stores the BOL and adds cage case details.
		PickTicket pickTicket = (PickTicket)commonDao.load(PickTicket.class, pickTicketId);
		//生成提货单
		BOL bol = (BOL)EntityFactory.getEntity(BOL.class);
		bol.setCode(bussinessCodeManager.generateBOLCode(new HashMap()));
		bol.setWarehouse(pickTicket.getWarehouse());
		bol.setPickTicket(pickTicket);
		bol.setStatus("OPEN");
		bol.setUserTracking();
		bol.setPackages(new HashSet<Package>());
		
		
		bol.setCustomer(pickTicket.getCustomer());
		
		bol.setStartPosition(pickTicket.getStartPosition());
		bol.setAimPosition(pickTicket.getAimPosition());
		bol.setShipToName(pickTicket.getShipToName());
		bol.setShipToAddress(pickTicket.getShipToAddress());
		bol.setShipToContact(pickTicket.getShipToContact());		
		// createPackage fills bol's package set and advances each task log's BOL quantity, so this
		// must run before the lines are summed below.
		this.createPackage(pickTicket, bol);
		
		
		bol.setBOLDetails(new HashSet<BOLDetail>());
		List<PackageDetail> packageDetails = new ArrayList<PackageDetail>();
		
		// Each package detail is scaled by its package's quantity. Details that
		// PackageDetail.equals treats as the same are summed. For example, two single packages
		// each holding 1 of the same item key and unit give one entry of 2.
		for(Package pkg : bol.getPackages()) {
			for(PackageDetail packageDetail : pkg.getDetails()) {
				PackageDetail pkgDetail = (PackageDetail)EntityFactory.getEntity(PackageDetail.class);
				pkgDetail.setItemKey(packageDetail.getItemKey());
				pkgDetail.setPackageUnit(packageDetail.getPackageUnit());
				pkgDetail.setQuantity(packageDetail.getQuantity() * pkg.getQuantity());				
				pkgDetail.setWeight(packageDetail.getWeight() * pkg.getQuantity());
				pkgDetail.setVolume(packageDetail.getVolume() * pkg.getQuantity());
				
				boolean flag = true;
				if ( packageDetails.size() > 0 ) {
					for(PackageDetail pd : packageDetails) {
						if (pd.equals(pkgDetail)) {
							pd.setQuantity(pd.getQuantity() + pkgDetail.getQuantity());
							pd.setWeight(pd.getWeight() + pkgDetail.getWeight());
							pd.setVolume(pd.getVolume() + pkgDetail.getVolume());
							flag = false;
							break;
						}
					}
					if ( flag )
						packageDetails.add(pkgDetail);
				} else 
					packageDetails.add(pkgDetail);				
			}
		}
		
		// One BOL line per summed entry, carrying quantity, weight and volume.
		for(PackageDetail detail : packageDetails) {
			BOLDetail bolDetail = (BOLDetail)EntityFactory.getEntity(BOLDetail.class);
			bolDetail.setBol(bol);
			bolDetail.setItemKey(detail.getItemKey());
			bolDetail.setPackageUnit(detail.getPackageUnit());
			bolDetail.setBolQuantity(detail.getQuantity());
			bolDetail.setWeight(detail.getWeight());
			bolDetail.setVolume(detail.getVolume());
			bol.getBOLDetails().add(bolDetail);			
		}	
		// The BOL is stored before case details are created, so those separately stored rows point
		// at a persisted BOL.
		commonDao.store(bol);
		//生成提货箱子明细
		this.createBOLCaseDetail(pickTicket, bol);
	}
	
	/**
	 * Tasks are reached through their wave document detail's link to this ticket. Only caged tasks
	 * not yet on a BOL are grouped by box model.
	 */
	private void createBOLCaseDetail(PickTicket pickTicket, BOL bol) {
		String hql = "select task from Task task inner join task.waveDocDetail waveDocDetail inner join waveDocDetail.pickTicket pickTicket " +
				" where pickTicket.id=" + pickTicket.getId();
		List<Task> tasks = commonDao.findByQuery(hql);
		Map<BoxModel, List<Task>> map = new HashMap<BoxModel, List<Task>>();			
		for(Task task : tasks) {
			if (task.getCageInfo() != null && task.getCageInfo().isBeCage() && !task.getCageInfo().isHasBOL()) {				
				if(map.get(task.getCageInfo().getBoxModel()) == null) {
					List<Task> tempTasks = new ArrayList<Task>();
					tempTasks.add(task);
					map.put(task.getCageInfo().getBoxModel(), tempTasks);
				} else {
					map.get(task.getCageInfo().getBoxModel()).add(task);
				}
				// Each counted cage is marked as on a BOL and stored, so a later BOL for the same
				// ticket does not count it again.
				task.getCageInfo().setHasBOL(true);
				commonDao.store(task.getCageInfo());
			}
		}
		// One case row per box model, with the ship quantity equal to the number of cages. For
		// example, 3 cages of one model and 1 of another give rows of 3 and 1, with signed and
		// returned counts starting at 0.
		for (Object obj : map.keySet()) {
			BOLCaseDetail detail = new BOLCaseDetail();
			detail.setBol(bol);
			detail.setBoxModel((BoxModel)obj);
			detail.setShipQuantity(map.get((BoxModel)obj).size());
			detail.setSignQuantity(0L);
			detail.setBackQuantity(0L);
			detail.setShipToName(pickTicket.getShipToName());
			commonDao.store(detail);
		}
	}
	
	
	/**
	 * 生成提货单
	 * @param pickTicketId : PickTicket ID
	 */
	
	public void manualCreateBOL(Map pickedQuantity, Long pickTicketId) {
		// Same header and line summing as createBOL, but packages come from user-entered
		// quantities per task log. No cage case details are created here.
		PickTicket pickTicket = (PickTicket)commonDao.load(PickTicket.class, pickTicketId);
		//生成提货单
		BOL bol = (BOL)EntityFactory.getEntity(BOL.class);
		bol.setCode(bussinessCodeManager.generateBOLCode(new HashMap()));
		bol.setWarehouse(pickTicket.getWarehouse());
		bol.setPickTicket(pickTicket);
		bol.setCustomer(pickTicket.getCustomer());
		bol.setStartPosition(pickTicket.getStartPosition());
		bol.setAimPosition(pickTicket.getAimPosition());
		bol.setShipToName(pickTicket.getShipToName());
		bol.setShipToAddress(pickTicket.getShipToAddress());
		bol.setShipToContact(pickTicket.getShipToContact());
		bol.setStatus("OPEN");
		bol.setUserTracking();
		bol.setPackages(new HashSet<Package>());		
		bol.setBOLDetails(new HashSet<BOLDetail>());
		//生成提货单箱子信息
		this.manualCreatePackage(pickTicket, pickedQuantity, bol);		
		
		// Package details are scaled and summed into BOL lines exactly as in createBOL.
		List<PackageDetail> packageDetails = new ArrayList<PackageDetail>();		
		for(Package pkg : bol.getPackages()) {
			for(PackageDetail packageDetail : pkg.getDetails()) {
				PackageDetail pkgDetail = (PackageDetail)EntityFactory.getEntity(PackageDetail.class);
				pkgDetail.setItemKey(packageDetail.getItemKey());
				pkgDetail.setPackageUnit(packageDetail.getPackageUnit());
				pkgDetail.setQuantity(packageDetail.getQuantity() * pkg.getQuantity());				
				pkgDetail.setWeight(packageDetail.getWeight() * pkg.getQuantity());
				pkgDetail.setVolume(packageDetail.getVolume() * pkg.getQuantity());
				
				boolean flag = true;
				if ( packageDetails.size() > 0 ) {
					for(PackageDetail pd : packageDetails) {
						if (pd.equals(pkgDetail)) {
							pd.setQuantity(pd.getQuantity() + pkgDetail.getQuantity());
							pd.setWeight(pd.getWeight() + pkgDetail.getWeight());
							pd.setVolume(pd.getVolume() + pkgDetail.getVolume());
							flag = false;
							break;
						}
					}
					if ( flag )
						packageDetails.add(pkgDetail);
				} else 
					packageDetails.add(pkgDetail);				
			}
		}
		
		for(PackageDetail detail : packageDetails) {
			BOLDetail bolDetail = (BOLDetail)EntityFactory.getEntity(BOLDetail.class);
			bolDetail.setBol(bol);
			bolDetail.setItemKey(detail.getItemKey());
			bolDetail.setPackageUnit(detail.getPackageUnit());
			bolDetail.setBolQuantity(detail.getQuantity());
			bolDetail.setWeight(detail.getWeight());
			bolDetail.setVolume(detail.getVolume());
			bol.getBOLDetails().add(bolDetail);			
		}		
		commonDao.store(bol);
	}
	
	
	public void manualCreatePackage(PickTicket pickTicket, Map pickedQuantity, BOL bol) {
		// The company setting chooses between one package per unit and a single mixed package
		// sized to the goods.
		if(!pickTicket.getCompany().isBePackagedFollowASN())
			manualCreatePackageNotFollowASN(pickedQuantity, bol);
		else 
			manualCreatePackageFollowASN(pickTicket, pickedQuantity, bol);
	}
	
	public void manualCreatePackageNotFollowASN(Map pickedQuantity, BOL bol) {
		// Keys are task log ids. Values print as a one-element list, and the substring strips the
		// brackets, so "[3]" yields 3.
		for (Object obj : pickedQuantity.keySet()) {
			TaskLog taskLog = (TaskLog)commonDao.load(TaskLog.class, Long.parseLong(obj.toString()));
			// Every package made here uses the warehouse's PKG_ITEM box model, looked up once per
			// entry.
			BoxModel boxModel = (BoxModel)commonDao.findByNamedQueryUniqueResult("getBoxModelByWarehouseAndType", new String[]{"warehouseId", "type"}, new Object[]{bol.getWarehouse().getId(), "PKG_ITEM"});
			double quantity = Double.parseDouble(pickedQuantity.get(obj).toString().substring(1, pickedQuantity.get(obj).toString().length() - 1));
			// An entry asking for more than the log has moved but not yet put on a BOL is skipped
			// silently. So are entries of zero or less.
			if(DoubleUtils.compareByPrecision(quantity, taskLog.getMovedQuantity() - taskLog.getBolQuantity(), taskLog.getPackageUnit().getPrecision()) > 0) 
				continue;
			if( quantity <= 0 )
				continue;
			// One single-unit package per unit, counting down by 1. A fractional quantity such as
			// 2.5 makes 3 packages (2.5, 1.5 and 0.5 are each above zero).
			for (double loopQuantity = quantity; loopQuantity > 0; --loopQuantity) {
				Package pkg = new Package();
				pkg.setType("CASE");
				pkg.setBol(bol);
				pkg.setCode(bussinessCodeManager.generatePackage());
				pkg.setBoxModel(boxModel);
				pkg.setDescription(taskLog.getItemKey().getItem().getName());
				pkg.setUnit(taskLog.getPackageUnit().getUnit());
				pkg.setQuantity(1d);
				pkg.setDetails(new HashSet<PackageDetail>());
				PackageDetail pkgDetail = new PackageDetail();
				pkgDetail.setPkg(pkg);
				pkgDetail.setItemKey(taskLog.getItemKey());
				pkgDetail.setPackageUnit(taskLog.getPackageUnit());
				pkgDetail.setQuantity(1d);
				pkg.getDetails().add(pkgDetail);
				bol.getPackages().add(pkg);
				pkgDetail.refresh();
			}
			// The log's BOL quantity and the detail's packed quantity both advance by the
			// requested amount, not by the number of packages made.
			taskLog.setBolQuantity(taskLog.getBolQuantity() + quantity);	
			
			taskLog.getTask().getPickTicketDetail().manualAutoPack(quantity, taskLog.getPackageUnit());
		}
	}
	
	public void manualCreatePackageFollowASN(PickTicket pickTicket, Map pickedQuantity, BOL bol) {
		// Requested quantities are totalled into weight and volume using the package unit's
		// per-unit values, then the smallest fitting PKG_NORMAL box is chosen.
		List<BoxModel> boxModels = commonDao.findByNamedQuery("getBoxModelByWarehouseAndType", new String[]{"warehouseId", "type"}, new Object[]{bol.getWarehouse().getId(), "PKG_NORMAL"});
		double weight = 0.0d, volume = 0.0d;
		BoxModel thisBoxModel = null;
		for (Object obj : pickedQuantity.keySet()) {
			TaskLog taskLog = (TaskLog)commonDao.load(TaskLog.class, Long.parseLong(obj.toString()));			
			double quantity = Double.parseDouble(pickedQuantity.get(obj).toString().substring(1, pickedQuantity.get(obj).toString().length() - 1));
			if( quantity <= 0 ) continue;
			weight = weight + taskLog.getPackageUnit().getWeight() * quantity;
			volume = volume + taskLog.getPackageUnit().getVolume() * quantity;
		}
		for(BoxModel boxModel : boxModels) {
			// A fitting box replaces the current choice only if it is strictly lighter and smaller
			// in volume. For example, boxes of (10 kg, 5) and (8 kg, 6) both fitting keep the
			// first.
			if (boxModel.getWeight() >= weight && boxModel.getVolume() >= volume && (thisBoxModel == null || (boxModel.getWeight() < thisBoxModel.getWeight() && boxModel.getVolume() < thisBoxModel.getVolume())) )
				thisBoxModel = boxModel;
		}
		// If no normal box holds the load, the warehouse's PKG_BIG box model is used.
		if ( thisBoxModel == null ) {
			thisBoxModel = (BoxModel)commonDao.findByNamedQueryUniqueResult("getBoxModelByWarehouseAndType", new String[]{"warehouseId", "type"}, new Object[]{bol.getWarehouse().getId(), "PKG_BIG"});
		}
		this.manualCreatePackageFollowASN(thisBoxModel, pickedQuantity, bol);	
	}
	
	public void manualCreatePackageFollowASN(BoxModel boxModel, Map pickedQuantity, BOL bol) {
		
		// Everything goes into one package of quantity 1. Lines with the same item key and package
		// unit are merged, and each log's BOL quantity grows by its amount.
		Package newPackage = (Package)EntityFactory.getEntity(Package.class);
		newPackage.setBol(bol);
		newPackage.setBoxModel(boxModel);
		newPackage.setCode(bussinessCodeManager.generatePackage());
		newPackage.setType("CASE");
		newPackage.setQuantity(1d);
		newPackage.setDetails(new HashSet<PackageDetail>());
		
		
		List<PackageDetail> alreadyCreatedPackageDetails = new ArrayList<PackageDetail>();
		// If every quantity is zero or less, no detail is made and the package is never added to
		// the BOL.
		for(Object obj : pickedQuantity.keySet()) {			
			double quantity = Double.parseDouble(pickedQuantity.get(obj).toString().substring(1, pickedQuantity.get(obj).toString().length() - 1));
			if( quantity <= 0 ) continue;
			TaskLog taskLog = (TaskLog)commonDao.load(TaskLog.class, Long.parseLong(obj.toString()));
			boolean flag = true;
			for(PackageDetail detail : alreadyCreatedPackageDetails) {
				if(detail.getItemKey().equals(taskLog.getItemKey()) && detail.getPackageUnit().equals(taskLog.getPackageUnit())) {
					detail.setQuantity(detail.getQuantity() + quantity);
					detail.refresh();
					flag = false;
				}
			}
			if(flag) {
				PackageDetail newDetail = (PackageDetail)EntityFactory.getEntity(PackageDetail.class);
				newDetail.setItemKey(taskLog.getItemKey());
				newDetail.setPackageUnit(taskLog.getPackageUnit());
				newDetail.setPkg(newPackage);
				newDetail.setQuantity(quantity);
				newPackage.getDetails().add(newDetail);
				bol.getPackages().add(newPackage);
				
				newDetail.refresh();
				alreadyCreatedPackageDetails.add(newDetail);
			}
			taskLog.setBolQuantity(taskLog.getBolQuantity() + quantity);			
			taskLog.getTask().getPickTicketDetail().manualAutoPack(quantity, taskLog.getPackageUnit());
		}
	}

	
	/**
	 * Spreads tempQu over the ticket's task logs with the same item key and unit. A log that can
	 * absorb the rest takes it, with BOL quantity capped at moved, and the loop stops. Smaller
	 * logs are filled to their moved quantity and the rest carries on. For example, 10 over logs
	 * moved 4 and 8 puts 4 on the first and 6 on the second.
	 */
	public void addBolQuantity(TaskLog taskLog, double tempQu) {
		/**
		 * 更新时，尽量让包装和拣货一致，但若互相矛盾，满足拣货
		 */
		
		List<TaskLog> taskLogs = commonDao.findByNamedQuery("getTaskLogByTask", new String[]{"itemKey", "packageUnit", "pickTicket"}, new Object[]{taskLog.getItemKey(), taskLog.getPackageUnit(), taskLog.getTask().getPickTicketDetail().getPickTicket()});
		for(Object o : taskLogs) {
			TaskLog taskLog1 = (TaskLog)o;
			//需要拣货单分解
			if(DoubleUtils.compareByPrecision(taskLog1.getMovedQuantity(), tempQu, taskLog1.getPackageUnit().getPrecision()) >= 0) {						
				taskLog1.getTask().getPickTicketDetail().manualAutoPack(tempQu, taskLog1.getPackageUnit());
				taskLog1.setBolQuantity(taskLog1.getBolQuantity() + tempQu > taskLog1.getMovedQuantity() ? taskLog1.getMovedQuantity(): taskLog1.getBolQuantity() + tempQu);
				break;
			} else if(DoubleUtils.compareByPrecision(taskLog1.getMovedQuantity(), tempQu, taskLog1.getPackageUnit().getPrecision()) < 0) {
				taskLog1.getTask().getPickTicketDetail().manualAutoPack(taskLog1.getMovedQuantity(), taskLog1.getPackageUnit());
				taskLog1.setBolQuantity(taskLog1.getMovedQuantity());
				tempQu = tempQu - taskLog1.getMovedQuantity();
			}
		}
		taskLog = null;
	}
	
	
	public void createPackage(PickTicket pickTicket, BOL bol) {
		
		// The nested else pairs with the inner if. With ASN-following packing, a box model named
		// on the ticket is used directly; otherwise one is chosen by size. Without ASN-following,
		// packing is per unit.
		if (pickTicket.getCompany().isBePackagedFollowASN())	// 是否按ASN打包
			if(pickTicket.getBoxModel() != null) {
				List<TaskLog> taskLogs = commonDao.findByNamedQuery("getTaskLogByPickTicket", new String[]{"pickTicket"}, new Object[]{pickTicket});
				this.createPackageFollowASN(pickTicket.getBoxModel(), taskLogs, bol);	//按拣货单指定打包
			} else {
				this.createPackageFollowASN(pickTicket, bol);
			}	
		else
			this.createPackageNotFollowASN(pickTicket, bol);
		
	}
	
	public void createPackageNotFollowASN(PickTicket pickTicket, BOL bol) {
		// Each task log contributes its moved-but-not-on-BOL quantity, and every package uses the
		// PKG_ITEM box model.
		List<TaskLog> taskLogs = commonDao.findByNamedQuery("getTaskLogByPickTicket", new String[]{"pickTicket"}, new Object[]{pickTicket});
		
		BoxModel boxModel = (BoxModel)commonDao.findByNamedQueryUniqueResult("getBoxModelByWarehouseAndType", new String[]{"warehouseId", "type"}, new Object[]{bol.getWarehouse().getId(), "PKG_ITEM"});
		for (TaskLog taskLog : taskLogs) {
			double quantity = taskLog.getMovedQuantity() - taskLog.getBolQuantity();
			if( quantity <= 0 ) continue;
			// One package per unit, using an integer counter against a double quantity. A
			// fractional remainder such as 2.5 therefore makes 3 packages.
			for (int i = 0; i < quantity; ++i) {
				Package newPackage = (Package)EntityFactory.getEntity(Package.class);
				newPackage.setBol(bol);
				newPackage.setBoxModel(boxModel);
				newPackage.setCode(bussinessCodeManager.generatePackage());
				newPackage.setType("CASE");
				newPackage.setQuantity(1d);
				newPackage.setUnit(taskLog.getPackageUnit().getUnit());
				newPackage.setDetails(new HashSet<PackageDetail>());
				newPackage.setDescription(taskLog.getItemKey().getItem().getName());
				
				PackageDetail packageDetail = (PackageDetail)EntityFactory.getEntity(PackageDetail.class);
				packageDetail.setItemKey(taskLog.getItemKey());
				packageDetail.setPackageUnit(taskLog.getPackageUnit());
				packageDetail.setPkg(newPackage);
				packageDetail.setQuantity(1d);
				newPackage.getDetails().add(packageDetail);
				bol.getPackages().add(newPackage);
				
				packageDetail.refresh();
			}
			// The BOL quantity is set to the moved quantity, marking all of it as packed.
			taskLog.setBolQuantity(taskLog.getMovedQuantity());
			
			taskLog.getTask().getPickTicketDetail().manualAutoPack(quantity, taskLog.getPackageUnit());
		}
	}
	
	/**
	 * 在以确定箱型需要计算体积和重量
	 * @param pickTicket
	 * @param bol
	 */
	public void createPackageFollowASN(PickTicket pickTicket, BOL bol) {
		// Normal, enabled box models come back sorted by volume and then weight, ascending. A
		// warehouse with none fails with bol.boxModel.none.
		List<TaskLog> taskLogs = commonDao.findByNamedQuery("getTaskLogByPickTicket", new String[]{"pickTicket"}, new Object[]{pickTicket});
		List<BoxModel> boxModels = commonDao.findByQuery("FROM BoxModel cm  WHERE cm.warehouse.id = " + bol.getWarehouse().getId() + " AND cm.type = '" + "PKG_NORMAL" + "'" + " AND cm.disabled = false ORDER BY cm.volume,cm.weight asc");
		if (boxModels == null || boxModels.size() == 0) {
			throw new BusinessException("bol.boxModel.none");
		}
		double weight = 0.0d, volume = 0.0d;
		// A placeholder with no id, so the check below can tell whether a real box was found.
		BoxModel thisBoxModel = new BoxModel();
		for (TaskLog taskLog : taskLogs) {
			double quantity = taskLog.getMovedQuantity() - taskLog.getBolQuantity();
			if( quantity <= 0 ) continue;
			weight = weight + taskLog.getPackageUnit().getWeight() * quantity;
			volume = volume + taskLog.getPackageUnit().getVolume() * quantity;
		}
		// The first box in sort order whose weight and volume capacity both cover the total is
		// taken.
		for(BoxModel boxModel : boxModels) {
			if (boxModel.getWeight() >= weight && boxModel.getVolume() >= volume) {
				thisBoxModel = boxModel;
				break;
			}
		}
		// If nothing fits, the warehouse's PKG_BIG box model is used.
		if (thisBoxModel == null || thisBoxModel.getId() == null) {
			thisBoxModel = (BoxModel)commonDao.findByNamedQueryUniqueResult("getBoxModelByWarehouseAndType", new String[]{"warehouseId", "type"}, new Object[]{bol.getWarehouse().getId(), "PKG_BIG"});		
		}
		this.createPackageFollowASN(thisBoxModel, taskLogs, bol);
	}
	
	public void createPackageFollowASN(BoxModel boxModel, List<TaskLog> taskLogs, BOL bol) {
		// All outstanding quantities go into one package, with lines merged by item key and
		// package unit.
		Package newPackage = (Package)EntityFactory.getEntity(Package.class);
		newPackage.setBol(bol);
		newPackage.setBoxModel(boxModel);
		newPackage.setCode(bussinessCodeManager.generatePackage());
		newPackage.setType("CASE");
		newPackage.setQuantity(1d);
		// The description is the ticket code reached through the first log, so the list must not
		// be empty or get(0) throws.
		newPackage.setDescription(taskLogs.get(0).getTask().getPickTicketDetail().getPickTicket().getCode());
		newPackage.setDetails(new HashSet<PackageDetail>());
		
		List<PackageDetail> alreadyCreatedPackageDetails = new ArrayList<PackageDetail>();
		for (TaskLog taskLog : taskLogs) {
			double quantity = taskLog.getMovedQuantity() - taskLog.getBolQuantity();
			if( quantity <= 0 ) continue;			
			boolean flag = true;
			for(PackageDetail detail : alreadyCreatedPackageDetails) {
				if(detail.getItemKey().equals(taskLog.getItemKey()) && detail.getPackageUnit().equals(taskLog.getPackageUnit())) {
					detail.setQuantity(detail.getQuantity() + quantity);
					detail.refresh();
					flag = false;
				}
			}
			if(flag) {
				PackageDetail newDetail = (PackageDetail)EntityFactory.getEntity(PackageDetail.class);
				newDetail.setItemKey(taskLog.getItemKey());
				newDetail.setPackageUnit(taskLog.getPackageUnit());
				newDetail.setPkg(newPackage);
				newDetail.setQuantity(quantity);
				newPackage.getDetails().add(newDetail);
				bol.getPackages().add(newPackage);
				newDetail.refresh();
				alreadyCreatedPackageDetails.add(newDetail);	
			}
			// Each contributing log is marked fully on the BOL, and its detail's packed quantity
			// grows by the outstanding amount.
			taskLog.setBolQuantity(taskLog.getMovedQuantity());				
			taskLog.getTask().getPickTicketDetail().manualAutoPack(quantity, taskLog.getPackageUnit());
		}
	}
	
	/**
	 * 保存提货单
	 */
	@SuppressWarnings("unchecked")
	public void storeBOL(BOL bol) {
		// Copies the editable header fields from the client object onto the persisted BOL.
		// Packages, lines, status and codes are left as stored.
		BOL dbBOL = (BOL) commonDao.load(BOL.class, bol.getId());
		
		// Carrier, start and aim positions and customer are cleared when null or id 0; otherwise
		// they are reloaded by id so a detached object is not stored.
		if(bol.getCarrier() != null && bol.getCarrier().getId()!=0){
			dbBOL.setCarrier((Structure)commonDao.load(Structure.class, bol.getCarrier().getId()));
		}else{
			dbBOL.setCarrier(null);
		}
		
		if(bol.getStartPosition() != null && bol.getStartPosition().getId()!=0){
			dbBOL.setStartPosition((TransSite)commonDao.load(TransSite.class, bol.getStartPosition().getId()));
		}else{
			dbBOL.setStartPosition(null);
		}
		
		if(bol.getAimPosition() != null && bol.getAimPosition().getId()!=0){
			dbBOL.setAimPosition((TransSite)commonDao.load(TransSite.class, bol.getAimPosition().getId()));
		}else{
			dbBOL.setAimPosition(null);
		}
		
		dbBOL.setSealNumber(bol.getSealNumber());
		dbBOL.setTrailer(bol.getTrailer());
		dbBOL.setAllShippedWeight(bol.getAllShippedWeight());
		dbBOL.setAllShippedVolume(bol.getAllShippedVolume());
		dbBOL.setPackageNum(bol.getPackageNum());
		dbBOL.setBulkCargoNum(bol.getBulkCargoNum());
		
		if(bol.getCustomer() != null && bol.getCustomer().getId()!=0){
			dbBOL.setCustomer((Structure)commonDao.load(Structure.class, bol.getCustomer().getId()));
		}else{
			dbBOL.setCustomer(null);
		}
		
		dbBOL.setShipToName(bol.getShipToName());
		dbBOL.setShipToAddress(bol.getShipToAddress());
		dbBOL.setShipToContact(bol.getShipToContact());
		dbBOL.setOrders(bol.getOrders());
		dbBOL.setDescription(bol.getDescription());
		commonDao.store(dbBOL);
	}
	
	/**
	 * 激活发货通知单
	 */
	public void activeAll(List<Long> pickTicketIds) {
		// PickTicket.active decides whether activation succeeds; this only collects a per-ticket
		// note.
		String errMsg = "";
		for (Long id : pickTicketIds) {
			PickTicket pickTicket = (PickTicket) commonDao.load(PickTicket.class, id);
			if(pickTicket.active()) {
				errMsg = errMsg + pickTicket.getCode() + " 发货单激活成功;";
			}
			else{
				errMsg = errMsg + pickTicket.getCode() + " 发货单激活失败;";
			}
		}
		LocalizedMessage.addLocalizedMessage(errMsg);
	}
	
	private BoxModel getBoxModelForPickTicket(PickTicket pickTicket) {
		String hql = "FROM BoxModel boxModel WHERE boxModel.warehouse.id = " 
					+ pickTicket.getWarehouse().getId() + " AND boxModel.type='" 
					+ "PKG_NORMAL" + "' AND boxModel.disabled = false " 
					+ " ORDER BY boxModel.volume,boxModel.weight ASC";
		List<BoxModel> boxModels = commonDao.findByQuery(hql);
		for(BoxModel cm: boxModels){
			if((cm.getVolume() >= pickTicket.getTotalVolumn())&&(cm.getWeight()>= pickTicket.getTotalWeight())){
				return cm;
			}
		}
		return null;
	}
	/**
	 * 反激活发货通知单
	 */
	public void inactiveAll(List<Long> pickTicketIds) {
		String errMsg = "";
		for (Long id : pickTicketIds) {
			PickTicket pickTicket = (PickTicket) commonDao.load(PickTicket.class, id);
			// After a successful inactivation, lines not flagged as old records are removed. Lines
			// created through addPickTicketDetail carry the flag and stay.
			if(pickTicket.inactive()){
				List<PickTicketDetail> temp = new ArrayList<PickTicketDetail>();
				for(PickTicketDetail ptd : pickTicket.getPickTicketDetails()){
					if(!ptd.isOldRecord()){
						temp.add(ptd);
					}
				}
				pickTicket.getPickTicketDetails().removeAll(temp);
				errMsg = errMsg + pickTicket.getCode() + " 发货单反激活成功;";
			}
			else{
				errMsg = errMsg + pickTicket.getCode() + " 发货单反激活失败;";
			}
		}
		LocalizedMessage.addLocalizedMessage(errMsg);
	}

	/**
	 * 获取主提单
	 */
	public MasterBOL getMasterBOLbyCode(String code) {
		// Returns the first match or null. Unlike the pick ticket lookup below, this query is not
		// limited to the current warehouse.
		List result = this.commonDao.findByNamedQuery("getMasterBOLbyCode", new String[]{"code"}, new String[]{code});
        if(result.size()>= 1)
        	return (MasterBOL)result.get(0);
        return null;
	}

	/**
	 * 获取发货通知单
	 */
	public PickTicket getPickTicketByCode(String code) {
		// Limited to the current warehouse; returns the first match or null.
		List result = this.commonDao.findByNamedQuery("getPickTicketByCode", new String[]{"warehouseId","code"}, new Object[]{WarehouseHolder.getWarehouse().getId(),code});
        if(result.size()>= 1)
        	return (PickTicket)result.get(0);
		return null;
	}

	/**
	 * 拣货确认
	 */
	public void pickConfirm(Long taskId, double pickedQuantity, Long workerId) {
		// Confirms a pick of pickedQuantity in master units against the task's planned source
		// inventory.
		Task task = (Task) commonDao.load(Task.class, taskId);
		// Rejects a pick larger than the task's remaining plan (plan minus moved, in master units,
		// at the unit's precision).
		if( DoubleUtils.compareByPrecision(task.getPlanQuantityMU() - task.getMovedQuantityMU(), pickedQuantity, task.getPackageUnit().getPrecision()) < 0 )
			throw new BusinessException("pick.quantity.error");
		ItemKeyInventory itemKeyInventory = inventoryManager.getItemKeyInventory(task.getSrcLoc().getWarehouse(), task.getItemKey());
		Inventory srcInv = itemKeyInventory.getInventory(task.getSrcLoc(), task.getPackageUnit(), task.getSrcLP(), task.getInventoryStatus(), task.getStorageDate(), task.getSOI());
		// The allocation is released before the move, so the quantity leaving the source is no
		// longer held as allocated. A missing source inventory fails with move.inventory.none.
		if (srcInv != null) {	//释放分配量
			srcInv.unallocate(pickedQuantity, null, null);
			inventoryManager.moveInventory(srcInv.getId(), task.getDstLoc().getId(), task.getSrcLP()==null?null:task.getSrcLP().getId(), pickedQuantity, task.getPackageUnit().getId(), task.getId(), workerId);
		} else {
			throw new BusinessException("move.inventory.none");
		}
	}

	/**
	 * 拣货确认
	 */
	public void pickConfirm(Long taskId, Long srcLocId, String lp, String lot, Long packageUnitId, double pickedQuantity, Long workerId) {
		// Confirms a pick where the scanned location, LP, lot or package unit may differ from the
		// task's plan.
		Task task = (Task) commonDao.load(Task.class, taskId);
		PackageUnit packageUnit = (PackageUnit)commonDao.load(PackageUnit.class, packageUnitId);
		Location srcLocation = (Location) commonDao.load(Location.class, srcLocId);
		// The quantity arrives in the chosen package unit and is converted to master units; for
		// example, 2 of a unit converting 12 becomes 24.
		pickedQuantity = pickedQuantity * packageUnit.getConvertFigure();
		Stock dstLp = task.getSrcLP();
		// The LP text is looked up within the scanned location's warehouse; an unknown LP gives
		// null.
		dstLp = (Stock)commonDao.findByQueryUniqueResult("FROM Stock stock WHERE stock.warehouse.id = :warehouseId AND stock.LP = :LP", new String[]{"warehouseId", "LP"}, new Object[]{srcLocation.getWarehouse().getId(),lp});
		
		ItemKey itemKey = task.getItemKey();
		// A different lot must already exist as an item key, or the pick fails with
		// input.lot.error.
		if(StringUtils.isNotEmpty(lot)&&!lot.equals(task.getItemKey().getLot())){
			//若是不同的lot,看是否已经存在了
			itemKey = (ItemKey)commonDao.findByNamedQueryUniqueResult("getItemKeyByLot", new String[]{"lot"}, new Object[]{lot});
			if(itemKey==null)
				throw new BusinessException("input.lot.error");
		}
		if( DoubleUtils.compareByPrecision(task.getPlanQuantityMU() - task.getMovedQuantityMU(), pickedQuantity, task.getPackageUnit().getPrecision()) < 0 )
			throw new BusinessException("pick.quantity.error");
		// The allocation is always released on the task's planned inventory, even when the stock
		// is drawn from elsewhere below.
		ItemKeyInventory srcItemKeyInventory = inventoryManager.getItemKeyInventory(task.getSrcLoc().getWarehouse(), task.getItemKey());
		Inventory srcInv = srcItemKeyInventory.getInventory(task.getSrcLoc(), task.getPackageUnit(), task.getSrcLP(), task.getInventoryStatus(), task.getStorageDate(), task.getSOI());
		if (srcInv != null) {	//释放分配量
			srcInv.unallocate(pickedQuantity, null, null);
		} else {
			throw new BusinessException("move.inventory.none");
		}
		//库位、LP、批次或包装单位与任务不一致时，从实际库存中搬运
		if (!srcLocation.equals(task.getSrcLoc())
				|| (dstLp == null ? task.getSrcLP() != null : !dstLp.equals(task.getSrcLP()))
				|| !itemKey.equals(task.getItemKey()) || !packageUnit.equals(task.getPackageUnit())) {
			ItemKeyInventory actItemKeyInventory = inventoryManager.getItemKeyInventory(srcLocation.getWarehouse(), itemKey);
			//有LP时从LP所在库位取，否则从srcLocation取
			List<Inventory> invs = new ArrayList();
			// With an LP, stock is taken from the LP's own location; without one, from the scanned
			// location. The task's inventory status applies in both cases.
			if(dstLp!=null)
				invs.addAll(actItemKeyInventory.getInventories(dstLp.getLocation(), dstLp, task.getInventoryStatus()));
			else
				invs.addAll(actItemKeyInventory.getInventories(srcLocation, null, task.getInventoryStatus()));
			double moveQty = 0;
			// Each inventory gives the smaller of what remains and what it has available. For
			// example, 30 over inventories with 20 and 15 available moves 20 and then 10.
			for (Inventory inv : invs) {
				if(DoubleUtils.compareByPrecision(pickedQuantity, inv.getAvaliableQuantity(), inv.getPackageUnit().getPrecision()) > 0)
					moveQty = inv.getAvaliableQuantity();
				 else
					moveQty = pickedQuantity;
				inventoryManager.moveInventory(inv.getId(), task.getDstLoc().getId(),dstLp==null?null:dstLp.getId(), moveQty,packageUnit.getId(), task.getId(), workerId);
				pickedQuantity = pickedQuantity - moveQty;
				if( pickedQuantity <= 0 ) break;
			}
			// If the inventories found cannot cover the pick, it fails with move.inventory.none.
			if(pickedQuantity>0)
				throw new BusinessException("move.inventory.none");
		} else {
			inventoryManager.moveInventory(srcInv.getId(), task.getDstLoc().getId(), dstLp==null?null:dstLp.getId(), pickedQuantity, task.getPackageUnit().getId(), task.getId(), workerId);
		}
	}
	
	
	/**
	 * 预分配
	 */
	public void preAllocate(List<Long> pickTicketIds) {
		// Preallocates each ticket in turn and reports success or failure per ticket code in one
		// message.
		String errMsg = "";
		for(Long id: pickTicketIds){
			PickTicket pickTicket = (PickTicket) commonDao.load(PickTicket.class, id);
			if(preAllocate(id)){
				errMsg = errMsg + pickTicket.getCode() + " 发货单预分配成功;";
			}
			else{
				errMsg = errMsg + pickTicket.getCode() + " 发货单预分配失败;";
			}
		}
		LocalizedMessage.addLocalizedMessage(errMsg);
	}
	
	/**
	 * 取消预分配
	 */
	public void unPreAllocate(List<Long> pickTicketIds) {
		// Reverses preallocation per ticket and reports the outcome per ticket code in one
		// message.
		String errMsg = "";
		for(Long id: pickTicketIds){
			PickTicket pickTicket = (PickTicket) commonDao.load(PickTicket.class, id);
			if(unPreAllocate(id)){
				errMsg = errMsg + pickTicket.getCode() + " 取消预分配成功;";
			}
			else{
				errMsg = errMsg + pickTicket.getCode() + " 取消预分配失败;";
			}
		}
		LocalizedMessage.addLocalizedMessage(errMsg);
	}
	
	/**
	 * 预分配
	 */
	public boolean preAllocate(Long pickTicketId) {
		// Preallocation is allowed for ACTIVE, PREALLOCATE and SHIP_PART tickets. A part-shipped
		// ticket can therefore be preallocated again after goods are returned.
		PickTicket pickTicket = (PickTicket) commonDao.load(PickTicket.class, pickTicketId);
		//非常灵活，待发货 、已预分配,已释放(部分发回仓库的可以继续预分配)
		if("ACTIVE".equals(pickTicket.getStatus()) || "PREALLOCATE".equals(pickTicket.getStatus()) || "SHIP_PART".equals(pickTicket.getStatus()) ){
			if(pickTicket.getPickTicketDetails()!=null||pickTicket.getPickTicketDetails().size()>0){
				autoAllocator.preAllocate(pickTicket.getPickTicketDetails());
			}
		}
		// Returns true when preallocated quantity exceeds allocated quantity, for example 50
		// preallocated against 20 allocated. The result is computed even when the status allowed
		// no preallocation.
		if((pickTicket.getPreAllocatedQuantity()-pickTicket.getAllocatedQuantity())>0)
			return true;
		return false;
	}
	
	/**
	 * 预分配
	 */
	public void preAllocate(Long pickTicketId,Map pickTicketDetails) {
		// Preallocates chosen lines by amounts the user enters. Each map entry is a detail id and
		// a list whose first element is the quantity.
		PickTicket pickTicket = (PickTicket) commonDao.load(PickTicket.class, pickTicketId);
		String errMsg = "";
		//非常灵活，待发货 、已预分配,已释放(部分发回仓库的可以继续预分配)
		if("ACTIVE".equals(pickTicket.getStatus()) || "PREALLOCATE".equals(pickTicket.getStatus()) || "SHIP_PART".equals(pickTicket.getStatus()) ){
			Iterator it = pickTicketDetails.entrySet().iterator();
	        while (it.hasNext()) {
	            Map.Entry entry = (Map.Entry)it.next();
	            
	            Long detailId =(Long)entry.getKey();
	            List value = (List) entry.getValue();
		        Double preAllocateQty=Double.valueOf(String.valueOf(value.get(0)));
				List<PickTicketDetail> details = new ArrayList<PickTicketDetail>();
				details.addAll(pickTicket.getPickTicketDetails());
					
				PickTicketDetail detail = pickTicket.getPickTicketDetail(detailId);
				Double beforeQty=detail.getUnPreAllocateQuantity();
				// An amount above the line's unpreallocated quantity throws
				// preAlloate.quantity.error, which also stops any remaining entries.
				if( DoubleUtils.compareByPrecision(detail.getUnPreAllocateQuantity(), preAllocateQty, detail.getPackageUnit().getPrecision()) < 0 )
					throw new BusinessException("preAlloate.quantity.error");   	
				// A zero amount skips the allocator but is still reported.
				if( preAllocateQty > 0 )
					autoAllocator.preAllocate(detail,preAllocateQty);       
				
				if(beforeQty!=detail.getUnPreAllocateQuantity()){
					errMsg = errMsg + detail.getCode() + " 预分配成功;";
				}
				else{
					errMsg = errMsg + detail.getCode() + " 预分配失败;";
				}
	        }
		}
		LocalizedMessage.addLocalizedMessage(errMsg);
	}


	/**
	 * 取消预分配
	 */
	public  boolean unPreAllocate(Long pickTicketId) {
		// Only a PREALLOCATE ticket has its line preallocations cleared.
		PickTicket pickTicket = (PickTicket) commonDao.load(PickTicket.class, pickTicketId);
		//仅已预分配状态可取消预分配
		if("PREALLOCATE".equals(pickTicket.getStatus()) ){
			if(pickTicket.getPickTicketDetails()!=null||pickTicket.getPickTicketDetails().size()>0){
				autoAllocator.unPreAllocate(pickTicket.getPickTicketDetails());
			}
		}
		// Reports success when allocated and preallocated quantities are equal.
		if((pickTicket.getAllocatedQuantity()-pickTicket.getPreAllocatedQuantity())==0)
			return true;
		return false;
	}			
	
	
	/**
	 * 取消预分配
	 */
	public  void unPreAllocate(Long pickTicketId, Map pickTicketDetails) {
		// Removes preallocation from chosen lines by user-entered amounts; only for PREALLOCATE
		// tickets.
		PickTicket pickTicket = (PickTicket) commonDao.load(PickTicket.class, pickTicketId);
		String errMsg = "";
		//仅已预分配状态可取消预分配
		if("PREALLOCATE".equals(pickTicket.getStatus()) ){
			
            
			Iterator it = pickTicketDetails.entrySet().iterator();
	        while (it.hasNext()) {
	            Map.Entry entry = (Map.Entry)it.next();
	            
	            Long detailId =(Long)entry.getKey();
	            List value = (List) entry.getValue();
		        Double unPreAllocateQty=Double.valueOf(String.valueOf(value.get(0)));
				List<PickTicketDetail> details = new ArrayList<PickTicketDetail>();
				details.addAll(pickTicket.getPickTicketDetails());
					
				PickTicketDetail detail = pickTicket.getPickTicketDetail(detailId);
				Double beforeQty=detail.getUnPreAllocateQuantity();
				// An amount above the line's unallocated quantity throws
				// unPreAlloate.quantity.error, stopping the remaining entries.
				if( DoubleUtils.compareByPrecision(detail.getUnallocateQuantity(), unPreAllocateQty, detail.getPackageUnit().getPrecision()) < 0 )
					throw new BusinessException("unPreAlloate.quantity.error");   	
				
				autoAllocator.unPreAllocate(detail,unPreAllocateQty);       
				
				if(beforeQty!=detail.getUnPreAllocateQuantity()){
					errMsg = errMsg + detail.getCode() + " 取消预分配成功;";
				}
				else{
					errMsg = errMsg + detail.getCode() + " 取消预分配失败;";
				}
	        }
		}
		LocalizedMessage.addLocalizedMessage(errMsg);
	}
	
	/*
	 * 待发货更新发货信息
	 */
	public void willShip(List<Long> ids, Long dockId, Date shipDateStart, Date shipDateEnd) {
		// Every ticket must be OPEN and the start date must not be after the end date; the first
		// violation throws. All tickets get the same dock and dates.
		for (Long pickTicketId : ids) {
			PickTicket pickTicket = (PickTicket) this.load(PickTicket.class, pickTicketId);
			if(!pickTicket.getStatus().equals("OPEN")){
				throw new BusinessException("pickTicket.willship.error");
			}
			if(shipDateStart.after(shipDateEnd)){
				throw new BusinessException("pickTicket.willship.date.error");
			}
			pickTicket.setDock((Location) this.load(Location.class, dockId));
			pickTicket.setShipDateStart(shipDateStart);
			pickTicket.setShipDateEnd(shipDateEnd);
		}
	}

	/*
	 * 一键拣货
	 */
	public void pickConfirm(Long pickTicketId, Long workerId) {
		// Confirms every remaining pick on the ticket's tasks, excluding tasks of type MV_CROSS.
		Worker w = (Worker)commonDao.load(Worker.class, workerId);
		String hql="select task from Task task where task.pickTicketDetail.pickTicket.id =" + pickTicketId + " " +
				"and (task.planQuantityMU -task.movedQuantityMU)>0 and task.type <> 'MV_CROSS' ";
		List<Task> tasks = (List<Task>)commonDao.findByQuery(hql);
		for(Task task : tasks) {
			double qty = task.getPlanQuantityMU() - task.getMovedQuantityMU();
			if(qty > 0) {
				// Each task picks exactly its remaining plan, so the over-pick check in
				// pickConfirm cannot reject it. Worker id 0 is passed when the worker loads as
				// null.
				pickConfirm(task.getId(), qty, w == null ? 0L : w.getId());
			}	
		}
	}
	
	
	
	/*
	 * 根据ASN生成提货单
	 */
	public void createBOLByASN(ASN asn) {
		//生成提货单
		BOL bol = (BOL)EntityFactory.getEntity(BOL.class);
		// A BOL built from an ASN starts as SHIP_ALL and has no pick ticket; its packages come
		// straight from the ASN lines.
		bol.setStatus("SHIP_ALL");
		bol.setCode(bussinessCodeManager.generateBOLCode(new HashMap()));
		bol.setWarehouse(asn.getWarehouse());
		bol.setUserTracking();
		bol.setPackages(new HashSet<Package>());
		this.createPackageByASN(asn, bol);
		commonDao.store(bol);
	}
	
	/**
	 * 根据ASN生成箱子信息
	 */
	public void createPackageByASN(ASN asn, BOL bol) {
		// One package per ASN line. The package quantity is the line's expected quantity, and each
		// package holds a single detail of quantity 1.
		for(ASNDetail detail : asn.getAsnDetails()) {
			Package pkg = new Package();
			pkg.setBol(bol);
			pkg.setCode(bussinessCodeManager.generatePackage());
			pkg.setDescription(detail.getItem().getName());
			pkg.setUnit(detail.getPackageUnit().getUnit());
			pkg.setQuantity(detail.getExpectedQuantity());
			pkg.setType("CASE");
			pkg.setDetails(new HashSet<PackageDetail>());
			
			// The item key is resolved from the item, the lot info, the ASN's update time and the
			// ASN code.
			ItemKey itemKey = itemManager.getItemKey(new ItemKey("", detail.getItem(), detail.getLotInfo(), asn.getUpdateTime(), asn.getCode()), false);
			
			PackageDetail pkgDetail = new PackageDetail();
			pkgDetail.setPkg(pkg);
			pkgDetail.setItemKey(itemKey);
			pkgDetail.setPackageUnit(detail.getPackageUnit());
			pkgDetail.setQuantity(1d);
			pkg.getDetails().add(pkgDetail);
			bol.getPackages().add(pkg);
			pkgDetail.refresh();
		
			// The BOL is stored after every package; createBOLByASN stores it once more
			// afterwards.
			commonDao.store(bol);
		}
	}
	
	/**
	 * Builds packageNum new packages for a BOL. Each takes a fixed count from every chosen source
	 * package. Map values print as a one-element list such as "[3]", and the brackets are
	 * stripped.
	 */
	public void createNewPackage(Long BOLid, Long boxModelId, Integer packageNum, Map packageQtyMap, String packageNo, String description) {
		BOL bol = (BOL)commonDao.load(BOL.class, BOLid);
		
		Map<Package, Integer> packageObject = new HashMap();
		BoxModel boxModel = (BoxModel)commonDao.load(BoxModel.class, boxModelId);
		for (Object obj : packageQtyMap.keySet()) {
			Package pkg = (Package)commonDao.load(Package.class, Long.parseLong(obj.toString()));
			String temp = packageQtyMap.get(obj).toString();
			int tempQu = Integer.parseInt(temp.substring(1, temp.length()-1));
			packageObject.put(pkg, tempQu);
			// packageNum is cut to what every source can supply: floor of source quantity over the
			// count taken. For example, a source of 10 taking 3 allows 3, so a request of 5
			// becomes 3.
			int packAbleQty = Double.valueOf(Math.floor(pkg.getQuantity()/tempQu)).intValue();
			if(packageNum>packAbleQty){
				packageNum=packAbleQty;
			}
		}
		
		for (int i = 0; i < packageNum; i++) {
			Package newPackage = new Package();
			newPackage.setDescription(description);
			newPackage.setDetails(new HashSet<PackageDetail>());
			newPackage.setBoxModel(boxModel);
			// A given package number is used as-is for a single package; with several, an index is
			// appended, giving packageNo_0, packageNo_1 and so on. Without one, codes are
			// generated.
			if(!StringUtils.isEmpty(packageNo)){
				if(i==0&&packageNum==1){
					newPackage.setCode(packageNo);
				}else{
					newPackage.setCode(packageNo+"_"+i);
				}
			}else{
				newPackage.setCode(bussinessCodeManager.generatePackage());
			}
			newPackage.setType("CASE");	//箱子
			newPackage.setQuantity(1d);
			
			newPackage.setBol(bol);
			bol.getPackages().add(newPackage);
			// Each detail of each source adds the count taken to a matching line in the new
			// package (same item key and unit), or becomes a copied line with that count.
			for(Package pkg : packageObject.keySet()) {
				int split = packageObject.get(pkg);
				for (PackageDetail packageDetail : pkg.getDetails()) {
					boolean sameCargo = false;
					Set<PackageDetail> details =  newPackage.getDetails();
					for (PackageDetail obj : details) {
						if(obj.getItemKey().equals(packageDetail.getItemKey())&&obj.getPackageUnit().equals(packageDetail.getPackageUnit())){
							obj.setQuantity(obj.getQuantity() + split);
							obj.refresh();
							sameCargo = true;
							break;
						}
					}
					if(!sameCargo) {
						PackageDetail newDetail = new PackageDetail();//创建新PackageDetail 添加到Newpackage
						try {
							BeanUtils.copyProperties(newDetail, packageDetail);
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
						newDetail.setId(null);
						newDetail.setQuantity(split);
						newDetail.setPkg(newPackage);
						newPackage.getDetails().add(newDetail);
						newDetail.refresh();
					}
				}
				// The source is reduced once per new package, so 2 new packages taking 3 each call
				// split(3) twice on that source.
				pkg.split(split);
			}
		}
	}
	
	/**
	 * 拆箱
	 */
	public void splitPackage(Long packageId, Integer splitQuantity) {
		// Breaks splitQuantity packages out of a package into loose PCS packages, one per detail.
		// A split larger than the package's quantity fails with package.split.quantity.error.
		Package pkg = (Package)commonDao.load(Package.class, packageId);
		
		if(pkg.getQuantity()< splitQuantity){
			throw new BusinessException("package.split.quantity.error");
		}
			
		Set<PackageDetail> details = pkg.getDetails();
		for(PackageDetail packageDetail : details) {
			// The loose quantity is the detail's per-package quantity times the number split; for
			// example, 12 per case times 2 cases gives 24.
			double qty = packageDetail.getQuantity() * splitQuantity;
			
			boolean isExist = false;
			Package newPackage = new Package();
			
			newPackage.setCode("");
			newPackage.setType("PCS");
			newPackage.setBol(pkg.getBol());
			newPackage.setQuantity(qty);
			newPackage.setUnit(packageDetail.getPackageUnit().getUnit());
			//拆箱描述 打包明细 描述
			newPackage.setDescription(packageDetail.getItemKey().getItem().getName());
			newPackage.setDetails(new HashSet<PackageDetail>());
			// If the BOL already holds an equal loose package, that package grows by the quantity.
			// Otherwise the new one is added with a copied detail of quantity 1.
			if (pkg.getBol().getPackages().contains(newPackage)) {
				for(Package p : pkg.getBol().getPackages()) {
					if (p.equals(newPackage)) {
						newPackage = p;
						isExist = true;
						break;
					}
				}
			} else {
				pkg.getBol().getPackages().add(newPackage);
			}
			if(isExist){
				newPackage.setQuantity(newPackage.getQuantity() + qty);
				newPackage.refresh();
			} else {
				PackageDetail newDetail = new PackageDetail();
				try {
					BeanUtils.copyProperties(newDetail, packageDetail);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				newDetail.setId(null);
				newDetail.setQuantity(1d);
				newDetail.setPkg(newPackage);
				newPackage.getDetails().add(newDetail);
				newDetail.refresh();
			}
		}
		
		// The source package is reduced only after every detail has been broken out.
		pkg.split(splitQuantity);
	}
	
	public void splitPackageUnit(Long packageDetail, Integer splitNumber, Long packageUnitId) {
		// Moves splitNumber packages' worth of a detail into a loose package counted in another
		// package unit. A split larger than the package's quantity fails with
		// package.splitUnit.quantity.error.
		PackageDetail oldDetail = (PackageDetail)load(PackageDetail.class, packageDetail);
		Package oldPackage = oldDetail.getPkg();
		if(oldPackage.getQuantity()<splitNumber){
			throw new BusinessException("package.splitUnit.quantity.error");
		}
		PackageUnit newPackageUnit = (PackageUnit)commonDao.load(PackageUnit.class, packageUnitId);
		
		Package newPackag = (Package)commonDao.findByNamedQueryUniqueResult("getPackageByUniKey", new String[]{"bolId","code","type", "unit","description","boxModelId"}, new Object[]{
				oldPackage.getBol().getId(),
				oldPackage.getCode(),
				oldPackage.getType(),
				newPackageUnit.getUnit(),
				oldDetail.getItemKey().getItem().getName(),
				null
				});
		
		if(newPackag==null){
			newPackag = new Package();
			newPackag.setDescription(oldDetail.getItemKey().getItem().getName());
			newPackag.setDetails(new HashSet<PackageDetail>());
			newPackag.setCode("");
			newPackag.setType("PCS");
			newPackag.setUnit(newPackageUnit.getUnit());
			// The quantity in the new unit is splitNumber times the old conversion factor divided
			// by the new one. For example, 2 cartons converting 24 into packs converting 6 gives
			// 8. Weight and volume come from the old unit.
			newPackag.setQuantity(splitNumber*oldDetail.getPackageUnit().getConvertFigure()/newPackageUnit.getConvertFigure());
			newPackag.setVolume(splitNumber*oldDetail.getPackageUnit().getVolume());
			newPackag.setWeight(splitNumber*oldDetail.getPackageUnit().getWeight());
			newPackag.setBol(oldPackage.getBol());
			newPackag.getBol().refreshPackageQty();	//更新BOL的未承运货物总数
			
			PackageDetail newDetail = new PackageDetail();
			
			newDetail.setItemKey(oldDetail.getItemKey());
			newDetail.setQuantity(1d);
			newDetail.setPackageUnit(newPackageUnit);
			newDetail.setWeight(newPackageUnit.getWeight());
			newDetail.setVolume(newPackageUnit.getVolume());
			newPackag.getDetails().add(newDetail);
			newDetail.setPkg(newPackag);

			commonDao.store(newPackag);
		}else{
			// An existing matching package grows by the same converted quantity, weight and volume
			// instead.
			newPackag.setQuantity(newPackag.getQuantity()+ splitNumber*oldDetail.getPackageUnit().getConvertFigure()/newPackageUnit.getConvertFigure());
			newPackag.setVolume(newPackag.getVolume()+ splitNumber*oldDetail.getPackageUnit().getVolume());
			newPackag.setWeight(newPackag.getWeight()+ splitNumber*oldDetail.getPackageUnit().getWeight());
			commonDao.store(newPackag);
		}
		


		
		// The source package loses the split count and the old unit's weight and volume for each
		// package split.
		oldPackage.setQuantity(oldPackage.getQuantity()- splitNumber);
		oldPackage.setVolume(oldPackage.getVolume()-splitNumber*oldDetail.getPackageUnit().getVolume());
		oldPackage.setWeight(oldPackage.getWeight()-splitNumber*oldDetail.getPackageUnit().getWeight());
		commonDao.store(oldPackage);
		
	}
	
	/**
	 * 发回仓库
	 */
	public void pickedBack(Long pickTicketId) {
		// Returns every task log of the ticket to its source location; each log returns its
		// moved-but-not-on-BOL quantity.
		PickTicket pickTicket = (PickTicket)commonDao.load(PickTicket.class, pickTicketId);
		Set<TaskLog> logs = new HashSet<TaskLog>();
		logs.addAll(commonDao.findByNamedQuery("getTaskLogByPickTicket", new String[]{"pickTicket"}, new Object[]{pickTicket}));
		pickedBack(pickTicket,logs);
	}
	/**
	 * 发回仓库
	 */
	public void pickedBack(Long pickTicketId,List<Long> taskLogIds) {

		// Same as above, but only for the chosen task log ids.
		PickTicket pickTicket = (PickTicket)commonDao.load(PickTicket.class, pickTicketId);
		Set<TaskLog> logs = new HashSet<TaskLog>();
		logs.addAll(commonDao.loadAll(TaskLog.class, (Long[])taskLogIds.toArray(new Long[0])));
		pickedBack(pickTicket,logs);
	}
	/*
	 * 发回某条拣货记录
	 */
	public void pickedBack(Long pickTicketId, Long taskLogId, Double movedQuantity) {
		TaskLog log = (TaskLog)commonDao.load(TaskLog.class, taskLogId);
		Double movedQuantityOri = log.getMovedQuantity();
		// What would remain is moved minus on-BOL minus returned. For example, moved 10, on BOL 4
		// and returning 7 gives -1, which fails with moveDoc.pickedBackQuanti.overFlow.
		Double resultQuantity = movedQuantityOri - log.getBolQuantity() - movedQuantity;
		if (resultQuantity < 0)
			throw new BusinessException("moveDoc.pickedBackQuanti.overFlow");
		ItemKeyInventory itemKeyInventory = inventoryManager.getItemKeyInventory(log.getDstLoc().getWarehouse(), log.getItemKey());
		// The stock is sought at the log's destination with the same unit, LP, status, storage
		// date and SOI. It is moved back to the log's source location in master units, with no
		// task or worker passed.
		Inventory srcInv = itemKeyInventory.getInventory(log.getDstLoc(), log.getPackageUnit(), log.getDstLP(), log.getInventoryStatus(), log.getStorageDate(), log.getSOI());
		if (srcInv != null) { //移回原位置
			inventoryManager.moveInventory(srcInv.getId(), log.getSrcLoc().getId(),log.getDstLP()==null?null:log.getDstLP().getId(), movedQuantity * log.getPackageUnit().getConvertFigure()
					, log.getPackageUnit().getId(), null, null);
			log.pickBack(movedQuantity);
		} else {
			throw new BusinessException("move.inventory.none");
		}
	}
	
	private void pickedBack(PickTicket pickTicket,Set<TaskLog> taskLogs){
		for (TaskLog log : taskLogs) {
			// Returns everything not yet on a BOL, so packed goods stay at the dock.
			double qty = log.getMovedQuantity() - log.getBolQuantity();
			pickedBack(pickTicket.getId(), log.getId(), qty);
		}
		
	}
	
	/**
	 * 待分配作业显示发货单查询信息
	 * @param params
	 * @return
	 */
	public Map init_PA_INFO(Map params){
		// Summary of one ticket's ordered, preallocated, allocated and picked quantities,
		// projected straight into PT_INFO for the allocation screen.
		Long pickTicketId= (Long)params.get("pickTicketId");
		String hql="SELECT new com.dev.swms.client.ui.javabean.PT_INFO(pickTicket.id,pickTicket.code,pickTicket.orderQuantity,pickTicket.preAllocatedQuantity,pickTicket.allocatedQuantity,pickTicket.pickedQuantity)" +
		" From PickTicket pickTicket WHERE pickTicket.id =:pickTicketId";
		PT_INFO pt_info=(PT_INFO)commonDao.findByQueryUniqueResult(hql, new String[]{"pickTicketId"}, new Object[]{pickTicketId});	
		Map result=new HashMap();
		result.put("pt_result", pt_info);
		return result;
	}
	
	/**
	 * 待分配作业显示发货单详细查询信息
	 * @param params
	 * @return
	 */	
	public Map init_PD_INFO(Map params){		
		Long pickTicketId= (Long)params.get("pickTicketId");
		// Only lines still short of their order (order quantity above picked) in the current
		// warehouse are listed, with each lot property as its own column.
		String hql="SELECT new com.dev.swms.client.ui.javabean.PT_DETAILS(p.id, p.item.id, p.packageUnit.id, p.packageUnit.convertFigure, p.item.code, p.item.name, p.packageUnit.unit, p.orderQuantity, p.orderQtyOfMasterUnit, " +
				"p.preAllocatedQuantity, p.allocatedQuantity, p.pickedQuantity, p.shippedQuantity, p.newLotInfo, "
				+ " p.newLotInfo.propC1, p.newLotInfo.propC2, p.newLotInfo.propC3, p.newLotInfo.propC4, p.newLotInfo.propC5,"
				+ " p.newLotInfo.propC6, p.newLotInfo.propC7, p.newLotInfo.propC8, p.newLotInfo.propC9, p.newLotInfo.propN1, "
				+ " p.newLotInfo.propN2,  p.newLotInfo.propN3,  p.newLotInfo.propD1, p.newLotInfo.propD2, p.newLotInfo.propD3,"
				+ " p.newLotInfo.propL1, p.newLotInfo.propL2, p.newLotInfo.propL3)" +
		" From PickTicketDetail p " +
		" where p.pickTicket.id = :pickTicketId and p.orderQuantity>p.pickedQuantity and p.pickTicket.warehouse.id = :warehouseId";
		
		List<PT_DETAILS> pt_details=(List<PT_DETAILS>)commonDao.findByQuery(hql, new String[]{"pickTicketId","warehouseId"}, new Object[]{pickTicketId,WarehouseHolder.getWarehouse().getId()});;	
		Map result=new HashMap();
		result.put("pd_result", pt_details);
		return result;
	}
	
	/**
	 * 待分配作业显示可分配库存查询信息
	 * @param params
	 * @return
	 */	
	public Map init_AL_INFO(Map params){
		// convertFigure must arrive as an Integer; only inventory whose package unit converts at
		// least that much is offered.
		Long itemId= (Long)params.get("itemId");
		Integer convertFigure= (Integer)params.get("convertFigure");		
		StringBuffer hqlb=new StringBuffer();
		Map lotinfo=new HashMap();
		
		String propC1= (String)params.get("propC1");
		String propC2= (String)params.get("propC2");
		String propC3= (String)params.get("propC3");
		String propC4= (String)params.get("propC4");
		String propC5= (String)params.get("propC5");
		String propC6= (String)params.get("propC6");
		String propC7= (String)params.get("propC7");
		String propC8= (String)params.get("propC8");
		String propC9= (String)params.get("propC9");
		String propN1= (String)params.get("propN1");
		String propN2= (String)params.get("propN2");
		String propN3= (String)params.get("propN3");
		String propD1= (String)params.get("propD1");
		String propD2= (String)params.get("propD2");
		String propD3= (String)params.get("propD3");
		String propL1= (String)params.get("propL1");
		String propL2= (String)params.get("propL2");
		String propL3= (String)params.get("propL3");
		
		// Available quantity is master-pack quantity minus queued quantity. Only STORAGE locations
		// with no count, inbound or outbound lock (empty or null) are offered.
		hqlb.append(" select new com.dev.swms.client.ui.javabean.PT_AVAILABLE(inventory.id,inventory.location.code,inventory.itemKeyInventory.itemKey.item.code, ")
		.append("inventory.itemKeyInventory.itemKey.item.name,inventory.packageUnit.unit,")
		.append("inventory.packageUnit.convertFigure,")
		.append("inventory.quantity,")
		.append("inventory.qtyOfMasterPack-inventory.queuedQuantity,0,")
		.append("inventory.itemKeyInventory.itemKey.lot,inventory.itemKeyInventory.itemKey.lotInfo,inventory.storageDate,inventory.SOI)")
		.append(" from Inventory inventory,Item item")
		.append(" where inventory.itemKeyInventory.itemKey.item = item")
		.append(" and item.id = :itemId")
		.append(" and inventory.packageUnit.convertFigure >= :convertFigure")
		.append(" and (inventory.qtyOfMasterPack - inventory.queuedQuantity)>0")
		.append(" and inventory.location.warehouse.id = :warehouseId")
		.append(" and inventory.location.type in ('STORAGE')")
		.append(" and (inventory.location.countLock = '' or inventory.location.countLock is null) ")
		.append(" and (inventory.location.inLock = '' or inventory.location.inLock is null) ")
		.append(" and (inventory.location.outLock = '' or inventory.location.outLock is null) ");
		// More than two parameters means lot properties were sent. A filter from NewLotInfoParser
		// is then appended for each property, with the L properties named propLC1 to propLC3.
		if(params.size()>2){
			hqlb.append(" AND ( 1 = 1 ")
			.append(" AND ").append(NewLotInfoParser.decryptStringOfLot("propC1", propC1))
			.append(" AND ").append(NewLotInfoParser.decryptStringOfLot("propC2", propC2))
			.append(" AND ").append(NewLotInfoParser.decryptStringOfLot("propC3", propC3))
			.append(" AND ").append(NewLotInfoParser.decryptStringOfLot("propC4", propC4))
			.append(" AND ").append(NewLotInfoParser.decryptStringOfLot("propC5", propC5))
			.append(" AND ").append(NewLotInfoParser.decryptStringOfLot("propC6", propC6))
			.append(" AND ").append(NewLotInfoParser.decryptStringOfLot("propC7", propC7))
			.append(" AND ").append(NewLotInfoParser.decryptStringOfLot("propC8", propC8))
			.append(" AND ").append(NewLotInfoParser.decryptStringOfLot("propC9", propC9))
			.append(" AND ").append(NewLotInfoParser.decryptDoubleOfLot("propN1", propN1))
			.append(" AND ").append(NewLotInfoParser.decryptDoubleOfLot("propN2", propN2))
			.append(" AND ").append(NewLotInfoParser.decryptDoubleOfLot("propN3", propN3))
			.append(" AND ").append(NewLotInfoParser.decryptDateOfLot("propD1", propD1))
			.append(" AND ").append(NewLotInfoParser.decryptDateOfLot("propD2", propD2))
			.append(" AND ").append(NewLotInfoParser.decryptDateOfLot("propD3", propD3))
			.append(" AND ").append(NewLotInfoParser.decryptLongStringOfLot("propLC1", propL1))
			.append(" AND ").append(NewLotInfoParser.decryptLongStringOfLot("propLC2", propL2))
			.append(" AND ").append(NewLotInfoParser.decryptLongStringOfLot("propLC3", propL3))
			.append(" )");
		}
		String hql=hqlb.toString();
		List<PT_AVAILABLE> pt_available=(List<PT_AVAILABLE>)commonDao.findByQuery(hql, new String[]{"itemId", "convertFigure", "warehouseId"}, new Object[]{itemId,convertFigure,WarehouseHolder.getWarehouse().getId()});
		
		Map result=new HashMap();
		result.put("pta_result", pt_available);
		return result;
	}
	
	/**
	 * 待分配作业显示已分配信息查询信息
	 * @param params
	 * @return
	 */	
	public Map init_ALD_INFO(Map params){
		Long pickTicketId= (Long)params.get("pickTicketId");
		// Lists allocations whose tasks have not started (nothing moved yet), showing remaining
		// quantity as plan minus moved in master units, with a fixed 0 column.
		String hql="SELECT new com.dev.swms.client.ui.javabean.PT_ALLOCATED(task.id,task.srcLoc.code,task.itemKey.item.code,task.itemKey.item.name, task.packageUnit.unit,task.planQuantity,task.planQuantityMU-task.movedQuantityMU,0, " + 
				"task.itemKey.lotInfo,task.storageDate,task.SOI) from Task task where task.pickTicketDetail.pickTicket.id = :pickTicketId and task.movedQuantityMU = 0 and task.pickTicketDetail.pickTicket.warehouse.id = :warehouseId";
		
		List<PT_ALLOCATED> ptad_info=(List<PT_ALLOCATED>)commonDao.findByQuery(hql,new String[]{"pickTicketId", "warehouseId"}, new Object[]{pickTicketId,WarehouseHolder.getWarehouse().getId()});
		Map result=new HashMap();
		result.put("ptad_result", ptad_info);
		return result;
	}
	
	
	/*
	 * 判断pickTicket是否需要ASN打包,true按ASN打包
	 */
	public String getBePackagedFollowASN(Map map) {
		// The ticket id is read from the "pickTicket.id" key via its string form; the answer is
		// the text "true" or "false" for the client.
		Long pickTicketId = new Long(map.get("pickTicket.id").toString());
		PickTicket pickTicket = (PickTicket)commonDao.load(PickTicket.class, pickTicketId);
		if( pickTicket.getCompany().isBePackagedFollowASN()) {
			return "true";
		} else {
			return "false";
		}
	}
	
	
	public void shipConfirm(List<Long> ids, Date shipDate) {
		for(Long pickTicketId : ids) {
			PickTicket p = (PickTicket) commonDao.load(PickTicket.class, pickTicketId);
			// Ship date and a required arrival date of now are set on every listed ticket, even
			// one whose status lets nothing ship.
			p.setShipDate(shipDate);
			p.setRequireArriveDate(new Date());
			// Only PICK_ALL, PICKUP and SHIP_PART tickets actually ship.
			if(p.getStatus().equals("PICK_ALL")||p.getStatus().equals("PICKUP")
					||p.getStatus().equals("SHIP_PART")) {
				//按已拣未发的数量扣减预分配
				updatePreAllocate(p.getId());
				//过滤掉已发货的明细
				for(PickTicketDetail detail : p.getPickTicketDetails()) {
					// Every log of the line with shipped below moved ships its whole remainder.
					List<TaskLog> taskLogs = commonDao.findByQuery("FROM TaskLog log WHERE log.shipQuantity<log.movedQuantity and log.task.pickTicketDetail.id = " + detail.getId());
					for(TaskLog log : taskLogs) {
						double quantity = log.getMovedQuantity() - log.getShipQuantity();
						this.shipConfirm(log.getId(), quantity);
					}
				}				
			}	
		}
	}
	
	/*
	 * 发货确认(指定发货量)
	 */
	public void shipConfirm(Long taskLogId, double shipQuantity) {
		// Ships a quantity in the log's package unit from the ticket's dock, then refreshes the
		// ticket's totals and status.
		TaskLog log = (TaskLog) commonDao.load(TaskLog.class, taskLogId);
		PickTicketDetail detail = log.getTask().getPickTicketDetail();
		PickTicket p = detail.getPickTicket();
		//移动量和实际运走的数量可以不同(花车)
		//清库存
		log.setShipQuantity(log.getShipQuantity() + shipQuantity);
		inventoryManager.ship(p.getDock().getId(), log.getItemKey(), shipQuantity, log.getPackageUnit().getId(), log.getTask().getSrcLP()==null?null:log.getTask().getSrcLP().getId()
				, log.getInventoryStatus(), log.getStorageDate(),log.getSOI(),p.getCode(),p.getBillType());
		// Line shipped quantity is kept in master units, so the shipped amount is converted. The
		// line's storage date takes the latest shipped log's value.
		detail.setShippedQuantity(detail.getShippedQuantity() + shipQuantity * log.getPackageUnit().getConvertFigure());
		detail.setStorageDate(log.getStorageDate());
		// Totals and status are recomputed on every call, so shipping several logs recomputes once
		// per log.
		this.updatePickTicketQuantity(p.getId());
	}
	
	/**
	 * 更新预分配
	 */
	public void updatePreAllocate(Long pickTicketId) {
		PickTicket p = (PickTicket)commonDao.load(PickTicket.class, pickTicketId);
		// Preallocation rows are found by ticket code within the current warehouse.
		List<PreAllocate> preAllocates = commonDao.findByNamedQuery("getPreAllocateByCondition", new String[]{"code", "warehouseId"}, new Object[]{p.getCode(), WarehouseHolder.getWarehouse().getId()});		
		// Per line, the amount still to release is picked minus shipped.
		Map<PickTicketDetail, Double> details = new HashMap();
		for(PickTicketDetail detail : p.getPickTicketDetails()) {
			if(details != null && details.containsKey(detail)) {
				double qty = (Double)details.get(detail);
				qty += detail.getPickedQuantity() - detail.getShippedQuantity();
				details.put(detail, qty);
			} else {
				details.put(detail, detail.getPickedQuantity() - detail.getShippedQuantity());
			}
		}
		List<PreAllocate> toBeRemoved = new ArrayList();
		// First pass matches item and lot, where a null lot matches only a null lot. A row smaller
		// than the amount is used up and deleted, and the remainder moves to the next row.
		// Otherwise the row is reduced and the amount drops to zero. For example, 30 against rows
		// of 20 and 15 deletes the first and leaves the second at 5.
		for(PickTicketDetail dtl : details.keySet()) {
			for(PreAllocate preAllocate : preAllocates) {
				if (preAllocate.getItem().equals(dtl.getItem()) && (preAllocate.getLot() == null ? dtl.getPreAllocatedLot() == null : preAllocate.getLot().equals(dtl.getPreAllocatedLot()))) {
					if (((Double)details.get(dtl)).doubleValue() > preAllocate.getPreAllocatedQuantity()) {
						details.put(dtl, ((Double)details.get(dtl)).doubleValue() - preAllocate.getPreAllocatedQuantity());
						toBeRemoved.add(preAllocate);
						continue;
					} else {
						preAllocate.setPreAllocatedQuantity(preAllocate.getPreAllocatedQuantity() - ((Double)details.get(dtl)).doubleValue());
						if(preAllocate.getPreAllocatedQuantity() == 0d) {
							toBeRemoved.add(preAllocate);
						}
					}
					details.put(dtl, 0d);		
				}	
			}			
		}		
		commonDao.deleteAll(toBeRemoved);
		
		toBeRemoved.clear();
		// Second pass handles any leftover amount by matching on item alone, ignoring lot, with
		// the same consume-or-reduce rule.
		for(PickTicketDetail dtl : details.keySet()) {
			if( ((Double)details.get(dtl)).doubleValue() <= 0 ) continue;
			for(PreAllocate preAllocate : preAllocates) {
				if (preAllocate.getItem().equals(dtl.getItem())) {
					if (((Double)details.get(dtl)).doubleValue() > preAllocate.getPreAllocatedQuantity()) {
						details.put(dtl, ((Double)details.get(dtl)).doubleValue() - preAllocate.getPreAllocatedQuantity());
						toBeRemoved.add(preAllocate);
						continue;
					} else {
						preAllocate.setPreAllocatedQuantity(preAllocate.getPreAllocatedQuantity() - ((Double)details.get(dtl)).doubleValue());
						if(preAllocate.getPreAllocatedQuantity() == 0d) {
							toBeRemoved.add(preAllocate);
						}
					}
					details.put(dtl, 0d);		
				}	
			}			
		}
		commonDao.deleteAll(toBeRemoved);
	}
	

	
	
	public void updatePickTicketQuantity(Long pickTicketId) {
		PickTicket p = (PickTicket)commonDao.load(PickTicket.class, pickTicketId);
	
		// Ticket shipped quantity is the sum of line shipped quantities, in master units.
		double q = 0d;
		for(PickTicketDetail d : p.getPickTicketDetails()) {
			q += d.getShippedQuantity();
		}
		p.setShippedQuantity(q);
		// When every line has shipped, the ticket closes and its fees are computed; otherwise it
		// stays SHIP_PART.
		if(p.shippedAllDetails()) {
			p.setStatus("CLOSE");
			wmsFeeManager.computePickTicketFee(p.getId());		
		} else {
			p.setStatus("SHIP_PART");
		}
		p.setUserTracking();
		commonDao.store(p);
	}

}
