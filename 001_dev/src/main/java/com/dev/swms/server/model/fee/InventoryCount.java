/*
 * Daily inventory record used for storage fees: one row per warehouse, date, customer, fee type
 * and item, holding the stock quantity and an LP count that starts at 0. The four-argument
 * constructor fills only customer, fee type, item and quantity, and leaves warehouse and count
 * date null.
 */
package com.dev.swms.server.model.fee;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;

import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 库存收费每日统计
 *
 */
public class InventoryCount extends Entity {

	private static final long serialVersionUID = 1L;

	private Warehouse warehouse;
	/** 统计日期 */
	private Date countDate;
	/** 客户 */
	private Structure company;
	/** 收费类型 */
	private String itemFeeType;
	/** 商品 */
	private Item item;
	/** 库存数量 */
	private double quantity;
	/** LP数量 */
	private Integer lpQty = 0;

	public InventoryCount() {
		super();
	}

	/** getInventoryCountEveryDay 的 select new: sum(quantity) 映射成 Double */
	public InventoryCount(Structure company, String itemFeeType, Item item, Double quantity) {
		this.company = company;
		this.itemFeeType = itemFeeType;
		this.item = item;
		this.quantity = quantity == null ? 0D : quantity.doubleValue();
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	public Date getCountDate() {
		return countDate;
	}

	public void setCountDate(Date countDate) {
		this.countDate = countDate;
	}

	public Structure getCompany() {
		return company;
	}

	public void setCompany(Structure company) {
		this.company = company;
	}

	public String getItemFeeType() {
		return itemFeeType;
	}

	public void setItemFeeType(String itemFeeType) {
		this.itemFeeType = itemFeeType;
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public Integer getLpQty() {
		return lpQty;
	}

	public void setLpQty(Integer lpQty) {
		this.lpQty = lpQty;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof InventoryCount)) {
			return false;
		}
		InventoryCount castOther = (InventoryCount) other;
		// Identity is the five key fields; quantity and lpQty are left out, so two records with
		// the same key but different amounts are equal. countDate is compared with Date.equals, so
		// the times must also match to the millisecond.
		return new EqualsBuilder().append(warehouse, castOther.getWarehouse()).append(countDate, castOther.getCountDate())
				.append(company, castOther.getCompany()).append(itemFeeType, castOther.getItemFeeType())
				.append(item, castOther.getItem()).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(warehouse).append(countDate).append(company).append(itemFeeType)
				.append(item).toHashCode();
	}

}
