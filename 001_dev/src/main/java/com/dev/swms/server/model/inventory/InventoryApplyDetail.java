/*
 * Holds one line of an InventoryApply: an item, its NewLotInfo, a planned quantity and the package
 * unit it is counted in. Equality and hashing use the parent apply, item, lot info and package
 * unit, so planQuantity plays no part in identity.
 */
package com.dev.swms.server.model.inventory;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.NewLotInfo;
import com.dev.swms.server.model.base.PackageUnit;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 库存申请单明细.
 * 
 */
public class InventoryApplyDetail extends Entity {
	private static final long serialVersionUID = 1L;
	private InventoryApply inventoryApply;
	private Item item;
	private NewLotInfo newLotInfo;
	private double planQuantity;
	private PackageUnit packageUnit;

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof InventoryApplyDetail)) {
			return false;
		}
		InventoryApplyDetail castOther = (InventoryApplyDetail) other;
		// Two lines of the same apply with the same item, lot info and unit are equal even when
		// their planned quantities differ, which matters when they are held in a Set.
		return new EqualsBuilder().append(inventoryApply, castOther.inventoryApply)
				.append(item, castOther.item).append(newLotInfo, castOther.newLotInfo)
				.append(packageUnit, castOther.packageUnit).isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields as equals, with separators between them, so equal objects
		// get equal hash codes.
		return new HashCodeBuilder().append(inventoryApply).append("|").append(item).append("|")
				.append(newLotInfo).append("|").append(packageUnit).toHashCode();
	}

	public double getPlanQuantity() {
		return planQuantity;
	}

	public void setPlanQuantity(double planQuantity) {
		this.planQuantity = planQuantity;
	}

	public InventoryApply getInventoryApply() {
		return inventoryApply;
	}

	public void setInventoryApply(InventoryApply inventoryApply) {
		this.inventoryApply = inventoryApply;
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public NewLotInfo getNewLotInfo() {
		return newLotInfo;
	}

	public void setNewLotInfo(NewLotInfo newLotInfo) {
		this.newLotInfo = newLotInfo;
	}

	public PackageUnit getPackageUnit() {
		return packageUnit;
	}

	public void setPackageUnit(PackageUnit packageUnit) {
		this.packageUnit = packageUnit;
	}
}
