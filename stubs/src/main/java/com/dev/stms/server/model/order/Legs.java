/* Stand-in for the transport system's class com.dev.stms.server.model.order.Legs (not available):
 * one leg of an order, carried by a shipment. */
package com.dev.stms.server.model.order;

import com.dev.energy.server.model.Entity;
import com.dev.stms.server.model.shipment.Shipment;

public class Legs extends Entity {

	private Order order;
	private Shipment shipment;
	private int sortIndex;

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public Shipment getShipment() {
		return shipment;
	}

	public void setShipment(Shipment shipment) {
		this.shipment = shipment;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}
}
