/*
 * Flat data holder for one shipment view row, extending Entity, with one getter and one setter per
 * field and no other logic. Reference fields start as null and double fields as 0, so a row that
 * was never filled in reads zero quantities and weights.
 */
package com.dev.swms.server.model.shipping;

import com.dev.energy.server.model.Entity;

import java.util.Date;

/**
 * Several stages are stored as groups of time, person and quantity: check, board, plate and
 * single; discharge and open box have only a time and a person.
 */
public class ShipmentMainView extends Entity {
	private static final long serialVersionUID = 1L;
	/**
	 * Kept as a Long, so it can be null, unlike the primitive double fields.
	 */
	private Long spId;
	private String flight;
	private String customer;
	private Date leaveDate;
	private String spCode;
	private String spdStatus;
	private String spmMainSingle;
	private String spdBranchSingle;
	/**
	 * The explicit 0D is the same as the default a double field gets anyway.
	 */
	private double spmQuantity=0D;
	private double spdBranchQuantity;
	private double spdBranchWeight;
	private double spdActualWeight;
	private double spdVolume;
	private String spdSize;
	private String spdProductName;
	private Date spdDisChargeTime;
	private String spdDisChargeMan;
	private Date spdCheckTime;
	private String spdCheckMan;
	private double spdCheckQu;
	/**
	 * The board group mixes spellings (spdBoardTime beside spdBoradMan and spdBoradQu); the getter
	 * and setter names match the field names exactly, so renaming only one side breaks the
	 * JavaBean property pair.
	 */
	private Date spdBoardTime;
	private String spdBoradMan;
	private double spdBoradQu;
	private Date spdPlateTime;
	private String spdPlateMan;
	private double spdPlateQu;
	private Date spdSingleTime;
	private String spdSingleMan;
	private double spdSingleQu;
	private Date spdOpenBoxTime;
	private String spdOpenBoxMan;
	private String spdRelateBill1;
	private String spdRelateBill2;
	private String spmConsignor;
	
