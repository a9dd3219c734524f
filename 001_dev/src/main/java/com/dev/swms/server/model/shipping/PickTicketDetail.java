/*
 * Holds one line of a pick ticket and keeps its running quantities: ordered, pre-allocated,
 * allocated, picked, packed, on bill of lading and shipped. Many quantity methods round the amount
 * to the precision of this line's own PackageUnit, change the line's field, then pass the same
 * rounded amount to the owning PickTicket so the ticket totals follow its lines. Allocation also
 * builds Task entities that move stock from an inventory location to the ticket's dock; each is
 * linked back to this line and kept in its task set. Most methods read the pick ticket or the
 * package unit, so both must be set before they run. Equality and hashing use only the ticket,
 * item, lot info and package unit, so quantities do not affect set membership.
 */
package com.dev.swms.server.model.shipping;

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
import com.dev.swms.server.model.inventory.TaskLog;
import com.dev.swms.server.service.GlobalParamUtils;
import com.dev.swms.server.utils.DoubleUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class PickTicketDetail extends AbstractMoveDocDetail {

    private static final long serialVersionUID = -5958182551379914930L;

    /* 出库单 */
    private PickTicket pickTicket;

    private Item item;

    /**
     * Lot data for this line; one of the four fields that decide equality.
     */
    private NewLotInfo newLotInfo;

    /* 订单数量 */
    private double orderQuantity;

    /* 以大单位计算的数量 */
    private double orderQtyOfMasterUnit;

    /* 预分配数量 */
    private double preAllocatedQuantity;

    /* 预分配批次号 */
    private String preAllocatedLot;

    /* 已分配数量 */
    private double allocatedQuantity;

    /* 已拣货数量 */
    private double pickedQuantity;

    /* 已发货数量 */
    private double shippedQuantity;

    /**
     * Its precision rounds most quantity changes below, so those methods fail with a null unit if
     * it has not been set.
     */
    private PackageUnit packageUnit;

    /* 释放的任务 */
    private Set<Task> tasks = new HashSet<Task>();

    /* 未装运数量 */
    private double packageQuantity;

    /**
     * Bill-of-lading quantity: raised by autoPack and manualAutoPack and lowered by ship,
     * alongside packageQuantity.
     */
    private double BOLQuantity;

    /* 申请单 */
    private String applyDoc;

    private Long applyDocDetailId;

    /**
     * Starts as true for each new detail; being a Boolean, it can also hold null, which
     * isOldRecord returns as is.
     */
    private Boolean oldRecord = true;

    private Date storageDate;

    // SOI 标识
    private String SOI;

    private double shippedWeight;

    private double shippedVolume;

    private double volume;

    private double weight;

    public double getShippedWeight() {
        return shippedWeight;
    }

    public void setShippedWeight(double shippedWeight) {
        this.shippedWeight = shippedWeight;
    }

    public double getShippedVolume() {
        return shippedVolume;
    }

    public void setShippedVolume(double shippedVolume) {
        this.shippedVolume = shippedVolume;
    }

    /**
     * Compares only the ticket, item, lot info and package unit, so two lines that differ only in
     * quantities, tasks or dates count as equal, which matters when they share a hash-based set.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PickTicketDetail)) {
            return false;
        }
        PickTicketDetail castOther = (PickTicketDetail)other;
        return new EqualsBuilder().append(pickTicket, castOther.pickTicket).append(item, castOther.item)
            .append(newLotInfo, castOther.newLotInfo).append(packageUnit, castOther.packageUnit).isEquals();
    }

    /**
     * Built from the same four fields as equals, so equal lines share a hash code.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(pickTicket).append(item).append(newLotInfo).append(packageUnit)
            .toHashCode();
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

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

    public void setSOI(String soi) {
        SOI = soi;
    }

    public Boolean isOldRecord() {
        return oldRecord;
    }

    public void setOldRecord(Boolean oldRecord) {
        this.oldRecord = oldRecord;
    }

    public Long getApplyDocDetailId() {
        return applyDocDetailId;
    }

    @Override
    public void setApplyDocDetailId(Long applyDocDetailId) {
        this.applyDocDetailId = applyDocDetailId;
    }

    public String getApplyDoc() {
        return applyDoc;
    }

    @Override
    public void setApplyDoc(String applyDoc) {
        this.applyDoc = applyDoc;
    }

    public double getPackageQuantity() {
        return packageQuantity;
    }

    public void setPackageQuantity(double packageQuantity) {
        this.packageQuantity = packageQuantity;
    }

    public double getBOLQuantity() {
        return BOLQuantity;
    }

    public void setBOLQuantity(double quantity) {
        this.BOLQuantity = quantity;
    }

    public String getPreAllocatedLot() {
        return preAllocatedLot;
    }

    public void setPreAllocatedLot(String preAllocatedLot) {
        this.preAllocatedLot = preAllocatedLot;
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
	public LotInfo getLotInfo() {
		return null;
	}

	public void setLotInfo(LotInfo lotInfo) {
	}

	@Override
	public double getPickedQuantity() {
		return pickedQuantity;
	}

	@Override
	public void setPickedQuantity(double pickedQuantity) {
		this.pickedQuantity = pickedQuantity;
	}

	@Override
	public double getPreAllocatedQuantity() {
		return preAllocatedQuantity;
	}

	@Override
	public void setPreAllocatedQuantity(double preAllocatedQuantity) {
		this.preAllocatedQuantity = preAllocatedQuantity;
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
	public double getOrderQuantity() {
		return orderQuantity;
	}

	@Override
	public void setOrderQuantity(double orderQuantity) {
		this.orderQuantity = orderQuantity;
	}

	public PickTicket getPickTicket() {
		return pickTicket;
	}

	public void setPickTicket(PickTicket pickTicket) {
		this.pickTicket = pickTicket;
	}

	@Override
	public double getShippedQuantity() {
		return shippedQuantity;
	}

	@Override
	public void setShippedQuantity(double shippedQuantity) {
		this.shippedQuantity = shippedQuantity;
	}

	@Override
	public PackageUnit getPackageUnit() {
		return packageUnit;
	}

	public void setPackageUnit(PackageUnit packageUnit) {
		this.packageUnit = packageUnit;
	}

	public double getOrderQtyOfMasterUnit() {
		return orderQtyOfMasterUnit;
	}

	public void setOrderQtyOfMasterUnit(double orderQtyOfMasterUnit) {
		this.orderQtyOfMasterUnit = orderQtyOfMasterUnit;
	}

	@Override
	public AbstractMoveDoc getAbstractMoveDoc() {
		return getPickTicket();
	}

	@Override
	public Set<Task> getTasks() {
		return tasks;
	}

	public void setTasks(Set<Task> tasks) {
		this.tasks = tasks;
	}

	/**
	 * Order quantity in master units minus what is already allocated; for example, 24 ordered and
	 * 10 allocated leaves 14.
	 */
	@Override
	public double getUnallocateQuantity() {
		return orderQtyOfMasterUnit - allocatedQuantity;
	}

	/**
	 * Delegates to the owning ticket, so it needs pickTicket set and gives the same code for every
	 * line of that ticket.
	 */
	public String getCode() {
		return getPickTicket().getCode();
	}

	/**
	 * The allocation target is always the ticket's dock.
	 */
	@Override
	public Location getAllocateDstLoc() {
		return getPickTicket().getDock();
	}

	/**
	 * Adds the quantity without rounding and records an MV_PICKTICKET task from the inventory's
	 * location to the dock, with the inventory's LP as both source and destination LP; it does not
	 * change the PickTicket totals itself.
	 */
	@Override
	public void allocate(Inventory inventory, double quantity) {
		// 设置详细信息已分配数量
		allocatedQuantity += quantity;
		// 添加task
		addTask("MV_PICKTICKET", inventory.getLocation(), getPickTicket().getDock(), inventory.getLP(), inventory.getLP(), inventory.getItemKeyInventory().getItemKey(), inventory.getStorageDate(), inventory.getSOI(), inventory.getStatus(), quantity, inventory.getPackageUnit());
	}

	/**
	 * Cross allocation counts the same rounded amount as both pre-allocated and allocated, then
	 * passes it on to the ticket.
	 */
	public void allocateCross(double quantity) {
		preAllocatedQuantity += DoubleUtils.formatByPrecision(quantity, getPackageUnit().getPrecision());
		allocatedQuantity += DoubleUtils.formatByPrecision(quantity, getPackageUnit().getPrecision());
		getPickTicket().allocateCross(DoubleUtils.formatByPrecision(quantity, getPackageUnit().getPrecision()));
	}

	/**
	 * Reverses allocation by the rounded amount on this line and on the ticket; the pre-allocated
	 * and picked quantities stay as they are.
	 */
	public void unallocate(double quantity) {
		allocatedQuantity -= DoubleUtils.formatByPrecision(quantity, getPackageUnit().getPrecision());
		pickTicket.unallocate(DoubleUtils.formatByPrecision(quantity, getPackageUnit().getPrecision()));
	}

	/**
	 * Undoes allocateCross: subtracts the rounded amount from both counters here and on the
	 * ticket, then works out the ticket status again. For example, a ticket at 10 pre-allocated
	 * and 4 allocated drops to 6 and 0 after unallocateCross(4) and becomes PREALLOCATE. Had
	 * pre-allocated also reached 0, it would become ACTIVE; any other result keeps the current
	 * status.
	 */
	public void unallocateCross(double quantity) {
		preAllocatedQuantity -= DoubleUtils.formatByPrecision(quantity, getPackageUnit().getPrecision());
		allocatedQuantity -= DoubleUtils.formatByPrecision(quantity, getPackageUnit().getPrecision());
		pickTicket.setPreAllocatedQuantity(pickTicket.getPreAllocatedQuantity() - DoubleUtils.formatByPrecision(quantity, getPackageUnit().getPrecision()));
		pickTicket.setAllocatedQuantity(pickTicket.getAllocatedQuantity() - DoubleUtils.formatByPrecision(quantity, getPackageUnit().getPrecision()));
		if (pickTicket.getAllocatedQuantity() == 0 && pickTicket.getPreAllocatedQuantity() > 0) {
			pickTicket.setStatus(PickTicketStatus.PREALLOCATE);
		} else if (pickTicket.getPreAllocatedQuantity() == 0) {
			pickTicket.setStatus(PickTicketStatus.ACTIVE);
		}
	}

	/**
	 * Recreates the set if setTasks(null) removed it, then builds and stores the task through
	 * getTask.
	 */
	public void addTask(String taskType, Location fromLocation, Location toLocation, Stock srcLp, Stock dstLp, ItemKey itemKey, Date storageDate, String soi, String status, double allocatedQuantity, PackageUnit packageUnit) {
		if (getTasks() == null) {
			setTasks(new HashSet<Task>());
		}
		getTask(taskType, fromLocation, toLocation, srcLp, dstLp, itemKey, storageDate, soi, status, allocatedQuantity, packageUnit);
	}

	/**
	 * Builds a Task from the arguments plus this line's ticket code and order date, takes its code
	 * from GlobalParamUtils with the generateTask type, copies LP codes only when an LP is given,
	 * links the task back to this detail and adds it to the task set. Here allocatedQuantity is
	 * the parameter that becomes the planned quantity, not the field.
	 */
	private Task getTask(String taskType, Location fromLocation, Location toLocation, Stock srcLp, Stock dstLp, ItemKey itemKey, Date storageDate, String soi, String status, double allocatedQuantity, PackageUnit packageUnit) {
		Task task = (Task) EntityFactory.getEntity(Task.class);
		task.setCode(GlobalParamUtils.generateCodeByType("generateTask"));
		task.setType(taskType);
		task.setSrcLoc(fromLocation);
		task.setSrcLP(srcLp);
		task.setSrcLPCode((srcLp == null ? null : srcLp.getLP()));
		task.setDstLoc(toLocation);
		task.setDstLP(dstLp);
		task.setDstLPCode((dstLp == null ? null : dstLp.getLP()));
		task.setItemKey(itemKey);
		task.setStorageDate(storageDate);
		task.setSOI(soi);
		task.setInventoryStatus(status);
		task.setPackageUnit(packageUnit);
		task.setPlanQuantityMU(allocatedQuantity);
		task.setBillCode(getPickTicket().getCode());
		task.setOrderDate(getPickTicket().getOrderDate());
		task.setPickTicketDetail(this);
		getTasks().add(task);
		return task;
	}

	/**
	 * orderQuantity grows by the amount as given, while orderQtyOfMasterUnit grows by that amount
	 * times the unit's convert figure; for example, 2 of a unit with figure 12 adds 2 and 24. Both
	 * are rounded to this line's package unit precision, not that of the unit passed in.
	 */
	public void addOrderQuantity(double orderQuantity, PackageUnit unit) {
		// 记录订单数量
		this.orderQuantity += DoubleUtils.formatByPrecision(orderQuantity, getPackageUnit().getPrecision());
		// 根据大单位重算数量
		this.orderQtyOfMasterUnit += DoubleUtils.formatByPrecision((orderQuantity * unit.getConvertFigure()), getPackageUnit().getPrecision());
	}

	/**
	 * Moves the rounded amount out of the bill-of-lading and packed counts into shippedQuantity,
	 * then tells the ticket; for example, ship(4) on BOL 10, packed 10 and shipped 0 gives 6, 6
	 * and 4.
	 */
	public void ship(double quantity) {
		this.shippedQuantity += DoubleUtils.formatByPrecision(quantity, getPackageUnit().getPrecision());
		this.BOLQuantity -= DoubleUtils.formatByPrecision(quantity, getPackageUnit().getPrecision());
		this.packageQuantity -= DoubleUtils.formatByPrecision(quantity, getPackageUnit().getPrecision());
		pickTicket.ship(DoubleUtils.formatByPrecision(quantity, getPackageUnit().getPrecision()));
	}
	
	/**
	 * Raises only pickedQuantity and leaves allocated as it is; pickBack is the method that lowers
	 * both.
	 */
	public void pickConfirm(double pickedQuantity) {
		this.pickedQuantity += DoubleUtils.formatByPrecision(pickedQuantity, getPackageUnit().getPrecision());
		pickTicket.pickConfirm(DoubleUtils.formatByPrecision(pickedQuantity, getPackageUnit().getPrecision()));
	}

    /**
     * Records the lot, replacing any earlier one, and adds the rounded amount, refusing a total
     * above orderQtyOfMasterUnit with a BusinessException. The check runs after the addition, so
     * when it throws, this field already holds the larger sum and the ticket has not been updated.
     * The ticket gets the quantity as passed in, before rounding.
     */
    public void preAllocate(String lot, Double quantity) {
        this.preAllocatedLot = lot;
        this.preAllocatedQuantity += DoubleUtils.formatByPrecision(quantity, getPackageUnit().getPrecision());
        if (this.preAllocatedQuantity > this.orderQtyOfMasterUnit) {
            throw new BusinessException("preAlloate.quantity.error");
        }
        getPickTicket().preAllocate(quantity);
    }

    /**
     * Opposite of preAllocate: subtracts first, throws if the result falls below zero, and
     * otherwise forwards the rounded amount; the lot stays recorded.
     */
    public void unPreAllocate(Double quantity) {
    	this.preAllocatedQuantity -= DoubleUtils.formatByPrecision(quantity, getPackageUnit().getPrecision());
    	if (this.preAllocatedQuantity < 0) {
			throw new BusinessException("unPreAlloate.quantity.error");
		}
        getPickTicket().unPreAllocate(DoubleUtils.formatByPrecision(quantity, getPackageUnit().getPrecision()));
    }

    /**
     * Room left for pre-allocation; for example, 24 ordered in master units with 20 pre-allocated
     * gives 4.
     */
    public Double getUnPreAllocateQuantity() {
        return this.orderQtyOfMasterUnit - this.preAllocatedQuantity;
    }

    /**
     * Converts the task log's moved quantity to master units with the convert figure of its
     * package unit and adds it to both the BOL and packed counts before handing the log to the
     * ticket.
     */
    public void autoPack(TaskLog taskLog) {
        this.BOLQuantity += DoubleUtils.formatByPrecision(taskLog.getMovedQuantity() * taskLog.getPackageUnit().getConvertFigure(), getPackageUnit().getPrecision());
        this.packageQuantity += taskLog.getMovedQuantity() * taskLog.getPackageUnit().getConvertFigure();
        pickTicket.autoPack(taskLog);
    }

    /**
     * Works like autoPack but from a typed quantity and unit, with both sums rounded; for example,
     * 3 of a unit with figure 6 adds 18.
     */
    public void manualAutoPack(double inputQty, PackageUnit pkg) {
        this.BOLQuantity += DoubleUtils.formatByPrecision(inputQty * pkg.getConvertFigure(), getPackageUnit().getPrecision());
        this.packageQuantity += DoubleUtils.formatByPrecision(inputQty * pkg.getConvertFigure(), getPackageUnit().getPrecision());
        pickTicket.manualAutoPack(inputQty, pkg);
    }

    /**
     * Handles only inventory whose package unit has convert figure 1; otherwise it returns 0 and
     * changes nothing. It moves the smaller of the outstanding pre-allocation (pre-allocated minus
     * allocated) and the inventory's available quantity, so pre 10, allocated 4 and available 3
     * give 3. That amount is added to allocated here and on the ticket, the ticket is set to
     * ALLOCATE, an MV_WAVESPLIT task with no LPs and an empty status is added, the amount is
     * passed to inventory.allocate, and it is returned.
     */
    public double split(Inventory inventory) {
        if (inventory.getPackageUnit().getConvertFigure() != 1) {
            return 0;
        }
        double moveQty = (getPreAllocatedQuantity() - getAllocatedQuantity() > inventory.getAvaliableQuantity()
            ? inventory.getAvaliableQuantity() : getPreAllocatedQuantity() - getAllocatedQuantity());
        setAllocatedQuantity(getAllocatedQuantity() + moveQty);
        getPickTicket().setAllocatedQuantity(getPickTicket().getAllocatedQuantity() + moveQty);
        getPickTicket().setStatus(PickTicketStatus.ALLOCATE);
        addTask("MV_WAVESPLIT", inventory.getLocation(), getPickTicket().getDock(), null, null,
            inventory.getItemKeyInventory().getItemKey(), inventory.getStorageDate(), inventory.getSOI(), "", moveQty,
            inventory.getPackageUnit());
        inventory.allocate(moveQty, null, null);
        return moveQty;
    }
    

    /**
     * Handles picked stock coming back: lowers both allocated and picked by the rounded amount and
     * passes it to the ticket; pre-allocated is left untouched.
     */
    public void pickBack(double pickedQty) {
    	this.allocatedQuantity -= DoubleUtils.formatByPrecision(pickedQty, getPackageUnit().getPrecision());
		this.pickedQuantity -= DoubleUtils.formatByPrecision(pickedQty, getPackageUnit().getPrecision());
        pickTicket.pickBack(DoubleUtils.formatByPrecision(pickedQty, getPackageUnit().getPrecision()));
    }
}
