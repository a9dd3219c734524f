/*
 * One line of a WmsExecutePlan, holding the same item, package, quantity, station, date, warehouse
 * and work-group fields as a delivery plan line, minus the slot. It is identified by its owning
 * execute plan plus its line number. The owning plan keeps these lines in a HashSet, so that pair
 * decides both set membership and duplicates.
 */
package com.dev.swms.server.model.delivery;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.PackageUnit;

import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ExecutePlanDetail extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * Back-reference kept by WmsExecutePlan.addDetail and removeDetail; it feeds equals and
	 * hashCode.
	 */
	private WmsExecutePlan executePlan;
	private int lineNo;
	private String project; // 项目
	private Item item; // 物料
	private PackageUnit packageUnit; // 包装单位
	private double expectedQuantity; // 下单数量
	private double quantity; // 分派数量
	private String station; // 工位
	private Date planDate; // 预计到达时间
	private String warehouse; // 入库库房
	private String workGroup; // 工段
	private String description; // 描述

	/**
	 * Equal when the plans are equal and the line numbers match. Plan equality is WmsExecutePlan's
	 * code plus warehouse, so lines from two distinct plan objects that share a code and warehouse
	 * still compare equal.
	 */
	public boolean equals(Object other) {
		if (! (other instanceof ExecutePlanDetail)) {
			return false;
		}
		ExecutePlanDetail castOther = (ExecutePlanDetail) other;
		return new EqualsBuilder().append(this.executePlan, castOther.getExecutePlan())
				.append(this.lineNo, castOther.getLineNo()).isEquals();
	}

	/**
	 * Calls the plan's hashCode, which uses only code and warehouse and not the details, so
	 * hashing a detail does not recurse back through the set.
	 */
	public int hashCode() {
		return new HashCodeBuilder().append(this.executePlan).append(this.lineNo).toHashCode();
	}

	public WmsExecutePlan getExecutePlan() {
		return executePlan;
	}

	/**
	 * Changes this detail's hash; clear it only after taking the detail out of any hash set, as
	 * removeDetail does.
	 */
	public void setExecutePlan(WmsExecutePlan executePlan) {
		this.executePlan = executePlan;
	}

	public int getLineNo() {
		return lineNo;
	}

	public void setLineNo(int lineNo) {
		this.lineNo = lineNo;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public PackageUnit getPackageUnit() {
		return packageUnit;
	}

	public void setPackageUnit(PackageUnit packageUnit) {
		this.packageUnit = packageUnit;
	}

	public double getExpectedQuantity() {
		return expectedQuantity;
	}

	public void setExpectedQuantity(double expectedQuantity) {
		this.expectedQuantity = expectedQuantity;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public Date getPlanDate() {
		return planDate;
	}

	public void setPlanDate(Date planDate) {
		this.planDate = planDate;
	}

	public String getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(String warehouse) {
		this.warehouse = warehouse;
	}

	public String getWorkGroup() {
		return workGroup;
	}

	public void setWorkGroup(String workGroup) {
		this.workGroup = workGroup;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
