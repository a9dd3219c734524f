/*
 * Groups shipment plan lines under one main record, holding forecast figures (preQuantity, preGw,
 * preVw, preVolume) beside recorded ones (quantity, weight, VW, volume, mawbCW), and linking to
 * its ShipmentPlan through sp. Every instance field is read and written only through direct
 * getters and setters, so no total is computed from the lines and no forecast is compared with a
 * recorded figure.
 */
package com.dev.swms.server.model.shipping;

import com.dev.energy.server.model.Entity;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ShipmentPlanMainDetail extends Entity {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts as an empty set, so getDetails cannot return null unless setDetails is given null;
	 * duplicates are judged by the equals and hashCode that ShipmentPlanDetail inherits, since it
	 * declares neither.
	 */
	private Set<ShipmentPlanDetail> details = new HashSet<ShipmentPlanDetail>();
	/**
	 * Returns the live set, so adding or removing through it changes this record, and adding a
	 * line here does not set that line's spmd.
	 */
	public Set<ShipmentPlanDetail> getDetails() {
		return details;
	}
	/**
	 * Keeps the caller's set itself rather than a copy, so later changes to that set show up here.
	 */
	public void setDetails(Set<ShipmentPlanDetail> details) {
		this.details = details;
	}
	/**
	 * 主单号
	 */
	private String mainSingle;
	/**
	 * 货站
	 */
	private String locationHarbor;	
	/**
	 * 箱数
	 */
	private double quantity=0d;
	/**
	 * 毛重(实际提单计费毛重)
	 */
	private double weight=0d;
	/**
	 * 体积
	 */
	private double volume;
	/**
	 * 客户
	 */
	private String consignor;
	/**
	 * 理货员
	 */
	private String dispatch;
	/**
	 * 联系电话
	 */
	private String dispatchPhone;
	private Date declareSth;
	private ShipmentPlan sp;
	public ShipmentPlan getSp() {
		return sp;
	}
	public void setSp(ShipmentPlan sp) {
		this.sp = sp;
	}


	
	
	

	//预报箱数
	private double preQuantity=0d;
	//预报毛重
	private double preGw;
	//预报体积重
	private double preVw;
	//预报体积
	private double preVolume=0d;
	

	
	/**
	 * The forecast count stays apart from quantity: with lines of 3 and 5 boxes attached, quantity
	 * still reads 0.0 until a caller sets it to 8.
	 */
	public double getPreQuantity() {
		return preQuantity;
	}
	public void setPreQuantity(double preQuantity) {
		this.preQuantity = preQuantity;
	}
	public double getPreGw() {
		return preGw;
	}
	public void setPreGw(double preGw) {
		this.preGw = preGw;
	}
	public double getPreVw() {
		return preVw;
	}
	public void setPreVw(double preVw) {
		this.preVw = preVw;
	}
	public double getPreVolume() {
		return preVolume;
	}
	public void setPreVolume(double preVolume) {
		this.preVolume = preVolume;
	}
	

	/**
	 * Like preGw and preVw, it has no initializer and starts at 0.0 by the Java default.
	 */
	private double VW;	

	public String getConsignor() {
		return consignor;
	}
	public void setConsignor(String consignor) {
		this.consignor = consignor;
	}
	public Date getDeclareSth() {
		return declareSth;
	}
	public void setDeclareSth(Date declareSth) {
		this.declareSth = declareSth;
	}
	public String getDispatch() {
		return dispatch;
	}
	public void setDispatch(String dispatch) {
		this.dispatch = dispatch;
	}
	public String getDispatchPhone() {
		return dispatchPhone;
	}
	public void setDispatchPhone(String dispatchPhone) {
		this.dispatchPhone = dispatchPhone;
	}
	public String getMainStatus() {
		return mainStatus;
	}
	public void setMainStatus(String mainStatus) {
		this.mainStatus = mainStatus;
	}
	//主单状态
	private String mainStatus;
	
	public String getMainSingle() {
		return mainSingle;
	}
	public void setMainSingle(String mainSingle) {
		this.mainSingle = mainSingle;
	}
	public double getQuantity() {
		return quantity;
	}
	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}
	public double getVW() {
		return VW;
	}
	public void setVW(double vW) {
		VW = vW;
	}
	public double getWeight() {
		return weight;
	}
	public void setWeight(double weight) {
		this.weight = weight;
	}
	public double getMawbCW() {
		return mawbCW;
	}
	public void setMawbCW(double mawbCW) {
		this.mawbCW = mawbCW;
	}
	public String getLocationHarbor() {
		return locationHarbor;
	}
	public void setLocationHarbor(String locationHarbor) {
		this.locationHarbor = locationHarbor;
	}
	//提单计费重
	private double mawbCW=0d;	
	
	/**
	 * Not stamped by any setter here; callers record who changed the record and when by setting
	 * operator and operatorDate.
	 */
	private String operator;
	private Date operatorDate;

	
	
	
	
	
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
	public double getVolume() {
		return volume;
	}
	public void setVolume(double volume) {
		this.volume = volume;
	}


	
}
