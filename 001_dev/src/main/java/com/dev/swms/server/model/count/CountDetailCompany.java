/*
 * Narrows a CountPlan detail to one company, held as a Structure.
 */
package com.dev.swms.server.model.count;

import com.dev.swms.server.model.base.Structure;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class CountDetailCompany extends CountDetail {

	private Structure company;		//盘点定义的适用范围货主

	public CountDetailCompany() {
		super();
	}

	public Structure getCompany() {
		return company;
	}

	public void setCompany(Structure company) {
		this.company = company;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof CountDetailCompany)) {
			return false;
		}
		CountDetailCompany castOther = (CountDetailCompany) other;
		// Two company details match only when the inherited plan check passes and the companies
		// are equal; hashCode folds in the same two parts, so equal objects hash alike.
		return new EqualsBuilder().appendSuper(super.equals(other)).append(this.company, castOther.getCompany())
				.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().appendSuper(super.hashCode()).append(company).toHashCode();
	}

}
