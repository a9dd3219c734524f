/*
 * Carries one available inventory line to the GWT client: location, item, unit and convertFigure,
 * total and available quantity, an allocate amount, the lot and its display string, the storage
 * date and SOI. Every value comes through the thirteen-argument constructor and there are no
 * setters, so an instance stays as built.
 */
package com.dev.swms.client.ui.javabean;

import java.io.Serializable;
import java.util.Date;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * 待分配作业：可分配的一条库存
 */
public class PT_AVAILABLE implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	private Long id; // 库存ID
	private String locationCode;
	private String itemCode;
	private String itemName;
	private String unit;
	private Integer convertFigure;
	private Double quantity;
	private Double availableQuantity; // 可用数量（主单位）
	private double allocateQuantity; // 本次分配数量
	private String lot;
	private String lotInfo; // 批次属性的显示串
	private Date storageDate;
	private String SOI;

	public PT_AVAILABLE() {
	}

	/**
	 * allocateQuantity may be any Number and is stored as a double, so Integer 3 gives 3.0 and
	 * null gives 0. lotInfo is taken through toString, and null becomes an empty string.
	 * convertFigure, quantity and availableQuantity stay boxed and can be null.
	 */
	public PT_AVAILABLE(Long id, String locationCode, String itemCode, String itemName, String unit, Integer convertFigure,
			Double quantity, Double availableQuantity, Number allocateQuantity, String lot, Object lotInfo,
			Date storageDate, String SOI) {
		this.id = id;
		this.locationCode = locationCode;
		this.itemCode = itemCode;
		this.itemName = itemName;
		this.unit = unit;
		this.convertFigure = convertFigure;
		this.quantity = quantity;
		this.availableQuantity = availableQuantity;
		this.allocateQuantity = allocateQuantity == null ? 0 : allocateQuantity.doubleValue();
		this.lot = lot;
		this.lotInfo = lotInfo == null ? "" : lotInfo.toString();
		this.storageDate = storageDate;
		this.SOI = SOI;
	}

	public Long getId() {
		return id;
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

	public String getUnit() {
		return unit;
	}

	public Integer getConvertFigure() {
		return convertFigure;
	}

	public Double getQuantity() {
		return quantity;
	}

	public Double getAvailableQuantity() {
		return availableQuantity;
	}

	public double getAllocateQuantity() {
		return allocateQuantity;
	}

	public String getLot() {
		return lot;
	}

	public String getLotInfo() {
		return lotInfo;
	}

	public Date getStorageDate() {
		return storageDate;
	}

	public String getSOI() {
		return SOI;
	}
}
