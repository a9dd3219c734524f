/* Stand-in for the transport system's class com.dev.stms.server.model.shipment.Shipment (not available):
 * a vehicle's trip, with the members this project uses. */
package com.dev.stms.server.model.shipment;

import java.util.Date;

import com.dev.energy.server.model.Entity;
import com.dev.stms.server.model.base.organization.Organization;

public class Shipment extends Entity {

	private String code;
	private Organization carrier;
	/** 车牌 */
	private String license;
	private String driverName;
	private Date dispatchTime;
	private Date arriveWHTime;
	private Date leaveWHTime;
	private Date leaveTime;
	private Date arriveTime;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Organization getCarrier() {
		return carrier;
	}

	public void setCarrier(Organization carrier) {
		this.carrier = carrier;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public Date getDispatchTime() {
		return dispatchTime;
	}

	public void setDispatchTime(Date dispatchTime) {
		this.dispatchTime = dispatchTime;
	}

	public Date getArriveWHTime() {
		return arriveWHTime;
	}

	public void setArriveWHTime(Date arriveWHTime) {
		this.arriveWHTime = arriveWHTime;
	}

	public Date getLeaveWHTime() {
		return leaveWHTime;
	}

	public void setLeaveWHTime(Date leaveWHTime) {
		this.leaveWHTime = leaveWHTime;
	}

	public Date getLeaveTime() {
		return leaveTime;
	}

	public void setLeaveTime(Date leaveTime) {
		this.leaveTime = leaveTime;
	}

	public Date getArriveTime() {
		return arriveTime;
	}

	public void setArriveTime(Date arriveTime) {
		this.arriveTime = arriveTime;
	}
}
