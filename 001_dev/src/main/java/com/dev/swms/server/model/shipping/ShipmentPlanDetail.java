/*
 * Holds one line of a shipment plan as an entity. It links to the shipment plan it belongs to, to
 * a ShipmentPlanMainDetail, to the customer and to the warehouse. It also stores bill numbers,
 * counts, weights and volumes, and a time, person and count for each handling step. Every method
 * is a plain getter or setter that reads or writes one field, so no value is derived, validated or
 * kept in step with another here. The links to ShipmentPlan and ShipmentPlanMainDetail are one-way
 * references, and keeping them consistent with the main detail's details set is left to the
 * caller.
 */
package com.dev.swms.server.model.shipping;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;

import java.util.Date;

public class ShipmentPlanDetail extends Entity
{

	private static final long	serialVersionUID	= 1L;



	
	/**
	 * Set independently of the main detail's own plan reference; nothing here checks that both
	 * point at the same ShipmentPlan.
	 */
	private ShipmentPlan shipmentPlan;
	private ShipmentPlanMainDetail spmd;
	private Structure customer;
	/** 主单号 */
	private String mainSingle;
	/** 分单号 */
	private String branchSingle;
	/** 站点 */
	private String freightStation;
	/**
	 * Both counts start at 0 and are stored separately; branchquantity is never derived from
	 * quantity or the reverse, so callers must set each one.
	 */
	private double quantity = 0;
	private double branchquantity = 0;
	
	/** 分单收货计划件数和客户确认件数是否一致 */
	private String confirmPlan;
	
	/**
	 * weight, branchweight, actualWeight and MawbCW are independent doubles; for example, setting
	 * weight to 120 leaves actualWeight at 0 until it is set too.
	 */
	private double weight = 0;
	
	/**
	 * The field name starts with an upper-case letter, so its setter assigns it without this,
	 * because the parameter mawbCW differs only in case.
	 */
	private double MawbCW = 0;
	private double branchweight = 0;
	private double branchVolume = 0;
	private double actualWeight = 0;
	private double volume = 0;
	
	/**
	 * Three free-text slots for related bills; no order or uniqueness among them is enforced.
	 */
	private String relateBill1;
	private String relateBill2;
	private String relateBill3;
	private Warehouse warehouse;
	private String container;
	private String description;
	/**
	 * Stored separately from status and from the main detail's own mainStatus; no code here copies
	 * one into another.
	 */
	private String mainStatus;
	private String dispatch;
	private String dispatchPhone;
	private Date dispatchDate;
	private String size;
	private String shipper;
	private String productName;
	private String special;
	private String storageWarehouse;
	private String storageStatus;
	
	/** 存档，报告，计划，拆板 */
	private String status;
	
	/** 收货时间 */
	private Date dischargeTime;
	/** 收货人员 */
	private String dischargeMan;
	/** 点验时间 */
	private Date checkTime;
	/** 点验人员 */
	private String checkMan;
	/** 点验数量 */
	private double checkQu = 0;
	/** 装板时间 */
	private Date boardTime;
	/** 装板人员 */
	private String boardMan;
	/** 板数码单数 */
	private double boardQu = 0;
	/** 制板时间 */
	private Date plateTime;
	/** 制板人员 */
	private String plateMan;
	/** 板数码单数 */
	private double plateQu = 0;
	
	/** 货物开箱时间 */
	private Date openBoxTime;
	/** 货物开箱人员 */
	private String openBoxMan;
	
	
	
	
	/**
	 * Kept as a String rather than a boolean, so the values it holds depend on whatever callers
	 * store.
	 */
	private String lithiumBattery;
	private String flight;
	
	
	private String locationHarbor;
	private String type;
	
	private String operator;
	private Date operatorDate;

	/**
	 * singleMan, singleTime and singleQty form one more person, time and count triple like the
	 * receipt, check, board and plate fields; singleQty has no explicit initializer but still
	 * starts at 0.0 as a double field.
	 */
	private String singleMan;
	private Date singleTime;
	private double singleQty;
	
	
	public String getSingleMan() {
		return singleMan;
	}

