/*
 * Reply record carrying a customer, an order type, the OMS and WMS order codes and a receive time.
 * All fields are set once in the constructor, and the class offers only getters.
 */
package com.dev.swms.server.model.interfaceLog;

import java.util.Date;

/**
 * 可用订单回复（ASN / 出货单接收后回复给 STMS 的内容）
 */
public class AvaliableOrderResponse {

	private String customer; // 客户编码
	private String type; // 订单类型 ASN / SHIPPING_ORDER
	private String omsCode; // OMS 单号
	private String wmsCode; // WMS 单号
	private Date receiveTime; // 接收时间

	/**
	 * Performs no null checks; any argument may be null and is returned unchanged by its getter.
	 */
	public AvaliableOrderResponse(String customer, String type, String omsCode, String wmsCode, Date receiveTime) {
		this.customer = customer;
		this.type = type;
		this.omsCode = omsCode;
		this.wmsCode = wmsCode;
		this.receiveTime = receiveTime;
	}

	public String getCustomer() {
		return customer;
	}

	public String getType() {
		return type;
	}

	public String getOmsCode() {
		return omsCode;
	}

	public String getWmsCode() {
		return wmsCode;
	}

	public Date getReceiveTime() {
		return receiveTime;
	}
}
