/*
 * Links a transport site to a company Structure. Two links are equal when both ends are equal,
 * each end compared by its own equals.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.Entity;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class TransSiteToComp extends Entity {
	
	private static final long serialVersionUID = 5986360243172469482L;

	private TransSite transSite;
	private Structure company;
	
	/**
	 * Reads the other link's fields directly rather than through getters. Because Structure
	 * compares by code only, two companies that share a code count as the same end.
	 */
	public boolean equals(Object other) {
		if(!(other instanceof TransSiteToComp))
			return false;
		TransSiteToComp castOther = (TransSiteToComp) other;
		return new EqualsBuilder()
			.append(this.transSite, castOther.transSite)
			.append(this.company, castOther.company)
			.isEquals();
	}
	
	/**
	 * Hashes the same two fields that equals compares, so equal links hash alike.
	 */
	public int hashCode() {
		return new HashCodeBuilder().append(transSite).append(company).toHashCode();
	}
	
	public TransSite getTransSite() {
		return transSite;
	}
	public void setTransSite(TransSite transSite) {
		this.transSite = transSite;
	}
	public Structure getCompany() {
		return company;
	}
	public void setCompany(Structure company) {
		this.company = company;
	}


}
