/*
 * Holds one row per warehouse, company and ABC type string: a rate starting at 0, a cycle length
 * in days, a line number and a cage flag. Only warehouse, company and abcType define identity, so
 * the other fields can change without moving an instance within a hash-based set.
 */
package com.dev.swms.server.model.rules;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class  AbcTypeCountRule extends Entity {

	private static final long serialVersionUID = 5041114631999457150L;
	
	private Warehouse warehouse;
	
	/**
	 * 所属货主
	 */
	private Structure company;
	
	/**
	 * lineNo is a boxed Integer with no initial value, so it stays null until set.
	 */
	private Integer lineNo;
	
	/**
	 * 百分比
	 */
	private Double rate = 0d;
	
	/**
	 * abc类型
	 */
	private String abcType;
	
	/**
	 * 盘点周期
	 */
	private int cycleDay;
	
	/**
	 * 是否笼车
	 */
	private boolean beCage = false;
	
	@Override
	public boolean equals(Object obj) {
		// A null argument fails the instanceof test, so equals(null) returns false before any
		// cast.
		if(!(obj instanceof AbcTypeCountRule)){
			return false;
		}
		AbcTypeCountRule o = (AbcTypeCountRule)obj;
		// Each key field compares through its own equals. Two rules whose three keys are all null
		// count as equal. Rate, cycleDay, lineNo and beCage are ignored.
		return new EqualsBuilder().append(warehouse, o.warehouse).append(company, o.company).append(abcType, o.abcType).isEquals();
	}

	@Override
	public int hashCode() {
		// Appends the same three fields in the same order as equals, so equal rules always give
		// the same hash.
		return new HashCodeBuilder().append(warehouse).append(company).append(abcType).toHashCode();
	}
	
	public Structure getCompany() {
		return company;
	}
	public void setCompany(Structure company) {
		this.company = company;
	}
	public boolean isBeCage() {
		return beCage;
	}
	public void setBeCage(boolean beCage) {
		this.beCage = beCage;
	}
	public Integer getLineNo() {
		return lineNo;
	}
	public void setLineNo(Integer lineNo) {
		this.lineNo = lineNo;
	}
	public Double getRate() {
		return rate;
	}
	public void setRate(Double rate) {
		this.rate = rate;
	}
	
	public String getAbcType() {
		return abcType;
	}

	public void setAbcType(String abcType) {
		this.abcType = abcType;
	}

	public int getCycleDay() {
		return cycleDay;
	}
	
	public void setCycleDay(int cycleDay) {
		this.cycleDay = cycleDay;
	}
	public Warehouse getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	
}
