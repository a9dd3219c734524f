/*
 * Holds one component line of a processing order's bill of materials and tracks its quantities
 * through pre-allocation, allocation and pick confirmation. preAllocate and unPreAllocate keep
 * preAllocatedQuantity between zero and orderQuantity. allocate raises allocatedQuantity and,
 * through addTask and getTask, builds a pick task that moves stock from an inventory's location to
 * the order's process location. Most methods read the owning ProcessDoc, so it must be set before
 * allocating, building tasks or asking for the code. Some inherited move-detail members return
 * fixed values or ignore their arguments here.
 */
package com.dev.swms.server.model.inventory;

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
import com.dev.swms.server.service.GlobalParamUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 加工单明细对应的物料清单
 * 
 */
public class ProcessDocBOMDetail extends AbstractMoveDocDetail  {

    private static final long serialVersionUID = 8863406219981534750L;
    // 加工单
    private ProcessDoc processDoc;

    // 产品
    private Item item;

    // 产品的近效期信息
    private NewLotInfo newLotInfo;

    // 订单数量
    private double orderQuantity;

    // 已分配数量
    private double preAllocatedQuantity;
    
    // 已分配批号
    private String preAllocatedLot;
    
    // 已经真正出货数量
    private double allocatedQuantity;

    // 已经复核数量
    private double pickedQuantity;

    // 已经加工数量
    private double processQuantity;

    // 单位
    private PackageUnit packageUnit;
    //分配（拣货）任务列表
    private Set<Task> tasks;
    private Date storageDate;
    private String SOI;

    @Override
    public Date getStorageDate() {
        return storageDate;
    }

    public void setStorageDate(Date storageDate) {
        this.storageDate = storageDate;
    }

    @Override
    public String getSOI() {
        return SOI;
    }

    public void setSOI(String sOI) {
        SOI = sOI;
    }

    @Override
    public double getAllocatedQuantity() {
        return allocatedQuantity;
    }

    @Override
    public void setAllocatedQuantity(double allocatedQuantity) {
        this.allocatedQuantity = allocatedQuantity;
    }

    @Override
    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    @Override
    public NewLotInfo getNewLotInfo() {
        return newLotInfo;
    }

    public void setNewLotInfo(NewLotInfo newLotInfo) {
        this.newLotInfo = newLotInfo;
    }

    @Override
    public double getOrderQuantity() {
        return orderQuantity;
    }

    @Override
    public void setOrderQuantity(double orderQuantity) {
        this.orderQuantity = orderQuantity;
    }

    @Override
    public PackageUnit getPackageUnit() {
        return packageUnit;
    }

    public void setPackageUnit(PackageUnit packageUnit) {
        this.packageUnit = packageUnit;
    }

    @Override
    public double getPickedQuantity() {
        return pickedQuantity;
    }

    @Override
    public void setPickedQuantity(double pickedQuantity) {
        this.pickedQuantity = pickedQuantity;
    }

  
    public String getPreAllocatedLot() {
        return preAllocatedLot;
    }

    public void setPreAllocatedLot(String prellocatedLot) {
        this.preAllocatedLot = prellocatedLot;
    }
	@Override
    public double getPreAllocatedQuantity() {
        return preAllocatedQuantity;
    }

    @Override
    public void setPreAllocatedQuantity(double preAllocatedQuantity) {
        this.preAllocatedQuantity = preAllocatedQuantity;
    }

    public ProcessDoc getProcessDoc() {
        return processDoc;
    }

    public void setProcessDoc(ProcessDoc processDoc) {
        this.processDoc = processDoc;
    }

    public double getProcessQuantity() {
        return processQuantity;
    }

    public void setProcessQuantity(double processQuantity) {
        this.processQuantity = processQuantity;
    }

    @Override
    public Set<Task> getTasks() {
        return tasks;
    }

    public void setTasks(Set<Task> tasks) {
        this.tasks = tasks;
    }

    /**
     * No shipped quantity is kept for this line: the getter always returns 0 and the setter
     * discards its argument.
     */
    @Override
    public double getShippedQuantity() {
        return 0;
    }

    @Override
    public void setShippedQuantity(double shippedQuantity) {
    }
    
    /**
     * The owning processing order serves as the generic move document, so shared move logic reads
     * the same ProcessDoc that getCode and getTask use.
     */
    @Override
    public AbstractMoveDoc getAbstractMoveDoc() {
        return this.getProcessDoc();
    }
    /**
     * Apply-document links are not stored on this line; both this setter and setApplyDocDetailId
     * ignore their arguments.
     */
    @Override
    public void setApplyDoc(String applyDoc) {

    }
	@Override
	public void setApplyDocDetailId(Long id) {
		
	}
    /**
     * Quantity still open for pre-allocation; with orderQuantity 10 and preAllocatedQuantity 6 it
     * is 4.
     */
    public Double getUnPreAllocateQuantity() {
    	return orderQuantity-preAllocatedQuantity;
    }

    /**
     * Pre-allocated quantity not yet turned into real allocation; with preAllocatedQuantity 6 and
     * allocatedQuantity 4 it is 2. allocate lowers it and unallocate raises it.
     */
    @Override
    public double getUnallocateQuantity() {
    	return this.preAllocatedQuantity - this.allocatedQuantity;
    }

