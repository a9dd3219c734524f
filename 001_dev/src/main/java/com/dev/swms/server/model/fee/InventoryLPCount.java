/*
 * A fee-count row pairing a customer, a fee type and an item with a stock count. The four-argument
 * constructor receives that count as a Long from a database count() and narrows it to Integer.
 */
package com.dev.swms.server.model.fee;

import com.dev.energy.server.model.DomainModel;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.Structure;

/**
 * 库存收费统计
 *
 */
public class InventoryLPCount extends DomainModel{

	/**
	 * 客户
	 */
	private Structure company;
	
	/**
	 * 收费类型
	 */
	private String itemFeeType;
	
	/**
	 * 商品
	 */
	private Item item;
	
	/**
	 * 库存数量
	 */
	private Integer lpQty;
	
	/**
	 * A null lpQty throws NullPointerException. A count above Integer.MAX_VALUE, such as
	 * 3000000000, throws NumberFormatException from Integer.valueOf.
	 */
	public InventoryLPCount(Structure company, String itemFeeType, Item item,
			Long lpQty) {
		this.company = company;
		this.itemFeeType = itemFeeType;
		this.item = item;
		//数据库查询的count()映射成java类型为Long，经字符串转换为Integer
		this.lpQty = Integer.valueOf(lpQty.toString());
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

	public Integer getLpQty() {
		return lpQty;
	}

	public void setLpQty(Integer lpQty) {
		this.lpQty = lpQty;
	}

	/**
	 * Leaves every field null, including lpQty.
	 */
	public InventoryLPCount() {
		super();
	}
	
}
