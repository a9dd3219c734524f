/* Stand-in for the transport system's product of an order line (its real class is not available):
 * code, owner (customer) and package unit, as DefaultInterfaceLogManager reads them. */
package com.dev.stms.server.model.base.basis;

import com.dev.energy.server.model.Entity;
import com.dev.stms.server.model.base.organization.Organization;

public class Product extends Entity {

	private String code;
	private Organization customer;
	private PackageUnit packageUnit;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Organization getCustomer() {
		return customer;
	}

	public void setCustomer(Organization customer) {
		this.customer = customer;
	}

	public PackageUnit getPackageUnit() {
		return packageUnit;
	}

	public void setPackageUnit(PackageUnit packageUnit) {
		this.packageUnit = packageUnit;
	}
}
