/*
 * Records one inventory movement as a log entry. The public constructor captures everything at
 * once: it takes the warehouse from the location, derives a pack count from the occurred quantity
 * and package unit, and stamps the operator's name from UserHolder along with the current time.
 * computeDate stays null until setComputeDate is called. Equality covers where, what, how much,
 * who and when, but not storage details or notes.
 */
package com.dev.swms.server.model.inventory;

import com.dev.energy.server.model.Entity;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.utils.DoubleUtils;

import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 库存日志.
 * 
 */
public class InventoryLog extends Entity {
	private static final long serialVersionUID = 5643534902003464831L;
	/**
	 * Copied from location.getWarehouse() in the constructor rather than passed in.
	 */
	private Warehouse warehouse;
	private String logType;
	private int incOrDec;
	private String relatedBill;
	private BillType billType;
	private Location location;
	private ItemKey itemKey;
	private String status;
	private Date storageDate;
	private String SOI;
	private double occurQuantity;
	/**
	 * Derived in the constructor, and left at 0 when no package unit is given.
	 */
	private double occurPackQty;
	private PackageUnit packageUnit;
	/**
	 * Unlike the Stock reference in Inventory, LP is kept here as a String.
	 */
	private String LP;
	private Date occurTime;
	private String operator;
	private String description;
	private Date computeDate;
	/* 关联的库存日志 */
	private Long referenceLog;
	
	protected InventoryLog() {}
	
	/**
	 * Parameter order differs from field order: LP follows location, and soi and occurQuantity
	 * follow storageDate. location must be non-null because the warehouse is read from it first,
	 * and UserHolder must hold a user when the entry is built.
	 */
	public InventoryLog(String logType, int incOrDec, String relatedBill, BillType billType,
			Location location, String LP, ItemKey itemKey, Date storageDate, String soi,double occurQuantity,
			PackageUnit packageUnit, String status, Long referenceLog, String description) {
		this.warehouse = location.getWarehouse();
		this.logType = logType;
		this.incOrDec = incOrDec;
		this.relatedBill = relatedBill;
		this.billType = billType;
		this.location = location;
		this.itemKey = itemKey;
		this.storageDate = storageDate;
		this.SOI = soi;
		this.occurQuantity = occurQuantity;
		this.packageUnit = packageUnit;
		// A null package unit skips the conversion. Precision 0 rounds up: 25 at 12 per pack gives
		// ceil(2.083) = 3. Any other precision passes the quotient through formatByPrecision.
		if(packageUnit != null) {
			if (packageUnit.getPrecision() == 0) {
				setOccurPackQty(Math.ceil(occurQuantity / packageUnit.getConvertFigure()));
			} else {
				setOccurPackQty(DoubleUtils.formatByPrecision(occurQuantity
						/ packageUnit.getConvertFigure(), packageUnit.getPrecision()));
			}
		}
		this.LP = LP;
		this.status = status;
		this.referenceLog = referenceLog;
		// operator and occurTime come from UserHolder and the clock at construction, not from
		// parameters.
		this.operator = UserHolder.getUser().getName();
		this.occurTime = new Date();
		this.description = description;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof InventoryLog)) {
			return false;
		}
		InventoryLog castOther = (InventoryLog) other;
		// Compares through the other object's getters. storageDate, SOI, occurPackQty,
		// description, computeDate and referenceLog are left out, so entries that differ only in
		// those are equal.
		return new EqualsBuilder().append(warehouse, castOther.getWarehouse())
				.append(logType, castOther.getLogType())
				.append(incOrDec, castOther.getIncOrDec())
				.append(relatedBill, castOther.getRelatedBill())
				.append(billType, castOther.getBillType())
				.append(location, castOther.getLocation())
				.append(itemKey, castOther.getItemKey())
				.append(occurQuantity, castOther.getOccurQuantity())
				.append(packageUnit, castOther.getPackageUnit())
				.append(LP, castOther.getLP())
				.append(status, castOther.getStatus())
				.append(occurTime, castOther.getOccurTime())
				.append(operator, castOther.getOperator()).isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes the ids of billType, location, itemKey and packageUnit, with 0 for a null
		// reference, while equals compares the objects themselves. Each of those that is present
		// must already have an id, or getId().longValue() throws.
		return new HashCodeBuilder().append(warehouse)
				.append("|").append(logType)
				.append("|").append(incOrDec)
				.append("|").append(relatedBill)
				.append("|").append(billType == null?0L:billType.getId().longValue())
				.append("|").append(location == null?0L:location.getId().longValue())
				.append("|").append(itemKey == null?0L:itemKey.getId().longValue())
				.append("|").append(occurQuantity)
				.append("|").append(packageUnit == null?0L:packageUnit.getId().longValue())
				.append("|").append(LP)
				.append("|").append(status)
				.append("|").append(occurTime)
				.append("|").append(operator).append("|").toHashCode();
	}

	public double getOccurPackQty() {
		return occurPackQty;
	}

	/**
	 * The constructor also calls this, but a later setPackageUnit or setOccurQuantity does not
	 * recompute the value.
	 */
	public void setOccurPackQty(double occurPackQty) {
		this.occurPackQty = occurPackQty;
	}

	public Long getReferenceLog() {
		return referenceLog;
	}

	public void setReferenceLog(Long referenceLog) {
		this.referenceLog = referenceLog;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getLP() {
		return LP;
	}

	public void setLP(String lp) {
		LP = lp;
	}

	public int getIncOrDec() {
		return incOrDec;
	}

	public void setIncOrDec(int incOrDec) {
		this.incOrDec = incOrDec;
	}

	public ItemKey getItemKey() {
		return itemKey;
	}

	public void setItemKey(ItemKey itemKey) {
		this.itemKey = itemKey;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public double getOccurQuantity() {
		return occurQuantity;
	}

	public void setOccurQuantity(double occurQuantity) {
		this.occurQuantity = occurQuantity;
	}

	public Date getOccurTime() {
		return occurTime;
	}

	public void setOccurTime(Date occurTime) {
		this.occurTime = occurTime;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getRelatedBill() {
		return relatedBill;
	}

	public void setRelatedBill(String relatedBill) {
		this.relatedBill = relatedBill;
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getComputeDate() {
		return computeDate;
	}

	public void setComputeDate(Date computeDate) {
		this.computeDate = computeDate;
	}

	public PackageUnit getPackageUnit() {
		return packageUnit;
	}

	public void setPackageUnit(PackageUnit packageUnit) {
		this.packageUnit = packageUnit;
	}

	public BillType getBillType() {
		return billType;
	}

	public void setBillType(BillType billType) {
		this.billType = billType;
	}
}
