/*
 * Holds one temperature reading taken in a warehouse zone at a recorded time.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.Entity;

import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ZoneTemperatureLog extends Entity {

	private static final long serialVersionUID = -2447504168151688775L;
	private WarehouseArea zone;
	private Date recordTime;
	/**
	 * A primitive double, so an unset reading is 0.0 rather than null.
	 */
	private double temperature;

	public WarehouseArea getZone() {
		return zone;
	}

	public void setZone(WarehouseArea zone) {
		this.zone = zone;
	}

	public Date getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(Date recordTime) {
		this.recordTime = recordTime;
	}

	public double getTemperature() {
		return temperature;
	}

	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}

	/**
	 * Identity is zone plus recordTime, and temperature is ignored. Two readings for the same zone
	 * and instant are equal even with different values, and a set keeps only one of them.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ZoneTemperatureLog))
			return false;
		ZoneTemperatureLog castOther = (ZoneTemperatureLog) other;
		return new EqualsBuilder().append(this.zone, castOther.zone).append(this.recordTime, castOther.recordTime)
				.isEquals();
	}

	/**
	 * Built from the same two fields as equals, so equal logs hash alike. EqualsBuilder and
	 * HashCodeBuilder accept a null zone or time without failing.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(this.zone).append(this.recordTime).toHashCode();
	}

}
