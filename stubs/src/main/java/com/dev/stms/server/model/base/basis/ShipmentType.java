/* Stand-in for the transport system's shipment type (Order.getShipmentType(); its real class is not available):
 * only the code is used. */
package com.dev.stms.server.model.base.basis;

import com.dev.energy.server.model.Entity;

public class ShipmentType extends Entity {

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
