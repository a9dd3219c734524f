/*
 * Storage area inside a warehouse, with code, name, description, disabled flag, map coordinates
 * and its own set of locations. An area counts as in use when it holds at least one location. Its
 * identity is the pair of owning warehouse and code, so the same code may repeat across different
 * warehouses.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.Entity;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 库区
 */
public class WarehouseArea extends Entity {

	private static final long serialVersionUID = -3412870419052637715L;

	private Warehouse warehouse;
	private String code;
	private String name;
	private String description;
	private boolean disabled = false;
	/** 库区在库容图上的坐标 */
	private int x_Pos;
	private int y_Pos;
	private Set<Location> locations = new HashSet<Location>();

	protected WarehouseArea() {
	}

	/** 库区下有库位即为在用 */
	public boolean inUse() {
		// Checks for null first because setLocations can store null; an empty set, as on a new
		// area, gives false.
		return locations != null && !locations.isEmpty();
	}

	public int hashCode() {
		// Appends the warehouse before the code, and the warehouse hashes by its own code. Two
		// areas are equal only when both their warehouse codes and their area codes agree.
		return new HashCodeBuilder().append(this.warehouse).append(this.code).toHashCode();
	}

	public boolean equals(Object other) {
		if (!(other instanceof WarehouseArea)) return false;
		WarehouseArea castOther = (WarehouseArea) other;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public int getX_Pos() {
		return x_Pos;
	}

	public void setX_Pos(int x_Pos) {
		this.x_Pos = x_Pos;
	}

	public int getY_Pos() {
		return y_Pos;
	}

	public void setY_Pos(int y_Pos) {
		this.y_Pos = y_Pos;
	}

	public Set<Location> getLocations() {
		return locations;
	}

	public void setLocations(Set<Location> locations) {
		this.locations = locations;
	}
}
