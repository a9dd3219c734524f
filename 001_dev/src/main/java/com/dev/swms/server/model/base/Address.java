/*
 * Value holding an address line and a postcode; it can be built empty or with both strings at
 * once, and the setters can change either field later.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.DomainModel;

/**
 * 地址(值对象)
 */
public class Address extends DomainModel {

	private static final long serialVersionUID = -2218394672613548920L;

	private String address;
	private String postcode;

	public Address() {
	}

	public Address(String address, String postcode) {
		this.address = address;
		this.postcode = postcode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}
}
