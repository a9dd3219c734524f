/*
 * Represents one line of a board record. It points to its GroupBoard and to a ShipmentPlanDetail,
 * and repeats the parent's pattern at line level: status, type, person, time, quantity, weight and
 * volume, plus board, plate and single figures. All members are plain accessors with no derived
 * values or checks.
 */
package com.dev.swms.server.model.shipping;

import com.dev.energy.server.model.Entity;

import java.util.Date;

public class GroupBoardDetail extends Entity {

	private static final long serialVersionUID = 1L;

	private String status;

	/**
	 * Links back to the board only. setGroupBoard does not add this line to the board's details
	 * set.
	 */
	private GroupBoard groupBoard;

	private double quantity;

	private double weight;

	private double volume;

	/**
	 * boardQuantity is separate from quantity. Neither is computed from the other or from the
	 * linked shipment plan detail.
	 */
	private double boardQuantity;


	/**
	 * Links to a ShipmentPlanDetail. This class reads no value from it.
	 */
	private ShipmentPlanDetail spd;

	private String person;

	private Date boardTime;

	/**
	 * type and status are free strings; this class declares no set of allowed values for them.
	 */
	private String type;
	
	//复核人
	private Date plateTime;
	/**
	 * plateMan and singleMan are names stored as strings, matching the parent's fields, not
	 * references to a worker record.
	 */
	private String plateMan;
	private double plateQty;
	
	//单证交接
	private String singleMan;
	private Date singleTime;
	private double singleQty;
	
	private String description;
	

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public double getPlateQty() {
		return plateQty;
	}

	public void setPlateQty(double plateQty) {
		this.plateQty = plateQty;
	}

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

	public double getSingleQty() {
		return singleQty;
	}

	public void setSingleQty(double singleQty) {
		this.singleQty = singleQty;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public GroupBoard getGroupBoard() {
		return groupBoard;
	}

	public void setGroupBoard(GroupBoard groupBoard) {
		this.groupBoard = groupBoard;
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

	public double getVolume() {
		return volume;
	}

	public void setVolume(double volume) {
		this.volume = volume;
	}

	public ShipmentPlanDetail getSpd() {
		return spd;
	}

	public void setSpd(ShipmentPlanDetail spd) {
		this.spd = spd;
	}

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public Date getBoardTime() {
		return boardTime;
	}

	public void setBoardTime(Date boardTime) {
		this.boardTime = boardTime;
	}

	public double getBoardQuantity() {
		return boardQuantity;
	}

	public void setBoardQuantity(double boardQuantity) {
		this.boardQuantity = boardQuantity;
	}
}
