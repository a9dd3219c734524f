/*
 * Holds, for one item id, the quantity, weight and volume due to be shipped. The no-arg
 * constructor leaves all three totals at zero, so callers can add to them without a null check.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.DomainModel;

/**
 * 物品的应出数量、重量和体积
 */

public class ItemShipInfo extends DomainModel{
	
	private static final long serialVersionUID = 7850472290482706148L;
	
	private Long itemId; 
	
	private Double shipQuantity = 0d;
	
	private Double shipWeight = 0d;
	
	private Double shipVolume = 0d;

	public ItemShipInfo() {
		super();
	}

	/**
	 * Values are stored as given, so passing null replaces the zero defaults.
	 */
	public ItemShipInfo(Long itemId, Double shipQuantity, Double shipWeight, Double shipVolume) {
		super();
		this.itemId = itemId;
		this.shipQuantity = shipQuantity;
		this.shipWeight = shipWeight;
		this.shipVolume = shipVolume;
	}

	public Long getItemId() {
		return itemId;
	}

	public void setItemId(Long itemId) {
		this.itemId = itemId;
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
