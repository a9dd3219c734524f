/*
 * Receiving batch document tied to an ASN, with a batch code and a creation date. Equality and
 * hash code use code and ASN together, so the same code under two ASNs gives two distinct
 * documents. createDate is not compared.
 */
package com.dev.swms.server.model.receiving;

import com.dev.energy.server.model.Entity;

import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 收货批次单（一次收货组生成一张）
 */
public class ReceivedDoc extends Entity {

	private static final long serialVersionUID = 1L;

	private String code; // 收货批次号
	private ASN asn;
	/**
	 * Has no default, unlike DeliveryPlan's planDate, and stays null until set.
	 */
	private Date createDate;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ASN getAsn() {
		return asn;
	}

	public void setAsn(ASN asn) {
		this.asn = asn;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ReceivedDoc)) {
			return false;
		}
		ReceivedDoc castOther = (ReceivedDoc) other;
		return new EqualsBuilder().append(code, castOther.getCode()).append(asn, castOther.getAsn()).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(code).append(asn).toHashCode();
	}
}
