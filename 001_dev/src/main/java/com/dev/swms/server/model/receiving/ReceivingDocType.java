package com.dev.swms.server.model.receiving;

/**
 * 收货单类型
 */
public interface ReceivingDocType {
	/**
	 * 正收货
	 */
	String RECEIVE = "RECEIVE";
	/**
	 * 盲收货
	 */
	String BLIND_RECEIVE = "BLIND_RECEIVE";
}
