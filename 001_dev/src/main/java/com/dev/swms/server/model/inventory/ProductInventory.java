/*
 * Stock total for one combination of warehouse, customer, product and lot, keyed by code strings
 * rather than entity links. The five-argument constructor fills the four codes and the quantity
 * but not unicode. Equality uses the four codes only.
 */
package com.dev.swms.server.model.inventory;

import com.dev.energy.server.model.Entity;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 按 仓库|客户|商品|批次 汇总库存用的只读视图，一行对应一条库存.
 * unicode = 仓库编码|客户编码|商品编码|批次
 */
public class ProductInventory extends Entity {

	private static final long serialVersionUID = 1L;

	private String warehouse; // 仓库编码
	private String customer; // 客户编码
	private String product; // 商品编码
	private String lot; // 批次
	private double quantity;
	/**
	 * Set only through setUnicode; it is not built from the four codes here and plays no part in
	 * equals or hashCode.
	 */
	private String unicode;

	public ProductInventory() {
		super();
	}

	public ProductInventory(String warehouse, String customer, String product, String lot, Double quantity) {
		this.warehouse = warehouse;
		this.customer = customer;
		this.product = product;
		this.lot = lot;
		// A null total becomes 0, so a combination with no summed rows still gets a usable
		// quantity.
		this.quantity = quantity == null ? 0D : quantity.doubleValue();
	}

	public String getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(String warehouse) {
		this.warehouse = warehouse;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getLot() {
		return lot;
	}

	public void setLot(String lot) {
		this.lot = lot;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public String getUnicode() {
		return unicode;
	}

	public void setUnicode(String unicode) {
		this.unicode = unicode;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ProductInventory)) {
			return false;
		}
		ProductInventory castOther = (ProductInventory) other;
		// Compares all four codes, with null counted equal to null, so rows with no lot match each
		// other when the other codes agree; quantity is ignored.
		return new EqualsBuilder().append(warehouse, castOther.getWarehouse()).append(customer, castOther.getCustomer())
				.append(product, castOther.getProduct()).append(lot, castOther.getLot()).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(warehouse).append(customer).append(product).append(lot).toHashCode();
	}
}
