/*
 * Describes replenishment for one item at one location in a warehouse: minimum and maximum bounds
 * and a quantity, all boxed Doubles. Identity uses warehouse, item and replenishmentLocation, so
 * one item can have several rules in the same warehouse, one per location.
 */
package com.dev.swms.server.model.rules;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.Warehouse;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ItemSupplyRule extends Entity{

	private Warehouse warehouse;
	
	private Item item ;
	
	/**
	 * minReplenishment, maxReplenishment and replenishmentQuantity have no initial value and are
	 * null until set, so callers that unbox them must handle null.
	 */
	private Double minReplenishment;
	
	private Double maxReplenishment;
	
	private Double replenishmentQuantity;
	
	private Location replenishmentLocation;

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public Double getMaxReplenishment() {
		return maxReplenishment;
	}

	public void setMaxReplenishment(Double maxReplenishment) {
		this.maxReplenishment = maxReplenishment;
	}

	public Double getMinReplenishment() {
		return minReplenishment;
	}

	public void setMinReplenishment(Double minReplenishment) {
		this.minReplenishment = minReplenishment;
	}

	public Location getReplenishmentLocation() {
		return replenishmentLocation;
	}

	public void setReplenishmentLocation(Location replenishmentLocation) {
		this.replenishmentLocation = replenishmentLocation;
	}

	public Double getReplenishmentQuantity() {
		return replenishmentQuantity;
	}

	public void setReplenishmentQuantity(Double replenishmentQuantity) {
		this.replenishmentQuantity = replenishmentQuantity;
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof ItemSupplyRule)){
			return false;
		}
		ItemSupplyRule o = (ItemSupplyRule)obj;
		// The three quantities are not compared, so two rules that differ only in their quantities
		// are equal.
		return new EqualsBuilder().append(warehouse, o.getWarehouse()).append(item, o.getItem()).append(replenishmentLocation, o.getReplenishmentLocation()).isEquals();
	}
	@Override
	public int hashCode() {
		// Mirrors the three keys of equals in the same order, keeping equal rules on equal hashes.
		return new HashCodeBuilder().append(warehouse).append(item).append(replenishmentLocation).toHashCode();
	}
	
}
