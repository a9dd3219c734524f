/*
 * Records one item line inside a shipping package: item key, packaging unit, quantity, and the
 * weight and volume of that quantity. refresh rebuilds weight and volume from quantity and the
 * unit's per-unit figures, then refreshes the owning package; split removes a count from this
 * line. Identity comes from package, item key and unit, never from the amounts.
 */
package com.dev.swms.server.model.shipping;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.service.GlobalParamUtils;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class PackageDetail extends Entity {

	private com.dev.swms.server.model.shipping.Package pkg;
	private ItemKey itemKey;
	private PackageUnit packageUnit;// 包装单位
	private double quantity;
	private double weight;// 物料重量
	private double volume;// 物料体积

	/**
	 * Stores weight and volume as passed, without deriving them from the unit; the package stays
	 * null until setPkg.
	 */
	public PackageDetail(ItemKey itemKey, PackageUnit packageUnit,
			double quantity, double weight, double volume) {
		this.itemKey = itemKey;
		this.packageUnit = packageUnit;
		this.quantity = quantity;
		this.weight = weight;
		this.volume = volume;
	}
	
	public PackageDetail() {
	}

	public com.dev.swms.server.model.shipping.Package getPkg() {
		return pkg;
	}

	public void setPkg(com.dev.swms.server.model.shipping.Package pkg) {
		this.pkg = pkg;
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

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getVolume() {
		return volume;
	}

	public void setVolume(double volume) {
		this.volume = volume;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof PackageDetail)) {
			return false;
		}
		PackageDetail castOther = (PackageDetail) other;
		return new EqualsBuilder().append(pkg, castOther.getPkg())
				.append(itemKey, castOther.getItemKey())
				.append(packageUnit, castOther.getPackageUnit()).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(pkg).append(itemKey)
				.append(packageUnit).toHashCode();
	}

	/**
	 * Needs packageUnit and pkg set. Example: quantity 3 with unit weight 2.5 gives 7.5, passed
	 * through formatDecimalByType with type maintainTableDecimal, before pkg.refresh runs.
	 */
	public void refresh() {
		weight = GlobalParamUtils.formatDecimalByType(quantity * getPackageUnit().getWeight(), "maintainTableDecimal");
		volume = GlobalParamUtils.formatDecimalByType(quantity * getPackageUnit().getVolume(), "maintainTableDecimal");
		pkg.refresh();
	}

	/**
	 * Unlike refresh, applies no formatting and does not refresh the package. Example: quantity
	 * 10, weight 25, unit weight 2.5, split(4) leaves quantity 6 and weight 15.
	 */
	public void split(int qty) {
		quantity = quantity - qty;
		weight = weight - qty * getPackageUnit().getWeight();
		volume = volume - qty * getPackageUnit().getVolume();
	}

}
