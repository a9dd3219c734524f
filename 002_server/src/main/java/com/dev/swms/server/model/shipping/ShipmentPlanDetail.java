/*
 * Holds one shipment plan line as a plain mutable bean: each instance field has one getter and one
 * setter that read or assign it directly, with no checks and no derived values. A line points up
 * to its ShipmentPlan and to a ShipmentPlanMainDetail through spmd, and also keeps its own copies
 * of figures such as mainSingle and locationHarbor, which nothing here keeps in step with those
 * objects. Warehouse handling is recorded as separate who, when and how-many fields for each
 * stage, each set on its own by callers, so the class enforces no order of stages.
 */
package com.dev.swms.server.model.shipping;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.Warehouse;

import java.util.Date;

/**
 * Numeric figures start at 0.0 and object fields at null, so a fresh line reads as zero boxes and
 * zero weight rather than as unknown; callers that must tell unset from zero have to track that
 * outside this class.
 */
public class ShipmentPlanDetail extends Entity {
	private static final long serialVersionUID = 1L;
	/**
	 * Assigned as given, with no null check.
	 */
	private ShipmentPlan shipmentPlan;
	/**分单号*/
	private String branchSingle;
	/**货站*/
	private String freightStation;
	/**箱数*/
	private double quantity=0d;	
	/**体积重*/
	private double VW;
	/**毛重*/
	private double weight=0d;
	/**提单计费重*/
	private double MawbCW=0d;	
	/**箱型*/
	private String container;

	
	// 分单箱数
	private double branchquantity=0d;		
	// 分单毛重
	private double branchweight=0d;



	
	/**计划发运日期*/
	private Date dispatchDate;
	
	/**航班*/
	private String flight;
	
	/**货站放行*/
	private String confirmPlan;
	
	
	
	
	/**
	 * Kept as free text rather than a flag, so any string, including null, passes through
	 * unchanged.
	 */
	public String getLithiumBattery() {
		return lithiumBattery;
	}
	public void setLithiumBattery(String lithiumBattery) {
		this.lithiumBattery = lithiumBattery;
	}
	/**
	 * Independent of weight: setting branchweight to 12.5 leaves weight at 0.0, and no method sums
	 * split weights into the line's total.
	 */
	public double getBranchweight() {
		return branchweight;
	}	
	public void setBranchweight(double branchweight) {
		this.branchweight = branchweight;
	}
	/**
	 * Returns the same Date object that is stored, so changing the returned Date also changes this
	 * line's planned dispatch date.
	 */
	public Date getDispatchDate() {
		return dispatchDate;
	}	
	public void setDispatchDate(Date dispatchDate) {
		this.dispatchDate = dispatchDate;
	}
	

	
	public ShipmentPlan getShipmentPlan() {
		return shipmentPlan;
	}
	public void setShipmentPlan(ShipmentPlan shipmentPlan) {
		this.shipmentPlan = shipmentPlan;
	}
	public double getVW() {
		return VW;
	}
	/**
	 * The parameter differs from the field only in letter case, so the bare assignment writes the
	 * field without needing this.
	 */
	public void setVW(double vW) {
		VW = vW;
	}
	/**
	 * status is one of several free-text state fields (status, mainStatus, storageStatus,
	 * confirmPlan), and each is set on its own with no link between them.
	 */
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

	//客户
	private String customer;
	//主单号
	private String mainSingle;

	
	
	//放行时间
	private Date dischargeTime;
	//放行人
	private String dischargeMan;
	//验货时间
	private Date checkTime;
	//验货人
	private String checkMan;
	//验货数量
	private double checkQu=0d;
	//上板时间
	private Date boardTime;
	//上板人
	private String boardMan;
	//上板数量
	private double boardQu=0d;
	//下板时间
	private Date plateTime;
	//下板人
	private String plateMan;
	//下板数量
	private double plateQu=0d;
	//开箱时间
	private Date openBoxTime;
	//开箱人
	private String openBoxMan;	
	//锂电池
	private String lithiumBattery;
	