    /**
     * Adds the quantity to allocatedQuantity and records one pick task for it, from the
     * inventory's location to the processing order's process location, with the inventory's LP as
     * both source and destination stock.
     */
    @Override
    public void allocate(Inventory inventory, double allocateQuantity) {
        this.allocatedQuantity += allocateQuantity;
        addTask("MV_PICKTICKET"
                , inventory.getLocation(), this.getProcessDoc().getProcessLoc(), inventory.getLP(), inventory.getLP(),
                inventory.getItemKeyInventory().getItemKey(), inventory.getStorageDate()
                , inventory.getSOI(), inventory.getStatus(), allocateQuantity, inventory.getPackageUnit());
    }

    public void addTask(String taskType, Location fromLocation,
                        Location toLocation, Stock srcLp, Stock dstLp,
                        ItemKey itemKey, Date storageDate,
                        String soi, String status, double allocateQuantity, PackageUnit packageUnit) {
        // The task set is created on first use, so a line that has never been allocated can keep a
        // null set.
        if (this.getTasks() == null) {
            this.setTasks(new HashSet<Task>());
        }
        // getTask both builds the task and adds it to the set; its return value is not needed
        // here.
        getTask(taskType, fromLocation, toLocation, srcLp, dstLp, itemKey, storageDate, soi, status, allocateQuantity, packageUnit);

    }

    private Task getTask(String taskType, Location fromLocation,
                         Location toLocation, Stock srcLp, Stock dstLp,
                         ItemKey itemKey, Date storageDate,
                         String soi, String status, double allocateQuantity, PackageUnit packageUnit) {
        Task task = (Task) EntityFactory.getEntity(Task.class);
        // Each task gets a fresh code from the global generator of type generateTask.
        task.setCode(GlobalParamUtils.generateCodeByType("generateTask"));
        task.setType(taskType);

        task.setSrcLoc(fromLocation);
        task.setSrcLP(srcLp);
        // A null source or destination stock leaves the matching LP code null instead of failing.
        task.setSrcLPCode(srcLp == null ? null : srcLp.getLP());
        task.setDstLoc(toLocation);
        task.setDstLP(dstLp);
        task.setDstLPCode(dstLp == null ? null : dstLp.getLP());
        task.setItemKey(itemKey);
        task.setStorageDate(storageDate);
        task.setSOI(soi);
        task.setInventoryStatus(status);
        task.setPackageUnit(packageUnit);
        task.setPlanQuantityMU(allocateQuantity);
        // Bill code and order date come from the owning order, so processDoc must be set before
        // any task is built.
        task.setBillCode(this.getProcessDoc().getCode());
        task.setOrderDate(this.getProcessDoc().getCreateDate());
        // The back-reference lets the task reach this BOM line.
        task.setProcessDocBOMDetail(this);
        getTasks().add(task);
        return task;
    }

    /**
     * Same target as the tasks built in allocate: the owning order's process location.
     */
    @Override
    public Location getAllocateDstLoc() {
        return this.getProcessDoc().getProcessLoc();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(processDoc).append(item)
                .append(packageUnit).append(newLotInfo).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ProcessDocBOMDetail)) {
            return false;
        }
        ProcessDocBOMDetail castOther = (ProcessDocBOMDetail) other;
        return new EqualsBuilder().append(item, castOther.getItem())
                .append(packageUnit, castOther.getPackageUnit())
                .append(newLotInfo, castOther.getNewLotInfo()).isEquals();
    }
    /**
     * Lot data for this line lives in newLotInfo; the base-class LotInfo is always null here.
     */
    @Override
    public LotInfo getLotInfo() {
        return null;
    }
    /**
     * 单据编号
     */
	public String getCode() {
		return this.getProcessDoc().getCode();
	}

	/**
	 * Records the lot and adds the quantity, then rejects totals above orderQuantity with a
	 * BusinessException. The sum is stored before the check, so on failure the field already holds
	 * the larger value. Each call replaces the previous lot. Example: order 10, pre-allocated 7,
	 * preAllocate 4 gives 11 and throws.
	 */
	public void preAllocate(String lot,Double quantity) {
		preAllocatedLot=lot;
		this.preAllocatedQuantity +=quantity;
		if(preAllocatedQuantity>getOrderQuantity()) {
			throw new BusinessException("preAlloate.quantity.error");
		}
	}

	/**
	 * Subtracts the quantity and rejects a negative result. Reaching exactly 0 also clears the
	 * pre-allocated lot, so pre-allocated 5 minus 5 leaves no lot while 5 minus 3 keeps it.
	 */
	public void unPreAllocate(Double quantity) {
		this.preAllocatedQuantity = preAllocatedQuantity - quantity;
		if(preAllocatedQuantity<0d) {
			throw new BusinessException("unPreAlloate.quantity.error");
		}
		if(preAllocatedQuantity ==0d) {
			setPreAllocatedLot(null);
		}
		
	}


	/**
	 * Reverses allocate by lowering allocatedQuantity; tasks already created stay in the set.
	 */
	public void unallocate(double deallocateQuantity ) {
		this.allocatedQuantity -=deallocateQuantity;
	}

	/**
	 * Accumulates confirmed pick quantity, so confirming 3 and then 2 gives 5.
	 */
	public void pickConfirm(double confirmQuantity) {
		this.pickedQuantity +=confirmQuantity;
	}

}
