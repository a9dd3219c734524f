/*
 * Persistent header of a shipment plan, holding its identification, status, and creation and
 * discharge stamps as plain get/set properties with no checks. equals and hashCode both use code
 * plus warehouse, so one code can appear in different warehouses as distinct plans.
 */
package com.dev.swms.server.model.shipping;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.Warehouse;

import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 出货计划
 */
public class ShipmentPlan extends Entity {

	private static final long serialVersionUID = 1L;

	private String code; // 计划单号
	private Warehouse warehouse;
	/**
	 * A free string; nothing in this class limits it to the values named beside it.
	 */
	private String status; // OPEN, DISCHARGEOVER
	private String operator; // 制单人
	private Date operatorDate; // 制单日期
	private String dischargeMan; // 卸货人
	private Date dischargeTime; // 卸货时间

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public Date getOperatorDate() {
		return operatorDate;
	}

	public void setOperatorDate(Date operatorDate) {
		this.operatorDate = operatorDate;
	}

	public String getDischargeMan() {
		return dischargeMan;
	}

	public void setDischargeMan(String dischargeMan) {
		this.dischargeMan = dischargeMan;
	}

	public Date getDischargeTime() {
		return dischargeTime;
	}

	public void setDischargeTime(Date dischargeTime) {
		this.dischargeTime = dischargeTime;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ShipmentPlan)) {
			return false;
		}
		ShipmentPlan castOther = (ShipmentPlan) other;
		// Identity is code plus warehouse, matching hashCode below; changing either while the plan
		// is in a hash-based collection leaves it filed under its old hash.
		return new EqualsBuilder().append(code, castOther.getCode()).append(warehouse, castOther.getWarehouse()).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(code).append(warehouse).toHashCode();
	}
}
