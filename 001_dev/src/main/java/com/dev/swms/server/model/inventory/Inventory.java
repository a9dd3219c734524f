/*
 * Tracks one stock record and keeps its Location and, when set, its LP in step. Amounts live in
 * master units in qtyOfMasterPack, with queuedQuantity reserved out of it. After each add, remove
 * or adjust, refreshPackQty rederives the pack count in quantity from packageUnit, and the
 * location's current item and lot are stamped. allocate and unallocate change only the reservation
 * and pass a pack-rounded amount to STORAGE locations. A non-empty status marks the record as
 * locked.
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
 * 库存记录.
 * 
 */
public class Inventory extends VersionalEntity {
	private static final long serialVersionUID = 3811918523040436872L;
	/** 质检中 */
	public static final String STATUS_QUALITY = "质检";
	/** 报废 */
	public static final String STATUS_BAD = "报废";
	/** 正常 */
	public static final String STATUS_VALID = "";
	/** 不可用 */
	public static final String STATUS_INVALID = "不可用";
	/** 质检不合格 */
	public static final String STATUS_FAILED = "质检不合格";
	/** 盘点差异调整时的库存锁定状态 */
	public static final String COUNT_ADJUST="盘点差异调整";
	
	/** 货权转出时的库存锁定状态 */
	public static final String COMPANY_TRANS_OUT="货权转出";

	/** 货权转入时的库存锁定状态 */
	public static final String COMPANY_TRANS_IN="货权转入";
	
	
	private Location location;
	private ItemKeyInventory itemKeyInventory;
	/**
	 * Pack count in packageUnit, rederived from qtyOfMasterPack by refreshPackQty, so a value set
	 * through setQuantity lasts only until the next add, remove or adjust.
	 */
	private double quantity;
	/**
	 * Reserved amount in master units: allocate keeps it at or below qtyOfMasterPack, unallocate
	 * keeps it at or above zero, and remove and adjust refuse to take the total below it.
	 */
	private double queuedQuantity;
	/* 主库存 基准计量单位 */
	private PackageUnit masterPackUnit;
	/* 基准单位数量=库存包数*包装换算因子 */
	private double qtyOfMasterPack;
	/* 库存包装单位 */
	private PackageUnit packageUnit;
	private Stock LP;
	private String status;
	private Date storageDate;
	private String SOI;

	/**
	 * equals and hashCode use the same identity fields and leave out every quantity, so records
	 * that differ only in amounts compare equal.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Inventory)) {
			return false;
		}
		Inventory castOther = (Inventory) other;
		return new EqualsBuilder().append(location, castOther.location)
				.append(itemKeyInventory, castOther.itemKeyInventory)
				.append(packageUnit, castOther.packageUnit).append(LP, castOther.LP)
				.append(status, castOther.status).append(storageDate, castOther.storageDate)
				.append(SOI, castOther.SOI).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(location).append(itemKeyInventory)
				.append(packageUnit).append(LP).append(status).append(storageDate)
				.append(SOI).toHashCode();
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

	/* 转换库存包数量 */
	private void refreshPackQty() {
		// Precision 0 rounds up to whole packs: 25 master units at a convert figure of 12 give
		// ceil(2.083) = 3 packs. Any other precision passes the quotient through
		// formatByPrecision. packageUnit must be set.
		if (packageUnit.getPrecision() == 0) {
			quantity = Math.ceil(qtyOfMasterPack / packageUnit.getConvertFigure());
		} else {
			quantity = DoubleUtils.formatByPrecision(qtyOfMasterPack
					/ packageUnit.getConvertFigure(), packageUnit.getPrecision());
		}
	}

	/**
	 * 增加库存.
	 * 
	 * @param quantity
	 */
	public void add(double quantity) {
		// The argument is in master units and shadows the quantity field, which only
		// refreshPackQty rewrites at the end.
		this.qtyOfMasterPack += quantity;

		if (LP != null) {
			LP.addInventoryQty(quantity);
			// If LP reports a different location, it is reassigned to this record's location after
			// taking the added amount.
			if (!LP.getLocation().equals(getLocation())) {
				LP.setLocation(getLocation());
			}
		}

		if (getLocation().getType().equals("STORAGE")) {
			getLocation().setStatus("存货");
		}
		// The set is created lazily so that the first record placed at an empty location can
		// register itself.
		if (getLocation().getInventories() == null) {
				getLocation().setInventories(new HashSet<Inventory>());
		}
		// 当前库位的货品和批次信息
		getLocation().getInventories().add(this);
		getLocation().setCurrentItem(getItemKeyInventory().getItemKey().getItem().getId());

		getLocation().setCurrentLot(getItemKeyInventory().getItemKey().getId());
		refreshPackQty();
	}

