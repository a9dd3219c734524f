/*
 * Holds one stock record: an amount of one item key at one location, in one package unit, with an
 * optional LP, a status, a storage date and an SOI. The master-pack quantity is the stored figure.
 * add, remove and adjust change it, push the change to the LP when there is one, stamp the
 * location with the current item and lot, and then recompute the package-unit quantity from it.
 * allocate and unallocate reserve part of that figure in queuedQuantity and, for STORAGE
 * locations, pass the reservation on to the location in package units. A non-empty status marks
 * the record as locked.
 */
package com.dev.swms.server.model.inventory;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.VersionalEntity;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.utils.DoubleUtils;

import java.util.Date;
import java.util.HashSet;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 库存记录。
 */
public class Inventory extends VersionalEntity {

    private static final long serialVersionUID = 3811918523040436872L;

    /**
     * Values written to status. Any non-empty status makes isLocked() true, and lock() stores one
     * only while the status is null or empty.
     */
    public static final String STATUS_QUALITY = "质检";

    public static final String STATUS_BAD = "报废";

    public static final String STATUS_VALID = "";

    public static final String STATUS_INVALID = "不可用";

    public static final String STATUS_FAILED = "质检不合格";

    public static final String COUNT_ADJUST = "盘点差异调整";

    public static final String COMPANY_TRANS_OUT = "货权转出";

    public static final String COMPANY_TRANS_IN = "货权转入";

    // 库位
    private Location location;

    // 所属产品键值库存
    private ItemKeyInventory itemKeyInventory;

    // 以包装单位计的库存数量
    private double quantity;

    // 已分配占用数量
    private double queuedQuantity;

    // 最小包装单位
    private PackageUnit masterPackUnit;

    // 以最小包装计的库存数量
    private double qtyOfMasterPack;

    // 产品包装单位
    private PackageUnit packageUnit;

    // 所属LP
    private Stock LP;

    // 库存状态
    private String status;

    // 入库日期
    private Date storageDate;

    /**
     * Part of the record's identity in equals and hashCode. ItemKeyInventory lookups treat a null
     * SOI as empty.
     */
    private String SOI;

    // 关联单据
    private String relatedBill1;

    public String getRelatedBill1() {
        return relatedBill1;
    }

    public void setRelatedBill1(String relatedBill1) {
        this.relatedBill1 = relatedBill1;
    }

    /**
     * Identity is location, item key inventory, package unit, LP, status, storage date and SOI.
     * Quantities are left out, so stock changes keep the hash stable. Changing any identity field
     * while the record sits in a hash-based set leaves it filed under its old hash.
     */
    public boolean equals(Object other) {
        if (!(other instanceof Inventory))
            return false;
        Inventory castOther = (Inventory) other;
        return new EqualsBuilder().append(this.location, castOther.location)
                .append(this.itemKeyInventory, castOther.itemKeyInventory)
                .append(this.packageUnit, castOther.packageUnit)
                .append(this.LP, castOther.LP).append(this.status, castOther.status)
                .append(this.storageDate, castOther.storageDate)
                .append(this.SOI, castOther.SOI).isEquals();
    }

    /**
     * Built from the same fields as equals, so equal records hash alike.
     */
    public int hashCode() {
        return new HashCodeBuilder().append(this.location)
                .append(this.itemKeyInventory).append(this.packageUnit)
                .append(this.LP).append(this.status).append(this.storageDate)
                .append(this.SOI).toHashCode();
    }

