/*
 * Groups several ShipmentPlanDetail records under one header entity. The header carries its own
 * bill number, consignor, dispatch contact and declaration date, plus totals such as quantity,
 * weight and volume. Those figures are plain fields set by callers; nothing here sums them from
 * the details set or pushes them down to the details. Each detail's spmd back-reference is
 * maintained separately by whoever links them.
 */
package com.dev.swms.server.model.shipping;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.Structure;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ShipmentPlanMainDetail extends Entity
{

	private static final long	serialVersionUID	= 1L;
	
	/**
	 * Starts as an empty HashSet, so getDetails returns a usable set before any setter runs;
	 * membership relies on the equals and hashCode that ShipmentPlanDetail inherits through
	 * Entity.
	 */
	private Set<ShipmentPlanDetail> details = new HashSet<ShipmentPlanDetail>();
	
	private ShipmentPlan sp;

	private Structure consignor;
	/** 报关日期 */
	private Date declareSth;
	private String dispatch;
	/** 派单人电话 */
	private String dispatchPhone;
	
	private String mainStatus;
	
	/** 主单号*/
	private String mainSingle;
	
	/**
	 * Stored as given; with details of 3 and 4 pieces this still reads 0 until a caller sets 7.
	 */
	private double quantity = 0;
	private double VW;
	private double weight = 0;
	private double mawbCW = 0;
	/** 进港地 */
	private String locationHarbor;
	private double volume;
	private String operator;
	private Date operatorDate;
	

	
	
	/**
	 * Returns the held set itself, so adding to or removing from it changes this entity directly.
	 */
	public Set<ShipmentPlanDetail> getDetails() {
		return details;
	}

	/**
	 * Replaces the set reference; passing null makes getDetails return null afterwards.
	 */
	public void setDetails(Set<ShipmentPlanDetail> details) {
		this.details = details;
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

	public double getVolume() {
		return volume;
	}

	public void setVolume(double volume) {
		this.volume = volume;
	}

	public ShipmentPlan getSp() {
		return sp;
	}

	public void setSp(ShipmentPlan sp) {
		this.sp = sp;
	}

	public Structure getConsignor() {
		return consignor;
	}

	public void setConsignor(Structure consignor) {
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

}
