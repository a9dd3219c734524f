/*
 * Represents one line of a bill of lading: an item key shipped in a package unit, with
 * shipQuantity, singQuantity, badQuantity, deltaQuantity and bolQuantity, plus weight, volume and
 * a free remark. Identity is the parent bill plus the item key plus the package unit. The
 * quantity, weight and volume fields can change without affecting equality or hash. Nothing here
 * derives one quantity from another, so callers must keep them consistent.
 */
package com.dev.swms.server.model.shipping;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.PackageUnit;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class BOLDetail extends Entity {

	/**
	 * Links back to the owning bill. setBol alone does not add this line to the bill's BOLDetails
	 * set.
	 */
	private BOL bol;

	private ItemKey itemKey;

	private PackageUnit packageUnit;

	private double shipQuantity;
	
	private double weight;
	
	private double volume;
	
	private double singQuantity;

	private double badQuantity;

	private double deltaQuantity;
	
	private double bolQuantity;
	
	private String remark;

	public double getBadQuantity() {
		return badQuantity;
	}

	public void setBadQuantity(double badQuantity) {
		this.badQuantity = badQuantity;
	}

	public BOL getBol() {
		return bol;
	}

	public void setBol(BOL bol) {
		this.bol = bol;
	}

	public double getDeltaQuantity() {
		return deltaQuantity;
	}

	public void setDeltaQuantity(double deltaQuantity) {
		this.deltaQuantity = deltaQuantity;
	}

	public ItemKey getItemKey() {
		return itemKey;
	}

	public void setItemKey(ItemKey itemKey) {
		this.itemKey = itemKey;
	}

	public PackageUnit getPackageUnit() {
		return packageUnit;
	}

	public void setPackageUnit(PackageUnit packageUnit) {
		this.packageUnit = packageUnit;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public double getShipQuantity() {
		return shipQuantity;
	}

	public void setShipQuantity(double shipQuantity) {
		this.shipQuantity = shipQuantity;
	}

	public double getSingQuantity() {
		return singQuantity;
	}

	public void setSingQuantity(double singQuantity) {
		this.singQuantity = singQuantity;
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


	/**
	 * Two lines for the same bill, item key and package unit are equal whatever their quantities,
	 * so a hash set keeps only the first one added.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof BOLDetail))
			return false;
		BOLDetail castOther = (BOLDetail) other;
		return new EqualsBuilder().append(this.bol, castOther.getBol()).append(this.itemKey, castOther.getItemKey())
				.append(this.packageUnit, castOther.getPackageUnit()).isEquals();
	}

	/**
	 * Includes the bill's own hash, so a change to the bill's warehouse or code also changes this
	 * line's hash.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(this.bol).append(this.itemKey).append(this.packageUnit).toHashCode();
	}

	public double getBolQuantity() {
		return bolQuantity;
	}

	public void setBolQuantity(double bolQuantity) {
		this.bolQuantity = bolQuantity;
	}
}
