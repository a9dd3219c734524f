/*
 * One entry of a CompanyTransRule's details set, identified by its parent rule and itemCode1 only.
 */
package com.dev.swms.server.model.rules;

import com.dev.energy.server.model.Entity;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class CompanyTransRuleDetail extends Entity{
	
	private CompanyTransRule companyTransRule ;
	
	/**
	 * itemCode1的货品可以转为itemCode2
	 */
	private String itemCode1 ;
	
	/**
	 * itemCode1的货品可以转为itemCode2
	 */
	private String itemCode2 ;

	@Override
	public int hashCode() {
		// Hashes the parent through CompanyTransRule.hashCode, which reads only warehouse and the
		// two companies, never the details set.
		return new HashCodeBuilder().append(companyTransRule).append(itemCode1).toHashCode();
	}
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof CompanyTransRuleDetail)){
			return false;
		}
		CompanyTransRuleDetail o = (CompanyTransRuleDetail)obj;
		// itemCode2 is left out, so under one rule two details with the same itemCode1 are equal
		// whatever their targets, and a Set keeps only one of them.
		return new EqualsBuilder().append(companyTransRule, o.companyTransRule).append(itemCode1, o.itemCode1).isEquals();
	}
	
	
	public CompanyTransRule getCompanyTransRule() {
		return companyTransRule;
	}
	public void setCompanyTransRule(CompanyTransRule companyTransRule) {
		this.companyTransRule = companyTransRule;
	}
	public String getItemCode1() {
		return itemCode1;
	}
	public void setItemCode1(String itemCode1) {
		this.itemCode1 = itemCode1;
	}
	public String getItemCode2() {
		return itemCode2;
	}
	public void setItemCode2(String itemCode2) {
		this.itemCode2 = itemCode2;
	}
	
}
