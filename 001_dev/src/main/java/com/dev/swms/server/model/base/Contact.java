/*
 * Value holding a linkman, phone, fax and email as strings. It can be built empty and filled
 * through setters, or built in one step with the four-argument constructor, whose argument order
 * matches the fields. Nothing is checked or normalised, so any field may be null.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.DomainModel;

/**
 * 联系方式(值对象)
 */
public class Contact extends DomainModel {

	private static final long serialVersionUID = 4431875060317952817L;

	private String linkman;
	private String phone;
	private String fax;
	private String email;

	public Contact() {
	}

	public Contact(String linkman, String phone, String fax, String email) {
		this.linkman = linkman;
		this.phone = phone;
		this.fax = fax;
		this.email = email;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