    protected Inventory() {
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Stock getLP() {
        return LP;
    }

    public void setLP(Stock lp) {
        LP = lp;
    }

    public ItemKeyInventory getItemKeyInventory() {
        return itemKeyInventory;
    }

    public void setItemKeyInventory(ItemKeyInventory itemKeyInventory) {
        this.itemKeyInventory = itemKeyInventory;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public PackageUnit getPackageUnit() {
        return packageUnit;
    }

    public void setPackageUnit(PackageUnit packageUnit) {
        this.packageUnit = packageUnit;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public double getQueuedQuantity() {
        return queuedQuantity;
    }

    public void setQueuedQuantity(double queuedQuantity) {
        this.queuedQuantity = queuedQuantity;
    }

    public PackageUnit getMasterPackUnit() {
        return masterPackUnit;
    }

    public void setMasterPackUnit(PackageUnit masterPackUnit) {
        this.masterPackUnit = masterPackUnit;
    }

    public double getQtyOfMasterPack() {
        return qtyOfMasterPack;
    }

    public void setQtyOfMasterPack(double qtyOfMasterPack) {
        this.qtyOfMasterPack = qtyOfMasterPack;
    }

    /**
     * Derives the package-unit quantity from the master-pack quantity, so it must run after every
     * change to qtyOfMasterPack. With precision 0 the result rounds up to whole packs: 25 master
     * packs at a convert figure of 12 give 2.08, which is stored as 3. Otherwise DoubleUtils
     * formats the quotient to the unit's precision.
     */
    private void refreshPackQty() {
        if (this.packageUnit.getPrecision() == 0) {
            this.quantity = Math.ceil(this.qtyOfMasterPack
                    / this.packageUnit.getConvertFigure());
        } else {
            this.quantity = DoubleUtils.formatByPrecision(this.qtyOfMasterPack
                    / this.packageUnit.getConvertFigure(), this.packageUnit
                    .getPrecision());
        }
    }

    /**
     * 增加库存
     */
    public void add(double quantity) {
        // The argument is in master-pack units, the same units that queuedQuantity and the LP
        // totals use.
        this.qtyOfMasterPack += quantity;
        // The LP total moves by the same master-pack amount. The LP is then relocated to this
        // record's location, so it follows the stock just added.
        if (this.LP != null) {
            this.LP.addInventoryQty(quantity);
            // LP 的库位跟随当前库存所在库位更新
            if (!this.LP.getLocation().equals(this.getLocation())) {
                this.LP.setLocation(this.getLocation());
            }
        }
        // 更新Location的状态为已存货
        if (this.getLocation().getType().equals("STORAGE")) {
            this.getLocation().setStatus("存货");
        }
        // The location's inventory set is created on first use. Adding a record that is already
        // there leaves a single copy, because a set holds equal records once.
        if (this.getLocation().getInventories() == null) {
            this.getLocation().setInventories(new HashSet<Inventory>());
        }
        this.getLocation().getInventories().add(this);

        // 更新库位的当前产品和批次
        this.getLocation().setCurrentItem(
                this.getItemKeyInventory().getItemKey().getItem().getId());
        this.getLocation().setCurrentLot(
                this.getItemKeyInventory().getItemKey().getId());

        // Runs last so the package-unit quantity reflects the new master-pack total.
        refreshPackQty();
    }

    /**
     * 减少库存
     */
    public void remove(double quantity) {
        // 减少后的数量不能小于已分配数量
        if ((DoubleUtils.compareByPrecision(this.qtyOfMasterPack - quantity,
                this.queuedQuantity, this.packageUnit.getPrecision())) < 0) {
            // The check runs before anything changes, so a failed removal leaves the record, its
            // LP and its location untouched. Example: with 10 on hand and 4 queued, up to 6 can be
            // removed; removing 7 would leave 3, which is below 4, so it throws.
            throw new BusinessException("inventory.quantity.insufficient");
        }
        this.qtyOfMasterPack -= quantity;
        // Only the decrease reaches the LP. Unlike add, remove does not relocate the LP.
        if (this.LP != null) {
            this.LP.removeInventoryQty(quantity);
        }
        // 更新Location的状态为拣货
        if (this.getLocation().getType().equals("STORAGE")) {
            // A STORAGE location gets this status on every removal, whatever quantity remains.
            this.getLocation().setStatus("拣货");
        }
        // 更新库位的当前产品和批次
        this.getLocation().setCurrentItem(
                this.getItemKeyInventory().getItemKey().getItem().getId());
        this.getLocation().setCurrentLot(
                this.getItemKeyInventory().getItemKey().getId());

        refreshPackQty();
    }

    /**
     * 调整库存
     * 
     * @param quantity
     */
    public void adjust(double quantity) {
        // Sets the master-pack quantity to an absolute value instead of adding to it. The new
        // value may not fall below what is already queued: with 5 queued, an adjustment to 4
        // throws and an adjustment to 5 passes.
        if (DoubleUtils.compareByPrecision(this.queuedQuantity, quantity,
                this.packageUnit.getPrecision()) > 0) {
            throw new BusinessException("inventory.quantity.insufficient");
        }
        if (this.LP != null) {
            // Must run before the assignment below, because it reads the old quantity. The LP
            // receives the difference as a removal: going from 10 to 7 removes 3, and going from
            // 10 to 12 removes -2.
            this.LP.removeInventoryQty(this.qtyOfMasterPack - quantity);
        }
        this.qtyOfMasterPack = quantity;
        // 更新库位的当前产品和批次
        this.getLocation().setCurrentItem(
                this.getItemKeyInventory().getItemKey().getItem().getId());
        this.getLocation().setCurrentLot(
                this.getItemKeyInventory().getItemKey().getId());

        refreshPackQty();
    }

    // 获取可用存货数
    public double getAvaliableQuantity() {
        // The result is in master-pack units but formatted with the package unit's precision; 25
        // on hand with 10 queued gives 15.
        return DoubleUtils.formatByPrecision(this.qtyOfMasterPack
                - this.queuedQuantity, this.packageUnit.getPrecision());
    }

    /**
     * 增加分配占用
     * 
     * @param quantity
     */
    public void allocate(double quantity, Location location, Stock LP) {
        // Rejects a reservation that would push queued above on hand: with 10 on hand and 8
        // queued, 2 more can be reserved but 3 cannot.
        if ((DoubleUtils.compareByPrecision(this.queuedQuantity + quantity,
                this.qtyOfMasterPack, this.packageUnit.getPrecision())) > 0) {
            throw new BusinessException("inventory.quantity.insufficient");
        }

        // The location and LP parameters shadow the fields of the same names, so the sync below
        // uses the caller's location and Stock, not this record's. A null or non-STORAGE location
        // changes only queuedQuantity.
        this.queuedQuantity += quantity;
        // 存储库位同步记录分配的包装数量
        if (location != null && "STORAGE".equals(location.getType())) {
            // Uses the same conversion as refreshPackQty. Allocating 30 master packs at a convert
            // figure of 12 gives 2.5, which becomes 3 packs when precision is 0.
            double allocatePackQty = quantity
                    / this.getPackageUnit().getConvertFigure();
            if (this.getPackageUnit().getPrecision() == 0) {
                allocatePackQty = Math.ceil(allocatePackQty);
            } else {
                allocatePackQty = DoubleUtils.formatByPrecision(allocatePackQty,
                        this.getPackageUnit().getPrecision());
            }
            location.allocate(this.getItemKeyInventory().getItemKey(),
                    allocatePackQty, this.getPackageUnit(), LP);
        }
    }

    /**
     * 释放分配占用
     * 
     * @param quantity
     */
    public void unallocate(double quantity, Location location, Stock LP) {
        // Releasing more than is queued throws before anything changes. The pack conversion below
        // repeats the rounding used in allocate.
        if ((DoubleUtils.compareByPrecision(this.queuedQuantity, quantity,
                this.packageUnit.getPrecision()) < 0)) {
            throw new BusinessException("inventory.quantity.insufficient");
        }
        this.queuedQuantity -= quantity;
        // 存储库位同步释放分配的包装数量
        if (location != null && "STORAGE".equals(location.getType())) {
            double allocatePackQty = quantity
                    / this.getPackageUnit().getConvertFigure();
            if (this.getPackageUnit().getPrecision() == 0) {
                allocatePackQty = Math.ceil(allocatePackQty);
            } else {
                allocatePackQty = DoubleUtils.formatByPrecision(allocatePackQty,
                        this.getPackageUnit().getPrecision());
            }
            // Only the pack count, the package unit and the caller's Stock go to the location on
            // release; the item key is not passed.
            location.unAllocate(allocatePackQty, this.getPackageUnit(), LP);
        }
    }

    /**
     * 判断当前记录是否被锁定
     */
    public boolean isLocked() {
        // Any non-null, non-empty status counts as locked.
        return !StringUtils.isEmpty(this.status);
    }

    /**
     * 加锁
     * 
     * @param status
     */
    public void lock(String status) {
        // An existing status is never overwritten, so locking an already locked record keeps its
        // first status and gives no signal.
        if (StringUtils.isEmpty(this.status)) {
            this.setStatus(status);
        }
    }

    /**
     * 解锁
     */
    public void unlock() {
        if (!StringUtils.isEmpty(this.status)) {
            // A record that has no status is left as it is.
            this.setStatus("");
        }
    }
}
