/* Stand-in for the transport system's class com.dev.stms.server.model.order.OrderDetail (not available):
 * one line of an order, with the members this project uses. */
package com.dev.stms.server.model.order;

import com.dev.energy.server.model.Entity;
import com.dev.stms.server.model.base.basis.Product;

public class OrderDetail extends Entity {

	private Order order;
	private Integer lineNo;
	private Product product;
	private String lot;
	/** package unit code */
	private String unit;
	private int intQuantity;

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public Integer getLineNo() {
		return lineNo;
	}

	public void setLineNo(Integer lineNo) {
		this.lineNo = lineNo;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public String getLot() {
		return lot;
	}

	public void setLot(String lot) {
		this.lot = lot;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getIntQuantity() {
		return intQuantity;
	}

	public void setIntQuantity(int intQuantity) {
		this.intQuantity = intQuantity;
	}
}
