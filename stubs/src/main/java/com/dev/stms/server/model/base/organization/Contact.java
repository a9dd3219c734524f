/* Stand-in for the transport system's contact component of an order (its real class is not available):
 * the members DefaultInterfaceLogManager reads from Order.getFromContact()/getToContact(). */
package com.dev.stms.server.model.base.organization;

public class Contact {

	private String linkman;
	private String phone;
	private String fax;
	private String email;
	private String address;
	private String postcode;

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
