package com.dev.swms.server.model.delivery;

/**
 * Status values stored as strings. Compare them with equals, not ==.
 */
public interface DeliveryPlanStatus {

	// 开放的
	public static final String OPEN = "OPEN";
	// 关闭的
	public static final String CLOSE = "CLOSE";
}
