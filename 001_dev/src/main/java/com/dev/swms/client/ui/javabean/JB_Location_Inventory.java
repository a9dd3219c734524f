/*
 * Holds one inventory line on a location for GWT RPC display. The ten-argument constructor sets
 * the identity, item and amount fields and turns null amounts into 0. The twelve-argument
 * constructor calls it, then adds the storage date and lp and works out age in whole days from the
 * current clock. Amounts, age and lp can be changed later through setters; the other fields are
 * fixed once the object is built.
 */
package com.dev.swms.client.ui.javabean;

import java.io.Serializable;
import java.util.Date;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * 库位上的一条库存（末行为合计行）
 */
public class JB_Location_Inventory implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String company;
	private String locationCode;
	private String itemCode;
	private String itemName;
	private String lot;
	private String unit;
	/**
	 * These amounts are primitive doubles, so a missing amount reads as 0 rather than null.
	 */
	private double quantity;
	private double weight;
	private double volume;
	private Date storageDate;
	private int age; // 库龄（天）
	private String lp;

	public JB_Location_Inventory() {
	}

	public JB_Location_Inventory(Long id, String company, String locationCode, String itemCode, String itemName, String lot, String unit,
			Double quantity, Double weight, Double volume) {
		this.id = id;
		this.company = company;
		this.locationCode = locationCode;
		this.itemCode = itemCode;
		this.itemName = itemName;
		this.lot = lot;
		this.unit = unit;
		// A null amount becomes 0 here, so callers of the getters need no null check.
		this.quantity = quantity == null ? 0 : quantity.doubleValue();
		this.weight = weight == null ? 0 : weight.doubleValue();
		this.volume = volume == null ? 0 : volume.doubleValue();
	}

	public JB_Location_Inventory(Long id, String company, String locationCode, String itemCode, String itemName, String lot, String unit,
			Double quantity, Double weight, Double volume, Date storageDate, String lp) {
		this(id, company, locationCode, itemCode, itemName, lot, unit, quantity, weight, volume);
		this.storageDate = storageDate;
		this.lp = lp;
		if (storageDate != null) {
			// Age is counted in whole days from storageDate to now at 86,400,000 ms per day, and
			// the long division truncates, so a date 49 hours back gives 176,400,000 / 86,400,000
			// = 2. It is fixed when the object is built and does not move with later time; a null
			// date leaves it at 0.
			this.age = (int) ((new Date().getTime() - storageDate.getTime()) / (24L * 60 * 60 * 1000));
		}
	}

	public Long getId() {
		return id;
	}

	public String getCompany() {
		return company;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public String getItemCode() {
		return itemCode;
	}

	public String getItemName() {
		return itemName;
	}

	public String getLot() {
		return lot;
	}

	public String getUnit() {
		return unit;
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

	public Date getStorageDate() {
		return storageDate;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getLp() {
		return lp;
	}

	public void setLp(String lp) {
		this.lp = lp;
	}
}
