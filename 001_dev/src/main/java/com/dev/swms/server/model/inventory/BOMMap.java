/*
 * Plain holder that pairs a component item with the quantity needed for one set; both fields start
 * null.
 */
package com.dev.swms.server.model.inventory;

import com.dev.swms.server.model.base.Item;

/**
 * BOM 展开后的组件及一套产品所需数量
 */
public class BOMMap {

	private Item item; // 组件
	private Double quantity; // 一套产品所需组件数量

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}
}
