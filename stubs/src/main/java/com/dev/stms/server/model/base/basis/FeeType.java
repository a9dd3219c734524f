/* Stand-in for the transport system's class com.dev.stms.server.model.base.basis.FeeType (not available):
 * a kind of fee with its tax rate (percent), with the members this project uses. */
package com.dev.stms.server.model.base.basis;

import com.dev.energy.server.model.Entity;

public class FeeType extends Entity {

	private String name;
	private double taxRate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getTaxRate() {
		return taxRate;
	}

	public void setTaxRate(double taxRate) {
		this.taxRate = taxRate;
	}
}
