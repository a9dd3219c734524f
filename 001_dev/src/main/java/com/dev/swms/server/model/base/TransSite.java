/*
 * Entity for a transport site that equals and hashCode identify by code alone, with a name and a
 * disabled flag that starts false. The constructor is protected, so instances cannot be made with
 * new outside the package or subclasses.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.Entity;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 运输站点(起运地、目的地)
 */
public class TransSite extends Entity {

	private static final long serialVersionUID = -4120763583196621307L;

	private String code;
	private String name;
	private boolean disabled = false;

	protected TransSite() {
	}

	public int hashCode() {
		return new HashCodeBuilder().append(this.code).toHashCode();
	}

	public boolean equals(Object other) {
		if (!(other instanceof TransSite)) return false;
		TransSite castOther = (TransSite) other;
		// Null codes on both sides compare equal, and changing the code while a site is in a hash
		// set leaves it under its old hash.
		return new EqualsBuilder().append(this.code, castOther.getCode()).isEquals();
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

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
}
