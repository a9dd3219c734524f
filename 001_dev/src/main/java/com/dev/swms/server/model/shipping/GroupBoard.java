/*
 * Holds one board record in a warehouse: code, status, type and board type as free strings, begin
 * and end times, names of the people involved, quantity, weight and volume figures, and its detail
 * lines. The board fields, the plate fields and the single fields each carry their own person
 * name, time and quantity. No method here computes or checks any of these values; callers fill
 * them as plain fields.
 */
package com.dev.swms.server.model.shipping;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.Warehouse;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class GroupBoard extends Entity {

	private static final long serialVersionUID = 1L;

	private String code;

	private String status;

	private String boardType;

	private String boardNum;

	private Date boardTimeBegin;

	private Date boardTimeEnd;

	/**
	 * Records people as name strings, not as Worker references as BOL does.
	 */
	private String boardMan;

	/**
	 * boardQty, quantity, plateQty and singleQty are independent. Nothing in this class sums the
	 * details into them or keeps them equal.
	 */
	private double boardQty;

	private double quantity;

	private double weight;

	private double volume;

	private String person;

	private Date boardTime;

	private String description;

	private Warehouse warehouse;

	private String type;
	
	/**
	 * Starts as an empty HashSet, so getDetails is non-null unless setDetails is given null.
	 * GroupBoardDetail declares no equals or hashCode of its own, so set membership follows
	 * whatever its Entity base defines.
	 */
	private Set<GroupBoardDetail> details = new HashSet<GroupBoardDetail> ();
	
	//复核人
	private Date plateTime;
	/**
	 * This name is set independently of boardMan and the other board fields, alongside plateTime
	 * and plateQty.
	 */
	private String plateMan;
	private double plateQty;
	
	//单证交接
	private String singleMan;
	private Date singleTime;
	private double singleQty;
	
	

	public String getBoardMan() {
		return boardMan;
	}

	public void setBoardMan(String boardMan) {
		this.boardMan = boardMan;
	}

	public double getBoardQty() {
		return boardQty;
	}

	public void setBoardQty(double boardQty) {
		this.boardQty = boardQty;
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBoardType() {
		return boardType;
	}

	public void setBoardType(String boardType) {
		this.boardType = boardType;
	}

	public String getBoardNum() {
		return boardNum;
	}

	public void setBoardNum(String boardNum) {
		this.boardNum = boardNum;
	}

	public Date getBoardTimeBegin() {
		return boardTimeBegin;
	}

	public void setBoardTimeBegin(Date boardTimeBegin) {
		this.boardTimeBegin = boardTimeBegin;
	}

	public Date getBoardTimeEnd() {
		return boardTimeEnd;
	}

	public void setBoardTimeEnd(Date boardTimeEnd) {
		this.boardTimeEnd = boardTimeEnd;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Set<GroupBoardDetail> getDetails() {
		return details;
	}

	/**
	 * Replaces the set outright and does not set each detail's groupBoard, so callers must link
	 * both sides.
	 */
	public void setDetails(Set<GroupBoardDetail> details) {
		this.details = details;
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}
	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}
	
}
