/*
 * Persistent record of one failed inspection of a shipment plan detail, noting who checked, when
 * and why, and who created the record; it has only get/set properties, and equality uses the
 * detail plus createTime.
 */
package com.dev.swms.server.model.shipping;

import com.dev.energy.server.model.Entity;

import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 出货计划明细的查验不通过记录
 */
public class CheckDetail extends Entity {

	private static final long serialVersionUID = 1L;

	private ShipmentPlanDetail shipmentPlanDetail;
	private Date checkTime; // 查验时间
	private String checkMan; // 查验人
	private String reason; // 原因
	private Date createTime;
	private String createMan;

	public ShipmentPlanDetail getShipmentPlanDetail() {
		return shipmentPlanDetail;
	}

	public void setShipmentPlanDetail(ShipmentPlanDetail shipmentPlanDetail) {
		this.shipmentPlanDetail = shipmentPlanDetail;
	}

	public Date getCheckTime() {
		return checkTime;
	}

	public void setCheckTime(Date checkTime) {
		this.checkTime = checkTime;
	}

	public String getCheckMan() {
		return checkMan;
	}

	public void setCheckMan(String checkMan) {
		this.checkMan = checkMan;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getCreateMan() {
		return createMan;
	}

	public void setCreateMan(String createMan) {
		this.createMan = createMan;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof CheckDetail)) {
			return false;
		}
		CheckDetail castOther = (CheckDetail) other;
		// EqualsBuilder treats two nulls as equal, so two unsaved records for the same detail
		// whose createTime is still null compare equal and one would be dropped from a HashSet;
		// setting createTime keeps them distinct.
		return new EqualsBuilder().append(shipmentPlanDetail, castOther.getShipmentPlanDetail()).append(createTime, castOther.getCreateTime()).isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields as equals, keeping the two consistent.
		return new HashCodeBuilder().append(shipmentPlanDetail).append(createTime).toHashCode();
	}
}
