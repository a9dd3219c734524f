/*
 * Entity describing a storage type for locations in a warehouse. It holds dimensions, volume,
 * quantity and weight limits, a pallet limit, a full rate, a disabled flag and the set of
 * locations that use it. equals and hashCode both take identity from warehouse plus code. inUse
 * reads the locations set, so its answer is only as current as that set.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.Entity;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 存货方式(库位的承载类型)
 * 长宽高、承重、体积、数量为0表示不限制
 */
public class Stowage extends Entity {

	private static final long serialVersionUID = 2871346051925730415L;

	private Warehouse warehouse;
	private String code;
	private String name;
	private double length;
	private double width;
	private double height;
	private double volume;
	private double quantity;
	private double weight;
	/** 承载托盘数，0表示非托盘库位 */
	private int lpLimit;
	/** 满载率(%) */
	private double fullRate;
	private boolean disabled = false;
	/**
	 * Starts as an empty HashSet; setLocations can replace it with another set or with null, and
	 * inUse treats null as not in use.
	 */
	private Set<Location> locations = new HashSet<Location>();

	protected Stowage() {
	}

	/** 有库位使用即为在用 */
	public boolean inUse() {
		// A null set and an empty set both give false; one linked location is enough to give true.
		return locations != null && !locations.isEmpty();
	}

	public int hashCode() {
		// Uses the same fields as equals, so equal stowages hash alike; do not change warehouse or
		// code while a stowage is stored in a hash set.
		return new HashCodeBuilder().append(this.warehouse).append(this.code).toHashCode();
	}

	public boolean equals(Object other) {
		if (!(other instanceof Stowage)) return false;
		Stowage castOther = (Stowage) other;
		// Two stowages whose warehouse and code are both null count as equal.
		return new EqualsBuilder()
			.append(this.warehouse, castOther.getWarehouse())
			.append(this.code, castOther.getCode())
			.isEquals();
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public double getVolume() {
		return volume;
	}

	public void setVolume(double volume) {
		this.volume = volume;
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

	public int getLpLimit() {
		return lpLimit;
	}

	public void setLpLimit(int lpLimit) {
		this.lpLimit = lpLimit;
	}

	public double getFullRate() {
		return fullRate;
	}

	public void setFullRate(double fullRate) {
		this.fullRate = fullRate;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public Set<Location> getLocations() {
		return locations;
	}

	public void setLocations(Set<Location> locations) {
		this.locations = locations;
	}
}