	//操作人
	private String operator;
	/**
	 * Not stamped automatically; callers that change the line are expected to set operator and
	 * operatorDate together.
	 */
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
	
	
	public String getCustomer() {
		return customer;
	}
	public void setCustomer(String customer) {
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
	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}
	public double getWeight() {
		return weight;
	}
	public void setWeight(double weight) {
		this.weight = weight;
	}
	/**
	 * Stored apart from weight and MawbCW; no method compares or derives any one of them from the
	 * others.
	 */
	private double actualWeight=0d;
	public double getActualWeight() {
		return actualWeight;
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

	/**
	 * Counts are held as doubles, so a count of 4 boxes reads back as 4.0.
	 */
	public double getCheckQu() {
		return checkQu;
	}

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

	/**
	 * No check links board, plate and check counts: plateQu may be set higher than boardQu and is
	 * still stored as given.
	 */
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

	/**
	 * volume, branchVolume and VW are three separate numbers, and no method computes one from
	 * another.
	 */
	private double volume=0d;
	/**
	 * Three independent reference slots with no order or uniqueness rule among them.
	 */
	private String relateBill1;
	private String relateBill2;
	private String relateBill3;

	


	
	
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
	/**
	 * The Warehouse object and the storageWarehouse string are set separately, so nothing forces
	 * them to name the same place.
	 */
	private Warehouse warehouse;	
	private String description;
	private String mainStatus;
	private String dispatch;
	private String dispatchPhone;
	private String size;
	private String shipper;
	private String productName;
	private String special;
	private String storageWarehouse;
	private String storageStatus;
	/**
	 * The field is named MawbCW with a capital M, while the parameter is lower-case, so the setter
	 * again assigns without this.
	 */
	public double getMawbCW() {
		return MawbCW;
	}

	public void setMawbCW(double mawbCW) {
		MawbCW = mawbCW;
	}

	private String status;
	
	public String getFlight() {
		return flight;
	}
	public void setFlight(String flight) {
		this.flight = flight;
	}

	public double getBranchquantity() {
		return branchquantity;
	}

	public void setBranchquantity(double branchquantity) {
		this.branchquantity = branchquantity;
	}
	/**
	 * Kept apart from freightStation; both are plain strings and neither is filled from the other.
	 */
	private String locationHarbor;	
	private double branchVolume=0d;

	public double getBranchVolume() {
		return branchVolume;
	}
	public void setBranchVolume(double branchVolume) {
		this.branchVolume = branchVolume;
	}
	public String getConfirmPlan() {
		return confirmPlan;
	}
	public void setConfirmPlan(String confirmPlan) {
		this.confirmPlan = confirmPlan;
	}
	public String getLocationHarbor() {
		return locationHarbor;
	}
	public void setLocationHarbor(String locationHarbor) {
		this.locationHarbor = locationHarbor;
	}
	private String type;
	
	/**
	 * Setting spmd only stores the reference: it does not add this line to spmd.getDetails(), so
	 * callers must update both sides themselves.
	 */
	public ShipmentPlanMainDetail getSpmd() {
		return spmd;
	}
	public void setSpmd(ShipmentPlanMainDetail spmd) {
		this.spmd = spmd;
	}
	private ShipmentPlanMainDetail spmd;
	
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	


	
	
	/**理货员或盘查总监**/
	private String singleMan;
	/**理货或盘查总监审核时间**/
	private Date singleTime;
	/**理货或盘查总监审核数量**/
	private double singleQty;
	
	
	
	public String getSingleMan() {
		return singleMan;
	}
	public void setSingleMan(String singleMan) {
		this.singleMan = singleMan;
	}
	public Date getSingleTime() {
		return singleTime;
	}
	public void setSingleTime(Date singleTime) {
		this.singleTime = singleTime;
	}
	/**
	 * singleQty has no initializer but still starts at 0.0 by the Java default, the same as the
	 * fields written with =0d.
	 */
	public double getSingleQty() {
		return singleQty;
	}
	public void setSingleQty(double singleQty) {
		this.singleQty = singleQty;
	}
	/**
	 * The open-box stage has only a time and a person, with no count field like the check, board
	 * and plate stages.
	 */
	public Date getOpenBoxTime() {
		return openBoxTime;
	}
	public void setOpenBoxTime(Date openBoxTime) {
		this.openBoxTime = openBoxTime;
	}
	public String getOpenBoxMan() {
		return openBoxMan;
	}
	public void setOpenBoxMan(String openBoxMan) {
		this.openBoxMan = openBoxMan;
	}

	
	
}
