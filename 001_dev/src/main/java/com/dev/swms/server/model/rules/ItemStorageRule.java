/*
 * Keeps, per warehouse and item, putaway and pick type strings, two AbcTypeCountRule references,
 * stock bounds, a replenishment warehouse and three shipment totals. equals reads the keys through
 * the getters and hashCode reads the fields, which hold the same values here. The numeric fields
 * are boxed Doubles starting at 0, and their setters accept null.
 */
package com.dev.swms.server.model.rules;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.Warehouse;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ItemStorageRule extends Entity {

	private static final long serialVersionUID = 6730693679716904465L;
	
	/**
	 * 仓库
	 */
	private Warehouse warehouse;

	/**
	 * Second half of the identity key alongside warehouse.
	 */
	private Item item;

	/**
	 * 货品上架分配规则
	 */
	private String itemPutawayType;

	/**
	 * 拣选规则
	 */
	private String itemPickType;

	/**
	 * 货品平均出库量abc类型
	 */
	private AbcTypeCountRule abcType;

	/**
	 * 货品盘点abc类型
	 */
	private AbcTypeCountRule abcCountType;
	
	/**
	 * 最大库存
	 */
	private Double maxStock=0d;
	
	/**
	 * 最小库存
	 */
	private Double minStock=0d;
	
	/**
	 * 补货仓
	 */
	private Warehouse replenishmentWarehouse;
	
	/**
	 * 发货量统计
	 */
	private Double shipQuantity=0d;

	/**
	 * Shipment weight total, starting at 0 like shipQuantity and shipVolume; none of the three
	 * takes part in equality.
	 */
	private Double shipWeight=0d;
	
	private Double shipVolume=0d;

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ItemStorageRule)) {
			return false;
		}
		ItemStorageRule o = (ItemStorageRule) obj;
		// The ABC references, stock bounds, replenishment warehouse and shipment totals do not
		// affect equality; only warehouse and item do.
		return new EqualsBuilder().append(warehouse, o.getWarehouse()).append(item, o.getItem()).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(warehouse).append(item).toHashCode();
	}

	/**
	 * abcType and abcCountType are separate fields of the same type and may point at the same
	 * AbcTypeCountRule or at different ones.
	 */
	public AbcTypeCountRule getAbcType() {
		return abcType;
	}

	public void setAbcType(AbcTypeCountRule abcType) {
		this.abcType = abcType;
	}

	public AbcTypeCountRule getAbcCountType() {
		return abcCountType;
	}

	public void setAbcCountType(AbcTypeCountRule abcCountType) {
		this.abcCountType = abcCountType;
	}

	public String getItemPickType() {
		return itemPickType;
	}

	public void setItemPickType(String itemPickType) {
		this.itemPickType = itemPickType;
	}

	public String getItemPutawayType() {
		return itemPutawayType;
	}

	public void setItemPutawayType(String itemPutawayType) {
		this.itemPutawayType = itemPutawayType;
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	/**
	 * Neither stock setter compares maxStock with minStock, so the pair is stored in whatever
	 * order callers supply.
	 */
	public Double getMaxStock() {
		return maxStock;
	}

	public void setMaxStock(Double maxStock) {
		this.maxStock = maxStock;
	}

	public Double getMinStock() {
		return minStock;
	}

	public void setMinStock(Double minStock) {
		this.minStock = minStock;
	}

	/**
	 * replenishmentWarehouse is a separate reference from warehouse and plays no part in identity.
	 */
	public Warehouse getReplenishmentWarehouse() {
		return replenishmentWarehouse;
	}

	public void setReplenishmentWarehouse(Warehouse replenishmentWarehouse) {
		this.replenishmentWarehouse = replenishmentWarehouse;
	}

	public Double getShipQuantity() {
		return shipQuantity;
	}

	public void setShipQuantity(Double shipQuantity) {
		this.shipQuantity = shipQuantity;
	}

	public Double getShipWeight() {
		return shipWeight;
	}

	public void setShipWeight(Double shipWeight) {
		this.shipWeight = shipWeight;
	}

	public Double getShipVolume() {
		return shipVolume;
	}

	public void setShipVolume(Double shipVolume) {
		this.shipVolume = shipVolume;
	}
	
}
