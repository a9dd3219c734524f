/*
 * Models one unit of movement work: which item key moves between which locations and stocks, in
 * which package unit, and which document detail (pick ticket, move doc, wave doc or process BOM)
 * it serves. Plan and moved amounts are kept as planQuantityMU and movedQuantityMU, and
 * planQuantity is derived from them by dividing by the package unit's convert figure. pickConfirm
 * raises the moved amount, appends a TaskLog and forwards the converted amount to each linked
 * detail. The unallocate methods and pickBak take amounts back out. Identity is the task code
 * alone.
 */
package com.dev.swms.server.model.inventory;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.model.VersionalEntity;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Worker;
import com.dev.swms.server.model.receiving.MoveDocDetail;
import com.dev.swms.server.model.shipping.CageInfo;
import com.dev.swms.server.model.shipping.PickTicketDetail;
import com.dev.swms.server.model.shipping.WaveDocDetail;
import com.dev.swms.server.utils.DoubleUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class Task extends VersionalEntity {
    private static final long serialVersionUID = 1L;
    private String code;
    private PickTicketDetail pickTicketDetail;
    private MoveDocDetail moveDocDetail;
    private WaveDocDetail waveDocDetail;
    private ProcessDocBOMDetail processDocBOMDetail;
    private String type;
    private String billCode;
    private Worker worker;
    private ItemKey itemKey;
    private Date storageDate;
    private Date orderDate;
    private String SOI;

    private Location srcLoc;
    private Location dstLoc;
    private Stock srcLP;

    /**
     * Each stock reference has a separate code field. addTaskLog copies codes from the stock's LP
     * for its logs, but here srcLPCode and dstLPCode change only through their setters.
     */
    private String srcLPCode;
    private Stock dstLP;
    private String dstLPCode;
    private String inventoryStatus;
    private PackageUnit packageUnit;
    private double planQuantity;
    private double planQuantityMU;
    private double movedQuantityMU;
    /**
     * Starts as an empty set so pickConfirm can add logs at once; setLogs can replace it with
     * null, which addTaskLog handles.
     */
    private Set<TaskLog> logs = new HashSet<TaskLog>();
    /**
     * createTime is stamped when the object is built and taskStatus starts as NORMAL; both have
     * setters that may overwrite them.
     */
    private Date createTime = new Date();
    private String taskStatus = TaskStatus.NORMAL;
    private Date operateTime;

    private CageInfo cageInfo;

    // get | set method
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

    public CageInfo getCageInfo() {
        return cageInfo;
    }

    public void setCageInfo(CageInfo cageInfo) {
        this.cageInfo = cageInfo;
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
        this.SOI = soi;
    }

    public String getBillCode() {
        return billCode;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Location getDstLoc() {
        return dstLoc;
    }

    public void setDstLoc(Location dstLoc) {
        this.dstLoc = dstLoc;
    }

    public Stock getDstLP() {
        return dstLP;
    }

    public void setDstLP(Stock dstLP) {
        this.dstLP = dstLP;
    }

    public ItemKey getItemKey() {
        return itemKey;
    }

    public void setItemKey(ItemKey itemKey) {
        this.itemKey = itemKey;
    }

    public Set<TaskLog> getLogs() {
        return logs;
    }

    public void setLogs(Set<TaskLog> logs) {
        this.logs = logs;
    }

    public MoveDocDetail getMoveDocDetail() {
        return moveDocDetail;
    }

    public void setMoveDocDetail(MoveDocDetail moveDocDetail) {
        this.moveDocDetail = moveDocDetail;
    }

    public double getPlanQuantityMU() {
        return planQuantityMU;
    }

    /**
     * Stores the amount and derives planQuantity from it only when a package unit is already set,
     * so set the package unit first or planQuantity keeps its old value. With precision 0 the
     * quotient is rounded up: 30 over a convert figure of 12 is 2.5, stored as 3. Otherwise the
     * quotient goes through DoubleUtils.formatByPrecision with the unit's precision.
     */
    public void setPlanQuantityMU(double planQuantityMU) {
        this.planQuantityMU = planQuantityMU;
        if (null != this.getPackageUnit()) {
            if (this.getPackageUnit().getPrecision() == 0) {
                this.setPlanQuantity(Math.ceil(this.planQuantityMU / this.getPackageUnit().getConvertFigure()));
            } else {
                this.setPlanQuantity(DoubleUtils.formatByPrecision(this.planQuantityMU
                        / this.getPackageUnit().getConvertFigure(), this.getPackageUnit().getPrecision()));
            }
        }
    }

    public double getMovedQuantityMU() {
        return movedQuantityMU;
    }

    public void setMovedQuantityMU(double movedQuantityMU) {
        this.movedQuantityMU = movedQuantityMU;
    }

    public PackageUnit getPackageUnit() {
        return packageUnit;
    }

    public void setPackageUnit(PackageUnit packageUnit) {
        this.packageUnit = packageUnit;
    }

    public PickTicketDetail getPickTicketDetail() {
        return pickTicketDetail;
    }

    public void setPickTicketDetail(PickTicketDetail pickTicketDetail) {
        this.pickTicketDetail = pickTicketDetail;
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

    public Stock getSrcLP() {
        return srcLP;
    }

    public void setSrcLP(Stock srcLP) {
        this.srcLP = srcLP;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInventoryStatus() {
        return inventoryStatus;
    }

    public void setInventoryStatus(String inventoryStatus) {
        this.inventoryStatus = inventoryStatus;
    }

    /**
     * Equality uses only code, so two tasks with null codes compare equal, since EqualsBuilder
     * treats two nulls as equal.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Task)) {
            return false;
        }
        Task castOther = (Task) other;
        return new EqualsBuilder().append(this.code, castOther.getCode()).isEquals();
    }

    /**
     * Hashes code alone to match equals.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(this.code).toHashCode();
    }

    protected Task() {
    }

    /**
     * Never returns false. A null or put-away-locked destination, or any location whose type is
     * not STORAGE, throws a BusinessException with the same message key, so callers treat a normal
     * return as approval.
     */
    public boolean canMove(Location dstLocation) {
        if (dstLocation == null || dstLocation.isPutAwayLock()) {
            throw new BusinessException("putaway.destLocation.error");
        } else if ("STORAGE".equals(dstLocation.getType())) {
            return true;
        } else {
            throw new BusinessException("putaway.destLocation.error");
        }
    }

    /**
     * Takes quantity, in the same units as planQuantityMU, off the plan. It recomputes
     * planQuantity through formatByPrecision even when precision is 0, then passes the same
     * quantity to the pick ticket detail if one is linked. packageUnit must be set, or the
     * division throws a NullPointerException.
     */
    public void unallocatePick(double quantity) {
        // taskQuantity减去相应数量
        planQuantityMU -= quantity;
        planQuantity = DoubleUtils.formatByPrecision((planQuantityMU / packageUnit.getConvertFigure()), packageUnit
                .getPrecision());
        if (getPickTicketDetail() != null) {
            // 出库明细退分配回去
            getPickTicketDetail().unallocate(quantity);
        }
    }

    /**
     * Same steps as unallocatePick, but the quantity goes back to the move doc detail.
     */
    public void unallocateMove(double quantity) {
        // taskQuantity减去相应数量
        planQuantityMU -= quantity;
        planQuantity = DoubleUtils.formatByPrecision((planQuantityMU / packageUnit.getConvertFigure()), packageUnit
                .getPrecision());
        if (getMoveDocDetail() != null) {
            // 移位明细退分配回去
            getMoveDocDetail().unallocate(quantity);
        }
    }

    /**
     * Same steps, returning the quantity to the wave doc detail.
     */
    public void unallocateWaveDoc(double quantity) {
        // taskQuantity减去相应数量
        planQuantityMU -= quantity;
        planQuantity = DoubleUtils.formatByPrecision((planQuantityMU / packageUnit.getConvertFigure()), packageUnit
                .getPrecision());
        if (getWaveDocDetail() != null) {
            // 波次明细退分配回去
            getWaveDocDetail().unallocate(quantity);
        }
    }

    /**
     * Same steps, returning the quantity to the process BOM detail.
     */
    public void unallocateProcessDoc(double quantity) {
        // taskQuantity减去相应数量
        planQuantityMU -= quantity;
        planQuantity = DoubleUtils.formatByPrecision((planQuantityMU / packageUnit.getConvertFigure()), packageUnit
                .getPrecision());
        if (getProcessDocBOMDetail() != null) {
            // 加工明细退分配回去
            getProcessDocBOMDetail().unallocate(quantity);
        }
    }

    // others
    public void pickConfirm(ItemKey itemKey, Location srcLoc, Stock srcLp, Location dstLoc, Stock dstLp,
            String inventoryStatus, Date storageDate, String SOI, PackageUnit unit, double pickedQuantity, Worker worker) {
        // pickedQuantity is in the given unit and is scaled by its convert figure before it is
        // added, so 2 of a unit with convert figure 12 add 24 to movedQuantityMU.
        this.movedQuantityMU = movedQuantityMU + pickedQuantity * unit.getConvertFigure();
        // The log keeps the unconverted 2 together with the unit, so the log's amount reads in
        // that unit.
        this.addTaskLog(itemKey, srcLoc, srcLp, dstLoc, dstLp, inventoryStatus, storageDate, SOI, unit, pickedQuantity,
                worker, "移位确认");
        // Each linked detail receives the converted amount on its own, so a task tied to both a
        // pick ticket detail and a wave doc detail credits both.
        if (this.getPickTicketDetail() != null) {
            this.getPickTicketDetail().pickConfirm(pickedQuantity * unit.getConvertFigure());
        }
        if (this.getWaveDocDetail() != null) {
            this.getWaveDocDetail().pickConfirm(pickedQuantity * unit.getConvertFigure());
        }
        if (this.getProcessDocBOMDetail() != null) {
            this.getProcessDocBOMDetail().pickConfirm(pickedQuantity * unit.getConvertFigure());
        }
        if (this.getMoveDocDetail() != null) {
            // 移位单完成数量增加
            this.getMoveDocDetail().moveTo(pickedQuantity * unit.getConvertFigure());
        }
        // operateTime records the first confirmation only; later confirmations leave it as is.
        if (this.getOperateTime() == null) {
            this.setOperateTime(new Date());
        }
    }

    /**
     * Builds the log through EntityFactory rather than a constructor and takes the stock codes
     * from each stock's LP, giving null codes for null stocks. TaskLog equality ignores moved
     * quantity and description, so a log that matches an existing one on all its compared fields,
     * record time included, is not added to the set.
     */
    private void addTaskLog(ItemKey itemKey, Location srcLoc, Stock srcLp, Location dstLoc, Stock dstLp,
            String inventoryStatus, Date storageDate, String SOI, PackageUnit packageUnit, double quantity, Worker worker, String description) {
        TaskLog tasklog = (TaskLog) EntityFactory.getEntity(TaskLog.class);
        tasklog.setTask(this);
        tasklog.setItemKey(itemKey);
        tasklog.setDstLoc(dstLoc);
        tasklog.setSrcLoc(srcLoc);
        tasklog.setSrcLP(srcLp);
        tasklog.setSrcLPCode(srcLp == null ? null : srcLp.getLP());
        tasklog.setDstLP(dstLp);
        tasklog.setDstLPCode(dstLp == null ? null : dstLp.getLP());
        tasklog.setInventoryStatus(inventoryStatus);
        tasklog.setStorageDate(storageDate);
        tasklog.setSOI(SOI);
        tasklog.setPackageUnit(packageUnit);
        tasklog.setMovedQuantity(quantity);
        tasklog.setWorker(worker);
        tasklog.setRecordTime(new Date());
        tasklog.setDescription(description);
        if (this.getLogs() == null) {
            this.setLogs(new HashSet<TaskLog>());
        }
        this.getLogs().add(tasklog);
    }

    public WaveDocDetail getWaveDocDetail() {
        return waveDocDetail;
    }

    public void setWaveDocDetail(WaveDocDetail waveDocDetail) {
        this.waveDocDetail = waveDocDetail;
    }

    public ProcessDocBOMDetail getProcessDocBOMDetail() {
        return processDocBOMDetail;
    }

    public void setProcessDocBOMDetail(ProcessDocBOMDetail processDocBOMDetail) {
        this.processDocBOMDetail = processDocBOMDetail;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    /**
     * Reverses picked work. movedQuantity is in the same units as movedQuantityMU, because
     * TaskLog.pickBack multiplies by the convert figure before calling. Both MU amounts drop by it
     * in full, while planQuantity drops by the converted amount: formatted when precision is above
     * 0, otherwise rounded down, so 30 over a convert figure of 12 takes 2 off. packageUnit and
     * pickTicketDetail must be set, since both are dereferenced without a check.
     */
    public void pickBak(double movedQuantity) {
        this.movedQuantityMU = this.movedQuantityMU - movedQuantity;
        planQuantityMU -= movedQuantity;
        if (this.getPackageUnit().getPrecision() > 0) {
            this.planQuantity -= DoubleUtils.formatByPrecision(movedQuantity
                    / packageUnit.getConvertFigure(), this.getPackageUnit().getPrecision());
        } else {
            this.planQuantity -= Math.floor(movedQuantity / packageUnit.getConvertFigure());
        }
        // 出库明细退分配回去
        this.getPickTicketDetail().pickBack(movedQuantity);
    }

    public Worker getWorker() {
        return worker;
    }

    public void setWorker(Worker worker) {
        this.worker = worker;
    }

    /**
     * Delegates to the item key, so itemKey must be set.
     */
    public Map<Integer, String> getLotInfoValue() {
        return itemKey.getLotInfoValue();
    }

    /**
     * Reads the company setting through itemKey, its item and the item's company, each of which
     * must be non-null.
     */
    public boolean isBeAllowed2ChangePutLoc() {
        return itemKey.getItem().getCompany().isBeAllowed2ChangePutLoc();
    }

    public boolean isBeAllowed2ChangePickLoc() {
        return itemKey.getItem().getCompany().isBeAllowed2ChangePickLoc();
    }

    public boolean isEmptyPickTicketDetail() {
        if (null == pickTicketDetail) {
            return true;
        }
        return false;
    }

    public boolean isEmptyWaveDocDetail() {
        if (null == waveDocDetail) {
            return true;
        }
        return false;
    }

    /**
     * Dereferences waveDocDetail without a check, so call isEmptyWaveDocDetail first when the task
     * may have none.
     */
    public boolean isWaveWorkModel() {
        return waveDocDetail.isWaveWorkModel();
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

	public Date getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(Date operateTime) {
		this.operateTime = operateTime;
	}
    
    
}
