/*
 * Pairs a customer Structure with a company Structure and records, through two flags that both
 * start false, whether the customer acts as a customer, a supplier, or both toward that company.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.Entity;

public class CustomerToComp extends Entity {
	private Structure customer;
	private Structure company;

	/**
	 * Both flags may be true at once; nothing here keeps them exclusive.
	 */
	private boolean beCustomer = false;
	private boolean beSupplier = false;
	
	public boolean isBeCustomer() {
		return beCustomer;
	}

	public void setBeCustomer(boolean beCustomer) {
		this.beCustomer = beCustomer;
	}

	public boolean isBeSupplier() {
		return beSupplier;
	}

	public void setBeSupplier(boolean beSupplier) {
		this.beSupplier = beSupplier;
	}

	@Override
	public boolean equals(Object other) {
		return false;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	public Structure getCustomer() {
		return customer;
	}

	public void setCustomer(Structure customer) {
		this.customer = customer;
	}

	public Structure getCompany() {
		return company;
	}

	public void setCompany(Structure company) {
		this.company = company;
	}

}
