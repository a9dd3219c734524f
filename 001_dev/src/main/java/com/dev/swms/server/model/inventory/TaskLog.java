/*
 * Records one confirmation step of a Task: the worker and time, the source and destination
 * locations and stocks with their codes, the item key, storage date, SOI, inventory status,
 * package unit and the amount moved. Task.addTaskLog fills these in during pickConfirm. pickBack
 * reduces the logged amount and passes the matching amount in converted units back to the owning
 * task through Task.pickBak. Equality covers the descriptive fields but not the quantities, the
 * description or the pick-back flag.
 */
package com.dev.swms.server.model.inventory;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Worker;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class TaskLog extends Entity{
	private static final long serialVersionUID = -1619061812790559494L;
	private Task task;
    private Worker worker;
    private Date recordTime;
    private Location srcLoc;
    private Location dstLoc;
    private Stock srcLP;
    private String srcLPCode;
    private Stock dstLP;
    private String dstLPCode;
    private ItemKey itemKey;
    private Date storageDate;
    private String SOI;
    private String inventoryStatus;
    private PackageUnit packageUnit;
    /**
     * Holds the amount in packageUnit's units, not converted. pickConfirm stores the picked count
     * here, and pickBack scales by the convert figure when it passes amounts back to the task.
     */
    private double movedQuantity;
    private double bolQuantity;
    private double splitQuantity;
    /** 当被包装的时候，这个字段保存已发货的箱数，非外部包装需要为0 */
    private double shipQuantity;
    private String description;
	/**
	 * Becomes true once pickBack brings movedQuantity to exactly 0, and nothing here resets it.
	 */
	private boolean bePickBack=false;

    /**
     * Fourteen fields take part. movedQuantity, bolQuantity, splitQuantity, shipQuantity,
     * description and bePickBack do not, so pickBack changes the amount without changing equality
     * or hash.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TaskLog)) {
            return false;
        }
        TaskLog castOther = (TaskLog) other;
        return new EqualsBuilder().append(this.task, castOther.getTask())
                .append(this.worker, castOther.getWorker())
                .append(this.recordTime, castOther.getRecordTime())
                .append(this.srcLoc, castOther.getSrcLoc())
                .append(this.dstLoc, castOther.getDstLoc())
                .append(this.srcLP, castOther.getSrcLP())
                .append(this.srcLPCode, castOther.getSrcLPCode())
                .append(this.dstLP, castOther.getDstLP())
                .append(this.dstLPCode, castOther.getDstLPCode())
                .append(this.itemKey, castOther.getItemKey())
                .append(this.storageDate, castOther.getStorageDate())
                .append(this.SOI, castOther.getSOI())
                .append(this.inventoryStatus, castOther.getInventoryStatus())
                .append(this.packageUnit, castOther.getPackageUnit())
                .isEquals();
    }

    /**
     * Hashes the same fourteen fields as equals.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(this.task)
                .append(this.worker)
                .append(this.recordTime)
                .append(this.srcLoc)
                .append(this.dstLoc)
                .append(this.srcLP)
                .append(this.srcLPCode)
                .append(this.dstLP)
                .append(this.dstLPCode)
                .append(this.itemKey)
                .append(this.storageDate)
                .append(this.SOI)
                .append(this.inventoryStatus)
                .append(this.packageUnit).toHashCode();
    }

    /**
     * The constructor is protected; Task.addTaskLog obtains instances through
     * EntityFactory.getEntity.
     */
    protected TaskLog() {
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

    public boolean isBePickBack() {
        return bePickBack;
    }

    public void setBePickBack(boolean bePickBack) {
        this.bePickBack = bePickBack;
    }

    public double getSplitQuantity() {
        return splitQuantity;
    }

    public void setSplitQuantity(double splitQuantity) {
        this.splitQuantity = splitQuantity;
    }

    public double getShipQuantity() {
		return shipQuantity;
	}

	public void setShipQuantity(double shipQuantity) {
		this.shipQuantity = shipQuantity;
	}

	public String getInventoryStatus() {
        return inventoryStatus;
    }

	
	
    public void setInventoryStatus(String inventoryStatus) {
        this.inventoryStatus = inventoryStatus;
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

    public double getBolQuantity() {
        return bolQuantity;
    }

    public void setBolQuantity(double bolQuantity) {
        this.bolQuantity = bolQuantity;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public double getMovedQuantity() {
        return movedQuantity;
    }

    public void setMovedQuantity(double movedQuantity) {
        this.movedQuantity = movedQuantity;
    }

    public PackageUnit getPackageUnit() {
        return packageUnit;
    }

    public void setPackageUnit(PackageUnit packageUnit) {
        this.packageUnit = packageUnit;
    }

    public Date getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(Date recordTime) {
        this.recordTime = recordTime;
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

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public Worker getWorker() {
        return worker;
    }

    public void setWorker(Worker worker) {
        this.worker = worker;
    }
    
    /**
     * Subtracts through BigDecimal.valueOf so the exact-zero test can hold. With plain doubles 0.3
     * minus 0.1 gives 0.19999999999999998, while with BigDecimal it gives 0.2, and 0.3 minus 0.3
     * gives 0. quantity is in the log's unit and must not be null, since unboxing it throws.
     */
    public void pickBack(Double quantity) {
		this.movedQuantity = BigDecimal.valueOf(this.movedQuantity).subtract(BigDecimal.valueOf(quantity)).doubleValue();
		// The flag is set only on an exact zero; a partial pick back leaves it false.
		if (this.movedQuantity == 0) {
			this.setBePickBack(true);
		}
		
		// Converts to the task's units before calling back. With a convert figure of 12, returning
		// 1 takes 12 off the task's moved and planned amounts. task and packageUnit must be set.
		task.pickBak(quantity * this.getPackageUnit().getConvertFigure());
	}

}
