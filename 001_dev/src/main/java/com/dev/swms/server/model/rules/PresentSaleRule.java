/*
 * Holds one bundle-sale rule for a warehouse and company, pairing a quantity of one item with a
 * quantity of a present item. Both quantities are kept as nullable Double but read back as 0 when
 * unset.
 */
package com.dev.swms.server.model.rules;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;

/**
 * 商品捆绑销售规则的实体
 * 
 * 
 */
public class PresentSaleRule extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * 仓库
	 */
	private Warehouse warehouse;
	/**
	 * 公司
	 */
	private Structure company;

	/**
	 * 捆绑商品
	 */
	private Item item;

	/**
	 * 商品数量
	 */
	private Double quantity;

	/**
	 * 赠送商品
	 */
	private Item presentItem;

	/**
	 * 赠送商品数量
	 */
	private Double presentQty;

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	public Structure getCompany() {
		return company;
	}

	public void setCompany(Structure company) {
		this.company = company;
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	/**
	 * Returns 0 for an unset quantity, so callers never unbox a null.
	 */
	public double getQuantity() {
		return quantity == null ? 0 : quantity;
	}

	/**
	 * Takes a primitive, so once this is called the stored quantity is never null again;
	 * setPresentQty behaves the same way.
	 */
	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public Item getPresentItem() {
		return presentItem;
	}

	public void setPresentItem(Item presentItem) {
		this.presentItem = presentItem;
	}

	public double getPresentQty() {
		return presentQty == null ? 0 : presentQty;
	}

	public void setPresentQty(double presentQty) {
		this.presentQty = presentQty;
	}
}