	public Long getSpId() {
		return spId;
	}
	public void setSpId(Long spId) {
		this.spId = spId;
	}
	/**
	 * Date getters and setters pass the same Date object in and out, so a caller that changes a
	 * returned Date also changes the value held here.
	 */
	public Date getSpdSingleTime() {
		return spdSingleTime;
	}
	public void setSpdSingleTime(Date spdSingleTime) {
		this.spdSingleTime = spdSingleTime;
	}
	public String getSpdSingleMan() {
		return spdSingleMan;
	}
	public void setSpdSingleMan(String spdSingleMan) {
		this.spdSingleMan = spdSingleMan;
	}
	/**
	 * Double getters return 0 for a stage quantity that was never set, so a missing value cannot
	 * be told apart from a recorded 0.
	 */
	public double getSpdSingleQu() {
		return spdSingleQu;
	}
	public void setSpdSingleQu(double spdSingleQu) {
		this.spdSingleQu = spdSingleQu;
	}
	public String getFlight() {
		return flight;
	}
	public void setFlight(String flight) {
		this.flight = flight;
	}
	public String getCustomer() {
		return customer;
	}
	public void setCustomer(String customer) {
		this.customer = customer;
	}
	public Date getLeaveDate() {
		return leaveDate;
	}
	public void setLeaveDate(Date leaveDate) {
		this.leaveDate = leaveDate;
	}
	public String getSpCode() {
		return spCode;
	}
	public void setSpCode(String spCode) {
		this.spCode = spCode;
	}
	public String getSpdStatus() {
		return spdStatus;
	}
	public void setSpdStatus(String spdStatus) {
		this.spdStatus = spdStatus;
	}
	public String getSpmMainSingle() {
		return spmMainSingle;
	}
	public void setSpmMainSingle(String spmMainSingle) {
		this.spmMainSingle = spmMainSingle;
	}
	public String getSpdBranchSingle() {
		return spdBranchSingle;
	}
	public void setSpdBranchSingle(String spdBranchSingle) {
		this.spdBranchSingle = spdBranchSingle;
	}
	public double getSpmQuantity() {
		return spmQuantity;
	}
	public void setSpmQuantity(double spmQuantity) {
		this.spmQuantity = spmQuantity;
	}
	public double getSpdBranchQuantity() {
		return spdBranchQuantity;
	}
	public void setSpdBranchQuantity(double spdBranchQuantity) {
		this.spdBranchQuantity = spdBranchQuantity;
	}
	public double getSpdBranchWeight() {
		return spdBranchWeight;
	}
	public void setSpdBranchWeight(double spdBranchWeight) {
		this.spdBranchWeight = spdBranchWeight;
	}
	public double getSpdActualWeight() {
		return spdActualWeight;
	}
	public void setSpdActualWeight(double spdActualWeight) {
		this.spdActualWeight = spdActualWeight;
	}
	public double getSpdVolume() {
		return spdVolume;
	}
	public void setSpdVolume(double spdVolume) {
		this.spdVolume = spdVolume;
	}
	public String getSpdSize() {
		return spdSize;
	}
	public void setSpdSize(String spdSize) {
		this.spdSize = spdSize;
	}
	public String getSpdProductName() {
		return spdProductName;
	}
	public void setSpdProductName(String spdProductName) {
		this.spdProductName = spdProductName;
	}
	public Date getSpdDisChargeTime() {
		return spdDisChargeTime;
	}
	public void setSpdDisChargeTime(Date spdDisChargeTime) {
		this.spdDisChargeTime = spdDisChargeTime;
	}
	public String getSpdDisChargeMan() {
		return spdDisChargeMan;
	}
	public void setSpdDisChargeMan(String spdDisChargeMan) {
		this.spdDisChargeMan = spdDisChargeMan;
	}
	public Date getSpdCheckTime() {
		return spdCheckTime;
	}
	public void setSpdCheckTime(Date spdCheckTime) {
		this.spdCheckTime = spdCheckTime;
	}
	public String getSpdCheckMan() {
		return spdCheckMan;
	}
	public void setSpdCheckMan(String spdCheckMan) {
		this.spdCheckMan = spdCheckMan;
	}
	public double getSpdCheckQu() {
		return spdCheckQu;
	}
	public void setSpdCheckQu(double spdCheckQu) {
		this.spdCheckQu = spdCheckQu;
	}
	public Date getSpdBoardTime() {
		return spdBoardTime;
	}
	public void setSpdBoardTime(Date spdBoardTime) {
		this.spdBoardTime = spdBoardTime;
	}
	public String getSpdBoradMan() {
		return spdBoradMan;
	}
	public void setSpdBoradMan(String spdBoradMan) {
		this.spdBoradMan = spdBoradMan;
	}
	public double getSpdBoradQu() {
		return spdBoradQu;
	}
	public void setSpdBoradQu(double spdBoradQu) {
		this.spdBoradQu = spdBoradQu;
	}
	public Date getSpdPlateTime() {
		return spdPlateTime;
	}
	public void setSpdPlateTime(Date spdPlateTime) {
		this.spdPlateTime = spdPlateTime;
	}
	public String getSpdPlateMan() {
		return spdPlateMan;
	}
	public void setSpdPlateMan(String spdPlateMan) {
		this.spdPlateMan = spdPlateMan;
	}
	public double getSpdPlateQu() {
		return spdPlateQu;
	}
	public void setSpdPlateQu(double spdPlateQu) {
		this.spdPlateQu = spdPlateQu;
	}
	public Date getSpdOpenBoxTime() {
		return spdOpenBoxTime;
	}
	public void setSpdOpenBoxTime(Date spdOpenBoxTime) {
		this.spdOpenBoxTime = spdOpenBoxTime;
	}
	public String getSpdOpenBoxMan() {
		return spdOpenBoxMan;
	}
	public void setSpdOpenBoxMan(String spdOpenBoxMan) {
		this.spdOpenBoxMan = spdOpenBoxMan;
	}
	/**
	 * Related bills are held in two fixed slots, spdRelateBill1 and spdRelateBill2, each of which
	 * may be null.
	 */
	public String getSpdRelateBill1() {
		return spdRelateBill1;
	}
	public void setSpdRelateBill1(String spdRelateBill1) {
		this.spdRelateBill1 = spdRelateBill1;
	}
	public String getSpdRelateBill2() {
		return spdRelateBill2;
	}
	public void setSpdRelateBill2(String spdRelateBill2) {
		this.spdRelateBill2 = spdRelateBill2;
	}
	/**
	 * Consignor is a plain String; nothing here checks or normalises it, and the same holds for
	 * the other setters.
	 */
	public String getSpmConsignor() {
		return spmConsignor;
	}
	public void setSpmConsignor(String spmConsignor) {
		this.spmConsignor = spmConsignor;
	}
	
	
}
