/*
 * Link entity that pairs a security group with a warehouse and adds a free-text description;
 * Warehouse keeps a set of these links. Identity is the pair of group and warehouse, each compared
 * and hashed through its own equals and hashCode. A second link with the same pair therefore
 * counts as a duplicate in a HashSet even if its description differs.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.Entity;
import com.dev.energy.server.model.security.Group;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 用户组可操作的仓库
 */
public class UserGroupWarehouse extends Entity {

	private static final long serialVersionUID = -1960843573014285217L;

	private Group userGroup;
	private Warehouse warehouse;
	private String description;

	/**
	 * No-argument constructor is protected, so outside code builds links through the
	 * three-argument constructor.
	 */
	protected UserGroupWarehouse() {
	}

	public UserGroupWarehouse(Group userGroup, Warehouse warehouse, String description) {
		this.userGroup = userGroup;
		this.warehouse = warehouse;
		this.description = description;
	}

	public int hashCode() {
		return new HashCodeBuilder().append(this.userGroup).append(this.warehouse).toHashCode();
	}

	public boolean equals(Object other) {
		if (!(other instanceof UserGroupWarehouse)) return false;
		UserGroupWarehouse castOther = (UserGroupWarehouse) other;
		return new EqualsBuilder()
			.append(this.userGroup, castOther.getUserGroup())
			.append(this.warehouse, castOther.getWarehouse())
			.isEquals();
	}

	public Group getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(Group userGroup) {
		this.userGroup = userGroup;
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
}
