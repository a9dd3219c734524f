/* Stand-in for the transport system's order type (Order.getOrderType(); its real class is not available):
 * only id and code are used; the id is matched with the WMS BillType.tmsId. */
package com.dev.stms.server.model.base.basis;

import com.dev.energy.server.model.Entity;

public class OrderType extends Entity {

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
