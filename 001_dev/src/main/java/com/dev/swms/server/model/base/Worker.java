/*
 * Worker record that links a code and name to a warehouse, an area held in the zone field, and a
 * system user, with a type, a description and a disabled flag. As in WarehouseArea, identity is
 * warehouse plus code, so for equals and hashCode a code need only be unique within one warehouse.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.Entity;
import com.dev.energy.server.model.security.User;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 作业人员
 */
public class Worker extends Entity {

	private static final long serialVersionUID = 3309154870728466352L;

	private Warehouse warehouse;
	private String code;
	private String name;
	/**
	 * Free-form string; nothing in this class checks its value.
	 */
	private String type;
	/** 所属库区 */
	private WarehouseArea zone;
	/** 对应的系统用户 */
	private User user;
	private String description;
	private boolean disabled = false;

	protected Worker() {
	}

	public int hashCode() {
		// Zone and user are left out of the hash. Reassigning a worker's area or user keeps its
		// hash unchanged; only a change of warehouse or code alters it.
		return new HashCodeBuilder().append(this.warehouse).append(this.code).toHashCode();
	}

	public boolean equals(Object other) {
		if (!(other instanceof Worker)) return false;
		Worker castOther = (Worker) other;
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

	public WarehouseArea getZone() {
		return zone;
	}

	public void setZone(WarehouseArea zone) {
		this.zone = zone;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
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
}
