/*
 * Carries one allocated task line to the GWT client: location, item, unit, planned and unmoved
 * amounts, a cancel amount, a lot display string, the storage date and SOI. The constructor takes
 * loosely typed cancel and lot values and normalises them. There are no setters, so the object
 * stays as built.
 */
package com.dev.swms.client.ui.javabean;

import java.io.Serializable;
import java.util.Date;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * 待分配作业：已分配未拣货的一条作业
 */
public class PT_ALLOCATED implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	private Long id; // 作业ID
	private String locationCode;
	private String itemCode;
	private String itemName;
	private String unit;
	/**
	 * This and unmovedQuantity are boxed and copied as given, so they can be null, and unboxing
	 * them without a check throws.
	 */
	private Double planQuantity;
	private Double unmovedQuantity; // 未移动数量（主单位）
	private double cancelQuantity; // 本次取消分配数量
	private String lotInfo; // 批次属性的显示串
	private Date storageDate;
	private String SOI;

	public PT_ALLOCATED() {
	}

	/**
	 * cancelQuantity accepts any Number, such as Long, Integer or BigDecimal, and is stored as a
	 * double: BigDecimal 2.5 becomes 2.5 and null becomes 0. lotInfo is stored through toString,
	 * and null becomes an empty string.
	 */
	public PT_ALLOCATED(Long id, String locationCode, String itemCode, String itemName, String unit, Double planQuantity,
			Double unmovedQuantity, Number cancelQuantity, Object lotInfo, Date storageDate, String SOI) {
		this.id = id;
		this.locationCode = locationCode;
		this.itemCode = itemCode;
		this.itemName = itemName;
		this.unit = unit;
		this.planQuantity = planQuantity;
		this.unmovedQuantity = unmovedQuantity;
		this.cancelQuantity = cancelQuantity == null ? 0 : cancelQuantity.doubleValue();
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

	public Double getPlanQuantity() {
		return planQuantity;
	}

	public Double getUnmovedQuantity() {
		return unmovedQuantity;
	}

	public double getCancelQuantity() {
		return cancelQuantity;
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
