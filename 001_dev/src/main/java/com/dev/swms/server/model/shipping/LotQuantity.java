/*
 * Read-only pair of a lot and its summed quantity, set once by the constructor; quantity is boxed
 * and can be null.
 */
package com.dev.swms.server.model.shipping;

/**
 * 按批次汇总的可用库存数量（select new 的结果）
 */
public class LotQuantity {

	private String lot;
	private Double quantity;

	public LotQuantity(String lot, Double quantity) {
		this.lot = lot;
		this.quantity = quantity;
	}

	public String getLot() {
		return lot;
	}

	public Double getQuantity() {
		return quantity;
	}
}
