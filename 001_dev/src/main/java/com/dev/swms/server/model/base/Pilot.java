/*
 * Entity for a driver with a code, a name and a disabled flag that starts false; equals and
 * hashCode use the code alone. The constructor is protected, so code outside the package and its
 * subclasses cannot create a pilot with new.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.Entity;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 司机
 */
public class Pilot extends Entity {

	private static final long serialVersionUID = 5813092746610385472L;

	private String code;
	private String name;
	private boolean disabled = false;

	protected Pilot() {
	}

	public int hashCode() {
		return new HashCodeBuilder().append(this.code).toHashCode();
	}

	public boolean equals(Object other) {
		if (!(other instanceof Pilot)) return false;
		Pilot castOther = (Pilot) other;
		// Two pilots with null codes compare equal, and changing a code after the pilot is placed
		// in a hash set leaves it under the wrong hash.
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
