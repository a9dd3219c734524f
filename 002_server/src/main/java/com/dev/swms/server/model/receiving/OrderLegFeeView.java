/*
 * Holds one row of per-order leg data: order id, leg count, license, carrier name, leg fee and
 * sPayFee, as plain properties with no logic. The accessors follow the field names exactly,
 * including getsPayFee and setsPayFee for sPayFee.
 */
package com.dev.swms.server.model.receiving;

import com.dev.energy.server.model.Entity;

public class OrderLegFeeView extends Entity{

	private Long ohId;
	
	private int legCount;
	
	private String license;
	
	private String carrierName;
	
	private double legFee;
	
	private double sPayFee;

	public Long getOhId() {
		return ohId;
	}

	public void setOhId(Long ohId) {
		this.ohId = ohId;
	}

	public int getLegCount() {
		return legCount;
	}

	public void setLegCount(int legCount) {
		this.legCount = legCount;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getCarrierName() {
		return carrierName;
	}

	public void setCarrierName(String carrierName) {
		this.carrierName = carrierName;
	}

	public double getLegFee() {
		return legFee;
	}

	public void setLegFee(double legFee) {
		this.legFee = legFee;
	}

	public double getsPayFee() {
		return sPayFee;
	}

	public void setsPayFee(double sPayFee) {
		this.sPayFee = sPayFee;
	}
}
