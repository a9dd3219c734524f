/*
 * Ties a warehouse to an ordered pair of companies, companyA and companyB, with a canTrans flag
 * and a set of CompanyTransRuleDetail item-code mappings. Identity uses warehouse, companyA and
 * companyB only; canTrans and details do not count.
 */
package com.dev.swms.server.model.rules;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;

import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class CompanyTransRule extends Entity{
	/**
	 * 仓库
	 */
	private Warehouse warehouse ;
	
	/**
	 * 货主A
	 */
	private Structure companyA ;
	
	/**
	 * 货主B
	 */
	private Structure companyB ;
	
	/**
	 * Each detail hashes its parent rule, so set this rule's warehouse and companies before adding
	 * details to a hash-based set; changing them afterwards changes every detail's hash.
	 */
	private Set<CompanyTransRuleDetail> details;
	
	/**
	 * 是否可以转码
	 */
	private boolean canTrans = false;
	
	public Set<CompanyTransRuleDetail> getDetails() {
		return details;
	}
	public void setDetails(Set<CompanyTransRuleDetail> details) {
		this.details = details;
	}
	@Override
	public int hashCode() {
		// Leaving details out keeps CompanyTransRuleDetail.hashCode, which hashes its parent, from
		// recursing back into this set.
		return new HashCodeBuilder().append(warehouse).append(companyA).append(companyB).toHashCode();
	}
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof CompanyTransRule)){
			return false;
		}
		CompanyTransRule o = (CompanyTransRule)obj;
		// The pair is ordered: a rule with A=x and B=y does not equal one with A=y and B=x.
		return new EqualsBuilder().append(warehouse, o.warehouse).append(companyA, o.companyA).append(companyB, o.companyB).isEquals();
	}
	public Warehouse getWarehouse() {
		return warehouse;
	}
	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}
	
	public boolean isCanTrans() {
		return canTrans;
	}
	public void setCanTrans(boolean canTrans) {
		this.canTrans = canTrans;
	}
	public Structure getCompanyA() {
		return companyA;
	}
	public void setCompanyA(Structure companyA) {
		this.companyA = companyA;
	}
	public Structure getCompanyB() {
		return companyB;
	}
	public void setCompanyB(Structure companyB) {
		this.companyB = companyB;
	}
	
}
