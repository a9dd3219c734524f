/*
 * Represents one line of a move document, holding its source and destination location and LP, item
 * key and planned, allocated and moved quantities. The quantity methods update this line first and
 * then pass the same amount on to the owning MoveDoc, so header totals follow line changes.
 * Allocation against inventory records the quantity and creates a supply task owned by the line.
 * The getter and setter overrides map the generic order, pre-allocated, picked and shipped
 * quantities onto these fields.
 */
package com.dev.swms.server.model.receiving;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.model.abstractEntity.AbstractMoveDoc;
import com.dev.swms.server.model.abstractEntity.AbstractMoveDocDetail;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.NewLotInfo;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.model.inventory.Stock;
import com.dev.swms.server.model.inventory.Task;
import com.dev.swms.server.service.GlobalParamUtils;
import com.dev.swms.server.utils.DoubleUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class MoveDocDetail extends AbstractMoveDocDetail {
	
	private static final long serialVersionUID = 8145995443689714504L;
	
	private MoveDoc moveDoc;
	
	private ItemKey itemKey;
	
	private Date storageDate;
	private String SOI;
	
	// 源库位
	private Location srcLoc;
	
	// 目标库位
	private Location dstLoc;
	
	// 行的计划数量
	private double planQuantity;
	
	// 计划数量（主单位）
	private double planQuantityOfMU;
	
	// 已分配数量
	private double allocateQuantity;	
	
	// 已上架数量
	private double moveQuantity;	
	
	// 源LP
	private Stock srcLP;
	
	private String srcLPCode;
	
	// 目标LP
	private Stock dstLP;
	
	/**
	 * The LP code strings are kept beside the Stock references, so a code can be stored while the
	 * Stock is null.
	 */
	private String dstLPCode;
	
	private PackageUnit packageUnit;
	
	// 库存状态
	private String inventoryStatus;
	
	// 任务
	private Set<Task> tasks = new HashSet<Task>();
	
	// 要创建的lot信息
	private NewLotInfo newLotInfo;
	
	/**
	 * Equality covers identifying attributes only: the quantities, tasks and any inherited state
	 * are left out, so two lines with the same locations, LPs, item key and status are equal even
	 * when their quantities differ.
	 */
	public boolean equals( Object other ) {
        if ( !( other instanceof MoveDocDetail ) ) return false;
        MoveDocDetail castOther = ( MoveDocDetail ) other; 

        return new EqualsBuilder()
            .append(this.moveDoc, castOther.getMoveDoc() )
            .append(this.itemKey, castOther.getItemKey() )
            .append(this.storageDate, castOther.getStorageDate( ) )
            .append(this.SOI, castOther.getSOI( ) )
            .append(this.srcLoc, castOther.getSrcLoc() )
            .append(this.dstLoc, castOther.getDstLoc() )
            .append(this.srcLP, castOther.getSrcLP() )
        	.append(this.srcLPCode, castOther.getSrcLPCode() )
            .append(this.dstLP, castOther.getDstLP() )
            .append(this.dstLPCode, castOther.getDstLPCode() )
            .append(this.packageUnit, castOther.getPackageUnit() )
            .append(this.inventoryStatus, castOther.getInventoryStatus() )
            .append(this.newLotInfo, castOther.getNewLotInfo() )
            .isEquals();
    }

    /**
     * Built from the same fields as equals. Changing any of them while the line sits in a
     * hash-based collection changes its bucket.
     */
    public int hashCode( ) {
        return new HashCodeBuilder( )
            .append(this.moveDoc )
            .append(this.itemKey )
            .append(this.storageDate )
            .append(this.SOI )
            .append(this.srcLoc )
            .append(this.dstLoc )
            .append(this.srcLP )
        	.append(this.srcLPCode )
            .append(this.dstLP )
            .append(this.dstLPCode )
            .append(this.packageUnit )
            .append(this.inventoryStatus )
            .append(this.newLotInfo )
            .toHashCode( );
    }
    
    /**
     * Not public, so other packages cannot call new on this class.
     */
    protected MoveDocDetail() {
    }
    
    public String getSrcLPCode() {
		return srcLPCode;
	}

	public void setSrcLPCode(String srcLPCode) {
		this.srcLPCode = srcLPCode;
	}

	public String getDstLPCode() {
		return dstLPCode;
	}

	public void setDstLPCode(String dstLPCode) {
		this.dstLPCode = dstLPCode;
	}

	public Date getStorageDate() {
		return storageDate;
	}

	public void setStorageDate(Date storageDate) {
		this.storageDate = storageDate;
	}

	public String getSOI() {
		return SOI;
	}

	public void setSOI(String soi) {
		SOI = soi;
	}
    
    public double getPlanQuantityOfMU() {
		return planQuantityOfMU;
	}

	public void setPlanQuantityOfMU(double planQuantityOfMU) {
		this.planQuantityOfMU = planQuantityOfMU;
	}
	
	public Stock getDstLP() {
		return dstLP;
	}

	public void setDstLP(Stock dstLP) {
		this.dstLP = dstLP;
	}
	
	public Stock getSrcLP() {
		return srcLP;
	}

	public void setSrcLP(Stock srcLP) {
		this.srcLP = srcLP;
	}

	public Location getDstLoc() {
		return dstLoc;
	}

	public void setDstLoc(Location dstLoc) {
		this.dstLoc = dstLoc;
	}
	
	public ItemKey getItemKey() {
		return itemKey;
	}

	public void setItemKey(ItemKey itemKey) {
		this.itemKey = itemKey;
	}

	public NewLotInfo getNewLotInfo() {
		return newLotInfo;
	}

	public void setNewLotInfo(NewLotInfo newLotInfo) {
		this.newLotInfo = newLotInfo;
	}

	public MoveDoc getMoveDoc() {
		return moveDoc;
	}
	
	public void setMoveDoc(MoveDoc moveDoc) {
		this.moveDoc = moveDoc;
	}
	
	public PackageUnit getPackageUnit() {
		return packageUnit;
	}
	
	public void setPackageUnit(PackageUnit packageUnit) {
		this.packageUnit = packageUnit;
	}

	public double getPlanQuantity() {
		return planQuantity;
	}

	public void setPlanQuantity(double planQuantity) {
		this.planQuantity = planQuantity;
	}
	
	public Location getSrcLoc() {
		return srcLoc;
	}
	
	public void setSrcLoc(Location srcLoc) {
		this.srcLoc = srcLoc;
	}

	public double getAllocateQuantity() {
		return allocateQuantity;
	}
	
	public void setAllocateQuantity(double allocateQuantity) {
		this.allocateQuantity = allocateQuantity;
	}
	
	public double getMoveQuantity() {
		return moveQuantity;
	}
	
	public void setMoveQuantity(double moveQuantity) {
		this.moveQuantity = moveQuantity;
	}
	
	public Set<Task> getTasks() {
		return tasks;
	}

	public void setTasks(Set<Task> tasks) {
		this.tasks = tasks;
	}
	
	public String getInventoryStatus() {
		return inventoryStatus;
	}

	public void setInventoryStatus(String inventoryStatus) {
		this.inventoryStatus = inventoryStatus;
	}

	/**
	 * Never returns false: it returns true only for a STORAGE destination and throws a
	 * BusinessException in every other case. The destination null and lock check runs before the
	 * document status check, so a bad location is reported even when the status is also wrong.
	 */
	public boolean canMove( Location dstLocation ) {
		
		if ( dstLocation == null || dstLocation.isPutAwayLock() ) {
			throw new BusinessException("putaway.destLocation.error");
		}
		
		if ( !"ACTIVE".equals(this.getMoveDoc().getStatus())
				&& !"ALLOCATE".equals(this.getMoveDoc().getStatus())
				&& !"MOVE".equals(this.getMoveDoc().getStatus())) {
			throw new BusinessException("putaway.status.error");
		}
		
		if ( "STORAGE".equals(dstLocation.getType() ) ) {
			return true;
		} else {
			throw new BusinessException("putaway.destLocation.error");
		}
		
	}
	
	/**
	 * 增加计划数量，并按包装单位精度重算
	 * @param quantity 主单位数量
	 */
	public void add( Double quantity ) {
		// The main-unit total is the stored value, and planQuantity is always recomputed from it.
		// Example: a total of 25 with a convertFigure of 12 and precision 0 gives ceil(2.083) = 3
		// packages.
		this.planQuantityOfMU += quantity;
		
		// Precision 0 rounds up to whole packages; any other precision is formatted by DoubleUtils
		// to that many places. Both packageUnit and moveDoc must be set before this is called.
		if (this.packageUnit.getPrecision()==0) {
            this.planQuantity = Math.ceil(this.planQuantityOfMU/this.packageUnit.getConvertFigure());
		} else {
            this.planQuantity = DoubleUtils.formatByPrecision(this.planQuantityOfMU/this.packageUnit.getConvertFigure(), this.packageUnit.getPrecision());			
		}

		this.moveDoc.add(quantity);
	}
	
	/**
	 * 分配时修改值
	 * @param quantity 分配数量
	 */
	public void allocate( Double quantity ) {
		// Only this line and the document totals change here; no task is created, unlike
		// allocate(Inventory, double).
		this.allocateQuantity += quantity;
		this.moveDoc.allocate( quantity );
	}

	/**
	 * 反分配时修改值
	 * @param quantity 反分配数量
	 */
	public void unallocate( Double quantity ) {
		// The subtraction happens before the check, so when the exception is thrown the field has
		// already been lowered. Example: allocated 5, unallocate 7 gives -2, which compares below
		// 0 at the unit precision and throws. The document total is then left unchanged.
		this.allocateQuantity -= quantity;
		if ( DoubleUtils.compareByPrecision(this.allocateQuantity, 0, this.packageUnit.getPrecision()) < 0 ) {
			throw new BusinessException("moveDoc.allocate.quantity.error");
		}
		this.moveDoc.unallocate( quantity, this.packageUnit.getPrecision() );
	}
	
	/**
	 * Gives the same result as getUnallocateQuantity: the main-unit plan minus what is allocated
	 * so far.
	 */
	public double getLeftQuantity() {
		return this.planQuantityOfMU - this.allocateQuantity;	
	}
	
	@Override
	public double getUnallocateQuantity() {
		return this.planQuantityOfMU - this.allocateQuantity;
	}

	// 累加已上架数量
	public void moveTo( Double movedQuantity ) {
		// No check against the plan or the allocation is made here; any limit is left to the
		// caller or to MoveDoc.moveTo.
		this.moveQuantity += movedQuantity;
		this.moveDoc.moveTo( movedQuantity, this.packageUnit.getPrecision() );
	}
	
	public void addTask( String taskType, Location fromLocation, Location toLocation, 
			Stock srcLp, Stock dstLp, ItemKey itemKey, Date storageDate,
			String soi, String status, 
			double allocatedQuantity, PackageUnit packageUnit ) {
		
		// Guards against a null set left by setTasks, so getTask can always add to it.
		if ( this.getTasks() == null ) {
			this.setTasks( new HashSet<Task>() );
		}
		
		// The Task that getTask returns is discarded; the only effect is that the task is added to
		// this line's set.
		this.getTask(taskType, fromLocation, toLocation, 
				srcLp, dstLp, itemKey, storageDate, soi, status, allocatedQuantity, packageUnit);
		
	}
	
	private Task getTask( String taskType, Location fromLocation, Location toLocation, 
			Stock srcLp, Stock dstLp, ItemKey itemKey, Date storageDate,
			String soi, String status, 
			double allocatedQuantity, PackageUnit packageUnit ) {
		
		// Builds a new Task through EntityFactory, with a code generated for the "generateTask"
		// type. It copies the given move data onto the task, with LP codes taken only when the LP
		// is not null. It ties the task to this line and to the document's code and creation date.
		// Needs moveDoc to be set.
		Task task = (Task) EntityFactory.getEntity( Task.class );
		
		task.setCode( GlobalParamUtils.generateCodeByType( "generateTask" ) );
		task.setType(taskType);
		task.setSrcLoc(fromLocation);
		task.setSrcLP(srcLp);
		task.setSrcLPCode((srcLp==null)?null:srcLp.getLP());
		task.setDstLoc(toLocation);
		task.setDstLP(dstLp);
		task.setDstLPCode((dstLp==null)?null:(dstLp.getLP()));
		task.setItemKey(itemKey);
		task.setStorageDate(storageDate);
		task.setSOI(soi);
		task.setInventoryStatus( status );
		task.setPackageUnit(packageUnit);
		task.setPlanQuantityMU(allocatedQuantity);
		task.setBillCode(getMoveDoc().getCode());
		task.setOrderDate(getMoveDoc().getCreateDate());
		task.setMoveDocDetail(this);
		this.getTasks().add( task );
		
		return task;
	}

	/**
	 * The pre-allocated quantity is the main-unit plan, and its setter ignores the value it is
	 * given.
	 */
	@Override
	public double getPreAllocatedQuantity() {
		return this.planQuantityOfMU;
	}

	@Override
	public void setPreAllocatedQuantity(double preAllocatedQuantity) {

	}

	@Override
	public double getAllocatedQuantity() {
		return this.allocateQuantity;
	}

	@Override
	public void setAllocatedQuantity(double allocatedQuantity) {
		this.allocateQuantity = allocatedQuantity;
	}

	/**
	 * The order quantity maps to planQuantity, in package units, and not to the main-unit plan.
	 */
	@Override
	public double getOrderQuantity() {
		return this.planQuantity;
	}

	@Override
	public void setOrderQuantity(double orderQuantity) {
		this.planQuantity = orderQuantity;
	}

	/**
	 * The picked quantity is the moved quantity, so picking and moving share one counter.
	 */
	@Override
	public double getPickedQuantity() {
		return this.getMoveQuantity();
	}

	@Override
	public void setPickedQuantity(double pickedQuantity) {
		this.moveQuantity = pickedQuantity;
	}

	/**
	 * Shipping does not apply to move lines: the getter always returns 0 and the setter does
	 * nothing.
	 */
	@Override
	public double getShippedQuantity() {
		return 0;
	}

	@Override
	public void setShippedQuantity(double shippedQuantity) {
		
	}

	@Override
	public AbstractMoveDoc getAbstractMoveDoc() {
		return this.getMoveDoc();
	}

	@Override
	public Item getItem() {
		// Both item lookups assume itemKey is set; a null key throws a NullPointerException.
		return this.itemKey.getItem();
	}

	@Override
	public LotInfo getLotInfo() {
		return this.getItemKey().getLotInfo();
	}

	@Override
	public void allocate(Inventory inventory, double quantity) {
		// Unlike allocate(Double), this does not call moveDoc.allocate, so only the line's
		// allocated quantity grows. The MV_SUPPLY task uses the inventory's LP as both source and
		// destination LP, and this line's dstLoc as the target.
		this.allocateQuantity += quantity;
		
		addTask( "MV_SUPPLY", inventory.getLocation(), this.dstLoc, inventory.getLP(), inventory.getLP(), 
			inventory.getItemKeyInventory().getItemKey(), inventory.getStorageDate(), inventory.getSOI(), 
			inventory.getStatus(), quantity, inventory.getPackageUnit() );
		
	}

	@Override
	public Location getAllocateDstLoc() {
		return this.dstLoc;
	}

	/**
	 * Both apply-document setters do nothing on this line.
	 */
	@Override
	public void setApplyDoc(String code) {
		
	}

	@Override
	public void setApplyDocDetailId(Long id) {
		
	}

}
