/*
 * Entity for a town with a code, a name and a disabled flag; equals and hashCode use only the
 * code, so the name and disabled flag do not affect identity. The protected constructor stops code
 * outside the package and its subclasses from calling new.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.Entity;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 城镇
 */
public class Town extends Entity {

	private static final long serialVersionUID = 1698427305517283941L;

	private String code;
	private String name;
	private boolean disabled = false;

	protected Town() {
	}

	public int hashCode() {
		return new HashCodeBuilder().append(this.code).toHashCode();
	}

	public boolean equals(Object other) {
		if (!(other instanceof Town)) return false;
		Town castOther = (Town) other;
		// Two towns whose codes are both null compare equal.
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
