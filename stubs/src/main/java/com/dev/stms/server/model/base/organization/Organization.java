/* Stand-in for the transport system's class com.dev.stms.server.model.base.organization.Organization (not available):
 * a party of the transport system (consignor, contractor, carrier, receiver, contract balance), with the members this project uses. */
package com.dev.stms.server.model.base.organization;

import com.dev.energy.server.model.Entity;

public class Organization extends Entity {

	private String code;

	/** 计费周期, e.g. DAY_SHIPMEN */
	private String feeUnit;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getFeeUnit() {
		return feeUnit;
	}

	public void setFeeUnit(String feeUnit) {
		this.feeUnit = feeUnit;
	}
}
