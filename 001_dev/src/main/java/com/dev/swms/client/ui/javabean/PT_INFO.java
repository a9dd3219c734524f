/*
 * Carries one bill's id and code with its order, pre-allocated, allocated and picked amounts for
 * the GWT client; the constructor sets them all and there are no setters.
 */
package com.dev.swms.client.ui.javabean;

import java.io.Serializable;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * 待分配作业：出货单/波次单的数量汇总
 */
public class PT_INFO implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String code;
	/**
	 * Each amount is boxed and can be null; unlike PT_DETAILS, this class keeps no shipped amount.
	 */
	private Double orderQuantity;
	private Double preAllocatedQuantity;
	private Double allocatedQuantity;
	private Double pickedQuantity;

	public PT_INFO() {
	}

	public PT_INFO(Long id, String code, Double orderQuantity, Double preAllocatedQuantity, Double allocatedQuantity,
			Double pickedQuantity) {
		this.id = id;
		this.code = code;
		this.orderQuantity = orderQuantity;
		this.preAllocatedQuantity = preAllocatedQuantity;
		this.allocatedQuantity = allocatedQuantity;
		this.pickedQuantity = pickedQuantity;
	}

	public Long getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public Double getOrderQuantity() {
		return orderQuantity;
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
}
