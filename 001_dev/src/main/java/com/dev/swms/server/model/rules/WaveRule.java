/*
 * Holds one wave rule for a warehouse. It records the rule's code, a work model from WorkModel, a
 * time window for generating work and an order time window with a date type. It also keeps a sort
 * order, a shipment method, company and customer group strings, and a string of wave parameters.
 * All times and groups are stored as plain strings, and nothing here parses or checks them. Two
 * rules are equal when warehouse and waveCode match, and hashCode uses the same two fields.
 */
package com.dev.swms.server.model.rules;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.Warehouse;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class WaveRule extends Entity {
	
	private static final long serialVersionUID = -6950533740134126239L;
	
	/**
	 * Day, week and month codes, stored as plain strings compared by value.
	 */
	public static final String DAY_TYPE = "DAY_TYPE";
	
	public static final String WEEK_TYPE = "WEEK_TYPE";
	
	public static final String MONTH_TYPE = "MONTH_TYPE";

	/**
	 * 仓库
	 */
	private Warehouse warehouse;
	
	/**
	 * 波次编码
	 */
	private String waveCode;
	
	/**
	 * 工作模式
	 * @see WorkModel
	 */
	private String workModel;
	
	/**
	 * 作业生成起始时间
	 */
	private String startTime;
	
	/**
	 * 作业生成结束时间
	 */
	private String endTime;
	
	/**
	 * 日期类型
	 */
	private String dateType;
	
	/**
	 * 订单时效的起始时间
	 */
	private String orderStartTime;
	
	/**
	 * 订单时效的结束时间
	 */
	private String orderEndTime;
	
	/**
	 * 波次规则的顺序
	 */
	private Long sortIndex;
	
	
	/**
	 * 配送方式
	 */
	private String shipmentMethod;
	
	
	/**
	 * 公司分组
	 */
	private String companyGroupStr;
	
	/**
	 * 客户分组
	 */
	private String customerGroupStr;
	
	
	/**
	 * 波次生成的参数
	 */
	private String waveRules;
	
	
	/***
	 * 描述
	 */
	private String description;

	
	
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setOrderEndTime(String orderEndTime) {
		this.orderEndTime = orderEndTime;
	}

	public void setOrderStartTime(String orderStartTime) {
		this.orderStartTime = orderStartTime;
	}

	/**
	 * Matches equals by hashing only warehouse and waveCode; changing either after a rule is put
	 * in a hash set or map changes its hash and hides it there.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(warehouse)
									.append(waveCode).toHashCode();
	}
	
	/**
	 * Rules with the same code in the same warehouse are equal whatever their times or groups, and
	 * nulls on both sides count as equal.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof WaveRule)) {
			return false;
		}
		WaveRule castOther = (WaveRule) other;
		return new EqualsBuilder().append(warehouse, castOther.warehouse)
								  .append(waveCode, castOther.waveCode).isEquals();
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	public String getWaveCode() {
		return waveCode;
	}

	public void setWaveCode(String waveCode) {
		this.waveCode = waveCode;
	}

	public String getWaveRules() {
		return waveRules;
	}

	public void setWaveRules(String waveRules) {
		this.waveRules = waveRules;
	}

	public String getWorkModel() {
		return workModel;
	}

	public void setWorkModel(String workModel) {
		this.workModel = workModel;
	}

	public String getCompanyGroupStr() {
		return companyGroupStr;
	}

	public void setCompanyGroupStr(String companyGroupStr) {
		this.companyGroupStr = companyGroupStr;
	}

	public String getCustomerGroupStr() {
		return customerGroupStr;
	}

	public void setCustomerGroupStr(String customerGroupStr) {
		this.customerGroupStr = customerGroupStr;
	}

	public String getDateType() {
		return dateType;
	}

	public void setDateType(String dateType) {
		this.dateType = dateType;
	}

	public String getOrderEndTime() {
		return orderEndTime;
	}

	public String getOrderStartTime() {
		return orderStartTime;
	}

	public String getShipmentMethod() {
		return shipmentMethod;
	}

	public void setShipmentMethod(String shipmentMethod) {
		this.shipmentMethod = shipmentMethod;
	}

	/**
	 * A boxed Long, so it can be null, unlike the int sortIndex on the pick and put rules.
	 */
	public Long getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(Long sortIndex) {
		this.sortIndex = sortIndex;
	}

}
