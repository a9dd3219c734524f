/*
 * Ties a count-plan detail row to its owning CountPlan; equality and hash use only that plan,
 * which itself compares by warehouse and code, so two details of one plan are equal unless a
 * subclass adds fields.
 */
package com.dev.swms.server.model.count;

import com.dev.energy.server.model.Entity;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class CountDetail extends Entity {

	private CountPlan countPlan;

	public CountDetail() {
		super();
	}

	public CountPlan getCountPlan() {
		return countPlan;
	}

	public void setCountPlan(CountPlan countPlan) {
		this.countPlan = countPlan;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof CountDetail)) {
			return false;
		}
		CountDetail castOther = (CountDetail) other;
		return new EqualsBuilder().append(this.countPlan, castOther.getCountPlan()).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(countPlan).toHashCode();
	}

}
