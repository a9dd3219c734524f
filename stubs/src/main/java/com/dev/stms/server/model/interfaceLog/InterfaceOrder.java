/* Stand-in for the transport system's class com.dev.stms.server.model.interfaceLog.InterfaceOrder (not available):
 * a row of "select new ...InterfaceOrder(customer code, product code, lot)". */
package com.dev.stms.server.model.interfaceLog;

public class InterfaceOrder {

	private final String customerCode;
	private final String productCode;
	private final String lot;

	public InterfaceOrder(String customerCode, String productCode, String lot) {
		this.customerCode = customerCode;
		this.productCode = productCode;
		this.lot = lot;
	}

	public String getCustomerCode() {
		return customerCode;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getLot() {
		return lot;
	}
}
