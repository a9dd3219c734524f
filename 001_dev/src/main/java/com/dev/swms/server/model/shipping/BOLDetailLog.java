/*
 * Stores an entry tied to one BOLDetail with singQuantity, badQuantity and deltaQuantity values
 * and a remark, using the same quantity names as that detail. All members are plain accessors
 * apart from equals and hashCode.
 */
package com.dev.swms.server.model.shipping;

import com.dev.energy.server.model.Entity;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class BOLDetailLog extends Entity {

	private BOLDetail bolDetail;
	private double singQuantity;
	private double badQuantity;
	private double deltaQuantity;
	private String remark;

	public double getBadQuantity() {
		return badQuantity;
	}

	public void setBadQuantity(double badQuantity) {
		this.badQuantity = badQuantity;
	}

	public BOLDetail getBolDetail() {
		return bolDetail;
	}

	public void setBolDetail(BOLDetail bolDetail) {
		this.bolDetail = bolDetail;
	}

	public double getDeltaQuantity() {
		return deltaQuantity;
	}

	public void setDeltaQuantity(double deltaQuantity) {
		this.deltaQuantity = deltaQuantity;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public double getSingQuantity() {
		return singQuantity;
	}

	public void setSingQuantity(double singQuantity) {
		this.singQuantity = singQuantity;
	}

	/**
	 * Equality covers the detail and the three quantities but not remark, so entries that differ
	 * only in remark collapse to one in a hash set. Doubles are compared by bit pattern, so 0.0
	 * and -0.0 count as different.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof BOLDetailLog))
			return false;
		BOLDetailLog castOther = (BOLDetailLog) other;
		return new EqualsBuilder().append(this.bolDetail, castOther.getBolDetail())
				.append(this.singQuantity, castOther.getSingQuantity()).append(this.badQuantity, castOther.getBadQuantity())
				.append(this.deltaQuantity, castOther.getDeltaQuantity()).isEquals();
	}

	/**
	 * Follows equals field for field, so changing a quantity after insertion into a hash set
	 * leaves the entry under its old hash.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(this.bolDetail).append(this.singQuantity).append(this.badQuantity)
				.append(this.deltaQuantity).toHashCode();
	}
}
