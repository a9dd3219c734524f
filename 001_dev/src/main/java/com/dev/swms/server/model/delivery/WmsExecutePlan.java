/*
 * An execution order for one line of a delivery plan. It records the warehouse, work groups,
 * station, dates, totals, pick ticket and status, and owns a set of ExecutePlanDetail lines. Its
 * identity is code plus warehouse. addDetail and removeDetail keep the link between plan and lines
 * consistent on both sides. The totals are not updated by the setters or by addDetail;
 * updateDetailQuantity must be called after the lines change to recompute them.
 */
package com.dev.swms.server.model.delivery;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.Warehouse;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class WmsExecutePlan extends Entity {

	private static final long serialVersionUID = 1L;

	private String code; // 顺卡单
	private DeliveryPlan deliveryPlan; // 物流计划
	private int lineNo; // 行号（物流计划）
	private Warehouse warehouse; // 项目仓库
	private String warehouseWork; // 仓库工段
	private String workGroup; // 生产工段
	private String station; // 工位
	/**
	 * Defaults to the moment the object is constructed, as does planDate below.
	 */
	private Date crateDate = new Date(); // 开单日期
	private Date planDate = new Date(); // 期望达到日期
	/**
	 * Starts at zero; updateDetailQuantity overwrites both totals with sums over the details.
	 */
	private double expectedQuantity = 0D; // 数量
	private double quantity = 0D; // 实际数量
	private String pickTicket; // 取料单
	private String status = ExecutePlantStatus.OPEN; // 状态
	private String description; // 描述

	/**
	 * A HashSet that uses ExecutePlanDetail's equality, so within one plan each line number is
	 * kept once and a second detail with the same lineNo is not added.
	 */
	private Set<ExecutePlanDetail> details = new HashSet<>();

	/**
	 * Only code and warehouse matter; two plans with a null code and a null warehouse compare
	 * equal.
	 */
	public boolean equals(Object other) {
		if (! (other instanceof WmsExecutePlan)) {
			return false;
		}
		WmsExecutePlan castOther = (WmsExecutePlan) other;
		return new EqualsBuilder().append(this.code, castOther.getCode())
				.append(this.warehouse, castOther.getWarehouse()).isEquals();
	}

	/**
	 * Every detail's hash includes this value. Changing code or warehouse after details are in the
	 * set moves their hashes, so remove and contains then miss them.
	 */
	public int hashCode() {
		return new HashCodeBuilder().append(this.code).append(this.warehouse).toHashCode();
	}

	public double getExpectedQuantity() {
		return expectedQuantity;
	}

	public void setExpectedQuantity(double expectedQuantity) {
		this.expectedQuantity = expectedQuantity;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public DeliveryPlan getDeliveryPlan() {
		return deliveryPlan;
	}

	public void setDeliveryPlan(DeliveryPlan deliveryPlan) {
		this.deliveryPlan = deliveryPlan;
	}

	public int getLineNo() {
		return lineNo;
	}

	public void setLineNo(int lineNo) {
		this.lineNo = lineNo;
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	public String getWarehouseWork() {
		return warehouseWork;
	}

	public void setWarehouseWork(String warehouseWork) {
		this.warehouseWork = warehouseWork;
	}

	public String getWorkGroup() {
		return workGroup;
	}

	public void setWorkGroup(String workGroup) {
		this.workGroup = workGroup;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public Date getCrateDate() {
		return crateDate;
	}

	public void setCrateDate(Date crateDate) {
		this.crateDate = crateDate;
	}

	public Date getPlanDate() {
		return planDate;
	}

	public void setPlanDate(Date planDate) {
		this.planDate = planDate;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public String getPickTicket() {
		return pickTicket;
	}

	public void setPickTicket(String pickTicket) {
		this.pickTicket = pickTicket;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Set<ExecutePlanDetail> getDetails() {
		return details;
	}

	/**
	 * Replaces the set wholesale without setting each detail's back-reference, unlike addDetail.
	 */
	public void setDetails(Set<ExecutePlanDetail> details) {
		this.details = details;
	}

	/**
	 * The back-reference is set before adding so the detail is hashed with this plan already in
	 * place. Adding first would file it under the hash for a null plan.
	 */
	public void addDetail(ExecutePlanDetail detail) {
		detail.setExecutePlan(this);
		this.details.add(detail);
	}

	/**
	 * Removal must come before clearing the link, because the set finds the entry by a hash that
	 * includes this plan. Clearing first changes the hash and the remove misses.
	 */
	public void removeDetail(ExecutePlanDetail detail) {
		this.details.remove(detail);
		detail.setExecutePlan(null);
	}

	/**
	 * Sums both quantities over all details and overwrites the plan's totals. For example, details
	 * with expected 10 and 5 and assigned 8 and 5 give 15 and 13. An empty set gives 0 and 0.
	 */
	public void updateDetailQuantity() {
		double expectedQuantity = 0.0;
		double quantity = 0.0;
		for (ExecutePlanDetail detail : this.details) {
			expectedQuantity += detail.getExpectedQuantity();
			quantity += detail.getQuantity();
		}
		this.expectedQuantity = expectedQuantity;
		this.quantity = quantity;
	}
}
