/*
 * Carries one detail line to the GWT client. It holds the ids of the item and package unit,
 * convertFigure, item code and name, and unit. It also holds the order amount in two forms, the
 * pre-allocated, allocated, picked and shipped amounts, a lot display string and eighteen prop
 * strings. The thirty-two-argument constructor sets every field once, and the fields are only read
 * afterwards because there are no setters.
 */
package com.dev.swms.client.ui.javabean;

import java.io.Serializable;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * 待分配作业：出货单/波次单的一条明细
 */
public class PT_DETAILS implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long itemId;
	private Long packageUnitId;
	/**
	 * Stored as given; no amount in this class is converted with it.
	 */
	private Integer convertFigure;
	private String itemCode;
	private String itemName;
	private String unit;
	/**
	 * The amounts are boxed Doubles copied unchanged, so any of them may be null; check for null
	 * before calculating with them, because unboxing null throws.
	 */
	private Double orderQuantity;
	private Double orderQtyOfMasterUnit;
	private Double preAllocatedQuantity;
	private Double allocatedQuantity;
	private Double pickedQuantity;
	private Double shippedQuantity;
	private String lotInfo; // 批次属性的显示串
	private String propC1;
	private String propC2;
	private String propC3;
	private String propC4;
	private String propC5;
	private String propC6;
	private String propC7;
	private String propC8;
	private String propC9;
	/**
	 * The N, D and L props are held as strings like the C ones; nothing here parses them as
	 * numbers or dates.
	 */
	private String propN1;
	private String propN2;
	private String propN3;
	private String propD1;
	private String propD2;
	private String propD3;
	private String propL1;
	private String propL2;
	private String propL3;

	public PT_DETAILS() {
	}

	/**
	 * Arguments map to fields by position, and each prop group sits next to the others with the
	 * same type. Swapping two props at a call site therefore still compiles and silently stores
	 * the values under the wrong names.
	 */
	public PT_DETAILS(Long id, Long itemId, Long packageUnitId, Integer convertFigure, String itemCode, String itemName,
			String unit, Double orderQuantity, Double orderQtyOfMasterUnit, Double preAllocatedQuantity,
			Double allocatedQuantity, Double pickedQuantity, Double shippedQuantity, Object lotInfo,
			String propC1, String propC2, String propC3, String propC4, String propC5, String propC6, String propC7, String propC8, String propC9,
			String propN1, String propN2, String propN3, String propD1, String propD2, String propD3, String propL1, String propL2, String propL3) {
		this.id = id;
		this.itemId = itemId;
		this.packageUnitId = packageUnitId;
		this.convertFigure = convertFigure;
		this.itemCode = itemCode;
		this.itemName = itemName;
		this.unit = unit;
		this.orderQuantity = orderQuantity;
		this.orderQtyOfMasterUnit = orderQtyOfMasterUnit;
		this.preAllocatedQuantity = preAllocatedQuantity;
		this.allocatedQuantity = allocatedQuantity;
		this.pickedQuantity = pickedQuantity;
		this.shippedQuantity = shippedQuantity;
		// lotInfo arrives as an Object and is stored through toString; null becomes an empty
		// string, so getLotInfo never returns null.
		this.lotInfo = lotInfo == null ? "" : lotInfo.toString();
		this.propC1 = propC1;
		this.propC2 = propC2;
		this.propC3 = propC3;
		this.propC4 = propC4;
		this.propC5 = propC5;
		this.propC6 = propC6;
		this.propC7 = propC7;
		this.propC8 = propC8;
		this.propC9 = propC9;
		this.propN1 = propN1;
		this.propN2 = propN2;
		this.propN3 = propN3;
		this.propD1 = propD1;
		this.propD2 = propD2;
		this.propD3 = propD3;
		this.propL1 = propL1;
		this.propL2 = propL2;
		this.propL3 = propL3;
	}

	public Long getId() {
		return id;
	}

	public Long getItemId() {
		return itemId;
	}

	public Long getPackageUnitId() {
		return packageUnitId;
	}

	public Integer getConvertFigure() {
		return convertFigure;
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

	public Double getOrderQuantity() {
		return orderQuantity;
	}

	public Double getOrderQtyOfMasterUnit() {
		return orderQtyOfMasterUnit;
	}

	public Double getPreAllocatedQuantity() {
		return preAllocatedQuantity;
	}

	public Double getAllocatedQuantity() {
		return allocatedQuantity;
	}

	public Double getPickedQuantity() {
		return pickedQuantity;
	}

	public Double getShippedQuantity() {
		return shippedQuantity;
	}

	public String getLotInfo() {
		return lotInfo;
	}

	public String getPropC1() {
		return propC1;
	}

	public String getPropC2() {
		return propC2;
	}

	public String getPropC3() {
		return propC3;
	}

	public String getPropC4() {
		return propC4;
	}

	public String getPropC5() {
		return propC5;
	}

	public String getPropC6() {
		return propC6;
	}

	public String getPropC7() {
		return propC7;
	}

	public String getPropC8() {
		return propC8;
	}

	public String getPropC9() {
		return propC9;
	}

	public String getPropN1() {
		return propN1;
	}

	public String getPropN2() {
		return propN2;
	}

	public String getPropN3() {
		return propN3;
	}

	public String getPropD1() {
		return propD1;
	}

	public String getPropD2() {
		return propD2;
	}

	public String getPropD3() {
		return propD3;
	}

	public String getPropL1() {
		return propL1;
	}

	public String getPropL2() {
		return propL2;
	}

	public String getPropL3() {
		return propL3;
	}
}