	/**
	 * 减少库存.
	 * 
	 * @param quantity
	 */
	public void remove(double quantity) {
		// The total left after removal must not fall below queuedQuantity: with 10 on hand and 4
		// reserved, removing 6 leaves 4 and passes, while removing 7 leaves 3 and throws before
		// anything changes.
		if (DoubleUtils.compareByPrecision(qtyOfMasterPack - quantity, queuedQuantity,
				packageUnit.getPrecision()) < 0) {
			throw new BusinessException("inventory.quantity.insufficient");
		}
		this.qtyOfMasterPack -= quantity;
		if (LP != null) {
			LP.removeInventoryQty(quantity);
		}
		if (getLocation().getType().equals("STORAGE")) {
			getLocation().setStatus("拣货");
		}
		getLocation().setCurrentItem(getItemKeyInventory().getItemKey().getItem().getId());

		getLocation().setCurrentLot(getItemKeyInventory().getItemKey().getId());
		refreshPackQty();
	}

	/**
	 * 调整库存.
	 * 
	 * @param quantity 新库存。
	 */
	public void adjust(double quantity) {
		// The argument is the new master total, not a delta, and it may not fall below what is
		// reserved.
		if (DoubleUtils.compareByPrecision(queuedQuantity, quantity, packageUnit.getPrecision()) > 0) {
			throw new BusinessException("inventory.quantity.insufficient");
		}
		// LP is charged the difference before the field is overwritten: going from 10 to 7 removes
		// 3, and going from 10 to 12 passes -2.
		if (LP != null) {
			LP.removeInventoryQty(qtyOfMasterPack - quantity);
		}
		this.qtyOfMasterPack = quantity;
		getLocation().setCurrentItem(getItemKeyInventory().getItemKey().getItem().getId());

		getLocation().setCurrentLot(getItemKeyInventory().getItemKey().getId());
		refreshPackQty();
	}

	/** 获得库存可用数量. */
	public double getAvaliableQuantity() {
		// Master total minus the reservation, at the unit's precision: 10 on hand with 4 queued
		// gives 6.
		return DoubleUtils.formatByPrecision(qtyOfMasterPack - queuedQuantity,
				packageUnit.getPrecision());
	}

	/**
	 * 分配(占用).
	 * 
	 * @param quantity
	 */
	public void allocate(double quantity, Location location, Stock LP) {
		// Rejects a reservation that would exceed the master total: 8 queued plus 3 against 10 on
		// hand throws.
		if (DoubleUtils.compareByPrecision(queuedQuantity + quantity, qtyOfMasterPack,
				packageUnit.getPrecision()) > 0) {
			throw new BusinessException("inventory.quantity.insufficient");
		}
		queuedQuantity += quantity;
		// location and LP here are the caller's arguments, not this record's fields. Only STORAGE
		// locations get a pack-level allocation, and a null or other location changes only
		// queuedQuantity.
		if (location != null && "STORAGE".equals(location.getType())) {
			// Rounds the same way as refreshPackQty: 30 master units at 12 per pack with precision
			// 0 allocate 3 packs.
			double allocatePackQty = quantity / getPackageUnit().getConvertFigure();
			if (getPackageUnit().getPrecision() == 0) {
				allocatePackQty = Math.ceil(allocatePackQty);
			} else {
				allocatePackQty = DoubleUtils.formatByPrecision(allocatePackQty,
						getPackageUnit().getPrecision());
			}
			location.allocate(getItemKeyInventory().getItemKey(), allocatePackQty,
					getPackageUnit(), LP);
		}
	}

	public void unallocate(double quantity, Location location, Stock LP) {
		// Mirrors allocate: the amount released may not exceed queuedQuantity, and STORAGE
		// locations get the same pack rounding.
		if (DoubleUtils.compareByPrecision(queuedQuantity, quantity, packageUnit.getPrecision()) < 0) {
			throw new BusinessException("inventory.quantity.insufficient");
		}
		queuedQuantity -= quantity;
		if (location != null && "STORAGE".equals(location.getType())) {
			double allocatePackQty = quantity / getPackageUnit().getConvertFigure();
			if (getPackageUnit().getPrecision() == 0) {
				allocatePackQty = Math.ceil(allocatePackQty);
			} else {
				allocatePackQty = DoubleUtils.formatByPrecision(allocatePackQty,
						getPackageUnit().getPrecision());
			}
			location.unAllocate(allocatePackQty, getPackageUnit(), LP);
		}
	}

	public boolean isLocked() {
		// Locked whenever status is non-null and non-empty.
		return !StringUtils.isEmpty(status);
	}

	public void lock(String status) {
		// The first lock wins: a call made while a status is already set is ignored without error,
		// so a later lock reason never replaces the earlier one.
		if (StringUtils.isEmpty(this.status)) {
			setStatus(status);
		}
	}

	public void unlock() {
		if (!StringUtils.isEmpty(status)) {
			setStatus(STATUS_VALID);
		}
	}

}