	public void setSingleMan(String singleMan) {
		this.singleMan = singleMan;
	}

	/**
	 * Returns the stored Date object itself, so a caller that mutates it changes this record
	 * without calling the setter; every Date getter in this class behaves the same way.
	 */
	public Date getSingleTime() {
		return singleTime;
	}

	public void setSingleTime(Date singleTime) {
		this.singleTime = singleTime;
	}

	public double getSingleQty() {
		return singleQty;
	}

	public void setSingleQty(double singleQty) {
		this.singleQty = singleQty;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ShipmentPlanMainDetail getSpmd() {
		return spmd;
	}

	/**
	 * Only assigns this side of the link; the given main detail's details set is not updated, so a
	 * caller linking the two must also add this record to that set.
	 */
	public void setSpmd(ShipmentPlanMainDetail spmd) {
		this.spmd = spmd;
	}

	public String getLocationHarbor() {
		return locationHarbor;
	}

	
	public void setLocationHarbor(String locationHarbor) {
		this.locationHarbor = locationHarbor;
	}

	public String getConfirmPlan() {
		return confirmPlan;
	}

	/**
	 * Stores the value as given; it is not computed from quantity, branchquantity or checkQu.
	 */
	public void setConfirmPlan(String confirmPlan) {
		this.confirmPlan = confirmPlan;
	}

	public String getFlight() {
		return flight;
	}

	public void setFlight(String flight) {
		this.flight = flight;
	}

	public double getBranchVolume() {
		return branchVolume;
	}

	public void setBranchVolume(double branchVolume) {
		this.branchVolume = branchVolume;
	}

	public double getMawbCW() {
		return MawbCW;
	}

	public void setMawbCW(double mawbCW) {
		MawbCW = mawbCW;
	}

	public String getLithiumBattery() {
		return lithiumBattery;
	}
	



	public void setLithiumBattery(String lithiumBattery) {
		this.lithiumBattery = lithiumBattery;
	}

	/**
	 * Declared among the methods but still a plain field; like the other doubles it starts at 0.0.
	 */
	private double VW;

	public double getVW() {
		return VW;
	}

	public void setVW(double vW) {
		VW = vW;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Any string is accepted and no change between status values is checked; the step times and
	 * persons are neither set nor cleared when it changes.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public Date getDischargeTime() {
		return dischargeTime;
	}

	public void setDischargeTime(Date dischargeTime) {
		this.dischargeTime = dischargeTime;
	}

	public String getDischargeMan() {
		return dischargeMan;
	}

	public void setDischargeMan(String dischargeMan) {
		this.dischargeMan = dischargeMan;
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

	public double getCheckQu() {
		return checkQu;
	}

	/**
	 * checkQu is not compared with quantity; a check count of 8 against a quantity of 10 is stored
	 * as is.
	 */
	public void setCheckQu(double checkQu) {
		this.checkQu = checkQu;
	}

	public Date getBoardTime() {
		return boardTime;
	}

	public void setBoardTime(Date boardTime) {
		this.boardTime = boardTime;
	}

	public String getBoardMan() {
		return boardMan;
	}

	public void setBoardMan(String boardMan) {
		this.boardMan = boardMan;
	}

	public double getBoardQu() {
		return boardQu;
	}

	public void setBoardQu(double boardQu) {
		this.boardQu = boardQu;
	}

	public Date getPlateTime() {
		return plateTime;
	}

	public void setPlateTime(Date plateTime) {
		this.plateTime = plateTime;
	}

	public String getPlateMan() {
		return plateMan;
	}

	public void setPlateMan(String plateMan) {
		this.plateMan = plateMan;
	}

	public double getPlateQu() {
		return plateQu;
	}

	public void setPlateQu(double plateQu) {
		this.plateQu = plateQu;
	}

	
	

	/**
	 * customer is a Structure, the same type as the main detail's consignor, but this class never
	 * keeps the two in step.
	 */
	public Structure getCustomer() {
		return customer;
	}

	public void setCustomer(Structure customer) {
		this.customer = customer;
	}

	public String getMainSingle() {
		return mainSingle;
	}

	public void setMainSingle(String mainSingle) {
		this.mainSingle = mainSingle;
	}

	public String getBranchSingle() {
		return branchSingle;
	}

	public void setBranchSingle(String branchSingle) {
		this.branchSingle = branchSingle;
	}

	public String getFreightStation() {
		return freightStation;
	}

	public void setFreightStation(String freightStation) {
		this.freightStation = freightStation;
	}


	public double getQuantity() {
		return quantity;
	}

	/**
	 * Accepts any double, including negative or NaN values, and leaves branchquantity untouched.
	 */
	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}


	public double getActualWeight() {
		return actualWeight;
	}

	public void setActualWeight(double actualWeight) {
		this.actualWeight = actualWeight;
	}

	public double getVolume() {
		return volume;
	}

	public void setVolume(double volume) {
		this.volume = volume;
	}

	public String getRelateBill1() {
		return relateBill1;
	}

	public void setRelateBill1(String relateBill1) {
		this.relateBill1 = relateBill1;
	}

	public String getRelateBill2() {
		return relateBill2;
	}

	public void setRelateBill2(String relateBill2) {
		this.relateBill2 = relateBill2;
	}

	public String getRelateBill3() {
		return relateBill3;
	}

	public void setRelateBill3(String relateBill3) {
		this.relateBill3 = relateBill3;
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	public String getContainer() {
		return container;
	}

	public void setContainer(String container) {
		this.container = container;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMainStatus() {
		return mainStatus;
	}

	public void setMainStatus(String mainStatus) {
		this.mainStatus = mainStatus;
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

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getShipper() {
		return shipper;
	}

	public void setShipper(String shipper) {
		this.shipper = shipper;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getSpecial() {
		return special;
	}

	public void setSpecial(String special) {
		this.special = special;
	}

	public String getStorageWarehouse() {
		return storageWarehouse;
	}

	public void setStorageWarehouse(String storageWarehouse) {
		this.storageWarehouse = storageWarehouse;
	}

	public String getStorageStatus() {
		return storageStatus;
	}

	public void setStorageStatus(String storageStatus) {
		this.storageStatus = storageStatus;
	}

	public double getBranchquantity() {
		return branchquantity;
	}

	/**
	 * The lower-case q gives a bean property named branchquantity, not branchQuantity, which
	 * matters to any code that maps properties by name.
	 */
	public void setBranchquantity(double branchquantity) {
		this.branchquantity = branchquantity;
	}

	public double getBranchweight() {
		return branchweight;
	}

	public void setBranchweight(double branchweight) {
		this.branchweight = branchweight;
	}

	public Date getDispatchDate() {
		return dispatchDate;
	}

	public void setDispatchDate(Date dispatchDate) {
		this.dispatchDate = dispatchDate;
	}

	public ShipmentPlan getShipmentPlan() {
		return shipmentPlan;
	}

	/**
	 * Replaces only this record's plan reference; spmd is left unchanged, so the two can point at
	 * different plans.
	 */
	public void setShipmentPlan(ShipmentPlan shipmentPlan) {
		this.shipmentPlan = shipmentPlan;
	}

	public Date getOpenBoxTime() {
		return openBoxTime;
	}

	public void setOpenBoxTime(Date openBoxTime) {
		this.openBoxTime = openBoxTime;
	}

	public String getOpenBoxMan() {
		return openBoxMan;
	}

	/**
	 * As with the other step fields, openBoxMan and openBoxTime are set separately, so one can be
	 * filled while the other is still null.
	 */
	public void setOpenBoxMan(String openBoxMan) {
		this.openBoxMan = openBoxMan;
	}

}
