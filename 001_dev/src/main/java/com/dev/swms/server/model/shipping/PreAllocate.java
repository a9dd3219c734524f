/*
 * Tracks how much stock has been pre-allocated for a code, warehouse, item and lot, as a versioned
 * entity. The quantity changes only through the setter, preAllocate and unPreAllocate.
 */
package com.dev.swms.server.model.shipping;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.VersionalEntity;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.Warehouse;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class PreAllocate extends VersionalEntity {

	private String code;

	private Warehouse warehouse;

	// * 商品
	private Item item;

	// * 批次
	private String lot;

	// * 预分配数量
	private double preAllocatedQuantity;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public String getLot() {
		return lot;
	}

	public void setLot(String lot) {
		this.lot = lot;
	}

	public double getPreAllocatedQuantity() {
		return preAllocatedQuantity;
	}

	public void setPreAllocatedQuantity(double preAllocatedQuantity) {
		this.preAllocatedQuantity = preAllocatedQuantity;
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	/**
	 * Identity rests on code, warehouse, item and lot; the quantity and the version play no part,
	 * so records that differ only in quantity are equal.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof PreAllocate))
			return false;
		PreAllocate castOther = (PreAllocate) other;
		return new EqualsBuilder().append(code, castOther.getCode()).append(warehouse, castOther.getWarehouse())
				.append(item, castOther.getItem()).append(lot, castOther.getLot()).isEquals();
	}

	/**
	 * Hashes the same four fields as equals, so equal records share a hash code.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(code).append(warehouse).append(item).append(lot).toHashCode();
	}
	
	/**
	 * Adds with no rounding and no upper limit; a null quantity fails when it is unboxed.
	 */
	public void preAllocate(Double quantity) {
        this.preAllocatedQuantity += quantity;
    }

    /**
     * Subtracts first, then refuses a negative result with a BusinessException; for example, 5
     * minus 7 throws with the field already at -2.
     */
    public void unPreAllocate(Double quantity){
        this.preAllocatedQuantity -= quantity;
        if(this.preAllocatedQuantity < 0){
            throw new BusinessException("unPreAlloate.quantity.error");
        }
    }
	
}
