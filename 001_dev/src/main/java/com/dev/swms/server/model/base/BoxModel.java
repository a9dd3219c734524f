/*
 * Entity for a box type within a warehouse, with a code, name, type string, volume, weight and
 * disabled flag. equals and hashCode use only the warehouse and code pair, so two boxes with the
 * same code in different warehouses differ. Fields from Entity play no part in that identity.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.Entity;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 箱型(周转箱、笼车等)
 */
public class BoxModel extends Entity {

	private static final long serialVersionUID = -7316658342009417326L;

	private Warehouse warehouse;
	private String code;
	private String name;
	/** 见BoxModelType */
	private String type;
	private double volume;
	private double weight;
	/**
	 * New boxes start enabled.
	 */
	private boolean disabled = false;

	public BoxModel() {
	}

	public int hashCode() {
		// Uses the same two fields as equals, in the same order, so equal boxes hash alike;
		// changing the warehouse or code while a box sits in a hash set leaves it under its old
		// hash.
		return new HashCodeBuilder().append(this.warehouse).append(this.code).toHashCode();
	}

	public boolean equals(Object other) {
		if (!(other instanceof BoxModel)) return false;
		BoxModel castOther = (BoxModel) other;
		// Warehouse is compared with its own equals, and two boxes whose warehouse and code are
		// both null count as equal.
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
}
