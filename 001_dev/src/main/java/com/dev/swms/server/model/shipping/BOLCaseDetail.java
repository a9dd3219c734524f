/*
 * Records, per bill of lading and box model, how many cases were shipped, signed for and brought
 * back, each as a whole-number long, plus a ship-to name. Equality and hash use only the bill and
 * the box model, so the counts never affect identity. A hash set keeps at most one row per bill
 * and box model.
 */
package com.dev.swms.server.model.shipping;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.BoxModel;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class BOLCaseDetail extends Entity {
	private static final long serialVersionUID = 900451346697637575L;

	private BOL bol;

	private BoxModel boxModel;

	private long shipQuantity;

	private long signQuantity;

	private long backQuantity;

	private String shipToName;

	public String getShipToName() {
		return shipToName;
	}

	public void setShipToName(String shipToName) {
		this.shipToName = shipToName;
	}

	/**
	 * Depends on BOL's hash, which follows the bill's warehouse and code, so set those before
	 * adding rows to a hash set.
	 */
	public int hashCode() {
		return new HashCodeBuilder().append(this.bol).append(this.boxModel).toHashCode();
	}

	public boolean equals(Object other) {
		if ((other instanceof BOLCaseDetail) == false)
			return false;
		BOLCaseDetail castOther = (BOLCaseDetail) other;
		return new EqualsBuilder().append(this.bol, castOther.bol).append(this.boxModel, castOther.boxModel).isEquals();
	}

	public long getBackQuantity() {
		return backQuantity;
	}

	public void setBackQuantity(long backQuantity) {
		this.backQuantity = backQuantity;
	}

	public BOL getBol() {
		return bol;
	}

	public void setBol(BOL bol) {
		this.bol = bol;
	}

	public BoxModel getBoxModel() {
		return boxModel;
	}

	public void setBoxModel(BoxModel boxModel) {
		this.boxModel = boxModel;
	}

	public long getShipQuantity() {
		return shipQuantity;
	}

	public void setShipQuantity(long shipQuantity) {
		this.shipQuantity = shipQuantity;
	}

	public long getSignQuantity() {
		return signQuantity;
	}

	public void setSignQuantity(long signQuantity) {
		this.signQuantity = signQuantity;
	}
}
